/* Stand-in for React Native's logging delegate: where React's own log lines go. */
package com.facebook.common.logging;

public interface LoggingDelegate {
    void setMinimumLoggingLevel(int level);

    void log(int priority, String tag, String msg);
}
