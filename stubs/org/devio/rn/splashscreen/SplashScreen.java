/* Stand-in for the splash screen library SplashScreen: shows a plain splash dialog. */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class SplashScreen {
    public static void show(Activity activity, boolean fullScreen) {
        Dialog splash = new Dialog(activity, fullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
        splash.setContentView(new View(activity));
        splash.setCancelable(false);
        if (!activity.isFinishing()) {
            splash.show();
        }
    }
}
