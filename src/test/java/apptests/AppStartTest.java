package apptests;

import static org.junit.Assert.*;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;

public class AppStartTest extends AppTestBase {
    /** The React context comes up with each module under its JS name and the Cocos view. */
    @Test
    public void start() {
        // A null context means the React instance never finished starting, so every module lookup
        // below would fail.
        assertNotNull(activity.getReactInstanceManager().getCurrentReactContext());
        for (String n : new String[] {"BaiduSpeechController", "CocosController", "DeviceMgrController",
                "RtcController", "SpeechController", "TorchController", "UtilsController", "PushModule"}) {
            // The reported name must equal the name the module is looked up by, or JS calls under
            // that name would miss it.
            assertEquals(n, this.<NativeModule>module(n).getName());
        }
        assertNotNull(activity.getReactInstanceManager().getViewManager("CocosView"));
    }
}
