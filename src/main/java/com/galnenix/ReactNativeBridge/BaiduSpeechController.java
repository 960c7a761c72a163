/*
 * Exposes a manager object obtained from b_2.a to React Native. init, start, stop, cancel, feed
 * and destory each post their work onto MainAppActivity.sActivity's UI thread, so every call into
 * mSkegnManager is made on that thread. init and start resolve with 0 when the call returns 0 and
 * reject otherwise. Strings delivered to callbackResult return to JS as "BaiduSpeechEvent" device
 * events through the static sReactContext.
 */
package com.galnenix.ReactNativeBridge;

import com.baidu.b_2;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galnenix.MainAppActivity;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSpeechController extends ReactContextBaseJavaModule {
    /**
     * Static and replaced by every constructor call, so callbackResult emits through the context
     * of the most recently built module.
     */
    private static ReactApplicationContext sReactContext;
    private b_2 mSkegnManager = null;

    public BaiduSpeechController(ReactApplicationContext reactContext){
        super(reactContext);
        sReactContext = reactContext;
        // The manager is created once per module instance, from whatever activity
        // MainAppActivity.sActivity holds at construction time.
        mSkegnManager = b_2.a(MainAppActivity.sActivity);
    }

    @Override
    public String getName() {
        return "BaiduSpeechController";
    }

    @ReactMethod
    public void init(String _cfg, Promise promise){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a return of 0 counts as success; any other code is discarded and the
                // promise is rejected with the fixed code "-1".
                int initCode = mSkegnManager.a(_cfg);
                if(initCode == 0)
                    promise.resolve(initCode);
                else
                    promise.reject("-1", "初始化SDK失败");
            }
        });
    }

    @ReactMethod
    public void start(String _param, Promise promise){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes callbackResult along with the parameter string; as in init, a non-zero
                // return becomes a rejection with code "-1".
                int startCode = mSkegnManager.a(_param, callbackResult);
                if(startCode == 0)
                    promise.resolve(startCode);
                else
                    promise.reject("-1", "start失败");
            }
        });
    }

    @ReactMethod
    public void stop(){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkegnManager.c();
            }
        });
    }

    @ReactMethod
    public void cancel(){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkegnManager.a();
            }
        });
    }

    @ReactMethod
    public void feed(String _base64String) {
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The JS side sends audio as Base64 text; line breaks and other characters outside
                // the Base64 alphabet are skipped.
                byte[] data = Base64.getMimeDecoder().decode(_base64String);
                // The decoded length is passed explicitly, so an empty input string gives a
                // zero-length array and a call with length 0.
                mSkegnManager.a(data, data.length);
            }
        });
    }

    @ReactMethod
    public void destory(){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkegnManager.b();
            }
        });
    }

    b_2.a_2 callbackResult = new b_2.a_2() {
        @Override
        public void run(String result) {
            // The callback re-posts to the UI thread before emitting, whatever thread it is
            // invoked on.
            MainAppActivity.sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // only forward results that parse as JSON
                        new JSONObject(result);
                        WritableMap m = Arguments.createMap();
                        // The raw string is sent under key "ret", not the parsed object, so JS has
                        // to parse it again.
                        m.putString("ret", result);
                        sReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("BaiduSpeechEvent", m);
                    } catch (JSONException e) {
                        // A result that fails to parse is only logged, and JS receives no event
                        // for it.
                        e.printStackTrace();
                    }
                }
            });
        }
    };
}
