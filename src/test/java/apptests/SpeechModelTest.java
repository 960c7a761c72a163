/*
 * Tests three speech bridge modules through their JS-facing methods, reading each outcome from a
 * Result that is awaited when it settles later. The Baidu test runs init, start, feed, stop,
 * cancel and destory in that order, and reads the session result from an emitted BaiduSpeechEvent
 * once the main loop idles. The other two tests check which paths or inputs recognize and which
 * reject.
 */
package apptests;

import static org.junit.Assert.*;

import com.galnenix.ReactNativeBridge.BaiduSpeechController;
import com.galnenix.ReactNativeBridge.SpeechController;
import com.galnenix.ReactNativeBridge.TorchController;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SpeechModelTest extends AppTestBase {
    @Test
    public void speechSession() throws Exception {
        BaiduSpeechController m = module("BaiduSpeechController");
        Result r = new Result();
        m.init("{}", r);
        // An empty config names no appid, which the speech stub refuses, so init rejects.
        assertEquals("初始化SDK失败", r.await().rejected);
        m.init("{\"appid\":\"1\"}", r = new Result());
        assertEquals(0, r.await().value);
        m.start("{}", r = new Result());
        assertEquals(0, r.await().value);
        // 320 little-endian samples of 0x03E8, which is 1000 each, so the session reports 640
        // bytes and an RMS of exactly 1000.
        byte[] pcm = new byte[640];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i] = (byte) 0xE8;
            pcm[i + 1] = 3;
        }
        m.feed(Base64.getMimeEncoder().encodeToString(pcm));
        m.stop();
        // The result only arrives as an emitted event, so the main loop must run before it is
        // read.
        idle();
        JSONObject ret = new JSONObject(event("BaiduSpeechEvent").getString("ret"));
        assertEquals(640, ret.getInt("bytes"));
        assertEquals(1000, ret.getInt("rms"));
        // Cancel ends the session with no result, so the following stop emits nothing and the
        // count stays at n.
        int n = events.size();
        m.start("{}", r = new Result());
        assertEquals(0, r.await().value);
        m.cancel();
        m.stop();
        idle();
        assertEquals(n, events.size());
        // After destory the manager needs init again, so start is refused.
        m.destory();
        m.start("{}", r = new Result());
        assertEquals("start失败", r.await().rejected);
    }

    @Test
    public void recognizer() throws Exception {
        // The flag is static and survives earlier tests; without this reset, init could skip its
        // work here.
        ReflectionHelpers.setStaticField(SpeechController.class, "inited", false);
        SpeechController s = module("SpeechController");
        File dir = new File(activity.getFilesDir(), "res/speech");
        s.init("/res/speech/am", "/res/speech/config.json");
        File wav = new File(dir, "sample.wav");
        assertTrue(new File(dir, "config.json").delete());
        // Once init has run, a second init leaves the deleted config.json absent.
        s.init("/res/speech/am", "/res/speech/config.json");
        assertFalse(new File(dir, "config.json").exists());
        Result r = new Result();
        s.reconizer(wav.getPath(), "am", r);
        String v = "{\"model\":\"am\",\"duration_ms\":100,\"voiced_ms\":72}";
        assertEquals(v, r.await().value);
        assertTrue(wav.delete());
        // The relative form of the deleted file still recognizes, and it puts sample.wav back in
        // the files dir.
        s.reconizer("res/speech/sample.wav", "am", r = new Result());
        assertEquals(v, r.await().value);
        assertTrue(wav.isFile());
        s.reconizer("res/speech/none.wav", "am", r = new Result());
        assertEquals("error in reconizer", r.await().rejected);
    }

    @Test
    public void model() throws Exception {
        TorchController t = module("TorchController");
        String pcm = Base64.getEncoder().encodeToString(new byte[]{0x2C, 1, (byte) 0xFE, (byte) 0xFF, 9});
        Result r = new Result();
        t.reconizer(pcm, r);
        // Before any model loads, the promise rejects at once, so no await is needed.
        assertEquals("reconizer fail", r.rejected);
        File f = new File(activity.getFilesDir(), "m.ptl");
        t.initWithFileAtPath(f.getPath(), r = new Result());
        assertNotNull(r.rejected);
        Files.write(f.toPath(), new byte[]{1});
        t.initWithFileAtPath(f.getPath(), r = new Result());
        assertEquals(true, r.value);
        t.reconizer(pcm, r = new Result());
        assertEquals("{\"1\":2,\"2\":300,\"3\":151,\"4\":1}", r.value);
        t.reconizer(pcm, r = new Result());
        // The second call gives 4 in field "1" where the first gave 2, so that count builds up
        // across calls.
        assertEquals(4, new JSONObject((String) r.value).getInt("1"));
    }
}
