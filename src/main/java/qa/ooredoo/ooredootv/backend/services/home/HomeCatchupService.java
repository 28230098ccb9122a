/*
 * Builds the home catch-up row: the recommender's items if it returns any, otherwise the first
 * program of each catch-up channel over the last two days, followed in both cases by a "full
 * catalogue" cell. The recommender is asked first, and only a null or empty answer starts the
 * program guide request over the catch-up channel ids. The recommender request is kept in
 * urlLoader so abort() can cancel it.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.recommender.Recommender;

public class HomeCatchupService extends AbstractService {

    public boolean mUseRecommender = false;

    @Override
    public void loadContent() {
        if (delegate != null)
            delegate.serviceWillStartLoading();

        Recommender recommender = BackendProxy.getInstance().mRecommender;

        if (dataArray != null && delegate != null)
            delegate.serviceWillStartLoading();

        // computing fetch interval
        Date end = new Date();
        // The fallback window runs from two days before now up to now.
        final Date start = DateHelper.addDateDays(end, -2);

        final JSONArray catchupChannelsList = BackendProxy.getInstance().mChannelsManager.mCatchupChannelsList;
        // Without a catch-up channel list nothing is requested, and the delegate is told loading
        // finished.
        if (catchupChannelsList == null) {
            if (delegate != null)
                delegate.serviceDidFinishLoading();
            return;
        }

        // channel ids list
        final JSONArray channelsId = new JSONArray();
        // The shared ContentModel serves as a reader: its data is set to each channel in turn so
        // getChannelId reads that channel, and it is left holding the last one.
        ContentModel model = ContentModel.getSharedModel();
        for (int i = 0; i < catchupChannelsList.length(); i++) {
            try {
                model.data = catchupChannelsList.getJSONObject(i);
                channelsId.put(model.getChannelId());
            } catch (JSONException e) {
                // A channel that fails to parse is left out of the id list.
                e.printStackTrace();
            }
        }

        abort();
        urlLoader = recommender.loadHomeCatchupContent(new OnArrayResult() {
            @Override
            public void onResult(JSONArray array) {
                urlLoader = null;
                JSONArray relevant = new JSONArray();
                // Recommender items are copied in order and the more cell is appended, so the row
                // has one entry more than the recommendations.
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONHelper.put(relevant, array.optJSONObject(i));
                    }
                    JSONObject moreCell = new JSONObject();
                    JSONHelper.put(moreCell, "id", "catchup");
                    JSONHelper.put(moreCell, "serviceId", HomeCatchupService.class.getSimpleName());
                    JSONHelper.put(moreCell, "icon", D.getResourceId("catch_up_60"));
                    JSONHelper.put(moreCell, "cellName", D.localize("full_catalogue"));
                    JSONHelper.put(moreCell, "isLastCell", true);
                    JSONHelper.put(relevant, moreCell);

                    dataArray = relevant;
                    if (delegate != null)
                        delegate.serviceDidFinishLoading();
                } else {
                    // Fallback over all catch-up channel ids; on failure dataArray keeps its
                    // earlier value and loading is still reported finished.
                    BackendProxy.getInstance().mProgramGuideManager.getProgramsInDateInterval(channelsId, start, end, 2, -1, 1, null, new OnDataLoaded() {
                        @Override
                        public void onSuccess(JSONArray newPrograms, JSONObject catchUpData) {
                            dataArray = renderData(newPrograms);
                            if (dataArray != null && delegate != null)
                                delegate.serviceDidFinishLoading();
                        }

                        @Override
                        public void onFailure() {
                            if (delegate != null)
                                delegate.serviceDidFinishLoading();
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Takes the first program of each channel's list, skipping channels without programs, and
     * stops at 14 so that with the more cell the row holds at most 15 entries. Example: 20
     * channels that all have programs give 14 programs plus the more cell.
     */
    private JSONArray renderData(JSONArray newPrograms) {
        JSONArray data = new JSONArray();
        // A null input returns an empty array without the more cell.
        if (newPrograms == null)
            return data;

        for (int i = 0; i < newPrograms.length(); i++) {
            try {
                JSONArray array = newPrograms.getJSONArray(i);
                if (array != null && array.length() > 0)
                    data.put(array.get(0));

                if (data.length() == 14)
                    break;

            } catch (JSONException e) {
                // An entry that is not an array is skipped and does not count toward the 14.
                e.printStackTrace();
            }
        }

        JSONObject moreCell = new JSONObject();
        JSONHelper.put(moreCell, "id", "catchup");
        JSONHelper.put(moreCell, "serviceId", HomeCatchupService.class.getSimpleName());
        JSONHelper.put(moreCell, "icon", D.getResourceId("catch_up_60"));
        JSONHelper.put(moreCell, "cellName", D.localize("full_catalogue"));
        JSONHelper.put(moreCell, "isLastCell", true);
        JSONHelper.put(data, moreCell);
        return data;
    }
}
