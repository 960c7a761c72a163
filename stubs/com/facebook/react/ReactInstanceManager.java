/*
 * Stand-in for React Native's ReactInstanceManager. No JS engine runs here:
 * when the React activity first resumes it creates the React context on a later main-loop turn,
 * makes each package's modules and view managers, and tells its listeners.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private ReactApplicationContext context;
    private Activity activity;

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return context;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public ViewManager getViewManager(String name) {
        return viewManagers.get(name);
    }

    /**
     * Creation starts only on the first resume here, one main-loop turn later; React Native starts
     * it when the root view loads the app.
     */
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
                // A repeated name silently replaces the earlier module here; React Native throws
                // unless the module may override.
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(created)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        context = created;
        FLog.i("ReactNative", "React context created with " + modules.size() + " modules");
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(created);
        }
    }
}
