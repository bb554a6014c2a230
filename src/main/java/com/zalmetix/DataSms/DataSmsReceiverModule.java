/*
 * Registers a React Native native module that JavaScript sees as "DataSmsReceiver"; the class
 * declares no methods for JavaScript to call.
 */
package com.zalmetix.DataSms;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class DataSmsReceiverModule extends ReactContextBaseJavaModule {
    public DataSmsReceiverModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DataSmsReceiver";
    }
}
