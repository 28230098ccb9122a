/*
 * A full-width bar, 45 dp tall, with a left and a right arrow button, each 50 dp wide, at its
 * edges. Between them is a title with 20 dp side margins. Taps on either arrow or on the title are
 * passed to mDelegate's matching method, and they are ignored while no delegate is set. The arrows
 * use the same image for both states, so their press feedback is the alpha change done by
 * REDImageButton.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.utils.FontManager;

public class REDFilterView extends UIComponent {

    private REDLabel mTitle;
    private REDImageButton mLeftArrow;
    private REDImageButton mRightArrow;
    public REDFilterDelegate mDelegate;
    /**
     * Reused for each child in turn. Each assignment creates a new object, so children set earlier
     * keep their own params.
     */
    private LayoutParams mParams;
    private Rect mRect;
    private Paint mPaint;

    public REDFilterView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mLeftArrow = new REDImageButton(context);
        mRightArrow = new REDImageButton(context);
        mTitle = new REDLabel(context);
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setColor(0xFF89898B);

        // These are the bar's own layout params: parent width and 45 dp height.
        mParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(45));
        mParams.gravity = Gravity.CENTER;
        setLayoutParams(mParams);

        int imageSize = dpToPx(14);

        mParams = new LayoutParams(dpToPx(50), LayoutParams.MATCH_PARENT);
        mParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mLeftArrow.setLayoutParams(mParams);
        mLeftArrow.setStates(R.drawable.arrow_left, R.drawable.arrow_left);
        // The 14 dp icon is pinned to the outer edge of its 50 dp tap area. The right arrow
        // mirrors this.
        mLeftArrow.setImageSize(imageSize, imageSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);

        mParams = new LayoutParams(dpToPx(50), LayoutParams.MATCH_PARENT);
        mParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mRightArrow.setLayoutParams(mParams);
        mRightArrow.setStates(R.drawable.arrow_right, R.drawable.arrow_right);
        mRightArrow.setImageSize(imageSize, imageSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mParams.gravity = Gravity.CENTER;
        mParams.setMargins(dpToPx(20), 0, dpToPx(20), 0);
        mTitle.setLayoutParams(mParams);
        setLabelTitle("this is a test");

        mLeftArrow.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent target) {
                if(mDelegate != null)
                    mDelegate.onArrowLeftClick();
            }
        });

        mRightArrow.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent target) {
                if(mDelegate != null)
                    mDelegate.onArrowRightClick();
            }
        });

        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDelegate != null)
                    mDelegate.onTitleClick();
            }
        });

        addView(mTitle);
        addView(mLeftArrow);
        addView(mRightArrow);
        // Needed so the framework calls onDraw for this container.
        setWillNotDraw(false);
    }

    /**
     * Uses the same resource for the normal and pressed states, so the icon does not swap on
     * press.
     */
    public void setRightArrow(int resDrawable) {
        mRightArrow.setStates(resDrawable, resDrawable);
    }

    public void hideLeftArrow() {
        // GONE frees the arrow's space, while showLeftArrow brings it back.
        mLeftArrow.setVisibility(GONE);
    }

    public void showLeftArrow() {
        mLeftArrow.setVisibility(VISIBLE);
    }

    public void setLabelTitle(String text) {
        // The font is applied again on every call, resetting the title to regular 14 gray.
        mTitle.setText(text);
        applyFont(mTitle.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public String getTitleText()
    {
        // Reads the text currently shown by the inner TextView.
        return mTitle.getLabel().getText().toString();
    }

    public interface REDFilterDelegate {
        void onArrowRightClick();

        void onArrowLeftClick();

        void onTitleClick();
    }
}
