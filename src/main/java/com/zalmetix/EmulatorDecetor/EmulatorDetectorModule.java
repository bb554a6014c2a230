/*
 * Registers a React Native native module that JavaScript sees as "EmulatorDetector"; the class
 * declares no methods for JavaScript to call.
 */
package com.zalmetix.EmulatorDecetor;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class EmulatorDetectorModule extends ReactContextBaseJavaModule {
    public EmulatorDetectorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "EmulatorDetector";
    }
}
