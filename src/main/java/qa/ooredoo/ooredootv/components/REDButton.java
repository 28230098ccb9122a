/*
 * Pill-shaped text button that swaps between two GradientDrawables behind its label: normalState
 * while idle and focusState while pressed, both with 25 dp corners. The setSkinColor overloads
 * color both drawables and record the label's idle and pressed text colors, which onTouchUp and
 * onTouchDown then apply. A release inside the button calls the listener's onTap.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class REDButton extends REDSimpleButton
{
    private GradientDrawable normalState;
    private GradientDrawable focusState;
    private ImageView mBackground;
    private int mColor;
    private int mColorDown;
    
    public REDButton(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        mBackground = new ImageView(context);
        // Index 0 keeps the background beneath the label that super.init already added.
        addView(mBackground, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBackground.setLayoutParams(params);
        
        normalState = new GradientDrawable();
        normalState.setShape(GradientDrawable.RECTANGLE);
        normalState.setCornerRadius(dpToPx(25));
        normalState.setColor(D.colors.PINKISH_RED);
        mBackground.setImageDrawable(normalState);
        
        focusState = new GradientDrawable();
        focusState.setShape(GradientDrawable.RECTANGLE);
        focusState.setCornerRadius(dpToPx(25));
        mBackground.setImageDrawable(normalState);
        
        setSkinColor(D.colors.PINKISH_RED, Color.WHITE, Color.WHITE);
        applyFont(mLabel, FontManager.NOTO_REGULAR, 16, Color.WHITE);
    }

    /**
     * color outlines both drawables but fills only the pressed one, so the idle fill keeps
     * whatever was set before (PINKISH_RED from init). col is the idle text color and colDown the
     * pressed one.
     */
    public void setSkinColor(int color, int col, int colDown)
    {
        normalState.setStroke(dpToPx(1), color);
        focusState.setColor(color);
        focusState.setStroke(dpToPx(1), color);
        
        mLabel.setTextColor(col);
        mColorDown = colDown;
        mColor = col;
        applyFont(mLabel, FontManager.NOTO_REGULAR, 16, col);
    }
    
    /**
     * The idle drawable is filled and outlined with normalStrokeColor, and the pressed one with
     * mainColor. normalColor and clickedColor are the idle and pressed text colors.
     */
    public void setSkinColor(int normalStrokeColor, int mainColor, int normalColor, int clickedColor)
    {
        normalState.setColor(normalStrokeColor);
        normalState.setStroke(dpToPx(1), normalStrokeColor);
        focusState.setColor(mainColor);
        focusState.setStroke(dpToPx(1), mainColor);
        
        mLabel.setTextColor(normalColor);
        mColorDown = clickedColor;
        mColor = normalColor;
        applyFont(mLabel, FontManager.NOTO_REGULAR, 16, mColor);
    }
    
    /**
     * Only records the colors; the label is recolored on the next touch down or up.
     */
    public void setTextSkinColor(int col, int colDown)
    {
        mColor = col;
        mColorDown = colDown;
    }
    
    @Override
    protected void onTouchUp()
    {
        // Replaces the parent's release handling rather than extending it, restoring the idle
        // background and text color.
        mBackground.setImageDrawable(normalState);
        mLabel.setTextColor(mColor);
    }
    
    @Override 
    protected void onTouchUpInside()
    {
        if (mListener != null)
        {
            mListener.onTap(this);
        }
    }
    
    @Override
    protected void onTouchDown()
    {
        mBackground.setImageDrawable(focusState);
        mLabel.setTextColor(mColorDown);
    }
}
