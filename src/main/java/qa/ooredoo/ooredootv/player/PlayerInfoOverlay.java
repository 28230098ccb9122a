/*
 * A base overlay made of a dimmed full-size background and a fixed-width panel at the left,
 * holding a close button, a two-line title and a scroll view for subclasses to fill. The layout is
 * rebuilt through layoutSubViews every time setLayoutParams is called, and subclasses extend that
 * method. animateIn slides the panel in from the left. The close button and taps on the dimmed
 * background both run animateOut, which removes the overlay from its parent after 200ms and then
 * calls the didClose hook.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class PlayerInfoOverlay extends UIComponent {

    /**
     * In dp; used both for the panel width and for the slide distance, so the panel moves exactly
     * its own width.
     */
    protected final int INFO_WIDTH = 320;
    protected final int BUTTON_SIZE = 50;

    protected View mBackground;
    protected REDLabel mTitle;
    protected MenuImageButton mCloseButton;
    protected NestedScrollView mScrollView;
    protected FrameLayout mInfoHolder;

    public PlayerInfoOverlay(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mBackground = new View(context);
        addView(mBackground);

        mBackground.setBackgroundColor(D.colors.INFO_VIEW_OVERLAY_BG);

        mInfoHolder = new FrameLayout(context);
        // Added after mBackground, so the panel is drawn on top and takes taps inside it, while
        // taps outside it land on the background and close the overlay.
        addView(mInfoHolder);

        mInfoHolder.setBackgroundColor(D.colors.INFO_VIEW_BG);

        mTitle = new REDLabel(context);
        mTitle.getLabel().setSingleLine(false);
        mTitle.getLabel().setLines(2);
        mTitle.getLabel().setMaxLines(2);
        mTitle.getLabel().setEllipsize(TextUtils.TruncateAt.END);
        mInfoHolder.addView(mTitle);

        applyFont(mTitle.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        mCloseButton = new MenuImageButton(context);
        mInfoHolder.addView(mCloseButton);
        mCloseButton.setStates(R.drawable.exit, 0);

        mScrollView = new NestedScrollView(context);
        mInfoHolder.addView(mScrollView);

        mCloseButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                animateOut();
            }
        });

        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateOut();
            }
        });

        // Setting any click listener, even null, makes the view clickable, so the overlay keeps
        // touches from reaching the views beneath it.
        setOnClickListener(null);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Child layout params depend on this call, so the overlay lays itself out whenever a
        // parent assigns its params.
        layoutSubViews();
    }

    /**
     * Stacks the panel vertically: a 50dp button row, a 40dp title below it, then the scroll view
     * starting at 50 + 40 + 18 = 108dp from the top and ending 18dp above the bottom.
     */
    public void layoutSubViews() {
        int buttonSize = dpToPx(BUTTON_SIZE);
        int headerSize = dpToPx(40);
        int margin = dpToPx(18);
        int iconSize = dpToPx(15);

        FrameLayout.LayoutParams buttonLayoutparams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        buttonLayoutparams.gravity = Gravity.RIGHT;
        mCloseButton.setLayoutParams(buttonLayoutparams);
        mCloseButton.setImageSize(iconSize, iconSize, Gravity.CENTER);
        mCloseButton.setBorderRadius(dpToPx(20));

        FrameLayout.LayoutParams titlelayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, headerSize);
        titlelayoutparams.setMargins(margin, buttonSize, margin, 0);
        mTitle.setLayoutParams(titlelayoutparams);

        FrameLayout.LayoutParams scrolllayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        scrolllayoutparams.setMargins(0, buttonSize + headerSize + margin, 0, margin);
        mScrollView.setLayoutParams(scrolllayoutparams);

        FrameLayout.LayoutParams infolayoutparams = new FrameLayout.LayoutParams(dpToPx(INFO_WIDTH),FrameLayout.LayoutParams.MATCH_PARENT);
        mInfoHolder.setLayoutParams(infolayoutparams);
    }

    public void animateIn() {
        int translationX = dpToPx(INFO_WIDTH);
        // A TranslateAnimation only shifts drawing for its 200ms; the panel's real position stays
        // where the layout put it.
        Animation animation = new TranslateAnimation(-translationX, 0, 0, 0);
        animation.setDuration(200);
        mInfoHolder.startAnimation(animation);
    }

    public void animateOut() {
        int translationX = dpToPx(INFO_WIDTH);
        Animation animation = new TranslateAnimation(0, -translationX, 0, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is detached before didClose runs, so subclasses see a closed overlay
                // when the hook fires.
                removeFromParent();
                didClose();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mInfoHolder.startAnimation(animation);
    }

    /**
     * Empty by default; subclasses override it to act once the slide-out finishes.
     */
    protected void didClose() {

    }
}
