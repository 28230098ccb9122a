/*
 * Checkbox built on REDSimpleButton: a 12 dp icon beside the inherited label. The layout is
 * left-aligned, or mirrored to the right when isArabic is true. mChecked picks the icon image
 * through updateSelection, and each tap released inside the view toggles it. Pressing dims the
 * whole view to half opacity until release.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.defines.D;

public class REDCheckBox extends REDSimpleButton
{
    protected ImageView mIcon;
    private int mSkinColor;
    /**
     * Starts false in init, and toggleSelection and updateSelection unbox it, so setChecked must
     * not be given null.
     */
    private Boolean mChecked;

    public REDCheckBox(Context context) 
    {
        super(context);
    }

    public REDCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public REDCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void init(Context context)
    {
        super.init(context);
        
        mIcon = new ImageView(context);
        int size = dpToPx(12); 
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_VERTICAL;
        
        boolean isArabic = isArabic();
        
        // For Arabic the icon moves to the right edge, and the label margin below moves to the
        // right as well.
        if (isArabic)
        {
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        
        mIcon.setLayoutParams(lp);
        mIcon.setImageResource(R.drawable.checkbox_off);
    
            mSkinColor = Color.WHITE;     
            mChecked = false;
        
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL;
        
        if (isArabic)
        {
            p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            p.setMargins(0, 0, size + (dpToPx(5)), 0);
    
        }
        else
        {
            // The label is pushed past the icon by its size plus a 5 dp gap, 12 + 5 = 17 dp in
            // total.
            p.setMargins(size + (dpToPx(5)), 0, 0, 0);
    
        }
        
        mLabel.setLayoutParams(p);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setText("Checkbox");
        mIcon.setColorFilter(D.colors.RED_TEXT);
        addView(mIcon);
    }
    
    protected void updateSelection()
    {
        if (mChecked) 
        {
            mIcon.setImageResource(R.drawable.checkbox_on);
        }
        else
        {
            mIcon.setImageResource(R.drawable.checkbox_off);
            
        }
        
        // The tint is reapplied after every image change so the icon keeps the RED_TEXT color.
        mIcon.setColorFilter(D.colors.RED_TEXT);

    }
    
    /**
     * Changes only the label color; the icon tint stays RED_TEXT.
     */
    public void setCheckBoxSkin(int col)
    {
        mLabel.setTextColor(col);
        mSkinColor = col;
    }
    
    public Boolean isChecked()
    {
        return mChecked;
    }
    
    public void setChecked(Boolean checked)
    {
        mChecked = checked;
        updateSelection();
    }

    public void toggleSelection()
    {
        setChecked(!mChecked);
    }
    
    @Override 
    protected void onTouchUp()
    {
        // Restores full opacity without calling the parent's handler.
        setAlpha(1.0f);
    }
    
    @Override 
    protected void onTouchUpInside()
    {
        // A completed tap flips the state and redraws the icon; no listener is called here.
        toggleSelection();
    }
    
    @Override
    protected void onTouchDown()
    {
        super.onTouchDown();
        // The parent's press handling runs first, then the view is dimmed until onTouchUp.
        setAlpha(0.5f);
    }
}
