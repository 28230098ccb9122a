/*
 * Arranges the content details screen for tablets by moving the inherited scroll view into a left
 * container and adding a recommendations column on the right. layoutPadSubViews chooses the widths
 * of the two areas from the orientation and re-parents the recommendation cell to match. It is run
 * from init, configuration changes, viewWillAppear and exitFullScreen, so the split is rebuilt
 * whenever the screen state may have changed. Both enterFullScreen variants widen the left
 * container and hide the column before calling the superclass.
 */
package qa.ooredoo.ooredootv.views.contentDetails.pad;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;

/**
 * We extend ContentDetailsView class to implement pad specific layout/logics only.
 */
public class ContentDetailsPadView extends ContentDetailsView {

    protected FrameLayout mPadContainer; // Holds the ScrollView
    /**
     * Vertical column on the right that receives the recommendation cell in landscape and
     * collapses to zero width in portrait.
     */
    protected LinearLayout mRecommendsContainer;

    public ContentDetailsPadView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mPadContainer = new FrameLayout(context);
        addView(mPadContainer);

        mRecommendsContainer = new LinearLayout(context);
        mRecommendsContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mRecommendsContainer);

        // The scroll view must leave its current parent before it can be added to the pad
        // container.
        removeViewFromParent(mScrollView);
        mPadContainer.addView(mScrollView);

        layoutPadSubViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Portrait calls this view's exitFullScreen, which itself lays out again; landscape only
        // tells the player singleton to exit full screen.
        if(isPortrait()){
            // the player returns to original size
            exitFullScreen();
        }
        else {
            // Portrait to landscape
            REDPlayer.getInstance(getContext()).exitFullScreen();
        }

        layoutPadSubViews();
    }

    protected void expandToFullScreen() {
        // Uses getScreenWidth(false) for the left container, taking over the space the column
        // occupied.
        FrameLayout.LayoutParams padContainerFlp = new FrameLayout.LayoutParams(getScreenWidth(false), FrameLayout.LayoutParams.MATCH_PARENT);
        mPadContainer.setLayoutParams(padContainerFlp);
    }

    protected void layoutPadSubViews() {
        boolean isPort = isPortrait();

        // Full screen leaves the column GONE, so every layout pass shows it again first.
        mRecommendsContainer.setVisibility(VISIBLE);

        int padContainerWidth;
        int recommendsContainerWidth;
        if(isPort) {
            // Portrait: the scroll area fills the width, the column gets 0, and the recommendation
            // cell is switched to its linear layout.
            padContainerWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            recommendsContainerWidth = 0;
            mRecommendationCell.requestLinearLayout();
        }
        else {
            padContainerWidth = getScreenWidth();
            // Landscape: the column is as wide as the gap between screen height and width. For
            // example, 1536 and 2048 give 512 px, laid out as a grid of 125 dp cells.
            recommendsContainerWidth = Math.abs(getScreenHeight() - getScreenWidth());
            int cellWidth = dpToPx(125);
            mRecommendationCell.requestGridLayout(recommendsContainerWidth, cellWidth);
        }

        FrameLayout.LayoutParams padContainerFlp = new FrameLayout.LayoutParams(padContainerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        mPadContainer.setLayoutParams(padContainerFlp);

        FrameLayout.LayoutParams recommendsContainerFlp = new FrameLayout.LayoutParams(recommendsContainerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        // Offset from the top by the navigation bar height and anchored to the right edge.
        recommendsContainerFlp.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
        recommendsContainerFlp.gravity = Gravity.RIGHT;

        mRecommendsContainer.setLayoutParams(recommendsContainerFlp);

        // Re-parents the recommendation cell according to the orientation used above.
        renderRecommendation();
    }

    protected void renderRecommendation() {
        int margin = dpToPx(15);
        if(isPortrait()) {
            // Detaching first avoids the exception thrown when adding a child that already has a
            // parent.
            mRecommendationCell.removeFromParent();
            mContentInfoContainer.addView(mRecommendationCell);
            LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins of roughly 7 dp on the left and 15 dp on top inside the content info
            // container.
            lllParams.setMargins(margin - dpToPx(8), margin, 0, 0);
            mRecommendationCell.setLayoutParams(lllParams);
        }
        else {
            mRecommendationCell.removeFromParent();
            mRecommendsContainer.addView(mRecommendationCell);
            LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Wraps its content and sits centred horizontally in the right column.
            lllParams.gravity = Gravity.CENTER_HORIZONTAL;
            mRecommendationCell.setLayoutParams(lllParams);
        }
    }

    @Override
    public void viewWillAppear(Boolean isOnDestroy) {
        super.viewWillAppear(isOnDestroy);

        // Rebuilds the split after the superclass has prepared the view for display.
        layoutPadSubViews();
    }

    //<editor-fold desc="Full Screen Mode">

    protected void hideRecommendsContainer() {
        // Widens the left area first, then removes the column from layout with GONE.
        expandToFullScreen();
        mRecommendsContainer.setVisibility(GONE);
    }

    @Override
    public void enterFullScreen(boolean shouldTriggerOrientationChange) {
        hideRecommendsContainer();
        super.enterFullScreen(shouldTriggerOrientationChange);
    }

    @Override
    public void exitFullScreen() {
        super.exitFullScreen();
        // Restores both areas and the column's visibility after the superclass leaves full screen.
        layoutPadSubViews();
    }

    @Override
    public void enterFullScreen() {
        hideRecommendsContainer();
        super.enterFullScreen();
    }

    //</editor-fold>
}
