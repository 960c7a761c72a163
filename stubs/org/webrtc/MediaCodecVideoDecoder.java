/* Stand-in for WebRTC's hardware decoder list: keeps the vendor prefixes it is given. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaCodecVideoDecoder {
    public static final List<String> h264HwPrefixes = new ArrayList<>();

    public static void addH264HwCodecPrefix(String prefix) {
        h264HwPrefixes.add(prefix);
    }
}
