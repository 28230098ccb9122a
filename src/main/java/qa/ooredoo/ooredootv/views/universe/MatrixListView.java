/*
 * Shows a list of content items as a scrolling grid of poster cells, filled either from a JSON
 * array inside the data object or from a service that loads the items. setData passes "dataSource"
 * straight to setDataArray, or else attaches delegates to the "service" object and starts its
 * load. Those delegates switch the loading indicator, the grid and the no-content label on the UI
 * thread. The column count and cell size both come from getCellSize, which the inner cell class
 * also calls to size itself, so grid and cells share one sizing rule. Tapping a cell posts
 * CONTENT_DETAILS with that cell's data.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.indicators.ProcessingIndicator;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.FontManager;

public class MatrixListView extends UniverseBase {
    /**
     * Sizes are in dp and go through dpToPx before use: the cell width, the cell height, and the
     * gap left to the right of and below each cell.
     */
    private static int DEFAULT_WIDTH  = 125;
    private static int DEFAULT_HEIGHT = 185;
    private static int DEFAULT_MARGIN = 10;

    private RecyclerView mGridView;
    private GridLayoutManager mGridLayoutManager;

    private GridAdapter mAdapter;

    private String mViewTitle;

    private ProcessingIndicator mLoadingIndicator;
    private REDLabel            mNoDataMessage;

    public MatrixListView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        int numOfColumns = getSpanCount();

        mGridLayoutManager = new GridLayoutManager(context, numOfColumns);
        mGridView = new RecyclerView(context);
        mAdapter = new GridAdapter();
        mGridView.setLayoutManager(mGridLayoutManager);
        mGridView.setAdapter(mAdapter);
        addView(mGridView);

        mLoadingIndicator = new ProcessingIndicator(context);
        addView(mLoadingIndicator);
        mLoadingIndicator.hide();

        mNoDataMessage = new REDLabel(context);
        addView(mNoDataMessage);
        mNoDataMessage.hide();
        mNoDataMessage.setText(localize("no_content"));

        // This must run after all three child views are created and added, since it sets layout
        // params on each of them.
        layoutSubViews();

        // The position is not used: the tapped cell view is cast to UIComponent and carries its
        // own data object. A long click does nothing.
        mGridView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, mGridView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                NotificationCenter.postNotification("CONTENT_DETAILS", ((UIComponent) view).getData());
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * On tablets the columns are fixed cells of DEFAULT_WIDTH plus one margin. On phones the width
     * comes from getCellSize, which may widen cells to a third of the screen, so phones get the
     * column count that fits those wider cells.
     */
    protected int getSpanCount() {
        int numOfColumns;
        if (isTablet()) {
            int cellWidth = dpToPx(DEFAULT_WIDTH + DEFAULT_MARGIN);
            int margin = dpToPx(DEFAULT_MARGIN);
            numOfColumns = getNumOfColumns(cellWidth, margin);
        } else {
            int margin = dpToPx(DEFAULT_MARGIN);
            Point pt = getCellSize();
            numOfColumns = getNumOfColumns(pt.x, margin);
        }

        return numOfColumns;
    }

    protected Point getCellSize() {
        int margin = dpToPx(DEFAULT_MARGIN);
        // The poster ratio is width over height, and the cell height is derived from it as width
        // divided by ratio. With a 2:3 poster, a 250 px width gives a 375 px poster area, before
        // the overlay height is added.
        float ratio = (float) D.BACKEND_POSTER_SIZE.x / (float) D.BACKEND_POSTER_SIZE.y;

        // A zero ratio, which happens when the poster width is 0, falls back to the fixed default
        // size. Unlike the other branches, this one adds no overlay height.
        if (ratio == 0.0f) {
            int w = dpToPx(DEFAULT_WIDTH);
            int h = dpToPx(DEFAULT_HEIGHT);
            return new Point(w, h);
        }

        int gridW = dpToPx(DEFAULT_WIDTH);
        int gridH = (int) ((float) gridW / ratio);

        int numOfColumns = getNumOfColumns(gridW, margin);
        if (numOfColumns < 3) {
            // Fewer than three columns fit: stretch three cells across the screen instead
            int screenWidth = getScreenWidth(isPortrait());
            // For example, a 1080 px wide screen with a 30 px margin gives cells of (1080 - 60) /
            // 3 = 340 px.
            gridW = (screenWidth - (2 * margin)) / 3;
            int h = (int) ((float) gridW / ratio);
            gridH = h + dpToPx(D.OVERLAY_HEIGHT);
        } else {
            gridH = gridH + dpToPx(D.OVERLAY_HEIGHT);
        }

        return new Point(gridW, gridH);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Only tablets recompute the column count here. Phones keep the count set in init.
        if (isTablet()) {
            mGridLayoutManager.setSpanCount(getSpanCount());
        }
    }

    protected void layoutSubViews() {
        // The grid wraps its width and is centred, so leftover width is split on both sides. The
        // top margin clears the navigation bar plus 10 dp.
        FrameLayout.LayoutParams gridLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        gridLP.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT + 10), 0, 0);
        gridLP.gravity = Gravity.CENTER_HORIZONTAL;
        mGridView.setLayoutParams(gridLP);

        int size = dpToPx(40);
        FrameLayout.LayoutParams indicatorLP = new FrameLayout.LayoutParams(size, size);
        indicatorLP.gravity = Gravity.CENTER;
        mLoadingIndicator.setLayoutParams(indicatorLP);

        FrameLayout.LayoutParams noDataLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        noDataLP.gravity = Gravity.CENTER;
        mNoDataMessage.setLayoutParams(noDataLP);
    }

    /**
     * A null or empty array is ignored, which leaves the grid as it was, hidden if setData just
     * hid it. The adapter keeps a reference to this same array object.
     */
    protected void setDataArray(JSONArray data, String title) {
        if (null != data && data.length() > 0) {
            mGridView.setVisibility(VISIBLE);
            mViewTitle = title;
            mAdapter.mDataSource = data;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // Null data returns before any child view changes state.
        if (null == data) {
            return;
        }

        // The grid and the message stay hidden until content or a no-data report arrives. Only
        // setDataArray makes the grid visible again.
        mGridView.setVisibility(GONE);
        mNoDataMessage.hide();

        JSONArray dataArray = data.optJSONArray("dataSource");
        String title = data.optString("name");
        mViewTitle = title;
        // An inline array takes priority, and the service is used only when that array is missing
        // or empty. If neither is present, the grid stays hidden and no message is shown.
        if (null == dataArray || dataArray.length() == 0) {
            if (data.has("service")) {
                // The value under "service" must be an AbstractService. Its content is loaded
                // once the delegates below are set, as it may report at once.
                final AbstractService service = (AbstractService) data.opt("service");

                service.delegate = new ServiceDelegate() {
                    @Override public void serviceWillStartLoading() {
                        // Callers may report from any thread, so the indicator is changed directly
                        // on the main thread and posted to it otherwise.
                        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
                        if (isMainThread) {
                            mLoadingIndicator.setVisibility(VISIBLE);
                            mLoadingIndicator.startAnimation();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    mLoadingIndicator.setVisibility(VISIBLE);
                                    mLoadingIndicator.startAnimation();
                                }
                            });
                        }
                    }

                    // This always posts to the UI thread. It hands over the service's full array
                    // with the title captured from this data object. An empty array leaves the
                    // grid hidden with no message shown.
                    @Override public void serviceDidFinishLoading() {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                mLoadingIndicator.hide();
                                setDataArray(service.mAllDataArray, title);
                            }
                        });
                    }

                    // Later data updates from the service are not acted on by this view.
                    @Override public void serviceDataUpdate() {

                    }
                };
                service.mNoDataDelegate = new AbstractService.RefreshServiceDelegate() {
                    @Override
                    public void serviceHasNoData(final AbstractService service) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGridView.setVisibility(GONE);
                                mLoadingIndicator.hide();
                                mNoDataMessage.show();
                            }
                        });
                    }
                };
                service.loadContent();
            }

        } else {
            setDataArray(dataArray, title);
        }
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);

        mNavigationView.showBack();

        toggleRemoteButton(!RemoteUpnPManager.getInstance().hasDevices());

        mGridView.scrollToPosition(0);

        if (null != mViewTitle) {
            mNavigationView.showTitle(mViewTitle);
        }

        if (isTablet()) {
            if (null != mGridLayoutManager) {
                // Tablets recompute the span here as well, in case the orientation changed while
                // the view was off screen.
                mGridLayoutManager.setSpanCount(getSpanCount());
            }
        }
    }

    @Override
    protected void reShowTitle() {
        // The title is reapplied only once data has been set, in the heavy font at size 16.
        if (mData != null) {
            mNavigationView.setTitle(mViewTitle);
            applyFont(mNavigationView.getTitleLabel(), FontManager.OOREDOO_HEAVY, 16, -1);
        }
    }

    @Override
    public void onNavBarClick(int action, JSONObject data) {
        super.onNavBarClick(action, data);
    }

    @Override
    public void toggleRemoteButton(boolean hide) {
        if (null != mNavigationView) {
            if (hide) {
                mNavigationView.hideRemoteButton();
            } else {
                // The remote button is offset by the price label's width plus 40 dp so the two do
                // not overlap.
                int width = mNavigationView.getPriceLabelWidth();
                mNavigationView.showRemoteButton(width + dpToPx(40));
            }
        }
    }

    /**
     * Data flows in only through the outer class writing mDataSource directly, and the item count
     * is 0 until that happens.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.CellViewHolder> {
        private JSONArray mDataSource;

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            REDGridCell cell = new REDGridCell(getContext());
            return new CellViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            if (position != RecyclerView.NO_POSITION) {
                // optJSONObject yields null for an entry that is not an object, and the cell
                // receives that null.
                holder.mCell.setData(mDataSource.optJSONObject(position));
            }
        }

        @Override
        public int getItemCount() {
            if (null == mDataSource) {
                return 0;
            }

            return mDataSource.length();
        }

        public class CellViewHolder extends RecyclerView.ViewHolder {
            REDGridCell mCell;

            public CellViewHolder(View itemView) {
                super(itemView);
                mCell = (REDGridCell) itemView;
            }
        }
    }

    /**
     * Each cell sizes itself from the outer view's getCellSize, so every cell matches the column
     * width the grid was built with.
     */
    public class REDGridCell extends REDContentViewCell {
        public REDGridCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            // The size is stored before the base init runs, so it is already in place for any
            // layout that happens during init.
            mCellSize = MatrixListView.this.getCellSize();
            super.init(context);
        }

        @Override
        protected void layoutCell() {
            // The size is recomputed on every layout, so cells follow the current screen
            // orientation.
            mCellSize = MatrixListView.this.getCellSize();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
            // Only the right and bottom margins are set, which leaves one gap between neighbouring
            // cells and rows.
            lp.setMargins(0, 0, dpToPx(DEFAULT_MARGIN), dpToPx(DEFAULT_MARGIN));
            setLayoutParams(lp);
        }

        @Override
        protected void layoutViews() {
            int infoHeight = dpToPx(D.OVERLAY_HEIGHT);
            int tvIconSize = dpToPx(15);
            layoutCell();

            // The poster takes the cell height minus the overlay. A 600 px cell with a 60 px
            // overlay leaves 540 px of poster, and the overlay is pinned to the bottom beneath it.
            FrameLayout.LayoutParams lpPoster = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mCellSize.y - infoHeight);
            mPoster.setLayoutParams(lpPoster);

            FrameLayout.LayoutParams lpWhiteOverlay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, infoHeight);
            lpWhiteOverlay.gravity = Gravity.BOTTOM;
            mInfoHolder.setLayoutParams(lpWhiteOverlay);

            FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(3));
            lpProgress.gravity = Gravity.TOP;
            mProgressBar.setLayoutParams(lpProgress);

            FrameLayout.LayoutParams lpTV = new FrameLayout.LayoutParams(tvIconSize, tvIconSize);
            lpTV.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            lpTV.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            mTVIcon.setLayoutParams(lpTV);

            FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpTitle.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // The right margin keeps the title clear of the 15 dp TV icon and its 4 dp margin.
            lpTitle.setMargins(dpToPx(5), 0, tvIconSize + dpToPx(4), 0);
            mContentTitle.setLayoutParams(lpTitle);
            mContentTitle.setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mContentTitle.getLabel().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            FrameLayout.LayoutParams lpMore = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mShowMoreHolder.setLayoutParams(lpMore);
        }
    }
}
