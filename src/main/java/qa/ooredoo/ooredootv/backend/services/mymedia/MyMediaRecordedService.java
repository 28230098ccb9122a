/*
 * Lists PVR programs in two stages. First the recorder manager's PVR query returns records, which
 * are filtered by recorder status and record type into program id stubs. Then the content details
 * manager loads full details for those stubs into dataArray. mIsScheduled picks which statuses
 * count, so subclasses set it before calling loadContent. urlLoader holds whichever request is
 * pending, so a new load aborts it.
 */
package qa.ooredoo.ooredootv.backend.services.mymedia;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.RecorderManager;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class MyMediaRecordedService extends AbstractService {

    /**
     * Only records whose "type" equals this value are kept.
     */
    public static final int RECORD_TYPE = 2;

    /**
     * When true, only SCHEDULED records are kept; when false, RECORDING or RECORDED ones are.
     */
    protected boolean mIsScheduled;

    /**
     * Maps each kept programId to its raw PVR record. The map is rebuilt on every query response,
     * so it always matches the current dataArray.
     */
    protected HashMap<String, JSONObject> mRequestedRecords;

    /**
     * Left empty so the base initialisation does not run for this service.
     */
    @Override
    public void init() {
    }

    @Override
    public void loadContent() {
        // Cached data is reused only when a delegate is present; with no delegate the PVR query
        // runs again.
        if (dataArray != null && delegate != null) {
            delegate.serviceDidFinishLoading();
            return;
        }

        if (delegate != null) {
            delegate.serviceWillStartLoading();
        }

        if (urlLoader != null) {
            urlLoader.abort();
        }

        final MyMediaRecordedService self = this;
        final RecorderManager recorderManager = BackendProxy.getInstance().mRecorderManager;

        urlLoader = recorderManager.queryPVR(new OnArrayResult() {
            @Override
            public void onResult(JSONArray response) {
                // A null response returns without calling the delegate, so a loading indicator
                // started above stays on.
                urlLoader = null;
                if (response == null) return;

                // NO DATA
                if (response.length() == 0) {
                    if (delegate != null) delegate.serviceDidFinishLoading();
                    if (mNoDataDelegate != null) mNoDataDelegate.serviceHasNoData(self);
                    return;
                }

                int len = response.length();
                JSONArray result = new JSONArray();
                mRequestedRecords = new HashMap<String, JSONObject>();
                for (int i = 0; i < len; i++) {
                    JSONObject record = response.optJSONObject(i);
                    String programId = record.optString("programId");
                    RecorderManager.RecorderStatus status = recorderManager.getRecorderStatus(programId);
                    if (mIsScheduled) {
                        // The no-data message is chosen inside the loop, so it is only set when at
                        // least one record arrived.
                        mNoDataMessage = DOld.localize("no_scheduled");
                        if (status == RecorderManager.RecorderStatus.SCHEDULED) {
                            // Example: with mIsScheduled true, the record {programId:"p1", type:2}
                            // whose status is SCHEDULED becomes {"id":"p1","type":"PROGRAM"} and
                            // is stored under "p1".
                            if (record.has("type") && record.optInt("type") == RECORD_TYPE) {
                                JSONObject programObj = new JSONObject();
                                JSONHelper.put(programObj, "id", programId);
                                JSONHelper.put(programObj, "type", "PROGRAM");
                                result.put(programObj);
                                mRequestedRecords.put(programId, record);
                            }
                        }
                    } else {
                        mNoDataMessage = DOld.localize("no_recorded");
                        if (status == RecorderManager.RecorderStatus.RECORDING || status == RecorderManager.RecorderStatus.RECORDED) {
                            if (record.has("type") && record.optInt("type") == RECORD_TYPE) {
                                JSONObject programObj = new JSONObject();
                                JSONHelper.put(programObj, "id", programId);
                                JSONHelper.put(programObj, "type", "PROGRAM");
                                result.put(programObj);
                                mRequestedRecords.put(programId, record);
                            }
                        }
                    }
                }

                BackendProxy backend = BackendProxy.getInstance();
                // The detail request replaces urlLoader, so a later abort cancels this stage too;
                // an empty stub list is still sent.
                urlLoader = backend.mContentDetailsManager.loadContentDetails(result, new OnArrayResult() {
                    @Override
                    public void onResult(JSONArray response) {
                        // annotateWithRecordFlag runs after filtering, so it sees the final
                        // dataArray. The finish callback fires whether or not the result is empty.
                        dataArray = filterData(response);
                        annotateWithRecordFlag();
                        if (dataArray == null || dataArray.length() == 0) {
                            if (mNoDataDelegate != null) mNoDataDelegate.serviceHasNoData(self);
                        }
                        if (delegate != null)
                            delegate.serviceDidFinishLoading();
                    }
                });
            }
        });
    }


    /**
     * Empty hook, called after details are loaded, for subclasses that decorate dataArray using
     * mRequestedRecords.
     */
    protected void annotateWithRecordFlag() {
    }

}
