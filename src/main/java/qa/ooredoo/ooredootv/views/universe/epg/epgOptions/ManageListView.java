/*
 * Shows the entries returned by the playlist manager's getNewListArray as a filter. Picking the
 * entry with value "new_list" pushes a NewListView. Picking any other entry with a non-empty value
 * pushes EditMyPlayList with that entry. Both child views are created on first use, reused
 * afterwards and given this view's delegate before each push. viewWillAppear clears the selection
 * and reloads the list every time the view appears.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgOptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.PlayListManager;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;
import qa.ooredoo.ooredootv.views.universe.epg.common.EditMyPlayList;

public class ManageListView extends BaseMenuView implements REDFilterComponent.FilterDelegate {
    protected REDFilterComponent mManageListFilter;
    protected NewListView mNewListView;
    protected EditMyPlayList mEditPlayList;
    protected ScrollView mScrollView;

    public ManageListView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mTitleView.hide();

        mScrollView = new ScrollView(context);
        addView(mScrollView);

        mManageListFilter = new REDFilterComponent(context);
        mManageListFilter.setTitle(localize("manage_lists"));
        int margin = dpToPx(20);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, 0, margin, 0);
        mManageListFilter.setLayoutParams(layoutParams);
        mScrollView.addView(mManageListFilter);
        mManageListFilter.mDelegate = this;
        mManageListFilter.mCloseOnSelection = true;
    }

    /**
     * The list is read again from the playlist manager on each call, so it reflects whatever the
     * manager holds at that moment.
     */
    protected void drawLists(){
        BackendProxy proxy = BackendProxy.getInstance();
        PlayListManager manager = proxy.mPlayListManager;
        JSONArray array = manager.getNewListArray();
        mManageListFilter.setDataArray(array);
    }

    @Override
    public void viewWillAppear(Boolean smoothAppearance) {
        super.viewWillAppear(smoothAppearance);
        mNavigationView.hideAll();
        mNavigationView.showCloseButton();
        mNavigationView.showBack();
        mNavigationView.showTitle("");
        // The selection is cleared before the list is redrawn, so no entry appears chosen when the
        // view appears.
        mManageListFilter.setSelectedItems(null);
        mManageListFilter.deselectAll();
        drawLists();
    }

    @Override
    public void onSelectionEnded(JSONArray selectedItems) {
        if (selectedItems != null && selectedItems.length() > 0){
            JSONObject selectedObject = selectedItems.optJSONObject(0);
            String value = selectedObject.optString("value");
            // Only the first selected item is looked at, and an empty "value" is ignored.
            if (value != null && !value.isEmpty()){
                if (value.equals("new_list")){
                    openNewList();
                }else{
                    editList(selectedObject);
                }
            }
        }
    }

    @Override
    public void onSelectionDismissed() {

    }

    /**
     * Clears only the selection; the listed entries stay as they are.
     */
    public void reset(){
        mManageListFilter.deselectAll();
    }

    protected void openNewList(){
        if (mNewListView == null){
            mNewListView = new NewListView(getContext());
        }
        mNewListView.mDelegate = mDelegate;
        pushComponent(mNewListView, true);
    }

    protected void editList(JSONObject playlist){
        if (mEditPlayList == null){
            mEditPlayList = new EditMyPlayList(getContext());
        }
        mEditPlayList.mDelegate = mDelegate;
        // The playlist is set before the push, so the edit view already holds it when it is shown.
        mEditPlayList.setPlaylist(playlist);
        pushComponent(mEditPlayList, true);

    }
}
