/* Stand-in for React Native's native map: held as a JSON object, and printed as JSON. */
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {
    final JSONObject json = new JSONObject();

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void putString(String key, String value) {
        put(key, value == null ? JSONObject.NULL : value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        put(key, ((WritableNativeMap) value).json);
    }

    /**
     * A missing key throws IllegalArgumentException here, where React Native throws
     * NoSuchKeyException.
     */
    public boolean getBoolean(String name) {
        try {
            return json.getBoolean(name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
