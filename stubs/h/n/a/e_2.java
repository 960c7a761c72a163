/*
 * Stand-in for the video transcoder (obfuscated as h.n.a.e_2); no codec can run here. The built
 * transcode writes the source's bytes to the output file once the size and bitrate are valid.
 */
package h.n.a;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class e_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }

    public static class b_2 {
        private Uri source;
        private String output;
        private int width;
        private int height;
        private int bitrate;

        public b_2 a(Uri uri) {
            source = uri;
            return this;
        }

        public b_2 a(String path) {
            output = path;
            return this;
        }

        public b_2 c(int w) {
            width = w;
            return this;
        }

        public b_2 b(int h) {
            height = h;
            return this;
        }

        public b_2 a(int rate) {
            bitrate = rate;
            return this;
        }

        public void a() throws IOException {
            if (source == null || output == null || width <= 0 || height <= 0 || bitrate <= 0) {
                throw new IllegalStateException("transcode needs a source, an output, a size and a bitrate");
            }
            Files.copy(new File(source.getPath()).toPath(), new File(output).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
