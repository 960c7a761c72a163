/*
 * Wraps a native room object held as a long handle in nativeHandle, alongside static natives for
 * process-wide settings, connection, ICE servers, codecs and rtc streams keyed by string ids. A
 * wrapper comes either from the public constructor, which creates the native object with its
 * Observer, or from Instance(), which wraps the handle that nativeGetHande returns. Room
 * operations such as Publish or Close are instance natives on the wrapper, and dispose releases
 * the handle once. Separately, onRtcEvent forwards its arguments to the single listener set with
 * setRtcEvent.
 */
package com.galnenix;

import java.util.List;

public class RoomService {
    /**
     * The public constructor hands an implementation of this interface to nativeCreateHande,
     * together with the room id, role and share flag.
     */
    public interface Observer {
        public void OnJoinRoom(int code, IdName self);
        public void OnMemberEnter(IdName who);
        public void OnMemberLeave(IdName who);
        public void OnMemberOpen(IdName who, int type);
        public void OnMemberSwitch(IdName who, int type);
        public void OnMemberClose(IdName who, int type);
        public void OnRoomClose(int type);
        public void OnDataState(int state);
        public void OnRecvData(IdName who, String s);
        public void OnGotStats(IdName who, MemberStats stats);

        public void OnConnect();
        public void OnDisconnect(int code);
    }

    public interface RtcEvent {
        public void onRtcEvent(String rid, int op, String errmsg);
    }

    /**
     * Zero means the wrapper has no native object: Instance returns null instead of wrapping it,
     * and dispose skips destruction.
     */
    private long nativeHandle;

    public static native boolean InitLog(String path, int rtc_level, int sdk_level);
    public static native boolean SetConfigArgs(String cfg, String value);
    public static native boolean Connect(String url, int wait_ms, boolean auto_reconnect);
    public static native boolean Disconnect();
    public static native boolean isConnected();

    public static native String rtcPublish(String rid, String id, MediaInfo cfg, int err);
    public static native String rtcSubscribe(String rid, String id, MediaInfo cfg, int err);
    public static native boolean rtcClose(String rid);
    public static native boolean rtcCloseAll();

    public static native boolean rtcExist(String id);
    public static native MediaInfo rtcGetMedia(String id);
    public static native boolean rtcSetMedia(String id, MediaInfo config);
    public static native String rtcEcho(String id1, String id2, MediaInfo cfg);

    public static native void LogOut(String tag, String s);

    public native int GetVideoDevice();
    public static native int AddIceServer(String url, String user, String password);
    public static native int ClearIceServer();
    public static native int AddSendIce(String url, String user, String password);
    public static native int ClearSendIce();
    public static native int AddRecvIce(String url, String user, String password);
    public static native int ClearRecvIce();
    public static native boolean DefaultVideoCodec(String codes);
    public static native boolean DefaultAudioCodec(String codes);
    public static native boolean DefaultVideoParam(int width, int height, int bitrate);
    public static native String GetConfigArgs(String cfg);

    private native static long nativeCreateHande(Observer ob, String room_type, int role_type, boolean auto_create);
    private native static long nativeGetHande();
    private native static void nativeDestroyHande(long handle);

    // room
    public native boolean Publish(boolean audio, boolean video);
    public native boolean UnPublish();
    public native boolean SendTo(String remote, String data);
    public native boolean Broadcast(String data);
    public native void SetVideParam(int mode, int frame_rate, int bitrate);
    public native void SetAudioParam(int mode, int mix_server);
    public native boolean UpdateICE();

    public native IdName getMyInfo();
    public native IdName getMember(String rid);
    public native List<IdName> getMembers();
    public native MediaInfo GetMemberMedia(String rid);
    public native boolean SetMemberMedia(String rid, MediaInfo cfg);
    public native boolean StartMemberStats(String rid, int ms);
    public native boolean StopMemberStats(String rid);
    public native boolean Mute(boolean mute);
    public native boolean is_mute();

    public native boolean Preview(boolean audio, boolean video);
    public native boolean UnPreview();
    public native boolean SetVideoDevice(int id);
    public native void Close();
    public native boolean SetupData(boolean update, boolean recv);

    /**
     * A single static slot, so each setRtcEvent call replaces the previous listener, and passing
     * null turns forwarding off.
     */
    private static RtcEvent event_cb;
    public static void onRtcEvent(String id, int err, String data) {
        if (event_cb != null) {
            // The three values pass through unchanged and in order, so err arrives as op and data
            // arrives as errmsg.
            event_cb.onRtcEvent(id, err, data);
        }
    }
    public static void setRtcEvent(RtcEvent rtc) {
        event_cb = rtc;
    }

    private RoomService(long h) {
        nativeHandle = h;
    }
    public static RoomService Instance() {
        // Each call allocates a new wrapper around the returned handle; dispose on one wrapper
        // zeroes only that wrapper's field.
        long h = nativeGetHande();
        if (h == 0) {
            return null;
        }
        return new RoomService(h);
    }

    public RoomService(String id, int role, boolean share, RoomService.Observer observer) {
        // The arguments are passed in order, so id, role and share arrive as room_type, role_type
        // and auto_create.
        nativeHandle = nativeCreateHande(observer, id, role, share);
    }

    public void dispose() {
        if (nativeHandle != 0) {
            nativeDestroyHande(nativeHandle);
            // Zeroing after destruction makes a second dispose on this wrapper do nothing.
            nativeHandle = 0;
        }
    }
}
