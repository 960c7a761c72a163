/* Stand-in for WebRTC's hardware encoder check: an H.264 encoder from a listed vendor counts. */
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public class MediaCodecVideoEncoder {
    private static final List<String> h264HwPrefixes = new ArrayList<>();

    public static void addH264HwCodecPrefix(String prefix) {
        h264HwPrefixes.add(prefix);
    }

    /**
     * Only the name prefix is checked; WebRTC also requires a supported color format.
     */
    public static boolean isH264HwSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) {
                    for (String prefix : h264HwPrefixes) {
                        if (info.getName().startsWith(prefix)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
