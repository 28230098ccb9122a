/*
 * Loads a home row of movies from the VOD category returned by getSectionId ("Action" here) and
 * keeps at most its first 15 entries. There is no cache check, so every loadContent call issues a
 * new request and the delegate is always told when it ends.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class HomeMoviesListService extends AbstractService {

    @Override
    public void loadContent() {
        if(delegate != null)
            delegate.serviceWillStartLoading();

        String categId = getSectionId();
        BackendProxy backend = BackendProxy.getInstance();
        urlLoader = backend.mVodManager.getVODListCategory(categId, null, 20, new OnJsonResult() {
            @Override
            public void onResult(JSONObject dataObject) {
                // A nonzero retcode marks an error, while a response with no retcode counts as
                // success. On error, dataArray keeps its previous value.
                if(dataObject == null || (dataObject.has("retcode") && dataObject.optInt("retcode") != 0))
                {
                    if(delegate != null)
                        delegate.serviceDidFinishLoading();
                }
                else
                {
                    dataArray = renderDataSource(dataObject.optJSONArray("vodlist"));
                    if(delegate != null)
                        delegate.serviceDidFinishLoading();
                }
            }});
    }

    public JSONArray renderDataSource(JSONArray sourceJSON)
    {
        JSONArray result = new JSONArray();
        // Returns null rather than an empty array, so a response without a vodlist array sets
        // dataArray to null.
        if(sourceJSON == null)
            return null;

        try {
            // Caps the row at 15 even though 20 are requested; e.g. 20 items give 15, and 9 give
            // 9. If a JSONException stops the loop, the entries copied so far are kept.
            for (int i = 0;  i < 15 && i < sourceJSON.length(); i++)
                result.put(sourceJSON.getJSONObject(i));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getSectionId() {
        return "Action";
    }
}
