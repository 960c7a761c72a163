/*
 * Stand-in for the native library's video manager (VideoMgr): one shared manager (static state) for
 * every VideoMgr instance, keeping numbered windows bound to MyViews and the member shown in each;
 * a window's member name is also set as its view's content description so it can be seen.
 */
package shadows;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galnenix.MyView;
import com.galnenix.VideoMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Arrays;

@Implements(VideoMgr.class)
public class ShadowVideoMgr {
    /** The model folder the manager was last set up with. */
    public static String modelPath;
    private static MyView[] views = new MyView[0];
    private static String[] names = new String[0];

    /** True when the model folder exists. */
    @Implementation
    protected boolean Setup(int mode, String path) {
        modelPath = path;
        return path != null && new File(path).isDirectory();
    }

    /** A new layout of count windows; views already bound to windows below count stay bound. */
    @Implementation
    protected void InitLayout(int layout, int count) {
        synchronized (ShadowVideoMgr.class) {
            ClearVideoName();
            views = Arrays.copyOf(views, Math.max(0, count));
            names = new String[views.length];
        }
    }

    @Implementation
    protected void SetWindow(int index, MyView view) {
        synchronized (ShadowVideoMgr.class) {
            if (index < 0 || index >= views.length) {
                return;
            }
            views[index] = view;
            if (view != null) {
                view.setContentDescription(names[index]);
            }
        }
    }

    private static synchronized MyView view(int index) {
        return index < 0 || index >= views.length ? null : views[index];
    }

    @Implementation
    protected Rect GetVideoRect(int index) {
        MyView v = view(index);
        if (v == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams && lp.width >= 0 && lp.height >= 0) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) lp;
            return new Rect(p.leftMargin, p.topMargin, p.leftMargin + p.width, p.topMargin + p.height);
        }
        return new Rect(v.getLeft(), v.getTop(), v.getLeft() + v.getWidth(), v.getTop() + v.getHeight());
    }

    @Implementation
    protected void SetVideoName(int index, String name) {
        synchronized (ShadowVideoMgr.class) {
            if (index < 0 || index >= names.length) {
                return;
            }
            names[index] = name;
            if (views[index] != null) {
                views[index].setContentDescription(name);
            }
        }
    }

    @Implementation
    protected int GetVideo(String name, int from) {
        synchronized (ShadowVideoMgr.class) {
            for (int i = Math.max(0, from); name != null && i < names.length; i++) {
                if (name.equals(names[i])) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Implementation
    protected void ClearVideoName() {
        synchronized (ShadowVideoMgr.class) {
            for (int i = 0; i < names.length; i++) {
                names[i] = null;
                if (views[i] != null) {
                    views[i].setContentDescription(null);
                }
            }
        }
    }

    @Implementation
    protected void SetVideoVisible(int index, boolean visible) {
        MyView v = view(index);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
