/*
 * Stand-in for the native room service library (the JNI side of com.galnenix.RoomService).
 * It runs an in-process room service: one connection flag, named rooms whose members are the
 * handles created in this process, and a table of RTC streams. Every observer callback and every
 * RoomService.onRtcEvent report is posted to the main looper, never delivered synchronously.
 * All members share this device's microphone and camera (the ShadowDeviceMgr stand-in).
 */
package shadows;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galnenix.IdName;
import com.galnenix.MediaInfo;
import com.galnenix.MemberStats;
import com.galnenix.RoomService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Consumer;

@Implements(value = RoomService.class, isInAndroidSdk = false)
public class ShadowRoomService {
    private static final Set<String> VIDEO_CODECS = Set.of("vp8", "vp9", "h264");
    private static final Set<String> AUDIO_CODECS = Set.of("opus", "pcma", "pcmu", "g722", "isac");

    /** One local member, i.e. one handle made by nativeCreateHande. */
    private static final class Member {
        final long handle;
        final IdName info;
        final RoomService.Observer ob;
        final String room;
        boolean joined;
        boolean closed;
        boolean mute;
        final MediaInfo pub = new MediaInfo();
        final MediaInfo preview = new MediaInfo();
        /** Own wanted media, set for "" or the own id. */
        MediaInfo wanted;
        /** Member id to subscription. */
        final Map<String, MediaInfo> subs = new HashMap<>();
        /** Member id to running stats. */
        final Map<String, StatsTask> stats = new HashMap<>();
        long bytesSent;
        long bytesRecv;
        int videoDevice;

        Member(long handle, IdName info, RoomService.Observer ob, String room) {
            this.handle = handle;
            this.info = info;
            this.ob = ob;
            this.room = room;
        }

        int pubType() {
            return (pub.audio ? 1 : 0) | (pub.video ? 2 : 0);
        }
    }

    /** An RTC stream made by rtcPublish / rtcSubscribe. */
    private static final class Stream {
        final String group;
        final boolean publisher;
        MediaInfo media;

        Stream(String group, boolean publisher, MediaInfo media) {
            this.group = group;
            this.publisher = publisher;
            this.media = media;
        }
    }

    private static final TreeMap<Long, Member> handles = new TreeMap<>();
    /** Room name to its joined members, in join order. */
    private static final Map<String, List<Member>> rooms = new HashMap<>();
    private static final Map<String, Stream> streams = new LinkedHashMap<>();
    private static final Map<String, String> config = new HashMap<>();
    private static final List<String[]> iceServers = new ArrayList<>();
    private static final List<String[]> sendIce = new ArrayList<>();
    private static final List<String[]> recvIce = new ArrayList<>();
    private static long nextHandle = 1;
    private static boolean connected;
    public static String url;
    public static String videoCodecs = "vp8,vp9,h264";
    private static File logDir;
    private static Field handleField;

    @RealObject
    private RoomService real;

    /** Forgets all state. Robolectric does not call this by itself for a custom shadow. */
    @Resetter
    public static void reset() {
        for (Member m : handles.values()) {
            stopAllStats(m);
        }
        handles.clear();
        rooms.clear();
        streams.clear();
        config.clear();
        iceServers.clear();
        sendIce.clear();
        recvIce.clear();
        nextHandle = 1;
        connected = false;
        url = null;
        logDir = null;
        videoCodecs = "vp8,vp9,h264";
    }

    // ------------------------------------------------------------------ helpers
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void tell(Member to, Consumer<RoomService.Observer> call) {
        if (to.ob != null) {
            post(() -> call.accept(to.ob));
        }
    }

    private static void rtcEvent(String id, int op, String msg) {
        post(() -> RoomService.onRtcEvent(id, op, msg));
    }

    private static IdName copy(IdName n) {
        return n == null ? null : new IdName(n.id, n.name);
    }

    private static MediaInfo copy(MediaInfo m) {
        return m == null ? null : new MediaInfo(m.audio, m.video, m.data);
    }

    private static List<Member> roomOf(String name) {
        return rooms.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Joined members of me's room other than me (empty when me has not joined). */
    private static List<Member> others(Member me) {
        List<Member> out = new ArrayList<>();
        if (me.joined) {
            for (Member m : roomOf(me.room)) {
                if (m != me) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** A joined member of me's room (self included) with that id, or null. */
    private static Member inRoom(Member me, String id) {
        if (me.joined && id != null) {
            for (Member m : roomOf(me.room)) {
                if (m.info.id.equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** "" or the local id name the local member; any other id a member of the room. */
    private static Member resolve(Member me, String rid) {
        return rid == null || rid.isEmpty() || rid.equals(me.info.id) ? me : inRoom(me, rid);
    }

    /** The members there get OnMemberEnter(m); m gets OnJoinRoom, then OnMemberEnter for each of them. */
    private static void join(Member m) {
        List<Member> room = roomOf(m.room);
        List<Member> there = new ArrayList<>(room);
        for (Member o : there) {
            tell(o, ob -> ob.OnMemberEnter(copy(m.info)));
        }
        room.add(m);
        m.joined = true;
        tell(m, ob -> ob.OnJoinRoom(0, copy(m.info)));
        for (Member o : there) {
            tell(m, ob -> ob.OnMemberEnter(copy(o.info)));
        }
    }

    /** Takes m out of its room; the others get OnMemberLeave(m). */
    private static void leave(Member m) {
        if (!m.joined) {
            return;
        }
        for (Member o : others(m)) {
            tell(o, ob -> ob.OnMemberLeave(copy(m.info)));
        }
        roomOf(m.room).remove(m);
        m.joined = false;
        stopAllStats(m);
    }

    private static void stopAllStats(Member m) {
        for (StatsTask t : m.stats.values()) {
            t.handler.removeCallbacks(t);
        }
        m.stats.clear();
    }

    /** The member behind the real object's nativeHandle, or null when released / unknown. */
    private Member me() {
        try {
            if (handleField == null) {
                handleField = RoomService.class.getDeclaredField("nativeHandle");
                handleField.setAccessible(true);
            }
            return handles.get(handleField.getLong(real));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reports one member's counters to the observer of the room that asked, every ms. */
    private static final class StatsTask implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Member owner;
        final String rid;
        final int ms;
        long lastSent;
        long lastRecv;

        StatsTask(Member owner, Member target, int ms) {
            this.owner = owner;
            this.rid = target.info.id;
            this.ms = ms;
            lastSent = target.bytesSent;
            lastRecv = target.bytesRecv;
        }

        @Override
        public void run() {
            Member t = resolve(owner, rid);
            if (owner.stats.get(rid) != this || handles.get(owner.handle) != owner || t == null) {
                // the target left, the room closed or the stats were replaced
                owner.stats.remove(rid, this);
                return;
            }
            MemberStats s = new MemberStats();
            s.bsSend = t.bytesSent;
            s.bsRecv = t.bytesRecv;
            s.send = (t.bytesSent - lastSent) * 1000.0 / ms;
            s.recv = (t.bytesRecv - lastRecv) * 1000.0 / ms;
            // every member speaks into this device's microphone
            s.volIn = (t.pub.audio && !t.mute) ? ShadowDeviceMgr.micLevel() : 0;
            s.volOut = s.volIn;
            lastSent = t.bytesSent;
            lastRecv = t.bytesRecv;
            if (owner.ob != null) {
                owner.ob.OnGotStats(copy(t.info), s);
            }
            handler.postDelayed(this, ms);
        }
    }

    // ------------------------------------------------------------------ log, config, connection
    @Implementation
    protected static boolean InitLog(String path, int rtc_level, int sdk_level) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        logDir = dir;
        return true;
    }

    @Implementation
    protected static void LogOut(String tag, String s) {
        Log.i(String.valueOf(tag), String.valueOf(s));
        if (logDir == null) {
            return;
        }
        try (FileWriter w = new FileWriter(new File(logDir, "rtc.log"), StandardCharsets.UTF_8, true)) {
            w.write(tag + ": " + s + "\n");
        } catch (IOException e) {
            Log.w("ShadowRoomService", "cannot write rtc.log", e);
        }
    }

    @Implementation
    protected static boolean SetConfigArgs(String cfg, String value) {
        config.put(cfg, value);
        return true;
    }

    @Implementation
    protected static String GetConfigArgs(String cfg) {
        String v = config.get(cfg);
        return v == null ? "" : v;
    }

    @Implementation
    protected static boolean Connect(String u, int wait_ms, boolean auto_reconnect) {
        if (u == null || u.isEmpty()) {
            return false;
        }
        url = u;
        connected = true;
        for (Member m : new ArrayList<>(handles.values())) {
            tell(m, RoomService.Observer::OnConnect);
            if (!m.joined && !m.closed) {
                join(m);
            }
        }
        return true;
    }

    @Implementation
    protected static boolean Disconnect() {
        boolean was = connected;
        connected = false;
        for (Member m : handles.values()) {
            tell(m, ob -> ob.OnDisconnect(0));
        }
        return was;
    }

    @Implementation
    protected static boolean isConnected() {
        return connected;
    }

    // ------------------------------------------------------------------ ICE and defaults
    private static int add(List<String[]> l, String u, String user, String pwd) {
        l.add(new String[] {u, user, pwd});
        return l.size();
    }

    private static int clear(List<String[]> l) {
        int n = l.size();
        l.clear();
        return n;
    }

    @Implementation
    protected static int AddIceServer(String u, String user, String pwd) {
        return add(iceServers, u, user, pwd);
    }

    @Implementation
    protected static int ClearIceServer() {
        return clear(iceServers);
    }

    @Implementation
    protected static int AddSendIce(String u, String user, String pwd) {
        return add(sendIce, u, user, pwd);
    }

    @Implementation
    protected static int ClearSendIce() {
        return clear(sendIce);
    }

    @Implementation
    protected static int AddRecvIce(String u, String user, String pwd) {
        return add(recvIce, u, user, pwd);
    }

    @Implementation
    protected static int ClearRecvIce() {
        return clear(recvIce);
    }

    /** True when codecs is a comma list whose every (trimmed, lower-cased) entry is in names. */
    private static boolean known(String codecs, Set<String> names) {
        if (codecs == null || codecs.trim().isEmpty()) {
            return false;
        }
        for (String c : codecs.split(",", -1)) {
            if (!names.contains(c.trim().toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected static boolean DefaultVideoCodec(String codes) {
        boolean ok = known(codes, VIDEO_CODECS);
        if (ok) {
            videoCodecs = codes;
        }
        return ok;
    }

    @Implementation
    protected static boolean DefaultAudioCodec(String codes) {
        return known(codes, AUDIO_CODECS);
    }

    @Implementation
    protected static boolean DefaultVideoParam(int width, int height, int bitrate) {
        return width > 0 && height > 0 && bitrate > 0;
    }

    // ------------------------------------------------------------------ handles
    @Implementation
    protected static long nativeCreateHande(RoomService.Observer ob, String room_type, int role_type, boolean auto_create) {
        long h = nextHandle++;
        String user = GetConfigArgs("userId");
        IdName info = new IdName("m" + h, user.isEmpty() ? "user" + h : user);
        Member m = new Member(h, info, ob, String.valueOf(room_type));
        handles.put(h, m);
        // a member made before Connect joins on the next Connect
        if (connected) {
            join(m);
        }
        return h;
    }

    @Implementation
    protected static long nativeGetHande() {
        return handles.isEmpty() ? 0 : handles.lastKey();
    }

    @Implementation
    protected static void nativeDestroyHande(long handle) {
        // silent for itself, OnMemberLeave for the others
        Member m = handles.remove(handle);
        if (m != null) {
            leave(m);
        }
    }

    // ------------------------------------------------------------------ room
    @Implementation
    protected void Close() {
        Member m = me();
        if (m == null || m.closed) {
            return;
        }
        m.closed = true;
        tell(m, ob -> ob.OnRoomClose(0));
        leave(m);
        m.pub.audio = false;
        m.pub.video = false;
    }

    @Implementation
    protected IdName getMyInfo() {
        Member m = me();
        return m == null ? null : copy(m.info);
    }

    @Implementation
    protected IdName getMember(String rid) {
        Member m = me();
        Member o = m == null ? null : inRoom(m, rid);
        return o == null ? null : copy(o.info);
    }

    @Implementation
    protected List<IdName> getMembers() {
        List<IdName> out = new ArrayList<>();
        Member m = me();
        if (m != null && m.joined) {
            for (Member o : roomOf(m.room)) {
                out.add(copy(o.info));
            }
        }
        return out;
    }

    /** One delivery of data: counts its UTF-8 bytes on both sides and posts OnRecvData. */
    private static void deliver(Member from, Member to, String data) {
        String d = data == null ? "" : data;
        int n = d.getBytes(StandardCharsets.UTF_8).length;
        from.bytesSent += n;
        to.bytesRecv += n;
        tell(to, ob -> ob.OnRecvData(copy(from.info), d));
    }

    @Implementation
    protected boolean SendTo(String remote, String data) {
        Member m = me();
        Member to = m == null ? null : inRoom(m, remote);
        if (to == null || to == m) {
            return false;
        }
        deliver(m, to, data);
        return true;
    }

    @Implementation
    protected boolean Broadcast(String data) {
        Member m = me();
        if (m == null || !m.joined) {
            return false;
        }
        for (Member o : others(m)) {
            deliver(m, o, data);
        }
        return true;
    }

    @Implementation
    protected boolean Publish(boolean audio, boolean video) {
        Member m = me();
        if (m == null || !m.joined) {
            return false;
        }
        m.pub.audio = audio;
        m.pub.video = video;
        int type = m.pubType();
        for (Member o : others(m)) {
            tell(o, ob -> ob.OnMemberOpen(copy(m.info), type));
        }
        return true;
    }

    @Implementation
    protected boolean UnPublish() {
        Member m = me();
        if (m == null || m.pubType() == 0) {
            return false;
        }
        int old = m.pubType();
        m.pub.audio = false;
        m.pub.video = false;
        for (Member o : others(m)) {
            tell(o, ob -> ob.OnMemberClose(copy(m.info), old));
        }
        return true;
    }

    /** A video preview runs the device's camera preview, which DeviceMgr.StopPreview ends. */
    @Implementation
    protected boolean Preview(boolean audio, boolean video) {
        Member m = me();
        if (m == null) {
            return false;
        }
        m.preview.audio = audio;
        m.preview.video = video;
        if (video) {
            ShadowDeviceMgr.setPreview(true);
        }
        return true;
    }

    @Implementation
    protected boolean UnPreview() {
        Member m = me();
        if (m == null || !(m.preview.audio || m.preview.video)) {
            return false;
        }
        if (m.preview.video) {
            ShadowDeviceMgr.setPreview(false);
        }
        m.preview.audio = false;
        m.preview.video = false;
        return true;
    }

    @Implementation
    protected boolean Mute(boolean mute) {
        Member m = me();
        if (m != null) {
            m.mute = mute;
        }
        return m != null;
    }

    @Implementation
    protected boolean is_mute() {
        Member m = me();
        return m != null && m.mute;
    }

    @Implementation
    protected boolean SetMemberMedia(String rid, MediaInfo cfg) {
        Member m = me();
        Member t = m == null || cfg == null ? null : resolve(m, rid);
        if (t == null) {
            return false;
        }
        if (t == m) {
            m.wanted = copy(cfg);
        } else {
            m.subs.put(t.info.id, copy(cfg));
        }
        return true;
    }

    @Implementation
    protected MediaInfo GetMemberMedia(String rid) {
        Member m = me();
        Member t = m == null ? null : resolve(m, rid);
        if (t == null) {
            return null;
        }
        return copy(t == m ? m.wanted : m.subs.get(t.info.id));
    }

    @Implementation
    protected boolean StartMemberStats(String rid, int ms) {
        Member m = me();
        Member t = m == null || ms <= 0 ? null : resolve(m, rid);
        if (t == null) {
            return false;
        }
        StatsTask task = new StatsTask(m, t, ms);
        StatsTask old = m.stats.put(t.info.id, task);
        if (old != null) {
            old.handler.removeCallbacks(old);
        }
        task.handler.postDelayed(task, ms);
        return true;
    }

    @Implementation
    protected boolean StopMemberStats(String rid) {
        Member m = me();
        if (m == null) {
            return false;
        }
        StatsTask t = m.stats.remove(rid == null || rid.isEmpty() ? m.info.id : rid);
        if (t != null) {
            t.handler.removeCallbacks(t);
        }
        return t != null;
    }

    @Implementation
    protected boolean SetupData(boolean update, boolean recv) {
        Member m = me();
        if (m == null) {
            return false;
        }
        m.pub.data = update;
        if (!m.joined) {
            return false;
        }
        int state = (update ? 1 : 0) | (recv ? 2 : 0);
        tell(m, ob -> ob.OnDataState(state));
        return true;
    }

    @Implementation
    protected void SetAudioParam(int mode, int mix_server) {
    }

    @Implementation
    protected void SetVideParam(int mode, int frame_rate, int bitrate) {
    }

    @Implementation
    protected boolean SetVideoDevice(int id) {
        Member m = me();
        if (m == null || id < 0) {
            return false;
        }
        m.videoDevice = id;
        return true;
    }

    @Implementation
    protected int GetVideoDevice() {
        Member m = me();
        return m == null ? 0 : m.videoDevice;
    }

    @Implementation
    protected boolean UpdateICE() {
        Member m = me();
        return m != null && m.joined && !(iceServers.isEmpty() && sendIce.isEmpty() && recvIce.isEmpty());
    }

    // ------------------------------------------------------------------ RTC streams
    private static String open(String rid, String group, MediaInfo cfg, boolean publisher) {
        if (rid == null || rid.isEmpty()) {
            return "";
        }
        String fail = null;
        if (streams.containsKey(rid)) {
            fail = "exists";
        } else if (!publisher && streams.values().stream().noneMatch(s -> s.publisher && s.group.equals(group))) {
            fail = "no publisher in " + group;
        }
        if (fail != null) {
            rtcEvent(rid, -1, fail);
            return "";
        }
        streams.put(rid, new Stream(String.valueOf(group), publisher, cfg == null ? new MediaInfo() : copy(cfg)));
        rtcEvent(rid, publisher ? 1 : 2, (publisher ? "publish " : "subscribe ") + group);
        return rid;
    }

    @Implementation
    protected static String rtcPublish(String rid, String id, MediaInfo cfg, int err) {
        return open(rid, id, cfg, true);
    }

    @Implementation
    protected static String rtcSubscribe(String rid, String id, MediaInfo cfg, int err) {
        return open(rid, id, cfg, false);
    }

    @Implementation
    protected static boolean rtcExist(String id) {
        return id != null && streams.containsKey(id);
    }

    @Implementation
    protected static MediaInfo rtcGetMedia(String id) {
        Stream s = id == null ? null : streams.get(id);
        return s == null ? null : copy(s.media);
    }

    @Implementation
    protected static boolean rtcSetMedia(String id, MediaInfo config) {
        Stream s = id == null ? null : streams.get(id);
        if (s == null || config == null) {
            return false;
        }
        s.media = copy(config);
        return true;
    }

    @Implementation
    protected static String rtcEcho(String id1, String id2, MediaInfo cfg) {
        if (!rtcExist(id1)) {
            return "";
        }
        rtcEvent(id1, 3, id2);
        return id2 == null ? "" : id2;
    }

    @Implementation
    protected static boolean rtcClose(String rid) {
        if (rid == null || streams.remove(rid) == null) {
            return false;
        }
        rtcEvent(rid, 0, "closed");
        return true;
    }

    @Implementation
    protected static boolean rtcCloseAll() {
        for (String rid : new ArrayList<>(streams.keySet())) {
            rtcClose(rid);
        }
        return true;
    }
}
