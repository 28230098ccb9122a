/*
 * Shows one image resource twice, stacked. Beneath is a half-transparent copy, and above it is an
 * inner ETMaskView whose onDraw clips the canvas to its mask rectangle before drawing.
 * setImageResource loads the image into both copies, and setRect passes the rectangle through to
 * the inner view.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.widget.ImageView;

public class REDMaskImageView extends UIComponent{

    private ETMaskView mMaskView;
    private ImageView mBackground;

    public REDMaskImageView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mMaskView  = new ETMaskView(context);
        mBackground = new ImageView(context);
        // The lower copy is dimmed to half alpha.
        mBackground.setAlpha(0.5f);
        addView(mBackground);
        addView(mMaskView);
    }

    public void setImageResource(int id)
    {
        mBackground.setImageResource(id);
        // The same resource goes into the inner view's image, so both copies stay the same
        // picture.
        mMaskView.mBackground.setImageResource(id);
    }

    public void setRect(Rect rect) {
        mMaskView.setRect(rect);
    }

    public class ETMaskView extends UIComponent {

        public ImageView mBackground;
        public Rect mMaskRect;

        public ETMaskView(@NonNull Context context) {
            super(context);
        }
        @Override
        protected void init(Context context) {
            super.init(context);
            mBackground = new ImageView(context);
            // Starts as an empty Rect until setRect supplies one.
            mMaskRect  = new Rect();
            addView(mBackground);
            setWillNotDraw(false);
        }

        public void setRect(Rect rect) {
            // Stores the caller's Rect object itself. The new rectangle takes effect on the next
            // draw pass.
            mMaskRect = rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The clip is applied before super.onDraw draws into the canvas.
            canvas.clipRect(mMaskRect);
            super.onDraw(canvas);
        }
    }
}
