/*
 * Shows on-demand rows, one per category fetched from the backend categories manager for the
 * current category id. The raw category list is cached and fetched again only when the saved
 * refresh date in LocalStorage is more than an hour old. reloadData either reuses the cached list
 * or waits for the fetch, then reloadOnUiThread hands off to reloadNow on the main thread.
 * reloadNow turns the categories into rows, each backed by a LibraryRowService that is kept in
 * mServicesCategoryMap by category id, so the same service is reused across reloads. The
 * navigation bar's action 2 opens a left overlay listing those rows, and picking one posts an
 * OPEN_FULL_CATALOGUE notification carrying that row's service.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.backend.services.library.LibraryRowService;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.LeftMenuOverlay;

public class LibraryView extends UniverseView {

    /**
     * Holds the categories menu. It is opened by openLeftMenu and closed on appear, on selection,
     * on dismiss and by the menu's close button.
     */
    protected LeftMenuOverlay mLeftOverLay;
    /**
     * Pending categories request, aborted and cleared in viewWillDisappear.
     */
    protected URLLoader mCategoriesLoader;
    protected CategoriesMenu mCategoriesMenu;
    /**
     * Raw category list from the backend. When null, the next reloadData fetches it again.
     */
    protected JSONArray mCategoriesArray;
    /**
     * Set by setupServices. reloadNow uses it to choose which categories become rows.
     */
    protected String mCategoryId;
    /**
     * Menu entries built by getCategoriesArray from mDataArray. reloadNow sets it to null so the
     * menu is rebuilt from the new rows.
     */
    protected JSONArray mFilterDataSource;

    /**
     * This is a hash map to map the services to their category ids
     */
    protected HashMap<String, AbstractService> mServicesCategoryMap;
    protected boolean mReloadCategories;

    public LibraryView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        addUniverseList();

        setupServices();
        // Overlay menu
        mLeftOverLay = new LeftMenuOverlay(context);

        // Categories menu
        mCategoriesMenu = new CategoriesMenu(context);

        mServicesCategoryMap = new HashMap<>();
    }

    @Override
    public void toggleRemoteButton(boolean hide) {
        if(mNavigationView != null){
            if(hide){
                mNavigationView.hideRemoteButton();
            }
            else{
                // Passes 80dp where the home screen passes 40dp.
                mNavigationView.showRemoteButton(dpToPx(80));
            }
        }
    }

    protected JSONArray getCategoriesArray() {
        // Once built non-empty, the filter source is reused until reloadNow rebuilds the rows. An
        // empty result is rebuilt on the next call.
        if(mFilterDataSource != null && mFilterDataSource.length() > 0){
            return mFilterDataSource;
        }

        mFilterDataSource = new JSONArray();
        if(mDataArray != null && mDataArray.size() > 0){
            for(int i = 0, len = mDataArray.size(); i < len; i++){
                UniverseItemModel itemModel = mDataArray.get(i);
                JSONObject object = new JSONObject();

                // Rows here come from reloadNow, which always backs them with a LibraryRowService,
                // so this cast relies on that.
                LibraryRowService rowService = (LibraryRowService) itemModel.service;
                JSONHelper.put(object, "name", itemModel.title);
                JSONHelper.put(object, "value", itemModel.service.mSectionId);
                // The service object itself is stored, so the menu delegate can read it back with
                // opt("service").
                JSONHelper.put(object, "service", rowService);
                JSONHelper.put(mFilterDataSource, object);
            }
        }

        return mFilterDataSource;
    }

    protected void setupServices() {
       setupServices("LIBRARY");
    }

    @Override
    public void setData(JSONObject data) {
        // The incoming object is ignored, and rows come from the categories loaded in reloadData.
        Log.d("NOT CALL SUPER", "FOR LIBRARY");
    }

    protected void setupServices(String catId) {
        // Only the id is stored. Both branches below are empty.
        mCategoryId = catId;
        if (mCategoryId.equals("LIBRARY")) {
        }
        else if (mCategoryId.equals("1126")) {
        }
    }

    protected void updateLeftIcon() {
        if(mNavigationView != null){
            // With two or more screens in the navigation history, a back button replaces the menu
            // button.
            if(mNavigationView.getHistoryLength() >= 2){
                mNavigationView.showBack();
            }
            else{
                mNavigationView.showMenu();
            }
        }
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);

        mNavigationView.hideAll();
        updateLeftIcon();
        mNavigationView.showExtra();
        mNavigationView.showSearch();
        mNavigationView.showTitle(localize("on_demand"));

        // Close overlay menu
        mLeftOverLay.animateOut();

        // Toggle remote button
        JSONArray array = RemoteUpnPManager.getInstance().getDevicesList();
        toggleRemoteButton((array == null || array.length() == 0));


    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        if(mCategoriesLoader != null){
            // Aborting here means no categories request stays pending after the view is gone.
            mCategoriesLoader.abort();
            mCategoriesLoader = null;
        }
    }


    @Override
    public void onNavBarClick(int action, JSONObject data) {
        super.onNavBarClick(action, data);

        // Action 2 from the navigation bar opens the categories overlay.
        if(action == 2){
            openLeftMenu();
        }
    }

    /**
     * Returns true, saves the refresh date and clears the service map
     * when the last categories refresh is missing or older than one hour
     */
    protected boolean shouldReloadCategories() {
        // Get the latest saved date for the refresh
        String latestRefreshDate = LocalStorage.getString("LAST_CATEGORIES_REFRESH_DATE");
        // Holds the current time, which is compared with the saved date.
        Date lastDate = new Date();

        Date latestRefresh = null;
        if (latestRefreshDate != null)
            latestRefresh = DateHelper.dateFromString(latestRefreshDate);

        // A saved date two hours old gives 7,200,000 ms, which is more than 3,600,000, so this
        // reloads. A saved date in the future fails the after check, so nothing reloads until the
        // clock passes it by an hour.
        if (latestRefresh == null || (lastDate.after(latestRefresh) && lastDate.getTime() - latestRefresh.getTime() > 3600000)) {
            // Save the latest refresh date
            String lastDateStr = DateHelper.stringFromDate(lastDate);
            LocalStorage.setString("LAST_CATEGORIES_REFRESH_DATE", lastDateStr);

            // Reset service maps
            if(mServicesCategoryMap != null){
                // With the map empty, reloadNow creates a new service for every category.
                mServicesCategoryMap.clear();
            }

            return true;
        }

        return false;
    }

    protected void openLeftMenu() {
        final JSONArray dataSource = getCategoriesArray();
        // Does nothing when the overlay is already open or when there are no rows to list.
        if (mLeftOverLay.isOpen() || dataSource == null || dataSource.length() == 0) {
            return;
        }

        // isLibrary returns true in this class, so the cells are 80dp wide.
        if (isLibrary()) {
            mCategoriesMenu.setCellSize(new Point(dpToPx(80), dpToPx(40)));
        } else {
            mCategoriesMenu.setCellSize(new Point(dpToPx(120), dpToPx(40)));
        }
        // Add content view
        mCategoriesMenu.setSelectedCategories(null, true);
        mCategoriesMenu.setDataSource(dataSource, localize("options"));
        mCategoriesMenu.setDelegate(new REDFilterComponent.FilterDelegate() {
            @Override
            public void onSelectionEnded(JSONArray result) {
                if(result != null && result.length() > 0){
                    // Only the first selected entry is used.
                    final JSONObject obj = result.optJSONObject(0);
                    LibraryRowService service =  (LibraryRowService)obj.opt("service");
                    if (service != null) {
                        JSONObject data = new JSONObject();
                        // The catalogue is opened with the full data array of the row's service.
                        JSONArray dataSource = service.mAllDataArray;
                        JSONHelper.put(data, "name", obj.optString("name"));
                        JSONHelper.put(data, "id",  obj.optString("value"));
                        JSONHelper.put(data, "dataSource",  dataSource);
                        JSONHelper.put(data, "service", service);
                        NotificationCenter.postNotification("OPEN_FULL_CATALOGUE", data);
                    }
                }
                // Close menu
                mLeftOverLay.animateOut();
            }

            @Override
            public void onSelectionDismissed() {
                // Close menu
                mLeftOverLay.animateOut();
            }
        });
        // Setup content view with cats
        mLeftOverLay.addContentView(mCategoriesMenu);

        // Add delegates
        mLeftOverLay.mDelegate = new LeftMenuOverlay.LeftMenuDelegate() {
            @Override
            public void menuDidOpen() {
            }

            @Override
            public void menuDidClose() {
            }
        };

        // add popup
        PopupContainer.getInstance().addPopup(mLeftOverLay);
        // animate in
        mLeftOverLay.animateIn();
    }

    @Override
    protected void reloadData(final boolean onlyCheck) {

        // Because of the short-circuit, shouldReloadCategories runs only when categories are
        // already cached. The first fetch neither saves the refresh date nor clears the service
        // map.
        if(mCategoriesArray != null && !shouldReloadCategories()){
            reloadOnUiThread(onlyCheck);
            return;
        }

        // The result may arrive off the main thread, so it goes through reloadOnUiThread.
        mCategoriesLoader = BackendProxy.getInstance().mCategoriesManager.getCategoryListById(mCategoryId, new OnArrayResult() {
            @Override
            public void onResult(JSONArray model) {
                mCategoriesArray = model;
                reloadOnUiThread(onlyCheck);
            }
        });

    }

    protected void reloadOnUiThread(final boolean onlyCheck){
        // On the main thread the rows are rebuilt at once. Otherwise the rebuild is posted to it.
        if ( Looper.getMainLooper().getThread() == Thread.currentThread() ) {
            reloadNow(onlyCheck);
        }
        else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadNow(onlyCheck);
                }
            });
        }
    }

    protected void reloadNow(final boolean onlyCheck) {

        // First pass: turns each raw category into an id, name and service descriptor and filters
        // them.
        JSONArray array = new JSONArray();

        if(mCategoriesArray != null){
            for(int i = 0; i < mCategoriesArray.length(); i++){
                JSONObject obj = mCategoriesArray.optJSONObject(i);

                JSONObject categoryObj = new JSONObject();
                try {
                    categoryObj.put("id", obj.opt("id"));
                    categoryObj.put("service", "LibraryRowService");
                    categoryObj.put("name", obj.opt("name"));

                    // Because && binds tighter than ||, a category is kept when the id is LIBRARY,
                    // or when the id is 1126 and the manager allows that category.
                    if(mCategoryId != null && mCategoryId.equals("LIBRARY") || "1126".equals(mCategoryId) && BackendProxy.getInstance().mCategoriesManager.canAddCategory(obj)){
                        array.put(categoryObj);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        int oldSize = 0;
        if(mDataArray != null){
            oldSize = mDataArray.size();
        }

        mDataArray = new ArrayList<>();
        // Clearing the cache makes the left menu list the rows built below.
        mFilterDataSource = null;
        try {
            // Every library row uses the same cell size, whatever its category.
            Point cellSize = new Point(dpToPx(125), dpToPx(D.OVERLAY_HEIGHT + 185));
            for(int i = 0; i < array.length(); i++){
                JSONObject jsonObject = array.getJSONObject(i);
                String serviceId = jsonObject.getString("service");

                String categoryId = jsonObject.getString("id");
                String catName = jsonObject.getString("name");

                AbstractService service;
                // Categories map already has a service for this category
                if(mServicesCategoryMap != null && mServicesCategoryMap.containsKey(categoryId)){
                    service = mServicesCategoryMap.get(categoryId);
                }
                else { // No service yet for this category
                    service = new LibraryRowService();
                    mServicesCategoryMap.put(categoryId, service);
                }
                // Set section id for preservation
                service.mSectionId = categoryId;

                // Reload service if should
                if(service.shouldUpdate()){
                    // A stale service is reset and reloaded. A row whose data is not ready yet is
                    // left out until a later reload.
                    service.resetAndReload();
                }

                // Check data to include the row
                if(service.hasData()) {
                    UniverseItemModel itemModel = new UniverseItemModel(catName, service, "library", cellSize);
                    mDataArray.add(itemModel);
                }

            }

            // With onlyCheck, the rows stay in mDataArray and feed the left menu, but the list is
            // not given them, even when the count changed.
            if(!onlyCheck){
                mUniverseList.setDataArray(mDataArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The next reloadNow creates a new LibraryRowService for every category.
     */
    public void clearServices(){
        if(mServicesCategoryMap != null){
            mServicesCategoryMap.clear();
        }
    }

    public void clearCategories(){
        // The next reloadData fetches the categories from the backend again.
        mCategoriesArray = null;
    }

    protected boolean isLibrary() {
        return true;
    }

    /* Left menu categories list operations */
    public class CategoriesMenu extends UIComponent{
        private MenuImageButton mCloseButton;
        private NestedScrollView mScrollView;
        private REDFilterComponent mCategoriesView;
        private Point mCellSize;

        /**
         * Panel shown inside the left overlay: a close button at the top right above a scrolling
         * filter list of the rows.
         */
        public CategoriesMenu(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);



            mCloseButton = new MenuImageButton(context);
            addView(mCloseButton);
            mCloseButton.setStates(R.drawable.exit, 0);
            mCloseButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent btn) {
                    // Closes the enclosing view's overlay, not just this menu.
                    mLeftOverLay.animateOut();
                }
            });

            mScrollView = new NestedScrollView(context);
            addView(mScrollView);

            mCategoriesView = new REDFilterComponent(context);
            // The filter list sits in a scroll view so long category lists can scroll.
            mScrollView.addView(mCategoriesView);

            // Runs after all children exist, because it sets layout params on each of them.
            layoutSubViews();
        }

        public void setSelectedCategories(JSONArray selectedArray, boolean closeOnSelect) {
            mCategoriesView.mCloseOnSelection = closeOnSelect;
            // null clears the selection, as openLeftMenu does before each opening.
            mCategoriesView.setSelectedItems(selectedArray);
        }

        public JSONArray getSelectedCategories() {
            return mCategoriesView.getSelectedItems();
        }

        public void setDataSource(JSONArray dataSource, String title) {
            // Reads mCellSize, so setCellSize has to be called first. openLeftMenu follows that
            // order.
            mCategoriesView.setCellSize(mCellSize);
            mCategoriesView.setDataArray(dataSource);
            mCategoriesView.setTitle(title);
        }

        public void setDelegate(REDFilterComponent.FilterDelegate delegate) {
            mCategoriesView.mDelegate = delegate;
        }

        protected void layoutSubViews() {
            int h = dpToPx(40);
            int s = dpToPx(15);

            // The close button is a 40dp square pinned right, with a 15dp icon and corner radius.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(h, h);
            params.gravity = Gravity.RIGHT;
            mCloseButton.setLayoutParams(params);
            mCloseButton.setImageSize(s, s, Gravity.CENTER);
            mCloseButton.setBorderRadius(s);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The 40dp top and bottom margins keep
            // the list clear of the close button's height, and 20dp is inset on the left.
            params = new FrameLayout.LayoutParams(-1, -1);
            params.setMargins(dpToPx(20), h, 0, h);
            mScrollView.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(-1, -2);
            mCategoriesView.setLayoutParams(params);



        }

        /**
         * Only stored here. It takes effect on the next setDataSource.
         */
        public void setCellSize(Point cellSize) {
            mCellSize = cellSize;
        }
    }

}
