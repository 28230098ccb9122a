/*
 * Builds the home on-demand row. It fetches the on-demand category, asks the recommender to
 * reorder the list into 15 items, and falls back to the first 15 in server order if the
 * recommender returns nothing. renderData copies the chosen items, appends a trailing library cell
 * and notifies the delegate. urlLoader is reassigned at each step, first to the category request
 * and then to the reorder request.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.recommender.Recommender;

public class HomeOnDemandService extends AbstractService {

    @Override
    public void loadContent() {
        // The shortcut needs both a cached array and a delegate; without a delegate, a cached
        // array is fetched again.
        if(dataArray != null && delegate != null)
        {
            delegate.serviceDidFinishLoading();
            return;
        }

        if(delegate != null)
            delegate.serviceWillStartLoading();

        mLastReloadDate = new Date();
        final Recommender recommender = BackendProxy.getInstance().mRecommender;
        abort();

        final BackendProxy backend = BackendProxy.getInstance();
        urlLoader = backend.mVodManager.getVODListCategory(D.ON_DEMAND_CAT_ID,0, 30,new OnJsonResult() {
            @Override
            public void onResult(JSONObject dataObject) {
                urlLoader = null;
                // Without a vodlist key, loading ends with dataArray left as it was.
                if(dataObject == null || !dataObject.has("vodlist"))
                {
                    if(delegate != null)
                        delegate.serviceDidFinishLoading();
                    return;
                }

                // vodList is final so the fallback branch inside the reorder callback can read it.
                final JSONArray vodList = dataObject.optJSONArray("vodlist");

                // The 15 passed to the recommender matches the cap used in the fallback, so both
                // paths give rows of the same size.
                urlLoader = recommender.reorderLibraryList(15, vodList, new OnArrayResult() {
                    @Override
                    public void onResult(JSONArray dataArray) {
                        if(dataArray != null && dataArray.length() > 0 )
                            renderData(dataArray);
                        else
                        {
                            int count = vodList.length();
                            JSONArray plainArray = new JSONArray();
                            // Takes at most 15 in server order; e.g. 30 fetched items give 15, and
                            // 8 give 8.
                            count = count < 15 ? count : 15;
                            for(int i = 0; i < count; i++) plainArray.put(vodList.optJSONObject(i));
                            renderData(plainArray);
                        }
                    }
                });
            }
        });
    }

    private void renderData(JSONArray dataArray)
    {
        JSONArray resultDataArray = new JSONArray();
        // resultDataArray is always assigned, so empty input leaves an empty, non-null dataArray,
        // and the next loadContent with a delegate treats it as cached.
        if(dataArray != null && dataArray.length() > 0)
        {

            int length = dataArray.length();

            for( int i = 0 ; i < length ; i++)
                JSONHelper.put(resultDataArray, dataArray.optJSONObject(i));

            // The library cell carries the class name as serviceId and an on_demand_60 icon, and
            // it is marked as the last cell so it stays after the content items.
            JSONObject lib = new JSONObject();
            JSONHelper.put(lib, "id", "library");
            JSONHelper.put(lib, "serviceId", HomeOnDemandService.class.getSimpleName());
            JSONHelper.put(lib, "icon", D.getResourceId("on_demand_60"));
            JSONHelper.put(lib, "cellName", D.localize("full_catalogue"));
            JSONHelper.put(lib, "fromMenu", false);
            JSONHelper.put(lib, "isLastCell", true);
            JSONHelper.put(resultDataArray, lib);
        }
        this.dataArray = resultDataArray;

        if(delegate != null)
            delegate.serviceDidFinishLoading();
    }

}
