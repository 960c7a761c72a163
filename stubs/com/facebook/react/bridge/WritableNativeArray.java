/* Stand-in for React Native's native array: held as a JSON array, and printed as JSON. */
package com.facebook.react.bridge;

import org.json.JSONArray;

public class WritableNativeArray implements WritableArray {
    private final JSONArray json = new JSONArray();

    public void pushMap(WritableMap map) {
        json.put(((WritableNativeMap) map).json);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
