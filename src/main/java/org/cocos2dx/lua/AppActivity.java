/*
 * A Cocos2d-x activity that doubles as a test harness for a RoomService media session. onCreate
 * first sets up WebRTC logging, globals, the default codec and capture devices, then overlays two
 * MyView windows bound to VideoMgr slots 0 and 1, plus test buttons. Clicking window 0 toggles
 * joining and leaving a room. RoomService callbacks bind the joined member IDs to the two slots.
 * onResume and onPause publish and unpublish through the RoomService singleton, and the back key
 * must be pressed twice within two seconds to exit.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnenix.DeviceMgr;
import com.galnenix.IdName;
import com.galnenix.MainAppActivity;
import com.galnenix.MediaInfo;
import com.galnenix.MemberStats;
import com.galnenix.MyView;
import com.galnenix.RTCAudioEngine;
import com.galnenix.RoomService;
import com.galnenix.VideoMgr;
import com.galnenix.app.shell.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

public class AppActivity extends Cocos2dxActivity implements RoomService.Observer
{

    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 72;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;

    static String hostIPAdress = "0.0.0.0";

    public static String TAG = "JQTest";
    /**
     * Non-null only while a call is active; onCallHangUp creates it and disposes of it.
     */
    RoomService room;

    private VideoRenderer.Callbacks remoteRender;
    private VideoRenderer.Callbacks localRender;

    private MediaInfo myMedia = new MediaInfo();

    VideoMgr vMgr;
    /**
     * Tracks whether DeviceMgr preview is running so the PrevTest button can toggle it.
     */
    boolean preview;

    /**
     * Acts as a toggle. With an active room it disposes of it, clears the field and returns;
     * otherwise it builds a new RoomService with this activity as its observer, then connects to
     * the host from resources on port 8088.
     */
    public void onCallHangUp()
    {
        if(room != null){
            Log.i(TAG,"onCallHangUp");
            room.dispose();
            room = null;
            return;
        }

        Log.i(TAG,"onStartCall");
        room = new RoomService("test_01",1234,true,this);

        RoomService.Connect(getString(R.string.room_host), 8088, false);
    }


    /**
     * Set in setupRTC from the capture-device list and used by the window-1 click handler to cycle
     * devices.
     */
    int cameraCount;

    public void onCameraSwitch()
    {
        Log.i(TAG,"onCameraSwitch");
    }

    /**
     * Runs once from setupUI after both windows are registered with vMgr, calling its slot methods
     * on slots 0 and 1 and leaving slot 0 set visible.
     */
    public void vMgrTest(){

        vMgr.GetVideoRect(1);
        String name = "123";
        vMgr.SetVideoName(1,name);
        vMgr.GetVideo(name,0);
        vMgr.ClearVideoName();
        vMgr.SetVideoVisible(0,false);
        vMgr.SetVideoVisible(0,true);
    }

    /**
     * Adds a full-screen RelativeLayout on top of the Cocos2d-x content, holding two video windows
     * and two buttons.
     */
    public void setupUI(){

        RelativeLayout layout = new RelativeLayout(this);
        addContentView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        MyView mv0 = new MyView(getContext());
        MyView mv1 = new MyView(getContext());

        layout.addView(mv0);
        layout.addView(mv1);

        Display mDisplay = getWindowManager().getDefaultDisplay();
        int w = mDisplay.getWidth();
        int h = mDisplay.getHeight();
        // The big window is a quarter of the display width at a 4:3 ratio, and the small one is
        // half that size. For example, a 1280-wide display gives w=320 and h=240 for mv0, and
        // 160x120 for mv1.
        w /= 4;
        h = w * 3/4;
        mv0.SetRect(new Rect(0,0,w ,h));
        mv1.SetRect(new Rect(0,0,w/2,h/2));

        mv0.setBackgroundResource(R.drawable.corner_bg);
        mv0.SetRound(30);

        vMgr = new VideoMgr();
        // The two SetWindow calls below fill slots 0 and 1, which the member callbacks later name.
        vMgr.InitLayout(0,2);
        vMgr.SetWindow(0, mv0);
        vMgr.SetWindow(1, mv1);

        vMgrTest();

        mv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the large window starts a call, or ends the current one.
                vMgr.GetVideoRect(1);
                onCallHangUp();
            }
        });
        mv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"click View1");
                // Cycle to the next capture device
                if(room != null && cameraCount > 1){
                    // Wraps to the first device after the last one; with cameraCount 2 and current
                    // device 1, (1+1)%2 selects 0. The cameraCount > 1 guard also keeps the modulo
                    // from running with a zero count.
                    int nCapDev = (room.GetVideoDevice()+1)%cameraCount;
                    room.SetVideoDevice(nCapDev);
                }
            }
        });

        Button btn = new Button(AppActivity.this);
        btn.setText("Mp3Test");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"clicked Mp3Test");
                // Plays a fixed file path once at full volume and logs the play id when playback
                // ends.
                RTCAudioEngine.play2d("/sdcard/test2.mp3", false, 1.0f, new RTCAudioEngine.EndCallbak() {
                    @Override
                    public void onPlayEnd(int id) {
                        Log.i(TAG,"onPlayend " +id);
                    }
                });
            }
        });
        layout.addView(btn);
        btn = new Button(AppActivity.this);
        btn.setText("PrevTest");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"Camera Preview Test");
                if(preview){
                    DeviceMgr.StopPreview();
                    preview = false;
                }else{
                    // Stores StartPreview's result, so a failed start leaves preview false and the
                    // next click tries again.
                    preview = DeviceMgr.StartPreview(CameraEnumerationAndroid.getNameOfFrontFacingDevice(), 352, 288, 30);
                }
            }
        });
        layout.addView(btn);
    }
    private void createSurfaceView(ViewGroup layout){
        GLSurfaceView   videoView = new GLSurfaceView(getContext());
        layout.addView(videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        VideoRendererGui.setView(videoView, new Runnable() {
            @Override
            public void run() {

            }
        });

        RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        // Create video renderers.
        remoteRender = VideoRendererGui.create(
                REMOTE_X, REMOTE_Y,
                REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false /*mirror*/);
        localRender = VideoRendererGui.create(
                LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING,
                LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, true /*mirror*/);
    }

    /**
     * Logs each capture device as its id and name separated by a tab, under the tag "Device".
     */
    private void DumpDevs(List<IdName> devs ){
        for(int i = 0;i < devs.size();i ++){
            IdName dev = devs.get(i);
            Log.i("Device", dev.id + "\t" + dev.name);
        }
    }

    /**
     * Called from onCreate before setupUI, so cameraCount and the default capture device are set
     * before any window can be clicked.
     */
    protected void setupRTC()
    {
        Logging.enableTracing(
                "logcat:", EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT), Logging.Severity.LS_INFO);

        PeerConnectionFactory.initializeAndroidGlobals(
                getContext(), true, true, true);

        // RoomService logs go to a "log" folder under the app-specific external files directory.
        String rootdir = getExternalFilesDir(null).getAbsolutePath();
        RoomService.InitLog(rootdir + "/log", 2, 5);

        // H.264 becomes the default codec only when a hardware H.264 encoder is reported;
        // otherwise RoomService keeps its own default.
        if (MediaCodecVideoEncoder.isH264HwSupported()) {
            RoomService.DefaultVideoCodec("h264");
        }

        List<IdName>  lstDev = DeviceMgr.GetVideoCaptureDevices();
        DumpDevs(lstDev);
        cameraCount = lstDev.size();
        // The front-facing camera becomes the default device, matching the device PrevTest opens.
        DeviceMgr.SetDefaultVideoDevice(CameraEnumerationAndroid.getNameOfFrontFacingDevice());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate must run first so that addContentView in setupUI layers the controls over
        // the Cocos2d-x view.
        super.onCreate(savedInstanceState);

        setupRTC();
        setupUI();
    }


    private void ReactTest(){
        Button btn = new Button(getContext());
        btn.setText("GoTo React");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Cocos2dxActivity.getContext(),MainAppActivity.class);
                startActivity(intent);
            }
        });
        addContentView(btn, new LinearLayout.LayoutParams(200,100));
    }

    protected void onResume(){
        super.onResume();
        // Goes through the RoomService singleton rather than the room field, so it does nothing
        // when no session exists.
        RoomService pRS = RoomService.Instance();
        if (pRS != null)
        {
            pRS.Publish(true, true);
        }
    }

    protected void onPause(){
        super.onPause();
        RoomService pRS = RoomService.Instance();
        if (pRS != null)
        {
            // Before unpublishing, passes an empty member id with the default-constructed myMedia.
            pRS.SetMemberMedia("",myMedia);
            pRS.UnPublish();
        }
    }

    private long exitTime = 0;
    public void onBackPressed() {
        // exitTime starts at 0, so the first press always shows the toast. Example: a press at
        // t=10000 ms shows the toast, a press at 11500 (1500 ms later) finishes and ends the
        // process, and a press at 12500 instead (2500 ms later) shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.click_twice_exit),
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down is routed to onBackPressed and consumed by returning true; every other
        // key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            ArrayList<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try
            {
                int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
                networkTypes.add(TYPE_ETHERNET);
            }
            catch (NoSuchFieldException nsfe)
            {
            }
            catch (IllegalAccessException iae)
            {
                throw new RuntimeException(iae);
            }
            if (networkInfo != null && networkTypes.contains(networkInfo.getType()))
            {
                return true;
            }
        }
        return false;
    }

    public String getHostIpAddress()
    {
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipString = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        return ipString;
    }

    public static String getLocalIpAddress()
    {
        return hostIPAdress;
    }



    //========================================================================================================
    // 回调
    //----------------------------------------------------------------------------------
    @Override
    public void OnMemberEnter(IdName mb)
    {
        Log.i(TAG,"OnMemberEnter " + mb.id + "," + mb.name);
        // Requests media for the new member with all three MediaInfo flags set, and shows that
        // member in slot 0, the large window.
        room.SetMemberMedia(mb.id, new MediaInfo(true, true, true));
        vMgr.SetVideoName(0,mb.id);
    }

    @Override
    public void OnMemberLeave(IdName mb)
    {
        Log.i(TAG,"OnMemberLeave " + mb.id + "," + mb.name);
    }

    //----------------------------------------------------------------------------------
    // 成员状态变化
    @Override
    public void OnMemberOpen(IdName mb, int mType)
    {
        Log.i(TAG,"OnMemberOpen " + mb.id + "," + mb.name);
    }

    @Override
    public void OnMemberClose(IdName mb, int mType)
    {
        Log.i(TAG,"OnMemberClose " + mb.id + "," + mb.name);
    }

    @Override
    public void OnMemberSwitch(IdName mb, int mType)
    {
        Log.i(TAG,"OnMemberSwitch " + mb.id + "," + mb.name);
    }

    @Override
    public void OnRoomClose(int type)
    {
        Log.i(TAG,"OnRoomClose " + type);
    }

    @Override
    public void OnJoinRoom(int code, IdName mb)
    {
        Log.i(TAG,"OnJoinRoom " + code + " "+ mb.id + "," + mb.name);
        // Once the room is joined, local media is published and the local member's id is shown in
        // slot 1, the small window.
        room.Publish(true, true);
        vMgr.SetVideoName(1,mb.id);
    }

    @Override
    public void OnGotStats(IdName mb, MemberStats stats)
    {
        Log.i(TAG,"OnGotStats " + mb.id + "," + mb.name);
    }

    @Override
    public void OnConnect()
    {
        Log.i(TAG,"OnConnect");
    }

    @Override
    public void OnDisconnect(int code)
    {
        Log.i(TAG,"OnDisconnect " + code);
    }

    @Override
    public void OnRecvData(IdName mb, String msg)
    {
        Log.i(TAG,"OnRecvData " + mb.id + "," + mb.name + " msg " + msg);
    }

    @Override
    public void OnDataState(int code)
    {
        Log.i(TAG,"OnDataState");
    }

}
