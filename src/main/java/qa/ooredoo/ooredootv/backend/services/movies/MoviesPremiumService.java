/*
 * Loads premium movies from the VOD manager and runs filterData on the returned "vodlist". For kid
 * profiles it narrows the list further before signalling the delegate. Cached data is refiltered
 * without a request, and any request left in urlLoader is aborted before a new one starts.
 */
package qa.ooredoo.ooredootv.backend.services.movies;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class MoviesPremiumService extends AbstractService {


    @Override
    public void loadContent() {

        if (dataArray != null) {

            dataArray = filterData(dataArray);

            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }

        } else {

            if (delegate != null) {
                delegate.serviceWillStartLoading();
            }

            if (urlLoader != null) {
                urlLoader.abort();
            }

            // Held final so the callback can check the current profile when the response arrives.
            final BackendProxy backendProxy = BackendProxy.getInstance();
            urlLoader = backendProxy.mVodManager.getPremiumVOD(new OnJsonResult() {


                @Override
                public void onResult(JSONObject result) {

                    // A null or empty response ends loading with dataArray left as it was.
                    if (result == null || result.length() == 0) {

                        if (delegate != null) {
                            delegate.serviceDidFinishLoading();
                        }
                    } else {
                        if (result != null) {
                            dataArray = filterData(JSONHelper.getJSONArray(result, "vodlist"));

                            // Kid profiles only keep unrated items
                            if (backendProxy.currentProfile.isKidProfile()) {

                                // An item is kept only if it has "ratingid" and that value is 0 or
                                // less. For example, ratingid 0 is kept, ratingid 3 is dropped,
                                // and an item without ratingid is dropped.
                                if (dataArray != null && dataArray.length() > 0) {

                                    int dataArrayLength = dataArray.length();

                                    JSONArray temdataArray = new JSONArray();

                                    for (int i = 0; i < dataArrayLength; i++) {
                                        JSONObject obj = dataArray.optJSONObject(i);
                                        if (obj != null && obj.has("ratingid")) {
                                            if (obj.optInt("ratingid") <= 0)
                                                temdataArray.put(obj);
                                        }
                                    }

                                    dataArray = temdataArray;
                                }
                            }

                            if (delegate != null) {
                                delegate.serviceDidFinishLoading();
                            }
                        }
                    }
                }
            });
        }
    }
}
