/*
 * Image button that places two extra layers under its content: a filled highlight (mTouchView) and
 * a white-stroked border (mBorderView). Both are hidden at first and added before the parent's
 * init runs. The highlight shows on touch down and hides on touch up when mShouldDisplayTouch is
 * set; otherwise the parent's touch handling runs instead. setBorderRadius and setBorderViewSize
 * shape these layers. Each setTitleLabel overload lazily creates a centered label and, on tablets,
 * widens the highlight to fit long titles.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class MenuImageButton extends REDImageButton
{
    /**
     * When true, touch feedback is the highlight layer alone and the parent's onTouchDown and
     * onTouchUp are skipped.
     */
    public boolean mShouldDisplayTouch = true;
    protected ImageView mTouchView;
    protected ImageView mBorderView;
    protected GradientDrawable mGradient;
    protected GradientDrawable mBorderGradient;
    /**
     * Font size used by the two-argument setTitleLabel; the default 0 makes it fall back to 10.
     */
    public int mFontSize;
    
    public MenuImageButton(@NonNull Context context) 
    {
        super(context);
    }
    
    @Override 
    protected void init(Context context)
    {
        // Both layers are added before super.init, so any views the parent's init adds are drawn
        // above them.
        mTouchView = new ImageView(context);
        mBorderView = new ImageView(context);
        mGradient = new GradientDrawable();
        mGradient.setColor(D.colors.PINKISH_RED);
        mTouchView.setImageDrawable(mGradient);
        addView(mTouchView);
        mTouchView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTouchView.setLayoutParams(lp);

        mBorderView = new ImageView(context);
        mBorderGradient = new GradientDrawable();
        // A 1 dp white outline; setBorderViewSize later replaces the stroke width with its own
        // borderSize.
        mBorderGradient.setStroke(dpToPx(1), Color.WHITE);
        mBorderView.setImageDrawable(mBorderGradient);
        mBorderView.setVisibility(View.INVISIBLE);
        addView(mBorderView);
        super.init(context);
    }
    
    public void setBorderRadius(int borderRadius)
    {
        // Turns the highlight into a centered square with side 2 × borderRadius and corners of
        // borderRadius, which makes it a circle. For example, radius 20 px gives a 40×40 circle.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTouchView.getLayoutParams();
        params.width = borderRadius * 2;
        params.height = borderRadius * 2;
        params.gravity = Gravity.CENTER;
        mTouchView.setLayoutParams(params);
        mGradient.setCornerRadius(borderRadius);
        mBorderGradient.setCornerRadius(borderRadius);
    }
    
    public void setBorderViewSize(int width, int height, int borderColor, int borderSize)
    {
        // A corner radius of half the width makes the border a circle when width equals height,
        // for example 60 wide gives radius 30. borderColor fills the interior while the stroke
        // stays white.
        mBorderGradient.setCornerRadius(width / 2);
        mBorderGradient.setColor(borderColor);
        mBorderGradient.setStroke(borderSize, Color.WHITE);
        
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBorderView.getLayoutParams();
        
        // Reuses the border view's existing params when present so other fields are kept;
        // otherwise it creates new centered ones.
        if (lp != null)
        {
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.CENTER;
        }
        else
        {
            lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;
        }
        
        mBorderView.setLayoutParams(lp);
        // Sizing the border also shows it; showBorder can hide or show it later.
        mBorderView.setVisibility(View.VISIBLE);
    }
    
    public void showBorder(boolean shouldShowBorder)
    {
        if (shouldShowBorder)
        {
            mBorderView.setVisibility(View.VISIBLE);
        }
        else
        {
            mBorderView.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void setTitleLabel(final String title, int height)
    {
        if (mLabel == null)
        {
            mLabel = new REDLabel(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(height));
            lp.gravity = Gravity.CENTER;
            mLabel.setLayoutParams(lp);
            addView(mLabel);
        }
        
        if (mFontSize == 0)
        {
            mFontSize = 10;
        }
        
        applyFont(mLabel.getLabel(), FontManager.OOREDOO_HEAVY, mFontSize, Color.WHITE);
        mLabel.setText(title);
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth returns the label's natural
        // text width.
        mLabel.measure(0, 0);
        
        if (isTablet())
        {
            int w = mLabel.getMeasuredWidth();
            // On tablets, a title at least 80 dp wide widens the highlight to the label width so
            // the text stays covered. For example, a 100 dp label sets the highlight to that width
            // in pixels. The height is untouched, and the change applies on the next layout pass
            // because setLayoutParams isn't called.
            if (w >= dpToPx(80))
            {
                mTouchView.getLayoutParams().width = w;
            }
        } 
    }
    
    @Override
    public void setTitleLabel(final String title, FrameLayout.LayoutParams layoutParams, int mFontSize)
    {
        if (mLabel == null)
        {
            mLabel = new REDLabel(getContext());
            mLabel.setLayoutParams(layoutParams);
            addView(mLabel);
        }
        
        applyFont(mLabel.getLabel(), FontManager.OOREDOO_HEAVY, mFontSize, Color.WHITE);
        mLabel.setText(title);
        mLabel.measure(0, 0);
        
        if (isTablet())
        {
            int w = mLabel.getMeasuredWidth();
            if (w >= dpToPx(80))
            {
                mTouchView.getLayoutParams().width = w;
            }
        }
    }
    
    public REDLabel getLabel()
    {
        return mLabel;
    }
    
    @Override
    protected void onTouchDown()
    {
        if (mShouldDisplayTouch)
        {
            mTouchView.setVisibility(View.VISIBLE);
        }
        else
        {
            mTouchView.setVisibility(View.INVISIBLE);
            super.onTouchDown();
        }
    }
    
    @Override
    protected void onTouchUp()
    {
        // The highlight is hidden on every release, whatever the flag, and the parent's handler
        // runs only when the flag is off.
        mTouchView.setVisibility(View.INVISIBLE);
        
        if (!mShouldDisplayTouch)
        {
            super.onTouchUp();
        }
    }
}
