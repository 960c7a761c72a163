/* Stand-in for React Native's FLog: hands log lines to the delegate. */
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
    private static LoggingDelegate delegate;

    public static void setLoggingDelegate(LoggingDelegate loggingDelegate) {
        delegate = loggingDelegate;
    }

    public static void i(String tag, String msg) {
        // No delegate drops the line; React Native logs to Logcat by default.
        if (delegate != null) {
            delegate.log(Log.INFO, tag, msg);
        }
    }
}
