/*
 * A plain view that native code places and shapes: SetRect turns a rectangle into RelativeLayout
 * size and margins, and SetRound clips drawing to a rounded outline.
 */
package com.galnenix;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * A window that video is shown in: SetRect places and sizes it, SetRound rounds its corners.
 */
public class MyView extends View {
    public MyView(Context context) {
        super(context);
    }

    public void SetRect(Rect rect) {
        // Rect(10, 20, 110, 70) gives a 100 by 50 view with a left margin of 10 and a top margin
        // of 20.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        setLayoutParams(params);
    }

    public void SetRound(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is worked out from the view's size each time it is requested, so the
                // rounding follows later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
