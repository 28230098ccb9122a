/*
 * Builds a menu page that asks which existing channel category a new list should start from, with
 * a description text above a filter list inside a scroll view. Each time the page appears, it
 * rebuilds the list from the channels manager's categories plus an extra empty-list entry, then
 * clears any selection. When the filter component reports a finished selection, the chosen items
 * go to a new NameYourListView, which gets this page's delegate and is pushed as the next page.
 * init must run before layoutViews, drawList or viewWillAppear, since they all use the child views
 * it creates.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgOptions;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;
import qa.ooredoo.ooredootv.views.universe.epg.common.NameYourListView;

public class NewListView extends BaseMenuView implements REDFilterComponent.FilterDelegate{
    protected TextView mDescriptionView;
    protected REDFilterComponent mCategoriesList;
    protected NameYourListView mNameYourListView;
    protected FrameLayout mContainer;
    protected ScrollView mScrollView;

    public NewListView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context) {
        super.init(context);
        setTitle(localize("start_from"));

        // The scroll view is the page's only direct child; the description and list share one
        // FrameLayout inside it and are placed by top margins set in layoutViews.
        mScrollView = new ScrollView(context);
        addView(mScrollView);

        mContainer = new FrameLayout(context);
        mScrollView.addView(mContainer);

        mDescriptionView = new TextView(context);
        mContainer.addView(mDescriptionView);
        mDescriptionView.setText(localize("which_list_to_base"));
        mDescriptionView.setTextColor(Color.WHITE);

        mCategoriesList = new REDFilterComponent(context);
        mContainer.addView(mCategoriesList);
        mCategoriesList.hideTitle();
        // Setting this page as delegate routes the list's selection events to onSelectionEnded and
        // onSelectionDismissed below.
        mCategoriesList.mDelegate = this;
        mCategoriesList.mCloseOnSelection = true;

        layoutViews();
    }

    protected void layoutViews(){
        int sideMargin = dpToPx(20);
        int topMargin = dpToPx(30);

        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewParams.setMargins(0, topMargin, 0, 0);
        mScrollView.setLayoutParams(scrollViewParams);

        FrameLayout.LayoutParams containerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerViewParams.setMargins(sideMargin, sideMargin, sideMargin, 0);
        mContainer.setLayoutParams(containerViewParams);

        FrameLayout.LayoutParams descriptionParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionParams.setMargins(0, sideMargin, 0,0);
        mDescriptionView.setLayoutParams(descriptionParams);

        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // measure(0, 0) measures with unspecified size, so the height is what the text takes with
        // no width limit; it is read here because layout has not run yet.
        mDescriptionView.measure(0, 0);
        // Puts the list one side margin below the description: the text starts sideMargin down, so
        // the list starts at 2 × sideMargin + text height, e.g. 40 + 40 + 50 = 130 px for a 50 px
        // text at a density where 20 dp is 40 px.
        listParams.setMargins(0,sideMargin * 2 + mDescriptionView.getMeasuredHeight(), 0,0);
        listParams.gravity = Gravity.CENTER_HORIZONTAL;
        mCategoriesList.setLayoutParams(listParams);
    }

    protected void drawList(){
        JSONArray channelsCats = BackendProxy.getInstance().mChannelsManager.getChannelsCats();
        // A null category array still yields a list holding only the empty-list entry.
        if(channelsCats == null){
            channelsCats = new JSONArray();
        }
        // The empty-list choice is always appended last, after the categories, and is told apart
        // by its fixed value "empty_list" rather than its localized name.
        JSONObject emptyListObj = new JSONObject();
        JSONHelper.put(emptyListObj, "name", localize("empty_list"));
        JSONHelper.put(emptyListObj, "value", "empty_list");
        channelsCats.put(emptyListObj);

        mCategoriesList.setDataArray(channelsCats);
    }

    protected void openNameYourListView(JSONArray pBaseList){
        mNameYourListView = new NameYourListView(getContext());
        mNameYourListView.setBaseList(pBaseList);
        mNameYourListView.mDelegate = mDelegate;
        pushComponent(mNameYourListView, true);
    }

    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        mNavigationView.hideAll();
        mNavigationView.showCloseButton();
        mNavigationView.showBack();
        mNavigationView.showTitle("");
        // The list is rebuilt on every appearance so it shows the current categories; deselectAll
        // runs after the data is set so no earlier choice stays selected.
        drawList();
        mCategoriesList.deselectAll();
    }

    @Override
    public void onSelectionEnded(JSONArray pItems) {
        // Every selected item is passed on as the base list; no check is made here for an empty
        // array.
        openNameYourListView(pItems);
    }

    @Override
    public void onSelectionDismissed() {

    }

}
