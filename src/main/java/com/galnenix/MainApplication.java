/*
 * Supplies the application's React Native host, whose package list holds a single
 * ReactNativeBridgePackage, so every native module and view manager the JS side can use comes from
 * that package.
 */
package com.galnenix;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.galnenix.ReactNativeBridge.ReactNativeBridgePackage;

import java.util.Collections;
import java.util.List;

/**
 * The application: its React host lists the package that registers every native module.
 */
public class MainApplication extends Application implements ReactApplication {
    /**
     * Created once with the application, so every getReactNativeHost call returns the same host.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new ReactNativeBridgePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
