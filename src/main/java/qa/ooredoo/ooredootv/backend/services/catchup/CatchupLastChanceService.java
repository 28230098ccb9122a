package qa.ooredoo.ooredootv.backend.services.catchup;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatchupLastChanceService extends CatchupAllProgramService {
    public CatchupLastChanceService(Date startDate, Date endDate) {
        super(startDate, endDate);
    }

    @Override
    public JSONArray renderDataSource(JSONArray rawData) {
        JSONArray reduceDataArray = new JSONArray();
        if (rawData != null && rawData.length() > 0) {
            int numberItem = 0;
            int lengthOfData = rawData.length();
            if (lengthOfData >= 5) {
                numberItem = 5;
            } else {
                numberItem = lengthOfData;
            }
            // Walks from the end, so the last five items (or all, if fewer) come out newest index first. For example,
            // 8 items give indices 7, 6, 5, 4, 3. Null entries are skipped, so fewer than five may
            // result.
            for (int i = lengthOfData - 1; i >= lengthOfData - numberItem; i--) {
                JSONObject dataItem = rawData.optJSONObject(i);
                if (dataItem != null) {
                    reduceDataArray.put(dataItem);
                }
            }
        }
        return reduceDataArray;
    }
}
