/*
 * Fetches a one-time password for a card number from the external app with package
 * com.mmd.bankotp. getPass launches that app with the card number and a callback package name,
 * stores the JavaScript promise, and waits for the result. onActivityResult then settles that
 * stored promise, which it can receive because the constructor registers the module as an activity
 * event listener. The module holds one pending promise, and a second getPass call replaces it.
 */
package com.zalmetix.RamznamaCommunicator;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RamznamaModule extends ReactContextBaseJavaModule  implements ActivityEventListener {

    private static ReactApplicationContext reactContext;
    public static final String NAME = "Ramznama";
    private Promise _promise;

    private static String PACKAGE_NAME = "com.zalmetix";
    private static String OTP_PACKAGE_NAME = "com.mmd.bankotp";
    /**
     * The request code lets onActivityResult ignore results that belong to other activities.
     */
    private static int GET_DYNAMIC_PIN = 9898;

    public RamznamaModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        context.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void getPass(String cardNumber,Promise promise) {
        if(cardNumber == null){
            promise.reject("NO_CARD_NUMBER","No card number is provided!");
            return;
        }

        // The launch intent is null when the app is not installed or has no launcher activity, and
        // the call then rejects with NO_RAMZNAMA_INSTALLED.
        Intent ramznamaIntent = reactContext.getPackageManager().getLaunchIntentForPackage(OTP_PACKAGE_NAME);
        if(ramznamaIntent != null){
            // Launch intents carry FLAG_ACTIVITY_NEW_TASK. Starting a new task makes
            // startActivityForResult deliver a cancelled result at once, so the flags are cleared.
            ramznamaIntent.setFlags(0);
            ramznamaIntent.setAction(Intent.ACTION_SEND);
            ramznamaIntent.putExtra("callBackPackageName",PACKAGE_NAME);
            ramznamaIntent.putExtra("cardNumber", cardNumber);
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                promise.reject("NO_ACTIVITY", "No current activity to open Ramznama from");
                return;
            }
            // The promise is stored only after every check has passed, so an early rejection never
            // leaves a stale pending promise.
            _promise  = promise;
            currentActivity.startActivityForResult(ramznamaIntent,GET_DYNAMIC_PIN);
        } else {
            promise.reject("NO_RAMZNAMA_INSTALLED","Please install Ramznama application");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // "Invalid" and "-112" map to rejections, and any other non-null OTP resolves. RESULT_OK
        // without an OTP extra rejects.
        if(requestCode == GET_DYNAMIC_PIN){
            // Any result other than RESULT_OK rejects, including RESULT_CANCELED when the user
            // leaves the app with Back.
            if(resultCode == Activity.RESULT_OK){
                String pin = intent.getStringExtra("OTP");
                if(pin != null) {
                    if (pin.equals("Invalid")) {
                        _promise.reject("NO_CARD_DEFINED" , "No card is defined in Ramznama");
                    } else if (pin.equals("-112")) {
                        _promise.reject("NO_CARD_MATCHED" , "There is no such card in Ramznama");
                    } else {
                        _promise.resolve(pin);
                    }
                } else {
                    _promise.reject("RAMZNAMA_ERROR", "Ramznama returned no OTP");
                }
            } else {
                _promise.reject("RAMZNAMA_ERROR", "Something happend on ramznama's side!");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
