/* Stand-in for React Native's activity delegate (obfuscated as h.i.m.x): shows the root view, starts React. */
package h.i.m;

import android.app.Activity;

import com.facebook.react.ReactApplication;

public class x {
    private final Activity activity;
    private final String mainComponentName;

    public x(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected W createRootView() {
        return new W(activity);
    }

    M getReactInstanceManager() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    void onCreate() {
        W rootView = createRootView();
        rootView.setTag(mainComponentName);
        activity.setContentView(rootView);
    }

    void onResume() {
        getReactInstanceManager().onHostResume(activity);
    }
}
