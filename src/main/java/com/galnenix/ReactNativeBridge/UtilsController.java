/*
 * Utility calls for JavaScript. They cover a file MD5, device and app identity strings, video
 * metadata lookup, launch options, and video re-encoding on a background thread. launchOptions is
 * a static string set from native code through setlaunchOptions and read back by getlaunchOptions.
 * The static sReactContext saved by the constructor is the context processVideo gives to
 * VideoProcessor, so a module must be constructed before that call.
 */
package com.galnenix.ReactNativeBridge;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.galnenix.MainAppActivity;
import com.galnenix.Utils.Md5CaculateUtil;

import com.hw.videoprocessor.VideoProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.SysInfo;

public class UtilsController extends ReactContextBaseJavaModule {

    /**
     * Starts as an empty string, so getlaunchOptions resolves "" until setlaunchOptions is called.
     */
    private static String launchOptions = "";
    private static ReactApplicationContext sReactContext = null;

    @Override
    public String getName() {
        return "UtilsController";
    }

    public UtilsController(ReactApplicationContext reactContext){
        super(reactContext);
        sReactContext = reactContext;
    }


    public static void setlaunchOptions(String options){
        UtilsController.launchOptions = options;
    }

    @ReactMethod
    public void getFileMD5(String path , final Promise promise) {
        File file = new File(path);
        // A missing path rejects with code "-1". An existing file resolves with whatever
        // Md5CaculateUtil returns.
        if(file.exists()){
            String md5 = Md5CaculateUtil.getMD5(file);
            promise.resolve(md5);
        }else{
            promise.reject("-1","cannot open file");
        }
    }

    @ReactMethod
    public void getAppChannel(final Promise promise) {
        promise.resolve(MainAppActivity.getAppChannel());
    }

    @ReactMethod
    public void getDeviceModel( final Promise promise) {
        promise.resolve(SysInfo.getDevice_model());
    }

    @ReactMethod
    public void getDevicebrand( final Promise promise) {
        promise.resolve(SysInfo.getDevice_brand());
    }

    @ReactMethod
    public void getOsVersion( final Promise promise) {
        promise.resolve(SysInfo.getOSVersion());
    }

    @ReactMethod
    public void getVideoInfo( String videoPath, final int formatKey ,final Promise promise) {
        File file = new File(videoPath);
        MediaMetadataRetriever mm = new MediaMetadataRetriever();
        // A file that cannot be opened rejects the promise. The promise resolves null when the key
        // is absent.
        try {
            mm.setDataSource(MainAppActivity.sActivity, Uri.fromFile(file));
            String metadata = mm.extractMetadata(formatKey);
            mm.release();
            promise.resolve(metadata);
        } catch (Exception e) {
            promise.reject("-1", e.getMessage());
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        // The constants are built when the module's constants are requested. "channel" and "app"
        // are fixed empty strings here, unlike getAppChannel, which asks MainAppActivity.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("isIntergrationMode", MainAppActivity.isIntergrationMode());
        constants.put("applicationID", MainAppActivity.getApplicationID());
        constants.put("channel","");
        constants.put("app","");
        return constants;
    }

    @ReactMethod
    public void getlaunchOptions( final Promise promise) {
        promise.resolve(launchOptions);
    }


    @ReactMethod
    public void processVideo( final String input_path, final String output_path, final int bitrate, final int w, final int h, final Promise promise) {
        new Thread(new Runnable(){
            @Override
            public void run(){
                boolean ret = false;

                try {
                    int width = w,height = h,rate = bitrate;
                    Uri uri =Uri.fromFile(new File(input_path));
                    MediaMetadataRetriever mm = new MediaMetadataRetriever();
                    mm.setDataSource(MainAppActivity.sActivity,uri);
                    // Missing metadata makes parseInt throw. The catch then leaves ret false, and
                    // the promise resolves false instead of rejecting.
                    int orig_width = Integer.parseInt(mm.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int orig_height = Integer.parseInt(mm.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int orig_rate = Integer.parseInt(mm.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    mm.release();

                    // Any argument of zero or less falls back to the source's value. For example,
                    // w=0, h=720 and bitrate=-1 on a 1920x1080 source at 8000000 gives 1920x720 at
                    // 8000000.
                    if( width <= 0){ width = orig_width; }
                    if( height <=0){ height = orig_height; }
                    if(rate <= 0){ rate = orig_rate; }

                    Log.d("processVideo",String.format("%d-%d-%d",width,height,rate));
                    VideoProcessor.Processor builder =  VideoProcessor.processor(sReactContext);
                    builder.input(uri);
                    builder.output(output_path);
                    builder.outWidth(width);
                    builder.outHeight(height);
                    builder.bitrate(rate);
                    builder.process();

                    // Reached only after process() returns without throwing. The promise always
                    // resolves, true on success and false on any exception.
                    ret = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                promise.resolve(ret);

            }
        }).start();
    }

}
