/*
 * Passes React Native calls straight to the static DeviceMgr methods and resolves each promise
 * with whatever they return, without checks of its own. MonitorMicData differs: it can register a
 * callback that turns each microphone buffer into a Base64 "onMicData" event. Wav2Mp3 also
 * differs, because it runs the conversion on a new thread. The static sReactContext, set by the
 * constructor, is the context sendAudioEvent emits through.
 */
package com.galnenix.ReactNativeBridge;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galnenix.DeviceMgr;

import java.util.Base64;

/*
 * 设备管理 控制器， RN 侧可调用
 */


public class DeviceMgrController extends ReactContextBaseJavaModule {
    /**
     * Static and replaced by every new module; sendAudioEvent drops events while it is null.
     */
    private static ReactApplicationContext sReactContext;
    public DeviceMgrController(ReactApplicationContext reactContext){
        super(reactContext);
        sReactContext = reactContext;
    }

    public static void  sendAudioEvent(String eventName, int audioId, byte[] data) {
        if (sReactContext == null) return;
        WritableMap m = Arguments.createMap();
        m.putInt("audioId", audioId);
        // WritableMap has no byte-array type, so the buffer travels as standard Base64 text; for
        // example, three bytes become four characters.
        m.putString("data", Base64.getEncoder().encodeToString(data));
        sReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, m);
        // Logs at error level on every event, so each microphone buffer produces one log line.
        Log.e("DeviceMgrController", "sendAudioEvent");
    }

    @Override
    public String getName() {
        return "DeviceMgrController";
    }

    @ReactMethod
    public void DefaultVideoDevice(Promise promise) {
        // Like the other pass-through methods, this runs on the bridge's native-module thread and
        // holds that thread for as long as DeviceMgr takes.
        promise.resolve(DeviceMgr.DefaultVideoDevice());
    }

    @ReactMethod
    public void GetAudioInputDevices(Promise promise) {
        promise.resolve(DeviceMgr.GetAudioInputDevices());
    }

    @ReactMethod
    public void GetAudioOutputDevices(Promise promise) {
        promise.resolve(DeviceMgr.GetAudioOutputDevices());
    }

    @ReactMethod
    public void GetMicrophoneVolume(Promise promise) {
        promise.resolve(DeviceMgr.GetMicrophoneVolume());
    }

    @ReactMethod
    public void GetPlayDevice(Promise promise) {
        promise.resolve(DeviceMgr.GetPlayDevice());
    }

    @ReactMethod
    public void GetRecordDevice(Promise promise) {
        promise.resolve(DeviceMgr.GetRecordDevice());
    }

    @ReactMethod
    public void GetRecordLevel(int audioId, Promise promise) {
        promise.resolve(DeviceMgr.GetRecordLevel(audioId));
    }

    @ReactMethod
    public void GetRecordVad(int audioId, Promise promise) {
        promise.resolve(DeviceMgr.GetRecordVad(audioId));
    }

    @ReactMethod
    public void GetSpeakerVolume(Promise promise) {
        promise.resolve(DeviceMgr.GetSpeakerVolume());
    }

    @ReactMethod
    public void MonitorMicData(int audioId, boolean start, Promise promise) {
        Log.e("DeviceMgrController", "MonitorMicData");
        // When start is true, a fresh callback forwards buffers as "onMicData" events tagged with
        // the id DeviceMgr passes; when start is false, null is passed instead.
        promise.resolve(DeviceMgr.MonitorMicData2(audioId, start ?  new DeviceMgr.AudioDataCB() {
            @Override
            public void OnMicData(int micId, byte[] data) {
                sendAudioEvent("onMicData", micId, data);
            }
        } : null));
    }

    @ReactMethod
    public void SetDefaultVideoDevice(String name, Promise promise) {
        promise.resolve(DeviceMgr.SetDefaultVideoDevice(name));
    }

    @ReactMethod
    public void SetMicrophoneVolume(int volume, Promise promise) {
        promise.resolve(DeviceMgr.SetMicrophoneVolume(volume));
    }

    @ReactMethod
    public void SetPlayDevice(String name, Promise promise) {
        promise.resolve(DeviceMgr.SetPlayDevice(name));
    }

    @ReactMethod
    public void SetRecordDevice(String name, Promise promise) {
        promise.resolve(DeviceMgr.SetRecordDevice(name));
    }

    @ReactMethod
    public void SetSpeakerVolume(int volume, Promise promise) {
        promise.resolve(DeviceMgr.SetSpeakerVolume(volume));
    }

    @ReactMethod
    public void StartCapture(String device, int width, int height, int fps, int v1, int v2, int v3, Promise promise) {
        promise.resolve(DeviceMgr.StartCapture(device, width, height, fps, v1, v2, v3));
    }

    @ReactMethod
    public void StartMicRecord(String path, int mix_server, int audio_tag, int vad, Promise promise) {
        promise.resolve(DeviceMgr.StartMicRecord2(path, mix_server, audio_tag, vad));
    }

    @ReactMethod
    public void StartPreview(String device, int width, int height, int fps, Promise promise) {
        promise.resolve(DeviceMgr.StartPreview(device, width, height, fps));
    }

    @ReactMethod
    public void StopCapture(int captureId, Promise promise) {
        promise.resolve(DeviceMgr.StopCapture(captureId));
    }

    @ReactMethod
    public void StopMicRecord(int audioId, Promise promise) {
        promise.resolve(DeviceMgr.StopMicRecord2(audioId));
    }

    @ReactMethod
    public void StopPreview(Promise promise) {
        promise.resolve(DeviceMgr.StopPreview());
    }

    @ReactMethod
    public void Wav2Mp3(final String wav, final String mp3, final int nQuality, final int nBitrate, final Promise callback) {

        // The bridge call returns at once; the promise resolves later, from the worker thread,
        // with the return code of DeviceMgr.Wav2Mp3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = DeviceMgr.Wav2Mp3(wav, mp3, nQuality, nBitrate);
                callback.resolve(ret);
            }
        }).start();

    }
}
