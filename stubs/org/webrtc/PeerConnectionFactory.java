/* Stand-in for WebRTC's PeerConnectionFactory: keeps the context and media flags it is given. */
package org.webrtc;

public class PeerConnectionFactory {
    public static Object applicationContext;
    public static boolean videoHwAcceleration;

    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean hwAcceleration) {
        applicationContext = context;
        videoHwAcceleration = hwAcceleration;
        return true;
    }
}
