/*
 * Checks RamznamaModule.getPass, which asks an installed OTP app for a PIN by starting it for a
 * result and settles its promise from the returned OTP extra. Each test resumes a React context on
 * a fresh activity. installOtpApp registers the app's launcher activity in the shadow package
 * manager, and until it runs the app counts as missing. Results are fed back through
 * reactContext.onActivityResult with the request code the module used, so the promise settles
 * before poll is called.
 */
package com.zalmetix.RamznamaCommunicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.ReactApplicationContext;
import com.zalmetix.PromiseRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class RamznamaModuleTest {
  private static final String CARD = "6037991234567890";
  private Activity activity;
  private ReactApplicationContext reactContext;
  private RamznamaModule module;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    reactContext.onHostResume(activity);
    module = new RamznamaModule(reactContext);
  }

  private void installOtpApp() {
    // A launcher entry for the app's main activity is what lets the module find the app installed.
    ComponentName main = new ComponentName("com.mmd.bankotp", "com.mmd.bankotp.MainActivity");
    ShadowPackageManager packageManager = shadowOf(reactContext.getPackageManager());
    packageManager.addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    packageManager.addIntentFilterForActivity(main, launcher);
  }

  /** Asks for a PIN and answers as the OTP app would, through React Native's result dispatch. */
  private String askAndAnswer(int resultCode, String otp) throws Exception {
    PromiseRecorder promise = new PromiseRecorder();
    module.getPass(CARD, promise);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The request code comes from the started intent, so the answer matches the module's pending
    // request.
    reactContext.onActivityResult(activity, started.requestCode, resultCode, new Intent().putExtra("OTP", otp));
    return promise.poll();
  }

  @Test
  public void getPassResolvesThePinTheOtpAppReturns() throws Exception {
    installOtpApp();
    PromiseRecorder promise = new PromiseRecorder();
    module.getPass(CARD, promise);

    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("com.mmd.bankotp", started.intent.getComponent().getPackageName());
    assertEquals(Intent.ACTION_SEND, started.intent.getAction());
    assertEquals(CARD, started.intent.getStringExtra("cardNumber"));
    // The callback package name sent along is com.zalmetix, not the OTP app's own.
    assertEquals("com.zalmetix", started.intent.getStringExtra("callBackPackageName"));
    reactContext.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent().putExtra("OTP", "482913"));
    assertEquals("resolve 482913", promise.poll());
  }

  @Test
  public void getPassRejectsEachFailureCase() throws Exception {
    PromiseRecorder promise = new PromiseRecorder();
    // A null card number fails first, before the OTP app is looked up.
    module.getPass(null, promise);
    assertEquals("reject NO_CARD_NUMBER", promise.poll());
    module.getPass(CARD, promise);
    // This runs before installOtpApp, so the app is still missing.
    assertEquals("reject NO_RAMZNAMA_INSTALLED", promise.poll());

    installOtpApp();
    // The OTP texts "Invalid" and "-112" each map to their own error, and a cancelled result maps
    // to RAMZNAMA_ERROR.
    assertEquals("reject NO_CARD_DEFINED", askAndAnswer(Activity.RESULT_OK, "Invalid"));
    assertEquals("reject NO_CARD_MATCHED", askAndAnswer(Activity.RESULT_OK, "-112"));
    assertEquals("reject RAMZNAMA_ERROR", askAndAnswer(Activity.RESULT_CANCELED, null));

    // A context that was never resumed has no current activity, so getPass rejects even though the
    // app is installed.
    new RamznamaModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).getPass(CARD, promise);
    assertEquals("reject NO_ACTIVITY", promise.poll());
  }
}
