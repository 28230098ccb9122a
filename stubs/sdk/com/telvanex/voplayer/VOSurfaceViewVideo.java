/*
 * Stand-in for the player SDK's VOSurfaceViewVideo: the video area of a VOSurfaceView. It holds
 * one VideoSurfaceView whose holder reports the surface; frames, subtitles and ads are not drawn.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;

/**
 * Readiness means only that the holder's surface exists and is valid. Aspect ratio, size and the
 * secure flag pass on to the inner VideoSurfaceView, getGLView gives null, and the source size and
 * pixel ratio stay zero.
 */
class VOSurfaceViewVideo extends FrameLayout {

    private final VideoSurfaceView surfaceView;

    VOSurfaceViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new VideoSurfaceView(context, attrs);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }

    boolean isSurfaceValid() {
        Surface surface = getHolder().getSurface();
        return surface != null && surface.isValid();
    }

    boolean isReady() {
        return isSurfaceValid();
    }

    View getVideoView() {
        return surfaceView;
    }

    VideoSurfaceView getVideoSurfaceView() {
        return surfaceView;
    }

    VOSurfaceViewOpenGL getGLView() {
        return null;
    }

    void setAspectRatio(float ratio) {
        surfaceView.setAspectRatio(ratio);
    }

    void setSize(int width, int height) {
        surfaceView.setViewSize(width, height);
    }

    void setSecure(boolean secure) {
        surfaceView.setSecure(secure);
    }

    // Nothing is decoded, so the source size and pixel ratio stay unknown.
    int getSourceWidth() { return 0; }

    int getSourceHeight() { return 0; }

    float getPixelRatio() { return 0; }

    // Drawing and overlays: nothing to draw.

    void setParentSurface(VOSurfaceView parent) {}

    void setDisplayMode(int mode) {}

    void setPosition(int x, int y, int mode) {}

    void setLimits(int top, int bottom) {}

    void renderFrame(ByteBuffer pixels, int width, int height, int widthStride, int heightStride) {}

    void showSubtitle(int id, int type, VOSubtitle subtitle) {}

    void removeSubtitle(int id) {}

    void clearAllSubtitles() {}

    void setStyleSheet(String localPath) {}

    void setSubtitleCustomCSSStyling(String css) {}

    void setAdInformation(VOPlayer.AdInformation adInformation) {}

    void enableUIOnTop(boolean enabled) {}

    void setUIOnTop(boolean onTop) {}

    void hidePlayerLayouts() {}

    void registerHandler(int id, Handler handler) {}

    void addListener(Handler handler) {}

    void removeListener(Handler handler) {}

    void sendToHandler(Handler handler, Object object) {}

    void resetVideo() {}

    void releaseVideo() {}
}
