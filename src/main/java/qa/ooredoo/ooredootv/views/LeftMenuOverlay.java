/*
 * Full-screen overlay that slides a side panel in from the left over a tinted background. init
 * builds the background and a content holder, and layoutSubViews sizes the holder to a fixed dp
 * width on tablets or a percentage of screen width otherwise, running again on configuration
 * changes. animateIn and animateOut move the holder horizontally over 200 ms; when animateOut
 * ends, the overlay is removed from its parent and from PopupContainer, CLOSE_KEYBOARD is posted
 * and the delegate is told. Tapping the background starts animateOut.
 */
package qa.ooredoo.ooredootv.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;

public class LeftMenuOverlay extends UIComponent {

    /**
     * Optional and null-checked at each use: menuDidOpen fires as animateIn starts, and
     * menuDidClose fires only after the exit animation ends.
     */
    public LeftMenuDelegate mDelegate;

    protected View mBackground;
    protected FrameLayout mContentHolder;

    protected int mContentWidth;
    /**
     * Set at the start of each animation, so it changes before the panel has finished moving.
     */
    protected boolean mIsOpen;

    public LeftMenuOverlay(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // background
        mBackground = new View(context);
        addView(mBackground);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBackground.setLayoutParams(layoutParams);
        mBackground.setBackgroundColor(D.colors.INFO_VIEW_OVERLAY_BG);

        // content
        mContentHolder = new FrameLayout(context);
        boolean isPortrait = isPortrait();
        int screenWidth = getScreenWidth(isPortrait);
        layoutParams = new FrameLayout.LayoutParams(screenWidth,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, dpToPx(100), 0);

        addView(mContentHolder);
        mContentHolder.setBackgroundColor(D.colors.GRAY);
        mContentHolder.setOnClickListener(null); // block any inner touch events

        // The content holder is added after the background, so it is drawn on top and only taps
        // outside it reach this listener.
        mBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut();
            }
        });

        layoutSubViews();
    }

    /**
     * Dividing by 100.0 keeps the percentage in floating point; for example, 80 percent of a 1080
     * px width gives (int) 864.0 = 864 px.
     */
    public void layoutSubViews() {
        int screenWidth = getScreenWidth(isPortrait());
        if (isTablet()) {
            mContentWidth = dpToPx(D.TAB_OVERLAY_WIDTH);
        } else {
            mContentWidth = (int) (D.OVERLAY_PERCENTAGE / 100.0 * screenWidth);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mContentWidth,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContentHolder.setLayoutParams(layoutParams);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the width because screen width and orientation may have changed.
        layoutSubViews();
    }

    /**
     * Calls menuDidOpen before the animation starts, not after it finishes.
     */
    public void animateIn() {
        if (mDelegate != null) {
            mDelegate.menuDidOpen();
        }

        mIsOpen = true;

        int screenWidth = getScreenWidth(isPortrait());
        if (isTablet()) {
            mContentWidth = dpToPx(320);
        } else {
            mContentWidth = (int) (0.8 * screenWidth);
        }

        // TranslateAnimation offsets are in pixels relative to the holder's laid-out position, so
        // it starts one content width off the left edge, for example -864 px on a 1080 px phone,
        // and slides to 0.
        Animation animation = new TranslateAnimation(-mContentWidth, 0, 0, 0);
        animation.setDuration(200);
        mContentHolder.startAnimation(animation);
    }

    public void animateOut() {
        mIsOpen = false;

        // Inside the anonymous listener this means the listener, so the overlay is captured here
        // for removePopup.
        final LeftMenuOverlay self = this;
        int screenWidth = getScreenWidth(isPortrait());
        if (isTablet()) {
            mContentWidth = dpToPx(320);
        } else {
            mContentWidth = (int) (0.8 * screenWidth);
        }

        Animation animation = new TranslateAnimation(0, -mContentWidth, 0, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches first and notifies the delegate last, so menuDidClose sees the overlay
                // already gone.
                removeFromParent();
                PopupContainer.getInstance().removePopup(self);
                NotificationCenter.postNotification("CLOSE_KEYBOARD");

                if (mDelegate != null) {
                    mDelegate.menuDidClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentHolder.startAnimation(animation);
    }

    /**
     * A null view is ignored; detaching it first matters because a view with a parent cannot be
     * added to another.
     */
    public void addContentView(UIComponent view) {
        if (view == null) {
            return;
        }

        view.removeFromParent();
        mContentHolder.addView(view);
    }

    /**
     * The full-width layout lasts until collapse or a configuration change runs layoutSubViews
     * again.
     */
    public void expandToFullScreen() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContentHolder.setLayoutParams(layoutParams);
    }

    public void collapse() {
        layoutSubViews();
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public interface LeftMenuDelegate {
        void menuDidOpen();

        void menuDidClose();
    }
}
