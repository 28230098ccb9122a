/*
 * Draws a 230 by 130 dp white rounded card holding a logo with a row of three dots beneath it, and
 * animates the dots by highlighting one at a time. startAnimating posts a main-thread runnable
 * that calls makeTransition, which brightens the dot at mIndex, advances the index and reposts
 * itself every 500 ms. stopAnimating cancels the pending run, raises mStopAnimation and dims all
 * dots through reset. mIndex and mStopAnimation are the state shared by these calls.
 */
package qa.ooredoo.ooredootv.components.indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;

public class LoadingBox extends UIComponent {

    public static final int WIDTH = 230;
    public static final int HEIGHT = 130;

    private GradientDrawable mGradient;

    private Handler mHandler;
    private Runnable mRunnable;

    private boolean mStopAnimation = false;

    private int mIndex;

    private ImageView mLogoImage;
    private ImageView mBackgroundImage;

    private List<ImageView> mDotsList;

    private FrameLayout mContainer;

    public LoadingBox(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mGradient = new GradientDrawable();
        mGradient.setColor(Color.WHITE);
        mGradient.setCornerRadius(dpToPx(15));

        mBackgroundImage = new ImageView(context);
        mBackgroundImage.setImageDrawable(mGradient);
        addView(mBackgroundImage);

        mLogoImage = new ImageView(context);
        addView(mLogoImage);
        mLogoImage.setImageResource(R.drawable.ooredoo_big_logo);
        mContainer = new FrameLayout(context);
        addView(mContainer);

        int DOTS_COUNT = 3;
        mDotsList = new ArrayList<>();

        for(int i = 0; i < DOTS_COUNT; i++) {
            ImageView dotImage = new ImageView(context);
            mDotsList.add(dotImage);
            mContainer.addView(dotImage);
        }

        layoutSubViews();

        mHandler = new Handler(Looper.getMainLooper());

        mRunnable = new Runnable() {
            @Override
            public void run() {
                makeTransition();
            }
        };
    }

    protected void layoutSubViews() {
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mBackgroundImage.setLayoutParams(frame);

        int LOGO_WIDTH = dpToPx(120);
        int LOGO_HEIGHT = dpToPx(24);

        int mDotSize = dpToPx(10);

        // The compound assignment truncates back to int, so for example 30 px becomes 36 px on a
        // tablet.
        if (isTablet())
            mDotSize *= 1.2;

        int DOTS_GAP = dpToPx(10);

        int componentWidth = dpToPx(WIDTH);
        int componentHeight = dpToPx(HEIGHT);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LOGO_WIDTH, LOGO_HEIGHT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        // Centers the logo-plus-dots block vertically: on a phone there are (130 - 24 - 10 - 10) /
        // 2 = 43 dp above the logo, so the dots start at 43 + 24 + 10 = 77 dp.
        int margins = (componentHeight - LOGO_HEIGHT - DOTS_GAP - mDotSize) / 2;

        lp.setMargins(0, margins, 0, 0);
        mLogoImage.setLayoutParams(lp);

        // The row width assumes three dots, matching DOTS_COUNT in init: 3 * 10 + 2 * 10 = 50 dp
        // on a phone.
        int width = 3 * mDotSize + 2 * DOTS_GAP;
        int height = mDotSize;

        lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, margins + LOGO_HEIGHT + DOTS_GAP, 0, 0);
        mContainer.setLayoutParams(lp);
        int leftMargin = 0;
        // Each dot gets its own drawable and is offset by one dot plus one gap from the previous
        // one, at 0, 20 and 40 dp on a phone, and starts dimmed at 0.3 alpha.
        for(int i = 0; i < mDotsList.size(); i++) {
            mGradient = new GradientDrawable();

            lp = new FrameLayout.LayoutParams(mDotSize, mDotSize);
            lp.setMargins(leftMargin, 0, 0, 0);
            lp.gravity = Gravity.CENTER_VERTICAL;

            leftMargin += mDotSize + DOTS_GAP;

            mDotsList.get(i).setLayoutParams(lp);
            mGradient.setCornerRadius(mDotSize / 2);
            mGradient.setColor(D.colors.PINKISH_RED);
            mDotsList.get(i).setImageDrawable(mGradient);

            mDotsList.get(i).setAlpha(0.3f);
        }
        lp = new FrameLayout.LayoutParams(componentWidth, componentHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        setLayoutParams(lp);
    }

    private void makeTransition(){
        // A run that still arrives after stopping ends the chain here and leaves the index at the
        // first dot.
        if(mStopAnimation) {
            mIndex = 0;
            return;
        }

        for(int j = 0; j < mDotsList.size(); j++) {
            mDotsList.get(j).setAlpha(0.3f);

            if(mIndex == j) {
                mDotsList.get(j).setAlpha(1);
            }
        }

        // Cycles 0, 1, 2, 0 with three dots; the first highlight appears 500 ms after
        // startAnimating because repeat only posts with a delay.
        mIndex = (mIndex == mDotsList.size()-1) ? 0 : mIndex+1;

        repeat();
    }

    protected void repeat(){
        mHandler.postDelayed(mRunnable, 500);
    }

    /**
     * Each call posts another runnable and each run reposts itself, so calling this while already
     * animating runs two chains at once.
     */
    public void startAnimating() {
        mStopAnimation = false;
        repeat();
    }

    public void stopAnimating() {
        mIndex = 0;
        mHandler.removeCallbacks(mRunnable);
        mStopAnimation = true;
        reset();
    }

    public void reset(){
        // The null check covers calls made before init has built the dot list; the size formula
        // repeats the one in layoutSubViews so the rebuilt dots keep the same radius.
        if(mDotsList != null){
            int dotSize = dpToPx(10);

            if(isTablet())
                dotSize *= 1.2;

            for(int i = 0; i < mDotsList.size(); i++){
                mGradient = new GradientDrawable();
                mGradient.setColor(D.colors.PINKISH_RED);
                mGradient.setCornerRadius(dotSize / 2);

                mDotsList.get(i).setImageDrawable(mGradient);
                mDotsList.get(i).setAlpha(0.3f);
            }
        }
    }
}
