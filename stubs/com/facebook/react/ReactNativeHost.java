/* Stand-in for React Native's ReactNativeHost: owns the one instance manager of the application. */
package com.facebook.react;

import android.app.Application;

import h.i.m.M;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private M instanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public M getReactInstanceManager() {
        if (instanceManager == null) {
            instanceManager = new M(application, getPackages());
        }
        return instanceManager;
    }
}
