/*
 * Builds the centre control strip of the player: a channel-list toggle pinned to the left, and a
 * fixed-width container centred in the bar that holds the previous, play/pause and next buttons.
 * init creates the buttons and installs an empty tap handler on play. Sizes and gravity are
 * applied only when layout params are set, because setLayoutParams reruns layoutViews. setData
 * decides from the content JSON whether the skip buttons are visible. renderToggleButton records
 * the paused state and swaps the play drawable, and the enable and hide methods adjust the buttons
 * afterwards.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;

/**
 * Controls buttons middle bar
 */
public class PlayerMiddleBar extends UIComponent {

    // The toggle channels list button; always visible on the left side
    public PlayerButton mToggleChannelsList;

    // Play/Pause button with Next/Previous buttons; Next/Previous are only shown
    // for subscribed content that is neither a movie, a live channel nor a program.
    public PlayerButton mSkipPreviousButton;
    public PlayerButton mTogglePlay;
    public PlayerButton mSkipNextButton;

    private FrameLayout mControlButtonContainer;

    // Last state passed to renderToggleButton; false until playback is reported as paused.
    private boolean mIsPaused;

    public PlayerMiddleBar(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // The list toggle sits directly in this view rather than in the control container, so
        // hideAll and the container's centring leave it untouched.
        mToggleChannelsList = new PlayerButton(context);
        mToggleChannelsList.mShouldDisplayTouch = false;
        addView(mToggleChannelsList);
        mToggleChannelsList.setStates(R.drawable.right_arrow_player, 0);


        // Holding the three playback buttons in one container lets layoutViews centre them as a
        // group and push previous and next against its edges.
        mControlButtonContainer = new FrameLayout(context);
        addView(mControlButtonContainer);

        mSkipPreviousButton = new PlayerButton(context);
        mControlButtonContainer.addView(mSkipPreviousButton);
        mSkipPreviousButton.setStates(R.drawable.ic_skip_previous_64_px, 0);

        mTogglePlay = new PlayerButton(context);
        mControlButtonContainer.addView(mTogglePlay);
        mTogglePlay.setStates(R.drawable.pause_64, 0);

        mSkipNextButton = new PlayerButton(context);
        mControlButtonContainer.addView(mSkipNextButton);
        mSkipNextButton.setStates(R.drawable.ic_skip_next_64_px, 0);

        setupHandlers();
    }

    /**
     * All controls buttons touch delegate
     *
     * @param delegate
     */
    public void setButtonsTouchDelegate(REDPlayer delegate) {
        // The same player instance is handed to all four buttons, so the buttons created in init
        // must exist before this is called.
        mToggleChannelsList.mDelegate = delegate;
        mSkipNextButton.mDelegate = delegate;
        mSkipPreviousButton.mDelegate = delegate;
        mTogglePlay.mDelegate = delegate;
    }

    /**
     * Override the play button tap with an empty handler
     */
    private void setupHandlers() {
        // The listener has an empty body, so a tap on the play button triggers no action through
        // this listener.
        mTogglePlay.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
            }
        });

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Every time the parent assigns params, the child sizes are recomputed; until then this
        // class has given the buttons no layout params.
        layoutViews();
    }

    protected void layoutViews() {
        int height, smallHeight, playHeight, cornerRadius;

        // All sizes derive from a 60dp base: skip icons are 30dp and the play icon 40dp. The
        // corner radius is half the button height, which rounds each 60x60 button into a circle.
        height = dpToPx(60);
        smallHeight = dpToPx(30);
        playHeight = dpToPx(40);
        cornerRadius = height / 2;

        // Always visible list toggle button
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mToggleChannelsList.setLayoutParams(params);
        mToggleChannelsList.setImageSize(dpToPx(40), dpToPx(40), Gravity.CENTER);

        // Player controllers buttons
        FrameLayout.LayoutParams controllersParams = new FrameLayout.LayoutParams(height * 5, height);
        // The container is five buttons wide (5 x 60dp = 300dp). Previous takes 0-60, play 120-180
        // and next 240-300, leaving a 60dp gap on each side of play.
        controllersParams.gravity = Gravity.CENTER;
        mControlButtonContainer.setLayoutParams(controllersParams);

        // Skip previous button
        FrameLayout.LayoutParams skipPrevParams = new FrameLayout.LayoutParams(height, height);
        skipPrevParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mSkipPreviousButton.setLayoutParams(skipPrevParams);

        mSkipPreviousButton.setImageSize(smallHeight, smallHeight, Gravity.CENTER);
        mSkipPreviousButton.setBorderRadius(cornerRadius);

        // Toggle button
        FrameLayout.LayoutParams toggleButonParams = new FrameLayout.LayoutParams(height, height);
        toggleButonParams.gravity = Gravity.CENTER;
        mTogglePlay.setLayoutParams(toggleButonParams);
        // Each layout pass sets the play button drawable again, keeping the play drawable
        // while renderToggleButton last reported a paused state.
        mTogglePlay.setStates(mIsPaused ? R.drawable.play_68 : R.drawable.pause, 0);

        mTogglePlay.setImageSize(playHeight, playHeight, Gravity.CENTER);
        mTogglePlay.setBorderRadius(cornerRadius);

        // Skip next button
        FrameLayout.LayoutParams skipNextParams = new FrameLayout.LayoutParams(height, height);
        skipNextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        mSkipNextButton.setLayoutParams(skipNextParams);

        mSkipNextButton.setImageSize(smallHeight, smallHeight, Gravity.CENTER);
        mSkipNextButton.setBorderRadius(cornerRadius);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // A null payload leaves the skip buttons in whatever visibility they already had.
        if (data != null) {

            // The JSON is wrapped in a ContentModel only to query its type and subscription flags.
            ContentModel model = new ContentModel();
            model.data = data;

            if (model.isMovie() || model.isLive() || model.isProgram() || !model.isSubscribed()) {
                mSkipNextButton.hide();
                mSkipPreviousButton.hide();
            } else {
                mSkipPreviousButton.show();
                mSkipNextButton.show();
            }
        }
    }

    /**
     * Toggle play/pause button rendering
     *
     * @param isPlaying
     */
    public void renderToggleButton(boolean isPlaying) {
        // Stored so the next layoutViews pass keeps the matching drawable instead of resetting it.
        mIsPaused = !isPlaying;
        if (isPlaying) {
            mTogglePlay.setStates(R.drawable.pause_64, 0);
        } else {
            mTogglePlay.setStates(R.drawable.play_68, 0);
        }
    }


    /**
     * Controlling previous button
     *
     * @param enable
     */
    public void enablePrevious(boolean enable) {
        // Disabled buttons are also drawn at half opacity so the state is visible; passing true
        // restores full opacity.
        if (enable) {
            mSkipPreviousButton.setEnabled(true);
            mSkipPreviousButton.setAlpha(1);
        } else {
            mSkipPreviousButton.setEnabled(false);
            mSkipPreviousButton.setAlpha(0.5f);
        }
    }

    /**
     * Controlling next button
     *
     * @param enable
     */
    public void enableNext(boolean enable) {
        // Same enable and opacity rule as enablePrevious, applied to the next button.
        if (enable) {
            mSkipNextButton.setEnabled(true);
            mSkipNextButton.setAlpha(1);
        } else {
            mSkipNextButton.setEnabled(false);
            mSkipNextButton.setAlpha(0.5f);
        }
    }

    /**
     * Hide all controls buttons
     */
    public void hideAll() {
        // The channel list toggle stays visible. The buttons come back through setData for the
        // skip pair, or hidePlayButton(false) for play.
        mSkipPreviousButton.hide();
        mSkipNextButton.hide();
        mTogglePlay.hide();
    }


    /**
     * Hide or show the play button
     *
     * @param shouldHide
     */
    public void hidePlayButton(boolean shouldHide) {
        if (shouldHide) {
            mTogglePlay.hide();
        } else {
            mTogglePlay.show();
        }
    }

    public void setupVOD() {


    }

    public void setupLive() {
    }
}
