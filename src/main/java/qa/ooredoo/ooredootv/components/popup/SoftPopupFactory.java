/*
 * Builds bottom-anchored banner notifications that slide in, dismiss themselves after a delay or
 * on a tap, and slide out. A caller sets the text with prepare or render and hands the
 * notification to SoftPopupContainer, which calls start. start creates a timer whose first tick,
 * after the duration, triggers dismissNotification. The exit animation ends by calling
 * SoftPopupContainer.remove, which cancels the timer and starts the next queued notification. An
 * optional delegate is told when the banner appears and disappears.
 */
package qa.ooredoo.ooredootv.components.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class SoftPopupFactory {
    public static SoftNotification newSoftNotification(Context context) {
        return new SoftNotification(context);
    }

    public interface SoftNotificationDelegate {
        public void onNotificationAppear();

        public void onNotificationDisappear();
    }


    public static class SoftNotification extends REDSimpleButton {

        /**
         * Created only by start(); without it the slide-in schedules no automatic dismissal.
         */
        private Timer mTimer;
        private String mContent;

        private SoftNotificationDelegate mDelegate;
        /**
         * Delay before the first automatic dismissal and between repeats; each showNotification
         * call replaces it.
         */
        private int mDuration = 3000;

        public SoftNotification(@NonNull Context context) {
            super(context);
        }


        @Override
        protected void init(Context context) {
            super.init(context);

            // A tap dismisses the banner early; the timer is cancelled later, when the container
            // removes it.
            setOnTapListener(new OnTapListener() {
                @Override
                public void onTap(UIComponent sender) {
                    dismissNotification();
                }
            });

            setBackgroundColor(D.colors.PINKISH_RED);
            // Full width, 50dp tall and pinned to the parent's bottom; the same 50dp is used as
            // the slide distance.
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50), Gravity.BOTTOM));

            mLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mLabel.setGravity(Gravity.CENTER);
            applyFont(mLabel, FontManager.OOREDOO_REGULAR, 16, Color.WHITE);

        }

        /**
         * Left empty, so a touch-down has no effect of its own here.
         */
        @Override
        protected void onTouchDown() {

        }

        public void start() {
            mTimer = new Timer();
            showNotification();
        }


        /**
         * Creates no timer, so unless one already exists the banner stays until it is tapped.
         */
        public void start(int duration) {
            showNotification(duration);
        }

        /**
         * Stops pending dismissals; the field is nulled, so repeated calls do nothing more.
         */
        public void cancel() {

            if (mTimer != null) mTimer.cancel();
            mTimer = null;
        }

        /**
         * Sets the text and keeps any delegate set earlier; returns this for chaining.
         */
        public SoftNotification prepare(String content) {
            mContent = content;

            return this;
        }

        public SoftNotification render(String content, SoftNotificationDelegate delegate) {
            mContent = content;
            mDelegate = delegate;
            return this;
        }

        public void showNotification() {
            showNotification(3000);
        }

        public void showNotification(int duration) {
            setText(mContent);
            mDuration = duration;
            show();
            // Slides in from 50dp below its resting place over 500 ms; fill-after keeps it at the
            // end position.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                    dpToPx(50), 0);

            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (mDelegate != null) mDelegate.onNotificationAppear();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Scheduled at a fixed rate: dismissal fires after mDuration and again every
                    // mDuration until cancel runs. With 3000 ms, the first tick comes 3 s after
                    // the slide-in ends.
                    if (mTimer != null) {
                        mTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                dismissNotification();
                            }
                        }, mDuration, mDuration);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            startAnimation(translateAnimation);

        }

        public void dismissNotification() {


            // Timer ticks run on the timer's own thread, so the animation starts directly only on
            // the main thread and is posted to it otherwise.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                dismiss();
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            dismiss();
                    }
                });

            }
        }

        private void dismiss() {

            SoftNotification self = this;


            // Slides down 50dp while fading to transparent over 500 ms.
            animate()
                    .translationYBy(0)
                    .translationY(dpToPx(50))
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Requires the shared SoftPopupContainer to exist; removal drops this
                            // banner and starts the next queued one.
                            SoftPopupContainer.getInstance().remove(self);


                            if (mDelegate != null) mDelegate.onNotificationDisappear();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // Resets alpha so the fade starts from fully opaque.
                            setAlpha(1f);
                        }
                    })

            ;
        }
    }
}
