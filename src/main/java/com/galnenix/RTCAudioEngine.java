package com.galnenix;

/**
 * Java face of the native sound effect player, in the same native library as RoomService.
 */
public class RTCAudioEngine {
    public interface EndCallbak {
        public void onPlayEnd(int id);
    }

    public static native void init();
    /**
     * cb is told the id of the sound that ended.
     */
    public static native int play2d(String path, boolean loop, float volume, EndCallbak cb);
}
