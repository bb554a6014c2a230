/*
 * Bridges the Play services SMS User Consent API to React Native, settling one JavaScript promise
 * per request. smsListener stores the promise and starts consent. When that task succeeds it
 * registers the broadcast receiver, which on a SUCCESS status opens the consent screen from the
 * current activity. onActivityResult then resolves the promise with the message text, while
 * timeouts, start failures, a missing activity and listener removal reject it. The nullable
 * promise and the registration flag are the shared state, and the init block subscribes the module
 * to activity results.
 */
package com.zalmetix.SmsConsent

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

class SmsConsentModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {

  /**
   * Holds at most one pending request; each path that settles it sets it back to null so a new
   * call can start.
   */
  private var promise: Promise? = null
  /**
   * Lets the receiver be registered once across requests and lets unregistering be skipped when
   * nothing is registered.
   */
  private var isReceiverRegistered = false

  // ====== RECEIVER ======
  private val smsVerificationReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
    val extras = intent.extras
    var status: Status? = null

    try {
      // From API 33 the typed getParcelable overload is used; older versions use the deprecated
      // untyped lookup with a safe cast.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // استفاده از EXTRA_STATUS
        status = extras?.getParcelable(SmsRetriever.EXTRA_STATUS, Status::class.java)
      } else {
        @Suppress("DEPRECATION")
        status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
      }
    } catch (e: Exception) {
      // An unreadable status becomes null, which matches neither branch below, so the broadcast is
      // ignored and the promise stays pending.
      status = null
    }

    // Only SUCCESS and TIMEOUT are handled; any other status code leaves the promise pending.
    when (status?.statusCode) {
      CommonStatusCodes.SUCCESS -> {
        // استخراج SMS Consent Intent
        val consentIntent: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          extras?.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)
        } else {
          @Suppress("DEPRECATION")
          extras?.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT)
        }

        // مطمئن شویم که activity موجود است
        try {
          val currentActivity: Activity? = this@SmsConsentModule.currentActivity
          // Without a foreground activity the consent screen cannot be shown, so the request is
          // rejected now instead of waiting.
          if (currentActivity == null) {
            rejectAndReset("ACTIVITY_NOT_FOUND", "No activity available to start SMS consent")
            return
          }

          // شروع Activity رضایت
          consentIntent?.let {
            // Request code 99 is what onActivityResult checks to recognise this screen's result.
            currentActivity.startActivityForResult(it, 99)
          }

        } catch (e: ActivityNotFoundException) {
          rejectAndReset("ACTIVITY_NOT_FOUND", "Failed to start SMS consent activity: ${e.message}")
          e.printStackTrace()
        }
      }

      CommonStatusCodes.TIMEOUT -> rejectAndReset("SMS_CONSENT_TIMEOUT", "SMS consent timed out")
    }
  }
}
  }

  // ====== ACTIVITY RESULT ======
  override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    // Results with another request code, or arriving with no pending promise, are ignored.
    if (requestCode != 99) return
    val p = promise ?: return
    try {
      // A cancelled screen, or one returning no data, counts as a refusal.
      if (resultCode == Activity.RESULT_OK && data != null) {
        val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
        val map: WritableMap = WritableNativeMap()
        map.putString("receivedSmsMessage", message)
        promise?.resolve(map)
      } else {
        p.reject("USER_SMS_CONSENT_API", "User denied SMS reading permission")
      }
    } catch (e: Exception) {
      rejectAndReset("SMS_CONSENT_ERROR", "Error processing SMS consent: ${e.message}")
    } finally {
      // Runs on every path, so the field is cleared after a resolve as well as a reject.
      promise = null
    }
  }

  override fun onNewIntent(intent: Intent?) {}

  // ====== CLEANUP ======
  override fun onCatalystInstanceDestroy() {
    // Unregisters when the React instance is torn down; a pending promise is not settled here.
    unregisterReceiver()
  }

  @ReactMethod
  fun removeSmsListener() {
    unregisterReceiver()
    // A pending promise is rejected, so the JS side stops waiting.
    rejectAndReset("SMS_CONSENT_ERROR", "SMS listener removed")
  }

  // ====== MAIN METHOD ======
  @ReactMethod
  fun smsListener(phoneNumber: String, smsConsentPromise: Promise) {
    // A second call while one is pending is rejected at once, and the first request keeps the
    // field.
    if (promise != null) {
      smsConsentPromise.reject("USER_SMS_CONSENT_API", "User denied SMS reading permission")
      return
    }

    promise = smsConsentPromise

    val client = SmsRetriever.getClient(reactContext)
    // The task only starts listening; the message itself arrives later through the receiver.
    val task: Task<Void> = client.startSmsUserConsent(phoneNumber)

    task.addOnSuccessListener {
      if (!isReceiverRegistered) {
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Requiring SmsRetriever.SEND_PERMISSION means only senders holding that permission can
        // deliver to this exported receiver.
        ContextCompat.registerReceiver(
          reactContext,
          smsVerificationReceiver,
          filter,
          SmsRetriever.SEND_PERMISSION,
          null,
          ContextCompat.RECEIVER_EXPORTED
        )
        isReceiverRegistered = true
      }
    }.addOnFailureListener {
      // The stored promise is this same object, so clearing the field frees the module for a new
      // call.
      smsConsentPromise.reject("SMS_CONSENT_FAILED", "Failed to start SMS User Consent API")
      promise = null
    }
  }

  // ====== HELPERS ======
  private fun rejectAndReset(code: String, message: String) {
    promise?.reject(code, message)
    promise = null
  }

  fun unregisterReceiver() {
    try {
      if (isReceiverRegistered) {
        reactContext.unregisterReceiver(smsVerificationReceiver)
        isReceiverRegistered = false
      }
    } catch (ignored: IllegalArgumentException) {
      // already unregistered
    }
  }

  override fun getName(): String = "SmsConsent"

  init {
    // Without this subscription onActivityResult is never called and consent results are lost.
    reactContext.addActivityEventListener(this)
  }
}
