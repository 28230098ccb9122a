/*
 * Narrows a channel's catch-up programs to those that start after a cutoff computed by
 * DateHelper.editDateHours(now, -12), keeping their original order.
 */
package qa.ooredoo.ooredootv.backend.services.catchup;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.model.ContentModel;

public class CatchupMostViewService extends CatchupAllProgramService {
    public CatchupMostViewService(Date startDate, Date endDate) {
        super(startDate, endDate);
    }

    @Override
    public JSONArray renderDataSource(JSONArray rawData) {
        JSONArray reduceDataArray = new JSONArray();
        if (rawData != null && rawData.length() > 0) {
            int lengthOfData = rawData.length();
            // One ContentModel is reused as a reader: each item is set into its data field before
            // getStartDate() is read.
            ContentModel contentModel = new ContentModel();
            Date now = new Date();
            Date last12Hours = DateHelper.editDateHours(now, -12);
            for (int i = 0; i < lengthOfData; i++) {
                JSONObject dataItem = rawData.optJSONObject(i);
                contentModel.data = dataItem;
                Date startDate = contentModel.getStartDate();
                // Items with no start date are dropped, and so are items starting exactly at the
                // cutoff, because after() is strict.
                if (startDate != null) {
                    if (startDate.after(last12Hours)) {
                        reduceDataArray.put(contentModel.data);
                    }
                }
            }
        }
        return reduceDataArray;
    }
}
