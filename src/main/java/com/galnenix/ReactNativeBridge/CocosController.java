/*
 * Bridges React Native to a Cocos2d-x runtime. start and resume launch
 * org.cocos2dx.lua.AppActivity from MainAppActivity.sActivity, and the launch intent carries the
 * orientation chosen through setPortrait. pause and the other static natives call straight into
 * native code. The static sendEvent sends events back to JS as "CocosEvent". Downloads run on
 * their own threads and are tracked in task_map under integer ids, so CancelDownload can flag
 * them. The remaining methods resolve promises with values from native calls, the activity or the
 * file system.
 */
package com.galnenix.ReactNativeBridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galnenix.MainAppActivity;
import com.galnenix.RoomService;
import com.galnenix.Utils.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lua.AppActivity;

public class CocosController extends ReactContextBaseJavaModule {
    private static ReactApplicationContext sReactContext;

    /**
     * Read when start and resume build the launch intent; only setPortrait writes it, and it also
     * forwards the value to Cocos2dxRenderer.
     */
    private static boolean cocos_portrait = false;

    public CocosController(ReactApplicationContext reactContext){
        super(reactContext);
        sReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "CocosController";
    }

    @ReactMethod
    public void start(){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // startCocos runs only on launches after the first, because started stays false
                // until a start or resume sets it; enterRoom runs on every start.
                if(started){
                    startCocos();
                }
                enterRoom(cocos_portrait);

                started = true;

                Intent intent = new Intent();
                intent.setClass(MainAppActivity.sActivity, AppActivity.class);
                intent.putExtra("portrait", cocos_portrait);
                // The request code lets MainAppActivity tell the Cocos activity's result apart;
                // resume() launches without waiting for a result.
                MainAppActivity.sActivity.startActivityForResult(intent, MainAppActivity.RESULT_COCOS);
            }
        });
    }

    public static native void pauseCocos();
    public static native void startCocos();
    public static native void enterRoom(boolean portrait);
    public static native void leaveRoom();

    @ReactMethod
    public void setPortrait(boolean portrait) {
        cocos_portrait = portrait;
        // The value is stored for the next launch intent and is also given to the renderer right
        // away.
        Cocos2dxRenderer.setPortrait(portrait);
    }


    @ReactMethod
    public void pause(){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseCocos();
            }
        });
    }

    /**
     * Shared with start: once resume has set it, the next start also calls startCocos before
     * entering the room.
     */
    private static boolean started = false;
    @ReactMethod
    public void resume(){
        MainAppActivity.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike start, resume calls neither enterRoom nor startCocos; it only marks the
                // runtime as started and launches the activity without waiting for a result.
                started = true;
                Intent intent = new Intent();
                intent.setClass(MainAppActivity.sActivity, AppActivity.class);
                intent.putExtra("portrait", cocos_portrait);
                MainAppActivity.sActivity.startActivity(intent);
            }
        });
    }

    public static native String getFullPathForFileName(String fileName);
    public static native String getFileData(String fileName);
    public static native void loadAppMode(String mode);
    public static native int LogUploadFunc();
    public static native boolean nativeInTestMode();
    public static native void nativeSetTestMode(boolean test);
    public static native int nativeSetAppMode(String mode);
    public static native String nativeGetAppMode();

    public static void sendEvent(String eventName, String param) {
        // Does nothing until a module instance has stored the context; JS receives one
        // "CocosEvent" map that holds both the event name and its string payload.
        if (sReactContext != null) {
            WritableMap m = Arguments.createMap();
            m.putString("param", param);
            m.putString("eventName", eventName);
            sReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("CocosEvent", m);
        }
    }

    @ReactMethod
    public void checkUpdate(Promise p) {
        final String url = MainAppActivity.sActivity.getUpdateUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking GET runs on a new thread, and whatever HttpUtils returns resolves
                // the promise from that thread.
                String ret = HttpUtils.HttpGet(url, null);
                p.resolve(ret);
            }
        }).start();
    }

    @ReactMethod
    public void fullPathForFilename(String fileName, Promise promise) {
        promise.resolve(getFullPathForFileName(fileName));
    }

    @ReactMethod
    public void getAppMode(Promise promise) {
        promise.resolve(nativeGetAppMode());
    }

    @ReactMethod
    public void getAppVersion(Promise promise) {
        promise.resolve(MainAppActivity.sActivity.getAppVersion());
    }


    @ReactMethod
    public void getDataFromFile(String fileName, Promise promise) {
        promise.resolve(getFileData(fileName));
    }

    @ReactMethod
    public void getSceenSzie(Promise promise) {
        final WindowManager windowManager = (WindowManager)sReactContext.getSystemService(Context.WINDOW_SERVICE);
        final Point out = new Point();
        // getSize follows the current rotation, so width and height swap when the device turns
        // between portrait and landscape.
        windowManager.getDefaultDisplay().getSize(out);
        WritableMap size = Arguments.createMap();
        size.putInt("width", out.x);
        size.putInt("height", out.y);
        promise.resolve(size);
    }

    @ReactMethod
    public void getUpdateUrl(Promise promise) {
        promise.resolve(MainAppActivity.sActivity.getUpdateUrl());
    }

    @ReactMethod
    public void getWriteAblePath(Promise promise) {
        promise.resolve(MainAppActivity.sActivity.getFilesDir().getAbsolutePath());
    }


    @ReactMethod
    public void inTestMode(Promise promise) {
        promise.resolve(nativeInTestMode());
    }

    @ReactMethod
    public void initCocos2dxHelper() {
        MainAppActivity.sActivity.initCocos2dxHelper();
    }

    @ReactMethod
    public void isFileExist(String filePath, Promise promise) {
        final File file = new File(filePath);
        // Only existence is checked, so a path that names a directory also resolves true.
        promise.resolve(file.exists());
    }

    @ReactMethod
    public void keepScreenOn(final boolean isKeep) {
        // Uses the React current activity instead of sActivity, and the call is ignored if no
        // activity is attached.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isKeep) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    @ReactMethod
    public void setAppMode(String mode) {
        nativeSetAppMode(mode);
    }

    @ReactMethod
    public void setConfigArgs(String key, String value) {
        RoomService.SetConfigArgs(key, value);
    }

    @ReactMethod
    public void setTestMode(boolean test) {
        nativeSetTestMode(test);
    }

    @ReactMethod
    public void updateQueryString(Promise promise) {
        promise.resolve(MainAppActivity.sActivity.updateQueryString());
    }

    @ReactMethod
    public void IntallApk(String filePath, Promise promise){
        MainAppActivity.sActivity.installApk(filePath);
        // Resolves with 1 as soon as installApk returns, so the promise does not report whether an
        // install happened.
        promise.resolve(1);
    }

    /*
    * 下载文件   用到的方法
    * */
    @ReactMethod
    public void DownloadFile(final String furl, final String fpath, Promise promise) {
        final RnDownloadTask item = new RnDownloadTask();
        // Ids start at 1 and grow by one per download; the id resolves at once, before the thread
        // runs, so JS can match progress events and cancel by it.
        final int tid = ++task_id;
        task_map.put(tid, item);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.DownloadFile(furl, fpath, new HttpUtils.IProgress() {
                        @Override
                        public boolean OnProgress(int cur, int total) {
                            // After CancelDownload sets canceled, each later progress report
                            // returns false to HttpUtils and sends no event.
                            if (item.canceled) {
                                return false;
                            }
                            // Example: task 3 at 512 of 2048 emits param {"task_id":3, "cur":512,
                            // "total":2048} under eventName download.progress.
                            sendEvent("download.progress", String.format("{\"task_id\":%d, \"cur\":%d, \"total\":%d}", tid, cur, total));
                            return true;
                        }
                    });
                } catch (FileNotFoundException e) {

                }
                // The entry is removed whether the download finished, was canceled or threw
                // FileNotFoundException; after that, CancelDownload rejects this id.
                task_map.remove(tid);
            }
        }).start();
        promise.resolve(tid);

    }

    @ReactMethod
    public void CancelDownload(Integer taskId, Promise promise) {
        RnDownloadTask item = task_map.get(taskId);
        if (item != null){
            // Cancelling only sets a flag, and the promise resolves before the download thread
            // next checks it.
            item.canceled = true;
            promise.resolve(taskId);
        }else {
            promise.reject("0","no such task");
        }
    }

    /**
     * Shared by the JS thread and download threads.
     */
    static Map<Integer, RnDownloadTask> task_map = new ConcurrentHashMap<>();
    class RnDownloadTask {
        /**
         * volatile so the download thread sees a flag that was set from the JS thread.
         */
        public volatile boolean canceled = false;
    }

    static int task_id = 0;

    @ReactMethod
    public void DeleteFile(String filePath, Promise promise){
        File file = new File(filePath);
        if (file.exists()){
            // Resolves with File.delete's boolean, so an existing path that cannot be removed,
            // such as a non-empty directory, resolves false instead of rejecting.
            promise.resolve(file.delete());
        }else {
            promise.reject("-1", "no such file");
        }
    }
}
