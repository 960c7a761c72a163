/* Stand-in for React Native's root view (obfuscated as h.i.m.W): the view the JS app draws into. */
package h.i.m;

import android.content.Context;
import android.widget.FrameLayout;

public class W extends FrameLayout {
    public W(Context context) {
        super(context);
    }
}
