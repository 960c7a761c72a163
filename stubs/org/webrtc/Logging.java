/* Stand-in for WebRTC's Logging: takes the trace settings; no native tracer runs here. */
package org.webrtc;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel { TRACE_DEFAULT }

    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR }

    public static void enableTracing(String path, EnumSet<TraceLevel> levels, Severity minSeverity) {
    }
}
