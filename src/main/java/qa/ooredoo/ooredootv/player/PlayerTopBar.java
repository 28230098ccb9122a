/*
 * Builds a player top bar with back, Chromecast and language image buttons and reports taps to
 * mDelegate with the BACK, CHROME_CAST or LANGUAGE index. init creates the buttons, wires their
 * tap listeners and adds them to the view. It then positions them in layoutViews and sets icon
 * sizes and drawables in setupButtons.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;

public class PlayerTopBar extends UIComponent {

    /**
     * Gets the tapped button itself together with its index constant.
     */
    public interface TopBarTapHandler {
        void onTopBarTap(UIComponent element, int buttonIndex);
    }

    public static final int BACK = 0;
    public static final int CHROME_CAST = 1;
    public static final int LANGUAGE = 2;

    /**
     * When null, taps do nothing.
     */
    public TopBarTapHandler mDelegate;

    public REDImageButton mBackButton;
    public REDImageButton mChromeCastButton;
    public REDImageButton mLanguageButton;


    public PlayerTopBar(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        mBackButton = new REDImageButton(context);
        mLanguageButton = new REDImageButton(context);
        mChromeCastButton = new REDImageButton(context);
        REDPlayer.getInstance(context);

        mBackButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                if (mDelegate!=null)
                {
                    mDelegate.onTopBarTap(mBackButton, BACK);
                }
            }
        });

        mLanguageButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                if (mDelegate!=null)
                {
                    mDelegate.onTopBarTap(mLanguageButton, LANGUAGE);
                }
            }
        });

        mChromeCastButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                if (mDelegate!=null)
                {
                    mDelegate.onTopBarTap(mChromeCastButton, CHROME_CAST);
                }
            }
        });

        // Buttons are added before layoutViews, which assigns their layout params.
        addView(mBackButton);
        addView(mChromeCastButton);
        addView(mLanguageButton);
        layoutViews();
        setupButtons();

    }

    /**
     * Makes every button a 40dp square. Back sits 15dp from the left and language 15dp from the
     * right. Chromecast's 55dp right margin (15 + 40) places it directly left of language without
     * overlap.
     */
    public void layoutViews()
    {
        int s = dpToPx(40);
        int m = dpToPx(15);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(s, s);
        params.gravity = Gravity.LEFT;
        params.setMargins(m, 0, 0, 0);
        mBackButton.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(s, s);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, m, 0);
        mLanguageButton.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(s, s);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, m+s, 0);
        mChromeCastButton.setLayoutParams(params);
    }

    /**
     * Icon sizes are smaller than the 40dp buttons, so each icon is placed by the given gravity
     * inside its button.
     */
    public void setupButtons()
    {
        int iconWidth;
        int iconHeight;
        Point r;

        iconWidth = dpToPx(13);
        iconHeight = dpToPx(13);
        mBackButton.setImageSize(iconWidth, iconHeight, Gravity.CENTER_VERTICAL);

        r = new Point(dpToPx(23), dpToPx(15));
        mChromeCastButton.setImageSize(r.x, r.y, Gravity.CENTER);

        r = new Point(dpToPx(18), dpToPx(18));
        mLanguageButton.setImageSize(r.x, r.y, Gravity.CENTER|Gravity.RIGHT);

        // The same drawable is passed as both arguments of setStates for every button.
        mBackButton.setStates(R.drawable.back, R.drawable.back);
        mChromeCastButton.setStates(R.drawable.menu_chromecast, R.drawable.menu_chromecast);
        mLanguageButton.setStates(R.drawable.language, R.drawable.language);
    }
}
