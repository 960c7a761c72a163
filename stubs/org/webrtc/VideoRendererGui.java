/* Stand-in for WebRTC's GL renderer: no rendering here; it keeps the view and makes renderers. */
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {
    private static GLSurfaceView surface;

    public static void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        surface = view;
        eglContextReadyCallback.run();
    }

    public static VideoRenderer.Callbacks create(int x, int y, int width, int height,
                                                 RendererCommon.ScalingType scalingType, boolean mirror) {
        return new VideoRenderer.Callbacks() {
        };
    }
}
