package com.galnenix.push;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * React Native module that forwards opened push notices to JS as events.
 */
public class PushModule extends ReactContextBaseJavaModule {
    /**
     * Each new module replaces this, so events always go to the newest React context.
     */
    private static ReactApplicationContext sReactContext;

    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "PushModule";
    }

    /**
     * Events sent before the module exists are dropped.
     */
    public static void sendEvent(String eventName, WritableMap params) {
        if (sReactContext != null) {
            sReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }
}
