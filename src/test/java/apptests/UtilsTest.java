/*
 * Tests UtilsController's file, device, launch and video methods under Robolectric, plus the
 * static product and storage helpers, which fall back to Android values when a vendor class yields
 * null. Shadows set the build fields and telephony state before each call. The test launches from
 * a notification intent whose launchOptions extra the module hands back. The video test encodes
 * its own small MP4 with JCodec, transcodes it, and reads the sizes back through getVideoInfo.
 */
package apptests;

import static android.media.MediaMetadataRetriever.*;
import static com.torvilio.helper.ProductHelper.*;
import static com.torvilio.helper.StorageHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.galnenix.ReactNativeBridge.UtilsController;
import com.noahedu.fw.noahsys.util.NoahProduct;
import com.noahedu.system.NEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.robolectric.shadows.*;

public class UtilsTest extends AppTestBase {
    /**
     * deviceInfo expects getlaunchOptions to return this extra's JSON verbatim.
     */
    @Override
    protected Intent launchIntent() {
        return new Intent("notification").putExtra("launchOptions", "{\"id\":7}");
    }

    @Test
    public void fileMd5() throws Exception {
        UtilsController u = module("UtilsController");
        File f = new File(activity.getCacheDir(), "a.txt");
        Files.write(f.toPath(), "abc".getBytes());
        Result r = new Result();
        u.getFileMD5(f.getPath(), r);
        // This is the MD5 of the three bytes "abc", as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", r.value);
        u.getFileMD5(f.getPath() + "x", r = new Result());
        assertEquals("cannot open file", r.rejected);
    }

    @Test
    public void deviceInfo() {
        ShadowBuild.setModel("M1");
        ShadowBuild.setBrand("B1");
        ShadowBuild.setVersionRelease("15.1");
        UtilsController u = module("UtilsController");
        Result m = new Result(), b = new Result(), o = new Result(), c = new Result(), l = new Result();
        u.getDeviceModel(m);
        u.getDevicebrand(b);
        u.getOsVersion(o);
        u.getAppChannel(c);
        u.getlaunchOptions(l);
        // The results are joined with spaces, in call order, so one assertion checks all five.
        assertEquals("M1 B1 15.1 YouXuePai {\"id\":7}",
                m.value + " " + b.value + " " + o.value + " " + c.value + " " + l.value);
        // Map.equals compares content, so getConstants must hold exactly these four keys and
        // values.
        assertEquals(Map.of("isIntergrationMode", false, "applicationID", "com.galnenix", "channel", "", "app", ""),
                u.getConstants());
    }

    @Test
    public void video() throws Exception {
        UtilsController u = module("UtilsController");
        File dir = activity.getCacheDir(), in = new File(dir, "in.mp4"), out = new File(dir, "out.mp4");
        // Five 320x240 frames at 10 fps give a real MP4 to read and transcode.
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(in, 10);
        for (int i = 0; i < 5; i++) {
            Picture p = Picture.create(320, 240, ColorSpace.RGB);
            // Plane 0 is filled with the bytes -100, -60, -20, 20 and 60, so each frame differs.
            Arrays.fill(p.getPlaneData(0), (byte) (i * 40 - 100));
            enc.encodeNativeFrame(p);
        }
        enc.finish();
        assertEquals("320x240", size(u, in));
        Result r = new Result();
        u.processVideo(in.getPath(), out.getPath(), 0, 160, 120, r);
        assertEquals(true, r.await().value);
        // Each side is halved, so the output must read back as 160x120.
        assertEquals("160x120", size(u, out));
        File bare = new File(dir, "b.mp4");
        // A one-byte file holds no video, so processVideo reports false.
        Files.write(bare.toPath(), new byte[]{1});
        u.processVideo(bare.getPath(), out.getPath(), 0, 0, 0, r = new Result());
        assertEquals(false, r.await().value);
        u.getVideoInfo(bare.getPath(), METADATA_KEY_VIDEO_WIDTH, r = new Result());
        // Only settling is checked: the width query on this file may resolve or reject.
        assertTrue(r.settled);
    }

    /**
     * Formats a video's size as width "x" height, for example "320x240", from two getVideoInfo
     * queries.
     */
    static Object size(UtilsController u, File f) {
        return v(p -> u.getVideoInfo(f.getPath(), METADATA_KEY_VIDEO_WIDTH, p)) + "x"
                + v(p -> u.getVideoInfo(f.getPath(), METADATA_KEY_VIDEO_HEIGHT, p));
    }

    @Test
    public void product() {
        ShadowTelephonyManager t = shadowOf(activity.getSystemService(TelephonyManager.class));
        // A null value stands for the vendor class being absent, so the helpers fall back to
        // INVALID_PRODUCT_ID and the name "UE6".
        NoahProduct.v = null;
        assertEquals(INVALID_PRODUCT_ID, getProductID());
        assertEquals("UE6", getProductName());
        NoahProduct.v = "P9";
        assertEquals("P9", getProductID());
        assertEquals("P9", getProductName());
        t.setDeviceId("8601");
        assertEquals("8601", getImei(activity, "F"));
        // An empty id, an id holding a non-digit character, or a withdrawn READ_PHONE_STATE
        // permission each gives the fallback "F".
        t.setDeviceId("");
        assertEquals("F", getImei(activity, "F"));
        t.setDeviceId("86\u00e9");
        assertEquals("F", getImei(activity, "F"));
        t.setDeviceId("8601");
        t.setReadPhoneStatePermission(false);
        assertEquals("F", getImei(activity, "F"));
    }

    @Test
    public void storage() {
        File ext = Environment.getExternalStorageDirectory(), d = new File("/v");
        String st = Environment.getExternalStorageState();
        // With no vendor value, all four helpers give what android.os.Environment gives.
        NEnvironment.v = null;
        assertEquals(ext, getExternalStorageDirectory());
        assertEquals(ext, getInternalStorageDirectory());
        assertEquals(st, getExternalStorageState());
        assertEquals(st, getInternalStorageState());
        // A File value replaces both directories, while the internal state still comes from
        // Environment.
        NEnvironment.v = d;
        assertEquals(d, getExternalStorageDirectory());
        assertEquals(d, getInternalStorageDirectory());
        assertEquals(st, getInternalStorageState());
        // A String value becomes both states.
        NEnvironment.v = "shared";
        assertEquals("shared", getExternalStorageState());
        assertEquals("shared", getInternalStorageState());
    }
}
