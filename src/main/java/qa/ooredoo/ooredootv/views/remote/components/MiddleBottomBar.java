/*
 * A bar with two round buttons: a localized "back" button pinned left and a "123" button pinned
 * right, each labelled in 14pt white heavy font. Their size comes from RemoteMainMenu.VOLUME_SIZE.
 * The buttons are re-laid out every time this bar receives new layout params.
 */
package qa.ooredoo.ooredootv.views.remote.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.utils.FontManager;

public class MiddleBottomBar extends UIComponent {
    public MenuImageButton mBackButton;
    public MenuImageButton mNumButton;
    public MiddleBottomBar(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mBackButton = new MenuImageButton(context);
        mNumButton = new MenuImageButton(context);
        addView(mBackButton);
        addView(mNumButton);

        int labelsize = dpToPx(30);

        mBackButton.setTitleLabel(localize("back"), labelsize);
        mBackButton.getLabel().applyFont(FontManager.OOREDOO_HEAVY,14, Color.WHITE);
        mNumButton.setTitleLabel(localize("123"), labelsize);
        mNumButton.getLabel().applyFont(FontManager.OOREDOO_HEAVY,14, Color.WHITE);
    }


    /**
     * Each assignment of layout params repositions the two buttons, so the bar must have been
     * through init before this is called.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        layoutSubViews();
    }

    protected void layoutSubViews() {
        int size = dpToPx(RemoteMainMenu.VOLUME_SIZE);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.LEFT;

        mBackButton.setLayoutParams(lp);
        // A radius of half the side rounds a square into a circle. For example, a 60px button gets
        // a radius of 30.
        mBackButton.setBorderRadius(size / 2);

        lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.RIGHT;

        mNumButton.setLayoutParams(lp);
        mNumButton.setBorderRadius(size / 2);

    }
}
