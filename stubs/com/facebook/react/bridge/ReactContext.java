/*
 * Stand-in for React Native's ReactContext: the app context that modules run in. No JS engine runs
 * here: JS modules are whatever JS side the host attached to jsSide.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
    /** The JS side that receives emitted events; without a host it drops them. */
    public static DeviceEventManagerModule.RCTDeviceEventEmitter jsSide = (eventName, data) -> { };

    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Only the emitter interface casts; React Native serves any JS module.
        return jsInterface.cast(jsSide);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
