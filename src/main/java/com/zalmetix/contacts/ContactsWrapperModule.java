/*
 * Registers a React Native native module that JavaScript sees as "ContactsWrapper"; the class
 * declares no methods for JavaScript to call.
 */
package com.zalmetix.contacts;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class ContactsWrapperModule extends ReactContextBaseJavaModule {
    public ContactsWrapperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ContactsWrapper";
    }
}
