/*
 * Extends REDButton with a second TextView pinned to the bottom centre and moves the inherited
 * mLabel to the top centre, so the two labels stack 10 dp in from opposite edges. setSkinColor
 * keeps the second label's color in step with the text color passed to the parent.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class REDTwoLineButton extends REDButton {

    private TextView secondLabel;

    public REDTwoLineButton(@NonNull Context context) {
        super(context);
    }

    /**
     * Called through the superclass constructor chain; secondLabel has no field initializer, so
     * the view created here is kept.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        secondLabel = new TextView(context);
        addView(secondLabel);

        FrameLayout.LayoutParams secondLabelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        secondLabelParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        secondLabelParams.setMargins(0, 0, 0, dpToPx(10));
        secondLabel.setLayoutParams(secondLabelParams);

        FrameLayout.LayoutParams mLabelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLabelParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mLabelParams.setMargins(0, dpToPx(10), 0, 0);
        // mLabel comes from REDButton; these params replace the ones it already had.
        mLabel.setLayoutParams(mLabelParams);
    }

    public void setSecondLabelText(String text){
        secondLabel.setText(text);
    }

    @Override
    public void setSkinColor(int skinmode, int background, int text, int disabledColor) {
        super.setSkinColor(skinmode, background, text, disabledColor);
        secondLabel.setTextColor(text);
    }
}
