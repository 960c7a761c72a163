// Part of the native library stand-ins: a RIFF WAV file's format and where its samples are.
package shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class Wav {
    final byte[] bytes;
    int format, channels, rate, byteRate, bits, dataAt = -1, dataLen;

    private Wav(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The file's chunks, or null when it is not a WAV with a format and a data chunk. */
    static Wav read(File file) throws IOException {
        Wav w = new Wav(Files.readAllBytes(file.toPath()));
        byte[] b = w.bytes;
        if (b.length < 12 || !new String(b, 0, 4).equals("RIFF") || !new String(b, 8, 4).equals("WAVE")) return null;
        for (int p = 12; p + 8 <= b.length; ) {
            String id = new String(b, p, 4);
            long size = u32(b, p + 4);
            if (id.equals("fmt ") && size >= 16 && p + 24 <= b.length) {
                w.format = u16(b, p + 8);
                w.channels = u16(b, p + 10);
                w.rate = (int) u32(b, p + 12);
                w.byteRate = (int) u32(b, p + 16);
                w.bits = u16(b, p + 22);
                if (w.format == 0xFFFE && size >= 40 && p + 34 <= b.length) w.format = u16(b, p + 32);
            }
            if (id.equals("data")) {
                w.dataAt = p + 8;
                w.dataLen = (int) Math.min(size, b.length - w.dataAt);
                break;
            }
            p += 8 + size + (size & 1);
        }
        return w.dataAt < 0 || w.byteRate <= 0 ? null : w;
    }

    /** True for 16-bit PCM, mono or stereo. */
    boolean isPcm16() {
        return format == 1 && bits == 16 && channels >= 1 && channels <= 2 && rate > 0;
    }

    long durationMs() {
        return dataLen * 1000L / byteRate;
    }

    /** The i-th 16-bit sample of the data chunk. */
    int sample(int i) {
        return (short) u16(bytes, dataAt + 2 * i);
    }

    static int u16(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
    }

    static long u32(byte[] b, int o) {
        return u16(b, o) | (long) u16(b, o + 2) << 16;
    }
}
