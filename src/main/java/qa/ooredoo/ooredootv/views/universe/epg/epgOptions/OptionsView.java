/*
 * Shows an options menu page with three stacked buttons: timeline, channel filter and find by
 * name. Each tap builds a new page and pushes it; the timeline and find-by-name pages receive this
 * page's delegate directly, while the channel filter page gets a wrapping delegate that saves the
 * chosen filter, runs channel filtering, relabels the filter button and then forwards the call.
 * The filter button label is rebuilt from local storage each time the page appears.
 * setTimeLineDataSource has to be called before the timeline button is tapped, or the days page is
 * given null data.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgOptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;
import qa.ooredoo.ooredootv.views.universe.epg.common.FindByNameView;

public class OptionsView extends BaseMenuView {
        protected REDSelectableItem mChannelsFilterButton;
        protected REDSelectableItem mTimeLineButton;
        protected REDSelectableItem mFindByNameButton;
        /**
         * Both arrays are stored only to be handed unchanged to the DaysLineView created on a
         * timeline tap.
         */
        protected JSONArray mSelectedDays;
        protected JSONArray mDaysLineDataSource;
        protected int mChannelLabelWidth;

    public OptionsView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context){
        super.init(context);
        setTitle(localize("options"));

        mTimeLineButton = new REDSelectableItem(context);
        addView(mTimeLineButton);
        mTimeLineButton.setText(localize("timeline"));
        mTimeLineButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                // A fresh DaysLineView is made on every tap, so it always shows the days and
                // selection stored at that moment.
                DaysLineView daysLineView = new DaysLineView(context);
                daysLineView.mDelegate = mDelegate;
                daysLineView.setDataSource(mDaysLineDataSource, mSelectedDays);
                pushComponent(daysLineView,  true);
            }
        });

        mChannelsFilterButton = new REDSelectableItem(context);
        addView(mChannelsFilterButton);

        mChannelsFilterButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                ChannelsFilterView channelsFilterView = new ChannelsFilterView(context);
                // Wraps the outer delegate so this page can record and show the chosen filter
                // before the outer delegate hears of it.
                BaseMenuDelegate delegate = new BaseMenuDelegate() {
                    @Override
                    public void requestClose() {
                        if(mDelegate != null){
                            mDelegate.requestClose();
                        }
                    }

                    @Override
                    public void filterChannels(JSONArray pItems) {
                        // A null or empty selection does nothing: no storage write, no filtering,
                        // no forwarding.
                        if(pItems != null && pItems.length() > 0){
                            // Only the first selected item names the filter shown on the button.
                            String name = pItems.optJSONObject(0).optString("name");
                            
                            // Box and non-box modes keep separate stored filters, so switching
                            // mode does not carry one filter over to the other.
                            if(D.CONNECTED_TO_BOX) {
                                 LocalStorage.setString("box_filtered_channels", pItems.toString());
                            } else {
                                 LocalStorage.setString("filtered_channels", pItems.toString());
                            }
                            
                            // The selection is stored first, then filtering runs and the label is
                            // replaced with the "$filter" placeholder swapped for the name.
                            BackendProxy.getInstance().mChannelsManager.performFiltering();
                            String text = localize("channel_list_filter").replace("$filter", name);
                            mChannelsFilterButton.setText(text);

                            if(mDelegate != null){
                                mDelegate.filterChannels(pItems);
                            }
                        }
                    }

                    @Override
                    public void filterWithTime(JSONObject pTime) {

                    }
                };
                channelsFilterView.mDelegate = delegate;
                channelsFilterView.setDataSource(BackendProxy.getInstance().mPlayListManager.getAllPlayLists());
                pushComponent(channelsFilterView,  true);
            }
        });

        mFindByNameButton = new REDSelectableItem(context);
        addView(mFindByNameButton);
        mFindByNameButton.setText(localize("find_by_name"));
        mFindByNameButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                FindByNameView findByNameView = new FindByNameView(getContext());
                findByNameView.mDelegate = mDelegate;
                pushComponent(findByNameView, true);
            }
        });

        layoutSubViews();
    }

    protected void setupFilterText(){
        // The label defaults to the localized "all channels" name and stays so when nothing is
        // stored or the stored JSON fails to parse.
        String format = localize("channel_list_filter");
        String name = localize("all_channels");
        
         String filteredJson = D.CONNECTED_TO_BOX ? LocalStorage.getString("box_filtered_channels") : LocalStorage.getString("filtered_channels");
         if(filteredJson != null) {
             try {
                 JSONArray filteredData = new JSONArray(filteredJson);
                 if(filteredData != null && filteredData.length() > 0) {
                     JSONObject object = filteredData.optJSONObject(0);
                     // The id is looked up in order value, then playlistId, then id, taking the
                     // first non-empty one; e.g. {"id":"7","name":"Sports"} resolves to "7".
                     if(object.has("value") || object.has("id") || object.has("playlistId")) {
                         String value = object.optString("value");
                            if(value.isEmpty()){
                                value = object.optString("playlistId");
                                if(value.isEmpty()){
                                    value = object.optString("id");
                                }
                            }
                        
                        // For a playlist id the name comes from the playlist record, falling back
                        // to playlistName when name is empty; otherwise the stored entry's own
                        // name is used, e.g. "Sports" above.
                        if(BackendProxy.getInstance().mPlayListManager.isPlayList(value)) {
                             JSONObject playListObj = BackendProxy.getInstance().mPlayListManager.getPlaylistWithId(value);
                            name = playListObj.optString("name");
                            name = (name.isEmpty()) ? playListObj.optString("playlistName") : name;
                        } else {
                            name = object.optString("name");
                         }
                     }
                 }
             } catch (JSONException e) {
                 // A parse failure is only logged; the default name set above is still shown.
                 e.printStackTrace();
             }
         }

        String title = format.replace("$filter", name);
        mChannelsFilterButton.setText(title);
    }

    public void setTimeLineDataSource(JSONArray pArray, JSONArray pSelectedDays){
        mDaysLineDataSource = pArray;
        mSelectedDays = pSelectedDays;
    }

    public void viewWillAppear(Boolean animated){
        super.viewWillAppear(animated);
        // Re-reading storage on every appearance keeps the label in step with filters saved while
        // the page was hidden.
        setupFilterText();
    }

    protected void layoutSubViews(){
        int topMargin = dpToPx(30);
        int buttonHeight = dpToPx(40);
        int buttonWidth = dpToPx(150);
        int bottomMargin = dpToPx(20);
        int sideMargin = dpToPx(20);
        // The first button sits topMargin + bottomMargin (50 dp) from the top; each next one is a
        // button height plus a bottom margin (60 dp) lower, giving 50, 110 and 170 dp.
        int alignTop = topMargin + bottomMargin;

        FrameLayout.LayoutParams timeLineButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        timeLineButtonParams.setMargins(sideMargin, alignTop, 0 ,0);
        mTimeLineButton.setLayoutParams(timeLineButtonParams);

        FrameLayout.LayoutParams channelsFilterButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        channelsFilterButtonParams.setMargins(sideMargin, alignTop + buttonHeight + bottomMargin, 0 ,0);
        mChannelsFilterButton.setLayoutParams(channelsFilterButtonParams);

        FrameLayout.LayoutParams findButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        findButtonParams.setMargins(sideMargin, alignTop + (buttonHeight + bottomMargin) * 2, 0 ,0);
        mFindByNameButton.setLayoutParams(findButtonParams);
    }

}
