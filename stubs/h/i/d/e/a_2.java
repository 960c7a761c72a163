/* Stand-in for React Native's log front (obfuscated as h.i.d.e.a_2): hands log lines to the delegate. */
package h.i.d.e;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;

public class a_2 {
    private static LoggingDelegate delegate;

    public static void a(LoggingDelegate loggingDelegate) {
        delegate = loggingDelegate;
    }

    public static void i(String tag, String msg) {
        if (delegate != null) {
            delegate.log(Log.INFO, tag, msg);
        }
    }
}
