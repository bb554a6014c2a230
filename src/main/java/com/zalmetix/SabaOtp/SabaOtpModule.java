/*
 * Registers a React Native native module that JavaScript sees as "SabaOtp"; the class declares no
 * methods for JavaScript to call.
 */
package com.zalmetix.SabaOtp;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class SabaOtpModule extends ReactContextBaseJavaModule {
    public SabaOtpModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SabaOtp";
    }
}
