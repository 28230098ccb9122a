/*
 * Shows the edit menu for one playlist as a list of four options (show channels, edit channels,
 * rename, delete) and sends each choice to its own action. init builds the option rows, and
 * onSelectionEnded dispatches on the chosen row's "value". setPlaylist must be called first,
 * because every child view and the delete request read mPlaylist. The child views are created
 * once, reused, and get the current delegate each time they are pushed. Deleting first checks
 * whether the playlist is the stored channel filter, asks for confirmation, and calls the backend.
 * The request is kept in mDeleteTask so it can be aborted when the view disappears.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.PlayListManager;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.LocalStorage;

public class EditMyPlayList extends BaseMenuView implements REDFilterComponent.FilterDelegate {

    /**
     * The playlist being edited. Its id and display name are read from either "id"/"name" or
     * "playlistId"/"playlistName".
     */
    protected JSONObject mPlaylist;
    protected NestedScrollView mScrollView;
    protected REDFilterComponent mEditOptionsList;
    /**
     * One entry per menu option: "name" holds the localized label shown to the user, and "value"
     * holds the key that onSelectionEnded switches on.
     */
    protected JSONArray mDataSource;
    /**
     * The delete request in flight. It is set when the user confirms and cleared in the result
     * callback or by viewWillDisappear.
     */
    protected URLLoader mDeleteTask;

    protected RenamePlaylistView mRenamePlaylist;
    protected ChannelsGridView mEditChannelsView;
    protected PlaylistChannelsGridView mPlaylistChannelsView;

    public EditMyPlayList(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mTitleView.hide();

        mScrollView = new NestedScrollView(context);
        addView(mScrollView);

        mEditOptionsList = new REDFilterComponent(context);
        mDataSource = new JSONArray();

        // These values must match the case labels in onSelectionEnded. A new option needs both an
        // entry here and a case there.
        String[] editOptions = {"show_channels", "edit_channels", "rename", "delete"};
        for (String option : editOptions) {
            JSONObject obj = new JSONObject();
            JSONHelper.put(obj, "name", localize(option));
            JSONHelper.put(obj, "value", option);
            mDataSource.put(obj);
        }
        mEditOptionsList.setDataArray(mDataSource);
        // Makes this view receive onSelectionEnded when the user picks an option.
        mEditOptionsList.mDelegate = this;
        mEditOptionsList.mCloseOnSelection = true;
        mScrollView.addView(mEditOptionsList);

        layoutViews();
    }

    public void setPlaylist(JSONObject playlist) {
        mPlaylist = playlist;
        if (mPlaylist != null) {
            // The title is set only when one of the two name keys exists. "name" wins unless it is
            // empty. For example, {"playlistName":"Kids"} has no "name", so optString returns ""
            // and the title becomes "Kids".
            if (mPlaylist.has("name") || mPlaylist.has("playlistName")) {
                String name = mPlaylist.optString("name");
                if (name.isEmpty())
                    name = mPlaylist.optString("playlistName");
                mEditOptionsList.setTitle(name);
            }
        }
    }

    protected void layoutViews() {
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(fp);

        fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int m = dpToPx(20);
        fp.setMargins(m, 0, m, 0);
        mEditOptionsList.setLayoutParams(fp);
    }

    @Override
    public void viewWillAppear(Boolean mode) {
        super.viewWillAppear(mode);
        // Resets the navigation bar to only the back and close buttons.
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showCloseButton();
        // Clears the previously picked option so the menu starts unselected when the user comes
        // back from a pushed child view.
        mEditOptionsList.deselectAll();
    }


    @Override
    public void viewWillDisappear(Boolean mode) {
        super.viewWillDisappear(mode);
        // Reads the field into a local first. The result callback sets mDeleteTask to null, so the
        // local keeps the null check and the abort call on the same object.
        URLLoader deleteTask = mDeleteTask;
        if (deleteTask != null) {
            deleteTask.abort();
            mDeleteTask = null;
        }
    }

    public void showChannels() {
        if (mPlaylistChannelsView == null)
            mPlaylistChannelsView = new PlaylistChannelsGridView(getContext());
        // The delegate is copied on every call because the cached child view may have been pushed
        // by an earlier opening of this menu.
        mPlaylistChannelsView.mDelegate = mDelegate;
        mPlaylistChannelsView.setPlaylist(mPlaylist);
        pushComponent(mPlaylistChannelsView, true);
    }

    protected void openEditChannelsView() {
        if (mEditChannelsView == null)
            mEditChannelsView = new ChannelsGridView(getContext());

        mEditChannelsView.mDelegate = mDelegate;
        mEditChannelsView.setEditablePlaylist(mPlaylist);
        pushComponent(mEditChannelsView, true);
    }

    protected void openRenamePlaylist() {
        if (mRenamePlaylist == null)
            mRenamePlaylist = new RenamePlaylistView(getContext());

        mRenamePlaylist.mDelegate = mDelegate;
        mRenamePlaylist.setPlaylist(mPlaylist);
        pushComponent(mRenamePlaylist, true);
    }

    protected void deletePlaylist() {
        // Does nothing when no playlist is set. Otherwise it decides whether the channel filter
        // must be reset after deletion, then shows the confirmation prompt.
        PlayListManager manager = BackendProxy.getInstance().mPlayListManager;

        if (mPlaylist != null) {

            String id = mPlaylist.optString("id");
            if (id.isEmpty())
                id = mPlaylist.optString("playlistId");

            //Check whether current playlist applied as filter
            String playlistFilter;
            // The box and the non-box modes store their active filter under different keys.
            if (D.CONNECTED_TO_BOX)
                playlistFilter = LocalStorage.getString("box_filtered_channels");
            else
                playlistFilter = LocalStorage.getString("filtered_channels");


            if (playlistFilter != null) {
                try {
                    JSONArray filter = new JSONArray(playlistFilter);
                    // Only the first filter entry is checked. For example, a stored filter
                    // [{"value":"42"}] with playlist id "42" that the manager reports as a
                    // playlist gives shouldResetFilter true. Any other case gives false.
                    if (filter != null && filter.length() > 0) {
                        JSONObject firstObject = filter.optJSONObject(0);
                        if (firstObject != null && firstObject.has("value")) {
                            String playListId = firstObject.optString("value");
                            if (!playListId.isEmpty() && manager.isPlayList(playListId)) {
                                if (playListId.equals(id))
                                    showDeletePopup(id, true);
                                else
                                    showDeletePopup(id, false);
                            } else {
                                showDeletePopup(id, false);
                            }
                        } else {
                            showDeletePopup(id, false);
                        }
                    } else {
                        showDeletePopup(id, false);
                    }
                } catch (JSONException e) {
                    // If the stored filter is not valid JSON, the stack trace is printed and no
                    // prompt is shown.
                    e.printStackTrace();
                }
            } else {
                showDeletePopup(id, false);
            }
        }
    }

    protected void showDeletePopup(final String id, final boolean shouldResetFilter) {
        // Clears the "delete" selection before the prompt opens, so the row is not left
        // highlighted if the user cancels.
        mEditOptionsList.deselectAll();

        PopupFactory.PopupView deletePrompt = new PopupFactory.AskView(getContext())
                .setContentText(localize("confirm_delete_playlist"), localize("confirm"), localize("return"))
                .setDelegate(new PopupFactory.PopupDelegate() {
                    @Override
                    public void onOK(PopupFactory.PopupView popup) {
                        // The loader stays visible until the backend answers; the callback hides
                        // it.
                        NotificationCenter.postNotification("SHOW_NATIVE_LOADER");

                        mDeleteTask = BackendProxy.getInstance().mPlayListManager.deletePlayList(id, new OnJsonResult() {
                            @Override
                            public void onResult(final JSONObject result) {

                                // The request has finished, so there is nothing left to abort.
                                mDeleteTask = null;
                                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");

                                // The callback's thread is not guaranteed here. Delegate calls and
                                // the info message are moved onto the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success means a result with "retcode" equal to 0. A null
                                        // result, a missing retcode or any other value shows the
                                        // failure message instead.
                                        if (result != null && result.has("retcode") && result.optInt("retcode") == 0) {
                                            if (mDelegate != null) {
                                                // The deleted playlist was the active filter, so the
                                                // filter is replaced with a single "all_channels"
                                                // entry, built in the same name/value form as the
                                                // menu rows.
                                                if (shouldResetFilter) {
                                                    JSONArray defaultFilter = new JSONArray();
                                                    JSONObject allChannelFilter = new JSONObject();
                                                    JSONHelper.put(allChannelFilter, "name", localize("all_channels"));
                                                    JSONHelper.put(allChannelFilter, "value", "all_channels");
                                                    defaultFilter.put(allChannelFilter);

                                                    mDelegate.filterChannels(defaultFilter);
                                                }

                                                // Closes the menu only after a successful delete. If
                                                // no delegate is set, nothing visible happens on
                                                // success.
                                                mDelegate.requestClose();
                                            }
                                        } else {
                                            App.sharedInstance.openInfoMessage(localize("failed_to_delete_list"));
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCancel(PopupFactory.PopupView popup) {

                    }
                });

        PopupContainer.getInstance().addPopup(deletePrompt);

    }

    @Override
    public void onSelectionEnded(JSONArray selection) {
        // Only the first selected entry is used. An empty selection or a value with no matching
        // case does nothing.
        if (selection != null && selection.length() > 0) {
            JSONObject option = selection.optJSONObject(0);

            if (option != null) {
                String value = option.optString("value");

                switch (value) {
                    case "show_channels":
                        showChannels();
                        break;
                    case "edit_channels":
                        openEditChannelsView();
                        break;
                    case "rename":
                        openRenamePlaylist();
                        break;
                    case "delete":
                        deletePlaylist();
                        break;
                }
            }
        }
    }

    @Override
    public void onSelectionDismissed() {

    }
}
