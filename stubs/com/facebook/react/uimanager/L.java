/* Stand-in for React Native's themed React context (obfuscated as L): the context views are made in. */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class L extends ReactContext {
    public L(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        onHostResume(reactApplicationContext.getCurrentActivity());
    }
}
