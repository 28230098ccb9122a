/*
 * Stand-in for the player SDK's VORenderer. The native renderer does not exist here: every
 * native* method does nothing and no frame is drawn.
 */
package com.telvanex.voplayer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VORenderer implements GLSurfaceView.Renderer {

    void initialize() {}

    void setEnabled(boolean enabled) {}

    void nativeInit() {}

    void nativeFinish() {}

    void nativeFlushBuffers() {}

    void nativeWaitFramesAreRendered() {}

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {}

    @Override
    public void onDrawFrame(GL10 gl) {}
}
