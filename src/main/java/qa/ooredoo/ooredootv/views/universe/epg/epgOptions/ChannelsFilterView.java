/*
 * Shows the available channel lists as a filter and reports the chosen list to the menu delegate.
 * setDataSource loads the options, preselects the saved filter and sizes the scroll view to fit
 * them, and viewWillAppear reselects the saved filter each time the view appears. Picking the
 * entry whose value is "manage_lists" pushes a ManageListView instead of filtering. The saved
 * filter is read from LocalStorage under a key chosen by D.CONNECTED_TO_BOX.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgOptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.components.REDUnderLinedButton;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class ChannelsFilterView extends BaseMenuView implements REDFilterComponent.FilterDelegate {

    protected REDFilterComponent mCategoriesfilterView;
    protected LinearLayout mLinearContainer;
    protected JSONArray mDataSource;
    protected ScrollView mScrollView;
    protected REDUnderLinedButton mOkButton;
    protected ManageListView mManageListView;

    public ChannelsFilterView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mLinearContainer = new LinearLayout(context);
        addView(mLinearContainer);
        mLinearContainer.setOrientation(LinearLayout.VERTICAL);

        mScrollView = new ScrollView(context);
        mLinearContainer.addView(mScrollView);

        mTitleView.hide();
        mCategoriesfilterView = new REDFilterComponent(context);
        mCategoriesfilterView.setTitle(localize("channel_list"));
        mCategoriesfilterView.mCloseOnSelection = true;
        mCategoriesfilterView.mDelegate = this;
        mScrollView.addView(mCategoriesfilterView);

        mOkButton = new REDUnderLinedButton(context);
        mOkButton.setText(localize("ok"));
        mOkButton.setTextGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    public void setDataSource(JSONArray dataSource) {
        // mDataSource must be assigned before selectSavedFilter, which uses its first entry as the
        // default selection.
        mDataSource = dataSource;
        mCategoriesfilterView.mCloseOnSelection = true;
        selectSavedFilter();
        mCategoriesfilterView.setDataArray(mDataSource);
        layoutSubViews();
    }

    protected void layoutSubViews() {
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLinearContainer.setLayoutParams(linearParams);

        // With no data the scroll view fills its parent. Otherwise it is one 50 dp row per item
        // plus 40 dp, capped at the rows that fit below the status bar and nav bar. Example at
        // density 1 with 700 px left after the bars: (700 − 40) / 50 = 13 rows; 5 items give 5 ×
        // 50 + 40 = 290 px, and 20 items give 13 × 50 + 40 = 690 px.
        int scrollviewHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        if (mDataSource != null && mDataSource.length() > 0){
            int rowHeight = dpToPx(50);
            int topbottomSpace = dpToPx(40);
            int numOfVisible = (getScreenHeight() - getStatusBarHeight() - dpToPx(D.NAV_BAR_HEIGHT) - topbottomSpace) / rowHeight;
            if (mDataSource.length() < numOfVisible){
                scrollviewHeight = (mDataSource.length() * rowHeight) + (topbottomSpace);
            }else {
                scrollviewHeight = (numOfVisible * rowHeight) + (topbottomSpace);
            }
        }
        LinearLayout.LayoutParams scrollviewLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scrollviewHeight);
        mScrollView.setLayoutParams(scrollviewLayoutParams);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is mirrored to the right side for Arabic layouts.
        if (isArabic()){
            layoutParams.setMargins(0, 0, dpToPx(20), 0);
        }else{
            layoutParams.setMargins(dpToPx(20), 0, 0, 0);
        }
        mCategoriesfilterView.setLayoutParams(layoutParams);

        int buttonSize = dpToPx(50);
        LinearLayout.LayoutParams buttonlayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        buttonlayoutParams.setMargins(dpToPx(20), dpToPx(5), 0,0);
        mOkButton.setLayoutParams(buttonlayoutParams);
    }

    @Override
    public void onNavBarClick(int index, JSONObject data) {
        super.onNavBarClick(index, data);
        // A nav bar click with index 11 closes the menu through the delegate.
        if (index == 11){
            if (mDelegate != null){
                mDelegate.requestClose();
            }
        }
    }

    /**
     * The selection comes from the stored array when one is saved. If nothing is stored, the first
     * data source entry is selected instead. A stored string that fails to parse leaves the
     * selection empty. deselectAll runs first so a previous selection does not remain.
     */
    protected void selectSavedFilter(){
        String json = null;
        if (D.CONNECTED_TO_BOX){
            json = LocalStorage.getString("box_filtered_channels");
        }else{
            json = LocalStorage.getString("filtered_channels");
        }
        JSONArray array = new JSONArray();
        if (json != null){
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (mDataSource != null && mDataSource.length() > 0){
            JSONHelper.put(array, mDataSource.optJSONObject(0));
        }
        mCategoriesfilterView.deselectAll();
        mCategoriesfilterView.setSelectedItems(array);
    }

    @Override
    public void viewWillAppear(Boolean smoothAppearance) {
        super.viewWillAppear(smoothAppearance);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showCloseButton();
        mNavigationView.setTitle("");
        selectSavedFilter();
    }

    public void openManageLists() {
        // The manage view is created once and reused, while its delegate is reassigned on every
        // open so it follows this view's current delegate.
        if (mManageListView == null){
            mManageListView = new ManageListView(getContext());
        }

        mManageListView.mDelegate = mDelegate;
        pushComponent(mManageListView, true);
    }

    @Override
    public void onSelectionEnded(JSONArray selectedItems) {
        // Only the first selected item is checked for "manage_lists"; otherwise the whole
        // selection goes to the delegate. An empty or null selection does nothing.
        if (selectedItems != null && selectedItems.length() > 0){
            JSONObject selectedObject = selectedItems.optJSONObject(0);
            String value = selectedObject.optString("value");
            if (value != null && value.equals("manage_lists")){
                openManageLists();
            }else{
                if(mDelegate != null){
                    mDelegate.filterChannels(selectedItems);
                }
            }
        }
    }

    @Override
    public void onSelectionDismissed() {

    }
}
