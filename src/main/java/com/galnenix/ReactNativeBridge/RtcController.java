/*
 * Bridges a native real-time communication service and device manager to React Native JavaScript.
 * Each @ReactMethod forwards its arguments either to a static RoomService or DeviceMgr call or to
 * the object returned by RoomService.Instance(), and resolves the promise with the result. Results
 * go through the toMap/fromMap converters. Native callbacks come back through two routes: a
 * RoomObesever attached to each room made by newRoom, and one RtcEvent registered in the
 * constructor. Both turn callbacks into device events through the static reactContext, so nothing
 * reaches JavaScript until a module has been constructed.
 */
package com.galnenix.ReactNativeBridge;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galnenix.DeviceMgr;
import com.galnenix.IdName;
import com.galnenix.MediaInfo;
import com.galnenix.MemberStats;
import com.galnenix.RoomService;

import java.util.List;

public class RtcController extends ReactContextBaseJavaModule {


    /**
     * Observer given to each RoomService created by newRoom. Every callback stamps its payload
     * with the roomId captured at creation, so JavaScript can tell rooms apart. Each callback
     * emits a device event named exactly after the callback.
     */
    public class RoomObesever implements RoomService.Observer {
        public int roomId;
        RoomObesever(int roomId){
            this.roomId = roomId;
        }
        /**
         * Base payload shared by the member callbacks, shaped as {roomId, member:{id,name}}. A
         * null member gives an empty member map instead of a null.
         */
        public WritableMap toEvent(IdName member){
            WritableMap params = new WritableNativeMap();
            params.putInt("roomId", this.roomId);
            params.putMap("member",toMap(member));
            return params;
        }
        public void OnConnect() {
            WritableMap params = new WritableNativeMap();
            params.putInt("roomId", this.roomId);
            sendEvent("OnConnect", params);
        }

        public void OnDataState(int state) {
            WritableMap params = new WritableNativeMap();
            params.putInt("roomId", this.roomId);
            params.putInt("state", state);
            sendEvent("OnDataState", params);
        }

        public void OnDisconnect(int reason) {
            WritableMap params = new WritableNativeMap();
            params.putInt("roomId", this.roomId);
            params.putInt("reason", reason);
            sendEvent("OnDisconnect", params);
        }

        /**
         * The statistics go in a nested "stats" map built by toMap(MemberStats), beside roomId and
         * member.
         */
        public void OnGotStats(IdName member, MemberStats stats) {
            WritableMap params = this.toEvent(member);
            params.putMap("stats", toMap(stats));
            sendEvent("OnGotStats", params);
        }

        /**
         * The ret code is not forwarded; the event carries only roomId and the local member's
         * identity.
         */
        public void OnJoinRoom(int ret, IdName my) {
            sendEvent("OnJoinRoom", this.toEvent(my));
        }

        public void OnMemberClose(IdName member, int code) {
            WritableMap params = this.toEvent(member);
            params.putInt("code", code);
            sendEvent("OnMemberClose", params);
        }

        public void OnMemberEnter(IdName member) {
            sendEvent("OnMemberEnter",this.toEvent(member));
        }

        public void OnMemberLeave(IdName member) {
            sendEvent("OnMemberLeave",this.toEvent(member));
        }

        public void OnMemberOpen(IdName member, int code) {
            WritableMap params = this.toEvent(member);
            params.putInt("code", code);
            sendEvent("OnMemberOpen", params);
        }

        public void OnMemberSwitch(IdName member, int code) {
            WritableMap params = this.toEvent(member);
            params.putInt("code", code);
            sendEvent("OnMemberSwitch", params);
        }

        /**
         * The received text goes unchanged into "data"; the sender is identified by the member
         * map.
         */
        public void OnRecvData(IdName member, String data) {
            WritableMap params = this.toEvent(member);
            params.putString("data",data);
            sendEvent("OnRecvData", params);
        }

        public void OnRoomClose(int reason) {
            WritableMap params = new WritableNativeMap();
            params.putInt("roomId", this.roomId);
            params.putInt("reason", reason);
            sendEvent("OnRoomClose", params);
        }
    }

    /**
     * Global event handler registered with RoomService.setRtcEvent in the constructor. It emits
     * "onRtcEvent", which starts with a lowercase o. Its payload has id, code and msg but no
     * roomId.
     */
    public class RtcEvent implements RoomService.RtcEvent {
        public RtcEvent() {
        }
        public void onRtcEvent(String clientId, int ec, String stream) {
            WritableMap params = new WritableNativeMap();
            params.putString("id", clientId);
            params.putInt("code", ec);
            params.putString("msg", stream);
            sendEvent("onRtcEvent", params);
        }
    }


    @Override
    public String getName() {
        return "RtcController";
    }

    /**
     * Storing the context in the static field lets static sendEvent and the inner observers emit
     * events. Each construction registers a new RtcEvent with RoomService.
     */
    public RtcController(ReactApplicationContext reactContext){
        super(reactContext);
        RtcController.reactContext = reactContext;
        RoomService.setRtcEvent(new RtcEvent());
    }


    /**
     * Converts a JavaScript media map into MediaInfo and reads all three keys: audio, video and
     * data. It is used by every method that takes a media argument.
     */
    public static MediaInfo fromMap(ReadableMap m) {
        return new MediaInfo(
                m.getBoolean("audio"),
                m.getBoolean("video"),
                m.getBoolean("data")
        );
    }


    /**
     * While no module has been constructed, reactContext is null and events are discarded without
     * error.
     */
    private static void sendEvent(String eventName,WritableMap params) {
        if( reactContext!= null ) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    /**
     * Never returns null. A missing member becomes an empty map, so JavaScript always gets an
     * object.
     */
    public static WritableMap toMap(IdName m){
        WritableMap res = new WritableNativeMap();
        if( m != null) {
            res.putString("id", m.id);
            res.putString("name", m.name);
        }
        return res;
    }


    public static WritableMap toMap(MediaInfo m) {
        WritableMap res = new WritableNativeMap();
        if (m != null) {
            res.putBoolean("audio", m.audio);
            res.putBoolean("video", m.video);
            res.putBoolean("data", m.data);
        }
        return res;
    }

    /**
     * The byte counters bsRecv and bsSend are narrowed by the (int) cast because putInt takes an
     * int. recv and send stay doubles.
     */
    public static WritableMap toMap(MemberStats m){
        WritableMap res = new WritableNativeMap();
        if( m != null) {
            res.putInt("volIn",m.volIn);
            res.putInt("volOut",m.volOut);
            res.putInt("bsRecv",(int)m.bsRecv);
            res.putInt("bsSend",(int)m.bsSend);
            res.putDouble("recv",m.recv);
            res.putDouble("send",m.send);
        }
        return res;
    }

    /**
     * One static context shared by all instances; the most recently constructed module's context
     * is the one used.
     */
    private static ReactContext reactContext = null;

    @ReactMethod
    public  void VersionString(Promise promise){
        promise.resolve("2.2.0");
    }

    @ReactMethod
    public  void VersionNumber(Promise promise){
    }

    /**
     * The roomId argument is not used. The call goes to whatever RoomService.Instance() returns,
     * and the promise resolves false when that is null.
     */
    @ReactMethod
    public  void UpdateICE(int roomId,Promise promise){
        RoomService room = RoomService.Instance();
        boolean ret = false;
        if( room != null ) {
            ret = room.UpdateICE();
        }
        promise.resolve(ret);
    }

    /**
     * The server list changed here, like the send and receive lists changed below, is edited only
     * through its Add/Clear pair of static RoomService calls. Each call resolves with
     * RoomService's return value.
     */
    @ReactMethod
    public  void AddIceServer(String host, String user, String pwd, Promise promise){
        promise.resolve(RoomService.AddIceServer(host,user,pwd));
    }

    @ReactMethod
    public  void ClearIceServer( Promise promise){
        promise.resolve( RoomService.ClearIceServer() );
    }

    @ReactMethod
    public  void AddSendIce(String host, String user, String pwd, Promise promise){
        promise.resolve(RoomService.AddSendIce(host,user,pwd));
    }

    @ReactMethod
    public  void ClearSendIce( Promise promise){
        promise.resolve( RoomService.ClearSendIce() );
    }

    @ReactMethod
    public  void AddRecvIce(String host, String user, String pwd, Promise promise){
        promise.resolve(RoomService.AddRecvIce(host,user,pwd));
    }

    @ReactMethod
    public  void ClearRecvIce( Promise promise){
        promise.resolve( RoomService.ClearRecvIce() );
    }

    @ReactMethod
    public  void DefaultVideoCodec(String codec, Promise promise){
        promise.resolve( RoomService.DefaultVideoCodec(codec) );
    }

    @ReactMethod
    public  void DefaultAudioCodec(String codec, Promise promise){
        promise.resolve( RoomService.DefaultAudioCodec(codec) );
    }

    /**
     * Sets a named configuration value; UploadLog below uses the key "userId" through the same
     * call.
     */
    @ReactMethod
    public  void setConfigArgs(String key,String value, Promise promise){
        promise.resolve( RoomService.SetConfigArgs(key,value) );
    }

    @ReactMethod
    public  void getConfigArgs(String key, Promise promise){
        promise.resolve( RoomService.GetConfigArgs(key) );
    }

    @ReactMethod
    public  void DefaultVideoParam(int width,int height, int bitrate, Promise promise){
        promise.resolve( RoomService.DefaultVideoParam(width,height,bitrate) );
    }

    /**
     * An empty userId leaves the stored "userId" unchanged. The upload itself is done by
     * CocosController.LogUploadFunc, whose return value resolves the promise.
     */
    @ReactMethod
    public  void UploadLog(String userId, Promise promise){
        if( !userId.isEmpty())
        {
            RoomService.SetConfigArgs("userId",userId);
        }
        promise.resolve( CocosController.LogUploadFunc() );
    }

    @ReactMethod
    public  void isConnected( Promise promise){
        promise.resolve( RoomService.isConnected() );
    }

    @ReactMethod
    public  void Connect( String host, int port, boolean secure, Promise promise){
        promise.resolve( RoomService.Connect(host,port,secure) );
    }

    @ReactMethod
    public  void Disconnect(Promise promise){
        promise.resolve( RoomService.Disconnect() );
    }

    @ReactMethod
    public  void LogOut( String eid, Promise promise){
        // Logs out with the fixed source tag "React" and always resolves null, whatever the
        // outcome.
        RoomService.LogOut( "React",eid);
        promise.resolve(null);
    }

    @ReactMethod
    public  void newRoom( String id,int roomId,boolean inner,Promise promise){
        // The created RoomService is not kept here. Every later room method finds a room only
        // through RoomService.Instance() and ignores its own roomId argument. The promise resolves
        // with the roomId passed in, not a result of the construction.
        new RoomService(id, roomId,inner,new RoomObesever(roomId));
        promise.resolve( roomId);
    }

    @ReactMethod
    public  void delRoom(int roomId,Promise promise){
        // Disposes the instance and resolves true if one existed, false otherwise. closeRoom below
        // calls Close() instead and resolves the same way.
        RoomService room = RoomService.Instance();
        if( room != null ) {
            room.dispose();
        }
        promise.resolve(room != null );
    }

    @ReactMethod
    public  void getMyInfo(int roomId, Promise promise){
        RoomService room = RoomService.Instance();
        // With no instance, toMap(null) resolves an empty map.
        promise.resolve( toMap(room != null ? room.getMyInfo() : null) );
    }

    @ReactMethod
    public  void getMember(int roomId,String id,Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve( toMap(room != null ? room.getMember(id) : null) );
    }

    @ReactMethod
    public  void getMembers(int roomId, Promise promise) {
        // When there is no room, the promise resolves an empty array rather than rejecting.
        WritableArray members = new WritableNativeArray();
        RoomService room = RoomService.Instance();
        if (room != null) {
            List<IdName> mems = room.getMembers();
            for (int i = 0; i < mems.size(); i++) {
                members.pushMap(toMap(mems.get(i)));
            }
        }
        promise.resolve(members);
    }

    @ReactMethod
    public  void is_mute(int roomId, Promise promise){
        RoomService room = RoomService.Instance();
        // Calls that return a value from the room resolve false when no instance exists.
        promise.resolve(room != null ? room.is_mute() : false);
    }

    @ReactMethod
    public  void closeRoom(int roomId, Promise promise){
        RoomService room = RoomService.Instance();
        if( room != null ) {
            room.Close();
        }
        promise.resolve(room != null );
    }

    @ReactMethod
    public  void Publish(int roomId,boolean cam, boolean mic, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.Publish(mic, cam) : false);
    }

    @ReactMethod
    public  void UnPublish(int roomId, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.UnPublish() : false);
    }

    @ReactMethod
    public  void Preview(int roomId,boolean cam, boolean mic, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.Preview(mic, cam) : false);
    }

    @ReactMethod
    public  void UnPreview(int roomId, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.UnPreview() : false);
    }

    @ReactMethod
    public  void Mute(int roomId,boolean mute, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.Mute(mute) : false);

    }


    @ReactMethod
    public  void SendTo(int roomId,String to, String msg, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.SendTo(to,msg) : false);
    }

    @ReactMethod
    public  void Broadcast(int roomId, String msg, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.Broadcast(msg) : false);
    }

    @ReactMethod
    public  void GetMemberMedia(int roomId, String id, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(toMap(room != null ?
                room.GetMemberMedia(id) : null) );
    }

    @ReactMethod
    public  void SetMemberMedia(int roomId, String id, ReadableMap media, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.SetMemberMedia(id,fromMap(media) ) : false);
    }

    @ReactMethod
    public  void StartMemberStats(int roomId,String id, int time, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.StartMemberStats(id,time) : false);
    }

    @ReactMethod
    public  void StopMemberStats(int roomId, String id, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.StopMemberStats(id) : false);
    }

    @ReactMethod
    public  void SetupData(int roomId,boolean send,boolean recv, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve(room != null ? room.SetupData(send,recv) : false);
    }

    @ReactMethod
    public  void SetAudioParam(int roomId,int channels, int samples, Promise promise){
        RoomService room = RoomService.Instance();
        // RoomService's own result is discarded; the promise resolves true whenever an instance
        // exists. SetVideParam below works the same way.
        if( room != null ) {
            room.SetAudioParam(channels, samples);
        }
        promise.resolve(room != null );

    }

    @ReactMethod
    public  void SetVideParam(int roomId,int width, int height, int bitrate, Promise promise){
        RoomService room = RoomService.Instance();
        if( room != null ) {
            room.SetVideParam(width, height, bitrate);
        }
        promise.resolve(room != null );

    }


    @ReactMethod
    public  void SetVideoDevice(int roomId, int device, Promise promise){
        RoomService room = RoomService.Instance();
        promise.resolve( room != null ? room.SetVideoDevice(device) : false);
    }

    @ReactMethod
    public  void GetVideoDevice(int roomId, Promise promise){
        RoomService room = RoomService.Instance();
        // Resolves -1 when there is no room, so callers can tell that case apart from a device
        // index.
        promise.resolve( room != null ? room.GetVideoDevice() : -1);
    }

    @ReactMethod
    public  void Wav2Mp3(String wav, String mp3, final int mode,final int quality, final Promise callback){
        // The conversion runs on a new thread so the bridge thread is not blocked. The promise
        // resolves with DeviceMgr's int result once the conversion finishes.
        new Thread(new Runnable(){
            @Override
            public void run(){
                int ret = DeviceMgr.Wav2Mp3(wav,mp3,mode,quality);
                callback.resolve(ret);
            }
        }).start();
    }


    @ReactMethod
    public  void StartCapture(String dev, int width, int height, int fps, int bitrate, int gop, int vbr, Promise promise){
        promise.resolve( DeviceMgr.StartCapture(dev,width,height,fps,bitrate,gop,vbr) );
    }

    @ReactMethod
    public  void StopCapture( int capId, Promise promise){
        promise.resolve( DeviceMgr.StopCapture(capId) );
    }


    @ReactMethod
    public  void StartMicRecord( String path, int tm, int channels, int samples, Promise promise){
        // Forwards to StartMicRecord2, and StopMicRecord forwards to StopMicRecord2, each
        // resolving DeviceMgr's value as is.
        promise.resolve( DeviceMgr.StartMicRecord2(path,tm,channels,samples));
    }

    @ReactMethod
    public  void StopMicRecord(int recId, Promise promise){
        promise.resolve( DeviceMgr.StopMicRecord2(recId));
    }


    @ReactMethod
    public  void rtcExist(String id, Promise promise){
        // The rtc* methods are static RoomService calls keyed by a string id. They do not depend
        // on RoomService.Instance().
        promise.resolve( RoomService.rtcExist(id));
    }

    @ReactMethod
    public  void rtcClose(String id, Promise promise){
        promise.resolve( RoomService.rtcClose(id));
    }

    @ReactMethod
    public  void rtcCloseAll( Promise promise){
        promise.resolve( RoomService.rtcCloseAll());
    }

    @ReactMethod
    public  void rtcPublish(String id, String group, ReadableMap media, int flag, Promise promise){
        promise.resolve( RoomService.rtcPublish(id,group,fromMap(media),flag));
    }

    @ReactMethod
    public  void rtcSubscribe(String id, String group, ReadableMap media, int flag, Promise promise){
        promise.resolve( RoomService.rtcSubscribe(id,group,fromMap(media),flag));
    }

    @ReactMethod
    public  void rtcEcho(String id, String data, ReadableMap media, Promise promise){
        promise.resolve( RoomService.rtcEcho(id,data,fromMap(media)));
    }

    @ReactMethod
    public  void rtcGetMedia(String id, Promise promise){
        // A null media result becomes an empty map.
        promise.resolve( toMap(RoomService.rtcGetMedia(id)));
    }

    @ReactMethod
    public  void rtcSetMedia(String id, ReadableMap media, Promise promise){
        promise.resolve( RoomService.rtcSetMedia(id,fromMap(media)));
    }
}
