package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.network.ImageLoader;

/**
 * Shows an icon over a GradientDrawable used as a round background or ring. The icon is padded by
 * the stroke width so it sits inside the ring.
 */
public class REDRoundMaskImageView extends UIComponent {
    private ImageView mIcon;
    private ImageView mIconBackground;
    private GradientDrawable mGradient;

    public REDRoundMaskImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mIcon = new ImageView(context);
        mIconBackground = new ImageView(context);

        mGradient = new GradientDrawable();

        addView(mIconBackground);
        addView(mIcon);

        mIconBackground.setImageDrawable(mGradient);
    }

    /**
     * Loads an image from a URL into the icon
     * @param url String
     */
    public void setImageResource(String url) {
        ImageLoader.load(url, mIcon);
    }

    /**
     * Loads an image from a URL into the icon with a placeholder image
     * @param url String
     * @param placeholderResource int
     */
    public void setImageResource(String url, int placeholderResource) {
        ImageLoader.load(url, placeholderResource, mIcon);
    }

    /**
     * Sets a drawable resource on the icon
     * @param resourceId int
     */
    public void setImageResource(int resourceId) {
        mIcon.setImageResource(resourceId);
    }

    /**
     * Draws a filled circle with a stroke. The radius is (size + strokeWidth) / 2; for example,
     * 100 and 4 give 52, which is at least half the side, so the corners round fully. The
     * background is not centered here, but the icon is.
     */
    public void setDisplay(int size, int fillColor, int strokeColor, int strokeWidth){
        mGradient.setColor(fillColor);
        mGradient.setStroke(strokeWidth,strokeColor);
        mGradient.setCornerRadius((size + strokeWidth)/2F);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        mIconBackground.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(size, size);
        lp2.gravity = Gravity.CENTER;
        if(mIcon.getPaddingLeft() != strokeWidth){
            mIcon.setPadding(strokeWidth,strokeWidth,strokeWidth,strokeWidth);
        }
        mIcon.setLayoutParams(lp2);
    }

    /**
     * Draws only a transparent ring with radius size / 2. Both views are centered, and the icon's
     * layout params are applied on every call.
     */
    public void setDisplay(int size, int strokeWidth, int color){
        mGradient.setColor(Color.TRANSPARENT);
        mGradient.setStroke(strokeWidth,color);
        mGradient.setCornerRadius(size/2F);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        mIconBackground.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(size, size);
        lp2.gravity = Gravity.CENTER;
        if(mIcon.getPaddingLeft() != strokeWidth){
            mIcon.setPadding(strokeWidth,strokeWidth,strokeWidth,strokeWidth);
        }
        mIcon.setLayoutParams(lp2);
    }
}
