/*
 * Turns a channel's catch-up list into recommendations by removing the program being shown now,
 * identified by the "id" in mCurrentProgram.
 */
package qa.ooredoo.ooredootv.backend.services.catchup;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.model.ContentModel;

public class CatchupRecommendationService extends CatchupAllProgramService {

    /**
     * Must be set before the load finishes; while it is null, the result is an empty array.
     */
    public JSONObject mCurrentProgram;

    public CatchupRecommendationService(Date startDate, Date endDate) {
        super(startDate, endDate);
    }

    @Override
    public JSONArray renderDataSource(JSONArray rawData) {
        JSONArray reduceDataArray = new JSONArray();
        if (rawData != null && rawData.length() > 0) {
            ContentModel contentModel = new ContentModel();
            if (mCurrentProgram != null) {
                String curProgramId = mCurrentProgram.optString("id");
                int lengthOfData = rawData.length();
                for (int i = 0; i < lengthOfData; i++) {
                    JSONObject dataItem = rawData.optJSONObject(i);
                    contentModel.data = dataItem;
                    String dataId = contentModel.getId();
                    // optString returns "" when there is no id, and then no item passes, so the
                    // list is empty. Otherwise every item except the one with the matching id is
                    // kept, in order.
                    if (!curProgramId.isEmpty() && !curProgramId.equals(dataId)) {
                        reduceDataArray.put(dataItem);
                    }
                }
            }
        }
        return reduceDataArray;
    }
}
