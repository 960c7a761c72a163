/*
 * The start: runs the app in Robolectric as Android would, and plays its JS side from a call file.
 *
 *   mvn -q test -Dtest=AppHost -Dcalls=example/calls.txt [-Daction=notification -DlaunchOptions=...]
 *
 * Each line of the call file is `Module.method [JSON args]` (a trailing Promise is added and printed
 * when it settles) or a host event: `!result REQUEST RESULT {extras}`, `!back`, `!restart ACTION
 * LAUNCHOPTIONS [{extras}]`, `!rotate`, `!click N` (the Nth clickable view of the top screen) and
 * `!wait MS`. Every event the app emits to JS is printed, and each activity the app starts is
 * launched.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.galnenix.MainAppActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Under this runner the activity lifecycle, the main looper and the system clock used below are
 * Robolectric's simulated ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Every result, back press, rotation and module lookup goes to the activity this controller
     * holds, and each restart replaces it.
     */
    private ActivityController<MainAppActivity> main;
    /**
     * The screen whose views a click searches. Start sets it to the main activity, and
     * launchStarted moves it to the newest app activity, so a click always targets the screen
     * opened last.
     */
    private Activity top;

    @Test
    public void run() throws Exception {
        // Set before start, so events emitted while the app starts up are printed too.
        ReactContext.jsSide = (name, data) -> System.out.println("event " + name + " " + data);
        ShadowLog.stream = System.out;
        // A device that has been up for a minute, with a front and a back camera.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The cameras must be registered before start so the app finds them the first time it
        // asks.
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        // Missing properties fall back to ACTION_MAIN with no launch options and no extras.
        start(System.getProperty("action", Intent.ACTION_MAIN), System.getProperty("launchOptions"),
                System.getProperty("extras"));
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        // Lines run in file order and are trimmed; blank lines and lines that start with # are
        // skipped.
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                if (line.startsWith("!")) {
                    // The limit of 4 keeps a JSON argument whole. For example, "!result 7 -1 {"a":
                    // "b c"}" splits into result, 7, -1 and {"a": "b c"}, with the spaces inside
                    // the JSON left intact.
                    hostEvent(line.substring(1).split("\\s+", 4));
                } else {
                    call(line);
                }
                // Activities started by this line are launched before the next line runs, so a
                // later !click can reach them.
                launchStarted();
            }
        }
    }

    private static void addCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // The current camera count is the index, so on a device with no cameras the front camera
        // gets index 0 and the back camera index 1.
        ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
    }

    private void start(String action, String launchOptions, String extras) throws Exception {
        // The explicit component means only MainAppActivity can receive this intent, whatever the
        // action is.
        Intent intent = new Intent(action).setClassName("com.galnenix", MainAppActivity.class.getName());
        if (launchOptions != null) {
            intent.putExtra("launchOptions", launchOptions);
        }
        if (extras != null) {
            JSONObject json = new JSONObject(extras);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every extra is put as a String, whatever type its JSON value has.
                intent.putExtra(key, json.getString(key));
            }
        }
        // setup runs the activity through create, start, post-create, resume and visible before
        // returning.
        main = Robolectric.buildActivity(MainAppActivity.class, intent).setup();
        top = main.get();
        // The React context is built by work on the looper, so the loop advances it in 10 ms
        // steps, at most 100 times, which is one second of looper time.
        for (int i = 0; i < 100 && main.get().getReactInstanceManager().getCurrentReactContext() == null; i++) {
            idle(10);
        }
        System.out.println("started " + (main.get().getReactInstanceManager().getCurrentReactContext() != null ? "with" : "without")
                + " a React context");
    }

    private void hostEvent(String[] words) throws Exception {
        switch (words[0]) {
            case "result":
                Intent data = new Intent();
                if (words.length > 3) {
                    JSONObject extras = new JSONObject(words[3]);
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.putExtra(key, extras.getString(key));
                    }
                }
                // The main activity gets the parsed request and result codes and a new Intent
                // carrying the extras. "!result 7 -1" delivers result code -1 for request 7 with
                // no extras.
                main.get().onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), data);
                break;
            case "back":
                // Goes to the activity's default back handling instead of onBackPressed.
                main.get().invokeDefaultOnBackPressed();
                break;
            case "restart":
                // A bare "!restart ACTION" passes null launch options and null extras. The new
                // main activity also becomes top.
                start(words[1], words.length > 2 ? words[2] : null, words.length > 3 ? words[3] : null);
                break;
            case "rotate":
                Configuration config = new Configuration(main.get().getResources().getConfiguration());
                // The orientation is copied from the current configuration and flipped: portrait
                // becomes landscape, and any other value becomes portrait.
                config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
                        ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                // The new configuration reaches the activity the same way a device rotation does.
                main.configurationChange(config);
                break;
            case "click":
                List<View> clickable = new ArrayList<>();
                // Clickable views are counted depth first, each parent before its children. An N
                // outside the list throws IndexOutOfBoundsException.
                collectClickable(top.getWindow().getDecorView(), clickable);
                clickable.get(Integer.parseInt(words[1])).performClick();
                break;
            case "wait":
                // The real sleep lets background threads run. The idle afterwards moves the looper
                // clock on by the same amount, so delayed tasks that fall due in that time also
                // run.
                Thread.sleep(Long.parseLong(words[1]));
                idle(Long.parseLong(words[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown host event " + words[0]);
        }
        // Work posted by the event runs before the next line is read.
        idle(0);
    }

    private static void collectClickable(View view, List<View> out) {
        // Only views that have a click listener are counted; a view that is only marked clickable
        // is not.
        if (view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickable(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void call(String line) throws Exception {
        // "CocosController.setPortrait [true]" gives the module CocosController, the method
        // setPortrait and the arguments [true]. A line without arguments gets [].
        String[] parts = line.split("\\s+", 2);
        int dot = parts[0].indexOf('.');
        NativeModule module = main.get().getReactInstanceManager().getNativeModule(parts[0].substring(0, dot));
        JSONArray args = new JSONArray(parts.length > 1 ? parts[1] : "[]");
        Method method = null;
        // Only public methods marked @ReactMethod qualify. When several share the name, the last
        // one getMethods returns is used.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(parts[0].substring(dot + 1)) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        // A one-element array lets the anonymous Promise store its outcome where the wait loop
        // below can read it.
        final Object[] settled = new Object[1];
        for (int i = 0; i < types.length; i++) {
            // A Promise parameter gets the recording promise in any position. Other parameters
            // read the JSON entry at the same index, so method(String, Promise) with ["a"] reads
            // only entry 0.
            if (types[i] == Promise.class) {
                values[i] = new Promise() {
                    public void resolve(Object value) {
                        settled[0] = "< resolve " + value;
                    }

                    public void reject(String code, String message) {
                        settled[0] = "< reject " + code + " " + message;
                    }
                };
            } else {
                values[i] = convert(args.get(i), types[i]);
            }
        }
        method.invoke(module, values);
        // A call counts as promised only when its last parameter is a Promise. The wait stops once
        // the promise settles or after 300 rounds; each round advances the looper 10 ms and sleeps
        // 10 ms, about three seconds in all.
        boolean promised = types.length > 0 && types[types.length - 1] == Promise.class;
        for (int waited = 0; promised && settled[0] == null && waited < 3000; waited += 10) {
            idle(10);
            Thread.sleep(10);
        }
        idle(0);
        if (promised) {
            // A promise that never settled prints "< pending".
            System.out.println(settled[0] == null ? "< pending" : settled[0]);
        }
    }

    private static Object convert(Object json, Class<?> type) throws Exception {
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed by the Number conversions, so 2.7 passed to an int parameter
            // arrives as 2.
            return ((Number) json).intValue();
        } else if (type == float.class) {
            return ((Number) json).floatValue();
        } else if (type == double.class) {
            return ((Number) json).doubleValue();
        } else if (type == ReadableMap.class) {
            return toMap((JSONObject) json);
        }
        // Strings and booleans are passed through unchanged, and JSON null becomes a Java null.
        return json == JSONObject.NULL ? null : json;
    }

    private static WritableNativeMap toMap(JSONObject json) throws Exception {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    /** Launches the activities of this app that were started; prints the others. */
    private void launchStarted() {
        Intent intent;
        // Only the main activity's queue of started intents is drained, including every intent
        // queued since the last line.
        while ((intent = shadowOf(main.get()).getNextStartedActivity()) != null) {
            System.out.println("start " + intent);
            // Only explicit intents for com.galnenix are launched; implicit intents and intents
            // for other packages are only printed.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.galnenix")) {
                try {
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // The launched screen's controller is not kept; only its activity becomes top.
                    top = Robolectric.buildActivity(screen, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Lets the main loop run and its clock go on by ms. */
    private static void idle(long ms) {
        // idleFor runs every task due within the next ms and moves the clock forward, so idle(0)
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
