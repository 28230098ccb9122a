/*
 * Serves one row of catch-up channels per category, built from data grouped in memory rather than
 * from a request of its own. groupingChannelsByCategories() must be called first with the channel
 * list. loadContent() and hasData() then select the group for mSectionId.
 */
package qa.ooredoo.ooredootv.backend.services.catchup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class CatchupRowService extends AbstractService {

    private JSONArray mCatchupChannels;

    private Map<String, JSONArray> mappingData;

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void loadContent() {
        // A dataArray that is already filled is treated as cached: the delegate gets only the
        // finish call and no lookup is done.
        if (dataArray != null && delegate != null) {
            delegate.serviceDidFinishLoading();
            return;
        }
        if (delegate != null) {
            delegate.serviceWillStartLoading();
        }
        dataArray = mappingData.get(mSectionId);
        if (dataArray != null && delegate != null) {
            delegate.serviceDidFinishLoading();
        }
        // When the section has no group, the no-data delegate is told instead, and the main
        // delegate never gets a finish call.
        if (dataArray == null && mNoDataDelegate != null) {
            mNoDataDelegate.serviceHasNoData(this);
        }
    }

    public void groupingChannelsByCategories(JSONArray catchupChannels) {
        mCatchupChannels = catchupChannels;
        // Each call replaces the whole map, so groups from an earlier list are dropped. A null
        // list leaves the map empty rather than null.
        mappingData = new HashMap<>();
        if (mCatchupChannels == null) {
            return;
        }
        for (int channelIndex = 0; channelIndex < mCatchupChannels.length(); channelIndex++) {
            try {
                JSONObject channel = (JSONObject) mCatchupChannels.get(channelIndex);
                if (channel.has("categoryIds")) {
                    JSONArray categoryIds = channel.getJSONArray("categoryIds");
                    for (int categoryIndex = 0; categoryIndex < categoryIds.length(); categoryIndex++) {
                        String categoryKey = categoryIds.optString(categoryIndex);
                        if (mappingData.get(categoryKey) == null) {
                            mappingData.put(categoryKey, new JSONArray());
                        }

                        // A channel goes into every category it lists, so categoryIds ["3","7"]
                        // adds it to both rows. optString also turns a numeric id 3 into the key
                        // "3".
                        mappingData.get(categoryKey).put(channel);
                    }
                }
            } catch (JSONException e) {
                // A malformed categoryIds value skips only that channel; the loop goes on to the
                // next one.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean hasData() {
        return mappingData.get(mSectionId) != null;
    }
}
