/*
 * Registers CocosView with React Native under the name "CocosView" and builds a new CocosView for
 * each component instance that JS renders.
 */
package com.galnenix.ReactNativeBridge;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class CocosViewManager extends ViewGroupManager<CocosView> {
    public static final String REACT_CLASS = "CocosView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public CocosView createViewInstance(ThemedReactContext reactContext) {
        return new CocosView(reactContext);
    }
}
