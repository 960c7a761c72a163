/*
 * Declares static native entry points with no Java bodies: listing and choosing video and audio
 * devices, volumes, camera capture and preview, microphone recording with level, voice activity
 * and a data callback, and WAV to MP3 conversion. Java cannot reach any of them until the native
 * library that implements them is loaded.
 */
package com.galnenix;

import java.util.List;

/**
 * Java face of the native device manager (cameras, audio devices, capture, preview and microphone
 * recording), in the same native library as RoomService.
 */
public class DeviceMgr {
    public interface AudioDataCB {
        /**
         * micId names the recording the bytes came from, so one callback can serve several
         * recordings.
         */
        public void OnMicData(int micId, byte[] data);
    }

    public static native List<IdName> GetVideoCaptureDevices();
    public static native String DefaultVideoDevice();
    public static native boolean SetDefaultVideoDevice(String name);
    public static native List<IdName> GetAudioInputDevices();
    public static native List<IdName> GetAudioOutputDevices();
    public static native String GetRecordDevice();
    public static native boolean SetRecordDevice(String name);
    public static native String GetPlayDevice();
    public static native boolean SetPlayDevice(String name);
    public static native int GetMicrophoneVolume();
    public static native boolean SetMicrophoneVolume(int volume);
    public static native int GetSpeakerVolume();
    public static native boolean SetSpeakerVolume(int volume);

    /**
     * Returns an int, and StopCapture takes an int capId.
     */
    public static native int StartCapture(String device, int width, int height, int fps, int bitrate, int gop, int vbr);
    public static native boolean StopCapture(int capId);
    public static native boolean StartPreview(String device, int width, int height, int fps);
    public static native boolean StopPreview();

    public static native int StartMicRecord2(String path, int tm, int channels, int samples);
    public static native boolean StopMicRecord2(int audioId);
    public static native int GetRecordLevel(int audioId);
    public static native boolean GetRecordVad(int audioId);
    /**
     * Registers cb to receive the raw data of the recording with this id.
     */
    public static native boolean MonitorMicData2(int audioId, AudioDataCB cb);

    public static native int Wav2Mp3(String wav, String mp3, int quality, int bitrate);
}
