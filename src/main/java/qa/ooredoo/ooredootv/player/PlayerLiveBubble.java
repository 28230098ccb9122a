/*
 * A small pink-red badge: a 40 x 20dp text label on a flat background with 5dp rounded corners,
 * and a triangle pointer placed just below it, both at 75% opacity. setText only forwards the text
 * to the label.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.components.shapes.TriangleShape;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class PlayerLiveBubble extends UIComponent {

    private REDLabel mLabel;
    private ImageView mBackgroundImage;
    private TriangleShape mTriangle;

    public static final int BUBBLE_WIDTH = 40;
    public static final int LABEL_HEIGHT = 20;
    public static final Point ARROW_SIZE = new Point(15, 7);

    public PlayerLiveBubble(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mTriangle = new TriangleShape(context);
        mBackgroundImage = new ImageView(context);
        mLabel = new REDLabel(context);

        mTriangle.setColorCode(D.colors.PINKISH_RED);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(BUBBLE_WIDTH), dpToPx(LABEL_HEIGHT));
        mLabel.setLayoutParams(layoutParams);
        mLabel.getLabel().setMaxLines(2);
        mLabel.getLabel().setSingleLine(false);
        mLabel.getLabel().setLineSpacing(0f, 1.2f);
        mLabel.getLabel().setGravity(Gravity.CENTER);
        mLabel.applyFont(FontManager.OOREDOO_REGULAR, 10, Color.WHITE);
        // The alpha also applies to the rounded background, because that background is added as a
        // child of the label.
        mLabel.setAlpha(0.75f);

        layoutParams = new FrameLayout.LayoutParams(dpToPx(ARROW_SIZE.x), dpToPx(ARROW_SIZE.y));
        // The left offset uses integer division before conversion: (40 - 15) / 2 = 12dp, which
        // places the 15dp-wide arrow about centered under the 40dp label; the 20dp top margin puts
        // it right under the label.
        layoutParams.setMargins(dpToPx((BUBBLE_WIDTH - ARROW_SIZE.x) / 2), dpToPx(LABEL_HEIGHT), 0, 0);
        mTriangle.mType = PopupFactory.PopOverView.PathType.BOTTOM;
        mTriangle.setLayoutParams(layoutParams);
        mTriangle.setAlpha(0.75f);

        addView(mLabel);
        addView(mTriangle);

        setCorners(this.dpToPx(5), mBackgroundImage);
    }

    @Override
    public void setText(String text) {
        mLabel.setText(text);
    }

    /**
     * Both gradient colors are the same, so the fill is flat; adding it at index 0 places it
     * behind the label's other children.
     */
    private void setCorners(int cornerRadius, ImageView backgroundImage) {
        GradientDrawable shape2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { D.colors.PINKISH_RED, D.colors.PINKISH_RED });
        shape2.setCornerRadius(cornerRadius);
        backgroundImage.setImageDrawable(shape2);
        mLabel.addView(backgroundImage, 0);
    }
}
