/*
 * Wraps a single full-size loading image in a UIComponent and spins it around its center while the
 * component is shown; show starts the rotation and hide clears it, so visibility and animation
 * stay in step.
 */
package qa.ooredoo.ooredootv.components.indicators;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.UIComponent;

public class ActivityIndicator extends UIComponent {

    private ImageView mImageView;

    public ActivityIndicator(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.loading);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mImageView);
    }

    public void startAnimation() {
        // Clears any running rotation first, so a repeated call restarts from 0 degrees instead of
        // relying on the old animation.
        stopAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(0,360,
                                                        Animation.RELATIVE_TO_SELF, .5f,
                                                        Animation.RELATIVE_TO_SELF, .5f);
        // One full turn every 1250 ms, repeated without end; the linear interpolator keeps the
        // speed constant so the loop has no visible pause.
        rotateAnimation.setDuration(1250);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        mImageView.startAnimation(rotateAnimation);
    }

    public void stopAnimation() {
        mImageView.clearAnimation();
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
