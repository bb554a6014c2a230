// Stands in for React Native's bridge API (com.facebook.react), with only the members this SDK calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /** JavaScript's event emitter; the host supplies it to ReactApplicationContext.setEventEmitter. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
