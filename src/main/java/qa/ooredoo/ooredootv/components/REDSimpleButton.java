/*
 * A touchable label button: a two-line, end-ellipsized white label fills the component, and a
 * touch listener turns raw touch events into press feedback and a tap callback. A press dims the
 * button to half alpha through onTouchDown, release or cancel restores it through onTouchUp, and a
 * release inside the bounds recorded at press time calls onTouchUpInside, which hands the button
 * to the OnTapListener. Subclasses override these three hooks to change the feedback, as
 * REDSelectableItem does.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import qa.ooredoo.ooredootv.utils.FontManager;

public class REDSimpleButton extends UIComponent
{
    protected OnTapListener mListener;
    private Rect            mRect;
    protected TextView      mLabel;
    private boolean         mLanguageState;

    public REDSimpleButton(@NonNull Context context)
    {
        super(context);
    }

    public REDSimpleButton(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public REDSimpleButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        mLabel = new TextView(context);

        mLabel.setMaxLines(2);
        mLabel.setLines(2);
        mLabel.setEllipsize(TextUtils.TruncateAt.END);
        addView(mLabel);
        applyFont(mLabel, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        mLabel.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mLabel.setLayoutParams(params);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setText("");

        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the view's bounds in parent coordinates at press time; the
                        // release test below shifts the touch point into the same coordinates.
                        mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        onTouchDown();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        onTouchUp();
                        break;

                    case MotionEvent.ACTION_UP:
                        onTouchUp();
                        // Example: bounds (100,50)-(300,110) and a release at local (150,30) give
                        // (250,80), inside, so it counts as a tap; a release at local (-10,30)
                        // gives (90,80), outside, so no tap.
                        if (mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                        {
                            onTouchUpInside();
                        }
                        // Returning false leaves the up event unconsumed, so Android then passes
                        // it to the view's own onTouchEvent; down, cancel and all other actions
                        // return true.
                        return false;
                }
                return true;
            }
        });

        mLanguageState = false;
        // Clickable is also the flag that onTouchDown and onTouchUp check before changing alpha.
        setClickable(true);
    }

    public void setTextColor(int color)
    {
        mLabel.setTextColor(color);
    }

    public void setOnTapListener(OnTapListener listener)
    {
        mListener = listener;
    }

    /**
     * The cast holds because init gave the label FrameLayout params; only gravity changes and
     * existing margins stay.
     */
    public void setTextGravity(int gravity)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLabel.getLayoutParams();

        params.gravity = gravity;
        mLabel.setLayoutParams(params);
    }

    public void setTextGravity(int gravity, int left_margin)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLabel.getLayoutParams();

        params.gravity = gravity;
        // Sets the left margin and resets the other three to zero.
        params.setMargins(left_margin, 0, 0, 0);
        mLabel.setLayoutParams(params);
    }

    public TextView getLabel()
    {
        return mLabel;
    }

    protected void onTouchDown()
    {
        // A non-clickable button is not dimmed, yet onTouchUpInside still calls the listener on
        // release.
        if (this.isClickable())
        {
            setAlpha(0.5f);
        }
    }

    protected void onTouchUp()
    {
        if (this.isClickable())
        {
            setAlpha(1f);
        }
    }

    protected void onTouchUpInside()
    {
        if (mListener != null)
            mListener.onTap(this);
    }

    public interface OnTapListener
    {
        void onTap(UIComponent sender);
    }

    @Override
    public void setText(String text)
    {
        super.setText(text);

        mLabel.setText(text);
        if(mLanguageState != false)
            applyFont(mLabel, FontManager.OOREDOO_REGULAR, 14, mLabel.getCurrentTextColor());
    }
}
