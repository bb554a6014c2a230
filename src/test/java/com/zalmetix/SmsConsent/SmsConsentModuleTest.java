package com.zalmetix.SmsConsent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.zalmetix.PromiseRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The real Play services client runs here; with no Play services app on the device its consent
 * task fails, which rejects the pending call with SMS_CONSENT_FAILED. The consent result is
 * delivered, as React Native does, while the task is still pending on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsConsentModuleTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final SmsConsentModule module = new SmsConsentModule(reactContext);

  private String settleOnPlayServices(PromiseRecorder promise) throws Exception {
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      String settled = promise.poll();
      if (settled != null) {
        return settled;
      }
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  public void smsListenerFailsWithoutPlayServicesAndRejectsASecondPendingCall() throws Exception {
    PromiseRecorder first = new PromiseRecorder();
    PromiseRecorder second = new PromiseRecorder();
    module.smsListener("+989121234567", first);
    module.smsListener("+989121234567", second);
    assertEquals("reject USER_SMS_CONSENT_API", second.poll());
    assertEquals("reject SMS_CONSENT_FAILED", settleOnPlayServices(first));
  }

  @Test
  public void consentResultResolvesTheMessageAndADenialRejects() throws Exception {
    PromiseRecorder promise = new PromiseRecorder();
    module.smsListener("+989121234567", promise);
    reactContext.onActivityResult(activity, 99, Activity.RESULT_OK,
        new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 5531"));
    assertEquals("resolve {receivedSmsMessage=Your code is 5531}", promise.poll());

    PromiseRecorder denied = new PromiseRecorder();
    module.smsListener("+989121234567", denied);
    reactContext.onActivityResult(activity, 99, Activity.RESULT_CANCELED, null);
    assertEquals("reject USER_SMS_CONSENT_API", denied.poll());
  }
}
