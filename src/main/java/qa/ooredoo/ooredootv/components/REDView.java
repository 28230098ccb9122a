/*
 * A FrameLayout base that paints 1 dp horizontal lines in mLineColor: along its bottom edge by
 * default and along its top edge when enabled. setLineVisibility chooses which lines show.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public class REDView extends UIComponent {

    protected Boolean mTopLine;
    protected Boolean mBottomLine;
    protected Rect mRect;
    protected Paint mPaint;

    /**
     * This initializer runs only after UIComponent's constructor has already called init, so the
     * color put on mPaint in init is not this value. onDraw therefore resets the paint color on
     * every draw, which also lets callers change this public field at any time.
     */
    public int mLineColor = -7763573;


    public REDView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mTopLine = false;
        mBottomLine = true;
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setColor(mLineColor);
        setWillNotDraw(false);
    }

    public void setLineVisibility(Boolean top, Boolean bottom){
        mTopLine = top;
        mBottomLine = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mLineColor);
        if (mBottomLine) {
            mRect.set(0, getHeight() - dpToPx(1), getWidth(), getHeight());
            canvas.drawRect(mRect, mPaint);
        }
        if (mTopLine){
            mRect.set(0,0,getWidth(), dpToPx(1));
            canvas.drawRect(mRect,mPaint);
        }
    }
}
