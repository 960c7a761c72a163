package com.galnenix.ReactNativeBridge;

import com.facebook.react.uimanager.L;
import com.facebook.react.uimanager.ViewGroupManager;

/**
 * Registers CocosView with React Native under the JS name "CocosView".
 */
public class CocosViewManager extends ViewGroupManager<CocosView> {
    public static final String REACT_CLASS = "CocosView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public CocosView createViewInstance(L reactContext) {
        return new CocosView(reactContext);
    }
}
