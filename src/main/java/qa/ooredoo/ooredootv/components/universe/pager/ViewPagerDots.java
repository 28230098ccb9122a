/*
 * Draws a horizontal row of round page indicators. setDataSource creates one DotCell per item in a
 * LinearLayout. setSelected turns one dot white and fully opaque and leaves the rest gray at 60%
 * alpha. Dots are rebuilt only when the item count changes, so a new array of the same length
 * keeps the existing dots.
 */
package qa.ooredoo.ooredootv.components.universe.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.components.UIComponent;

public class ViewPagerDots extends UIComponent {

    private LinearLayout    mContainer;
    private ArrayList<DotCell> mDots;

    public ViewPagerDots(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);

        mDots = new ArrayList<>();
        addView(mContainer);
    }

    public void setDataSource(JSONArray dataSource) {
        // Null or empty input leaves the current dots as they are instead of clearing them.
        if (dataSource == null)
            return;
        if (dataSource.length() == 0)
            return;
        if (mDots == null)
            return;

        // Dots are rebuilt whenever the source length differs from the current count.
        if (mDots.size() != dataSource.length()) {
            // The list and the container are cleared together so that index i in mDots is also the
            // i-th child view.
            mDots.clear();
            mContainer.removeAllViews();
            int length = dataSource.length();
            for (int i = 0; i < length; i++) {
                DotCell dot = new DotCell(getContext());
                mDots.add(dot);
                mContainer.addView(dot);
            }
        }
    }

    /**
     * Any page outside 0 to size-1 leaves every dot unselected; with 3 dots, setSelected(3) grays
     * all three.
     */
    public void setSelected(int page) {
        if (mDots == null)
            return;
        int len = mDots.size();
        for (int i = 0; i < len; i++) {
            if (i == page) {
                mDots.get(page).setSelected(true);
            } else {
                mDots.get(i).setSelected(false);
            }
        }
    }

    public class DotCell extends UIComponent {

        private ImageView   mDotImage;
        private GradientDrawable mGradient;

        public DotCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            mDotImage = new ImageView(context);
            mGradient = new GradientDrawable();

            mDotImage.setImageDrawable(mGradient);
            addView(mDotImage);
            layoutViews();
        }

        public void layoutViews() {
            // A 10dp dot is centred in a 15dp cell, which leaves 2.5dp on each side as spacing
            // between dots.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(10), dpToPx(10));
            params.gravity = Gravity.CENTER;
            mDotImage.setLayoutParams(params);

            mGradient.setColor(Color.GRAY);
            // A radius of 5dp is half the 10dp side, so the square drawable renders as a circle.
            mGradient.setCornerRadius(dpToPx(5));

            LinearLayout.LayoutParams selectableParams = new LinearLayout.LayoutParams(dpToPx(15), dpToPx(15));
            setLayoutParams(selectableParams);
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                mGradient.setColor(Color.WHITE);
                // Alpha is set on the whole cell, so a selected dot is white at full opacity and
                // an unselected one is gray at 0.6.
                setAlpha(1.0f);
            } else {
                mGradient.setColor(Color.GRAY);
                setAlpha(0.6f);
            }

        }
    }

}
