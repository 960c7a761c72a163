package com.galnenix;

/**
 * Which media a member or stream carries; all off by default.
 */
public class MediaInfo {
    public boolean audio;
    public boolean video;
    public boolean data;

    /**
     * All three flags are false.
     */
    public MediaInfo() {
    }

    public MediaInfo(boolean audio, boolean video, boolean data) {
        this.audio = audio;
        this.video = video;
        this.data = data;
    }
}
