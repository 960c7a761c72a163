/* Stand-in for WebRTC's audio manager settings: takes the input and track defaults; no audio runs here. */
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    public static void setStereoInput(boolean enable) {
    }

    public static void SetDefaultRecordSource(int source) {
    }

    public static void SetDefaultTrackType(int type) {
    }
}
