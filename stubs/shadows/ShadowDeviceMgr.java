/*
 * Stand-in for the native library's device manager (DeviceMgr): cameras and audio devices come from
 * Android's own APIs, capture/preview are bookkeeping, microphone recording writes real WAV files
 * from android.media.AudioRecord, and Wav2Mp3 encodes with jump3r (a Java port of LAME).
 */
package shadows;

import android.app.ActivityThread;
import android.content.Context;
import android.hardware.Camera;
import android.media.*;

import com.galnenix.DeviceMgr;
import com.galnenix.IdName;
import com.galnenix.MainAppActivity;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.CameraEnumerationAndroid;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;

@Implements(DeviceMgr.class)
public class ShadowDeviceMgr {
    private static String defaultVideo = "";
    private static String recordDevice = "";
    private static String playDevice = "";
    private static int micVolume = 100;
    /** The speaker volume, used only when there is no context. */
    private static int speakerVolume = 100;
    private static int nextCapId = 1;
    private static int nextAudioId = 1;
    private static final Set<Integer> captures = new HashSet<>();
    private static boolean preview;
    private static final Map<Integer, Rec> recs = new HashMap<>();

    private static Context context() {
        Context c = null;
        try {
            c = ActivityThread.currentApplication();
        } catch (Throwable ignored) {
        }
        if (c == null) {
            try {
                c = MainAppActivity.sActivity;
            } catch (Throwable ignored) {
            }
        }
        return c;
    }

    private static AudioManager audioManager() {
        Context c = context();
        return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    private static List<String> cameraNames() {
        List<String> names = new ArrayList<>();
        int n = 0;
        try {
            n = Camera.getNumberOfCameras();
        } catch (Throwable ignored) {
        }
        for (int i = 0; i < n; i++) {
            names.add(CameraEnumerationAndroid.getDeviceName(i));
        }
        return names;
    }

    private static boolean isCamera(String name) {
        return name != null && cameraNames().contains(name);
    }

    private static List<IdName> audioDevices(int flag) {
        List<IdName> list = new ArrayList<>();
        AudioManager am = audioManager();
        if (am == null) {
            return list;
        }
        for (AudioDeviceInfo d : am.getDevices(flag)) {
            CharSequence product = d.getProductName();
            String name = product == null || product.length() == 0 ? String.valueOf(d.getType()) : product.toString();
            list.add(new IdName(String.valueOf(d.getId()), name));
        }
        return list;
    }

    private static boolean listed(List<IdName> list, String name) {
        return list.stream().anyMatch(d -> d.name.equals(name));
    }

    @Implementation
    protected static List<IdName> GetVideoCaptureDevices() {
        List<IdName> list = new ArrayList<>();
        List<String> names = cameraNames();
        for (int i = 0; i < names.size(); i++) {
            list.add(new IdName(String.valueOf(i), names.get(i)));
        }
        return list;
    }

    @Implementation
    protected static synchronized String DefaultVideoDevice() {
        return defaultVideo;
    }

    @Implementation
    protected static synchronized boolean SetDefaultVideoDevice(String name) {
        if (!isCamera(name)) {
            return false;
        }
        defaultVideo = name;
        return true;
    }

    @Implementation
    protected static List<IdName> GetAudioInputDevices() {
        return audioDevices(AudioManager.GET_DEVICES_INPUTS);
    }

    @Implementation
    protected static List<IdName> GetAudioOutputDevices() {
        return audioDevices(AudioManager.GET_DEVICES_OUTPUTS);
    }

    @Implementation
    protected static synchronized String GetRecordDevice() {
        return recordDevice;
    }

    @Implementation
    protected static synchronized String GetPlayDevice() {
        return playDevice;
    }

    @Implementation
    protected static synchronized boolean SetRecordDevice(String name) {
        if (name == null || !(name.isEmpty() || listed(GetAudioInputDevices(), name))) {
            return false;
        }
        recordDevice = name;
        return true;
    }

    @Implementation
    protected static synchronized boolean SetPlayDevice(String name) {
        if (name == null || !(name.isEmpty() || listed(GetAudioOutputDevices(), name))) {
            return false;
        }
        playDevice = name;
        return true;
    }

    @Implementation
    protected static synchronized int GetMicrophoneVolume() {
        return micVolume;
    }

    @Implementation
    protected static synchronized boolean SetMicrophoneVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return false;
        }
        micVolume = volume;
        return true;
    }

    @Implementation
    protected static synchronized int GetSpeakerVolume() {
        AudioManager am = audioManager();
        if (am == null) {
            return speakerVolume;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0 : Math.round(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max);
    }

    @Implementation
    protected static synchronized boolean SetSpeakerVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return false;
        }
        AudioManager am = audioManager();
        if (am == null) {
            speakerVolume = volume;
            return true;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max / 100f), 0);
        return true;
    }

    @Implementation
    protected static synchronized int StartCapture(String device, int width, int height, int fps, int bitrate, int gop, int vbr) {
        if (!isCamera(device) || width <= 0 || height <= 0 || fps <= 0) {
            return -1;
        }
        captures.add(nextCapId);
        return nextCapId++;
    }

    @Implementation
    protected static synchronized boolean StopCapture(int capId) {
        return captures.remove(capId);
    }

    @Implementation
    protected static synchronized boolean StartPreview(String device, int width, int height, int fps) {
        if (!isCamera(device) || width <= 0 || height <= 0 || fps <= 0) {
            return false;
        }
        preview = true;
        return true;
    }

    @Implementation
    protected static synchronized boolean StopPreview() {
        boolean was = preview;
        preview = false;
        return was;
    }

    /** A room's own preview starts or ends the camera preview. */
    static synchronized void setPreview(boolean on) {
        preview = on;
    }

    /** One microphone recording: a thread reading 20 ms chunks into a WAV file. */
    private static final class Rec implements Runnable {
        final int id;
        final int tm;
        final int channels;
        final int rate;
        final RandomAccessFile wav;
        volatile boolean running = true;
        volatile int level;
        volatile DeviceMgr.AudioDataCB cb;
        Thread thread;

        Rec(int id, RandomAccessFile wav, int tm, int channels, int rate) {
            this.id = id;
            this.wav = wav;
            this.tm = tm;
            this.channels = channels;
            this.rate = rate;
        }

        @Override
        public void run() {
            int frameBytes = 2 * channels;
            int chunkFrames = Math.max(1, rate / 50);
            long limitFrames = tm > 0 ? (long) rate * tm / 1000 : Long.MAX_VALUE;
            long frames = 0;
            long dataBytes = 0;
            AudioRecord ar = openRecorder(chunkFrames * frameBytes);
            long t0 = System.nanoTime();
            try {
                while (running && frames < limitFrames) {
                    int n = (int) Math.min(chunkFrames, limitFrames - frames);
                    byte[] chunk = new byte[n * frameBytes];
                    int got = 0;
                    while (ar != null && got < chunk.length) {
                        int r = ar.read(chunk, got, chunk.length - got);
                        if (r <= 0) {
                            // fall back to silence
                            ar = closeRecorder(ar);
                            break;
                        }
                        got += r;
                    }
                    wav.write(chunk);
                    frames += n;
                    dataBytes += chunk.length;
                    level = rmsLevel(chunk);
                    DeviceMgr.AudioDataCB c = cb;
                    if (c != null) {
                        try {
                            c.OnMicData(id, chunk);
                        } catch (RuntimeException ignored) {
                        }
                    }
                    long sleepMs = t0 / 1_000_000 + frames * 1000 / rate - System.nanoTime() / 1_000_000;
                    if (sleepMs > 0) {
                        Thread.sleep(sleepMs);
                    }
                }
            } catch (IOException | InterruptedException ignored) {
            } finally {
                running = false;
                closeRecorder(ar);
                // patch the RIFF and data sizes
                try {
                    wav.seek(4);
                    wav.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
                    wav.seek(40);
                    wav.writeInt(Integer.reverseBytes((int) dataBytes));
                    wav.close();
                } catch (IOException ignored) {
                }
            }
        }

        private AudioRecord openRecorder(int chunkBytes) {
            try {
                int cfg = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
                int min = AudioRecord.getMinBufferSize(rate, cfg, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, cfg,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4 * chunkBytes));
                if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
                    ar.release();
                    return null;
                }
                ar.startRecording();
                return ar;
            } catch (Throwable t) {
                return null;
            }
        }

        private static AudioRecord closeRecorder(AudioRecord ar) {
            if (ar != null) {
                try {
                    ar.stop();
                    ar.release();
                } catch (Throwable ignored) {
                }
            }
            return null;
        }
    }

    static int rmsLevel(byte[] pcm) {
        int samples = pcm.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        return (int) Math.min(100, Math.round(Math.sqrt(sum / samples) / 32767.0 * 100));
    }

    @Implementation
    protected static int StartMicRecord2(String path, int tm, int channels, int samples) {
        if (path == null || (channels != 1 && channels != 2) || samples <= 0) {
            return -1;
        }
        RandomAccessFile wav;
        try {
            wav = new RandomAccessFile(path, "rw");
            wav.setLength(0);
            // the sizes are patched on stop
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) channels).putInt(samples).putInt(samples * channels * 2)
                    .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(0);
            wav.write(h.array());
        } catch (IOException e) {
            return -1;
        }
        Rec rec;
        synchronized (ShadowDeviceMgr.class) {
            rec = new Rec(nextAudioId++, wav, tm, channels, samples);
            rec.thread = new Thread(rec, "MicRecord-" + rec.id);
            rec.thread.setDaemon(true);
            recs.put(rec.id, rec);
        }
        rec.thread.start();
        return rec.id;
    }

    private static synchronized Rec rec(int id) {
        return recs.get(id);
    }

    /** The latest level of the newest running recording; 0 when no recording runs. */
    static synchronized int micLevel() {
        Rec newest = null;
        for (Rec r : recs.values()) {
            if (r.running && (newest == null || r.id > newest.id)) {
                newest = r;
            }
        }
        return newest == null ? 0 : newest.level;
    }

    @Implementation
    protected static boolean StopMicRecord2(int audioId) {
        Rec r = rec(audioId);
        if (r == null) {
            return false;
        }
        boolean was = r.running;
        r.running = false;
        try {
            r.thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return was;
    }

    @Implementation
    protected static int GetRecordLevel(int audioId) {
        Rec r = rec(audioId);
        return r == null ? -1 : r.level;
    }

    @Implementation
    protected static boolean GetRecordVad(int audioId) {
        Rec r = rec(audioId);
        return r != null && r.level >= 5;
    }

    @Implementation
    protected static boolean MonitorMicData2(int audioId, DeviceMgr.AudioDataCB cb) {
        Rec r = rec(audioId);
        if (r == null) {
            return false;
        }
        r.cb = cb;
        return true;
    }

    @Implementation
    protected static int Wav2Mp3(String wav, String mp3, int quality, int bitrate) {
        Wav w;
        try {
            w = Wav.read(new File(wav));
        } catch (Exception e) {
            return -1;
        }
        if (w == null || !w.isPcm16()) {
            return -2;
        }
        byte[] b = w.bytes;
        int channels = w.channels;
        int rate = w.rate;
        int dataAt = w.dataAt;
        int dataLen = w.dataLen - w.dataLen % (2 * channels);
        LameEncoder enc;
        try {
            enc = new LameEncoder(new javax.sound.sampled.AudioFormat(rate, 16, channels, true, false),
                    bitrate <= 0 ? 128 : bitrate, LameEncoder.CHANNEL_MODE_AUTO, Math.max(0, Math.min(9, quality)), false);
        } catch (RuntimeException e) {
            return -2;
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3))) {
            int step = Math.max(2 * channels, enc.getPCMBufferSize() / (2 * channels) * (2 * channels));
            byte[] buf = new byte[enc.getMP3BufferSize()];
            for (int off = 0; off < dataLen; off += step) {
                int n = enc.encodeBuffer(b, dataAt + off, Math.min(step, dataLen - off), buf);
                out.write(buf, 0, n);
            }
            out.write(buf, 0, enc.encodeFinish(buf));
        } catch (Exception e) {
            return -3;
        } finally {
            enc.close();
        }
        return 0;
    }
}
