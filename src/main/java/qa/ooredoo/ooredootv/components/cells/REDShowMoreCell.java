/*
 * White tile that centres a vertical stack: an optional icon above a label of up to two lines.
 * init builds the holder and hides the icon. layoutSubViews sizes the holder and its children, but
 * init does not call it, so the owner must. showImage and hideImage switch the icon on and off
 * without touching the label.
 */
package qa.ooredoo.ooredootv.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;

public class REDShowMoreCell extends UIComponent {

    private LinearLayout mContentHolder;
    private REDLabel mLabel;
    private ImageView mImageView;

    public REDShowMoreCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // A vertical LinearLayout places the icon above the label in the order they are added.
        mContentHolder = new LinearLayout(context);
        addView(mContentHolder);
        mContentHolder.setOrientation(LinearLayout.VERTICAL);

        mImageView = new ImageView(context);
        mContentHolder.addView(mImageView);
        // GONE takes no space, so until showImage is called only the label is laid out.
        mImageView.setVisibility(GONE);

        mLabel = new REDLabel(context);
        mContentHolder.addView(mLabel);
        mLabel.getLabel().setSingleLine(false);
        mLabel.getLabel().setMaxLines(2);
        mLabel.getLabel().setEllipsize(TextUtils.TruncateAt.END);

        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }

    public void layoutSubViews() {
        // The icon is a 40 dp square, and the label keeps 10 dp clear on each side.
        int iconSize = dpToPx(40);
        int layoutMargin = dpToPx(10);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mContentHolder.setLayoutParams(params);

        // The params variable is reused: first for the icon, then replaced with new params for the
        // label.
        LinearLayout.LayoutParams theParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        mImageView.setLayoutParams(theParams);

        theParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        theParams.setMargins(layoutMargin, 0, layoutMargin, 0);
        theParams.gravity = Gravity.CENTER_HORIZONTAL;
        mLabel.setLayoutParams(theParams);
    }

    public void showImage(int resId) {
        // The tint is set on every call, before the image resource is applied.
        mImageView.setColorFilter(D.colors.PINKISH_RED);
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageResource(resId);
    }

    public void hideImage() {
        mImageView.setVisibility(GONE);
    }
}
