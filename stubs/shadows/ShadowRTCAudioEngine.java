/*
 * Stand-in for the native library's sound effect player (RTCAudioEngine): nothing is heard, but each
 * play lasts as long as its file would and a non-looping play reports its end on the main looper.
 */
package shadows;

import android.os.Handler;
import android.os.Looper;

import com.galnenix.RTCAudioEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(RTCAudioEngine.class)
public class ShadowRTCAudioEngine {
    private static boolean ready;
    private static int nextId = 1;

    @Implementation
    protected static synchronized void init() {
        ready = true;
    }

    @Implementation
    protected static int play2d(String path, boolean loop, float volume, final RTCAudioEngine.EndCallbak cb) {
        final int id;
        synchronized (ShadowRTCAudioEngine.class) {
            if (!ready) {
                return -1;
            }
            id = nextId++;
        }
        final long ms = durationMs(path);
        final Handler main = new Handler(Looper.getMainLooper());
        // A looping play is played once and then stopped; the engine reports the end of non-looping plays only.
        final boolean report = !loop && cb != null;
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            if (report) {
                main.post(() -> cb.onPlayEnd(id));
            }
        }, "play2d-" + id);
        t.setDaemon(true);
        t.start();
        return id;
    }

    /** WAV: data bytes / byte rate from its header; other files: their size at 128 kbit/s; missing: 0. */
    static long durationMs(String path) {
        File f = path == null ? null : new File(path);
        if (f == null || !f.isFile()) {
            return 0;
        }
        try {
            Wav w = Wav.read(f);
            if (w != null) {
                return w.durationMs();
            }
        } catch (IOException ignored) {
        }
        // 128 kbit/s = 128 bits per millisecond
        return f.length() * 8 / 128;
    }
}
