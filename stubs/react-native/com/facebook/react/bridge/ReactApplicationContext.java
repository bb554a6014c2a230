// Stands in for React Native's bridge API (com.facebook.react), with only the members this SDK calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The context React Native hands to native modules. The host sets the current activity
 * (onHostResume), delivers activity results (onActivityResult) and supplies the JavaScript event
 * emitter (setEventEmitter), as React Native does.
 */
public class ReactApplicationContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
  private Activity currentActivity;
  private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

  public ReactApplicationContext(Context context) {
    super(context);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(eventEmitter);
  }

  // Host side.

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : new ArrayList<>(activityEventListeners)) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void setEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
    this.eventEmitter = eventEmitter;
  }
}
