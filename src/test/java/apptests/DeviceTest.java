/*
 * Tests the device bridge modules, DeviceMgrController and RtcController, running against
 * Robolectric shadows. They cover camera and audio device selection, volumes, camera capture and
 * preview, microphone recording with live level and data events, and WAV to MP3 conversion.
 * beforeLaunch registers two cameras before the activity starts, so camera names for indexes 0 and
 * 1 resolve. f places every scratch file in the activity's cache directory, and wav writes a
 * synthetic tone there for the conversion test.
 */
package apptests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.AudioManager;
import com.galnenix.IdName;
import com.galnenix.ReactNativeBridge.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.*;
import javax.sound.sampled.*;
import org.webrtc.CameraEnumerationAndroid;

public class DeviceTest extends AppTestBase {
    @Override
    protected void beforeLaunch() {
        // Two cameras must exist before launch because devicesAndVolumes uses index 1 and
        // captureAndPreview uses index 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }

    File f(String name) {
        return new File(activity.getCacheDir(), name);
    }

    /**
     * Writes n 16-bit mono signed little-endian samples at 16 kHz into "<n>.wav". For example,
     * wav(8000) builds 16000 PCM bytes, which is half a second of audio.
     */
    String wav(int n) throws Exception {
        byte[] pcm = new byte[2 * n];
        // Only the odd byte of each little-endian sample, its high byte, is set, so each sample is
        // about 256 × 40·sin(i/4) and the tone is clearly non-silent.
        for (int i = 0; i < n; i++) pcm[2 * i + 1] = (byte) (40 * Math.sin(i / 4.0));
        File w = f(n + ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(16000, 16, 1, true, false), n),
                AudioFileFormat.Type.WAVE, w);
        return w.getPath();
    }

    @Test
    public void devicesAndVolumes() {
        DeviceMgrController d = module("DeviceMgrController");
        String cam = CameraEnumerationAndroid.getDeviceName(1);
        ok(p -> d.SetDefaultVideoDevice(cam, p));
        assertEquals(false, v(p -> d.SetDefaultVideoDevice("nope", p)));
        assertEquals(cam, v(p -> d.DefaultVideoDevice(p)));
        var am = shadowOf(activity.getSystemService(AudioManager.class));
        // Type 2 is AudioDeviceInfo.TYPE_BUILTIN_SPEAKER. The same single device serves as both
        // input and output, so each list the module returns has an entry at index 0.
        var dev = List.of(AudioDeviceInfoBuilder.newBuilder().setType(2).build());
        am.setInputDevices(dev);
        am.setOutputDevices(dev);
        // The names are taken from the module's own lists rather than built here, so Set/Get
        // round-trips use whatever naming the module produces.
        String in = ((List<IdName>) v(p -> d.GetAudioInputDevices(p))).get(0).name;
        String out = ((List<IdName>) v(p -> d.GetAudioOutputDevices(p))).get(0).name;
        ok(p -> d.SetRecordDevice(in, p));
        assertEquals(in, v(p -> d.GetRecordDevice(p)));
        ok(p -> d.SetPlayDevice(out, p));
        assertEquals(out, v(p -> d.GetPlayDevice(p)));
        ok(p -> d.SetMicrophoneVolume(40, p));
        assertEquals(40, v(p -> d.GetMicrophoneVolume(p)));
        ok(p -> d.SetSpeakerVolume(60, p));
        assertEquals(60, v(p -> d.GetSpeakerVolume(p)));
    }

    @Test
    public void captureAndPreview() {
        DeviceMgrController d = module("DeviceMgrController");
        RtcController rc = module("RtcController");
        String cam = CameraEnumerationAndroid.getDeviceName(0);
        int id = (Integer) v(p -> d.StartCapture(cam, 640, 480, 15, 800, 30, 0, p));
        // An unknown camera name yields -1 instead of a capture id.
        assertEquals(-1, v(p -> d.StartCapture("nope", 640, 480, 15, 800, 30, 0, p)));
        ok(p -> d.StopCapture(id, p));
        ok(p -> d.StartPreview(cam, 640, 480, 15, p));
        ok(p -> d.StopPreview(p));
        int id2 = (Integer) v(p -> rc.StartCapture(cam, 640, 480, 15, 800, 30, 0, p));
        ok(p -> rc.StopCapture(id2, p));
    }

    @Test
    public void microphone() throws Exception {
        // The fake recorder fills even bytes with 0 and odd bytes with 64, giving every sample a
        // nonzero high byte, so the record level and the data events are nonzero.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] a, int off, int n, boolean b) {
                for (int i = off; i < off + n; i++) a[i] = (byte) (i % 2 * 64);
                return n;
            }
        });
        DeviceMgrController d = module("DeviceMgrController");
        RtcController rc = module("RtcController");
        File w = f("m.wav");
        int id = (Integer) v(p -> d.StartMicRecord(w.getPath(), 0, 1, 16000, p));
        ok(p -> d.MonitorMicData(id, true, p));
        // Polls for up to 500 × 10 ms for the first onMicData event, because mic data arrives
        // asynchronously.
        for (int i = 0; i < 500 && event("onMicData") == null; i++) Thread.sleep(10);
        assertEquals(id, event("onMicData").getInt("audioId"));
        assertTrue(Base64.getDecoder().decode(event("onMicData").getString("data")).length > 0);
        assertTrue((Integer) v(p -> d.GetRecordLevel(id, p)) > 0);
        ok(p -> d.GetRecordVad(id, p));
        ok(p -> d.MonitorMicData(id, false, p));
        // The first 100 ms lets any in-flight event land. The event count taken after it must then
        // stay unchanged for 300 ms, proving that monitoring really stopped.
        Thread.sleep(100);
        int n = events.size();
        Thread.sleep(300);
        assertEquals(n, events.size());
        ok(p -> d.StopMicRecord(id, p));
        assertTrue(w.length() > 44);
        // A WAV header is 44 bytes and each 16-bit mono frame takes 2 bytes. So a file of 3244
        // bytes must report (3244 − 44) / 2 = 1600 frames, which proves the header was finalised
        // on stop.
        assertEquals((w.length() - 44) / 2, AudioSystem.getAudioFileFormat(w).getFrameLength());
        File g = f("r.wav");
        int id2 = (Integer) v(p -> rc.StartMicRecord(g.getPath(), 0, 1, 16000, p));
        Thread.sleep(200);
        ok(p -> rc.StopMicRecord(id2, p));
        assertTrue(g.length() > 44);
    }

    @Test
    public void wav2Mp3() throws Exception {
        String w = wav(8000);
        DeviceMgrController d = module("DeviceMgrController");
        RtcController rc = module("RtcController");
        Result r = new Result(), r2 = new Result(), r3 = new Result();
        // All three conversions start before any await, so they may run concurrently. The third
        // points at a missing input path ("…wav" + "x") and must settle with -1.
        d.Wav2Mp3(w, f("1.mp3").getPath(), 5, 128, r);
        rc.Wav2Mp3(w, f("2.mp3").getPath(), 5, 128, r2);
        d.Wav2Mp3(w + "x", f("3.mp3").getPath(), 5, 128, r3);
        assertEquals(0, r.await().value);
        assertEquals(0, r2.await().value);
        assertEquals(-1, r3.await().value);
        // Only files 1 and 2 are checked, since conversion 3 failed.
        for (int k = 1; k < 3; k++) {
            byte[] b = Files.readAllBytes(f(k + ".mp3").toPath());
            // An MP3 either starts with an ID3 tag or with an MPEG frame sync: first byte 0xFF and
            // the top three bits of the second byte set (mask 0xE0).
            assertTrue(new String(b, 0, 3).equals("ID3") || (b[0] & 0xff) == 0xff && (b[1] & 0xe0) == 0xe0);
        }
    }
}
