/*
 * Supplies React Native with one native module, RnLanbelioOcrModule, and with no view managers.
 */
package com.dranolor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers RnLanbelioOcrModule with React Native.
 */
public class RnLanbelioOcrPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call creates a new module bound to the context passed in.
    return Arrays.asList(new NativeModule[]{new RnLanbelioOcrModule(reactContext)});
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // This package has no native UI components.
    return Collections.emptyList();
  }

}
