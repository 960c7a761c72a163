package com.galnenix;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;

/**
 * Writes React's log lines to android.util.Log, leaving out those below the minimum level.
 */
public class JQLoggingDelegate implements LoggingDelegate {
    /**
     * Starts at WARN, so verbose, debug and info lines are dropped until the level is lowered.
     */
    private int mMinimumLoggingLevel = Log.WARN;

    @Override
    public void setMinimumLoggingLevel(int level) {
        mMinimumLoggingLevel = level;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        // Priorities are android.util.Log levels, where a higher value is more severe.
        if (priority >= mMinimumLoggingLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
