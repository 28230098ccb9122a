/*
 * Shows a still background image with a second image spinning on top of it, in a square centered
 * in its parent; show starts the spin and hide stops it.
 */
package qa.ooredoo.ooredootv.components.indicators;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.UIComponent;

public class ProcessingIndicator extends UIComponent {

    private ImageView mBackgroundImage;
    private ImageView mForegroundImage;

    public static ProcessingIndicator newInstance(Context context) {
        ProcessingIndicator rootView = new ProcessingIndicator(context);
        int componentSize = rootView.isTablet() ? 60 : 50;
        componentSize = rootView.dpToPx(componentSize);

        // newInstance frames the component as a 60 dp square with Gravity.CENTER, on tablets and
        // phones alike.
        int withFrameSize = rootView.dpToPx(60);

        rootView.setFrame(0, 0, withFrameSize, withFrameSize, Gravity.CENTER);

        return rootView;
    }

    public ProcessingIndicator(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mBackgroundImage = new ImageView(context);
        mBackgroundImage.setImageResource(R.drawable.processing_background);

        mForegroundImage = new ImageView(context);
        mForegroundImage.setImageResource(R.drawable.processing_foreground);

        // Adding the background first puts it underneath, so only the foreground layer visibly
        // turns.
        addView(mBackgroundImage);
        addView(mForegroundImage);
    }

    public void startAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0,360,
                Animation.RELATIVE_TO_SELF,.5f, Animation.RELATIVE_TO_SELF,.5f);

        // The foreground turns about its own center once every 500 ms, repeated without end at
        // constant speed.
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        mForegroundImage.startAnimation(rotateAnimation);
    }

    /**
     * Only the foreground is cleared, since the background never receives an animation.
     */
    public void stopAnimation() {
        mForegroundImage.clearAnimation();
    }

    @Override
    public void show() {
        super.show();
        startAnimation();
    }

    @Override
    public void hide() {
        super.hide();
        stopAnimation();
    }
}
