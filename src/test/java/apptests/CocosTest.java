/*
 * Tests the CocosController module and the Cocos screen activity it starts: orientation, file and
 * mode calls, downloads with progress and cancel, update info, keep-screen-on, the buttons of the
 * room screen, and exit by a second back press. Promise calls go through r, which waits for
 * settlement while running the main looper, and until polls a condition the same way, so results
 * posted from background threads are seen. Cameras are added before launch, and the room tests
 * reset the room service shadow's static state first.
 */
package apptests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.*;
import android.widget.Button;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.galnenix.*;
import com.galnenix.ReactNativeBridge.*;
import com.galnenix.app.shell.R;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import shadows.*;

public class CocosTest extends AppTestBase {
    /**
     * Unlike the Consumer that v takes, this may throw, so calls that touch files can be passed as
     * lambdas.
     */
    interface Call { void on(Result r) throws Exception; }

    /**
     * Returns after await, which waits up to 10 s, so the result holds either value or rejected,
     * unless the promise never settled.
     */
    static Result r(Call c) throws Exception {
        Result r = new Result();
        c.on(r);
        return r.await();
    }

    interface Cond { boolean ok() throws Exception; }

    static boolean until(Cond c) throws Exception {
        // The condition is checked before each idle and 10 ms sleep, at most 1000 times (about 10
        // s); the method returns true as soon as the condition holds and false once time runs out.
        for (int i = 0; i < 1000; i++, idle(), Thread.sleep(10)) {
            if (c.ok()) return true;
        }
        return false;
    }

    /**
     * Looked up by JS name in the running React context on every use.
     */
    CocosController c() { return module("CocosController"); }

    @Override
    protected void beforeLaunch() {
        // Only adds cameras up to two, leaving any that exist. With none present, index 0 gets
        // facing 0 (back) and index 1 gets facing 1 (front).
        for (int i = Camera.getNumberOfCameras(); i < 2; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i;
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    ShadowActivity.IntentForResult start() {
        c().start();
        // The launch is posted to the looper, so it must run before the started intent can be
        // read; if nothing was started the call returns null.
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    ActivityController<AppActivity> open() {
        // Opens the Cocos screen with exactly the intent the module started.
        return Robolectric.buildActivity(AppActivity.class, start().intent).setup();
    }

    static ViewGroup layout(AppActivity a) {
        // The layout under test is the second child of the content view, so this depends on the
        // child order AppActivity uses.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1);
    }

    @Test
    public void cocosScreen() {
        c().setPortrait(true);
        // setPortrait shows at once in the renderer's static flag, before any screen is started.
        assertTrue(Cocos2dxRenderer.portrait);
        var f = start();
        assertTrue(ShadowCocosController.inRoom && ShadowCocosController.portrait);
        assertEquals(501, f.requestCode);
        assertEquals(AppActivity.class.getName(), f.intent.getComponent().getClassName());
        assertTrue(f.intent.getBooleanExtra("portrait", false));
        // The count is read before the orientation switch, so starting again must raise it by
        // exactly one.
        int n = ShadowCocosController.restarts;
        c().setPortrait(false);
        assertFalse(start().intent.getBooleanExtra("portrait", true));
        assertEquals(n + 1, ShadowCocosController.restarts);
        c().resume();
        idle();
        // Robolectric records a plain start with request code -1, so resume starts the screen
        // without asking for a result.
        assertEquals(-1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        c().pause();
        idle();
        assertTrue(ShadowCocosController.paused);
    }

    @Test
    public void filesAndModes() throws Exception {
        var c = c();
        // The helper is set up first because the path and file calls below depend on it.
        c.initCocos2dxHelper();
        // The file is written straight into the writable path, so the calls below can find it by
        // its bare name.
        String f = r(c::getWriteAblePath).value + "/c2";
        Files.writeString(new File(f).toPath(), "hi");
        assertEquals(f, r(p -> c.fullPathForFilename("c2", p)).value);
        assertEquals("hi", r(p -> c.getDataFromFile("c2", p)).value);
        // A missing file resolves to an empty string instead of rejecting.
        assertEquals("", r(p -> c.fullPathForFilename("no2", p)).value);
        assertEquals(true, r(p -> c.isFileExist(f, p)).value);
        assertEquals(true, r(p -> c.DeleteFile(f, p)).value);
        // Deleting the same file a second time rejects with a message.
        assertEquals("no such file", r(p -> c.DeleteFile(f, p)).rejected);
        c.setAppMode("m2");
        assertEquals("m2", r(c::getAppMode).value);
        c.setTestMode(true);
        assertEquals(true, r(c::inTestMode).value);
        c.setTestMode(false);
        assertEquals(false, r(c::inTestMode).value);
        c.setConfigArgs("k2", "v2");
        RtcController rtc = module("RtcController");
        // A key set through CocosController is read back through RtcController, so both modules
        // see the same config args.
        assertEquals("v2", r(p -> rtc.getConfigArgs("k2", p)).value);
    }

    JSONObject prog() throws Exception {
        JSONObject e = event("CocosEvent");
        // Returns the param of the last CocosEvent parsed as JSON, with its eventName added under
        // n, or null when no such event was sent.
        return e == null ? null : new JSONObject(e.getString("param")).put("n", e.get("eventName"));
    }

    @Test
    public void download() throws Exception {
        var c = c();
        // The server sends 10000 zero bytes, then blocks on go, so the first download is still
        // running when it is canceled.
        byte[] d = new byte[20000];
        CompletableFuture<?> go = new CompletableFuture<>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            x.sendResponseHeaders(200, d.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(d, 0, 10000);
                o.flush();
                go.join();
                o.write(d, 10000, 10000);
            }
        });
        s.start();
        try {
            String url = "http://127.0.0.1:" + s.getAddress().getPort();
            File f = new File(activity.getFilesDir(), "d2"), g = new File(f + "b");
            // The call resolves with a task id right away while the download goes on in the
            // background.
            int id = (Integer) r(q -> c.DownloadFile(url, g.getPath(), q)).value;
            assertTrue(until(() -> prog() != null));
            assertEquals("download.progress", prog().get("n"));
            assertEquals(id, r(q -> c.CancelDownload(id, q)).value);
            go.complete(null);
            // Once the server is released the canceled task ends; after that, cancelling it again
            // rejects with "no such task", and the file holds less than the full 20000 bytes.
            assertTrue(until(() -> "no such task".equals(r(q -> c.CancelDownload(id, q)).rejected)));
            assertTrue(g.length() < 20000);
            int id2 = (Integer) r(q -> c.DownloadFile(url, f.getPath(), q)).value;
            // The second download runs uncanceled, so its last progress reports cur 20000 under
            // its own task id.
            assertTrue(until(() -> prog().getInt("cur") == 20000));
            assertEquals(id2, prog().getInt("task_id"));
            assertEquals(20000, f.length());
        } finally {
            // Completing go again ensures the handler thread is not left blocked before the server
            // stops.
            go.complete(null);
            s.stop(0);
        }
    }

    @Test
    public void updateInfo() throws Exception {
        var c = c();
        Result u = r(c::checkUpdate);
        assertTrue(u.settled);
        // In this setup checkUpdate settles with no value.
        assertNull(u.value);
        assertEquals("1.0.0", r(c::getAppVersion).value);
        String q = (String) r(c::updateQueryString).value;
        // The query must start with a numeric tm, then a non-empty id, then version 1.0.0,
        // followed by more parameters.
        assertTrue(q, q.matches("tm=\\d+&id=.+&version=1\\.0\\.0&.*"));
        // The update URL must carry the student path, followed by the same kind of tm query.
        assertTrue(r(c::getUpdateUrl).value.toString().matches("https://gate.updates.example/.*/student\\?tm=.*"));
        File f = new File(activity.getFilesDir(), "u2.apk");
        Files.writeString(f.toPath(), "x");
        // For an existing file, IntallApk resolves 1 and starts no activity.
        assertEquals(1, r(p -> c.IntallApk(f.getPath(), p)).value);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void screenAndView() throws Exception {
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The flag change is posted to the main thread, so the looper is idled before each check.
        c().keepScreenOn(true);
        idle();
        assertEquals(on, activity.getWindow().getAttributes().flags & on);
        c().keepScreenOn(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & on);
        var m = activity.getResources().getDisplayMetrics();
        // Compared as an exact string, so the key order width then height matters.
        assertEquals(String.format("{\"width\":%d,\"height\":%d}", m.widthPixels, m.heightPixels), r(c()::getSceenSzie).value.toString());
        ReactApplicationContext rc = (ReactApplicationContext) activity.getReactInstanceManager().getCurrentReactContext();
        assertTrue(activity.getReactInstanceManager().getViewManager("CocosView")
                .createViewInstance(new ThemedReactContext(rc, activity)) instanceof CocosView);
    }

    @Test
    public void screenAndCall() throws Exception {
        ShadowRoomService.reset();
        var a = open().get();
        // Opening the screen creates a log folder under the external files dir.
        assertTrue(new File(a.getExternalFilesDir(null), "log").isDirectory());
        ViewGroup l = layout(a);
        MyView v0 = (MyView) l.getChildAt(0);
        // Window 0 has the corner drawable as its background and clips to its outline; children 2
        // and 3 are the test buttons.
        assertEquals(R.drawable.corner_bg, shadowOf(v0.getBackground()).getCreatedFromResId());
        assertTrue(v0.getClipToOutline());
        assertEquals("Mp3Test", ((Button) l.getChildAt(2)).getText());
        assertEquals("PrevTest", ((Button) l.getChildAt(3)).getText());
        // A second room service whose member id later labels window 0.
        var other = new RoomService("test_01", 1, true, null);
        // The first click on window 0 joins the room at 127.0.0.1. Child 1 is then labeled with
        // the test's own member id, and window 0 with the other member's id, whose video is on.
        v0.performClick();
        idle();
        assertEquals("127.0.0.1", ShadowRoomService.url);
        var me = RoomService.Instance();
        assertEquals(me.getMyInfo().id, l.getChildAt(1).getContentDescription());
        String id = other.getMyInfo().id;
        assertEquals(id, v0.getContentDescription());
        assertTrue(me.GetMemberMedia(id).video);
        // Clicking the own-video window switches to video device 1, and the member is then still
        // publishing.
        l.getChildAt(1).performClick();
        assertEquals(1, me.GetVideoDevice());
        assertTrue(me.UnPublish());
        // Clicking window 0 again leaves the room, so getMyInfo returns null.
        v0.performClick();
        assertNull(me.getMyInfo());
    }

    @Test
    public void buttonsPauseBack() throws Exception {
        ShadowRoomService.reset();
        var ac = open();
        var a = ac.get();
        ViewGroup l = layout(a);
        l.getChildAt(2).performClick();
        // The Mp3Test button ends in an "onPlayend N" line under the JQTest tag.
        assertTrue(until(() -> ShadowLog.getLogsForTag("JQTest").stream().anyMatch(e -> e.msg.matches("onPlayend \\d+"))));
        View prev = l.getChildAt(3);
        // The preview button toggles: after two clicks the preview is off, so StopPreview fails; a
        // third click turns it on again, so StopPreview succeeds.
        prev.performClick();
        prev.performClick();
        assertFalse(DeviceMgr.StopPreview());
        prev.performClick();
        assertTrue(DeviceMgr.StopPreview());
        l.getChildAt(0).performClick();
        idle();
        var me = RoomService.Instance();
        ac.pause();
        // While the screen is paused UnPublish returns false; after resume it returns true again.
        assertFalse(me.UnPublish());
        ac.resume();
        assertTrue(me.UnPublish());
        // The clock moves on 5 s, so the first back press here cannot pair with an earlier one and
        // only shows the exit toast.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
        a.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // The second press ends in System.exit. The security manager turns that exit into a
        // SecurityException so the test keeps running, allows every other permission, and is
        // removed in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int s) { throw new SecurityException("exit"); }
        });
        try {
            a.onBackPressed();
            fail();
        } catch (SecurityException e) {
        } finally {
            System.setSecurityManager(null);
        }
    }
}
