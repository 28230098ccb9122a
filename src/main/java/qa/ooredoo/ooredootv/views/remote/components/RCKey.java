package qa.ooredoo.ooredootv.views.remote.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.utils.FontManager;

/**
 * A 55×55dp remote-control key: a dark rounded-rectangle background with a centred white title in
 * 16pt heavy font. KEY_WIDTH and KEY_HEIGHT are mutable statics, so changing them affects only
 * keys laid out afterwards.
 */
public class RCKey extends MenuImageButton {

    public static int KEY_WIDTH = 55;
    public static int KEY_HEIGHT = 55;

    protected ImageView mBackground;
    protected REDLabel mNumLabel;
    protected GradientDrawable mGradient;

    public RCKey(@NonNull Context context) {
        super(context);
    }

    /**
     * The background and label are created and added before super.init runs. Because FrameLayout
     * draws later children on top, any children the superclass adds sit above these two.
     */
    @Override
    protected void init(Context context) {
        mBackground = new ImageView(context);
        mNumLabel = new REDLabel(context);

        mGradient = new GradientDrawable();
        mGradient.setColor(DOld.colors.APP_DARK_BG);
        mGradient.setCornerRadius(dpToPx(8));
        mBackground.setImageDrawable(mGradient);

        addView(mBackground);
        addView(mNumLabel);
        layoutViews();
        applyFont(mNumLabel.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
        super.init(context);
    }

    public void setTitle(String title) {
        mNumLabel.setText(title);
    }

    protected void layoutViews() {
        int width = dpToPx(KEY_WIDTH);
        int height = dpToPx(KEY_HEIGHT);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        mBackground.setLayoutParams(lp);

        // The same LayoutParams object is given to both the background and the key itself, so a
        // later change to one instance's fields affects both views.
        setLayoutParams(lp);

        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mNumLabel.setLayoutParams(lp);
    }

}
