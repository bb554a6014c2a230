/*
 * Drives CBGataHelperModule, the React Native bridge over IdentityVerificationSDK, and checks what
 * reaches the SDK and JavaScript. Each test gets a React context resumed on a fresh activity.
 * Events the module emits are stored as "name data" lines in received, and the callback tests
 * append to the same list. The module's SDK is reached through the static
 * getIdentityVerificationSDK. SDKStrings is reloaded after each test because one test changes its
 * static texts.
 */
package com.zalmetix.Gata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SDKStrings;
import com.torrorel.sdk.IdentityVerificationSDK;
import com.torrorel.sdk.IdentityVerificationSDK_Interface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CBGataHelperModuleTest {
  private final List<String> received = new ArrayList<>();
  private CBGataHelperModule module;

  @Before
  public void setUp() {
    ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    // Emitted events become "name data" strings, so a test can compare whole lists of them.
    reactContext.setEventEmitter((name, data) -> received.add(name + " " + data));
    module = new CBGataHelperModule(reactContext);
  }

  @After
  public void restoreDefaultStrings() {
    SDKStrings.LoadStrings("{\"none\":0}");
  }

  @Test
  public void initWithTheLicenceRefusedEmitsTheInitMessage() {
    // With the model not initialised and result 0, Init emits a single onLivenessResult event
    // carrying the locked-package text; it appears only after idling the main looper runs the
    // posted work.
    PublicVals.setInitedModel(false);
    PublicVals.setInitedResult(0);
    module.Init("key");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Collections.singletonList("onLivenessResult Packege Name Locked"), received);
  }

  @Test
  public void settersReachTheSdk() {
    module.setBaseURL("http://127.0.0.1:8080/api/");
    module.setUserID("user-7");
    // The assertions below show the parsing: "TRUE" and "true" both turn a flag on, while "yes"
    // leaves it off.
    module.setCheckVPN("TRUE");
    module.setDoCheckGaze("yes");
    module.setDoCheckPOS("true");
    // A six-digit hex string comes out opaque, so "00FFFF" equals Color.CYAN; eight digits keep
    // the leading alpha, 80 here.
    module.setHintBoxColor("00FFFF");
    module.setRecordButtonBackgroundColor("80FF0000");

    IdentityVerificationSDK sdk = CBGataHelperModule.getIdentityVerificationSDK();
    assertEquals("http://127.0.0.1:8080/api/", sdk.getBaseURL());
    assertEquals("user-7", sdk.getUserID());
    assertTrue(sdk.getCheckVPN());
    assertFalse(sdk.getDoCheckGaze());
    assertTrue(sdk.getDoCheckPOS());
    assertEquals(Color.CYAN, IdentityVerificationSDK_Interface.getHintBoxColor());
    assertEquals(0x80FF0000, IdentityVerificationSDK_Interface.getRecordButtonColor());
  }

  @Test
  public void additionalDataKeepsOnlyTheLastPairForGetNamesAndGetValues() {
    module.setAdditionalData("channel", "mobile");
    module.setAdditionalData("branch", "12");
    // The callbacks run before the assertion, and getNames and getValues each give only the second
    // pair, branch and 12, never the first.
    module.getNames(args -> received.add("names " + args[0]));
    module.getValues(args -> received.add("values " + args[0]));
    module.getAdditionalData(args -> received.add("additional " + Arrays.toString(args)));
    assertEquals(Arrays.asList("names [branch]", "values [12]",
        "additional [" + CBGataHelperModule.getIdentityVerificationSDK().getHTTP_Response_Additional_Headers() + "]"), received);
  }

  @Test
  public void setLivenessResultMessageLoadsTheAssetTexts() {
    // Empty strings for every message make SDKStrings load its asset texts; three of them are
    // checked.
    module.setLivenessResultMessage("", "", "", "", "", "", "", "");
    assertEquals("Move farther away", SDKStrings.getLivesess_Messages_msgMoveFar());
    assertEquals("Start camera", SDKStrings.getLivesess_startCamera());
    assertEquals("Checking the validity", SDKStrings.getSendingDialog_check());
  }
}
