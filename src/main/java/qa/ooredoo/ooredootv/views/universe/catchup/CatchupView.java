/*
 * Shows catch-up content as a vertical list of rows, one for each channel category whose row
 * service has data. init installs a shared click handler, adds the list and calls setupServices,
 * which takes the category list from the backend proxy and builds the rows in reloadData. Each row
 * gets its own CatchupRowService, given the category id as section id and the catch-up channel
 * list to group. Tapping a cell pushes a single details view, created on first use and refilled
 * with that cell's data.
 */
package qa.ooredoo.ooredootv.views.universe.catchup;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.catchup.CatchupRowService;
import qa.ooredoo.ooredootv.components.cells.catchup.CatchupViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.views.universe.UniverseView;

public class CatchupView extends UniverseView {

    //Custom properties
    protected JSONArray mCatchupCategories;
    /**
     * One handler is attached to every row model, so taps in all rows go to openCatchupChannel.
     */
    protected RecyclerItemClickListener.OnItemClickListener mItemClickHandler;
    protected CatchupDetailsView mCatchupDetailsView;

    public CatchupView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The handler must exist before setupServices runs, because reloadData copies it into each
        // row model; built later, the rows would hold null.
        mItemClickHandler = new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View childView, int position) {
                CatchupViewCell cell = (CatchupViewCell) childView;
                JSONObject data = cell.getData();
                openCatchupChannel(data);
            }

            @Override
            public void onItemLongClick(View childView, int position) {

            }
        };
        addUniverseList();
        setupServices();

    }

    protected void openCatchupChannel(JSONObject data) {
        // The details view is created on the first tap and reused, so later taps only replace its
        // data before it is pushed again.
        if (mCatchupDetailsView == null) {
            mCatchupDetailsView = new CatchupDetailsView(getContext());
        }
        mCatchupDetailsView.setData(data);
        pushComponent(mCatchupDetailsView, true);
    }

    protected void setupServices() {
        // Holds the manager's category array itself, not a snapshot, so a later reloadData walks
        // whatever that array holds at that time.
        mCatchupCategories = BackendProxy.getInstance().mCategoriesManager.channelCategoriesList;
        reloadData(false);
    }

    protected JSONArray getChannelsSource() {
        return BackendProxy.getInstance().mChannelsManager.mCatchupChannelsList;
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showSearch();
        mNavigationView.showTitle(localize(JSONHelper.getString(mData, "id")));
    }

    @Override
    protected void reloadData(boolean onlyIfChanged) {
        // Turns each category into an object with its id, its name and the row service name; a
        // null category array gives an empty list and so no rows.
        JSONArray categories = new JSONArray();
        if (mCatchupCategories != null) {
            for (int i = 0; i < mCatchupCategories.length(); i++) {
                JSONObject categoryJSON = mCatchupCategories.optJSONObject(i);
                JSONObject category = new JSONObject();
                try {
                    category.put("id", categoryJSON.opt("id"));
                    category.put("service", "CatchupRowService");
                    category.put("name", categoryJSON.opt("name"));
                    categories.put(category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Row count before the rebuild, used at the end to decide whether the list must be
        // refreshed.
        int size = mDataArray != null ? mDataArray.size() : 0;
        mDataArray = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject currentCat = categories.optJSONObject(i);
            if (currentCat != null) {
                String catId = currentCat.optString("id");
                String catName = currentCat.optString("name");
                CatchupRowService service = new CatchupRowService();
                service.mSectionId = catId;
                service.groupingChannelsByCategories(getChannelsSource());
                if (service.shouldUpdate()) {
                    service.resetAndReload();
                }
                // Categories whose service has no data get no row, so the list can be shorter than
                // the category array.
                if (service.hasData()) {
                    // Overlay size is 150 dp wide by D.OVERLAY_HEIGHT + 100 dp high, converted to
                    // pixels.
                    Point overlaySize = new Point(dpToPx(150), dpToPx(D.OVERLAY_HEIGHT + 100));
                    UniverseItemModel item = new UniverseItemModel(catName, service, "catchup", overlaySize);
                    item.mCellRenderId = "CatchupViewCell";
                    item.mItemClickHandler = mItemClickHandler;
                    mDataArray.add(item);
                }
            }
        }
        // With onlyIfChanged set, the list is refreshed only when the row count changed: 4 rows
        // before and 4 after leaves the old data shown even if the categories differ.
        // setupServices passes false, so the first build always reaches the list.
        if (!onlyIfChanged || size != mDataArray.size()) {
            mUniverseList.setDataArray(mDataArray);
        }
    }
}
