/*
 * Tells React Native which native modules and view managers the bridge offers. Each call builds
 * new instances bound to the context it is given, so modules never outlive their React context.
 */
package com.galnenix.ReactNativeBridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.galnenix.push.PushModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers every native module of the bridge, and the Cocos view, with React Native.
 */
public class ReactNativeBridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Eight modules. The JS side reaches each one through its getName, which AppStartTest
        // checks against these class names.
        return Arrays.<NativeModule>asList(
                new BaiduSpeechController(reactContext),
                new CocosController(reactContext),
                new DeviceMgrController(reactContext),
                new RtcController(reactContext),
                new SpeechController(reactContext),
                new TorchController(reactContext),
                new UtilsController(reactContext),
                new PushModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The only view manager; AppStartTest finds it under the name CocosView.
        return Collections.<ViewManager>singletonList(new CocosViewManager());
    }
}
