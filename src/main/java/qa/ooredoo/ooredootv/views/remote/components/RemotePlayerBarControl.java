/*
 * Builds a bar of five round transport buttons for a remote control screen and places them each
 * time layout params are assigned. init creates the buttons and attaches them, and the
 * setLayoutParams override then calls layoutSubViews. layoutSubViews gives each button its size,
 * gravity, margin, drawable states and corner radius. The static PADDING, shared by every
 * instance, sets the gap between each outer side button and its inner neighbour.
 */
package qa.ooredoo.ooredootv.views.remote.components;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;

public class RemotePlayerBarControl extends UIComponent {
    /**
     * Static, so one value applies to every bar; it is added straight to a pixel width, so it is
     * read as pixels, and it is zero until something assigns it.
     */
    public static int PADDING;
    public MenuImageButton mFastForwardButton;
    public MenuImageButton mForwardButton;
    public MenuImageButton mPlayPauseButton;
    public MenuImageButton mRewindButton;
    public MenuImageButton mFastRewindButton;

    public RemotePlayerBarControl(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mFastRewindButton = new MenuImageButton(context);
        mRewindButton = new MenuImageButton(context);
        mPlayPauseButton = new MenuImageButton(context);
        mForwardButton = new MenuImageButton(context);
        mFastForwardButton = new MenuImageButton(context);

        // Add order only sets drawing order; where each button sits comes from the gravity and
        // margins set in layoutSubViews.
        addView(mFastRewindButton);
        addView(mRewindButton);
        addView(mPlayPauseButton);
        addView(mForwardButton);
        addView(mFastForwardButton);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // Runs after super so the bar's own params are stored first; each call rebuilds every
        // button's params from scratch, so repeated calls give the same layout.
        layoutSubViews();
    }
    protected void layoutSubViews() {
        FrameLayout.LayoutParams params;
        Point size;
        Point imageSize;
        // Play/pause gets a 60dp square, larger than the 50dp side buttons, while all five share a
        // 25x30dp icon.
        size = new Point(dpToPx(60), dpToPx(60));
        int buttonSize = dpToPx(50);
        imageSize = new Point(dpToPx(25), dpToPx(30));

        params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        // No margin, so this button sits against the left edge, centred vertically.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mRewindButton.setLayoutParams(params);
        mRewindButton.setStates(R.drawable.rc_skipprevious, R.drawable.rc_skipprevious);
        mRewindButton.setImageSize(imageSize.x, imageSize.y, Gravity.CENTER);
        // A radius of half the side turns the square button into a circle, e.g. 50dp wide gives a
        // 25dp radius.
        mRewindButton.setBorderRadius(buttonSize / 2);

        params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // A left margin of one button width plus PADDING puts this button just inside the edge
        // one, e.g. 50dp converted to pixels plus PADDING.
        params.setMargins(buttonSize + PADDING, 0, 0, 0);
        mFastRewindButton.setLayoutParams(params);
        mFastRewindButton.setStates(R.drawable.rc_fastrewind, R.drawable.rc_fastrewind);
        mFastRewindButton.setImageSize(imageSize.x, imageSize.y, Gravity.CENTER);
        mFastRewindButton.setBorderRadius(buttonSize / 2);

        params = new FrameLayout.LayoutParams(size.x, size.y);
        // CENTER gravity keeps play/pause in the middle whatever width the bar is given.
        params.gravity = Gravity.CENTER;
        mPlayPauseButton.setLayoutParams(params);
        // Both states use the same drawable, so the icon looks the same in either state.
        mPlayPauseButton.setStates(R.drawable.rc_pause, R.drawable.rc_pause);
        mPlayPauseButton.setImageSize(imageSize.x, imageSize.y, Gravity.CENTER);
        mPlayPauseButton.setBorderRadius(size.x / 2);

        params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Mirrors the fast-rewind offset from the right edge, leaving room for the edge button
        // beside it.
        params.setMargins(0, 0, buttonSize + PADDING, 0);
        mFastForwardButton.setLayoutParams(params);
        mFastForwardButton.setStates(R.drawable.rc_fastforward, R.drawable.rc_fastforward);
        mFastForwardButton.setImageSize(imageSize.x, imageSize.y, Gravity.CENTER);
        mFastForwardButton.setBorderRadius(buttonSize / 2);

        params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        // No margin, so this button sits against the right edge.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mForwardButton.setLayoutParams(params);
        mForwardButton.setStates(R.drawable.rc_skipnext, R.drawable.rc_skipnext);
        mForwardButton.setImageSize(imageSize.x, imageSize.y, Gravity.CENTER);
        mForwardButton.setBorderRadius(buttonSize / 2);
    }
}
