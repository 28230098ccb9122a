/*
 * Builds an outlined button on top of REDSimpleButton. init adds a full-size ImageView behind the
 * label and gives it a GradientDrawable with a transparent fill, a 1dp PINKISH_RED stroke and a
 * 25dp corner radius.
 */
package qa.ooredoo.ooredootv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.defines.D;

/**
 * Button with a transparent fill and a 1dp rounded outline, drawn like REDButton's normal state.
 */
public class REDStrokeButton extends REDSimpleButton
{
    /**
     * Kept so setCornerRadius can change the outline after init.
     */
    private GradientDrawable mDrawable;

    public REDStrokeButton(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        ImageView background = new ImageView(context);
        // Index 0 places the outline behind the label that super.init already added.
        addView(background, 0);
        background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setCornerRadius(dpToPx(25));
        mDrawable.setColor(Color.TRANSPARENT);
        mDrawable.setStroke(dpToPx(1), D.colors.PINKISH_RED);
        background.setImageDrawable(mDrawable);
    }

    /**
     * Takes pixels, not dp: init passes dpToPx(25), so the same look needs
     * setCornerRadius(dpToPx(25)).
     */
    public void setCornerRadius(int cornerRadius)
    {
        mDrawable.setCornerRadius(cornerRadius);
    }
}
