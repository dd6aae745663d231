/*
 * A GLSurfaceView that passes key presses, pause and resume to the native renderer by queueing
 * them onto the GL thread, so the engine is called only from the thread that draws. createRenderer
 * asks for OpenGL ES 2.0, which has to happen before setRenderer, and GLSurfaceView accepts
 * setRenderer only once per view.
 */
package cn.jj.base.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.jj.base.JJActivity;

/**
 * The surface the engine draws the game on. Keys and pauses reach the engine on the GL thread.
 */
public class JJGLSurfaceView extends GLSurfaceView {

    public JJGLSurfaceView(Context context, JJActivity activity, RelativeLayout layout) {
        super(context);
        // The activity and layout arguments are not kept; being focusable in touch mode lets the
        // view receive key events.
        setFocusableInTouchMode(true);
    }

    public void createRenderer() {
        setEGLContextClientVersion(2);
        setRenderer(new JJRenderer());
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                JJRenderer.nativeKeyDown(keyCode);
            }
        });
        // Every key is reported as consumed, Back included, before the engine has handled it.
        return true;
    }

    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                JJRenderer.nativeOnPause();
            }
        });
        // The pause event is queued before super.onPause pauses the GL thread.
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume runs in the opposite order: the GL thread restarts first, and then the engine is
        // told.
        super.onResume();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                JJRenderer.nativeOnResume();
            }
        });
    }
}
