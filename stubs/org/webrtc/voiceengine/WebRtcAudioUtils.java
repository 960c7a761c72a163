/* Stand-in for WebRTC's audio settings: keeps the defaults it is given. */
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {
    public static int defaultSampleRateHz = 44100;
    public static boolean webRtcBasedAcousticEchoCanceler;

    public static void setDefaultSampleRateHz(int sampleRateHz) {
        defaultSampleRateHz = sampleRateHz;
    }

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }
}
