/* Stand-in for the gesture handler's root view (obfuscated as b_2): a React root view. */
package com.swmansion.gesturehandler.react;

import android.content.Context;

import h.i.m.W;

public class b_2 extends W {
    public b_2(Context context) {
        super(context);
    }
}
