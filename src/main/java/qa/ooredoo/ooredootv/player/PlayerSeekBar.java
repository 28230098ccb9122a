/*
 * Draws the player's horizontal seek bar and turns touches on it into playback positions. The
 * outer view holds an inner progress bar that stacks a dim track, a buffer band, a filled
 * foreground and a round scroller, all vertically centred. These layers are positioned from a
 * fraction between 0 and 1. setProgress and setLiveBuffer clamp their input and pass it to the
 * inner bar, while touches are turned into a fraction of the bar width and reported to mDelegate.
 * The outer and inner classes share mValue, which both setValue and the touch handler write.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDScrollerButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;

/**
 * This SeekBar class is like a container that includes scroller button and a 3 layered progress bar
 */

public class PlayerSeekBar extends UIComponent {

    /**
     * Receives fractions of the bar width: change on every accepted press or drag, release when
     * the finger lifts.
     */
    public interface PlayerSeekBarDelegate {
        void onSeekBarProgressChange(float value);
        void onSeekBarProgressRelease(float value);
    }

    public REDLabel mStartTimeLabel;
    public REDLabel mEndTimeLabel;
    /**
     * Largest touch fraction the bar accepts; touches further right are ignored. init sets it to
     * 1.0, so by default the whole width responds.
     */
    public float mTouchableArea;
    /**
     * When false, touches are still consumed but move nothing and reach no delegate.
     */
    public boolean mCanTouchBar;
    public PlayerSeekBarDelegate mDelegate;


    /**
     * Clamped to 0..1 by setValue, but ACTION_UP stores the raw touch fraction here.
     */
    private float mValue; // value between 0 and 1
    private GradientDrawable mDrawable;
    private int mBarHeight;
    private int mScrollerSize;
    private ImageView mBackgroundImage;
    private PlayerProgressBar mProgressBar;

    public PlayerSeekBar(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        // Both sizes are in pixels, so the bar keeps its physical size across screen densities.
        mBarHeight = dpToPx(5);
        mScrollerSize = dpToPx(12);
        mCanTouchBar = true;
        mTouchableArea = 1.0f;

        mBackgroundImage = new ImageView(context);
        addView(mBackgroundImage);
        mDrawable = new GradientDrawable();
        mDrawable.setColor(Color.BLUE);
        // Half the bar height makes the ends round; integer division applies, e.g. a 15px bar gets
        // a 7px radius.
        mDrawable.setCornerRadius(mBarHeight/2);
        mBackgroundImage.setImageDrawable(mDrawable);

        mProgressBar = new PlayerProgressBar(context);
        mStartTimeLabel = new REDLabel(context);
        mEndTimeLabel = new REDLabel(context);

        addView(mProgressBar);
        // The track sits at 24% opacity under the buffer and played layers.
        mProgressBar.mBackground.setAlpha(0.24f);
        setProgress(0);

        setSkin(
                D.colors.SEEK_BAR_BG,
                D.colors.PINKISH_RED,
                D.colors.SEEK_BAR_BG,
                D.colors.PINKISH_RED
        );
    }

    /**
     * Can be called again to restyle; the scroller is rebuilt through setupScroller at the fixed
     * mScrollerSize.
     */
    public void setSkin(int backgroundColor, int foregroundColor, int bufferColor, int scrollerColor)
    {
        mProgressBar.mBackground.setBackgroundColor(backgroundColor);
        mProgressBar.mForeground.setBackgroundColor(foregroundColor);
        mProgressBar.mBufferView.setBackgroundColor(bufferColor);
        mProgressBar.mScroller.setupScroller(mScrollerSize, scrollerColor);
    }

    /**
     * Inner bar that owns the layered views and the touch handling; it reads and writes the outer
     * mValue, mDelegate and sizes directly.
     */
    private class PlayerProgressBar extends UIComponent
    {
        protected View mBackground;
        protected View mForeground;
        protected View mBufferView;
        protected REDScrollerButton mScroller;

        public PlayerProgressBar(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context)
        {
            super.init(context);
            mBackground = new View(context);
            mForeground = new View(context);
            mBufferView = new View(context);
            mScroller = new REDScrollerButton(context);

            // The add order sets the drawing order: track at the bottom, then buffer, then played
            // foreground, with the scroller on top.
            addView(mBackground);
            addView(mBufferView);
            addView(mForeground);
            addView(mScroller);

            layoutViews();
        }

        /**
         * Positions the scroller and played fill from a fraction. Before the first layout
         * getWidth() is 0, so every margin comes out 0.
         */
        public void setValue(float value)
        {

            mValue = value;

            if (mValue<0) {
                mValue = 0;
            }

            if (mValue>1) {
                mValue = 1;
            }

            FrameLayout.LayoutParams paramsScroller = (FrameLayout.LayoutParams) mScroller.getLayoutParams();
            // The width minus the scroller size keeps the scroller inside the bar: width 300px,
            // scroller 36px and value 0.5 give a left margin of 132px.
            paramsScroller.setMargins((int)(mValue*(getWidth()-mScrollerSize)), 0, 0, 0);
            mScroller.setLayoutParams(paramsScroller);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mForeground.getLayoutParams();
            // A zero fraction hides the fill. Otherwise it spans the parent and a right margin
            // trims it: width 300px and value 0.25 give a 225px margin.
            if (value==0) {
                params.width = 0;
            }else{
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, (int)(getWidth()*(1-mValue)), 0);
            }
        }

        public void setBufferProgress(float value)
        {
            if (value<0) {
                value = 0;
            }

            if (value>1) {
                value = 1;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mBufferView.getLayoutParams();

            // Zero rebuilds every child through layoutViews. That also empties the foreground,
            // returns the scroller to the left and hides the buffer view.
            if (value==0)
            {
                layoutViews();
            }else {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, (int)(getWidth()*(1-value)), 0);
                mBufferView.setLayoutParams(params);
            }
        }

        /**
         * Builds fresh layout params for all four children rather than editing existing ones. The
         * buffer band starts GONE until showBuffer(true).
         */
        public void layoutViews()
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            mBackground.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(0, mBarHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            mForeground.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            mBufferView.setLayoutParams(params);
            mBufferView.setVisibility(View.GONE);

            params = new FrameLayout.LayoutParams(mScrollerSize, mScrollerSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            mScroller.setLayoutParams(params);
        }

        /**
         * DOWN and MOVE move the bar and report a change, UP reports a release, and CANCEL reports
         * nothing.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            float x=0;

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    x = event.getX();
                    // Converts the touch into a fraction of the width, e.g. x = 150px on a 300px
                    // bar gives 0.5.
                    x = event.getX()/ this.getWidth();
                    if (mCanTouchBar && x<=mTouchableArea)
                    {
                        mValue = x;
                        setValue(x);
                        if (mDelegate!=null) {
                            mDelegate.onSeekBarProgressChange(x);
                        }
                    }
                    // Returning true on DOWN keeps MOVE and UP events coming to this view.
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    // Math.max turns a drag left of the bar into 0.
                    x = Math.max(0, event.getX()/ this.getWidth());
                    if (mCanTouchBar && x<=mTouchableArea)
                    {
                        mValue = x;
                        setValue(x);
                        if (mDelegate!=null) {
                            mDelegate.onSeekBarProgressChange(x);
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_UP:
                {
                    // The bar is not moved here; it stays where the last DOWN or MOVE put it, and
                    // the release reports the lift point.
                    x = Math.max(0, event.getX()/ this.getWidth());
                    if (mDelegate!=null && mCanTouchBar && x<=mTouchableArea){
                        mValue = x;
                        mDelegate.onSeekBarProgressRelease(mValue);
                    }
                }
                break;
            }

            return false;
        }
    }

    /**
     * Clamps to 0..1 before the inner bar sees it, e.g. 1.3 becomes 1.
     */
    public void setProgress(float value)
    {
        if (value>1)
        {
            value=1;
        }

        if (value<0)
        {
            value =0;
        }

        mProgressBar.setValue(value);
    }

    /**
     * Clamped the same way. A result of 0 resets all bar children through setBufferProgress.
     */
    public void setLiveBuffer(float value)
    {
        if (value>1)
        {
            value=1;
        }

        if (value<0)
        {
            value =0;
        }

        mProgressBar.setBufferProgress(value);
    }

    /**
     * Changes visibility only; a later zero buffer value hides the band again through layoutViews.
     */
    public void showBuffer(boolean show)
    {
        if (show) {
            mProgressBar.mBufferView.setVisibility(View.VISIBLE);
        }else{
            mProgressBar.mBufferView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the played position first, then the buffer. The buffer call with 0 also rebuilds
     * every child's layout params.
     */
    public void resetSeekBar()
    {
        mProgressBar.setValue(0);
        mProgressBar.setBufferProgress(0);
    }
}
