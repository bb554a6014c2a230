// Stands in for React Native's bridge API (com.facebook.react), with only the members this SDK calls.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> {
  public void pushString(String value) {
    add(value);
  }
}
