/*
 * Builds one library row for the section id. If rows are already cached it reports them straight
 * away; otherwise it requests the section's VOD list, groups it by name for club sections and caps
 * the row at D.MAX_NUMBER_CELLS cells. When the list is longer than that, an extra last cell
 * carries the section id, its name and the complete list so the whole catalogue can be opened from
 * it. The delegate gets will-start and did-finish callbacks, and the no-data delegate is told when
 * the response is null or has no "vodlist".
 */
package qa.ooredoo.ooredootv.backend.services.library;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.Logger;

public class LibraryRowService extends AbstractService {


    @Override
    public void loadContent() {

        // A non-null dataArray means an earlier load completed, so the delegate is told at once
        // and no request is made.
        if (dataArray != null) {

            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }

        } else {
            // The reload time is stamped and abort() is called before the delegate hears that
            // loading starts and before the new request is issued.
            mLastReloadDate = new Date();
            abort();

            if (delegate != null) {
                delegate.serviceWillStartLoading();
            }

            // The category is looked up before the request so the callback can copy its name into
            // the extra catalogue cell.
            final JSONObject category = BackendProxy.getInstance().mCategoriesManager.getCategory(mSectionId);

            // Inside the anonymous OnJsonResult, `this` is the callback, so the service is
            // captured here for serviceHasNoData.
            final LibraryRowService self = this;

            urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory(mSectionId, null, -1, new OnJsonResult() {
                @Override
                public void onResult(JSONObject result) {
                    // Clearing urlLoader on arrival leaves no reference to the finished request.
                    urlLoader = null;
                    if (result != null) {
                        if (result.has("vodlist")) {

                            // mAllDataArray keeps the whole grouped list, while dataArray gets
                            // only the capped copy built below.
                            mAllDataArray = groupByName(result.optJSONArray("vodlist"));

                            int maxCells = D.MAX_NUMBER_CELLS;
                            if (mAllDataArray != null && mAllDataArray.length() > 0) {
                                int count = mAllDataArray.length();
                                JSONArray tempArray = new JSONArray();
                                // The copy length is the smaller of the list length and the cap;
                                // for example, with a cap of 10 and 25 items, cells 0 to 9 are
                                // copied and one catalogue cell is added, giving 11 entries.
                                count = count < maxCells ? count : maxCells;
                                for (int i = 0; i < count; i++) {
                                    JSONHelper.put(tempArray, mAllDataArray.optJSONObject(i));
                                }

                                // More items than cells: append a "full catalogue" cell holding all of them
                                if (mAllDataArray.length() > maxCells) {
                                    JSONObject obj = new JSONObject();
                                    JSONHelper.put(obj, "id", mSectionId);
                                    JSONHelper.put(obj, "serviceId", LibraryRowService.class.getSimpleName());
                                    if (category != null && category.has("name")) {
                                        JSONHelper.put(obj, "name", category.optString("name"));
                                    }
                                    JSONHelper.put(obj, "cellName", D.localize("full_catalogue"));
                                    JSONHelper.put(obj, "isLastCell", true);
                                    JSONHelper.put(obj, "dataSource", mAllDataArray);
                                    JSONHelper.put(tempArray, obj);
                                }

                                // When the grouped list is null or empty, dataArray stays null but
                                // the delegate is still told loading finished, so the next
                                // loadContent requests again.
                                dataArray = tempArray;
                            }

                            if (delegate != null) {
                                delegate.serviceDidFinishLoading();
                            }

                        } else {
                            Logger.d("ServiceHasNoData::", mSectionId);

                            if (mNoDataDelegate != null) {
                                mNoDataDelegate.serviceHasNoData(self);
                            }
                        }
                    } else {

                        if (mNoDataDelegate != null) {
                            mNoDataDelegate.serviceHasNoData(self);
                        }
                    }
                }
            });
        }
    }

    /**
     * Grouping by name is applied only to sections the categories manager reports as clubs; for
     * other sections, and for null or empty arrays, the input is returned unchanged.
     */
    @Override
    public JSONArray groupByName(JSONArray vodListArray) {

        if (BackendProxy.getInstance().mCategoriesManager.isInClubs(mSectionId)) {

            if (vodListArray != null && vodListArray.length() > 0) {
                return super.groupByName(vodListArray);
            } else {
                return vodListArray;
            }

        } else {
            return vodListArray;
        }

    }


}
