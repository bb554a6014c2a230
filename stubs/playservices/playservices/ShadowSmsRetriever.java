// Stands in for Google Play services' SMS User Consent API (SmsRetriever.getClient, the
// SMS_RETRIEVED broadcast and the consent screen), which this machine lacks. Robolectric shadow of
// com.google.android.gms.auth.api.phone.SmsRetriever; apply with @Config(shadows = ...).
package playservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * startSmsUserConsent(sender) opens one consent request. The host side then plays the device:
 * smsArrives broadcasts SUCCESS with a consent intent when the request takes the SMS (from the
 * requested sender, or any sender when null), timeOut broadcasts TIMEOUT, and consentResult is the
 * consent screen's answer.
 */
@Implements(value = SmsRetriever.class, isInAndroidSdk = false)
public class ShadowSmsRetriever {
  public static final ComponentName CONSENT_SCREEN =
      new ComponentName("com.google.android.gms", "playservices.SmsUserConsentScreen");
  private static boolean requested;
  private static String requestedSender;

  @Implementation
  protected static SmsRetrieverClient getClient(Context context) {
    return new SmsRetrieverClient(context) {
      @Override
      public Task<Void> startSmsRetriever() {
        return Tasks.forException(new UnsupportedOperationException("only SMS User Consent is stood in for"));
      }

      @Override
      public Task<Void> startSmsUserConsent(String sender) {
        requested = true;
        requestedSender = sender;
        return Tasks.forResult(null);
      }
    };
  }

  /** An SMS reaches the device; returns whether the open request took it. */
  public static boolean smsArrives(Context context, String sender, String text) {
    if (!requested || (requestedSender != null && !requestedSender.equals(sender))) {
      return false;
    }
    Intent consent = new Intent().setComponent(CONSENT_SCREEN).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
    broadcast(context, new Status(CommonStatusCodes.SUCCESS), consent);
    return true;
  }

  /** The request's five minutes pass with no SMS taken; returns whether a request was open. */
  public static boolean timeOut(Context context) {
    if (!requested) {
      return false;
    }
    broadcast(context, new Status(CommonStatusCodes.TIMEOUT), null);
    return true;
  }

  /** The consent screen's result data: the message when the user allows it, none when denied. */
  public static Intent consentResult(Intent consentIntent, boolean allowed) {
    return !allowed ? null : new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, consentIntent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE));
  }

  private static void broadcast(Context context, Status status, Intent consent) {
    requested = false;
    Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, status);
    if (consent != null) {
      intent.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
    }
    context.sendBroadcast(intent, SmsRetriever.SEND_PERMISSION);
  }

  @Resetter
  public static void reset() {
    requested = false;
    requestedSender = null;
  }
}
