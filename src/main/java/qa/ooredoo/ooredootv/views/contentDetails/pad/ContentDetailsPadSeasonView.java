/*
 * Lays out the season details screen for tablets as two side-by-side areas: the inherited scroll
 * view, moved into a left container, and a recommendations column on the right. layoutPadSubViews
 * sizes both areas from the current orientation, then moves the shared recommendation cell into
 * whichever parent suits that orientation. It runs from init, configuration changes,
 * viewWillAppear and exitFullScreen. Entering full screen widens the left container, hides the
 * column and removes the episodes list's seasons list before the inherited full-screen logic runs.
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
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsSeason;

/**
 * We extend ContentDetailsSeason class to implement pad specific layout/logics only.
 */
public class ContentDetailsPadSeasonView extends ContentDetailsSeason {

    protected FrameLayout mPadContainer; // Holds the ScrollView
    /**
     * Right-hand column that holds the recommendation cell in landscape; it has zero width in
     * portrait.
     */
    protected LinearLayout mRecommendsContainer;

    public ContentDetailsPadSeasonView(@NonNull Context context) {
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

        // A view can have only one parent, so the scroll view is detached from where the
        // superclass placed it before being added to the pad container.
        removeViewFromParent(mScrollView);
        mPadContainer.addView(mScrollView);

        layoutPadSubViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // In portrait this view's own exitFullScreen runs, which already lays out again. In
        // landscape only the shared player singleton leaves full screen.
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
        FrameLayout.LayoutParams padContainerFlp = new FrameLayout.LayoutParams(getScreenWidth(false), FrameLayout.LayoutParams.MATCH_PARENT);
        mPadContainer.setLayoutParams(padContainerFlp);
    }

    protected void layoutPadSubViews() {
        boolean isPort = isPortrait();

        // The visibility is reset because hideRecommendsContainer sets the column to GONE in full
        // screen.
        mRecommendsContainer.setVisibility(VISIBLE);

        int padContainerWidth;
        int recommendsContainerWidth;
        if(isPort) {
            padContainerWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            recommendsContainerWidth = 0;
            mRecommendationCell.requestLinearLayout();
        }
        else {
            // The column width is the absolute difference between screen height and width. For
            // example, 2048 and 1536 give 512 px, which is filled as a grid of 125 dp cells.
            // Math.abs keeps the width positive whichever value is larger.
            padContainerWidth = getScreenWidth();
            recommendsContainerWidth = Math.abs(getScreenHeight() - getScreenWidth());
            int cellWidth = dpToPx(125);
            mRecommendationCell.requestGridLayout(recommendsContainerWidth, cellWidth);
        }

        FrameLayout.LayoutParams padContainerFlp = new FrameLayout.LayoutParams(padContainerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        mPadContainer.setLayoutParams(padContainerFlp);

        FrameLayout.LayoutParams recommendsContainerFlp = new FrameLayout.LayoutParams(recommendsContainerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        // The nav-bar-height top margin keeps the column below the navigation bar, and RIGHT
        // gravity pins it to the right edge beside the pad container.
        recommendsContainerFlp.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
        recommendsContainerFlp.gravity = Gravity.RIGHT;

        mRecommendsContainer.setLayoutParams(recommendsContainerFlp);

        // Moves the cell to the parent that matches the layout mode chosen above.
        renderRecommendation();
    }

    protected void renderRecommendation() {
        int margin = dpToPx(15);
        if(isPortrait()) {
            // Detached first, since adding a view that still has a parent throws.
            mRecommendationCell.removeFromParent();
            mContentInfoContainer.addView(mRecommendationCell);
            LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left margin is 15 dp minus 8 dp, about 7 dp, with a 15 dp top margin inside the
            // content info container.
            lllParams.setMargins(margin - dpToPx(8), margin, 0, 0);
            mRecommendationCell.setLayoutParams(lllParams);
        }
        else {
            mRecommendationCell.removeFromParent();
            mRecommendsContainer.addView(mRecommendationCell);
            LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Centred horizontally inside the right-hand column.
            lllParams.gravity = Gravity.CENTER_HORIZONTAL;
            mRecommendationCell.setLayoutParams(lllParams);
        }
    }

    @Override
    public void viewWillAppear(Boolean isOnDestroy) {
        super.viewWillAppear(isOnDestroy);

        // Laying out again after the superclass makes the split match the orientation each time
        // the view appears.
        layoutPadSubViews();
    }

    //<editor-fold desc="Full Screen Mode">

    protected void hideRecommendsContainer() {
        // The left container is widened before the column is hidden, so it already covers the
        // freed width.
        expandToFullScreen();
        mRecommendsContainer.setVisibility(GONE);
    }

    @Override
    public void enterFullScreen(boolean shouldTriggerOrientationChange) {
        hideRecommendsContainer();

        // The episodes list may be absent, so it is checked before its seasons list is removed.
        if(mEpisodesList != null){
            mEpisodesList.removeSeasonsList();
        }

        super.enterFullScreen(shouldTriggerOrientationChange);
    }

    @Override
    public void exitFullScreen() {
        super.exitFullScreen();
        // Restores both widths and makes the column visible again after the superclass leaves full
        // screen.
        layoutPadSubViews();
    }

    @Override
    public void enterFullScreen() {
        hideRecommendsContainer();
        super.enterFullScreen();
    }

    //</editor-fold>
}
