/*
 * Registers a React Native native module that JavaScript sees as "WavRecorder"; the class declares
 * no methods for JavaScript to call.
 */
package com.zalmetix.WavRecorder;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class WavRecorderModule extends ReactContextBaseJavaModule {
    public WavRecorderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WavRecorder";
    }
}
