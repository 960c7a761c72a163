/*
 * Stand-in for React Native's instance manager (obfuscated as h.i.m.M). No JS engine runs here:
 * when the React activity first resumes it creates the React context on a later main-loop turn,
 * makes each package's modules and view managers, and tells its listeners.
 */
package h.i.m;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class M {
    public interface b_2 {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final List<b_2> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private ReactApplicationContext context;
    private Activity activity;

    public M(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public ReactContext d() {
        return context;
    }

    public void a(b_2 listener) {
        listeners.add(listener);
    }

    public void b(b_2 listener) {
        listeners.remove(listener);
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public ViewManager getViewManager(String name) {
        return viewManagers.get(name);
    }

    void onHostResume(Activity resumed) {
        boolean first = activity == null;
        activity = resumed;
        if (context != null) {
            context.onHostResume(resumed);
        } else if (first) {
            new Handler(Looper.getMainLooper()).post(this::createReactContext);
        }
    }

    private void createReactContext() {
        ReactApplicationContext created = new ReactApplicationContext(application);
        created.onHostResume(activity);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(created)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(created)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        context = created;
        h.i.d.e.a_2.i("ReactNative", "React context created with " + modules.size() + " modules");
        for (b_2 listener : listeners) {
            listener.onReactContextInitialized(created);
        }
    }
}
