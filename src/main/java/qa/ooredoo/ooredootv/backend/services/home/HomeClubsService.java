/*
 * Loads the home clubs row: fetches the clubs category from the VOD manager, lets the recommender
 * reorder it, keeps one entry per season title and appends a "full catalogue" cell. If the
 * recommender returns nothing, the first 15 items of the category are used in their received
 * order. Data already loaded is reported finished at once, without a new request, when a delegate
 * is attached.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.recommender.Recommender;

public class HomeClubsService extends AbstractService {

    @Override
    public void loadContent() {
        if (dataArray != null && delegate != null) {
            delegate.serviceDidFinishLoading();
            return;
        }

        if (delegate != null)
            delegate.serviceWillStartLoading();

        mLastReloadDate = new Date();

        Recommender recommender = BackendProxy.getInstance().mRecommender;

        // Cancels any pending request; urlLoader then holds the category request and, once it
        // answers, the reorder request.
        abort();

        // get clubs list
        urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory(D.CLUBS_CAT_ID, 0, 30, new OnJsonResult() {
            @Override
            public void onResult(JSONObject data) {
                urlLoader = null;
                // A missing response or one without "vodlist" ends loading with dataArray
                // unchanged.
                if (data != null && data.has("vodlist")) {
                    final JSONArray vodList = data.optJSONArray("vodlist");
                    // order clubs list
                    urlLoader = recommender.reorderClubsList(15, vodList, new OnArrayResult() {
                        @Override
                        public void onResult(JSONArray array) {
                            // A null or empty reorder result falls back to the category list cut
                            // to 15 items; Math.min keeps a shorter list whole.
                            if (array != null && array.length() > 0)
                                renderData(array);
                            else { // get the first items and send them
                                int length = vodList.length();
                                final JSONArray array1 = new JSONArray();
                                int max = Math.min(length, 15);
                                for (int i = 0; i < max; i++)
                                    array1.put(vodList.optJSONObject(i));

                                renderData(array1);
                            }
                        }
                    });
                } else {
                    if (delegate != null)
                        delegate.serviceDidFinishLoading();
                }
            }
        });
    }

    /**
     * Keeps in data the first item seen for each season title, in received order, while
     * relevantContent tracks per title the item with the highest integer season number seen.
     */
    private void renderData(JSONArray ordered) {
        final JSONArray data = new JSONArray();
        if (ordered != null && ordered.length() > 0) {

            int length = ordered.length();

            HashMap<String, JSONObject> relevantContent = new HashMap<String, JSONObject>();
            ContentModel model = new ContentModel();
            List<Integer> nonSerieTitles = new ArrayList<Integer>();
            for (int i = 0; i < length; i++) {
                JSONObject item = ordered.optJSONObject(i);
                model.data = item;
                String movieTitle = model.getContentName();
                // seasonTitle groups items of one series across seasons; season numbers are
                // compared only when both the new and the stored one are integers.
                String seasonTitle = model.excludeNameFromSeason(movieTitle);
                String seasonNumber = model.extractSeasonNum(movieTitle);
                // Create list of relevant movies
                if (!relevantContent.containsKey(seasonTitle)) {
                    // customPosition is the index in ordered, not in data, and the two differ once
                    // a duplicate title is dropped. Example: if items 0 and 1 share a season
                    // title, item 2 lands at data index 1 with customPosition 2.
                    JSONHelper.put(item, "customPosition", i);
                    data.put(item);
                    relevantContent.put(seasonTitle, item);
                } else { // update with the latest season
                    JSONObject existingItem = relevantContent.get(seasonTitle);
                    model.data = existingItem;
                    String existingSeason = model.extractSeasonNum(model.getContentName());
                    if (JSONHelper.isInteger(existingSeason) && JSONHelper.isInteger(seasonNumber)) {
                        int intExistingSeason = Integer.valueOf(existingSeason);
                        int intSeason = Integer.valueOf(seasonNumber);
                        // A later item with a higher season takes over the map entry and the
                        // earlier item's customPosition, and that position is recorded; the item
                        // in data stays as it was. Equal, lower or non-integer seasons leave the
                        // entry alone.
                        if (intSeason > intExistingSeason) {
                            int position = existingItem.optInt("customPosition");
                            nonSerieTitles.add(position);
                            JSONHelper.put(item, "customPosition", position);
                            relevantContent.put(seasonTitle, item);
                        }
                    }
                }
            }

            // Final Re-Ordering
            if (nonSerieTitles.size() > 0) {
                for (int i = 0; i < nonSerieTitles.size(); i++) {
                    int position = nonSerieTitles.get(i);
                    if (position < data.length()) {
                        JSONObject item = data.optJSONObject(position);
                        model.data = item;
                        String movieTitle = model.getContentName();
                        String seasonTitle = model.excludeNameFromSeason(movieTitle);
                        // find relevant item to replace with
                        if (relevantContent.containsKey(seasonTitle)) {
                            JSONObject relevantItem = relevantContent.get(seasonTitle);
                        }
                    }
                }
            }

            // The more cell is added only when there was at least one item; an empty input gives
            // an empty row.
            JSONObject moreCell = new JSONObject();
            JSONHelper.put(moreCell, "id", "clubs");
            JSONHelper.put(moreCell, "serviceId", HomeClubsService.class.getSimpleName());
            JSONHelper.put(moreCell, "icon", D.getResourceId("clubs_60"));
            JSONHelper.put(moreCell, "cellName", D.localize("full_catalogue"));
            JSONHelper.put(moreCell, "isLastCell", true);
            JSONHelper.put(data, moreCell);
        }

        // dataArray is set even when empty, so a later loadContent with a delegate reports
        // finished without fetching again.
        dataArray = data;
        if (delegate != null)
            delegate.serviceDidFinishLoading();
    }
}
