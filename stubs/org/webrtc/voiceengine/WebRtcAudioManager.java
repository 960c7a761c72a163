/* Stand-in for WebRTC's audio manager settings: keeps the input and track defaults it is given. */
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    public static boolean stereoInput;
    public static int recordSource;
    public static int trackType;

    public static void setStereoInput(boolean enable) {
        stereoInput = enable;
    }

    public static void SetDefaultRecordSource(int source) {
        recordSource = source;
    }

    public static void SetDefaultTrackType(int type) {
        trackType = type;
    }
}
