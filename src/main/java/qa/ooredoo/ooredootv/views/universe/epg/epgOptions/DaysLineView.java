/*
 * Shows a list of days as a filter and, when a day is picked, opens a TimeLineView for it.
 * setDataSource fills the options and the preselected days. onSelectionEnded builds a new
 * TimeLineView, passes it the first selected object and that object's "name" as title, gives it
 * this view's delegate and pushes it.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgOptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class DaysLineView extends BaseMenuView implements REDFilterComponent.FilterDelegate {
    protected JSONArray mDaysDataSource;
    protected JSONArray mSelectedDays;
    protected NestedScrollView mScrollView;
    protected REDFilterComponent mDaysLineView;
    protected TimeLineView mTimelineView;

    public DaysLineView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mTitleView.hide();

        mScrollView = new NestedScrollView(context);
        addView(mScrollView);
        mDaysLineView = new REDFilterComponent(context);
        mDaysLineView.mDelegate = this;
        mDaysLineView.mCloseOnSelection = true;
        mScrollView.addView(mDaysLineView);
        mDaysLineView.setTitle(localize("timeline"));

        layoutSubViews();
    }

    protected void layoutSubViews() {
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(linearParams);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(20), 0, 0, 0);
        mDaysLineView.setLayoutParams(layoutParams);
    }

    /**
     * Neither array is kept in this view's fields; the filter component holds both, and the
     * selection is applied after the options are set.
     */
    public void setDataSource(JSONArray daysDataSource, JSONArray selectedDaysDataSource){
        mDaysLineView.setDataArray(daysDataSource);
        mDaysLineView.setSelectedItems(selectedDaysDataSource);
    }

    @Override
    public void viewWillAppear(Boolean smoothAppearance) {
        super.viewWillAppear(smoothAppearance);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showCloseButton();
        mNavigationView.setTitle("");
    }

    @Override
    public void onSelectionEnded(JSONArray selectedItems) {
        if (selectedItems != null && selectedItems.length() > 0) {
            // A new TimeLineView is built for each selection, replacing the one held before,
            // unlike the reused child views in ManageListView.
            mTimelineView = new TimeLineView(getContext());
            mTimelineView.mDelegate = mDelegate;
            // Only the first selected item is used. If it is not a JSON object, setData receives
            // null and no title is set.
            JSONObject object = selectedItems.optJSONObject(0);
            mTimelineView.setData(object);
            if (object != null && object.has("name")){
                mTimelineView.setTitle(object.optString("name"));
            }
            pushComponent(mTimelineView, true);
        }
    }

    @Override
    public void onSelectionDismissed() {

    }
}
