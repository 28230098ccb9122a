/*
 * Builds seven date entries for choosing a catch-up day without making any request: today and the
 * six days before it. Each entry is a JSON object whose "date" holds the time formatted as
 * yyyy-MM-dd HH:mm:ss.
 */
package qa.ooredoo.ooredootv.backend.services.catchup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class CatchupDateOfDiffusionService extends AbstractService {
    @Override
    public void loadContent() {
        if (delegate != null) {
            delegate.serviceWillStartLoading();
        }
        try {
            JSONArray dataSource = new JSONArray();
            List<String> labelBtns = loadLabelButton();
            for (String item : labelBtns) {
                JSONObject dataItem = new JSONObject();
                dataItem.put("date", item);
                dataSource.put(dataItem);
            }
            dataArray = dataSource;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (delegate != null) {
            delegate.serviceDidFinishLoading();
        }
    }

    private List<String> loadLabelButton() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        List<String> result = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        // Each step goes back one calendar day but keeps the current time of day. reverse() then
        // puts the oldest entry first, so index 0 is six days ago and index 6 is now.
        for (int i = 0; i < 7; i++) {
            result.add(formatter.format(cal.getTime()));
            cal.add(Calendar.DATE, -1);
        }
        Collections.reverse(result);
        return result;
    }
}
