// Stands in for React Native's bridge API (com.facebook.react), with only the members this SDK calls.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
