/* Stand-in for the Cocos2d-x engine's helper: binds the engine to an activity and its writable path. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public interface Cocos2dxHelperListener {
        void showDialog(String pTitle, String pMessage);

        void runOnGLThread(Runnable runnable);
    }

    private static String sWritablePath;

    public static void init(Activity activity) {
        sWritablePath = activity.getFilesDir().getAbsolutePath();
    }

    /** The folder the engine reads and writes its files in; null before init. */
    public static String getCocos2dxWritablePath() {
        return sWritablePath;
    }
}
