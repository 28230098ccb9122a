/*
 * Loads the home "for you" row: the recommender's list when it answers, otherwise a random mix of
 * blockbuster movies, clubs and channels, each passed through shuffle with 5. A non-empty
 * dataArray is reused without a request. The random path chains three requests, each started from
 * the previous callback, and only the last callback sets dataArray and reports finished.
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

public class HomeForYouService extends AbstractService {

    private static final String TAG = "HomeForYouService";

    @Override
    public void loadContent() {
        if(dataArray != null && dataArray.length() > 0) {
            if(delegate != null) {
                delegate.serviceDidFinishLoading();
            }
            return;
        }

        if (delegate != null)
            delegate.serviceWillStartLoading();

        mLastReloadDate = new Date();
        // Emptied before loading, so if this load yields nothing the next loadContent fetches
        // again.
        dataArray = new JSONArray();

        abort();
        // D.TEST_RANDOM_SERVICES skips the recommender and goes straight to the random mix.
        if (D.TEST_RANDOM_SERVICES) {
            getRandomForYou();
        } else {
            urlLoader = BackendProxy.getInstance().mRecommender.loadForYouContent(new OnArrayResult() {
                @Override
                public void onResult(JSONArray array) {
                    urlLoader = null;
                    // Only null falls back; a non-null empty array is stored as the result.
                    if(array == null) {
                            getRandomForYou();
                    } else {
                        dataArray = array;
                        if (delegate != null)
                            delegate.serviceDidFinishLoading();
                    }
                }
            });
        }
    }

    private void getRandomForYou() {
        urlLoader =  BackendProxy.getInstance().mVodManager.getVODListCategory("BLOCKBUSTERS", 15, 15, new OnJsonResult() {
            @Override
            public void onResult(JSONObject moviesJson) {
                urlLoader = null;
                JSONArray onDemandMovies = new JSONArray();
                // A one-element array lets the nested callback store the clubs result, since a
                // local variable captured by an inner class cannot be reassigned.
                final JSONArray[] clubs = new JSONArray[1];

                // A failed movie request leaves an empty movie list and a failed clubs request
                // leaves clubs[0] null; both paths still reach the channel request.
                if (moviesJson != null && moviesJson.has("vodlist")) {
                    final JSONArray movies = moviesJson.optJSONArray("vodlist");
                    onDemandMovies = shuffle(movies, 5);
                }
                final JSONArray finalOnDemandMovies = onDemandMovies;

                // Get clubs
                BackendProxy.getInstance().mVodManager.getVODListCategory(D.CLUBS_CAT_ID, 15, 15, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject data) {
                        if (data != null && data.has("vodlist")) {
                            JSONArray collection = data.optJSONArray("vodlist");
                            clubs[0] = shuffle(collection, 5);
                        }

                        // Get Channels
                        BackendProxy.getInstance().mChannelsManager.getRandomChannels(!D.CONNECTED_TO_BOX, 5, TAG, new OnArrayResult() {
                            @Override
                            public void onResult(JSONArray array) {
                                // Without channels dataArray stays as it was, the empty array from
                                // loadContent, though loading is still reported finished.
                                if (array != null && array.length() > 0) {
                                    JSONArray channels = shuffle(array, 5);
                                    dataArray = concatArrayAndShuffle(finalOnDemandMovies, clubs[0], channels);
                                }
                                if (delegate != null)
                                    delegate.serviceDidFinishLoading();
                            }
                        });
                    }
                });
            }
        });
    }
}
