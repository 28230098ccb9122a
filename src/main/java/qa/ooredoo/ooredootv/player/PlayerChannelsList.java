/*
 * A player side panel listing the enabled channels in a vertical RecyclerView, with a full-size
 * background view behind it and a close button at the top right. init builds the views, then
 * reloadChannelsList fills the adapter from the channels manager's enabled-channel map, sorted by
 * key, and asks ChannelsProgramService to fetch programs. The service calls back
 * serviceDataUpdate, which only redraws the existing rows. Tapping a row hands that cell's channel
 * JSON to the delegate given at construction. Every adapter change is posted through
 * runOnUiThread.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ChannelsManager;
import qa.ooredoo.ooredootv.backend.services.ChannelsProgramService;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.livetv.LandscapeLiveTvViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;

public class PlayerChannelsList extends UIComponent implements ServiceDelegate {

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mChannelList;
    private LiveTvAdapter mLiveTvAdapter;
    private ChannelsProgramService mService;
    public REDImageButton mCloseButton;
    public View mBackground;

    /**
     * Read only inside reloadChannelsList, where it is passed to fetchChannelsPrograms, so a
     * change made through setIsBoxChannels takes effect on the next reload.
     */
    private boolean isBoxChannels = false;
    /**
     * Assigned only by the public constructor; it must be non-null before a row is tapped, because
     * the click listener calls it directly.
     */
    private LiveTvPlayerContainerDelegate delegate;

    /**
     * Private, so outside code must build the panel through the constructor that takes a delegate.
     */
    private PlayerChannelsList(@NonNull Context context) {
        super(context);
    }

    public PlayerChannelsList(@NonNull Context context, LiveTvPlayerContainerDelegate delegateInit) {
        this(context);
        delegate = delegateInit;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mBackground = new View(context);
        mLiveTvAdapter = new LiveTvAdapter();
        mChannelList = new RecyclerView(context);
        mChannelList.setAdapter(mLiveTvAdapter);

        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mChannelList.setLayoutManager(mLayoutManager);

        mCloseButton = new REDImageButton(context);
        mCloseButton.setStates(R.drawable.back,R.drawable.back);

        addView(mBackground);
        addView(mCloseButton);
        addView(mChannelList);

        // The gradient is scaled to the panel width and 200dp high, then tiled vertically so it
        // repeats down the whole list; for example, a tablet whose getScreenWidth(false) is 1600px
        // gives a 400px-wide tile.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.linear_gradient_channel);
        int screenWidthInPx;
        // This width must match the one in layoutViews, or the tiled background would not line up
        // with the list's width.
        if(isTablet()) {
            screenWidthInPx = (int) (0.25f * getScreenWidth(false));
        } else {
            screenWidthInPx = dpToPx(D.VIEW_PAD_WIDTH);
        }

        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidthInPx, dpToPx(200), false);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);

        // setBackground exists only from API 16 (JELLY_BEAN); older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mChannelList.setBackground(bitmapDrawable);
        } else {
            mChannelList.setBackgroundDrawable(bitmapDrawable);
        }

        mService = new ChannelsProgramService();
        // The delegate is set before the first fetch, so the service's callbacks reach this panel.
        mService.delegate = this;

        // Runs after mChannelList, mLayoutManager and mService exist, because reloading uses all
        // three.
        reloadChannelsList();
        initChannelListListener(context);
        layoutViews();
    }

    /**
     * The background fills the parent, the list takes a fixed width with FrameLayout's default
     * top-left placement, and the close button is a 20dp square inset 15dp from the top-right
     * corner.
     */
    public void layoutViews() {
        FrameLayout.LayoutParams contentlayoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBackground.setLayoutParams(contentlayoutparams);

        FrameLayout.LayoutParams channelSearchBarlayoutparams;
        int screenWidthInPx;
        if(isTablet()) {
            screenWidthInPx = (int) (0.25f * getScreenWidth(false));
        } else {
            screenWidthInPx = dpToPx(D.VIEW_PAD_WIDTH);
        }

        channelSearchBarlayoutparams = new FrameLayout.LayoutParams(screenWidthInPx, ViewGroup.LayoutParams.MATCH_PARENT);
        mChannelList.setLayoutParams(channelSearchBarlayoutparams);

        contentlayoutparams = new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20));
        contentlayoutparams.gravity = Gravity.RIGHT | Gravity.TOP;
        contentlayoutparams.rightMargin = dpToPx(15);
        contentlayoutparams.topMargin = dpToPx(15);
        mCloseButton.setLayoutParams(contentlayoutparams);
    }

    @Override
    public void serviceDataUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLiveTvAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void serviceWillStartLoading() {

    }

    @Override
    public void serviceDidFinishLoading() {

    }

    /**
     * The scroll to row 0 happens at once, while setChannelsDataSource is posted; the later scroll
     * to the playing channel therefore wins once the data is in.
     */
    public void reloadChannelsList() {
        mChannelList.scrollToPosition(0);
        setChannelsDataSource();
        mService.fetchChannelsPrograms(isBoxChannels);
    }

    public void setChannelsDataSource() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelsManager channelsManager = BackendProxy.getInstance().mChannelsManager;
                // With no enabled channels the method returns and the adapter keeps whatever rows
                // it already had.
                if (channelsManager.getEnabledChannels() == null || channelsManager.getEnabledChannels().length() == 0) {
                    return;
                }

                JSONArray channelsArray = new JSONArray();
                // Copying into a TreeMap orders the rows by ascending integer key, whatever order
                // the manager's map holds.
                TreeMap<Integer, JSONObject> sortedEnabledChannels = new TreeMap<>(channelsManager.mEnabledChannelsMap);
                // Starts at -1 so the first increment yields 0, matching the index in
                // channelsArray; for keys 5, 12 and 30 with the playing channel at key 12, the
                // rows are 0, 1 and 2 and selectedRowNumber becomes 1.
                int rowNumber = -1;
                // Stays 0, the top row, when nothing is playing or the playing channel id is not
                // in the list; if two rows share that id, the later one wins.
                int selectedRowNumber = 0;
                String currentChannelId = null;

                ContentModel contentModel = REDLivePlayer.getInstance(getContext()).mContentModel;
                if (contentModel != null) {
                    currentChannelId = contentModel.getChannelId();
                }

                for(int key : sortedEnabledChannels.keySet()) {
                    rowNumber ++;
                    JSONObject channelData = sortedEnabledChannels.get(key);
                    String channelId = channelData.optString("id");
                    if(currentChannelId != null){
                        if(channelId.equals(currentChannelId)) {
                            selectedRowNumber = rowNumber;
                        }
                    }
                    JSONHelper.put(channelsArray, channelData);
                }

                mLiveTvAdapter.mDataSource = channelsArray;
                mLiveTvAdapter.notifyDataSetChanged();
                mLayoutManager.scrollToPosition(selectedRowNumber);
            }
        });
    }

    private void initChannelListListener(Context context) {
        mChannelList.addOnItemTouchListener(new RecyclerItemClickListener(context, mChannelList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast holds because onCreateViewHolder only ever creates
                // LandscapeLiveTvViewCell rows; the channel data comes from the cell itself, not
                // from position.
                LandscapeLiveTvViewCell cellView = (LandscapeLiveTvViewCell) view;
                JSONObject data = cellView.getData();
                delegate.setSelectedChannel(data);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    public void setIsBoxChannels(boolean isBoxChannels) {
        this.isBoxChannels = isBoxChannels;
    }

    interface LiveTvPlayerContainerDelegate{
        void setSelectedChannel(JSONObject channelData);
    }

    private class LiveTvAdapter extends RecyclerView.Adapter<LiveTvAdapter.CellViewHolder> {

        JSONArray mDataSource;

        LiveTvAdapter() {
            mDataSource = new JSONArray();
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LandscapeLiveTvViewCell cellView = new LandscapeLiveTvViewCell(parent.getContext());
            return new CellViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            // optJSONObject yields null for an index out of range or a non-object entry, and that
            // null is passed on to setData.
            JSONObject data = mDataSource.optJSONObject(position);
            holder.cell.setData(data);
        }

        @Override
        public int getItemCount() {
            if (mDataSource != null) {
                return mDataSource.length();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class CellViewHolder extends RecyclerView.ViewHolder {
            LandscapeLiveTvViewCell cell;

            CellViewHolder(View itemView) {
                super(itemView);
                cell = (LandscapeLiveTvViewCell) itemView;
            }
        }
    }
}
