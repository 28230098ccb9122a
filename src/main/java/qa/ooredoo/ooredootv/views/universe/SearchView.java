/*
 * Runs a content search and shows the results as a grid. performSearch sends the query to the
 * backend search manager and shows a spinner. When the callback arrives it either shows the "no
 * results" label or passes the JSON array through drawResults to SearchGridAdapter, whose
 * SearchViewCell instances render each item. A generation counter makes callbacks from superseded
 * searches do nothing, and cancelLoading aborts the pending loader. Navigation-bar commands decide
 * when searches run or the view closes, while viewWillAppear and viewWillDisappear set up and
 * clear the search bar state. Column count and cell size come from the screen and the poster
 * aspect ratio, and tablets recompute the span count on configuration changes.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.utils.FontManager;

public class SearchView extends UniverseBase
{
    /**
     * Adapter, layout manager and spacing decoration share one span count, which
     * onConfigurationChanged updates in all three places.
     */
    private SearchGridAdapter mGridAdapter;
    private GridLayoutManager mGridLayoutManager;
    private GridSpacingItemDecoration mGridSpacingDecoration;

    /**
     * Cached by each getSpanCount call as a side effect.
     */
    protected int mNumColumns;
    protected Point mCellSize;

    /**
     * Nominal cell size in dp, converted with dpToPx; getCellSize scales it by TABLET_COEF on
     * tablets.
     */
    protected final static int     CELL_WIDTH  = 120;
    public    final static int     CELL_HEIGHT = 180;
    public static final        int   DEFAULT_MARGIN = 10;
    public static final float TABLET_COEF = 1.5f;

    private RecyclerView mSearchResultGrid;
    private ProgressBar mLoadingIndicator;
    private REDLabel    mNoResultLabel;

    /**
     * Last query run, kept so viewWillAppear can put it back into the search input;
     * viewWillDisappear clears it unless state is kept.
     */
    protected String     mSearchString;
    public Router.OpenSearchDelegate mOpenDelegate;
    /**
     * Pending backend request, or null once its callback has run or it was aborted.
     */
    protected URLLoader mSearchTask;
    /**
     * Incremented by every performSearch; each callback compares it with the value it captured. It
     * is volatile so the callback sees the latest write whichever thread it runs on.
     */
    private volatile int mSearchGeneration;

    public SearchView(@NonNull Context context)
    {
        super(context);
    }

    /**
     * Children are added as grid, spinner, then label, and layoutViews runs last so that all three
     * exist when their layout params are set.
     */
    @Override
    protected void init(Context context)
    {
        super.init(context);

        mSearchResultGrid = new RecyclerView(context) ;
        mGridLayoutManager = new GridLayoutManager(context, getSpanCount());
        mGridAdapter    = new SearchGridAdapter();
        mSearchResultGrid.setAdapter(mGridAdapter);
        mSearchResultGrid.setLayoutManager(mGridLayoutManager);

        // The tapped view is cast to SearchViewCell and its JSON is posted as CONTENT_DETAILS; the
        // position argument is not used.
        mSearchResultGrid.addOnItemTouchListener(new RecyclerItemClickListener(context, mSearchResultGrid, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                NotificationCenter.postNotification("CONTENT_DETAILS", ((SearchViewCell)view).getData());
            }

            @Override public void onItemLongClick(View view, int position) {}
        }));

        addView(mSearchResultGrid);

        mLoadingIndicator = new ProgressBar(context);
        addView(mLoadingIndicator);


        mNoResultLabel = new REDLabel(context);
        applyFont(mNoResultLabel.getLabel(), FontManager.OOREDOO_BOLD, 14, Color.WHITE);
        mNoResultLabel.setText(localize("no_search_results"));
        addView(mNoResultLabel);

        // includeEdge is false, so spacing goes only between cells and between rows, not along the
        // outer edges.
        mGridSpacingDecoration = new GridSpacingItemDecoration(getSpanCount(), dpToPx(DEFAULT_MARGIN), false);
        mSearchResultGrid.addItemDecoration(mGridSpacingDecoration);

        layoutViews();
    }

    /**
     * The grid wraps its width and is centred horizontally; it starts one margin below the nav bar
     * and keeps one margin at the bottom. Spinner and label are both centred over it.
     */
    protected void layoutViews()
    {
        int		 margin	   = dpToPx(DEFAULT_MARGIN);
        int		 indSize   = dpToPx(44);

        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listParams.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT) + margin, 0, margin);
        listParams.gravity=Gravity.CENTER_HORIZONTAL;
        mSearchResultGrid.setLayoutParams(listParams);

        FrameLayout.LayoutParams loaderParams = new FrameLayout.LayoutParams(indSize, indSize);
        loaderParams.gravity=Gravity.CENTER;
        mLoadingIndicator.setLayoutParams(loaderParams);

        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        labelParams.gravity=Gravity.CENTER;
        mNoResultLabel.setLayoutParams(labelParams);
    }

    /**
     * Tablets size columns from a fixed 190dp cell, while phones use the width from getCellSize,
     * which may already have been shrunk to fit three columns.
     */
    protected int getSpanCount(){
        if(isTablet()){
            mNumColumns = getNumOfColumns(dpToPx(190), dpToPx(DEFAULT_MARGIN));
        }else {
            mNumColumns = getNumOfColumns(getCellSize().x, dpToPx(DEFAULT_MARGIN));
        }

        return mNumColumns;
    }

    /**
     * Cell height comes from the width and the poster aspect ratio, plus the overlay height. A
     * zero ratio falls back to 120x180dp with no overlay added. Example with a 2:3 poster on a
     * phone where fewer than three 120dp columns fit: screen 1000px and margin 30px give width
     * (1000-60)/3 = 313px and height 313/0.6667 = 469px plus the overlay. On a tablet, 120x180dp
     * becomes 180x270dp plus the overlay.
     */
    protected Point getCellSize()
    {
        int margin = dpToPx(DEFAULT_MARGIN);
        int cell_width;
        int cell_height;

        float posterAspectRatio = (float) D.BACKEND_POSTER_SIZE.x / D.BACKEND_POSTER_SIZE.y;

        if(posterAspectRatio == 0) {
            return new Point(dpToPx(CELL_WIDTH), dpToPx(CELL_HEIGHT));
        }else {

            cell_width = dpToPx(CELL_WIDTH);                                            // nominal
            cell_height = (int) (((float) cell_width) / posterAspectRatio);                      // nominal

            if(isTablet()) {
                cell_width = (int) ((TABLET_COEF) * (float) cell_width);
                cell_height = (int) ((TABLET_COEF) * (float) cell_height) + dpToPx(D.OVERLAY_HEIGHT);                  //tablet details

            }else {
                if (getNumOfColumns(cell_width, margin) < 3) {
                    cell_width = (getScreenWidth(isPortrait()) - 2 * margin) / 3;
                    cell_height = (int) (((float) cell_width) / posterAspectRatio) + dpToPx(D.OVERLAY_HEIGHT);
                } else {
                    cell_height = cell_height + dpToPx(D.OVERLAY_HEIGHT);
                }
            }
        }

        return new Point(cell_width, cell_height);
    }

    /**
     * Used on a fresh appearance, so nothing shows until a search starts.
     */
    protected void hideComponents()
    {
        mSearchResultGrid.setVisibility(GONE);
        mNoResultLabel.setVisibility(GONE);
        mLoadingIndicator.setVisibility(GONE);
    }

    protected void showLoader()
    {
        mNoResultLabel.hide();
        mSearchResultGrid.setVisibility(GONE);
        mLoadingIndicator.setVisibility(VISIBLE);
    }

    /**
     * Posted to the UI thread because it is reached from the search callback.
     */
    protected void hideLoader(final boolean notFound)
    {
        runOnUiThread (new Runnable() {
            @Override
            public void run()
            {
                mLoadingIndicator.setVisibility(GONE);

                if(notFound)
                {
                    mNoResultLabel.show();
                    mSearchResultGrid.setVisibility(GONE);
                }
                else
                {
                    mNoResultLabel.hide();
                    mSearchResultGrid.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * A non-null text is remembered and echoed into the search input. The keyboard, overlay and
     * expanded search bar are then closed before the request goes out.
     */
    public void performSearch(String searchText)
    {
        if (searchText != null) {
            mSearchString = searchText;
            if (mSearchString != null) {
                mNavigationView.setSearchInputText(mSearchString);
            }
        }

        showLoader();

        NotificationCenter.postNotification("CLOSE_KEYBOARD");
        mNavigationView.hideOverlay();
        mNavigationView.mNavigationBar.mSearchBar.toggleSearch(false);

        // Pre-increment, so this search's number is the newest one and any earlier callback now
        // fails the comparison.
        final int generation = ++mSearchGeneration;

        mSearchTask = BackendProxy.getInstance().mSearchManager.searchContent(D.FILTER_ALL_CONTENT, searchText, 1023, 0, 100, "2,3", "",true, new OnArrayResult() {
            @Override
            public void onResult(JSONArray dataArray) {

                // An answer to an older search is ignored, since a newer one is pending.
                if (generation != mSearchGeneration)
                    return;

                // Cleared so a later cancelLoading does not abort a request that has already
                // finished.
                mSearchTask = null;

                if (dataArray == null || dataArray.length() == 0)
                    hideLoader(true);
                else
                    drawResults(dataArray);
            }
        });
    }

    /**
     * Replaces the adapter's whole data array and refreshes it on the UI thread; hideLoader(false)
     * then posts one more runnable to show the grid.
     */
    protected void drawResults(final JSONArray dataArray) {
        runOnUiThread (new Runnable() {
            @Override
            public void run() {
                NotificationCenter.postNotification("CLOSE_KEYBOARD");

                if(mNavigationView != null)
                    mNavigationView.hideOverlay();

                if (mSearchResultGrid != null){
                    mGridAdapter.mDataSource = dataArray;
                    mGridAdapter.notifyDataSetChanged();
                }

                hideLoader(false);
            }
        });
    }

    /**
     * The field is copied to a local first, so the null check and abort use the same loader even
     * if the callback clears the field in between.
     */
    @Override
    public void cancelLoading()
    {
        super.cancelLoading();

        URLLoader searchTask = mSearchTask;
        if (searchTask != null)
        {
            searchTask.abort();
            mSearchTask = null;
        }
    }

    /**
     * Pauses playback and sets the bar to search mode with back and title. On a fresh appearance,
     * results are hidden and the search bar gets the inverse of its previously captured
     * visibility; on a restore the bar is passed false. The span count is refreshed because the
     * screen may have changed while hidden.
     */
    @Override
    public void viewWillAppear(Boolean restoring)
    {
        super.viewWillAppear(restoring);

        REDPlayer.getInstance(getContext()).pause();

        mNavigationView.hideAll();
        mNavigationView.showSearch();
        mNavigationView.showBack();
        mNavigationView.showTitle(localize("search"));

        Boolean searchBarWasVisible = mNavigationView.searchBarVisible;

        if (!restoring)
        {
            hideComponents();
            mNavigationView.showSearchBar(!searchBarWasVisible);
        }
        else
            mNavigationView.showSearchBar(false);

        if (mSearchString != null)
            mNavigationView.setSearchInputText(mSearchString);

        if(isTablet()) {
            requestAutoOrientation();
        }

        mGridLayoutManager.setSpanCount(getSpanCount());
    }

    /**
     * Clears the search input and aborts any pending request; without keepState the query is
     * forgotten, so the next appearance starts empty.
     */
    @Override
    public void viewWillDisappear(Boolean keepState)
    {
        super.viewWillDisappear(keepState);
        mNavigationView.hideSearchBar();
        mNavigationView.setSearchInputText("");
        cancelLoading();

        if (!keepState)
            mSearchString = null;
    }

    /**
     * super is not called, so UniverseBase's handling of these commands (posting OPEN_SEARCH_VIEW)
     * does not run here; commands not listed are ignored.
     */
    @Override
    public void onNavBarClick(int command, JSONObject additionalData)
    {
        Log.d("SEARCH_VIEW", "NOT CALL SUPER ");
        switch (command)
        {
            case 0: {
                // The delegate receives null before the view pops itself.
                if (mOpenDelegate != null)
                    mOpenDelegate.closeWithData(null);
                popComponent(true);
                break;
            }

            case 4: {
                Log.d("SEARCH_VIEW", "OPEN_SEARCH");
                mNavigationView.showSearchBar(true);

                break;
            }

            case 5: {
                Log.d("SEARCH_VIEW", "PERFORM_SEARCH  :" + additionalData.optString("searchText"));
                // optString returns an empty string for a missing key, so the empty check covers
                // both an absent and a blank query.
                String searchText = additionalData.optString("searchText");

                if (searchText == null || searchText.isEmpty()) {
                    Log.d("SEARCH_VIEW", "PERFORM_SEARCH  :no Search Text");

                }
                else {
                    performSearch(searchText);
                }
                break;
            }

            case 10: {
                Log.d("SEARCH_VIEW", "CLOSE_SEARCH");

                // Command 10 reads the text currently typed: blank text just hides the bar,
                // anything else runs a search.
                String searchText = mNavigationView.getSearchInputText();

                if (searchText == null || searchText.isEmpty()) {
                    mNavigationView.hideSearchBar();
                }
                else
                    performSearch(searchText);
                break;
            }

            case 6: {
                Log.d("SEARCH_VIEW", "CANCEL_SEARCH");

                mNavigationView.hideOverlay();
                NotificationCenter.postNotification("CLOSE_KEYBOARD");

                break;
            }

        }
    }

    /**
     * Phones are kept in portrait by UniverseBase.viewWillAppear, so only tablets rebuild the
     * columns. The decoration is removed and added again so RecyclerView recomputes item offsets
     * with the new span count.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(isTablet()&& mGridLayoutManager !=null) {

            int tabletSpanCount =  getSpanCount();
            mGridSpacingDecoration.setSpanCount(tabletSpanCount);
            mSearchResultGrid.removeItemDecoration(mGridSpacingDecoration);
            mSearchResultGrid.addItemDecoration(mGridSpacingDecoration);
            mGridLayoutManager.setSpanCount(tabletSpanCount);
        }
    }

    /**
     * mDataSource is set by drawResults; while it is null the grid has no items.
     */
    public class SearchGridAdapter extends RecyclerView.Adapter<SearchGridAdapter.CellViewHolder> {

        private JSONArray  mDataSource;

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SearchViewCell cell = new SearchViewCell(getContext());
            CellViewHolder cellViewHolder = new CellViewHolder(cell);
            return cellViewHolder;
        }

        @Override
        public void onBindViewHolder(SearchGridAdapter.CellViewHolder viewHolder, int position)
        {
            // optJSONObject gives null for a non-object entry, and that null is passed on to
            // setData.
            if (position != RecyclerView.NO_POSITION) {
                viewHolder.mCell.setData(mDataSource.optJSONObject(position));
            }
        }

        @Override
        public int getItemCount() {
            if(mDataSource == null)
                return 0;

            return mDataSource.length();
        }

        public class CellViewHolder extends RecyclerView.ViewHolder
        {
            SearchViewCell mCell;

            public CellViewHolder(View view)
            {
                super(view);
                this.mCell = (SearchViewCell) view;
            }
        }

    }

    /**
     * Cell sized by the enclosing view's getCellSize, so cells match the column computation.
     */
    protected class SearchViewCell extends REDContentViewCell {

        protected String mLastImageUrl;

        public SearchViewCell(@NonNull Context context)
        {
            super(context);
        }

        @Override
        protected void init(Context context)
        {
            mCellSize = SearchView.this.getCellSize();
            super.init(context);

            mPoster.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void setData(JSONObject data)
        {
            super.setData(data);

            String url = null;
            ContentModel content = new ContentModel();
            content.data = data;
            content.initImages();

            url = content.iconLarge;

            if(url == null && (content.isProgram() || content.isChannel()))
                url = content.getChannelLogo();

            if(content.isProgram() || content.isChannel())
            {
                if(mLastImageUrl == null || !mLastImageUrl.equals(url)) {
                    mLastImageUrl = url;
                    ImageLoader.loadAndCenterInside(mLastImageUrl, mPoster);
                }

                if(content.isCatchupProgram())
                    mTVIcon.setImageResource(R.drawable.catch_up);
                else
                    mTVIcon.setImageResource(R.drawable.tv);
                mTVIcon.setColorFilter(Color.BLACK);
                mTVIcon.setVisibility(VISIBLE);
            }
            else
                mTVIcon.setVisibility(GONE);
        }

        /**
         * Recomputed on each layout so a rotated or resized screen gives new cell dimensions.
         */
        @Override
        protected void layoutCell()
        {
            mCellSize = SearchView.this.getCellSize();
            setLayoutParams(new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y));
        }
    }


     /**
      * Spreads one spacing value over each row so that every cell gets the same total horizontal
      * inset. Example, includeEdge false, spanCount 3, spacing 30: columns get left/right of 0/20,
      * 10/10 and 20/0, giving 30 between neighbours. With includeEdge true they get 30/10, 20/20
      * and 10/30.
      */
     public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private  int spacing;
         private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Only the column count changes; spacing and includeEdge stay as constructed.
         */
        public void setSpanCount(int spanCount){
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            int position = parent.getChildAdapterPosition(view); // item position
            // Column is the adapter position modulo the span count, which assumes every item spans
            // one column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, every row but the first gets top spacing, which puts the gap
                // between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }



}
