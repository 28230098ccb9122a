/*
 * Channel picker for building or editing a playlist. It shows channels as a grid of checkable
 * cells, keeps the chosen channels as a JSON array in the adapter, and saves them to the backend.
 * Callers either name a new playlist with setPlaylistName or pass an existing one to
 * setEditablePlaylist, which fills the grid and preselects that playlist's channels. Each tap
 * rebuilds the selection array and rebinds one cell, whose checked state is derived from that
 * array. Saving updates or creates the playlist depending on edit mode, and a pending request is
 * aborted when the screen disappears.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ChannelsManager;
import qa.ooredoo.ooredootv.backend.managers.PlayListManager;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.cells.ChannelCell;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;

public class ChannelsGridView extends BaseMenuView
{
    /**
     * Cell width in dp, used to work out how many columns fit.
     */
    public static final int CELL_WIDTH = 100;
    protected GridLayoutManager mGridManager;

    protected RecyclerView mChannelsList;
    protected GridAdapter  mChannelsAdapter;
    protected REDButton    mSaveButton;
    /**
     * Name given to a new playlist when it is created; set by setPlaylistName.
     */
    protected String       mPlaylistName;
    /**
     * Overlay width in pixels, written as a side effect of getNumOfCells.
     */
    protected int          mContainerWidth;
    protected FrameLayout  mLoaderHolder;
    protected ProgressBar  mSpinner;
    /**
     * Playlist being edited; savePlaylist reads its id in edit mode.
     */
    protected JSONObject   mPlaylist;
    /**
     * Set by setEditablePlaylist and cleared by viewWillDisappear; savePlaylist updates in edit
     * mode and creates otherwise.
     */
    public    boolean      mEditMode          = false;
    /**
     * Pending save request, kept so viewWillDisappear can abort it; it is cleared when the result
     * arrives.
     */
    protected URLLoader    mTaskLoader;


    public ChannelsGridView(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        this.mChannelsList    = new RecyclerView(context);
        // The column count is computed once here and again on each configuration change.
        this.mGridManager     = new GridLayoutManager(context, getNumOfCells());
        this.mChannelsAdapter = new GridAdapter();

        // Stable ids come from getItemId, which uses the channel ids, so the grid keeps cells
        // matched to channels across notifyDataSetChanged.
        this.mChannelsAdapter.setHasStableIds(true);

        this.mChannelsList.setLayoutManager(mGridManager);
        this.mChannelsList.setAdapter(this.mChannelsAdapter);
        // With no item animator, rebinding a toggled cell changes its checked look at once instead
        // of animating.
        this.mChannelsList.setItemAnimator(null);

        this.addView(mChannelsList);

        // Taps are caught by a touch listener on the list, which passes back the tapped cell view
        // and its adapter position.
        this.mChannelsList.addOnItemTouchListener(new RecyclerItemClickListener(context, this.mChannelsList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ChannelCell cell = (ChannelCell)view;
                        JSONObject data  = cell.getData();
                        String channelId = data.optString("id");

                        JSONArray selected = mChannelsAdapter.mSelectedItems;
                        JSONArray ls = new JSONArray();

                        // Rebuilds the selection as a new array: every selected record except the
                        // tapped channel is copied, then the tapped channel is added back only if
                        // it was unchecked. Example: with selection [A, B], tapping checked B
                        // gives [A]; tapping unchecked C gives [A, B, C].
                        if(selected != null && selected.length() > 0)
                        {
                            int size = selected.length();
                            for(int i = 0; i < size; i++)
                            {
                                JSONObject rec = selected.optJSONObject(i);
                                String recId = rec.optString("id");

                                if (!channelId.isEmpty() && !channelId.equals(recId))
                                {
                                    ls.put(rec);
                                }
                            }
                        }

                        // isChecked still shows the state from before this tap, because the cell
                        // is rebound only after the new selection is stored.
                        if(!cell.isChecked())
                        {
                            ls.put(data);
                        }

                        if(ls.length() > 0)
                        {
                            mSaveButton.setClickable(ls.length() > 0);
                        }

                        // Replaces the adapter's selection and rebinds only the tapped cell, which
                        // recomputes its checked state from the new array.
                        mChannelsAdapter.mSelectedItems = ls;
                        mChannelsAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        this.mSaveButton = new REDButton(context);
        this.addView(mSaveButton);
        this.mSaveButton.setText(this.localize("save"));
        this.mSaveButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender)
            {
                savePlaylist();
            }
        });

        //region Spinner Prep
        this.mLoaderHolder = new FrameLayout(context);
        // Setting even a null click listener makes the holder clickable, so while it is visible it
        // swallows taps meant for the views beneath.
        this.mLoaderHolder.setOnClickListener(null);

        this.mSpinner = new ProgressBar(context);
        this.mLoaderHolder.setVisibility(GONE);
        //endregion Spinner Prep

        layoutViews();
        setOnClickListener(null);

        this.mEditMode = false;
    }

    //region UI Handling

    protected void showSpinner()
    {
        this.mLoaderHolder.setVisibility(VISIBLE);
    }

    protected void hideSpinner()
    {
        this.mLoaderHolder.setVisibility(GONE);
    }

    /**
     * The grid fills the view inside 20dp sides, a 30dp top that clears the title band, and a 60dp
     * bottom that leaves room for the 40dp save button sitting 10dp above the bottom edge. The
     * loader holder covers everything, with a 30dp spinner in the centre.
     */
    protected void layoutViews()
    {
        FrameLayout.LayoutParams lp;
        int buttonW = dpToPx(200);
        int buttonH = dpToPx(40);
        int side    = dpToPx(20);
        int bottom  = dpToPx(60);
        int margins = dpToPx(10);
        //region Channels List

        lp = new FrameLayout.LayoutParams(-1, -1);
        lp.setMargins(side, dpToPx(30), side, bottom);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        this.mChannelsList.setLayoutParams(lp);
        //endregion Channels List

        //region Save Button
        lp = new FrameLayout.LayoutParams(buttonW, buttonH);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, 0, 0, margins);
        this.mSaveButton.setLayoutParams(lp);
        //endregion Save Button

        //region Spinner Positioning
        lp = new FrameLayout.LayoutParams(-1, -1);
        this.mLoaderHolder.setLayoutParams(lp);

        int ss = dpToPx(30);
        lp = new FrameLayout.LayoutParams(ss, ss);
        lp.gravity = Gravity.CENTER;
        this.mSpinner.setLayoutParams(lp);
        //endregion Spinner Positioning
    }

    //endregion UI Handling

    //region Data Handling

    public void setPlaylistName(String name)
    {
        // Kept for addPlayList and shown as the title; viewWillAppear replaces the title only in
        // edit mode.
        this.mPlaylistName = name;
        this.mTitleView.show();
        this.setTitle(name);
    }

    /**
     * Enters edit mode and orders the grid: the playlist's own channels come first, in their
     * order, then every available channel whose id is not in the playlist, with the playlist's
     * channels preselected. Example: playlist [5, 2] with available [1, 2, 3, 5] gives grid [5, 2,
     * 1, 3] and selection [5, 2]. A null playlist, or one without channels, leaves the grid
     * unchanged but still sets edit mode.
     */
    public void setEditablePlaylist(JSONObject playlist)
    {
        this.mPlaylist = playlist;
        this.mEditMode = true;

        final ChannelsManager mChannelsManager     = BackendProxy.getInstance().mChannelsManager;
        JSONArray             allchannels          = new JSONArray();
        // Ids of the channels already in the playlist, so available channels already listed are
        // skipped with a map lookup.
        HashMap<String, JSONObject> channelsLookup = new HashMap<>();

        if(playlist != null)
        {
            JSONArray playListWithChannels = playlist.optJSONArray("channels");

            if(playListWithChannels != null && playListWithChannels.length() > 0)
            {

                int plChannelsSize = playListWithChannels.length();

                for (int i = 0; i < plChannelsSize; i++) {
                    JSONObject channelWithinPlaylist = playListWithChannels.optJSONObject(i);
                    String channelID = channelWithinPlaylist.optString("id");
                    channelsLookup.put(channelID, channelWithinPlaylist);

                    allchannels.put(channelWithinPlaylist);
                }

                final JSONArray allAvailChannels = mChannelsManager.getAllChannelsList();
                int allCSize                     = allAvailChannels.length();
                // The playlist's own channel records become the selection, so they match by id the
                // records shown first in the grid.
                final JSONArray selectedItems    = playListWithChannels;

                for (int i = 0; i < allCSize; i++) {
                    JSONObject avChannel = allAvailChannels.optJSONObject(i);
                    String avID = avChannel.optString("id");
                    if(!channelsLookup.containsKey(avID)) {
                        allchannels.put(avChannel);
                    }
                }

                this.setPlayListDataSource(allchannels, selectedItems);
            }
        }
    }


    /**
     * Swaps in new data and a new selection on the UI thread; the save button becomes clickable
     * only when the selection is not empty.
     */
    public void setPlayListDataSource(JSONArray dataSource, JSONArray selectedItems)
    {
        // Final copies so the Runnable can capture them.
        final JSONArray dataS = dataSource;
        final JSONArray sItems = selectedItems;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSaveButton.setClickable(sItems != null && sItems.length() > 0);
                mChannelsAdapter.mDataSource = dataS;
                mChannelsAdapter.mSelectedItems = sItems;
                mChannelsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Columns = (overlay width − 2 × 20dp side margins) / 100dp, rounded down. Tablets use the
     * fixed TAB_OVERLAY_WIDTH in dp; phones take OVERLAY_PERCENTAGE of the screen width for the
     * current orientation. Example: a 440dp overlay gives (440 − 40) / 100 = 4 columns.
     */
    protected int getNumOfCells()
    {
        int width = getScreenWidth(isPortrait());

        if(isTablet())
        {
            mContainerWidth = dpToPx(D.TAB_OVERLAY_WIDTH);
        }
        else
        {
            double percentage = D.OVERLAY_PERCENTAGE;
            double w          = width * (percentage/100d);
            mContainerWidth = (int)w;
        }

        return (mContainerWidth - (dpToPx(20) * 2)) / dpToPx(CELL_WIDTH);
    }

    /**
     * An empty selection shows a popup and sends nothing. In edit mode with a playlist, the
     * request replaces that playlist's channels; otherwise it creates a new playlist named
     * mPlaylistName. Both paths hide the native loader, close through the delegate on retcode 0,
     * and show a localized error popup otherwise.
     */
    protected void savePlaylist()
    {
        // Captured now, so the callback stores exactly the array that was sent; later taps replace
        // the adapter's array rather than changing this one.
        final JSONArray selectedItems        = mChannelsAdapter.mSelectedItems;
        final PlayListManager playlistManager = BackendProxy.getInstance().mPlayListManager;

        if(selectedItems != null && selectedItems.length() > 0)
        {
            NotificationCenter.postNotification("SHOW_NATIVE_LOADER");

            if(this.mEditMode && this.mPlaylist != null)
            {
                String pid = this.mPlaylist.optString("id");

                // The playlist id may sit under id, playlistId or value; the first non-empty one
                // is used.
                if(pid.isEmpty())
                {
                    pid = this.mPlaylist.optString("playlistId");
                    if(pid.isEmpty())
                    {
                        pid = this.mPlaylist.optString("value");
                    }
                }
                NotificationCenter.postNotification("SHOW_NATIVE_LOADER");
                final String playlistId = pid;

                this.mTaskLoader = BackendProxy.getInstance().mPlayListManager.updatePlayListContent(pid, selectedItems, new OnJsonResult() {
                    @Override
                    public void onResult(final JSONObject result)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
                                mTaskLoader = null;


                                // Success means a result with retcode 0; a null result or any
                                // other code counts as failure.
                                if(result != null && result.has("retcode") && result.optInt("retcode") == 0)
                                {
                                    // Copies the saved channels into the manager's copy of the
                                    // playlist, found by the id captured before the request.
                                    JSONObject savedPlaylist = playlistManager.getPlaylistWithId(playlistId);

                                    if(savedPlaylist != null)
                                    {
                                        JSONHelper.put(savedPlaylist, "channels", selectedItems);
                                    }

                                    if(mDelegate != null)
                                    {
                                        mDelegate.requestClose();
                                    }
                                }
                                else
                                {
                                    openMessagePopup(localize("unable_to_edit_playlist"));
                                }
                            }
                        });
                    }
                });
            }
            else
            {
                // New playlist path; the name comes from setPlaylistName.
                this.mTaskLoader = BackendProxy.getInstance().mPlayListManager.addPlayList(this.mPlaylistName,
                        selectedItems, new OnJsonResult() {
                    @Override
                    public void onResult(final JSONObject result)
                    {
                        mTaskLoader = null;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");

                                if (result != null && result.has("retcode") && result.optInt("retcode") == 0) {
                                    if (mDelegate != null) {
                                        mDelegate.requestClose();
                                    }
                                } else {
                                    String message = localize("failed_to_create_play_list");
                                    openMessagePopup(message);
                                }
                            }
                        });
                    }
                });
            }
        }
        else
        {
            openMessagePopup(localize("playlist_must_contain_channels"));
        }
    }

    /**
     * Shows a message with an ok button label; both popup callbacks are empty.
     */
    protected void openMessagePopup(String text)
    {
        PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(this.getContext())
                .setContentText(text, localize("ok"))
                .setDelegate(new PopupFactory.PopupDelegate() {
                    @Override
                    public void onCancel(PopupFactory.PopupView popup) {}
                    @Override
                    public void onOK(PopupFactory.PopupView popup) {}
                }));
    }

    //region RecyclerView Adapter

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.CellViewHolder>
    {

        /**
         * Channels shown, in grid order.
         */
        private JSONArray mDataSource;
        /**
         * Selected channel records, matched to cells by id rather than by position.
         */
        private JSONArray mSelectedItems;

        @Override
        public GridAdapter.CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Every row is a ChannelCell, the type the tap handler casts the view to.
            ChannelCell cell = new ChannelCell(getContext());
            return new CellViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position)
        {
            JSONObject jsonObject = this.mDataSource.optJSONObject(position);
            String recID = jsonObject.optString("id");

            // Cleared first because cells are recycled and may still carry a previous row's check
            // mark; it is set again only if a selected record has the same non-empty id.
            holder.mCell.setChecked(false);

            if(this.mSelectedItems != null && this.mSelectedItems.length() > 0)
            {
                int size = this.mSelectedItems.length();
                for(int i = 0; i < size; i++)
                {
                    JSONObject rec = this.mSelectedItems.optJSONObject(i);

                    if(rec != null)
                    {
                        String selectedID = rec.optString("id");

                        if (!recID.isEmpty() && recID.equals(selectedID))
                        {
                            holder.mCell.setChecked(true);
                            break;
                        }
                    }
                }
            }

            holder.mCell.setData(jsonObject);
        }

        @Override
        public int getItemCount()
        {
            if(this.mDataSource == null)
            {
                return  0;
            }

            return this.mDataSource.length();
        }

        /**
         * Uses the channel's id read as an int; rows without an id fall back to the adapter
         * default.
         */
        @Override
        public long getItemId(int position)
        {
            if(this.mDataSource != null)
            {
                JSONObject json = this.mDataSource.optJSONObject(position);
                if (json.has("id"))
                {
                    return json.optInt("id");
                }
            }
            return super.getItemId(position);
        }


        public class CellViewHolder extends RecyclerView.ViewHolder
        {
            ChannelCell mCell;

            public CellViewHolder(View itemView) {
                super(itemView);
                mCell = (ChannelCell)itemView;
            }
        }
    }
    //endregion RecyclerView Adapter

    //region Navigation Handling

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);

        this.mNavigationView.hideAll();
        this.mNavigationView.showBack();
        this.mNavigationView.showCloseButton();
        this.mNavigationView.setTitle("");
        // Save starts disabled; setPlayListDataSource or a tap that leaves a non-empty selection
        // enables it.
        this.mSaveButton.setClickable(false);

        if(this.mEditMode)
        {
            this.setTitle(this.localize("edit_channels"));
        }
    }

    @Override
    public void viewWillDisappear(Boolean animated)
    {
        super.viewWillDisappear(animated);
        // Leaving the screen ends edit mode, so a later save creates a playlist unless
        // setEditablePlaylist is called again.
        this.mEditMode = false;

        if(this.mTaskLoader != null)
        {
            // Aborts any pending save request when the screen goes away.
            this.mTaskLoader.abort();
            this.mTaskLoader = null;
        }
    }

    //endregion Navigation Handling

    //region Override Methods

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen width, so the column count is recomputed.
        this.mGridManager.setSpanCount(getNumOfCells());
    }
    //endregion Override Methods
}
