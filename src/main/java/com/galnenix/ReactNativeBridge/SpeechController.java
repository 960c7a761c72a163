/*
 * Speech recognition over a native library for JavaScript. init copies the bundled speech
 * resources into the app's files directory and starts the native engine once per process.
 * reconizer then runs recognition on a background thread and resolves the native result string.
 * init must succeed before recognition is meaningful; reconizer does not check the inited flag.
 */
package com.galnenix.ReactNativeBridge;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.galnenix.MainAppActivity;
import com.galnenix.Utils.AssetUtils;

import java.io.File;
import java.io.IOException;

public class SpeechController extends ReactContextBaseJavaModule {

    /**
     * Set only after native init succeeds. A failed init can therefore be retried, while calls
     * after a success return at once.
     */
    private static boolean inited = false;

    public SpeechController(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SpeechController";
    }

    public static native void nativeinit(String amodlePath,  String configPath);
    public static native String nativerecognizer(String wavPath,String amodle);


    @ReactMethod
    public void init(String amodlePath, String configPath) {
       if( inited == true){
           return;
       }

        try {
            // Both paths are appended directly to the files directory path with no separator
            // added, so callers pass them starting with "/".
            String appPath = MainAppActivity.sActivity.getFilesDir().getAbsolutePath();
            // Resources must be copied first, because the native engine is given paths inside the
            // files directory, not asset paths.
            AssetUtils.copyAssetsToDst(MainAppActivity.sActivity.getApplicationContext(),"res/speech",appPath+"/res/speech");
            nativeinit(appPath + amodlePath,appPath + configPath);
            inited = true;
        } catch (Exception e) {
            Log.e("SpeechController init failed",e.toString());
        }
    }

    @ReactMethod
    public void reconizer(final String wav, final String amodle, final Promise promise) {
        new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    // A wav that is not a regular file on disk is treated as an asset name. It is
                    // copied out through AssetUtils, and the copy's path is used instead.
                    File f = new File(wav);
                    String wavPath = wav;
                    if (!f.isFile()) {
                        AssetUtils assetUtils = new AssetUtils(MainAppActivity.sActivity);
                        f = assetUtils.copy(wavPath);
                        wavPath = f.getPath();
                    }

                    String  result = SpeechController.nativerecognizer(wavPath,amodle);
                    promise.resolve(result);
                } catch (IOException e) {
                    promise.reject("","error in reconizer");
                }
            }
        }).start();
    }

}
