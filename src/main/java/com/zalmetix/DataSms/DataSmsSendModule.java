/*
 * Registers a React Native native module that JavaScript sees as "DataSmsSend"; the class declares
 * no methods for JavaScript to call.
 */
package com.zalmetix.DataSms;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class DataSmsSendModule extends ReactContextBaseJavaModule {
    public DataSmsSendModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DataSmsSend";
    }
}
