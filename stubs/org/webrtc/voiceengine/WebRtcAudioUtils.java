/* Stand-in for WebRTC's audio settings: takes the defaults; no audio runs here. */
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {
    public static void setDefaultSampleRateHz(int sampleRateHz) {
    }

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
    }
}
