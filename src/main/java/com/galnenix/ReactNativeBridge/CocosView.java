package com.galnenix.ReactNativeBridge;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that React Native places the Cocos screen in.
 */
public class CocosView extends FrameLayout {
    /**
     * Behaves as a plain FrameLayout on the given context.
     */
    public CocosView(Context context) {
        super(context);
    }
}
