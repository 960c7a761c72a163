/* Stand-in for React Native's ReadableMap: a map read from JS arguments. */
package com.facebook.react.bridge;

public interface ReadableMap {
    /** Throws when the key is absent, as React Native does. */
    boolean getBoolean(String name);
}
