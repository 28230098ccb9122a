/*
 * Computes letterbox margins for video in a TextureView from the view size, frame size, pixel
 * aspect ratio and scaling mode, then applies them as view padding so the content area matches the
 * video box. setViewSize reruns updateLayout with the last frame size, so the two may be called in
 * either order. Negative margins from fill mode are passed to setPadding too.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.view.TextureView;

final class VideoTextureView
        extends TextureView {
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    private static String TAG = "VOTextureViewMediaCodec";
    
    private int viewWidth = 0;
    
    private int viewHeight = 0;
    
    private int letterboxBottom = 0;
    
    private int letterboxTop = 0;
    
    private int letterboxLeft = 0;
    
    private int letterboxRight = 0;
    
    /**
     * Stays -1 until a valid frame arrives, so setViewSize cannot compute margins before then.
     */
    private int frameWidth = -1;
    
    private int frameHeight = -1;
    
    private float aspectRatio = 1.f;
    
    private int scalingMode = 0;
    
    // ==================================================================================
    // Constructors
    // ==================================================================================
    
    protected VideoTextureView(Context context) {
        super(context);
        // Detaches an existing SurfaceTexture from its OpenGL context.
        if (getSurfaceTexture() != null)
            getSurfaceTexture().detachFromGLContext();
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
    
    // computes the letterbox margins for the scaling mode and frame size and applies them as padding
    protected final void updateLayout(int scalingMode, int frameWidth, int frameHeight) {
        // Returns before changing fields or padding for a non-positive frame; a negative
        // scalingMode reuses the stored mode.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        if (scalingMode >= 0) {
            this.scalingMode = scalingMode;
        }
        
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        
        // A 720-wide frame at ratio 1.5 gives 1080.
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
                this.letterboxTop = 0;
                this.letterboxBottom = 0;
                this.letterboxLeft = 0;
                this.letterboxRight = 0;
                break;
        }
        // Padding is set after every completed computation, including the zero margins of other
        // modes.
        setPadding(this.letterboxLeft, this.letterboxTop, this.letterboxRight, this.letterboxBottom);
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
