// Stands in for React Native's bridge API (com.facebook.react), with only the members this SDK calls.
package com.facebook.react.bridge;

public interface ReadableMap {
  ReadableMapKeySetIterator keySetIterator();

  boolean isNull(String name);

  /** Throws ClassCastException when the value is not a string, as React Native's map does. */
  String getString(String name);
}
