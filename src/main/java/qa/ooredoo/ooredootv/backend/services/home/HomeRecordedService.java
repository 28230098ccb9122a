/*
 * Builds the home recordings row. It queries the PVR, turns each recording's programId into a
 * PROGRAM id/type entry, loads content details for those entries and stores the filtered details.
 * An empty PVR result goes to mNoDataDelegate instead, and there is no cache check, so every load
 * queries again.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class HomeRecordedService extends AbstractService {

    @Override
    public void loadContent() {
        if(delegate != null)
            delegate.serviceWillStartLoading();

        // Captured because inside the anonymous callback this refers to the callback, while
        // serviceHasNoData needs the service.
        final HomeRecordedService self = this;
        BackendProxy.getInstance().mRecorderManager.queryPVR(new OnArrayResult() {
            @Override
            public void onResult(JSONArray array) {
                if(array == null || array.length() <= 0)
                {
                    // After the no-data report, control falls through to the finish call below,
                    // and dataArray keeps its previous value.
                    if(mNoDataDelegate != null)
                        mNoDataDelegate.serviceHasNoData(self);
                }
                else
                {
                    JSONArray programs = new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject program = new JSONObject();
                        // Each request entry keeps only the program id and a fixed PROGRAM type;
                        // other recording fields are not sent.
                        JSONHelper.put(program, "id", array.optJSONObject(i).optString("programId"));
                        JSONHelper.put(program, "type", "PROGRAM");
                        programs.put(program);
                    }
                    BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(programs, new OnArrayResult() {
                        @Override
                        public void onResult(JSONArray details) {
                            dataArray = filterData(details);
                            if(delegate != null)
                                delegate.serviceDidFinishLoading();
                        }
                    });
                    // Returning here stops the finish call below from running before the details
                    // arrive; the details callback makes that call instead.
                    return;
                }

                if(delegate != null)
                    delegate.serviceDidFinishLoading();
            }
        });

    }
}
