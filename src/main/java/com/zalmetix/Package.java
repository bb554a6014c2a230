/*
 * Registers this app's native modules with the React Native bridge. Each call to
 * createNativeModules builds a new list, adds fixed modules in a set order, and loads one more by
 * class name at runtime, leaving it out when it cannot be loaded. No view managers are supplied,
 * and lookup of a single module by name is left to the interface default.
 */
package com.zalmetix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zalmetix.Dastine.DastineModule;
import com.zalmetix.DataSms.DataSmsReceiverModule;
import com.zalmetix.DataSms.DataSmsSendModule;
import com.zalmetix.EmulatorDecetor.EmulatorDetectorModule;
import com.zalmetix.NoCacheHttp.NoCacheHttpModule;
import com.zalmetix.RamznamaCommunicator.RamznamaModule;
import com.zalmetix.SabaOtp.SabaOtpModule;
import com.zalmetix.SmsConsent.SmsConsentModule;
import com.zalmetix.WavRecorder.WavRecorderModule;
import com.zalmetix.contacts.ContactsWrapperModule;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Package implements ReactPackage{
  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    return ReactPackage.super.getModule(name, reactContext);
  }

  /**
   * Needs a public constructor taking exactly one ReactApplicationContext. A missing class, a
   * missing constructor or a throwing constructor (wrapped in InvocationTargetException) all end
   * in the silent skip; an instance that is not a NativeModule is dropped too.
   */
  private void addOptionalNativeModule(
    List<NativeModule> nativeModules,
    ReactApplicationContext reactContext,
    String className) {
    try {
      Class<?> moduleClass = Class.forName(className);
      Constructor<?> constructor = moduleClass.getConstructor(ReactApplicationContext.class);
      Object module = constructor.newInstance(reactContext);
      if (module instanceof NativeModule) {
        nativeModules.add((NativeModule) module);
      }
    } catch (ReflectiveOperationException ignored) {
      // The module is optional; skip it when it cannot be loaded.
    }
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Every module is constructed again on each call, so no instance is shared between contexts.
    List<NativeModule> nativeModules = new ArrayList<>();
    nativeModules.add(new DataSmsSendModule(reactContext));
    nativeModules.add(new DataSmsReceiverModule(reactContext));
    nativeModules.add(new EmulatorDetectorModule(reactContext));
    nativeModules.add(new RamznamaModule(reactContext));
    nativeModules.add(new WavRecorderModule(reactContext));
    nativeModules.add(new DastineModule(reactContext));
    // ماژول اختیاری گاتا
    addOptionalNativeModule(nativeModules, reactContext, "com.zalmetix.Gata.CBGataHelperModule");

    // Modules added after the optional one keep their relative order whether or not it loads.
    nativeModules.add(new ContactsWrapperModule(reactContext));
    nativeModules.add(new SabaOtpModule(reactContext));
    nativeModules.add(new SmsConsentModule(reactContext));
    nativeModules.add(new NoCacheHttpModule(reactContext));
    return nativeModules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // No native UI components are exposed.
    return Collections.emptyList();
  }
}
