package apptests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.galnenix.MainAppActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and plays its JS side: modules by JS name, emitted events. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Each emitted event as "name data". */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected ActivityController<MainAppActivity> controller;
    protected MainAppActivity activity;

    @Before
    public void startApp() throws Exception {
        // This is set before launch so events emitted while the activity starts are captured too.
        ReactContext.jsSide = (name, data) -> events.add(name + " " + data);
        beforeLaunch();
        // setup() drives create, start, post-create, resume and visible, as a normal launch does.
        controller = Robolectric.buildActivity(MainAppActivity.class, launchIntent()).setup();
        activity = controller.get();
        // This drains work posted to the main looper during startup before any test step runs.
        idle();
    }

    /** What a test sets up on the device before the app is launched. */
    protected void beforeLaunch() throws Exception {
    }

    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    @SuppressWarnings("unchecked")
    protected <T> T module(String jsName) {
        return (T) activity.getReactInstanceManager().getNativeModule(jsName);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a call resolves at once. */
    protected static Object v(Consumer<Result> call) {
        Result p = new Result();
        // Only what the call resolves synchronously is seen. A promise settled later on another
        // thread still reads null here.
        call.accept(p);
        return p.value;
    }

    protected static void ok(Consumer<Result> call) {
        // This compares with Boolean true, so a resolved 1 or "true" fails.
        assertEquals(true, v(call));
    }

    /** The data of the last event of that name, as JSON; null when none was sent. */
    protected JSONObject event(String name) throws Exception {
        JSONObject found = null;
        for (String e : events) {
            // The trailing space keeps a name from matching a longer event name that begins with
            // it.
            if (e.startsWith(name + " ")) {
                found = new JSONObject(e.substring(name.length() + 1));
            }
        }
        return found;
    }

    /** A promise as JS holds it: how it settled. */
    protected static class Result implements Promise {
        /**
         * These fields are volatile because resolve may run on a worker thread while await polls
         * from the test thread.
         */
        public volatile Object value;
        public volatile String rejected;
        public volatile boolean settled;

        public void resolve(Object v) {
            value = v;
            settled = true;
        }

        public void reject(String code, String message) {
            rejected = message;
            settled = true;
        }

        /** Waits up to 10 s for a promise settled on another thread, running the main loop. */
        public Result await() throws InterruptedException {
            // 1000 rounds of 10 ms give the 10 s bound. A promise still unsettled then is returned
            // with settled false.
            for (int i = 0; i < 1000 && !settled; i++) {
                idle();
                Thread.sleep(10);
            }
            idle();
            return this;
        }
    }
}
