/*
 * Tracks the user's recordings and calls the backend to add, update, delete and list them. Records
 * from successful addPVR and queryPVR calls are indexed in mAllRecordsMap under a program id, or
 * under the channel id when no program id exists. addPVR also indexes its record by pvrId in
 * mPVRIdsMap. Status questions are answered from that local index by comparing each record's begin
 * and end times with the current time. updatePVR edits the cached end time after a successful
 * reply, while deletePVR leaves the cache as it is; reset empties both maps, and they are created
 * again on next use.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class RecorderManager {

    /**
     * Recording targets; addPVR sends its type only when it equals one of these two.
     */
    public static final int BOX = 1;
    public static final int CLOUD = 2;
    /**
     * Program or channel id to all recordings stored under it, in insertion order; several
     * recordings can share one key.
     */
    private HashMap<String, JSONArray> mAllRecordsMap;
    /**
     * pvrId to the record addPVR sent. It is the same object stored in mAllRecordsMap, so an edit
     * made through either map shows in both.
     */
    private HashMap<String, JSONObject> mPVRIdsMap;

    /**
     * Sends nothing and reports null when the content, its data, either time or its channel is
     * missing. The request always carries channelNo, beginTime, endTime and status; channelId,
     * programId (taken from the current program), deviceId and profileId are added only when
     * present. On retcode 0 the request object itself, extended with recordingTime and the
     * returned pvrId, becomes the local record. Any other reply, including one that does not
     * parse, is passed on without caching.
     */
    public URLLoader addPVR(final ContentModel content, final String beginTime, final String endTime, final String deviceId, final String profileId, final int status, final int type, final OnJsonResult callback) {
        final JSONObject param = new JSONObject();

        if (content == null || content.data == null || beginTime == null || endTime == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }
        final JSONObject channel = content.getChannel();

        if (channel == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }

        final String channelId = content.getChannelId();
        JSONObject currentProgram = content.getCurrentProgram();

        // Stays empty when there is no current program, which makes the record fall back to being
        // indexed by channel id.
        String programId = "";
        if (currentProgram != null) {
            programId = currentProgram.optString("id");
        }
        final String contentId = programId;

        if (channelId != null && !channelId.isEmpty()) {
            JSONHelper.put(param, "channelId", channelId);
        }
        JSONHelper.put(param, "channelNo", channel.optInt("channo"));
        if (!contentId.isEmpty()) {
            JSONHelper.put(param, "programId", contentId);
        }
        if (beginTime != null) {
            JSONHelper.put(param, "beginTime", beginTime);
        }
        if (endTime != null) {
            JSONHelper.put(param, "endTime", endTime);
        }
        if (deviceId != null) {
            JSONHelper.put(param, "deviceId", deviceId);
        }

        if (profileId != null) {
            JSONHelper.put(param, "profileId", profileId);
        }

        JSONHelper.put(param, "status", status);

        if (type == BOX || type == CLOUD) {
            JSONHelper.put(param, "type", type);
        }
        String url = BackendProxy.getInstance().backendWithPath("/AddPVR");

        // Taken when the request is sent, so recordingTime is the send time, not the reply time.
        final Date now = new Date();
        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (json != null && json.has("retcode") && json.optInt("retcode") == 0) {
                    //store the record in a map
                    if (mAllRecordsMap == null) {
                        mAllRecordsMap = new HashMap<>();
                    }
                    String id = json.optString("pvrId");
                    JSONHelper.put(param, "recordingTime", DateHelper.stringFromDate(now));
                    JSONHelper.put(param, "pvrId", id);

                    // With neither a program id nor a channel id the key stays empty and
                    // addRecordToMap skips the record, though it is still stored by pvrId.
                    String idToBeAdded = "";

                    if (!contentId.isEmpty()) {
                        idToBeAdded = contentId;
                    } else if (channelId != null && !channelId.isEmpty()) {
                        idToBeAdded = channelId;
                    }
                    addRecordToMap(param, idToBeAdded);

                    if (mPVRIdsMap == null) {
                        mPVRIdsMap = new HashMap<>();
                    }
                    mPVRIdsMap.put(id, param);

                    if (callback != null) {
                        callback.onResult(json);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(json);
                    }
                }
            }
        });
    }

    /**
     * Appends to the key's existing array or starts a new one; empty keys and null records are
     * ignored.
     */
    private void addRecordToMap(JSONObject record, String contentId) {
        if (contentId == null || contentId.isEmpty() || record == null) {
            return;
        }
        if (mAllRecordsMap == null) {
            mAllRecordsMap = new HashMap<>();
        }
        JSONArray recordArray = new JSONArray();

        if (mAllRecordsMap.containsKey(contentId)) {
            recordArray = mAllRecordsMap.get(contentId);
        }
        recordArray.put(record);
        mAllRecordsMap.put(contentId, recordArray);
    }

    /**
     * True when any record is stored under the id, whatever its status, including failed or
     * finished ones.
     */
    public boolean isContentInRecord(final String contentId) {
        if (mAllRecordsMap == null || !mAllRecordsMap.containsKey(contentId)) {
            return false;
        }
        JSONArray recordArray = mAllRecordsMap.get(contentId);
        if (recordArray != null && recordArray.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the key for status lookups: the content id if records exist under it, else the channel
     * id if records exist under that, else the content id. Null content or data gives null.
     */
    public String getContentIdFromRecord(final ContentModel content) {
        if (content == null || content.data == null) {
            return null;
        }
        String contentId = content.getContentId();
        String channelId = content.getChannelId();

        if (mAllRecordsMap == null) {
            return contentId;
        }
        if (mAllRecordsMap.containsKey(contentId)) {
            return contentId;
        } else if (mAllRecordsMap.containsKey(channelId)) {
            return channelId;
        } else {
            return contentId;
        }
    }

    /**
     * Returns RECORDING as soon as any record is recording; otherwise the status of the last
     * non-null record checked wins. Example: [recorded, scheduled] gives SCHEDULED, while
     * [scheduled, recorded] gives RECORDED. No records under the id gives NOT_RECORDED.
     */
    public RecorderStatus getRecorderStatus(final String contentId) {
        RecorderStatus status = RecorderStatus.NOT_RECORDED;

        if (mAllRecordsMap == null || !mAllRecordsMap.containsKey(contentId)) {
            return status;
        }
        JSONArray recordArray = mAllRecordsMap.get(contentId);
        // One timestamp for the whole loop, so all records are compared against the same instant.
        Date now = new Date();

        if (recordArray == null) {
            return status;
        }
        int len = recordArray.length();
        JSONObject child;
        for (int ic = 0; ic < len; ic++) {
            child = recordArray.optJSONObject(ic);
            if (child != null) {
                status = checkRecordStatus(child, now);
                if (status == RecorderStatus.RECORDING) {
                    return status;
                }
            }
        }
        return status;
    }

    /**
     * Same scan as getRecorderStatus, but returns the first record that is currently recording, or
     * null.
     */
    public JSONObject getRecordingNowContent(final String contentID) {
        RecorderStatus status = RecorderStatus.NOT_RECORDED;

        if (mAllRecordsMap == null || !mAllRecordsMap.containsKey(contentID)) {
            return null;
        }
        JSONArray recordArray = mAllRecordsMap.get(contentID);
        Date now = new Date();

        if (recordArray == null) {
            return null;
        }
        int len = recordArray.length();
        JSONObject child;
        for (int ic = 0; ic < len; ic++) {
            child = recordArray.optJSONObject(ic);
            if (child != null) {
                status = checkRecordStatus(child, now);
                if (status == RecorderStatus.RECORDING) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * A record missing its begin or end time is UNKNOWN, as is one whose times do not parse. A
     * stored status of 2 is reported as FAILED before the parsed dates are tested, so it wins over
     * the time window. Comparisons are strict: with begin 10:00 and end 11:00, 10:30 gives
     * RECORDING, 11:30 RECORDED and 09:00 SCHEDULED. A time of exactly 10:00 or 11:00 matches no
     * branch and gives UNKNOWN.
     */
    private RecorderStatus checkRecordStatus(JSONObject record, Date currentTime) {
        if (record == null || !record.has("beginTime") || !record.has("endTime")) {
            return RecorderStatus.UNKNOWN;
        }
        String beginDate = record.optString("beginTime");
        String endDate = record.optString("endTime");

        Date begin = DateHelper.dateFromString(beginDate);
        Date end = DateHelper.dateFromString(endDate);

        if (record.optInt("status") == 2) {
            return RecorderStatus.FAILED;
        }

        if (begin == null || end == null || currentTime == null) {
            return RecorderStatus.UNKNOWN;
        }

        if (currentTime.after(begin) && currentTime.before(end)) {
            return RecorderStatus.RECORDING;
        } else if (currentTime.after(end)) {
            return RecorderStatus.RECORDED;
        } else if (currentTime.before(begin)) {
            return RecorderStatus.SCHEDULED;
        } else {
            return RecorderStatus.UNKNOWN;
        }
    }

    /**
     * The callback, when given, gets the parsed reply (null if it does not parse) before any local
     * change. Local records change only when a callback was given and the reply has retcode 0.
     * Then only endTime is rewritten: in the pvrId entry, and in the first matching record of each
     * key's array. beginTime stays as it was.
     */
    public URLLoader updatePVR(final String pvrId, final String begin, final String end, final OnJsonResult callback) {
        String url = BackendProxy.serverUrlWithPath("/UpdatePVR");

        final JSONObject params = new JSONObject();
        JSONHelper.put(params, "pvrId", pvrId);
        JSONHelper.put(params, "beginTime", begin);
        JSONHelper.put(params, "endTime", end);

        return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(json);
                    if (json != null && json.has("retcode")) {
                        if (json.optInt("retcode") == 0) {
                            //edit the pvr global after it has been modified
                            JSONObject pvrRecord = mPVRIdsMap != null ? mPVRIdsMap.get(pvrId) : null;
                            if (pvrRecord != null && pvrRecord.has("endTime")) {
                                JSONHelper.put(pvrRecord, "endTime", end);
                            }
                            if (mAllRecordsMap != null && mAllRecordsMap.size() > 0) {
                                Set<String> keys = mAllRecordsMap.keySet();
                                for (String key : keys) {
                                    JSONArray array = mAllRecordsMap.get(key);
                                    if (array != null && array.length() > 0) {
                                        int len = array.length();
                                        JSONObject child;
                                        for (int ic = 0; ic < len; ic++) {
                                            child = array.optJSONObject(ic);
                                            if (child != null && child.has("pvrId")) {
                                                if (child.optString("pvrId").equals(pvrId)) {
                                                    //update its end time
                                                    JSONHelper.put(child, "endTime", end);

                                                    JSONObject originalRecord = mPVRIdsMap.get(pvrId);
                                                    if (originalRecord != null) {
                                                        JSONHelper.put(originalRecord, "endTime", end);
                                                    }
                                                    // Stops scanning this key's array at the first
                                                    // match; the arrays of other keys are still scanned.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Only forwards the parsed reply. The local maps keep the deleted record, so status checks
     * still see it until reset.
     */
    public URLLoader deletePVR(final String pvrId, final OnJsonResult callback) {
        String url = BackendProxy.getInstance().backendWithPath("/DeletePVR");

        final JSONObject params = new JSONObject();
        JSONHelper.put(params, "pvrId", pvrId);

        return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject json = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(json);
                }
            }
        });
    }

    /**
     * Requests the recording list with the fixed count, offset and status filter shown. A null
     * reply, an unparseable reply, a reply without pvrlist, or a null callback all cache nothing,
     * and a given callback receives null. Otherwise each record is appended under its programId,
     * or under its channelId when programId is empty, and the whole list is passed to the
     * callback. Records are added to whatever the map already holds. mPVRIdsMap is created but not
     * filled here, so getRecordByPVRId finds only records made through addPVR.
     */
    public URLLoader queryPVR(final OnArrayResult callback) {

        String url = BackendProxy.serverUrlWithPath("/QueryPVR");

        final JSONObject param = new JSONObject();
        try {
            param.put("count", -1);
            param.put("offset", -1);
            param.put("status", "-2,-1,0,1,2");
        } catch (JSONException e) {
            // The callback is not called on this path.
            return null;
        }

        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } else {
                    JSONObject json = JSONHelper.parse(result);
                    if (json == null || callback == null || !json.has("pvrlist")) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    } else {
                        if (mPVRIdsMap == null) {
                            mPVRIdsMap = new HashMap<>();
                        }


                        //store the records in a map based on programId or channelId
                        if (mAllRecordsMap == null) {
                            mAllRecordsMap = new HashMap<>();
                        }

                        JSONArray records = JSONHelper.getJSONArray(json, "pvrlist");
                        Date now = new Date();

                        int len = records.length();
                        JSONObject record;

                        for (int ic = 0; ic < len; ic++) {
                            record = records.optJSONObject(ic);

                            String beginTime = record.optString("beginTime");
                            String endTime = record.optString("endTime");
                            String programId = record.optString("programId");
                            String channelId = record.optString("channelId");
                            String pvrId = record.optString("pvrId");

                            Date begin = DateHelper.dateFromString(beginTime);
                            Date end = DateHelper.dateFromString(endTime);

                            String idToBeAdded = "";

                            if (!programId.isEmpty()) {
                                idToBeAdded = programId;
                            } else if (!channelId.isEmpty()) {
                                idToBeAdded = channelId;
                            }
                            addRecordToMap(record, idToBeAdded);
                        }
                        callback.onResult(records);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Returns the stored object itself, so a change made to it also shows in mAllRecordsMap for
     * records created by addPVR.
     */
    public JSONObject getRecordByPVRId(String pvrId) {
        if (mPVRIdsMap == null || !mPVRIdsMap.containsKey(pvrId)) {
            return null;
        }
        return mPVRIdsMap.get(pvrId);
    }

    /**
     * Clears and drops both maps; lookups then report nothing stored until addPVR or queryPVR
     * fills them again.
     */
    public void reset() {
        if (mAllRecordsMap != null) {
            mAllRecordsMap.clear();
        }
        if (mPVRIdsMap != null) {
            mPVRIdsMap.clear();
        }
        mAllRecordsMap = null;
        mPVRIdsMap = null;
    }


    /**
     * checkRecordStatus yields every value except NOT_RECORDED, which getRecorderStatus returns
     * when no record exists for the id.
     */
    public static enum RecorderStatus {
        RECORDING, FAILED, RECORDED, NOT_RECORDED, SCHEDULED, UNKNOWN
    }
}
