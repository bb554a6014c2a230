/*
 * Exposes a React Native module named RnLanbelioOcr. Its initCameraOcr method starts the camera
 * scanner screen with request code 2, and the returned card number is emitted to JavaScript as an
 * ocrResult event. The activity listener is registered in the constructor, so it is in place
 * whenever the scanner screen closes.
 */
package com.dranolor;

import cardscan.CardScanner;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RnLanbelioOcrModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    private static CardScanner gLanbelioCreditScanner;

    public RnLanbelioOcrModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        reactContext.addActivityEventListener(mActivityEventListener);
    }
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Only the request code is checked, not resultCode. Leaving with the back key sets no
            // result, so data is null and no event is emitted.
            if (requestCode == 2)
                if (data != null) {
                    String cardNumber = data.getStringExtra("pCardNumber");
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ocrResult", cardNumber);
                }
        }
    };

    @Override
    public String getName() {
        return "RnLanbelioOcr";
    }

    @ReactMethod
    public void initCameraOcr(){
        Activity mActivity = reactContext.getCurrentActivity();
        // With no current activity the call does nothing, and no ocrResult event follows.
        if (null != mActivity) {
           mActivity.startActivityForResult( new Intent(mActivity, CameraScanner.class), 2);
        }
    }
}
