package com.galnenix;

import android.graphics.Rect;

/**
 * Java face of the native video manager, which shows named members' video in numbered windows;
 * every instance drives the same native manager.
 */
public class VideoMgr {
    /**
     * All methods are native and need their library loaded before the first call.
     */
    public native boolean Setup(int mode, String modelPath);
    public native void InitLayout(int layout, int count);
    /**
     * AppActivity binds windows only after InitLayout, using indices below its count.
     */
    public native void SetWindow(int index, MyView view);
    public native Rect GetVideoRect(int index);
    public native void SetVideoName(int index, String name);
    public native int GetVideo(String name, int from);
    public native void ClearVideoName();
    public native void SetVideoVisible(int index, boolean visible);
}
