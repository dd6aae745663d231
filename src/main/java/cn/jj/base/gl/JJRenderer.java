/*
 * Implements the GLSurfaceView callbacks by passing the surface size and each frame to native
 * code. The native methods are static and package-private, so JJGLSurfaceView can queue key and
 * lifecycle calls onto the same thread.
 */
package cn.jj.base.gl;

import android.opengl.GLSurfaceView;

import cn.jj.base.util.JJUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface's size and frames to the engine.
 */
public class JJRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs on the GL thread after the surface is created and again on every resize, so
        // nativeInit may be called more than once with new sizes.
        nativeInit(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each frame holds JJUtil.sGLCallSignal, so other code that takes the same lock cannot
        // call into the engine in the middle of a frame.
        synchronized (JJUtil.sGLCallSignal) {
            nativeRender();
        }
    }

    static native void nativeInit(int width, int height);

    static native void nativeRender();

    static native void nativeOnPause();

    static native void nativeOnResume();

    static native void nativeKeyDown(int keyCode);
}
