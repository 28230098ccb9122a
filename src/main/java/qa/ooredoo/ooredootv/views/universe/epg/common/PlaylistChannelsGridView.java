/*
 * Shows the channels of one playlist JSON object as a grid of channel cells inside a menu view.
 * init builds a RecyclerView whose GridLayoutManager gets its column count from getNumOfCells, and
 * onConfigurationChanged recomputes that count when the configuration changes. setPlaylist sets
 * the title from the playlist and hands its "channels" array to the inner adapter. The adapter
 * creates ChannelGridCell items and binds one JSON object to each position. The adapter's data
 * array is the state shared between this view and its adapter.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.cells.ChannelCell;
import qa.ooredoo.ooredootv.defines.D;

public class PlaylistChannelsGridView extends BaseMenuView {
    protected RecyclerView mChannelsGrid;
    protected GridLayoutManager mGridLayoutManager;
    protected ChannelsAdapter mAdapter;
    protected JSONObject mPlaylist;

    public PlaylistChannelsGridView(@NonNull Context context) {
        super(context);
    }

    /**
     * Width of one grid column in dp; getNumOfCells converts it to pixels and divides the usable
     * width by it.
     */
    public final int CELL_WIDTH = 100; // dp

    /**
     * The overlay width is a fixed dp width on tablets and a percentage of the screen width
     * otherwise. Removing 20 dp of padding on each side and dividing by the cell width with
     * integer division gives the column count. Example at density 1 with a 1000 px screen and a
     * percentage of 50: 500 − 40 = 460, and 460 / 100 = 4 columns.
     */
    protected int getNumOfCells() {
        int screenWidth = getScreenWidth(isPortrait());
        int width;
        if (isTablet()) {
            width = dpToPx(D.TAB_OVERLAY_WIDTH);
        } else {
            // Dividing by 100.0 keeps the fraction in floating point; integer division would turn
            // any percentage below 100 into 0.
            double percentage = D.OVERLAY_PERCENTAGE / 100.0;
            width = (int) (screenWidth * percentage);
        }
        int contentWidth = width - dpToPx(20) * 2;
        return contentWidth / dpToPx(CELL_WIDTH);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mChannelsGrid = new RecyclerView(context);
        // The span count is set once here and refreshed only in onConfigurationChanged.
        mGridLayoutManager = new GridLayoutManager(context, getNumOfCells());
        mChannelsGrid.setLayoutManager(mGridLayoutManager);
        mAdapter = new ChannelsAdapter();
        mChannelsGrid.setAdapter(mAdapter);
        addView(mChannelsGrid);

        layoutSubViews();
    }

    protected void layoutSubViews() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Only the left and top margins are set, so the grid runs to the right and bottom edges.
        params.setMargins(dpToPx(20), dpToPx(30), 0, 0);
        mChannelsGrid.setLayoutParams(params);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the screen width, so the column count is recomputed for the new
        // width.
        mGridLayoutManager.setSpanCount(getNumOfCells());
    }

    /**
     * Null data only clears the stored playlist; the title and grid keep their previous content.
     * The title comes from "name", or from "playlistName" when "name" is missing or empty, because
     * optString returns an empty string for a missing key.
     */
    public void setPlaylist(JSONObject data){
        mPlaylist = data;
        if (mPlaylist != null){
            String name = mPlaylist.optString("name");
            if (name.isEmpty()){
                name = mPlaylist.optString("playlistName");
            }
            setTitle(name);

            JSONArray channels = mPlaylist.optJSONArray("channels");
            // A missing or empty "channels" array clears the grid.
            if (channels != null && channels.length() > 0){
                // The outer class can assign the adapter's private field because the adapter is an
                // inner class.
                mAdapter.mDataSource = channels;
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.mDataSource = null;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void viewWillAppear(Boolean smoothAppearance) {
        super.viewWillAppear(smoothAppearance);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showCloseButton();
        mNavigationView.setTitle("");
    }

    public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.CellViewHolder>{

        /**
         * Null means the grid has no items, and getItemCount returns 0.
         */
        private JSONArray mDataSource;

        public class CellViewHolder  extends RecyclerView.ViewHolder {
            ChannelGridCell mCell;
            public CellViewHolder(View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder creates only ChannelGridCell items.
                mCell = (ChannelGridCell)itemView;
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChannelGridCell cell = new ChannelGridCell(getContext());
            CellViewHolder holder = new CellViewHolder(cell);
            return holder;
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            // optJSONObject gives null when the entry is not an object, and that null is passed to
            // the cell as it is.
            JSONObject objectAtIndex = mDataSource.optJSONObject(position);
            holder.mCell.setData(objectAtIndex);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (mDataSource != null ){
                count = mDataSource.length();
            }
            return count;
        }

        /**
         * A channel's "id" is used as the item id when present; otherwise the default id from the
         * superclass is returned.
         */
        @Override
        public long getItemId(int position) {
            if (mDataSource != null){
                JSONObject object = mDataSource.optJSONObject(position);
                if (object.has("id")){
                    return object.optInt("id");
                }
            }
            return super.getItemId(position);
        }
    }

    /**
     * Channel cell with its check background and check image hidden. They are hidden again after
     * every setData so that they stay hidden whatever the base setData does with them.
     */
    public class ChannelGridCell extends ChannelCell{

        public ChannelGridCell(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            this.mCheckBackground.setVisibility(GONE);
            this.mCheckImage.setVisibility(GONE);
        }

        @Override
        public void setData(JSONObject object) {
            super.setData(object);
            this.mCheckBackground.setVisibility(GONE);
            this.mCheckImage.setVisibility(GONE);
        }
    }
}
