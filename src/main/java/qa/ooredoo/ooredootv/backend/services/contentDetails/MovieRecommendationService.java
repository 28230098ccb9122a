/*
 * Loads recommendations for one content item and hands them to the delegate: season
 * recommendations when mIsSVOD is set, VOD recommendations otherwise, asking the recommender for
 * 15 items in either case. The pending request is kept in urlLoader so abort() can cancel it, and
 * each callback clears that field when its result arrives.
 */
package qa.ooredoo.ooredootv.backend.services.contentDetails;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.recommender.Recommender;

public class MovieRecommendationService extends AbstractService {

    @Override
    public void loadContent() {
        if (delegate != null)
            delegate.serviceWillStartLoading();
        Recommender recommender = BackendProxy.getInstance().mRecommender;
        // Cancels any earlier request first, so at most one recommendation call per service is
        // pending at a time.
        abort();
        if (mIsSVOD)
            urlLoader = recommender.loadSeasonRecommendation(mContentId, 15, new OnArrayResult() {
                @Override
                public void onResult(JSONArray array) {
                    urlLoader = null;
                    // Season results pass through groupByName before being stored; VOD results are
                    // stored as they arrive.
                    dataArray = groupByName(array);
                    if (delegate != null)
                        delegate.serviceDidFinishLoading();
                }
            });
        else
            urlLoader = recommender.loadVODRecommendation(mContentId, 15, new OnArrayResult() {
                @Override
                public void onResult(JSONArray dataArray) {
                    urlLoader = null;
                    MovieRecommendationService.this.dataArray = dataArray;
                    if (delegate != null)
                        delegate.serviceDidFinishLoading();
                }
            });
    }
}
