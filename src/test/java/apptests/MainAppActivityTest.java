/*
 * Tests the main activity's startup, self-update flow, launch options, push notification delivery,
 * activity results, back-press exit and device identity, using Robolectric. serve starts a local
 * HTTPS endpoint whose reply is the mutable body field and which counts requests in hits. check
 * triggers an update check and waits for a dialog. download confirms the dialog and waits for the
 * progress dialog to close. archive fakes the package info of an APK file for install checks. exit
 * turns System.exit into a caught SecurityException, so exit paths can be asserted without
 * stopping the JVM.
 */
package apptests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.hardware.Camera.CameraInfo;
import android.media.*;
import android.os.*;
import android.provider.Settings.Secure;
import com.galnenix.*;
import com.galnenix.ReactNativeBridge.UtilsController;
import com.sun.net.httpserver.*;
import java.io.File;
import java.net.*;
import java.security.*;
import java.util.HexFormat;
import javax.net.ssl.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import shadows.*;

public class MainAppActivityTest extends AppTestBase {
    /**
     * JSON prefix that ends right after the "version" key, so each test appends its own version
     * value and any further fields.
     */
    static final String URLS = "{\"urls\":[\"https://gate.updates.example/a\"],\"version\":";
    /**
     * Both fields are volatile because the server thread reads body and increments hits, while the
     * test thread sets body and polls hits.
     */
    volatile String body;
    volatile int hits;

    @Override
    protected void beforeLaunch() {
        ShadowRoomService.reset();
        for (int i = 0; i < 2; i++) {
            var c = new CameraInfo();
            c.facing = i;
            ShadowCamera.addCameraInfo(i, c);
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.MTK.VIDEO.ENCODER.AVC").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true).setColorFormats(new int[1])
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480)).build()).build());
    }

    @Override
    protected Intent launchIntent() {
        // Launching with a notification intent titled "T" is what makes push observe a
        // notification-opened event from the very first activity.
        return notice("T");
    }

    static Intent notice(String title) {
        return new Intent().putExtra("title", title).putExtra("content", "C").putExtra("extras", "{\"k\":\"v\"}");
    }

    /**
     * Installs a security manager that permits everything except exit, so a System.exit call
     * inside r surfaces as a SecurityException. Returns that exception, or null if r never tried
     * to exit. The manager is removed in finally either way.
     */
    static SecurityException exit(Runnable r) {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}

            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            return e;
        } finally {
            System.setSecurityManager(null);
        }
        return null;
    }

    HttpsServer serve() throws Exception {
        String f = "/tmp/upd" + System.nanoTime(), h = "gate.updates.example";
        char[] pw = "secret".toCharArray();
        // keytool generates an RSA key pair whose certificate carries the host name both as CN and
        // as a DNS subject alternative name, so hostname verification of HTTPS requests to that
        // host can pass.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", f,
                "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=" + h, "-ext", "SAN=dns:" + h).start().waitFor();
        // The same keystore serves as key store and trust store, so the default HttpsURLConnection
        // factory installed below accepts this self-made certificate.
        var k = KeyStore.getInstance(new File(f), pw);
        new File(f).delete();
        var km = KeyManagerFactory.getInstance("SunX509");
        km.init(k, pw);
        var tm = TrustManagerFactory.getInstance("PKIX");
        tm.init(k);
        var ssl = SSLContext.getInstance("TLS");
        ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        var s = HttpsServer.create();
        // Port 443 may still be held by a previous test's server. Binding is retried every 200 ms
        // and fails after about 600 refused attempts, roughly two minutes.
        for (int i = 0; ; Thread.sleep(200)) {
            try {
                s.bind(new InetSocketAddress("127.0.0.1", 443), 0);
                break;
            } catch (BindException e) {
                if (i++ > 600) throw e;
            }
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", x -> {
            byte[] b = body.getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
            // hits is incremented only after the response is fully written and closed, so check
            // can treat hits ≥ n as "n replies delivered".
            hits++;
        });
        s.start();
        return s;
    }

    AlertDialog check(int n) throws Exception {
        // Request code 300 with result 0 is the entry point used to start an update check.
        activity.onActivityResult(300, 0, null);
        AlertDialog d = null;
        // Polls every 10 ms, idling the main looper, until a dialog appears. Without a dialog it
        // keeps waiting while fewer than n requests have reached the server, and in any case for
        // at least 200 polls. It gives up after 3000 polls and returns null, which is how a test
        // asserts that no update was offered.
        for (int i = 0; d == null && i++ < 3000 && (hits < n || i < 200); Thread.sleep(10), idle()) {
            d = ShadowAlertDialog.getLatestAlertDialog();
        }
        return d;
    }

    int download(AlertDialog d) throws Exception {
        // Clicking the positive button starts the download. The loop waits until the latest dialog
        // is no longer the update prompt and has stopped showing, meaning the progress dialog has
        // closed. Its final progress is then returned, and tests expect it to reach 100.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog bar;
        for (int i = 0; ((bar = ShadowDialog.getLatestDialog()) == d || bar.isShowing()) && i++ < 3000; Thread.sleep(10)) {
            idle();
        }
        return ((CommonProgressDialog) bar).getProgress();
    }

    void archive(String path, String pkg, Signature... s) {
        var pm = shadowOf(activity.getPackageManager());
        // Gives the installed app the single signature "0a". An archive passes the install checks
        // in updateAnswers only with the same package name and exactly this signature set.
        pm.getInternalMutablePackageInfo("com.galnenix").signatures = new Signature[] {new Signature("0a")};
        var p = new PackageInfo();
        p.packageName = pkg;
        p.signatures = s;
        pm.setPackageArchiveInfo(path, p);
    }

    @Test
    public void start() throws Exception {
        // The first dialog shown at launch must still be visible once setup completes.
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
        // beforeLaunch gave camera i the facing value i, so camera 1 is the front camera and
        // becomes the default.
        assertEquals("Camera 1, Facing front, Orientation 0", DeviceMgr.DefaultVideoDevice());
        // The fake AVC hardware encoder registered in beforeLaunch is what makes "h264" the
        // reported video codec.
        assertEquals("h264", ShadowRoomService.videoCodecs);
        assertTrue(new File(activity.getFilesDir(), "log").isDirectory());
        String model = activity.getFilesDir() + "/model";
        // The model path is set asynchronously, so this waits up to 1000 × 10 ms for it.
        for (int i = 0; i < 1000 && !model.equals(ShadowVideoMgr.modelPath); i++) Thread.sleep(10);
        assertEquals(model, ShadowVideoMgr.modelPath);
        // Log type 4 is android.util.Log.INFO.
        assertTrue(ShadowLog.getLogsForTag("ReactNative").stream()
                .anyMatch(l -> l.type == 4 && l.msg.startsWith("React context created")));
    }

    @Test
    public void update() throws Exception {
        HttpsServer s = serve();
        try {
            // force_update true must produce a prompt without a visible negative button, so the
            // user cannot decline.
            body = URLS + "\"2.0\",\"changelog\":\"\",\"force_update\":true}";
            // The archive is registered under the app's own package and signature, so after the
            // download the install intent is expected for this path.
            String apk = Environment.getExternalStorageDirectory() + "/app-shell";
            archive(apk, "com.galnenix", new Signature("0a"));
            AlertDialog d = check(1);
            assertEquals(activity.getString(R.string.message_setting_back), ShadowToast.getTextOfLatestToast());
            assertEquals("发现版本2.0", shadowOf(d).getMessage());
            assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            assertEquals(100, download(d));
            Intent i = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", i.getType());
            // The APK is handed to the installer as a FileProvider content URI, not as a file
            // path.
            assertEquals("content://com.galnenix.FileProvider/external/app-shell", i.getData().toString());
        } finally {
            s.stop(0);
        }
    }

    /** Not JSON, same version: no offer; no APK, other package or signatures: no install. */
    @Test
    public void updateAnswers() throws Exception {
        HttpsServer s = serve();
        try {
            // An HTML body is rejected as not JSON. The second reply repeats the current version,
            // 1.0.0. The third uses a single "url" key instead of "urls" and still produces an
            // offer. check waits for a cumulative hit count of 1, 2 and then 3, because hits is
            // never reset.
            body = "<html>";
            assertNull(check(1));
            body = URLS + "\"1.0.0\"}";
            assertNull(check(2));
            body = "{\"url\":\"https://gate.updates.example/b\",\"version\":\"0.9\"}";
            AlertDialog d = check(3);
            // A non-forced offer appends a second prompt line and shows the negative button.
            assertEquals("发现版本0.9\n是否更新", shadowOf(d).getMessage());
            assertTrue(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            assertEquals(100, download(d));
            // Clears the previous dialog so check(5) cannot return it. The overridden executor
            // then discards every AsyncTask job, so the next download never progresses.
            ShadowAlertDialog.reset();
            ShadowPausedAsyncTask.overrideExecutor(job -> { });
            // The download in the previous round made the fourth request, so this offer is the
            // fifth.
            check(5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Cancelling the stuck progress dialog must release the wake lock taken for the
            // download.
            ShadowDialog.getLatestDialog().cancel();
            idle();
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            s.stop(0);
        }
        String f = activity.getCacheDir() + "/";
        archive(f + "a", "other", new Signature("0a"));
        archive(f + "b", "com.galnenix", new Signature("0b"));
        archive(f + "c", "com.galnenix", new Signature("0a"), new Signature("0b"));
        // "abcd".split("") yields a, b, c and d. Path d has no archive info registered at all.
        for (String n : "abcd".split("")) activity.installApk(f + n);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchOptions() throws Exception {
        // firstStart is static and shared by every activity instance, so it is set explicitly
        // before building a fresh one.
        MainAppActivity.firstStart = true;
        var c = Robolectric.buildActivity(MainAppActivity.class, new Intent("notification").putExtra("launchOptions", "A"))
                .setup();
        assertEquals("A", options());
        // Options from the first launch are only stored. Only a later notification launch, as with
        // "B" below, also emits a resumeByNotification CocosEvent.
        assertNull(event("CocosEvent"));
        Robolectric.buildActivity(MainAppActivity.class, new Intent("notification").putExtra("launchOptions", "B")).setup();
        assertEquals("B", options());
        assertEquals("{\"param\":\"B\",\"eventName\":\"resumeByNotification\"}", event("CocosEvent").toString());
        // Restarting the first activity clears the stored options to an empty string.
        c.pause().stop().restart();
        assertEquals("", options());
    }

    String options() {
        Result r = new Result();
        // r.value is read right after the call without awaiting, so this relies on
        // getlaunchOptions settling r before it returns.
        this.<UtilsController>module("UtilsController").getlaunchOptions(r);
        return (String) r.value;
    }

    @Test
    public void push() throws Exception {
        // Title and content come from the intent extras, and the keys of the "extras" JSON string
        // are merged into the same event object.
        assertEquals("{\"content\":\"C\",\"title\":\"T\",\"k\":\"v\"}", event("onThirdNotificationOpened").toString());
        Robolectric.buildActivity(MainAppActivity.class, notice("U")).setup();
        idle();
        assertEquals("T", event("onThirdNotificationOpened").get("title"));
        // The second notification is delivered only after the main looper advances by one second.
        // An idle alone still shows "T".
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("U", event("onThirdNotificationOpened").get("title"));
        // Exactly two notification events must exist, one per launch, with no duplicates.
        assertEquals(2, events.stream().filter(x -> x.startsWith("onThird")).count());
    }

    @Test
    public void results() throws Exception {
        // Request codes 16 and 17 with RESULT_OK (-1) map to the register and login CocosEvents.
        activity.onActivityResult(16, -1, null);
        assertEquals("onYXPRegister", event("CocosEvent").get("eventName"));
        activity.onActivityResult(17, -1, null);
        assertEquals("onYXPLogin", event("CocosEvent").get("eventName"));
        // Code 501 with result "exit" must both call System.exit and finish the activity.
        assertNotNull(exit(() -> activity.onActivityResult(501, -1, new Intent().putExtra("result", "exit"))));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherResults() {
        int n = events.size();
        assertNull(exit(() -> {
            // A null intent, an empty one, a different result value and an unrelated extra must
            // none of them exit. An unknown request code must also do nothing, and no event is
            // emitted for any of them.
            for (Intent i : new Intent[] {null, new Intent(), new Intent().putExtra("result", "no"), new Intent().putExtra("a", "")})
                activity.onActivityResult(501, -1, i);
            activity.onActivityResult(42, -1, null);
        }));
        idle();
        assertEquals(n, events.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void back() {
        // The clock is set explicitly so that press intervals are exact.
        SystemClock.setCurrentTimeMillis(5000);
        activity.invokeDefaultOnBackPressed();
        // The first press only warns with a toast.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 3000 ms after the previous press, a press counts as a new first press: it shows a second
        // toast and does not exit.
        SystemClock.setCurrentTimeMillis(8000);
        assertNull(exit(activity::invokeDefaultOnBackPressed));
        assertEquals(2, ShadowToast.shownToastCount());
        // 1000 ms after the previous press, the press exits the app.
        SystemClock.setCurrentTimeMillis(9000);
        assertNotNull(exit(activity::invokeDefaultOnBackPressed));
    }

    @Test
    public void configuration() {
        Intent[] got = new Intent[1];
        activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                got[0] = i;
            }
        }, new IntentFilter("onConfigurationChanged"), Context.RECEIVER_NOT_EXPORTED);
        Configuration c = new Configuration(activity.getResources().getConfiguration());
        // Orientation values 1 and 2 (portrait and landscape) swap through 3 − orientation, which
        // guarantees that the configuration really changes.
        c.orientation = 3 - c.orientation;
        controller.configurationChange(c);
        idle();
        // The activity rebroadcasts the change under the action "onConfigurationChanged" and
        // carries the new configuration in the "newConfig" extra.
        assertEquals(c, got[0].getParcelableExtra("newConfig", Configuration.class));
    }

    @Test
    public void identity() throws Exception {
        Secure.putString(activity.getContentResolver(), Secure.ANDROID_ID, "id1");
        String id = MainAppActivity.getUniqueId(activity);
        // The unique id is the lowercase hex MD5 of ANDROID_ID followed by Build.SERIAL.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(("id1" + Build.SERIAL).getBytes())), id);
        // tm is a run of digits. %s is filled with "" for a normal device and "-tv" for a
        // television.
        String q = "tm=\\d+&id=" + id + "&version=1.0.0&platform=android%s&channel=YouXuePai";
        assertTrue(activity.updateQueryString().matches(String.format(q, "")));
        // Mode type 4 is Configuration.UI_MODE_TYPE_TELEVISION, which switches the platform value
        // to android-tv.
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(4);
        assertTrue(activity.getUpdateUrl().matches(
                "https://gate.updates.example/public/versions/shell/student\\?" + String.format(q, "-tv")));
    }
}
