/*
 * Serves the resume-viewing row synchronously from the recent-views manager. loadContent reads the
 * recently viewed content into dataArray, reports no data when it is empty, and finishes at once.
 * shouldUpdate returns true, and hasData reads the manager directly.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class HomeResumeViewingService extends AbstractService {

    private TreeMap<Integer, JSONObject> mRecentContentMap;
    private HashMap<String, JSONObject> mDataIdMap;

    @Override
    public void loadContent() {
        // The guard reads the inherited mIsLoading flag; loadContent itself does not set it.
        if(mIsLoading)
            return;
        if(delegate != null)
            delegate.serviceWillStartLoading();

        dataArray = BackendProxy.getInstance().mRecentViewsManager.getRecentlyViewedContent();
        // The delegate still gets serviceDidFinishLoading after a no-data report, so listeners see
        // the load end in both cases.
        if (dataArray == null || dataArray.length() == 0)
            if (mNoDataDelegate != null)
                mNoDataDelegate.serviceHasNoData(this);


        if (delegate != null)
            delegate.serviceDidFinishLoading();
    }

    @Override
    public boolean hasData()
    {
        // Reads the manager each time instead of dataArray, so the answer reflects the current
        // recent views even before loadContent runs.
        JSONArray array = BackendProxy.getInstance().mRecentViewsManager.getRecentlyViewedContent();
        return (array != null && array.length() > 0);
    }

    @Override
    public boolean shouldUpdate() {
        // Returns true unconditionally, so this row is never treated as up to date.
        return true;
    }
}
