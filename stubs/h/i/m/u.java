/* Stand-in for React Native's ReactActivity (obfuscated as h.i.m.u): an activity run by its delegate. */
package h.i.m;

import android.app.Activity;
import android.os.Bundle;

public abstract class u extends Activity {
    private x delegate;

    protected String getMainComponentName() {
        return null;
    }

    protected x createReactActivityDelegate() {
        return new x(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    public M getReactInstanceManager() {
        return delegate.getReactInstanceManager();
    }

    /** No JS runs here to take a back press, so the default is the Activity's own. */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
