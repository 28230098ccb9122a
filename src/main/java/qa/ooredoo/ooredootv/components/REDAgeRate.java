/*
 * Small badge that shows a rating text centered in a circle outlined by a 1 dp white stroke.
 * Sizing happens in setLayoutParams: each time params are set on the badge, the circle is resized
 * and its corner radius set to half its side.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.utils.FontManager;

public class REDAgeRate extends UIComponent
{
    /**
     * Default circle side in dp, converted with dpToPx.
     */
    public static final int SIZE = 25;
    private ImageView mBackgroundImage;
    private GradientDrawable mDrawable;
    private REDLabel mRateText;
    
    public REDAgeRate(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        mBackgroundImage = new ImageView(context);
        addView(mBackgroundImage);
        
        mRateText = new REDLabel(context);
        addView(mRateText);
        
        mDrawable = new GradientDrawable();
        mDrawable.setStroke(dpToPx(1), Color.WHITE);
        mBackgroundImage.setImageDrawable(mDrawable);
        
        applyFont(mRateText.getLabel(), FontManager.OOREDOO_REGULAR, 8, Color.WHITE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.CENTER;
        mRateText.setLayoutParams(fParams);
        
        // Starts from the SIZE-dp default, and a positive mCellSize overrides it. For example,
        // mCellSize 40 gives a 40×40 circle with radius 20.
        int size = dpToPx(SIZE);
        
        if (mCellSize > 0)
        {
            size = mCellSize;
        }
        
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size);
        p.gravity = Gravity.CENTER;
        mBackgroundImage.setLayoutParams(p);
        mDrawable.setCornerRadius(size / 2);
    }
    
    @Override
    public void setText(final String text)
    {
        super.setText(text);
        mRateText.setText(text);
    }
    
    /**
     * Circle side in pixels, used as is without dp conversion. It must be set before
     * setLayoutParams to take effect; 0 or less keeps the SIZE default.
     */
    public int mCellSize;
}
