/*
 * Tests RtcController against ShadowRoomService, and each test first resets the shadow's shared
 * state. The tests cover connecting, ICE server lists, config arguments, log upload, rooms and
 * their members, data messages, publishing, preview, member statistics and standalone rtc streams.
 * Results and events are checked in call order, with idle or idleFor advancing the main looper
 * wherever events are posted asynchronously. m builds the audio/video/data media map that several
 * calls take, and n counts the recorded events with a given name.
 */
package apptests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.facebook.react.bridge.WritableNativeMap;
import com.galnenix.ReactNativeBridge.DeviceMgrController;
import com.galnenix.ReactNativeBridge.RtcController;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import shadows.ShadowRoomService;

public class RtcControllerTest extends AppTestBase {
    /**
     * The three keys audio, video and data are all set. rtcStreams shows that a map holding only
     * "audio" makes rtcPublish throw.
     */
    static WritableNativeMap m(boolean a, boolean vd, boolean d) {
        WritableNativeMap x = new WritableNativeMap();
        x.putBoolean("audio", a);
        x.putBoolean("video", vd);
        x.putBoolean("data", d);
        return x;
    }

    /**
     * Recorded events start with their name followed by a space, so "OnGotStats " counts only that
     * event and not others sharing the prefix.
     */
    long n(String name) {
        return events.stream().filter(e -> e.startsWith(name + " ")).count();
    }

    @Test
    public void connectionAndConfig() throws Exception {
        ShadowRoomService.reset();
        RtcController rc = module("RtcController");
        // Room 3 exists before Connect, so the OnConnect and OnDisconnect events carry roomId 3.
        v(p -> rc.newRoom("r", 3, false, p));
        ok(p -> rc.Connect("wss://h", 1000, true, p));
        ok(p -> rc.isConnected(p));
        idle();
        assertEquals(3, event("OnConnect").getInt("roomId"));
        ok(p -> rc.Disconnect(p));
        assertEquals(false, v(p -> rc.isConnected(p)));
        idle();
        assertEquals(3, event("OnDisconnect").getInt("roomId"));
        // The first add ignores its result. After the second add the list holds two servers, and
        // clearing also reports 2.
        rc.AddIceServer("stun:a", "", "", new Result());
        assertEquals(2, v(p -> rc.AddIceServer("turn:b", "u", "w", p)));
        assertEquals(2, v(p -> rc.ClearIceServer(p)));
        // The send and receive ICE lists are separate from the general list, so each holds only
        // the one server added to it.
        assertEquals(1, v(p -> rc.AddSendIce("turn:s", "u", "w", p)));
        assertEquals(1, v(p -> rc.ClearSendIce(p)));
        assertEquals(1, v(p -> rc.AddRecvIce("turn:r", "u", "w", p)));
        assertEquals(1, v(p -> rc.ClearRecvIce(p)));
        ok(p -> rc.DefaultVideoCodec("h264", p));
        ok(p -> rc.DefaultAudioCodec("opus", p));
        ok(p -> rc.DefaultVideoParam(1280, 720, 1500, p));
        ok(p -> rc.setConfigArgs("k", "v", p));
        assertEquals("v", v(p -> rc.getConfigArgs("k", p)));
        assertEquals("2.2.0", v(p -> rc.VersionString(p)));
        // An empty user id is rejected with -1. A non-empty one succeeds and is stored as the
        // "userId" config argument.
        assertEquals(-1, v(p -> rc.UploadLog("", p)));
        assertEquals(0, v(p -> rc.UploadLog("u7", p)));
        assertEquals("u7", v(p -> rc.getConfigArgs("userId", p)));
        Result out = new Result();
        rc.LogOut("bye", out);
        // LogOut must settle its result at once, and write its message under the "React" log tag.
        assertTrue(out.settled);
        assertTrue(ShadowLog.getLogsForTag("React").stream().anyMatch(l -> l.msg.equals("bye")));
    }

    @Test
    public void rooms() throws Exception {
        ShadowRoomService.reset();
        RtcController rc = module("RtcController");
        rc.Connect("wss://h", 1000, true, new Result());
        assertEquals(7, v(p -> rc.newRoom("r", 7, false, p)));
        idle();
        // a is the local member's id in room 7, taken from the join event.
        String a = event("OnJoinRoom").getJSONObject("member").getString("id");
        assertEquals(7, event("OnJoinRoom").getInt("roomId"));
        assertTrue(v(p -> rc.getMyInfo(7, p)).toString().contains(a));
        v(p -> rc.newRoom("r", 8, false, p));
        idle();
        // Joining room 8 announces each room's local member to the other room: room 7 sees the
        // member b and room 8 sees a, so two enter events are emitted.
        assertEquals(2, n("OnMemberEnter"));
        // The earliest enter event is parsed by stripping its 14-character prefix "OnMemberEnter "
        // to leave the JSON.
        JSONObject told = new JSONObject(events.stream().filter(e -> e.startsWith("OnMemberEnter ")).findFirst().get().substring(14));
        assertEquals(7, told.getInt("roomId"));
        String b = told.getJSONObject("member").getString("id");
        assertEquals(8, event("OnMemberEnter").getInt("roomId"));
        assertEquals(a, event("OnMemberEnter").getJSONObject("member").getString("id"));
        assertEquals(2, new JSONArray("" + v(p -> rc.getMembers(8, p))).length());
        assertTrue(v(p -> rc.getMember(8, a, p)).toString().contains(a));
        ok(p -> rc.SendTo(8, a, "hi", p));
        idle();
        // The message sent from room 8 to a arrives with b, room 8's local member, as its sender.
        assertEquals("hi", event("OnRecvData").getString("data"));
        assertEquals(b, event("OnRecvData").getJSONObject("member").getString("id"));
        DeviceMgrController d = module("DeviceMgrController");
        ok(p -> rc.Publish(8, false, true, p));
        idle();
        // Publishing in room 8 is reported to room 7 as member-open code 1.
        assertEquals(7, event("OnMemberOpen").getInt("roomId"));
        assertEquals(1, event("OnMemberOpen").getInt("code"));
        ok(p -> rc.Preview(8, false, true, p));
        // While room 8 previews, the device manager reports that it has no preview of its own to
        // stop. A second UnPreview finds nothing left to undo.
        assertEquals(false, v(p -> d.StopPreview(p)));
        ok(p -> rc.UnPreview(8, p));
        assertEquals(false, v(p -> rc.UnPreview(8, p)));
        // A one-element array lets the recorder callback see the switch from silence to tone made
        // later in the test.
        boolean[] tone = {false};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] x, int off, int len, boolean blocking) {
                for (int i = off; i < off + len; i++) x[i] = (byte) (tone[0] ? i % 2 * 64 : 0);
                return len;
            }
        });
        int rec = (Integer) v(p -> rc.StartMicRecord(activity.getCacheDir() + "/s.wav", 0, 1, 16000, p));
        ok(p -> rc.StartMemberStats(8, b, 1000, p));
        // Statistics run every 1000 ms, so 2500 ms of looper time yields two events. Both report
        // volIn 0 while the recorder produces silence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, n("OnGotStats"));
        assertEquals(8, event("OnGotStats").getInt("roomId"));
        assertEquals(b, event("OnGotStats").getJSONObject("member").getString("id"));
        assertEquals(0, event("OnGotStats").getJSONObject("stats").getInt("volIn"));
        tone[0] = true;
        // Waits up to 500 × 10 ms until the recorder level reflects the tone. One more second then
        // yields a third stats event whose volOut is above 0.
        for (int i = 0; i < 500 && (Integer) v(p -> d.GetRecordLevel(rec, p)) == 0; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(event("OnGotStats").getJSONObject("stats").getInt("volOut") > 0);
        ok(p -> rc.StopMicRecord(rec, p));
        ok(p -> rc.StopMemberStats(8, b, p));
        // After StopMemberStats, three more seconds pass with no new event, so the count stays at
        // 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, n("OnGotStats"));
        ok(p -> rc.UnPublish(8, p));
        ok(p -> rc.Mute(8, true, p));
        ok(p -> rc.is_mute(8, p));
        ok(p -> rc.SetMemberMedia(8, a, m(true, false, true), p));
        assertEquals("{\"audio\":true,\"video\":false,\"data\":true}", "" + v(p -> rc.GetMemberMedia(8, a, p)));
        ok(p -> rc.SetupData(8, true, true, p));
        ok(p -> rc.SetAudioParam(8, 1, 0, p));
        ok(p -> rc.SetVideParam(8, 1, 15, 800, p));
        ok(p -> rc.SetVideoDevice(8, 1, p));
        assertEquals(1, v(p -> rc.GetVideoDevice(8, p)));
        rc.AddIceServer("stun:a", "", "", new Result());
        ok(p -> rc.UpdateICE(8, p));
        ok(p -> rc.delRoom(8, p));
        idle();
        // Deleting room 8 removes b, and room 7 is told so. Room 7 itself keeps the local member
        // a.
        assertEquals(b, event("OnMemberLeave").getJSONObject("member").getString("id"));
        assertTrue(v(p -> rc.getMyInfo(7, p)).toString().contains(a));
        ok(p -> rc.closeRoom(7, p));
        idle();
        assertEquals(7, event("OnRoomClose").getInt("roomId"));
        ok(p -> rc.delRoom(7, p));
        // A second delete of room 7 fails. Calls on the deleted room then return false, -1, an
        // empty object or an empty array.
        assertEquals(false, v(p -> rc.delRoom(7, p)));
        assertEquals(false, v(p -> rc.Publish(7, true, true, p)));
        assertEquals(-1, v(p -> rc.GetVideoDevice(7, p)));
        assertEquals("{}", "" + v(p -> rc.getMyInfo(7, p)));
        assertEquals("[]", "" + v(p -> rc.getMembers(7, p)));
    }

    @Test
    public void rtcStreams() throws Exception {
        ShadowRoomService.reset();
        RtcController rc = module("RtcController");
        assertEquals("p1", v(p -> rc.rtcPublish("p1", "g", m(true, true, false), 0, p)));
        assertEquals("s1", v(p -> rc.rtcSubscribe("s1", "g", m(true, false, false), 0, p)));
        idle();
        assertEquals("s1", event("onRtcEvent").getString("id"));
        // Publish and subscribe each emit one onRtcEvent, and the later one carries the
        // subscription id s1.
        assertEquals(2, n("onRtcEvent"));
        ok(p -> rc.rtcExist("p1", p));
        ok(p -> rc.rtcSetMedia("p1", m(false, true, true), p));
        assertEquals("{\"audio\":false,\"video\":true,\"data\":true}", "" + v(p -> rc.rtcGetMedia("p1", p)));
        // rtcEcho returns the payload it was given.
        assertEquals("x", v(p -> rc.rtcEcho("p1", "x", m(true, true, true), p)));
        ok(p -> rc.rtcClose("p1", p));
        assertEquals(false, v(p -> rc.rtcExist("p1", p)));
        // rtcCloseAll also removes the subscription s1, which was never closed on its own.
        ok(p -> rc.rtcCloseAll(p));
        assertEquals(false, v(p -> rc.rtcExist("s1", p)));
        WritableNativeMap bad = new WritableNativeMap();
        bad.putBoolean("audio", true);
        assertThrows(RuntimeException.class, () -> rc.rtcPublish("p2", "g", bad, 0, new Result()));
    }
}
