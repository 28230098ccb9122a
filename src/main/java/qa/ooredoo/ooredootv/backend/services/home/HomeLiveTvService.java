/*
 * Fills the home live TV row from the recommender, falling back to random channels when the
 * recommender returns nothing or when D.TEST_RANDOM_SERVICES is on. Every path ends in
 * renderDataArray, which stores the channels, appends a trailing "full catalogue" cell and
 * notifies the delegate. urlLoader holds the pending recommender request, and mLastReloadDate
 * records when the load began.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.recommender.Recommender;

public class HomeLiveTvService extends AbstractService {

    private static final String TAG = "HomeLiveTvService";

    @Override
    public void loadContent() {
        if(dataArray != null)
        {
            if(delegate != null)
                delegate.serviceDidFinishLoading();
            return;
        }

        if(delegate != null)
            delegate.serviceWillStartLoading();

        // Stamped before any request is made, so it marks when the load started, not when it
        // finished.
        mLastReloadDate = new Date();
        final Recommender mRecommender = BackendProxy.getInstance().mRecommender;

        // Runs the inherited abort() before urlLoader is replaced by the new request.
        abort();



        if(D.TEST_RANDOM_SERVICES)
        {
            // The test path skips the recommender entirely and passes the same arguments as the
            // fallback below, so both paths ask for the same kind of random set.
            BackendProxy.getInstance().mChannelsManager.getRandomChannels( ! D.CONNECTED_TO_BOX, 15, TAG, new OnArrayResult() {
                @Override
                public void onResult(JSONArray array) {
                    renderDataArray(array);
                }});
            return;
        }


        urlLoader = mRecommender.loadHomeLiveTvContent(new OnArrayResult() {
            @Override
            public void onResult(final JSONArray dataArray) {
                // The request has completed, so the reference is dropped before the result is
                // handled.
                HomeLiveTvService.this.urlLoader = null;

                // An empty recommendation is treated like a failed one, so the row gets random
                // channels instead of staying empty.
                if(dataArray == null || dataArray.length() == 0)
                {
                    BackendProxy.getInstance().mChannelsManager.getRandomChannels( ! D.CONNECTED_TO_BOX, 15, TAG, new OnArrayResult() {
                        @Override
                        public void onResult(JSONArray array) {
                            renderDataArray(array);
                        }});
                }
                else
                    renderDataArray(dataArray);
            }});
    }

    private void renderDataArray(JSONArray dataArray)
    {
        HomeLiveTvService.this.dataArray = dataArray;
        // The catalogue cell is added only when at least one channel arrived. For example, 3
        // channels become 4 entries with the catalogue cell last, while a null or empty array gets
        // no cell. The delegate is notified in both cases.
        if(HomeLiveTvService.this.dataArray != null && HomeLiveTvService.this.dataArray.length() > 0)
        {
            JSONObject lib = new JSONObject();
            JSONHelper.put(lib, "id", "livetv");
            JSONHelper.put(lib, "serviceId", HomeLiveTvService.class.getSimpleName());
            JSONHelper.put(lib, "cellName", D.localize("full_catalogue"));
            JSONHelper.put(lib, "isLastCell", true);
            JSONHelper.put(HomeLiveTvService.this.dataArray, lib);
        }

        if(delegate != null)
            delegate.serviceDidFinishLoading();
    }
}
