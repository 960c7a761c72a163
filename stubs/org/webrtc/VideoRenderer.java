/* Stand-in for WebRTC's VideoRenderer: what a renderer is handed frames through. */
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }
}
