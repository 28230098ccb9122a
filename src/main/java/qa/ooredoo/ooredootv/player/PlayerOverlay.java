/*
 * Stacks the player's top, middle and bottom overlays in one full-size view and adds a
 * similar-content list that rests near the bottom edge and can be dragged up. setData forwards the
 * content JSON to the top and bottom overlays. setupLive and setupVOD switch mode by setting
 * mIsLive and hiding or showing the list. In live mode, touches go to the live player's gesture
 * detector. Otherwise onTouchEvent drags the list, snaps it on release, and coordinates with the
 * shared REDPlayer through its mIsMoving, mKeepOverlay and overlay-timer members.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.UIComponent;

/**
 * The Player overlay is the bunch of screen-shadowed views aligned vertically
 * over each other to be rendered over the playing media datasource.
 * The overlay contains of the following:
 * <li>Top Overlay (mTopOverlay)</li>
 * <li>Middle Overlay (mMiddleOverlay)</li>
 * <li>Bottom Overlay (mBottomOverlay)</li>
 */
public class PlayerOverlay extends UIComponent {
    /**
     * Height of the similar content list, in dp
     */
    private static final int SIMILARS_HEIGHT = 151;

    // The Top overlay is the overlay which contains the title and other indicators
    public PlayerTopOverlay mTopOverlay;
    // The Middle overlay is the overlay which contains the center player buttons
    public PlayerMiddleBar mMiddleOverlay;
    // The bottom overlay is the overlay which contains the seek bar, channels/program names
    public PlayerBottomOverlay mBottomOverlay;
    // The similar contents overlay
    public SimilarContentCell mSimilarContent;

    // Internal
    private boolean mIsLive = false;
    /**
     * Y of the previous touch event; each move measures its delta from it and then overwrites it.
     */
    private float mLastTouchY;
    /**
     * Direction of the latest move, chosen by the sign of the delta, where negative means up.
     */
    private boolean mMovingUp;
    /**
     * Set for a move smaller than 10px and read on release, so a tiny jitter does not pin the
     * overlay open.
     */
    private boolean mIgnoreMove;

    public PlayerOverlay(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mBottomOverlay = new PlayerBottomOverlay(context);
        mMiddleOverlay = new PlayerMiddleBar(context);
        mTopOverlay = new PlayerTopOverlay(context);

        // Later children of a FrameLayout draw over earlier ones, so the top overlay covers the
        // middle and bottom ones, and the similar list, added last, covers all three.
        addView(mBottomOverlay);
        addView(mMiddleOverlay);
        addView(mTopOverlay);

        mSimilarContent = new SimilarContentCell(context);
        addView(mSimilarContent);
        mSimilarContent.hide();

        layoutViews();
    }

    public void layoutViews() {
        int bottomHeight = dpToPx(18);

        FrameLayout.LayoutParams bottomMinusTabletHeightParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        bottomMinusTabletHeightParams.setMargins(0, 0, 0, bottomHeight);
        bottomMinusTabletHeightParams.gravity = Gravity.BOTTOM;
        mBottomOverlay.setLayoutParams(bottomMinusTabletHeightParams);

        FrameLayout.LayoutParams middleOverlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        middleOverlayParams.gravity = Gravity.CENTER;
        mMiddleOverlay.setLayoutParams(middleOverlayParams);

        FrameLayout.LayoutParams topOverlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        topOverlayParams.gravity = Gravity.TOP;
        mTopOverlay.setLayoutParams(topOverlayParams);

        FrameLayout.LayoutParams similarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (dpToPx(SIMILARS_HEIGHT) * 1.8f)
        );

        similarParams.setMargins(dpToPx(50), 0, dpToPx(50), 0);
        mSimilarContent.setLayoutParams(similarParams);
        // The list starts with its top 50dp above the screen bottom, less the status bar, which is
        // roughly where a release collapses it in onTouchEvent.
        mSimilarContent.setY(getScreenHeight(isPortrait()) - getStatusBarHeight() - dpToPx(50));
    }

    public void showLive(boolean show) {

    }

    public void setLiveProgress(float value) {
        mBottomOverlay.setLiveProgress(value);
        // Reporting live progress also reveals the live bubble if it was hidden;
        // resetBottomOverlay hides it again.
        if (mBottomOverlay.mLiveBubble.isHidden()) {
            mBottomOverlay.mLiveBubble.show();
        }
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        mTopOverlay.setData(data);
        mBottomOverlay.setData(data);
    }

    /**
     * Reset bottom overlay
     */
    public void resetBottomOverlay() {
        // Labels and seek bar go back to zero and the live bubble is hidden, so a new item starts
        // from a blank bar.
        mBottomOverlay.setStartAndEndLabels("00:00", "00:00", 0);
        mBottomOverlay.mLiveBubble.hide();
        mBottomOverlay.mSeekBar.resetTime();
    }

    public void setupLive() {
        mIsLive = true;
        mMiddleOverlay.setupLive();
        mSimilarContent.hide();
    }

    public void setupVOD() {
        mIsLive = false;
        mMiddleOverlay.setupVOD();
        mSimilarContent.show();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsLive) {
            // Live mode hands every event to the live player's gesture detector, and none of the
            // drag logic below runs.
            return REDLivePlayer.getInstance(getContext()).mGestureDetector.onTouchEvent(event);
        } else {
            final REDPlayer player = REDPlayer.getInstance(getContext());

            // Asks ancestors not to intercept, so a vertical drag keeps reaching this view.
            requestDisallowInterceptTouchEvent(true);

            boolean isPortrait = isPortrait();
            int screenHeight = getScreenHeight(isPortrait);

            // Exclude the status bar in portrait
            if (isPortrait) {
                screenHeight = screenHeight - getStatusBarHeight();
            }

            float modifier = 1;

            if (isTablet()) modifier = 1.8f;

            // Example: a 1920px portrait screen with a 72px status bar at 3px per dp gives
            // screenHeight 1848. On a phone listYTop is 1848 - 453 = 1395; on a tablet, with the
            // 1.8 modifier, it is 1848 - 815. listDownOffset is 1848 - 150 = 1698, and the list is
            // dragged only between these two lines.
            final float listYTop = screenHeight - (int) (dpToPx(SIMILARS_HEIGHT) * modifier);
            final float listDownOffset = screenHeight - dpToPx(50);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Record scroll position
                    mLastTouchY = event.getY();

                    // A tap toggles the overlay after 200ms, unless a drag is still in progress
                    // then, since ACTION_MOVE sets player.mIsMoving.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!player.mIsMoving) {
                                player.toggleOverlayVisibility();
                            }
                        }
                    }, 200);
                    return true;

                case MotionEvent.ACTION_MOVE:

                    player.cancelOverlayTimer();

                    // Scroll
                    float y = event.getY();
                    float dy = y - mLastTouchY;

                    player.mIsMoving = true;
                    mIgnoreMove = false;

                    if (Math.abs(dy) < 10)
                        mIgnoreMove = true;

                    if (dy < 0) {
                        mMovingUp = true;
                    } else {
                        mMovingUp = false;
                    }

                    float targetY = (mSimilarContent.getY() + dy);

                    // Upward moves apply only while the new top stays below listYTop, and downward
                    // moves only while it stays above listDownOffset. A move past a limit is
                    // dropped, not clamped.
                    if ((mMovingUp && targetY > listYTop) || (!mMovingUp && targetY < listDownOffset)) {

                        mSimilarContent
                                .animate()
                                .y(targetY)
                                .setDuration(0)
                                .start();

                        // Measured against the screen height of the current orientation.
                        if (targetY < screenHeight - dpToPx(100)) {
                            mBottomOverlay.hide();
                        } else {
                            mBottomOverlay.show();
                        }
                    }

                    // Updated even when the move was rejected, so the next delta is measured from
                    // the latest finger position.
                    mLastTouchY = y;

                    return true;

                case MotionEvent.ACTION_UP:
                    player.mIsMoving = false;
                    float currentY = mSimilarContent.getY();

                    float threshold = screenHeight - dpToPx(100);

                    if (currentY > threshold && currentY < listYTop) {

                        mSimilarContent.animate().setDuration(200).translationY(listDownOffset);

                        player.mKeepOverlay = false;

                    } else if (currentY < threshold && currentY > listYTop) {
                        // A release between listYTop and 100dp above the screen bottom (1395 to
                        // 1548 in the example above) snaps the list open.
                        mSimilarContent.animate().setDuration(200).translationY(listYTop);
                        // Keep the overlay unless the move was ignored
                        player.mKeepOverlay = !mIgnoreMove;
                    } else { // Otherwise collapse the list
                        // Any other release position collapses the list and clears mKeepOverlay.
                        mSimilarContent.animate().setDuration(200).translationY(listDownOffset);
                        player.mKeepOverlay = false;
                    }

                    // Runs just after the 200ms snap animation, hiding the bottom overlay only if
                    // the list sits exactly at listYTop.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSimilarContent.getY() == listYTop) {
                                mBottomOverlay.hide();
                            } else {
                                mBottomOverlay.show();
                            }
                        }
                    }, 250);

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture clears the moving flag so a later tap can toggle the
                    // overlay again; the event is not consumed.
                    player.mIsMoving = false;
                    break;
            }
        }

        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The argument is ignored: every request, including a false one from a child such as the
        // seek bar, is forwarded as true.
        super.requestDisallowInterceptTouchEvent(true);
    }
}
