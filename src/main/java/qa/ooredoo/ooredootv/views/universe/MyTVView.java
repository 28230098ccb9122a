/*
 * Builds the My TV page's rows from the "sub_menu" entries in the view data, where each entry
 * names a service id and a row id. reloadData looks up each service, resets it when it reports it
 * should update, and keeps only services that have data. It sizes cells wide and short for resume
 * viewing and recordings and poster-shaped otherwise, then passes the rows to the universe list.
 * viewWillAppear rebuilds the navigation bar without calling the superclass.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.backend.services.ServiceFactory;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class MyTVView extends UniverseView {
    public MyTVView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        // The bar is cleared, then given a title localized from the data's "id", plus search and
        // menu.
        mNavigationView.hideAll();
        mNavigationView.showTitle(localize(JSONHelper.getString(mData, "id")));
        mNavigationView.showSearch();
        mNavigationView.showMenu();
    }

    @Override
    protected void reloadData(boolean isRefresh) {
        // The previous row count is kept so that a refresh can skip redrawing when the count is
        // unchanged.
        int prevSize = mDataArray != null ? mDataArray.size() : 0;
        mDataArray = new ArrayList<>();
        if (null != mData) {
            try {
                // getJSONArray and getString throw on a missing key. The catch then ends the whole
                // loop, and rows built so far are never passed to the list.
                JSONArray array = mData.getJSONArray("sub_menu");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    String srvId = json.getString("service");
                    String itemId = json.getString("id");

                    // Entries whose service id is not known to the factory are skipped.
                    AbstractService srv = ServiceFactory.getServiceById(srvId);
                    if (null != srv) {
                        if (srv.shouldUpdate()) {
                            srv.resetAndReload();
                        }

                        if (srv.hasData()) {
                            UniverseItemModel cellData;
                            // Resume viewing and recordings use 150 x 87 dp cells. Every other row
                            // uses 125 x 167 dp.
                            switch (itemId) {
                                case "resume_viewing":
                                    int w = dpToPx(150);
                                    int h = dpToPx(87);
                                    Point cellSize = new Point(w, h);
                                    cellData = new UniverseItemModel(itemId, cellSize, srv);
                                    cellData.mItemClickHandler = getItemClickHandler();
                                    break;
                                case "recordings":
                                    w = dpToPx(150);
                                    h = dpToPx(87);
                                    cellSize = new Point(w, h);
                                    cellData = new UniverseItemModel(itemId, cellSize, srv);
                                    cellData.mItemClickHandler = getItemClickHandler();
                                    break;
                                default:
                                    w = dpToPx(125);
                                    h = dpToPx(167);
                                    cellSize = new Point(w, h);
                                    cellData = new UniverseItemModel(itemId, cellSize, srv);
                                    cellData.mItemClickHandler = getItemClickHandler();
                                    break;
                            }

                            mDataArray.add(cellData);
                        }
                    }
                }

                // On refresh the list is updated only when the row count changed, so rows whose
                // content changed but whose count did not are not pushed.
                if (!isRefresh || prevSize != mDataArray.size()) {
                    mUniverseList.setDataArray(mDataArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With null returned here, rows get no click handler unless a subclass overrides this.
     */
    protected RecyclerItemClickListener.OnItemClickListener getItemClickHandler() {
        return null;
    }
}
