/*
 * Fetches the program guide of one channel for the next 24 hours and stores that channel's program
 * list as the service data. While mChannelId is null nothing happens, not even the loading
 * callback. Only one guide request is live at a time: an earlier one is aborted before a new one
 * starts, and each callback clears the field.
 */
package qa.ooredoo.ooredootv.backend.services.contentDetails;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ProgramGuideProcess;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class ProgramRecommendationService extends AbstractService {

    ProgramGuideProcess programGuideProcess;

    @Override
    public void loadContent() {
        if (mChannelId != null) {

            if (delegate != null)
                delegate.serviceWillStartLoading();

            Date firstProgram = new Date();
            // 86400000 ms is 24 hours, so the window runs from now to the same time tomorrow.
            Date lastDate = new Date(firstProgram.getTime() + 86400000L);

            JSONArray array = new JSONArray();
            array.put(mChannelId);

            if (programGuideProcess != null) {
                programGuideProcess.abort();
                programGuideProcess = null;
            }
            programGuideProcess = BackendProxy.getInstance().mProgramGuideManager.getProgramsInDateInterval(array, firstProgram, lastDate, 0, 1, 1, null, new OnDataLoaded() {
                @Override
                public void onSuccess(JSONArray data, JSONObject catchUpData) {
                    programGuideProcess = null;
                    // Only one channel id was sent, so index 0 holds its program list.
                    dataArray = data.optJSONArray(0);
                    if (delegate != null)
                        delegate.serviceDidFinishLoading();
                }

                @Override
                public void onFailure() {
                    // dataArray keeps its earlier value, but the delegate is still told loading
                    // finished.
                    programGuideProcess = null;
                    if (delegate != null)
                        delegate.serviceDidFinishLoading();
                }
            }, null);
        }
    }
}
