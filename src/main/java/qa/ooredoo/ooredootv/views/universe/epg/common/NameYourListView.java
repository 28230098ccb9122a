/*
 * Collects the name of a new playlist and then opens the channel picker that fills it. setBaseList
 * prepares the channel list and the pre-selected channels, and it must be called before the user
 * confirms the name. Pressing Done or Next on the keyboard runs checkAndCreateNewList. An empty
 * name or an existing playlist name opens a message popup, and a new name pushes a
 * ChannelsGridView with that name and the prepared lists. Keyboard focus is requested when the
 * view appears and released when it disappears.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.PlayListManager;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.notification.NotificationCenter;

public class NameYourListView extends BaseMenuView implements TextView.OnEditorActionListener {

    protected REDEditText mNameYourList;
    /**
     * mBaseList holds every channel, with the pre-selected ones first. mSelectedItems holds only
     * the pre-selected channels.
     */
    protected JSONArray mBaseList, mSelectedItems;


    protected ChannelsGridView mChannelsGrid;

    public NameYourListView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mTitleView.hide();

        // Lets this view group take focus before its children.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        mNameYourList = new REDEditText(context);
        mNameYourList.setHint(localize("name_your_list"));
        mNameYourList.getTextField().setOnEditorActionListener(this);
        mNameYourList.getTextField().setImeOptions(EditorInfo.IME_ACTION_DONE);
        addView(mNameYourList);

        layoutViews();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Next is treated like Done because both mean the user has finished typing the name.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT) {
            handled = true;
            checkAndCreateNewList();
        }

        return handled;
    }

    protected void layoutViews() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
        int margin = dpToPx(20);
        lp.setMargins(margin, 0, margin, 0);
        mNameYourList.setLayoutParams(lp);
    }


    /**
     * Puts the channels of the first playlist in defaultList first and marks them selected, then
     * appends every other channel from the full list whose id was not already added. For example,
     * playlist channel ids [3,7] and all channel ids [1,3,5,7] give a base list of [3,7,1,5] and a
     * selection of [3,7]. A null or empty defaultList gives the full list with nothing selected.
     */
    public void setBaseList(JSONArray defaultList) {
        JSONArray unifiedList = new JSONArray();

        mSelectedItems = new JSONArray();

        HashMap<String, JSONObject> itemsMap = new HashMap<>();

        if (defaultList != null && defaultList.length() > 0) {
            JSONObject playlist = defaultList.optJSONObject(0);
            JSONArray channels = playlist.optJSONArray("channels");

            if (channels != null && channels.length() > 0) {
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channel = channels.optJSONObject(i);
                    if (channel != null) {
                        String id = channel.optString("id");

                        unifiedList.put(channel);
                        mSelectedItems.put(channel);
                        // Channel ids are the keys here, so a channel from the full list counts as
                        // a duplicate when its "id" string matches one already taken from the
                        // playlist.
                        itemsMap.put(id, channel);
                    }
                }
            }
        }

        JSONArray allChannels = BackendProxy.getInstance().mChannelsManager.getAllChannelsList();
        for (int i = 0; i < allChannels.length(); i++) {
            JSONObject channel = allChannels.optJSONObject(i);
            if (channel != null) {
                String id = channel.optString("id");
                if (!itemsMap.containsKey(id))
                    unifiedList.put(channel); //Skip already added items
            }
        }

        mBaseList = unifiedList;
    }

    @Override
    public void viewWillAppear(Boolean mode) {
        super.viewWillAppear(mode);
        mNavigationView.hideAll();
        mNavigationView.showCloseButton();
        mNavigationView.showBack();
        mNavigationView.setTitle("");
        // Makes the field take focus automatically and shows the keyboard, so the user can type at
        // once.
        mNameYourList.mIsFocusedAuto = true;
        mNameYourList.getTextField().setOnFocusChangeListener(mNameYourList);
        mNameYourList.requestFocus();
        NotificationCenter.postNotification("SHOW_KEYBOARD");
    }

    protected void checkAndCreateNewList() {
        String name = mNameYourList.getValue();
        if (name != null && !name.isEmpty()) {
            PlayListManager manager = BackendProxy.getInstance().mPlayListManager;

            if (manager.hasPlayListName(name)) {
                String errorMessage = localize("playlist_already_exist");
                // The name is already taken. When it belongs to a box list, the more specific box
                // message replaces the general one.
                if (manager.isBoxList(name))
                    errorMessage = localize("box_playlist_already_exist");

                openMessagePopup(errorMessage);
            } else {
                // A new grid is built for each confirmed name, so nothing carries over from an
                // earlier attempt.
                mChannelsGrid = new ChannelsGridView(getContext());
                mChannelsGrid.mDelegate = mDelegate;
                mChannelsGrid.setPlaylistName(name);
                mChannelsGrid.setPlayListDataSource(mBaseList, mSelectedItems);
                pushComponent(mChannelsGrid, true);

            }
        } else {
            openMessagePopup(localize("playlist_name_required"));
        }
    }

    protected void openMessagePopup(String message) {
        // The field is cleared both when the popup opens and when it is dismissed with OK. After
        // OK it takes focus again and the keyboard reopens so the user can type a new name.
        mNameYourList.setValue("");
        PopupFactory.PopupView messagePopup = PopupFactory.newPopupView(getContext())
                .setContentText(message, localize("ok"))
                .setDelegate(new PopupFactory.PopupDelegate() {
                    @Override
                    public void onOK(PopupFactory.PopupView popup) {
                        mNameYourList.setValue("");
                        mNameYourList.mIsFocusedAuto = true;
                        mNameYourList.requestFocus();
                        NotificationCenter.postNotification("SHOW_KEYBOARD");
                    }

                    @Override
                    public void onCancel(PopupFactory.PopupView popup) {

                    }
                });

        PopupContainer.getInstance().addPopup(messagePopup);
    }

    @Override
    public void viewWillDisappear(Boolean mode) {
        super.viewWillDisappear(mode);
        mNameYourList.clearFocus();
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
    }
}
