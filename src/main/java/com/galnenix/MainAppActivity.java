/*
 * Hosts a React Native shell that also brings up the Cocos2d-x helper, WebRTC audio and video
 * defaults, push notification forwarding and an in-app APK update flow. onCreate loads native
 * libraries before the React delegate starts, then wires push handling and RTC setup. The update
 * path runs checkUpdate, then ShowUpdate, then DownloadTask, then installApk, crossing from a
 * worker thread to the UI thread and back through AsyncTask. The static sActivity and firstStart
 * fields are shared process-wide, so static helpers and later activity starts read whatever the
 * latest instance wrote.
 */
package com.galnenix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener;
import com.facebook.common.logging.FLog;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.galnenix.ReactNativeBridge.CocosController;
import com.galnenix.ReactNativeBridge.UtilsController;
import com.galnenix.Utils.AssetUtils;
import com.galnenix.Utils.HttpUtils;
import com.galnenix.push.PushModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.devio.rn.splashscreen.SplashScreen;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoDecoder;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class MainAppActivity extends ReactActivity implements Cocos2dxHelper.Cocos2dxHelperListener {

    /**
     * Set both in the constructor and in onCreate. Static helpers such as getApplicationID and the
     * push callback dereference it, so they only work once an instance exists.
     */
    public static MainAppActivity sActivity;
    private static final int REQUEST_CODE_SETTING = 300;
    private CommonProgressDialog pBar;
    public static final int REQ_NOAH_LOGIN = 108;
    public static final int RESULT_COCOS = 501;
    /**
     * Static, so it stays false for the rest of the process after the first onStart, even across
     * new activity instances.
     */
    public static boolean firstStart = true;

    public MainAppActivity() {
        sActivity = this;
    }

    /**
     * The version parameters are not read; only message, url and force_update shape the dialog.
     * The positive button builds the progress dialog before starting the task, because
     * DownloadTask.onPreExecute shows pBar and onProgressUpdate updates it.
     */
    private void ShowUpdate(String currentVersion, String newVersion, String message,
                            final String url, boolean force_update) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.title_update)
                .setMessage(message)
                .setPositiveButton(R.string.message_update,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                pBar = new CommonProgressDialog(MainAppActivity.this);
                                pBar.setCanceledOnTouchOutside(false);
                                pBar.setTitle(R.string.message_downloading);
                                pBar.setMessage(getResources().getText(
                                        R.string.message_downloading));
                                pBar.setIndeterminate(true);
                                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                pBar.setCancelable(true);
                                // The APK is written to a fixed file named app-shell in the
                                // external storage root, so each download overwrites the previous
                                // one.
                                String apk_file = Environment.getExternalStorageDirectory()
                                        + File.separator + "app-shell";
                                final DownloadTask downloadTask = new DownloadTask(
                                        MainAppActivity.this, apk_file);
                                downloadTask.execute(url);
                                // Cancelling the progress dialog, by back press since outside
                                // touches are disabled, cancels the task, which routes to
                                // onCancelled and releases the wake lock.
                                pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        downloadTask.cancel(true);
                                    }
                                });
                            }
                        });

        // A forced update gets no negative button, leaving the download as the only button on the
        // dialog.
        if (!force_update) {
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.show();
    }

    private void checkUpdate() {
        // The HTTP request runs on a new thread; only the JSON handling and dialog run on the UI
        // thread. A null response ends the check silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String version = getAppVersion();
                final String resp = HttpUtils.HttpGet(getUpdateUrl(), null);
                if (resp == null) return;

                MainAppActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String changelog = "";
                        String lastVersion = "";
                        String url = "";
                        boolean force_update = false;
                        // If parsing throws partway, the fields read so far keep their values.
                        // Example: version and url parse but changelog is missing, so changelog
                        // stays empty and the default text below is used.
                        try {
                            JSONObject json = new JSONObject(resp);
                            lastVersion = json.getString("version");
                            // When "urls" is absent or empty, the "url" fallback is used.
                            JSONArray arr_url = json.optJSONArray("urls");
                            if (arr_url != null && arr_url.length() > 0) {
                                url = arr_url.get(0).toString();
                            } else {
                                url = json.getString("url");
                            }

                            changelog = json.getString("changelog");
                            force_update = json.getBoolean("force_update");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        System.out.println(lastVersion + "v" + version);
                        // Any difference counts, not only a newer one. Example: installed 1.3.0
                        // and served 1.2.0 still show the dialog. An empty url, as after a parse
                        // failure before it was set, suppresses the dialog.
                        if (version.compareToIgnoreCase(lastVersion) != 0 && !url.isEmpty()) {
                            // Without a changelog a default message with the served version is
                            // built, and only the optional update asks whether to update.
                            if (changelog.isEmpty()) {
                                if (force_update) {
                                    changelog = String.format("发现版本%s", lastVersion);
                                } else {
                                    changelog = String.format("发现版本%s\n是否更新", lastVersion);
                                }
                            }

                            ShowUpdate(version, lastVersion, changelog, url, force_update);
                            return;
                        }
                    }
                });
            }
        }).start();
    }

    public static String getAppChannel() {
        return "YouXuePai";
    }

    /**
     * Television UI mode reports android-tv; every other mode type reports android. The value goes
     * into the update query string.
     */
    private String getAppPlatform() {
        UiModeManager uiModeManager = (UiModeManager)getSystemService(UI_MODE_SERVICE);

        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "android-tv";
        }

        return "android";
    }

    public static String getApplicationID() {
        return sActivity.getApplication().getPackageName();
    }

    /**
     * The Android ID and Build.SERIAL are concatenated and hashed. If MD5 is unavailable, the raw
     * concatenation is returned instead of the 32-character hex digest.
     */
    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        String uniqueId = androidId + serial;

        try {
            uniqueId = toMD5(uniqueId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return uniqueId;
    }

    public static boolean isBaiDuInHome() {
        return Build.DISPLAY.startsWith("DuerShow");
    }

    public static boolean isIntergrationMode() {
        return false;
    }

    /**
     * The size bits of screenLayout are compared against LARGE, so both large and xlarge layouts
     * count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isYouXuePai() {
        return false;
    }

    /**
     * Produces lowercase hex, two characters per digest byte, so MD5 always gives 32 characters.
     */
    private static String toMD5(String plainText) throws NoSuchAlgorithmException {
        //获取摘要器 MessageDigest
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        //通过摘要器对字符串的二进制字节数组进行hash计算
        byte[] digest = messageDigest.digest(plainText.getBytes());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff turns a negative byte into 0 to 255. Example: byte -10 becomes
            // 246, hex f6. Byte 10 gives "a", which the next step pads to "0a".
            int num = digest[i] & 0xff;//与运算
            String hexString = Integer.toHexString(num);
            if (hexString.length() < 2) {
                hexString = 0 + "" + hexString;//补0
            }
            sb.append(hexString);
        }
        return sb.toString();

    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "app-shell";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The root view is swapped for the gesture handler's root view so gesture-handler touch
        // processing reaches the React tree.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainAppActivity.this);
            }
        };
    }

    /**
     * Returns versionName, or null if the package lookup fails. checkUpdate calls
     * compareToIgnoreCase on this value.
     */
    public String getAppVersion() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getUpdateUrl() {
        return String.format("https://gate.updates.example/public/versions/shell/%s?%s", "student", updateQueryString());
    }

    public void initAliyunPush() {
        // Builds the JS payload from title and content plus every extra. Extras are put
        // afterwards, so an extra named title or content replaces the notification's own value.
        new PopupNotifyClick(new PopupNotifyClickListener() {
            @Override
            public void onSysNoticeOpened(String title, String content, final Map<String, String> extras) {
                final WritableMap params = Arguments.createMap();
                params.putString("content", content);
                params.putString("title", title);
                for (Map.Entry<String, String> e : extras.entrySet()) {
                    params.putString(e.getKey(), e.getValue());
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // The notification is forwarded on the main thread. If the React context
                        // already exists, the event is sent one second later.
                        final ReactInstanceManager mReactInstanceManager = sActivity.getReactInstanceManager();
                        // If the react context is currently alive then emit it to javascript
                        if (mReactInstanceManager.getCurrentReactContext() != null) {
                            // With a live React context the event goes out 1000 ms later on the
                            // main looper.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    PushModule.sendEvent("onThirdNotificationOpened", params);
                                }
                            }, 1000);
                        } else {
                            // Without a context the event waits for the context to be initialized.
                            // The listener removes itself after the first delivery so later
                            // reloads do not resend it.
                            mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                                public void onReactContextInitialized(ReactContext context) {
                                    PushModule.sendEvent("onThirdNotificationOpened", params);
                                    mReactInstanceManager.removeReactInstanceEventListener(this);
                                }
                            });
                        }
                    }
                });

            }
        }).onCreate(this, getIntent());
    }

    public void initCocos2dxHelper() {
        Cocos2dxHelper.init(MainAppActivity.this);
    }

    /**
     * Returns true only if the archive parses with signatures, declares this app's package name,
     * and its signature array equals the installed one element by element in order. Any lookup
     * failure yields false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
                apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An APK that fails the signature check is silently ignored, with no installer started and
     * nothing shown.
     */
    public void installApk(String file) {
        File update_file = new File(file);
        if (!isSignedAsThisApp(update_file)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以后，共享文件需要通过ContentProvider的方式才能访问
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".FileProvider", update_file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Example: the first press at 10000 ms is more than 2000 after mkeyTime 0, so 10000 is stored
     * and the hint appears. A press at 11500 is 1500 later, so the activity closes and System.exit
     * ends the process.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        // A second back press within 2000 ms closes the activity and ends the process; otherwise
        // the time is stored and a hint is shown.
        if (System.currentTimeMillis() - mkeyTime > 2000) {
            mkeyTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
            System.exit(0);
        }
    }

    /**
     * Starts at 0, so the first back press is always treated as the first of a pair.
     */
    private long mkeyTime = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes decide the branch; resultCode is not inspected. Every branch still falls
        // through to the superclass so React modules receive the result too.
        switch (requestCode) {
            case 16:
                CocosController.sendEvent("onYXPRegister", "");
                break;
            case 17:
                CocosController.sendEvent("onYXPLogin", "");
                break;
            // Returning from the settings screen shows a toast and reruns the update check.
            case REQUEST_CODE_SETTING:
                Toast.makeText(this, R.string.message_setting_back, Toast.LENGTH_LONG).show();
                checkUpdate();
                break;
            // RESULT_COCOS is matched as a request code. The process ends only when the returned
            // extras hold result equal to exit, ignoring case.
            case RESULT_COCOS:
                if (data != null && data.getExtras() != null && "exit".equalsIgnoreCase(data.getExtras().getString("result"))) {
                    finish();
                    System.exit(0);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the device configuration changes while the activity is running.
     *
     * @param newConfig the configuration object
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebroadcasts the new configuration under the action onConfigurationChanged so any
        // registered receiver can react.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        this.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen and native libraries come before super.onCreate, so they are in place
        // before the React delegate starts.
        SplashScreen.show(this, true);
    /*
     * 加载动态链接库
     */
        System.loadLibrary("FlvCodec");
        System.loadLibrary("jingle_peerconnection_so");
        System.loadLibrary("cocos2dlua");

        sActivity = this;

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the push callback needs the React instance manager and
        // the launching intent.
        initAliyunPush();
        setupRTC();

        final JQLoggingDelegate delegate = new JQLoggingDelegate();
        delegate.setMinimumLoggingLevel(Log.INFO);
        // React Native logging is routed through JQLoggingDelegate with INFO as its minimum level.
        FLog.setLoggingDelegate(delegate);
    }

    @Override
    protected void onStart() {
        Intent intent =  getIntent();


        // The launch options are stored before super.onStart, so whatever reads UtilsController
        // during startup sees them. Any other action stores an empty string.
        if ("notification".equals(intent.getAction())) {
            UtilsController.setlaunchOptions(intent.getStringExtra("launchOptions"));
        } else {
            UtilsController.setlaunchOptions("");
        }

        super.onStart();


        // The resume event fires only on later starts. On the first start the stored launch
        // options already carry the notification.
        if ("notification".equals(intent.getAction()) && !firstStart)
            CocosController.sendEvent("resumeByNotification", intent.getStringExtra("launchOptions"));

        // Clearing the action keeps a later onStart with the same intent from treating it as a
        // notification again.
        intent.setAction("");

        firstStart = false;
    }

    @Override
    public void runOnGLThread(Runnable runnable) {

    }

    protected void setupRTC() {
        // Audio defaults are set before initializeAndroidGlobals so they apply when the WebRTC
        // engine starts. Devices whose build display starts with DuerShow get stereo input; all
        // others get the microphone source and music stream.
        Logging.enableTracing("logcat:", EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT), Logging.Severity.LS_INFO);
        WebRtcAudioUtils.setDefaultSampleRateHz(16000);
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);

        if (MainAppActivity.isBaiDuInHome()) {
            WebRtcAudioManager.setStereoInput(true);
        } else {
            WebRtcAudioManager.SetDefaultRecordSource(MediaRecorder.AudioSource.MIC);
            WebRtcAudioManager.SetDefaultTrackType(AudioManager.STREAM_MUSIC);
        }

        PeerConnectionFactory.initializeAndroidGlobals(this, true, true, true);
        // The front camera is preferred; the back camera is the default only when no front camera
        // is found.
        String dev = CameraEnumerationAndroid.getNameOfFrontFacingDevice() == null ? CameraEnumerationAndroid.getNameOfBackFacingDevice() : CameraEnumerationAndroid.getNameOfFrontFacingDevice();
        DeviceMgr.SetDefaultVideoDevice(dev);

        // Each prefix is registered for both encoding and decoding, so those vendors' H.264 codecs
        // count as hardware support.
        String[] prefixes = new String[]{"OMX.Nvidia.", "OMX.MTK.", "OMX.Intel.", "OMX.allwinner.", "OMX.hisi."};
        for (String prefix : prefixes) {
            MediaCodecVideoEncoder.addH264HwCodecPrefix(prefix);
            MediaCodecVideoDecoder.addH264HwCodecPrefix(prefix);
        }

        // H.264 becomes the default codec only when hardware encoding is available; otherwise the
        // RoomService default is left alone.
        if (MediaCodecVideoEncoder.isH264HwSupported()) //可以硬件编码,使用h264编码
        {
            RoomService.DefaultVideoCodec("h264"); //vp8,h264
        }


        RTCAudioEngine.init();

        String rootdir = getFilesDir().getAbsolutePath();
        Log.i("rootdir====>", rootdir);
        RoomService.InitLog(rootdir + "/log", 2, 5);
        // Asset copying runs off the UI thread. The model directory is copied before
        // VideoMgr.Setup so the path it receives is already populated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetUtils.copyAssetsToDst(MainAppActivity.this, "sounds", rootdir + "/sounds");
                String model_path = MainAppActivity.this.getFilesDir().getAbsolutePath() + "/model";
                AssetUtils.copyAssetsToDst(MainAppActivity.this, "model", model_path);

                AssetUtils.copyAssetsToDst(MainAppActivity.this, "base.zip", rootdir + "/base.zip");
                new VideoMgr().Setup(0, model_path);

            }
        }).start();
    }


    @Override
    public void showDialog(String pTitle, String pMessage) {
    }

    class DownloadTask extends AsyncTask<String, Integer, String> {
        private PowerManager.WakeLock mWakeLock;
        private Context context;
        private String apk_file;

        public DownloadTask(Context context, String apk_file) {
            this.context = context;
            this.apk_file = apk_file;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                File outputFile = new File(apk_file);
                if (!outputFile.exists()) { //Check if the file already exists or not
                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdirs();
                    }
                }

                HttpUtils.DownloadFile(sUrl[0], outputFile, new HttpUtils.IProgress() {
                    @Override
                    public boolean OnProgress(int readed, int total) {
                        // After cancellation the callback reports false instead of publishing
                        // progress.
                        if (isCancelled())
                            return false;
                        if (total > 0) {
                            // Example: 512 of 2048 bytes read gives 25. Progress is published only
                            // when the total size is known.
                            int cur = (int) (readed * 100.0 / total);
                            publishProgress(cur);
                        }

                        return true;
                    }
                });
                return null;
            } catch (Exception e) {
                System.out.println(e.toString());
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after either success or failure. It releases the lock taken in
            // onPreExecute and closes the shared pBar.
            mWakeLock.release();
            pBar.dismiss();
            installApk(apk_file);
        }

        @Override
        protected void onCancelled(String s) {
            mWakeLock.release();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // The partial wake lock keeps the CPU running while the download proceeds with the
            // screen off; it is released in onPostExecute, or in onCancelled after a cancel.
            mWakeLock.acquire();
            pBar.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // if we get here, length is known, now set indeterminate to false
            pBar.setIndeterminate(false);
            pBar.setMax(100);
            pBar.setProgress(values[0]);
        }
    }

    /**
     * Builds the update check query from the current time in milliseconds, the hashed device id,
     * versionName, platform and channel. Example: tm=1700000000000&id=<32
     * hex>&version=1.2.0&platform=android&channel=<channel>.
     */
    public String updateQueryString() {
        long currentTimeMillis = new Date().getTime();
        return String.format("tm=%d&id=%s&version=%s&platform=%s&channel=%s", currentTimeMillis, getUniqueId(this), getAppVersion(), getAppPlatform(), getAppChannel());
    }

}
