/*
 * Stand-in for Android's media metadata reader (android.media.MediaMetadataRetriever): reads the
 * video file given to setDataSource with JCodec and answers its duration, width, height and bitrate.
 * A file that is not a readable video throws from setDataSource, as on Android.
 */
package shadows;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Size;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private final Map<Integer, String> metadata = new HashMap<>();

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        // The context is ignored and the Uri's path is read as a file, unlike Android, which
        // resolves content Uris through the context.
        File file = new File(uri.getPath());
        metadata.clear();
        try (SeekableByteChannel in = NIOUtils.readableChannel(file)) {
            DemuxerTrackMeta meta = FrameGrab.createFrameGrab(in).getVideoTrack().getMeta();
            Size size = meta.getVideoCodecMeta().getSize();
            long ms = Math.round(meta.getTotalDuration() * 1000);
            metadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(size.getWidth()));
            metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(size.getHeight()));
            if (ms > 0) {
                metadata.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(file.length() * 8000 / ms));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("not a readable video: " + uri, e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        return metadata.get(keyCode);
    }
}
