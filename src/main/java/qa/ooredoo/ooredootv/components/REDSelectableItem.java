/*
 * A pill-shaped selectable button: a rounded pink background sits behind a REDLabel and shows
 * while the item is pressed or selected. Text set through setText or setData goes to the inner
 * label, and the background is then resized to the label's measured width plus padding, or to a
 * square when the label is centered. Setting layout params re-runs layoutSubViews, which places
 * the label either centered or left-aligned with 15dp side margins, the same padding
 * resizeBackground adds.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class REDSelectableItem extends REDSimpleButton
{
    private ImageView     mBackground;
    public Point          mCellSize;
    /**
     * When true, the label is centered and resizeBackground makes the background as wide as it is
     * high.
     */
    public boolean        mCenterLabel;
    private REDLabel      mLabel;
    private GradientDrawable mDrawable;
    private boolean       mHighlightSelected;

    public REDSelectableItem(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        mBackground = new ImageView(context);
        addView(mBackground);

        mDrawable = new GradientDrawable();
        mDrawable.setColor(D.colors.PINKISH_RED);
        mDrawable.setCornerRadius(dpToPx(20));

        mBackground.setImageDrawable(mDrawable);

        mLabel = new REDLabel(context);
        addView(mLabel);
        applyFont(mLabel.getLabel(), FontManager.NOTO_REGULAR, 16, Color.WHITE);
        mLabel.getLabel().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Starts unselected, so the background stays hidden until a touch or setSelected shows it.
        setSelected(false);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        layoutSubViews();
    }

    protected void layoutSubViews()
    {
        // Defaults to 80x40 dp when no size was assigned; in this class only the y value is read,
        // as the background height in resizeBackground.
        if (mCellSize == null) {
            mCellSize = new Point(dpToPx(80), dpToPx(40));
        }

        FrameLayout.LayoutParams params;
        int margins = dpToPx(15);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (mCenterLabel) {
            mLabel.setTextGravity(Gravity.CENTER);
            params.gravity = Gravity.CENTER;
        }
        else {
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(margins, 0, margins, 0);
            mLabel.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        mLabel.setLayoutParams(params);
    }

    @Override
    public TextView getLabel()
    {
        // Falls back to the parent's own TextView while the REDLabel does not exist yet.
        if (mLabel != null)
            return mLabel.getLabel();
        return super.getLabel();
    }

    @Override
    protected void onTouchUp()
    {
        super.onTouchUp();
        // Release restores the stored selection state instead of always hiding, so a selected item
        // stays highlighted after a tap.
        mBackground.setVisibility(mHighlightSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onTouchDown()
    {
        super.onTouchDown();
        mBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a pixel value directly, unlike init, which converts 20 dp.
     */
    public void setCornerRadius(int cornerRadius)
    {
        mDrawable.setCornerRadius(cornerRadius);
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Does not call super, so only the highlight changes. The View's own selected
        // state is not stored; the highlight state is kept in mHighlightSelected.
        mHighlightSelected = selected;
        if (selected) {
            mBackground.setVisibility(View.VISIBLE);
        } else {
            mBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(JSONObject data)
    {
        super.setData(data);

        if (data != null && data.has("name")) {
            mLabel.setText(data.optString("name"));
            resizeBackground();
        }
    }

    @Override
    public void setText(String text)
    {
        // Does not call super.setText, so the parent's TextView keeps its empty text and only the
        // REDLabel shows the string.
        mLabel.setText(text);
        resizeBackground();
    }

    private void resizeBackground()
    {
        TextView label = mLabel.getLabel();
        // A measure spec of 0 is UNSPECIFIED, so the measured width is the text's natural width
        // with no limit.
        label.measure( 0, 0 );

        // Example at density 2: a 100px label gives 100 + 2*30 = 160px wide and 80px high; with
        // mCenterLabel set it becomes 80x80.
        int width  = label.getMeasuredWidth() + 2 * dpToPx(15);
        int height = dpToPx(40);

        if (mCellSize != null)
            height = mCellSize.y;

        if (mCenterLabel) {
            width = height;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        mBackground.setLayoutParams(params);
    }
}
