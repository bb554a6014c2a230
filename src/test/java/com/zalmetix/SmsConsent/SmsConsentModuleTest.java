/*
 * Checks SmsConsentModule.smsListener against ShadowSmsRetriever, which opens the consent request,
 * sends the SMS_RETRIEVED broadcast and builds the consent screen's reply. listen resumes the host
 * and starts listening. Each broadcast is followed by idling the main looper, so the module's
 * receiver runs and, on an SMS, starts the consent screen for request code 99. answerConsentScreen
 * hands that screen's reply back through the React context, and only then does the pending promise
 * settle.
 */
package com.zalmetix.SmsConsent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.zalmetix.PromiseRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import playservices.ShadowSmsRetriever;

/**
 * Play services' SMS User Consent is played by the stand-in (stubs/playservices): the call opens
 * the request, the SMS_RETRIEVED broadcast reaches the module's receiver, and the consent screen
 * the module starts is answered as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSmsRetriever.class)
public class SmsConsentModuleTest {
  private static final String SENDER = "+989121234567";
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final SmsConsentModule module = new SmsConsentModule(reactContext);

  private void listen(PromiseRecorder promise) {
    reactContext.onHostResume(activity);
    module.smsListener(SENDER, promise);
    // Runs work posted to the main thread, so listening has started before the test goes on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void answerConsentScreen(boolean allowed) {
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The module uses request code 99, and the reply below is sent back under the same code.
    assertEquals(99, started.requestCode);
    Intent data = ShadowSmsRetriever.consentResult(started.intent, allowed);
    reactContext.onActivityResult(activity, 99, allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
  }

  @Test
  public void allowedSmsResolvesTheMessageAndASecondPendingCallIsRejected() {
    PromiseRecorder first = new PromiseRecorder();
    PromiseRecorder second = new PromiseRecorder();
    listen(first);
    // While the first call is pending, a second call is rejected at once and the first one is
    // kept.
    module.smsListener(SENDER, second);
    assertEquals("reject USER_SMS_CONSENT_API", second.poll());

    ShadowSmsRetriever.smsArrives(reactContext, SENDER, "Your code is 5531");
    shadowOf(Looper.getMainLooper()).idle();
    answerConsentScreen(true);
    assertEquals("resolve {receivedSmsMessage=Your code is 5531}", first.poll());
  }

  @Test
  public void timeoutAndDenialReject() {
    PromiseRecorder timedOut = new PromiseRecorder();
    listen(timedOut);
    // The timeout settles the first promise, after which a new listen works on the same module.
    ShadowSmsRetriever.timeOut(reactContext);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("reject SMS_CONSENT_TIMEOUT", timedOut.poll());

    PromiseRecorder denied = new PromiseRecorder();
    listen(denied);
    ShadowSmsRetriever.smsArrives(reactContext, SENDER, "Your code is 5531");
    shadowOf(Looper.getMainLooper()).idle();
    // A denial comes back as RESULT_CANCELED and rejects with the same code as the refused second
    // call in the other test.
    answerConsentScreen(false);
    assertEquals("reject USER_SMS_CONSENT_API", denied.poll());
  }
}
