/*
 * Lays out the player's bottom controls: a seek bar across the bottom, a 50dp exit-full-screen
 * button in the bottom-right corner, and a "live" bubble that starts hidden. The seek bar's right
 * margin adds the button's 50dp, so the two never overlap. With the default 50dp margins, the
 * button spans 50–100dp from the right edge and the bar ends at 100dp. setLiveProgress places the
 * bubble above the seek bar at the current progress.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.UIComponent;

public class PlayerBottomOverlay extends UIComponent {

    public PlayerProgressBar mSeekBar;
    public PlayerButton mToggleFullScreen;
    public PlayerLiveBubble mLiveBubble;

    public PlayerBottomOverlay(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mSeekBar = new PlayerProgressBar(context);
        addView(mSeekBar);

        mToggleFullScreen = new PlayerButton(context);
        mToggleFullScreen.mShouldDisplayTouch = false;
        addView(mToggleFullScreen);
        mToggleFullScreen.setStates(R.drawable.exit_fs, 0);

        mLiveBubble = new PlayerLiveBubble(context);
        mLiveBubble.setText(localize("live"));
        addView(mLiveBubble);

        mLiveBubble.hide();

        layoutSubViews();
    }

    /**
     * REDPlayer is stored as the button's TouchDelegate, so it receives the full-screen button's
     * touch down and up events.
     */
    public void setButtonsTouchDelegate(REDPlayer delegate) {
        mToggleFullScreen.mDelegate = delegate;
    }

    public void layoutSubViews(int hMargin, int bottomMargin) {
        int _imageSize = dpToPx(50);
        int _insideImageSize = dpToPx(25);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, _imageSize);
        params.gravity = Gravity.BOTTOM;
        params.setMargins(hMargin, 0, hMargin + _imageSize, bottomMargin);
        mSeekBar.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(_imageSize, _imageSize);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, hMargin, bottomMargin);
        mToggleFullScreen.setLayoutParams(params);
        mToggleFullScreen.setImageSize(_insideImageSize, _insideImageSize, Gravity.CENTER);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Lifts the bubble 7dp plus its arrow height above the seek bar's bottom margin.
        params.setMargins(hMargin, 0, 0, bottomMargin + dpToPx(7+PlayerLiveBubble.ARROW_SIZE.y));
        mLiveBubble.setLayoutParams(params);

    }

    public void layoutSubViews() {
        int _margin = dpToPx(50);
        layoutSubViews(_margin, _margin);

    }

    public void setStartAndEndLabels(String startAt, String endAt, float progress) {
        mSeekBar.setStartAndEndLabels(startAt, endAt, progress);
    }

    public void setStartTimeLabel(long startTime) {
        mSeekBar.setStartTime(startTime);

    }

    /**
     * The start-time label is measured unconstrained to get its natural width. The bubble's left
     * margin is 50dp + that width − 20dp + progress × mProgressBarWidth; with progress 0.5 and a
     * bar width of 400, the bubble moves 200 to the right of its 0% position. The margins used
     * here stay fixed at 50dp, whatever was passed to layoutSubViews.
     */
    public void setLiveProgress(float progress) {
        mSeekBar.mStartTime.measure(0, 0);
        int _startTimeWidth = mSeekBar.mStartTime.getMeasuredWidth();
        int _imageSize = dpToPx(50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        params.setMargins(_imageSize + _startTimeWidth - dpToPx(20) + (int) (progress * mSeekBar.mProgressBarWidth) ,
                0,
                0,
                _imageSize + dpToPx(20+PlayerLiveBubble.ARROW_SIZE.y) + dpToPx(2));

        mLiveBubble.setLayoutParams(params);

    }
}
