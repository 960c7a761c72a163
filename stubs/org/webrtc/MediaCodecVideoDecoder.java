/* Stand-in for WebRTC's hardware decoder list: takes the vendor prefixes; no decoder runs here. */
package org.webrtc;

public class MediaCodecVideoDecoder {
    public static void addH264HwCodecPrefix(String prefix) {
    }
}
