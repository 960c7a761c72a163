package apptests;

import static android.media.MediaMetadataRetriever.*;
import static com.torvilio.helper.ProductHelper.*;
import static com.torvilio.helper.StorageHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.galnenix.ReactNativeBridge.UtilsController;
import com.noahedu.fw.noahsys.util.NoahProduct;
import com.noahedu.system.NEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

public class UtilsTest extends AppTestBase {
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
        assertEquals("M1 B1 15.1 YouXuePai {\"id\":7}",
                m.value + " " + b.value + " " + o.value + " " + c.value + " " + l.value);
        assertEquals(Map.of("isIntergrationMode", false, "applicationID", "com.galnenix", "channel", "", "app", ""),
                u.getConstants());
    }

    @Test
    public void video() throws Exception {
        UtilsController u = module("UtilsController");
        File dir = activity.getCacheDir(), in = new File(dir, "in.mp4"), out = new File(dir, "out.mp4");
        Files.write(in.toPath(), new byte[]{1, 2, 3});
        DataSource ds = DataSource.toDataSource(activity, Uri.fromFile(in));
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_BITRATE, "2000000");
        Result r = new Result();
        u.getVideoInfo(in.getPath(), METADATA_KEY_VIDEO_WIDTH, r);
        assertEquals("1280", r.value);
        u.processVideo(in.getPath(), out.getPath(), 0, 0, 360, r = new Result());
        assertEquals(true, r.await().value);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(out.toPath()));
        assertEquals("1280-360-2000000", ShadowLog.getLogsForTag("processVideo").get(0).msg);
        File bare = new File(dir, "b.mp4");
        Files.write(bare.toPath(), new byte[]{1});
        u.processVideo(bare.getPath(), out.getPath(), 0, 0, 0, r = new Result());
        assertEquals(false, r.await().value);
    }

    @Test
    public void product() {
        ShadowTelephonyManager t = shadowOf(activity.getSystemService(TelephonyManager.class));
        NoahProduct.v = null;
        assertEquals(INVALID_PRODUCT_ID, getProductID());
        assertEquals("UE6", getProductName());
        NoahProduct.v = "P9";
        assertEquals("P9", getProductID());
        assertEquals("P9", getProductName());
        t.setDeviceId("8601");
        assertEquals("8601", getImei(activity, "F"));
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
        NEnvironment.v = null;
        assertEquals(ext, getExternalStorageDirectory());
        assertEquals(ext, getInternalStorageDirectory());
        assertEquals(st, getExternalStorageState());
        assertEquals(st, getInternalStorageState());
        NEnvironment.v = d;
        assertEquals(d, getExternalStorageDirectory());
        assertEquals(d, getInternalStorageDirectory());
        assertEquals(st, getInternalStorageState());
        NEnvironment.v = "shared";
        assertEquals("shared", getExternalStorageState());
        assertEquals("shared", getInternalStorageState());
    }
}
