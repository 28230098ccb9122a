/*
 * Lets the user type a new name for a playlist and sends the rename to the backend. viewWillAppear
 * clears and focuses the field and asks for the keyboard, and the keyboard's done action leads to
 * handleDoneKey. handleDoneKey checks the name against the playlist manager and then starts an
 * asynchronous rename. A zero retcode also renames the matching entry in the locally saved channel
 * filter and asks the delegate to close. mRenameTask holds the request in flight so
 * viewWillDisappear can abort it.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.PlayListManager;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.LocalStorage;

public class RenamePlaylistView extends BaseMenuView implements TextView.OnEditorActionListener {
    protected REDEditText mRenameField;
    protected JSONObject mPlaylist;
    /**
     * Rename request in flight, or null when none is running; the result callback clears it and
     * viewWillDisappear aborts it.
     */
    protected URLLoader mRenameTask;

    public RenamePlaylistView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mTitleView.hide();
        // FOCUS_BEFORE_DESCENDANTS lets this view take focus before its children are offered it.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        mRenameField = new REDEditText(context);
        mRenameField.setHint(localize("rename_your_list"));
        // Editor actions from the inner text field are routed to onEditorAction.
        mRenameField.getTextField().setOnEditorActionListener(this);
        addView(mRenameField);

        layoutViews();
    }

    protected void layoutViews() {
        int fieldHeight = dpToPx(50);
        int margin = dpToPx(20);
        int space = dpToPx(30);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fieldHeight);
        layoutParams.setMargins(margin, 0, margin, 0);
        mRenameField.setLayoutParams(layoutParams);
    }

    /**
     * The stored object is read only when done is pressed, to find the id to rename.
     */
    public void setPlaylist(JSONObject object){
        mPlaylist = object;
    }

    protected void handleDoneKey(){
        PlayListManager manager = BackendProxy.getInstance().mPlayListManager;
        final String newName = mRenameField.getValue();
        NotificationCenter.postNotification("CLOSE_KEYBOARD");

        // An empty or null name shows a message and stops before any request is made.
        if (newName == null || newName.isEmpty()){
            App.sharedInstance.openInfoMessage(localize("playlist_name_cannot_empty"));
            return;
        }

        // A name already in use stops the rename. The message uses the box-specific text when the
        // clashing name belongs to a box list.
        if (manager.hasPlayListName(newName)){
            String message = localize("playlist_already_exist");
            if (manager.isBoxList(newName)){
                message = localize("box_playlist_already_exist");
            }
            App.sharedInstance.openInfoMessage(message);
            return;
        }

        // With no playlist set, a valid name is accepted but no request is sent and no message is
        // shown.
        if (mPlaylist != null){
            // The id is taken from "id", then "playlistId", then "value", keeping the first
            // non-empty one.
            String id = mPlaylist.optString("id");
            if (id.isEmpty()){
                id = mPlaylist.optString("playlistId");
                if (id.isEmpty()){
                    id = mPlaylist.optString("value");
                }
            }
            // A final copy lets the anonymous callback capture the chosen id.
            final String playlistId = id;
            NotificationCenter.postNotification("SHOW_NATIVE_LOADER");
            mRenameTask = manager.renamePLayList(id, mRenameField.getValue(), new OnJsonResult() {
                @Override
                public void onResult(final JSONObject result) {
                    // The field is cleared before anything else so a later viewWillDisappear does
                    // not abort a request that has already finished.
                    mRenameTask = null;
                    NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
                    // The UI work is posted with runOnUiThread, so it does not depend on which
                    // thread delivers the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs a non-null result whose "retcode" is 0; a null result,
                            // a missing retcode or any other code shows the failure message.
                            if (result != null && result.has("retcode") && result.optInt("retcode") == 0){
                                // The saved filter is updated before closing, so the filter list
                                // shows the new name the next time it is read.
                                updateSavedFilter(newName, playlistId);
                                if (mDelegate != null){
                                    mDelegate.requestClose();
                                }
                            }else{
                                App.sharedInstance.openInfoMessage(localize("failed_to_rename_list"));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Renames entries in the saved filter list in LocalStorage. Entries whose "value" equals pid
     * get both "name" and "playlistName" set to newName. The storage key depends on
     * D.CONNECTED_TO_BOX, the same key pair ChannelsFilterView reads. A null or empty pid, a
     * missing stored list or an empty array changes nothing. Parse errors are printed and
     * otherwise ignored.
     */
    protected void updateSavedFilter(String newName, String pid){
        if (pid == null){
            return;
        }
        if (pid.isEmpty()){
            return;
        }
        String json = null;
        String key = "filtered_channels";
        if (D.CONNECTED_TO_BOX){
            key = "box_filtered_channels";
            json = LocalStorage.getString("box_filtered_channels");
        }else{
            json = LocalStorage.getString("filtered_channels");
        }

        if (json == null){
            return;
        }

        try {
            JSONArray array = new JSONArray(json);
            if (array != null && array.length() > 0){
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    String id = object.optString("value");
                    if (!id.isEmpty() && id.equals(pid)){
                        JSONHelper.put(object, "name", newName);
                        JSONHelper.put(object, "playlistName", newName);
                    }
                }
                // The array is written back even when no entry matched.
                LocalStorage.setString(key, array.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void viewWillAppear(Boolean smoothAppearance) {
        super.viewWillAppear(smoothAppearance);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showCloseButton();
        mRenameField.setValue("");
        mRenameField.mIsFocusedAuto = true;
        mRenameField.requestFocus();
        NotificationCenter.postNotification("SHOW_KEYBOARD");
    }

    @Override
    public void viewWillDisappear(Boolean smoothDisappearance) {
        super.viewWillDisappear(smoothDisappearance);
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
        // A local copy is aborted, and the field is then cleared.
        URLLoader renameTask = mRenameTask;
        if (renameTask != null){
            renameTask.abort();
            mRenameTask = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action is consumed; returning false for other actions leaves them to the
        // default handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            NotificationCenter.postNotification("CLOSE_KEYBOARD");
            handled = true;
            handleDoneKey();
        }
        return handled;
    }
}
