/*
 * Registers a React Native native module that JavaScript sees as "Dastine"; the class declares no
 * methods for JavaScript to call.
 */
package com.zalmetix.Dastine;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class DastineModule extends ReactContextBaseJavaModule {
    public DastineModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Dastine";
    }
}
