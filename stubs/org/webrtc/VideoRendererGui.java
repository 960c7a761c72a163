/* Stand-in for WebRTC's GL renderer: no rendering here; it makes renderers. */
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {
    public static void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        // Runs now; WebRTC waits for the GL surface.
        eglContextReadyCallback.run();
    }

    public static VideoRenderer.Callbacks create(int x, int y, int width, int height,
                                                 RendererCommon.ScalingType scalingType, boolean mirror) {
        return new VideoRenderer.Callbacks() {
        };
    }
}
