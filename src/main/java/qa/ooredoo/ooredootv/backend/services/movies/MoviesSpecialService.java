/*
 * Loads special movies from one fixed VOD category. When that gives nothing, noDataPlan requests a
 * second fixed category instead. Both paths run filterData and then kidsFiltering. Every fallback
 * response ends with serviceDidFinishLoading, whether or not it holds data.
 */
package qa.ooredoo.ooredootv.backend.services.movies;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class MoviesSpecialService extends AbstractService {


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

            urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory("00000100000000090000000000001420", null, -1, new OnJsonResult() {
                @Override
                public void onResult(JSONObject result) {
                    if (result != null) {
                        dataArray = filterData(JSONHelper.getJSONArray(result, "vodlist"));

                        kidsFiltering();

                        // Emptiness is checked after kidsFiltering, so a list filtered down to
                        // nothing also switches to the fallback.
                        if (dataArray == null || dataArray.length() == 0) {
                            noDataPlan();
                        } else {

                            if (delegate != null) {
                                delegate.serviceDidFinishLoading();
                            }
                        }
                    } else {
                        noDataPlan();
                    }
                }
            });
        }
    }

    // Fallback category loaded when the special category has no content
    public void noDataPlan() {

        // The fallback request replaces urlLoader, so urlLoader refers to it while it runs.
        urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory("00000100000000090000000000001122", 10, 10, new OnJsonResult() {
            @Override
            public void onResult(JSONObject result) {
                // A null or empty fallback response leaves dataArray as the first request set it,
                // which may be an empty list or null.
                if (result == null || result.length() == 0) {
                    if (delegate != null) {
                        delegate.serviceDidFinishLoading();
                    }

                } else {
                    if (result != null) {
                        dataArray = filterData(JSONHelper.getJSONArray(result, "vodlist"));

                        kidsFiltering();
                        if (delegate != null) {
                            delegate.serviceDidFinishLoading();
                        }
                    }
                }
            }
        });
    }
}
