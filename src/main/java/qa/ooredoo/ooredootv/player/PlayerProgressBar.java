/*
 * Draws a seek bar row of elapsed label, stretchable track and end label, and turns touches on the
 * track into a 0..1 progress reported to a PlayerProgressDelegate. The outer class owns the
 * labels, colours and touch rules (mCanTouchBar, mTouchableArea, mDelegate). The inner ProgressBar
 * stacks background, buffer, foreground and scroller views and reads those outer fields directly.
 * Progress values are clamped to 0..1 and drawn as margins of full-width views, so they depend on
 * the track's measured width.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDScrollerButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

/**
 * The seek bar appears underneath the player, allowing controlling and sliding for the current VOD played.
 */
public class PlayerProgressBar extends UIComponent {
    /**
     * Change fires on every accepted down or move, and release fires once when the finger lifts;
     * both carry the touch position as a fraction of the track width.
     */
    public interface PlayerProgressDelegate {
        void onProgressRelease(float progress);
        void onProgressChange(float progress);
    }

    /**
     * Master switch for seeking by touch; when false, touches are still consumed but change
     * nothing.
     */
    protected boolean mCanTouchBar = true;
    /**
     * Fraction of the track, measured from the left, that may be touched; 1 allows the whole bar.
     */
    protected float mTouchableArea = 1;
    /**
     * Track width at the last setValue call, written by the inner class.
     */
    protected float mProgressBarWidth = 0;

    // The linear layout holding the whole components (seek-bar & labels)
    protected LinearLayout mHolder;
    protected REDLabel mStartTime, mEndTime;

    protected ProgressBar mProgressBar;

    // External touch controller
    protected PlayerProgressDelegate mDelegate;
    private int mScrollerSize;
    private boolean mShouldDisallowInterception;

    public PlayerProgressBar(@NonNull Context context) {
        super(context);
    }

    public String TAG = this.getClass().getSimpleName();

    @Override
    protected void init(Context context) {
        super.init(context);
        mScrollerSize = dpToPx(12);

        mHolder = new LinearLayout(context);

        addView(mHolder);
        mHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mHolder.setOrientation(LinearLayout.HORIZONTAL);

        mStartTime = new REDLabel(context);
        mEndTime = new REDLabel(context);

        mStartTime.applyFont(FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        mEndTime.applyFont(FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

        int padding = dpToPx(5);

        LinearLayout.LayoutParams startTimeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mStartTime.setLayoutParams(startTimeParams);

        mHolder.addView(mStartTime);
        mStartTime.setPadding(padding, 0, padding, 0);

        mProgressBar = new ProgressBar(context);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the track take whatever width the two wrap-content labels leave.
        progressParams.weight = 1;
        mProgressBar.setLayoutParams(progressParams);

        mHolder.addView(mProgressBar);

        LinearLayout.LayoutParams endTimeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mEndTime.setLayoutParams(endTimeParams);

        mHolder.addView(mEndTime);
        mEndTime.setPadding(padding, 0, padding, 0);

        setSkin(
                D.colors.SEEK_BAR_BG,
                D.colors.PINKISH_RED,
                D.colors.SEEK_BAR_BG,
                D.colors.PINKISH_RED
        );

        resetTime();
    }

    /**
     * Applies the bar colors
     */
    public void setSkin(int backgroundColor, int foregroundColor, int bufferingColor, int scrollerColor) {
        mProgressBar.mBackground.setBackgroundColor(backgroundColor);
        mProgressBar.mForeground.setBackgroundColor(foregroundColor);
        mProgressBar.mBufferGround.setBackgroundColor(bufferingColor);
        mProgressBar.mScroller.setupScroller(mScrollerSize, scrollerColor);
    }

    protected String secondsToString(int seconds) {
        String secondsString = "";
        String minutesString = "";
        String hoursString = "";

        // Example: 3725 s gives hours 1, remainder 125, mins 2 and secs 5, producing 01:02:05; 65
        // s gives 01:05, since hours are added only when non-zero.
        int hours = seconds / 3600;
        seconds = seconds - (hours * 3600);
        int mins = seconds / 60;
        int secs = seconds - (mins * 60);

        if (mins <= 9) {
            minutesString += "0" + mins;
        } else {
            minutesString += "" + mins;
        }
        minutesString += ":";

        if (secs <= 9) {
            secondsString += "0" + secs;
        } else {
            secondsString += "" + secs;
        }
        secondsString = minutesString + secondsString;

        if (hours > 0) {
            if (hours <= 9) {
                hoursString += "0" + hours + ":";
            } else {
                hoursString += "" + hours + ":";
            }
            secondsString = hoursString + secondsString;
        }

        return secondsString;
    }

    public void resetTime() {
        mStartTime.setText("00:00");
        mEndTime.setText("00:00");

        // Clears the labels and also moves the scroller and foreground back to the start.
        setProgress(0);
    }

    public void setStartAndEndLabels(String start, String end, float progress) {
        mStartTime.setText(start);
        mEndTime.setText(end);

        setProgress(progress);
    }

    public void setStartTime(long startTime) {
        // Milliseconds are truncated to whole seconds before formatting.
        mStartTime.setText(secondsToString((int) (startTime / 1000)));
    }

    public void setTime(long duration, long position) {
        mStartTime.setText(secondsToString((int) (duration / 1000)));
        mEndTime.setText(secondsToString((int) (position / 1000)));

        if (position > 0) {
            setProgress(1f * duration / position);
        }
    }

    /**
     * Out-of-range values are clamped before reaching the track, so 1.3 is drawn as a full bar and
     * -0.2 as empty.
     */
    public void setProgress(float progress) {
        if (progress > 1) {
            progress = 1;
        }

        if (progress < 0) {
            progress = 0;
        }

        mProgressBar.setValue(progress);
    }

    /**
     * Drives the buffer view rather than the played foreground, with the same clamping as
     * setProgress.
     */
    public void setLive(float progress) {
        if (progress > 1) {
            progress = 1;
        }

        if (progress < 0) {
            progress = 0;
        }

        mProgressBar.setLive(progress);
    }

    public void showBufferView() {
        // Only visibility changes; the width stays whatever setLive last set.
        mProgressBar.mBufferGround.setVisibility(VISIBLE);
    }

    public void hideBufferView() {
        mProgressBar.mBufferGround.setVisibility(GONE);
    }

    public void setTouchableArea(float percentage) {
        mTouchableArea = percentage;
    }

    /**
     * Stores whether parent touch interception should be disallowed
     */
    public void disAllowInterception(boolean disallow) {
        mShouldDisallowInterception = disallow;
    }

    /**
     * Custom seek bar component.
     */
    private class ProgressBar extends UIComponent {
        protected REDScrollerButton mScroller;
        protected View mBackground, mForeground, mBufferGround;

        /**
         * Last position set by setValue or by a touch.
         */
        protected float mValue;
        protected int   mWidth;
        protected int   mScrollerSize;

        public ProgressBar(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mBackground = new View(context);
            mForeground = new View(context);
            mBufferGround = new View(context);
            mScroller = new REDScrollerButton(context);

            // Added in this order so later views draw on top: background, then the buffer band,
            // the played foreground and finally the scroller.
            addView(mBackground);
            FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(4));
            backgroundParams.gravity = Gravity.CENTER_VERTICAL;
            mBackground.setLayoutParams(backgroundParams);

            addView(mBufferGround);
            FrameLayout.LayoutParams bufferingParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(4));
            bufferingParams.gravity = Gravity.CENTER_VERTICAL;
            mBufferGround.setLayoutParams(bufferingParams);
            // Hidden until showBufferView or a positive live progress reveals it.
            mBufferGround.setVisibility(GONE);

            addView(mForeground);
            FrameLayout.LayoutParams foregroundParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(4));
            foregroundParams.gravity = Gravity.CENTER_VERTICAL;
            mForeground.setLayoutParams(foregroundParams);

            addView(mScroller);
            // Scroller size used both for its 10dp box and by setValue to keep the scroller inside
            // the track.
            mScrollerSize = dpToPx(10);
            FrameLayout.LayoutParams scrollerParams = new FrameLayout.LayoutParams(mScrollerSize, mScrollerSize);
            scrollerParams.gravity = Gravity.CENTER_VERTICAL;
            mScroller.setLayoutParams(scrollerParams);
        }

        private void setLive(float progress) {
            // A positive live value makes the buffer band visible on its own; zero leaves
            // visibility as it is and only collapses the width.
            if (mBufferGround.getVisibility() != VISIBLE && progress > 0) {
                mBufferGround.setVisibility(VISIBLE);
            }

            if (progress < 0) progress = 0;
            if (progress > 1) progress = 1;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBufferGround.getLayoutParams();
            if (progress == 0) {
                params.width = 0;
            } else {
                params.width = LayoutParams.MATCH_PARENT;
                // The band spans the track minus a right margin: 0.25 on a 400px track leaves a
                // 300px margin, so 100px is coloured.
                params.setMargins(0, 0, (int) (getWidth() * (1 - progress)), 0);
            }
            mBufferGround.setLayoutParams(params);
        }

        public void setValue(float value) {
            mValue = value;
            if (mValue < 0) mValue = 0;
            if (mValue > 1) mValue = 1;

            // getWidth() is 0 before the first layout, which makes every margin 0 until a later
            // call.
            mProgressBarWidth = getWidth();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mScroller.getLayoutParams();
            // The scroller travels over the width minus its own size so it never overhangs the
            // end: on a 300px track with a 30px scroller, 0.5 gives a 135px left margin.
            params.setMargins((int) (mValue * (getWidth() - mScrollerSize)), 0, 0, 0);
            mScroller.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) mForeground.getLayoutParams();
            // The unclamped value decides whether the foreground is collapsed
            if (value == 0) {
                params.width = 0;
            } else {
                params.width = LayoutParams.MATCH_PARENT;
                // The foreground covers the played part: 0.5 on a 300px track leaves a 150px right
                // margin.
                params.setMargins(0, 0, (int) (getWidth() * (1 - mValue)), 0);
            }
        }

        /**
         * UI touch handling
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Keeps ancestors from intercepting while the bar is touched; cancel and up withdraw
            // the request.
            requestDisallowInterceptTouchEvent(true);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float touchX = event.getX();
                    // Position as a fraction of the width; a touch left of the track gives a
                    // negative value that setValue clamps to 0.
                    float value = event.getX() / getWidth();

                    // Touches beyond mTouchableArea are ignored but still consumed: with an area
                    // of 0.8, a touch at 270px of 300px (0.9) does not move the bar.
                    if (mCanTouchBar && value <= mTouchableArea) {
                        mValue = value;
                        setValue(mValue);
                        if (mDelegate != null) {
                            mDelegate.onProgressChange(value);
                        }
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:

                    value = event.getX() / getWidth();

                    if (mCanTouchBar && value <= mTouchableArea) {
                        mValue = value;
                        setValue(mValue);
                        if (mDelegate != null) {
                            mDelegate.onProgressChange(value);
                        }
                    }

                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag reports no release, so the delegate only sees the changes
                    // already sent.
                    requestDisallowInterceptTouchEvent(false);
                    return false;
                case MotionEvent.ACTION_UP:
                    // On lift the position is capped at mTouchableArea and reported once. It is
                    // stored in mValue without calling setValue, so the drawn bar keeps the last
                    // move's position.
                    value = event.getX() / getWidth();
                    if (mDelegate != null && mCanTouchBar) {
                        if (value > mTouchableArea) {
                            value = mTouchableArea;
                        }
                        mValue = value;
                        mDelegate.onProgressRelease(value);
                    }
                    requestDisallowInterceptTouchEvent(false);
                    return false;
                default:
                    return false;
            }
        }
    }
}
