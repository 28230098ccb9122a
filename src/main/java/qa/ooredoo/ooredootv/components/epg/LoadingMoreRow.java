/*
 * Bottom row that shows an activity indicator with a localized loading text while more guide items
 * load. init builds the views and lays them out through arrangeLTRLayout. showLoader and
 * hideLoader then toggle the indicator and the row's visibility on the UI thread, and mIsShown
 * keeps repeated show calls from posting again.
 */
package qa.ooredoo.ooredootv.components.epg;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.indicators.ActivityIndicator;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class LoadingMoreRow extends UIComponent {

    /**
     * True from a showLoader call until the next hideLoader; only showLoader checks it.
     */
    protected boolean mIsShown;
    protected TextView mLoadingLabel;
    protected ActivityIndicator mIndicator;

    protected FrameLayout mContainer;

    public LoadingMoreRow(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mIndicator = new ActivityIndicator (context);

        mLoadingLabel = new TextView (context);
        applyFont(mLoadingLabel, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

        mContainer = new FrameLayout (context);
        mContainer.addView (mIndicator);
        mContainer.addView (mLoadingLabel);

        addView (mContainer);

        arrangeLTRLayout ();
    }

    public void arrangeRTLLayout() {

    }

    public void arrangeLTRLayout() {
        mLoadingLabel.setText (localize ("loading_items"));

        FrameLayout.LayoutParams labelLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        labelLayout.gravity = Gravity.CENTER_VERTICAL;
        // The 35 dp start margin puts the label to the right of the 20 dp indicator with 15 dp
        // between them, since both sit at the left of the same frame.
        labelLayout.setMargins (dpToPx (35), 0, 0, 0);

        mLoadingLabel.setLayoutParams (labelLayout);

        FrameLayout.LayoutParams indLayout = new FrameLayout.LayoutParams(
                dpToPx (20), dpToPx (20));
        indLayout.gravity = Gravity.CENTER_VERTICAL;

        mIndicator.setLayoutParams (indLayout);

        FrameLayout.LayoutParams contLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // The container wraps the indicator and the label, is centered in the row and has 10 dp
        // above and below it.
        contLayout.gravity = Gravity.CENTER;
        contLayout.setMargins(0, dpToPx(10), 0, dpToPx(10));

        mContainer.setLayoutParams (contLayout);

        FrameLayout.LayoutParams rowLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The row fills the parent's width and sits at its bottom edge when the parent is a
        // FrameLayout.
        rowLayout.gravity = Gravity.BOTTOM;

        setLayoutParams (rowLayout);

        setBackgroundColor (D.colors. EPG_LOADING_BG);
    }

    public void showLoader(){
        if (mIsShown)
            return;
        // Marked at once, as hideLoader clears it at once, so a hide that follows wins.
        mIsShown = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIndicator.show ();

                setVisibility (VISIBLE);
            }
        });
    }


    /**
     * Unlike showLoader, it has no guard, so each call posts a hide.
     */
    public void hideLoader(){
        mIsShown = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIndicator.hide ();

                setVisibility (GONE);
            }
        });
    }
}
