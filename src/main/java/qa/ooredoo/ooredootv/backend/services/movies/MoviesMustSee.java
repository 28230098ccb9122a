/*
 * Loads the must-see movie row by asking the VOD manager for recommended VOD at position
 * "Feature". The returned "vodlist" goes through filterData and then kidsFiltering. Cached data is
 * refiltered and reported without a request.
 */
package qa.ooredoo.ooredootv.backend.services.movies;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class MoviesMustSee extends AbstractService {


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

            BackendProxy backendProxy = BackendProxy.getInstance();
            JSONObject object = new JSONObject();
            JSONHelper.put(object, "position", "Feature");

            // Load the recommended movies for the "Feature" position
            urlLoader = backendProxy.mVodManager.getRecommendedVODList(object, new OnJsonResult() {

                @Override
                public void onResult(JSONObject result) {

                    // A null or empty response still ends loading with serviceDidFinishLoading,
                    // leaving dataArray null; the no-data delegate is not used here.
                    if (result == null || result.length() == 0) {

                        if (delegate != null) {
                            delegate.serviceDidFinishLoading();
                        }

                    } else {
                        if (result != null) {
                            dataArray = filterData(JSONHelper.getJSONArray(result, "vodlist"));

                            // kidsFiltering runs after filterData has stored the list in
                            // dataArray.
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
}
