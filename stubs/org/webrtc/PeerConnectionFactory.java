/* Stand-in for WebRTC's PeerConnectionFactory: its global set-up succeeds; no native engine runs here. */
package org.webrtc;

public class PeerConnectionFactory {
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean hwAcceleration) {
        return true;
    }
}
