/*
 * Shows a vertical list of rows, one per UniverseItemModel, where each row is a pager, a catch-up
 * date control or a horizontal content row built by the inner adapter. setDataArray hands the
 * caller's list straight to the adapter, clears recycled views, refreshes, and then scrolls to the
 * top shortly after unless scrolling is suppressed or no data was set before. Content rows pass
 * this list to their service as the no-data delegate, so serviceHasNoData can drop a row from the
 * same list the adapter reads. Every cell the adapter creates receives mNavigationView.
 */
package qa.ooredoo.ooredootv.components.universe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.cells.catchup.CatchupDateCell;
import qa.ooredoo.ooredootv.components.universe.pager.HomeViewPager;

public class UniverseList extends UIComponent implements AbstractService.RefreshServiceDelegate{

    public class UniverseAdapter extends RecyclerView.Adapter<UniverseAdapter.CellViewHolder> {
        /**
         * Null until setDataArray runs; getItemCount returns 0 while null, so the methods that
         * read it without a check are not asked for positions.
         */
        public ArrayList<UniverseItemModel> mDataSource;

        public final int PAGER = 0;
        public final int LIST_CELL = 1;
        final int CATCHUP_CONTROL = 2;

        public UniverseAdapter() {
            mDataSource = null;
        }

        @Override
        public int getItemViewType(int position) {
            UniverseItemModel ium = mDataSource.get(position);
            // Only the row ids "pager" and CATCHUP_CELL_DATE_FORMAT select special types; a null
            // item or any other id falls back to LIST_CELL.
            if (ium != null && ium.mRowId != null && ium.mRowId.equals("pager")) {
                return PAGER;
            } else if (ium != null && ium.mRowId != null && ium.mRowId.equals(UniverseList.CATCHUP_CELL_DATE_FORMAT)) {
                return CATCHUP_CONTROL;
            }

            return LIST_CELL;
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UniverseListCell universeListCell = new UniverseListCell(getContext());

            HomeViewPager homeViewPager = new HomeViewPager(getContext());

            CellViewHolder holder;
            // The holder wraps the view matching viewType, and an unknown type gets the plain list
            // cell.
            switch (viewType) {
                case PAGER:
                    holder = new CellViewHolder(homeViewPager);
                    break;
                case LIST_CELL:
                    holder = new CellViewHolder(universeListCell);
                    break;
                case CATCHUP_CONTROL: {
                    CatchupDateCell catchupControl = new CatchupDateCell(getContext());
                    holder = new CellViewHolder(catchupControl);
                    catchupControl.mNavigationView = mNavigationView;
                    break;
                }
                default:
                    holder = new CellViewHolder(universeListCell);
                    break;
            }
            universeListCell.mNavigationView = mNavigationView;
            homeViewPager.mNavigationView = mNavigationView;

            return holder;

        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            UniverseItemModel ium = mDataSource.get(position);

            switch (getItemViewType(position)){
                case PAGER:
                    HomeViewPager homeViewPager = (HomeViewPager)holder.cell;
                    homeViewPager.setModel(ium);
                    break;
                case LIST_CELL:
                    UniverseListCell cell = (UniverseListCell) holder.cell;
                    // Set before setModel, because setModel copies this delegate onto the row's
                    // service.
                    cell.mNoDataDelegate = UniverseList.this;
                    cell.setModel(ium, position);
                    break;
                case CATCHUP_CONTROL: {
                    CatchupDateCell catchupControl = (CatchupDateCell) holder.cell;
                    catchupControl.setModel(ium);
                    break;
                }
                default:
                    break;
            }

        }

        @Override
        public int getItemCount() {
            if (mDataSource != null) {
                return mDataSource.size();
            }

            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; setHasStableIds(false) in init means RecyclerView does not
            // rely on them.
            return position;
        }

        public class CellViewHolder extends RecyclerView.ViewHolder {

            UIComponent cell;

            /**
             * Picks the cell by runtime type; any view that is neither a pager nor a catch-up cell
             * is cast to UniverseListCell and throws ClassCastException if it is not one.
             */
            public CellViewHolder(View itemView) {
                super(itemView);
                if(itemView instanceof HomeViewPager){
                    cell = (HomeViewPager)itemView;
                }else if(itemView instanceof CatchupDateCell){
                    cell = (CatchupDateCell)itemView;
                }else{
                    cell = (UniverseListCell)itemView;
                }
            }
        }
    }

    /**
     * Row id that marks a catch-up date row, matched in getItemViewType.
     */
    public static final String CATCHUP_CELL_DATE_FORMAT = "catchupDate";

    private REDLinearLayoutManager mUniverseListLayout;
    private UniverseAdapter mUniverseListAdapter;
    private RecyclerView mUniverseList;
    private ArrayList<UniverseItemModel> dataArray;

    /**
     * Written by setDataArray and read later by its delayed runnable, so the latest call decides
     * whether the scroll happens.
     */
    private Boolean mShouldScrollToTop;
    /**
     * This variable stores if the list should ignore scrolling to top on data change
     */
    public boolean mIgnoreScrollToTop;

    /**
     * Runs on the UI thread, finds the first row whose service is the same instance as the
     * reporting one, and removes that row with an animated removal. Only that first match is
     * removed.
     */
    @Override
    public void serviceHasNoData(final AbstractService service) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for(int i = 0; i < mUniverseListAdapter.mDataSource.size(); i++){
                    UniverseItemModel item = mUniverseListAdapter.mDataSource.get(i);

                    if(item != null && item.service == service){
                        // mDataSource is the list object passed to setDataArray, so the caller's
                        // list shrinks too.
                        mUniverseListAdapter.mDataSource.remove(i);
                        mUniverseListAdapter.notifyItemRemoved(i);

                        break;
                    }
                }
            }
        });
    }

    public UniverseList(Context context){
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Create and Add the List from the code
        mUniverseList = new RecyclerView(context);
        mUniverseList.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows attached so scrolling back does not rebind them.
        mUniverseList.setItemViewCacheSize(20);
        mUniverseList.setDrawingCacheEnabled(true);
        mUniverseList.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        mUniverseList.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(mUniverseList);
        // The Adapter
        mUniverseListAdapter = new UniverseAdapter();
        mUniverseListAdapter.setHasStableIds(false);
        // The Layout Manager of the List
        mUniverseListLayout = new REDLinearLayoutManager(context);
        mUniverseListLayout.setOrientation(REDLinearLayoutManager.VERTICAL);
        // Set the Layout and Adapter
        mUniverseList.setLayoutManager(mUniverseListLayout);
        mUniverseList.setAdapter(mUniverseListAdapter);

        // Child rows never take focus themselves.
        mUniverseList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Re-enables scrolling to the top on the next setDataArray.
     */
    public void reset(){
        mIgnoreScrollToTop = false;
    }

    public void setDataArray(ArrayList<UniverseItemModel> dataArray) {
        this.dataArray = dataArray;
        // Tested before the assignment below, because it looks at the previous source: on the
        // first call mDataSource is null and no scroll happens; on later calls it scrolls unless
        // mIgnoreScrollToTop is set.
        mShouldScrollToTop = !mIgnoreScrollToTop && mUniverseListAdapter.mDataSource != null;
        mUniverseListAdapter.mDataSource = this.dataArray;
        // Clear Views
        mUniverseList.getRecycledViewPool().clear();
        // Refresh Data
        mUniverseListAdapter.notifyDataSetChanged();
        // Scroll to Top
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted after notifyDataSetChanged so the scroll runs once the refresh has been
                // queued.
                if(mShouldScrollToTop){
                    mUniverseList.scrollToPosition(0);
                }
            }
        }, 1);


    }

    /**
     * Rebinds every row without changing the data source or the scroll position.
     */
    public void reloadData(){
        // Clear Views
        mUniverseList.getRecycledViewPool().clear();
        // Refresh Data
        mUniverseListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
