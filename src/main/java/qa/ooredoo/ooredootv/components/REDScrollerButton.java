/*
 * A solid shape that fills the component, with its color and corner radius set through
 * setupScroller.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class REDScrollerButton extends UIComponent {
    private ImageView mImage;
    private GradientDrawable mShape;

    public REDScrollerButton(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mImage = new ImageView(context);
        mShape = new GradientDrawable();
        mImage.setImageDrawable(mShape);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1,-1);
        mImage.setLayoutParams(lp);

        addView(mImage);
    }

    public void setupScroller(int size, int color){
        mShape.setColor(color);
        // Integer division halves the size, so 16 gives 8 and 15 gives 7; a radius of half the
        // side makes a square into a circle.
        mShape.setCornerRadius(size/2);
    }


}
