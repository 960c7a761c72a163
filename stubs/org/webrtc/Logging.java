/* Stand-in for WebRTC's Logging: keeps where traces go and their minimum severity. */
package org.webrtc;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel { TRACE_DEFAULT }

    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR }

    public static String tracePath;
    public static Severity severity = Severity.LS_WARNING;

    public static void enableTracing(String path, EnumSet<TraceLevel> levels, Severity minSeverity) {
        tracePath = path;
        severity = minSeverity;
    }
}
