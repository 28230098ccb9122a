/*
 * Positions video output through native calls over this SurfaceView's rectangle on screen. Surface
 * callbacks and updateLayout work out the view's absolute screen rectangle and pass a target
 * rectangle to _set_virtual_position. updateLayout also picks a screen mode from the aspect ratio
 * and then fits, stretches or crops the frame according to the scaling mode. The black-screen
 * policy is read when the surface is created and restored when it is destroyed, and applyPosition
 * sets policy 1 each time it runs.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class VOSurfaceViewAmlogic
  extends SurfaceView
  implements SurfaceHolder.Callback
{
  private static String TAG = "VOSurfaceViewAmlogic";
  private boolean enabled = true;
  private int screenTop = 0;
  private int screenLeft = 0;
  private int viewWidth = 0;
  private int viewHeight = 0;
  private int scalingMode = 0;
  private float aspectRatio = 1.0F;
  private int displayWidth = 0;
  private int frameHeight = 0;
  private int screenMode = 0;

  private native void _set_screen_mode(int paramInt);

  private native void _set_virtual_position(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  private native void _set_black_screen_policy(int paramInt);
  
  private native int _get_black_screen_policy();

  protected VOSurfaceViewAmlogic(Context context, AttributeSet attributeset)
  {
    super(context, attributeset);
    getHolder().addCallback(this);
  }

  private void applyPosition()
  {
    updateScreenRect();
    this._set_virtual_position(this.screenLeft, this.screenTop, this.viewWidth, this.viewHeight);
    _set_black_screen_policy(1);
  }

  /**
   * Adds the view's on-screen location to its drawing rectangle, so the stored coordinates are
   * absolute screen pixels.
   */
  private void updateScreenRect()
  {
    Rect localRect = new Rect();
    getDrawingRect(localRect);
    int[] arrayOfInt = new int[2];
    getLocationOnScreen(arrayOfInt);
    this.screenLeft = (localRect.left + arrayOfInt[0]);
    this.screenTop = (localRect.top + arrayOfInt[1]);
    this.viewWidth = localRect.width();
    this.viewHeight = localRect.height();
  }

  protected final void setAspectRatio(float aspectRatio)
  {
    this.aspectRatio = aspectRatio;
  }

  protected final void updateLayout(int in_scalingMode, int in_frameWidth, int in_frameHeight)
  {
    // A ratio above 0.1 selects mode 1 unless it lies within 0.98 to 1.02, which selects mode 0; a
    // ratio of 0.1 or less reuses the previous mode.
    int i = this.screenMode;
    if (0.1 < this.aspectRatio) {
      if ((this.aspectRatio < 0.98) || (1.02 < this.aspectRatio)) {
        i = 1;
      } else {
        i = 0;
      }
      this.screenMode = i;
    }
    _set_screen_mode(i);
    updateScreenRect();
    // Non-positive frame sizes stop after the mode and rectangle update, which also avoids
    // dividing by zero below.
    if ((in_frameWidth <= 0) || (in_frameHeight <= 0)) {
      return;
    }
    // A negative scaling mode keeps the stored one.
    if (in_scalingMode >= 0) {
      this.scalingMode = in_scalingMode;
    }
    this.displayWidth = (int)(in_frameWidth * this.aspectRatio);
    this.frameHeight = in_frameHeight;
    switch (this.scalingMode)
    {
    // Any other scaling mode covers the whole view through applyPosition.
    default:
      applyPosition();
      return;
    // Mode 0 fits the frame inside the view. Example: a 1920x1080 view with a 1440x1080 frame at
    // ratio 1 is wider than the frame, so the output is 1440 wide and sits 240 pixels in from the
    // left.
    case 0:
      if (this.viewWidth * this.frameHeight > this.displayWidth * this.viewHeight)
      {
        i = this.viewHeight * this.displayWidth / this.frameHeight;
        _set_virtual_position(this.screenLeft + (this.viewWidth - i) / 2, this.screenTop, i, this.viewHeight);
        return;
      }
      i = this.viewWidth * this.frameHeight / this.displayWidth;
      int j = this.screenTop + (this.viewHeight - i) / 2;
      _set_virtual_position(this.screenLeft, j, this.viewWidth, i);
      return;
    case 1:
      _set_virtual_position(this.screenLeft, this.screenTop, this.viewWidth, this.viewHeight);
      return;
    // Mode 2 falls out of the switch into the code below, which enlarges the rectangle past the
    // view so that it is filled. With the same view and frame, the height grows by 180 on each
    // side to 1440.
    case 2:
    }
    if (this.viewWidth * this.frameHeight > this.displayWidth * this.viewHeight)
    {
      i = (this.viewWidth * this.frameHeight / this.displayWidth - this.viewHeight) / 2;
      _set_virtual_position(this.screenLeft, this.screenTop - i, this.viewWidth, this.viewHeight + 2 * i);
      return;
    }
    i = (this.viewHeight * this.displayWidth / this.frameHeight - this.viewWidth) / 2;
    _set_virtual_position(this.screenLeft - i, this.screenTop, this.viewWidth + 2 * i, this.viewHeight);
  }

  public void surfaceChanged(SurfaceHolder holder, int i , int j, int k)
  {
    applyPosition();
  }

	/**
	 * Holds the policy read in surfaceCreated; it is 0 until a surface has been created.
	 */
	int savedBlackScreenPolicy = 0;
  
  public void surfaceCreated(SurfaceHolder holder)
  {
  	savedBlackScreenPolicy = _get_black_screen_policy();
    applyPosition();
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // Resets the screen mode to 0, then restores the policy saved in surfaceCreated.
    _set_screen_mode(0);
    // Restore the saved black screen policy mode.
    _set_black_screen_policy(savedBlackScreenPolicy);
  }

  public void onCreate() {}

  public void onResume() {}

  public void onPause() {}

  public void onDestroy() {}
}
