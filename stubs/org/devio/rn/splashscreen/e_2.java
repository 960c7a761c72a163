/* Stand-in for the splash screen library (obfuscated as e_2): shows a plain splash dialog. */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class e_2 {
    public static void a(Activity activity, boolean fullScreen) {
        Dialog splash = new Dialog(activity, fullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
        splash.setContentView(new View(activity));
        splash.setCancelable(false);
        if (!activity.isFinishing()) {
            splash.show();
        }
    }
}
