/*
 * Keeps the view size, video frame size, pixel aspect ratio and scaling mode, and derives from
 * them the margins between the scaled video and the view edges. updateLayout does the math when a
 * frame size arrives, and setViewSize reruns it with the stored frame size, so the two calls may
 * come in either order. The margins are only stored; callers read them through the getters.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

final class VideoSurfaceView
        extends SurfaceView {

    // ===========================================================
    // Fields
    // ===========================================================

    private static String TAG = "VOSurfaceViewMediaCodec";

    private int viewWidth = 0;

    private int viewHeight = 0;

    private int letterboxBottom = 0;

    private int letterboxTop = 0;

    private int letterboxLeft = 0;

    private int letterboxRight = 0;

    /**
     * Stays -1 until a valid frame size arrives, so setViewSize before that leaves all margins at
     * 0.
     */
    private int frameWidth = -1;

    private int frameHeight = -1;

    /**
     * Multiplies the frame width to give the displayed width.
     */
    private float aspectRatio = 1.f;

    private int scalingMode = 0;

    // ==================================================================================
    // Constructors
    // ==================================================================================

    protected VideoSurfaceView(Context context, AttributeSet aStyleAttrs) {
        super(context, aStyleAttrs);
    }

    protected final int getLetterboxBottom() {
        return this.letterboxBottom;
    }

    protected final void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    protected final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        updateLayout(this.scalingMode, this.frameWidth, this.frameHeight);
    }

    // computes the letterbox margins for the scaling mode and frame size
    protected final void updateLayout(int scalingMode, int frameWidth, int frameHeight) {
        // Non-positive frame sizes are ignored, keeping the previous margins and mode; a negative
        // scalingMode keeps the stored mode.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        if (scalingMode >= 0) {
            this.scalingMode = scalingMode;
        }

        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        int temwidth = (int) (frameWidth * this.aspectRatio);

        switch (this.scalingMode) {
            case 0:
                // fit the frame inside the view
                if (viewWidth * frameHeight > viewHeight * temwidth) {
                    this.letterboxTop = 0;
                    this.letterboxBottom = 0;
                    this.letterboxLeft = (viewWidth - (viewHeight * temwidth) / frameHeight) / 2;
                    this.letterboxRight = letterboxLeft;
                } else {
                    this.letterboxTop = (viewHeight - (viewWidth * frameHeight) / temwidth) / 2;
                    this.letterboxBottom = letterboxTop;
                    this.letterboxLeft = 0;
                    this.letterboxRight = 0;
                }
                break;

            case 2:
                // fill the view, margins may be negative
                if (viewHeight * temwidth > viewWidth * frameHeight) {
                    this.letterboxTop = 0;
                    this.letterboxBottom = this.letterboxTop;
                    this.letterboxLeft = (int) (viewWidth - (double) (viewHeight) * temwidth / frameHeight) / 2;
                    this.letterboxRight = this.letterboxLeft;
                } else {
                    this.letterboxTop = (int) (viewHeight - (double) (viewWidth) * frameHeight / temwidth) / 2;
                    this.letterboxBottom = this.letterboxTop;
                    this.letterboxLeft = 0;
                    this.letterboxRight = this.letterboxLeft;
                }
                break;
            default:
                // Any mode other than 0 or 2 leaves the video without margins.
                this.letterboxTop = 0;
                this.letterboxBottom = 0;
                this.letterboxLeft = 0;
                this.letterboxRight = 0;
                break;
        }
    }

    protected final void requestSizeFromLayout() {
        // SurfaceHolder.setSizeFromLayout makes the surface buffer follow the view's layout size.
        if (getHolder() != null)
            getHolder().setSizeFromLayout();
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onCreate() {
    }

    public final void onDestroy() {
    }

    protected final int getLetterboxTop() {
        return letterboxTop;
    }

    protected final int getLetterboxLeft() {
        return letterboxLeft;
    }

    protected final int getLetterboxRight() {
        return letterboxRight;
    }
}
