/*
 * Pages the program guide of a channel list over one day, 15 channels per request, and builds for
 * each channel a row of its programs padded to cover the whole day window. fetchPrograms sets the
 * channels and window, resets paging through cancelFetching and asks for the first page; loadMore
 * asks for the next page when none is in flight. Each page's rows are appended to
 * currentLoadedChannels and announced with serviceDataUpdate. startIndex, mLoading and loader are
 * shared by these calls and the callbacks, and currentLoadedChannels is only created by
 * cancelFetching, so fetchPrograms or reset must run before loadMore.
 */
package qa.ooredoo.ooredootv.backend.services.epg;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ProgramGuideProcess;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.utils.Logger;

public class ProgramGuideService extends AbstractService {

    /**
     * Millisecond copies of the window bounds; the filler entries are sized against them.
     */
    public Long startDateTime;
    public Long endDateTime;
    public ProgramGuideProcess loader;
    public Boolean mLoading;
    public JSONArray currentLoadedChannels;
    public Date startDate;
    public Date endDate;
    JSONObject programs;
    private JSONArray channelsList;
    private Date requestedDate;
    private int requestLength;
    /**
     * Index in channelsList of the next channel to request; it advances by one per channel taken
     * and is rewound when a page fails.
     */
    private int startIndex;

    @Override
    protected void init() {
        super.init();
        mLoading = false;
    }

    public void fetchPrograms(JSONArray channels, Date requestedDate) {
        channelsList = channels;
        this.requestedDate = requestedDate;

        // Both bounds are edits of the same requested date (0,0,0 and 23,59,0), so every page of
        // one fetch shares one window.
        startDate = DateHelper.editDate(this.requestedDate, 0, 0, 0);
        endDate = DateHelper.editDate(this.requestedDate, 23, 59, 0);
        startDateTime = startDate.getTime();
        endDateTime = endDate.getTime();

        // Aborts a running page and resets paging before the first page, so rows from an earlier
        // channel list or day are not mixed in.
        cancelFetching();
        fetchNextBatch();
    }

    public void loadMore() {
        if (!mLoading) {
            fetchNextBatch();
        }
    }

    private void fetchNextBatch() {
        // Returns when offline or while a page is in flight. mLoading is cleared in onSuccess,
        // onFailure and cancelFetching.
        if(mLoading || !Router.getInstance().isConnectedToInternet()) {
            return;
        }
        mLoading = true;
        Logger.d("ProgramGuideService", "fetchNextBatch");
        JSONArray idList = new JSONArray();
        final JSONArray channelList = new JSONArray();
        try {
            if (channelsList != null) {
                // Takes up to requestLength channels from startIndex. Example with 40 channels:
                // pages cover indexes 0-14, 15-29 and 30-39, and a fourth call finds no channel
                // left.
                for (int i = 0; (startIndex < channelsList.length()) && i < requestLength; i++) {
                    JSONObject entry = channelsList.getJSONObject(startIndex);
                    idList.put(channelsList.getJSONObject(startIndex).getString("id"));
                    channelList.put(entry);
                    startIndex++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When no id was collected no request is sent and mLoading stays true, so later loadMore
        // calls do nothing until cancelFetching clears it.
        if (idList.length() > 0) {
            BackendProxy mBackendProxy = BackendProxy.getInstance();
            if (delegate != null)
                delegate.serviceWillStartLoading();
            loader = mBackendProxy.mProgramGuideManager.getProgramsInDateInterval(idList, startDate, endDate, 2, -1, 1, null, new OnDataLoaded() {

                @Override
                public void onSuccess(JSONArray newPrograms, JSONObject catchUpData) {
                    mLoading = false;
                    if (newPrograms != null) {
                            // Rows are built only when the response holds one program list per
                            // requested channel, matched by index; otherwise the page adds nothing
                            // and sends no serviceDataUpdate.
                            if (newPrograms.length() == channelList.length()) {
                                for (int i = 0; i < idList.length(); i++) {
                                    try {

                                    JSONObject data = new JSONObject();
                                    JSONArray programsArray = newPrograms.getJSONArray(i);
                                    //Filter start and end epg points
                                    if (programsArray.length() > 0) {
                                        //Compare with the last program
                                        JSONObject endObj = programsArray.getJSONObject(programsArray.length() - 1);
                                        // Programs without numeric startDate/endDate get them
                                        // parsed from their starttime/endtime strings.
                                        if (!endObj.has("startDate") || !endObj.has("endDate")) {
                                            endObj.put("startDate", DateHelper.dateToLong(endObj.getString("starttime")));
                                            endObj.put("endDate", DateHelper.dateToLong(endObj.getString("endtime")));
                                        }
                                        // A gap after the last program gets a placeholder (empty
                                        // name, id "-1") up to the window end. Example: window
                                        // 00:00-23:59 with programs 06:00-22:00 yields fillers
                                        // 00:00-06:00 and 22:00-23:59.
                                        if (endObj.getLong("endDate") < endDateTime){
                                            JSONObject endPoint = new JSONObject();
                                            endPoint.put("startDate", endObj.getLong("endDate"));
                                            endPoint.put("endDate", endDateTime);
                                            endPoint.put("name", "");
                                            endPoint.put("id", "-1");
                                            programsArray.put(endPoint); //Add empty end programm
                                        }

                                        //Compare with the first program
                                        JSONObject startObj = programsArray.getJSONObject(0);
                                        if (!startObj.has("startDate") || !startObj.has("endDate")) {
                                            startObj.put("startDate", DateHelper.dateToLong(startObj.getString("starttime")));
                                            startObj.put("endDate", DateHelper.dateToLong(startObj.getString("endtime")));
                                        }
                                        // A gap before the first program needs a new array with
                                        // the placeholder first, since JSONArray only appends; the
                                        // end filler added above is copied along.
                                        if (startObj.getLong("startDate") > startDateTime){
                                            JSONObject endPoint = new JSONObject();
                                            endPoint.put("startDate", startDateTime);
                                            endPoint.put("endDate", startObj.getLong("startDate"));
                                            endPoint.put("name", "");
                                            endPoint.put("id", "-1");
                                            JSONArray tmpArray = new JSONArray();
                                            tmpArray.put(endPoint); //Add empty start programm
                                            for(int j = 0; j < programsArray.length(); j++) {
                                                tmpArray.put(programsArray.getJSONObject(j));
                                            }
                                            programsArray = tmpArray;
                                        }
                                    } else {
                                        // A channel with no programs gets one placeholder covering
                                        // the whole window, so every row has at least one entry.
                                        JSONObject endPoint = new JSONObject();
                                        endPoint.put("startDate", startDateTime);
                                        endPoint.put("endDate", endDateTime);
                                        endPoint.put("name", "");
                                        endPoint.put("id", "-1");
                                        programsArray.put(endPoint); //Add empty whole-day programm
                                    }

                                    data.put("programs", programsArray);
                                    data.put("channel", channelList.getJSONObject(i));
                                    currentLoadedChannels.put(data);
                                    } catch (JSONException e) {
                                        // A JSON error drops only this channel's row; the rest of
                                        // the page is still added.
                                        e.printStackTrace();
                                    }
                                }

                                if (delegate != null)
                                    delegate.serviceDataUpdate();
                            }
                    }
                }

                @Override
                public void onFailure() {
                    // The page's channels are asked for again by the next loadMore.
                    startIndex -= channelList.length();
                    // Clearing mLoading lets the next loadMore retry the rewound channels;
                    // serviceDataUpdate still goes out with the rows loaded so far.
                    mLoading = false;
                    if (delegate != null)
                        delegate.serviceDataUpdate();
                }

            }, null);
        }
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void reset() {
        super.reset();
        // Besides the base reset, stops paging and empties the program guide manager's cache
        // through resetCache.
        cancelFetching();
        BackendProxy mBackendProxy = BackendProxy.getInstance();
        mBackendProxy.mProgramGuideManager.resetCache();
    }

    /**
     * Aborts the running page, if any, and restores paging: page size 15, first channel, nothing
     * in flight, and a new empty row list.
     */
    public void cancelFetching() {
        if (loader != null)
            loader.abort();

        requestLength = 15;
        startIndex = 0;
        mLoading = false;
        currentLoadedChannels = new JSONArray();
    }
}
