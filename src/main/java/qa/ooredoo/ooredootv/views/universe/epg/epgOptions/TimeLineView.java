/*
 * Shows a page listing five parts of the day, each with a localized name and a starting hour of 5,
 * 8, 12, 17 or 21, built once in init. setData stores a date object; when a period is chosen, the
 * first selected item is written into that same object under "timeRange" and the object is passed
 * to the delegate's filterWithTime. If no date was set before the choice, the selection is
 * ignored.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgOptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class TimeLineView extends BaseMenuView implements REDFilterComponent.FilterDelegate{
    private ScrollView mScrollView;
    private REDFilterComponent mTimeLineView;
    private JSONArray mTimeLineDataArray;
    private JSONObject mSelectedDate;

    public TimeLineView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context){
        super.init(context);
        mScrollView = new ScrollView(context);
        addView(mScrollView);

        mTimeLineView = new REDFilterComponent(context);
        mScrollView.addView(mTimeLineView);
        mTimeLineView.mCloseOnSelection = true;
        mTimeLineView.mDelegate = this;

        mTimeLineDataArray = new JSONArray();
        // Names and start hours are paired by position, so both arrays must stay the same length;
        // e.g. "evening" gets value 17.
        String[] array = new String[]{"early_morning", "morning", "afternoon", "evening", "late_evening"};
        int[] time = new int[]{5, 8, 12, 17, 21};

        int i = 0;
        for(String string : array){
            JSONObject json = new JSONObject();
            JSONHelper.put(json, "name", localize(string));
            JSONHelper.put(json, "value", time[i++]);
            JSONHelper.put(mTimeLineDataArray,json);
        }

        mTimeLineView.setDataArray(mTimeLineDataArray);

        layoutSubViews();
    }

    public void setData(JSONObject pDate){
        super.setData(pDate);
        // The same object is kept, not a copy, so the later timeRange write changes the caller's
        // object too.
        mSelectedDate = pDate;
    }

    protected void layoutSubViews(){
        int sideMargin = dpToPx(20);

        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(scrollViewParams);

        FrameLayout.LayoutParams timeLineViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a left margin is set, so the list can run to the right edge of the scroll view.
        timeLineViewParams.setMargins(sideMargin, 0, 0,0);
        mTimeLineView.setLayoutParams(timeLineViewParams);
    }

    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        // Everything is hidden first so only back and close show, with an empty title.
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showCloseButton();
        mNavigationView.setTitle("");
    }

    @Override
    public void onSelectionEnded(JSONArray pItems) {
        // Only the first selected item is used as the time range; an empty or null selection does
        // nothing.
        if(pItems != null && pItems.length() > 0 ){
            JSONObject selectedItem = pItems.optJSONObject(0);
            if(mSelectedDate != null){
                JSONHelper.put(mSelectedDate, "timeRange", selectedItem);
                if(mDelegate != null){
                    mDelegate.filterWithTime(mSelectedDate);
                }
            }
        }
    }

    @Override
    public void onSelectionDismissed() {

    }
}
