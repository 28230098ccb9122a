/*
 * Fetches recommendations from a recommender server over HTTP and turns the returned ids into full
 * content items or channels with their current programs. Each public load method builds a request
 * body with newRequestObject and sends it through loadPath to the validated base URL. The "value"
 * array of the reply then goes to the content details manager or the program guide manager, and a
 * TreeMap keyed by list position restores the server's order. A HandlerThread runs a repeating
 * status check that picks one of two server hosts and stores the base URL that all loads share.
 * Until startRcmServerChecker has found a working host, every load reports null to its callback.
 */
package qa.ooredoo.ooredootv.recommender;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ContentDetailsManager;
import qa.ooredoo.ooredootv.backend.managers.ProgramGuideManager;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;

public class Recommender {

    private static final String TAG = "Recommender";
    public static final String E_LIKE = "LIKE"; // like an item
    public static final String E_DISLIKE = "DISLIKE"; // dislike an item
    public static final String E_NEUTRAL_LIKE = "NEUTRAL_LIKE"; // remove like/dislike from an item
    public static final String E_FAVORITE_ADD = "ADD_FAVORITE"; // add item to favorites
    public static final String E_FAVORITE_REMOVE = "REMOVE_FAVORITE"; // remove item from favorites
    public static final String E_MOVIE_START = "MOVIE_START"; // start movie playback
    public static final String E_MOVIE_STOP = "MOVIE_STOP"; // stop movie playback
    public static final String E_MOVIE_END = "MOVIE_END"; // movie playback ended
    public static final String E_PROGRAM_CHANGE = "PROGRAM_CHANGE";
    public static final String E_TRAILER_WATCHED = "DESCRIPTION_TRAILER_WATCHED"; // watching trailer from the Item page
    public static final String E_DESCRIPTION_ENTER = "DESCRIPTION_ENTER"; // entering the Item description page
    public static final String E_DESCRIPTION_KIDS_ENTER = "KIDS_DESCRIPTION_ENTER"; // entering Kids Item Description
    public static final String E_TRAILER_STOP = "PLAY_TRAILER_STOP"; // stops playing the trailer
    public static final String E_TRAILER_END = "PLAY_TRAILER_END"; // trailer ended
    public static final String E_LOGIN = "PROFILE_LOGIN"; // login to profile
    public static final String E_LOGIN_KID = "KIDS_PROFILE_LOGIN"; // login to kids profile

    /**
     * The handler is bound to this thread's looper, so the status runnable and its rescheduling
     * run off the caller's thread.
     */
    private HandlerThread mRcmStatusCheckerThread;
    private Handler mRcmStatusHandler;

    private LinkedHashMap<String, JSONObject> mContentMap;
    private URLLoader mContentFetcher;
    /**
     * Holds the live-program request started by fetchHomeLivePrograms and is cleared when that
     * request reports back.
     */
    private URLLoader mProgramsFetcher;

    private boolean mIsRcmValidationStopped;
    /**
     * Base URL that loadPathNow puts in front of every resource path. It is null until a status
     * check succeeds and again after destroy, and while it is null every load reports null at
     * once.
     */
    private String mValidRecommenderUrl;
    /**
     * Pending status request. getRcmStatus and validateRcmUrl abort it before starting another, so
     * this field tracks at most one status check at a time.
     */
    private URLLoader mServerValidator;
    /**
     * One-shot callback from startRcmServerChecker. The runnable calls it with null after the
     * first outcome and then clears it, so later rechecks stay silent.
     */
    private OnJsonResult mRcmCheckerCallback;

    /**
     * The thread starts here and nothing in this class quits it, so destroy followed by
     * startRcmServerChecker can reuse the same handler.
     */
    public Recommender() {
        mRcmStatusCheckerThread = new HandlerThread("RCM_STATUS_CHECKER");
        mRcmStatusCheckerThread.start();
        mRcmStatusHandler = new Handler(mRcmStatusCheckerThread.getLooper());
    }

    public URLLoader loadForYouContent(OnArrayResult completion) {
        // "for-you" is not "livetv", so the reply goes through fetchHomeContentDetails, which
        // resolves both VOD and channel entries. The 15 is the count sent in the body.
        URLLoader urlLoader =
                loadHomeRecommendationContent("for-you", 15, new JSONArray(), completion);
        return urlLoader;
    }

    public URLLoader loadHomeLiveTvContent(OnArrayResult completion) {
        // The "livetv" action routes the reply to fetchHomeLivePrograms, which keeps only channel
        // entries and attaches their current programs.
        URLLoader urlLoader =
                loadHomeRecommendationContent("livetv", 15, new JSONArray(), completion);
        return urlLoader;
    }

    public URLLoader reorderLibraryList(int minCount, JSONArray list, OnArrayResult completion) {
        // reorderList posts the ids to "/home/vod/custom" and returns the caller's own objects in
        // the order the server ranks them.
        URLLoader urlLoader =
                reorderList("vod", minCount, list, completion);
        return urlLoader;
    }

    public URLLoader reorderClubsList(int minCount, JSONArray list, OnArrayResult completion) {
        // Same flow as the library variant, but posted to "/home/clubs/custom".
        URLLoader urlLoader =
                reorderList("clubs", minCount, list, completion);
        return urlLoader;
    }

    public URLLoader loadVODRecommendation(String mediaId, final int minCount, final OnArrayResult completion) {
        // minCount goes into the body, where 0 or -1 become 10, and also raw into the query
        // string. With mediaId "123" and minCount 5 the path is "/home/vod/123?count=5" and the
        // body count is "5". With minCount 0 the body says "10" but the query says "count=0".
        JSONObject obj = newRequestObject(minCount, null);
        String resourcePath = "/home/vod/$vodId?count=$cnt";
        resourcePath = resourcePath.replace("$vodId", mediaId);
        resourcePath = resourcePath.replace("$cnt", String.valueOf(minCount));

        URLLoader urlLoader =
                loadPath(resourcePath, obj, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject result) {
                        // A failed request (null) or a reply without "value" reports null;
                        // otherwise the ids are expanded into full details. The loader returned to
                        // the caller covers only this recommender request, not the later details
                        // request.
                        if (result != null && result.has("value")) {
                            JSONArray vodArray = result.optJSONArray("value");
                            loadMultipleContentDetails(vodArray, completion);
                        } else if (completion != null) {
                            completion.onResult(null);
                        }
                    }
                });
        return urlLoader;
    }

    public URLLoader loadSeasonRecommendation(String mediaId, final int minCount, final OnArrayResult completion) {
        JSONObject obj = newRequestObject(minCount, null);
        // The placeholder here is "$count", so mediaId "s9" with minCount 3 gives
        // "/home/season/s9?count=3".
        String resourcePath = "/home/season/$vodId?count=$count";
        resourcePath = resourcePath.replace("$vodId", mediaId);
        resourcePath = resourcePath.replace("$count", String.valueOf(minCount));

        URLLoader urlLoader =
                loadPath(resourcePath, obj, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (result != null && result.has("value")) {
                            JSONArray vodArray = result.optJSONArray("value");
                            loadMultipleContentDetails(vodArray, completion);
                        } else if (completion != null) {
                            completion.onResult(null);
                        }
                    }
                });
        return urlLoader;
    }

    public URLLoader loadClubsCategoryContent(String categoryId, final int minCount, final OnArrayResult completion) {
        // Passing -1 makes newRequestObject send a body count of "10", and no count goes into the
        // path.
        JSONObject obj = newRequestObject(-1, null);
        String resourcePath = "/home/clubs/category/$categoryId";
        resourcePath = resourcePath.replace("$categoryId", categoryId);

        URLLoader urlLoader =
                loadPath(resourcePath, obj, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (result != null && result.has("value")) {
                            JSONArray vodArray = result.optJSONArray("value");
                            loadMultipleContentDetails(vodArray, completion);
                        } else if (completion != null) {
                            completion.onResult(null);
                        }
                    }
                });
        return urlLoader;
    }

    public URLLoader loadLibraryCategoryContent(String categoryId, int count, final OnArrayResult completion) {
        // count reaches only the request body, where 0 and -1 are turned into 10. The path carries
        // just the category id.
        JSONObject obj = newRequestObject(count, null);
        String resourcePath = "/home/library/category/$categoryId";
        resourcePath = resourcePath.replace("$categoryId", categoryId);

        URLLoader urlLoader =
                loadPath(resourcePath, obj, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (result != null && result.has("value")) {
                            JSONArray vodArray = result.optJSONArray("value");
                            loadMultipleContentDetails(vodArray, completion);
                        } else if (completion != null) {
                            completion.onResult(null);
                        }
                    }
                });
        return urlLoader;
    }

    /**
     * Null or empty input reports null and returns no loader. Otherwise getVODList filters the
     * entries, and the details request is started, with its loader returned, only when something
     * is left.
     */
    private URLLoader loadMultipleContentDetails(JSONArray contentList, final OnArrayResult completion) {
        if (contentList == null || contentList.length() == 0) {
            if (completion != null) {
                completion.onResult(null);
            }
            return null;
        }

        // Example: [{id:"a",type:"SEASON"},{id:"b",type:"CHANNEL"},{id:"c"}] becomes
        // [{id:"a",type:"VIDEO_VOD"}]. A list holding only channels or untyped items therefore
        // ends in a null result.
        JSONArray vodList = getVODList(contentList);
        if (vodList != null && vodList.length() > 0) {
            URLLoader urlLoader =
                    BackendProxy.getInstance().mContentDetailsManager.
                            loadContentDetails(vodList, new OnArrayResult() {
                                @Override
                                public void onResult(JSONArray data) {
                                    if (completion != null) {
                                        completion.onResult(data);
                                    }
                                }
                            });
            return urlLoader;
        } else if (completion != null) {
            completion.onResult(null);
        }
        return null;
    }

    /**
     * Returns null only for null or empty input; otherwise it returns a possibly empty array of
     * {id, type} request objects. Entries without an id, without a type, or typed CHANNEL are
     * dropped, and SEASON is sent as VIDEO_VOD.
     */
    private JSONArray getVODList(JSONArray contentList) {
        if (contentList == null || contentList.length() == 0) {
            return null;
        }

        JSONArray result = new JSONArray();
        JSONObject idsMap = new JSONObject();
        for (int i = 0; i < contentList.length(); i++) {
            JSONObject vodObject = new JSONObject();
            JSONObject temp = contentList.optJSONObject(i);
            if (temp == null || !temp.has("id")) {
                continue;
            }
            String id = temp.optString("id");
            JSONHelper.put(idsMap, id, temp);
            JSONHelper.put(vodObject, "id", id);
            if (temp.has("type")) {
                String type = temp.optString("type");
                if (type != null && !type.equals("CHANNEL")) {
                    if (type.equals("SEASON")) {
                        type = "VIDEO_VOD";
                    }
                    JSONHelper.put(vodObject, "type", type);
                    JSONHelper.put(result, vodObject);
                }
            }
        }
        return result;
    }

    /**
     * Returns null without calling completion when the list is null or empty. Ids are deduplicated
     * with the first object kept and sent as "custom_ids", and the server's "value" order sets the
     * output order. Example: input [x, y, x] sends [x, y], and a reply [y, z, x] yields [objectX's
     * peer y first, then x] as the caller's own objects, with z dropped.
     */
    private URLLoader reorderList(String resize, int minCount, JSONArray listInput, final OnArrayResult completion) {
        JSONObject obj = newRequestObject(minCount, null);
        final JSONObject vodIdMap = new JSONObject();

        JSONArray idList = new JSONArray();
        if (listInput == null || listInput.length() == 0) {
            return null;
        }
        for (int i = 0; i < listInput.length(); i++) {
            JSONObject vodObject = listInput.optJSONObject(i);
            if (vodObject == null || !vodObject.has("id")) {
                continue;
            }
            String id = vodObject.optString("id");
            if (!vodIdMap.has(id)) {
                JSONHelper.put(vodIdMap, id, vodObject);
                idList.put(id);
            }
        }
        JSONHelper.put(obj, "custom_ids", idList);
        String resourcePath = "/home/$category/custom";
        resourcePath = resourcePath.replace("$category", resize);

        URLLoader urlLoader =
                loadPath(resourcePath, obj, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject response) {
                        // The branch is entered either when the reply has "value" or when there is
                        // no completion to notify, so the else branch only ever runs with a
                        // non-null completion.
                        if ((response != null && response.has("value")) || completion == null) {
                            JSONArray valueArray = response != null ? response.optJSONArray("value") : null;
                            JSONArray result = new JSONArray();
                            if (valueArray != null && valueArray.length() > 0) {
                                for (int i = 0; i < valueArray.length(); i++) {
                                    JSONObject temp = valueArray.optJSONObject(i);
                                    String id = temp.optString("id");
                                    if (vodIdMap.has(id)) {
                                        JSONHelper.put(result, vodIdMap.optJSONObject(id));
                                    }
                                }
                                if (completion != null) {
                                    if (result.length() > 0) {
                                        completion.onResult(result);
                                    } else {
                                        // When none of the returned ids matched the input, null is
                                        // reported rather than an empty array.
                                        completion.onResult(null);
                                    }
                                }
                            } else if (completion != null) {
                                // Here valueArray is either null, because "value" held no array,
                                // or empty, and it is forwarded unchanged.
                                completion.onResult(valueArray);
                            }
                        } else {
                            completion.onResult(null);
                        }
                    }
                });
        return urlLoader;
    }

    /**
     * Posts the body to "/home/<action>", and the reply is ignored entirely when completion is
     * null. A reply without "value" reports null. "livetv", matched case-insensitively, goes to
     * the live-program path, and every other action goes to the mixed details path.
     */
    private URLLoader loadHomeRecommendationContent(String action, final int minCount, JSONArray excludedIds, final OnArrayResult completion) {
        JSONObject obj = newRequestObject(minCount, excludedIds);
        String resourcePath = "/home/$action";
        resourcePath = resourcePath.replace("$action", action);
        final String rcmAction = action;

        URLLoader urlLoader =
                loadPath(resourcePath, obj, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject response) {
                        if (completion != null) {
                            if (response == null || !response.has("value")) {
                                completion.onResult(null);
                            } else {
                                JSONArray valueArray = response.optJSONArray("value");
                                if (rcmAction != null && rcmAction.equalsIgnoreCase("livetv")) {
                                    fetchHomeLivePrograms(valueArray, completion);
                                } else {
                                    fetchHomeContentDetails(valueArray, completion);
                                }
                            }
                        }
                    }
                });
        return urlLoader;
    }

    /**
     * Only channel entries that the channel manager knows reach the program request, so entries of
     * other types never appear in this result.
     */
    private void fetchHomeLivePrograms(JSONArray list, final OnArrayResult completion) {
        if (list == null || list.length() == 0) {
            Logger.d(TAG, "fetchHomeLivePrograms: no data from recommender");
            if (completion != null) {
                completion.onResult(null);
            }
            return;
        }

        // allDataMap maps each id to {id, type, position}, and a duplicate id keeps its last
        // position. sortedDataMap collects the final objects by position so mapToArray can restore
        // the recommender's order after the asynchronous reply.
        HashMap<String, JSONObject>allDataMap = new HashMap<>();
        TreeMap<Integer, JSONObject>sortedDataMap = new TreeMap<>();
        JSONArray vodIdsJSONArr = new JSONArray();
        JSONArray liveIdsJSONArr = new JSONArray();
        for (int i = 0, len = list.length(); i < len; i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            if (!item.has("id") || !item.has("type")) {
                continue;
            }

            String id = item.optString("id");
            String type = item.optString("type");
            if (type.equals("SEASON")) {
                type = "VIDEO_VOD";
            }

            JSONObject data = new JSONObject();
            JSONHelper.put(data, "id", id);
            JSONHelper.put(data, "type", type);
            // position is the index in the raw list, skipped entries included, so keys can have
            // gaps. For example, entries c1, v1, c2 put the channels at keys 0 and 2.
            JSONHelper.put(data, "position", i);

            if (type.equals("VIDEO_CHANNEL") || type.equals("CHANNEL")) {
                // live case
                JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(id);
                // A channel id the channel manager doesn't know is dropped here, before any
                // request.
                if (channel != null) {
                    allDataMap.put(id, data);
                    liveIdsJSONArr.put(id);
                }
            } else {
                allDataMap.put(id, data);
                JSONHelper.put(vodIdsJSONArr, data);
            }
        }

        ProgramGuideManager pgm = BackendProxy.getInstance().mProgramGuideManager;
        if (liveIdsJSONArr.length() > 0) {
            // The program guide answers with one inner array per channel. Its first element is
            // taken as the current program, and its "channelid" links it back to a channel and a
            // position.
            mProgramsFetcher = pgm.getCurrentPrograms(liveIdsJSONArr, new OnArrayResult() {
                @Override
                public void onResult(JSONArray resultArr) {
                    mProgramsFetcher = null;
                    if (resultArr != null && resultArr.length() > 0) {
                        for (int i = 0, len = resultArr.length(); i < len; i++) {
                            JSONArray innerArr = resultArr.optJSONArray(i);
                            if (innerArr == null || innerArr.length() <= 0) {
                                continue;
                            }

                            JSONObject cProg = innerArr.optJSONObject(0);
                            String channelId = cProg.optString("channelid");
                            JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(channelId);
                            if (channel != null) {
                                // Program data is written onto the object returned by
                                // getGlobalChannelById, and that same object is placed in the
                                // result.
                                JSONHelper.put(channel, "currentProgram", cProg);
                                JSONHelper.put(channel, "currentProgramList", innerArr);
                                if (allDataMap.containsKey(channelId)) {
                                    JSONObject singleObj = allDataMap.get(channelId);
                                    if (singleObj != null) {
                                        int pos = singleObj.optInt("position");
                                        sortedDataMap.put(pos, channel);
                                    }
                                }
                            }
                        }
                    }
                    if (completion != null) {
                        // This is called even when no program came back, in which case mapToArray
                        // gives null. Channels with no program array are left out.
                        completion.onResult(mapToArray(sortedDataMap));
                    }

                }
            });
        } else {
            // No known channel means no request is made and the result is null.
            if (completion != null) {
                completion.onResult(null);
            }
        }
    }

    /**
     * Resolves both VOD and channel entries from one recommender list. It starts up to two
     * requests side by side and delivers one merged array, in list order, once both have reported.
     */
    private void fetchHomeContentDetails(JSONArray list, final OnArrayResult completion) {
        if (list == null || list.length() == 0) {
            Logger.d(TAG, "no data from recommender");
            if (completion != null) {
                completion.onResult(null);
            }
            return;
        }

        // The flags are created here for each call because an empty side is marked done at once
        // further down. Otherwise a stale true from an earlier or concurrent call could release
        // the result early. Index 0 is the VOD flag, index 1 the live flag.
        final boolean[] loaded = {false, false};

        // Both callbacks write into sortedDataMap by position, so the merged result keeps
        // recommender order whichever request finishes first. For example, v1, c1, v2 become keys
        // 0, 1, 2 and come back as v1, c1, v2.
        HashMap<String, JSONObject>allDataMap = new HashMap<>();
        TreeMap<Integer, JSONObject>sortedDataMap = new TreeMap<>();
        JSONArray vodIdsJSONArr = new JSONArray();
        JSONArray liveIdsJSONArr = new JSONArray();
        for (int i = 0, len =  list.length(); i < len; i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }

            if (!item.has("id") || !item.has("type")) {
                continue;
            }
            String id = item.optString("id");
            String type = item.optString("type");
            if (type.equals("SEASON")) {
                type = "VIDEO_VOD";
            }

            JSONObject data = new JSONObject();
            JSONHelper.put(data, "id", id);
            JSONHelper.put(data, "type", type);
            JSONHelper.put(data, "position", i);

            if (type.equals("VIDEO_CHANNEL") || type.equals("CHANNEL")) {
                // live case
                JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(id);
                if (channel != null) {
                    allDataMap.put(id, data);
                    liveIdsJSONArr.put(id);
                }
            } else {
                allDataMap.put(id, data);
                JSONHelper.put(vodIdsJSONArr, data);
            }
        }

        ContentDetailsManager cdm= BackendProxy.getInstance().mContentDetailsManager;
        ProgramGuideManager pgm= BackendProxy.getInstance().mProgramGuideManager;
        if (liveIdsJSONArr.length() > 0) {
            pgm.getCurrentPrograms(liveIdsJSONArr, new OnArrayResult() {
                @Override
                public void onResult(JSONArray resultArr) {
                    mProgramsFetcher = null;
                    if (resultArr != null && resultArr.length() > 0) {
                        for (int i = 0, len = resultArr.length(); i < len; i++) {
                            JSONArray innerArr = resultArr.optJSONArray(i);
                            if (innerArr == null || innerArr.length() <= 0) {
                                continue;
                            }

                            JSONObject cProg = innerArr.optJSONObject(0);
                            String channelId = cProg.optString("channelid");
                            JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(channelId);
                            if (channel != null) {
                                JSONHelper.put(channel, "currentProgram", cProg);
                                JSONHelper.put(channel, "currentProgramList", innerArr);
                                if (allDataMap.containsKey(channelId)) {
                                    JSONObject singleObj = allDataMap.get(channelId);
                                    if (singleObj != null) {
                                        int pos = singleObj.optInt("position");
                                        sortedDataMap.put(pos, channel);
                                    }
                                }
                            }
                        }
                    }

                    // Marks the live side done. Completion fires here only if the VOD side has
                    // already reported; otherwise the VOD callback delivers the merged map.
                    loaded[1] = true;
                    if (loaded[0]) {
                        if (completion != null) {
                            completion.onResult(mapToArray(sortedDataMap));
                        }
                    }

                }
            });
        } else {
            loaded[1] = true;
        }

        if (vodIdsJSONArr.length() > 0) {
            // Each returned VOD is matched back by its "id", and a VOD whose id was not requested
            // has no position and is dropped.
            cdm.loadContentDetails(vodIdsJSONArr, new OnArrayResult() {
                @Override
                public void onResult(JSONArray result) {
                    mContentFetcher = null;
                    if (result != null && result.length() > 0) {
                        for (int i = 0, len = result.length(); i < len; i++) {
                            JSONObject vod = result.optJSONObject(i);
                            String id = vod.optString("id");
                            if (allDataMap.containsKey(id)) {
                                JSONObject singleObj = allDataMap.get(id);
                                if (singleObj != null) {
                                    int pos = singleObj.optInt("position");
                                    sortedDataMap.put(pos, vod);
                                }
                            }
                        }
                    }
                    // Marks the VOD side done. Whichever side reports second is the one that calls
                    // completion.
                    loaded[0] = true;
                    if (loaded[1]) {
                        if (completion != null) {
                            completion.onResult(mapToArray(sortedDataMap));
                        }
                    }
                }
            });
        } else {
            loaded[0] = true;
        }

        // Covers the case where neither request was started, such as a list holding only unknown
        // channels. sortedDataMap is then empty and completion gets null.
        if (loaded[0] && loaded[1]) {
            if (completion != null) {
                completion.onResult(mapToArray(sortedDataMap));
            }
        }

    }

    /**
     * Walks the TreeMap in ascending key order, so positions 2, 0, 5 come out as 0, 2, 5. A null
     * or empty map gives null rather than an empty array.
     */
    private JSONArray mapToArray(TreeMap<Integer, JSONObject> sortedData) {
        if (sortedData == null || sortedData.size() == 0) {
            return null;
        }

        JSONArray result = new JSONArray();
        Set<Integer> posSet = sortedData.keySet();
        for (Integer pos: posSet) {
            JSONObject content = sortedData.get(pos);
            if (content != null) {
                result.put(content);
            }
        }

        return result;
    }

    /**
     * Returns the last validated base URL, which the status runnable sets and destroy clears.
     */
    private String getRecommenderUrl() {
        return mValidRecommenderUrl;
    }

    /**
     * Every recommender request goes through this method and on to loadPathNow.
     */
    private URLLoader loadPath(String path, JSONObject obj, final OnJsonResult completion) {
        return loadPathNow(path, obj, completion);
    }

    /**
     * With no validated URL, completion is called with null right away on the caller's thread and
     * no loader is returned. Otherwise the path is appended to the base URL, and completion
     * receives whatever JSONHelper.parse makes of the response string.
     */
    private URLLoader loadPathNow(String path, JSONObject obj, final OnJsonResult completion) {
        String rcmUrl = getRecommenderUrl();
        if (rcmUrl == null) {
            if (completion != null) {
                completion.onResult(null);
            }
            return null;
        }

        String urlToRequest = rcmUrl.concat(path);
        URLLoader recLoader =
                LoaderCenter.performRequest(urlToRequest, obj, new URLLoader.OnStringResult() {
                    @Override
                    public void onResult(String data) {
                        JSONObject tempObj = JSONHelper.parse(data);
                        if (completion != null) {
                            completion.onResult(tempObj);
                        }
                    }
                });
        return recLoader;
    }


    /**
     * Builds the body shared by all recommendation requests. It returns null when no profile is
     * active, and callers pass that null on to the request unchanged.
     */
    private JSONObject newRequestObject(int minCount, JSONArray excludedIds) {
        // Both -1 and 0 become 10; any other value goes through unchanged, so 15 stays "15" and -3
        // stays "-3".
        if (minCount == -1) {
            minCount = 10;
        }

        if (minCount == 0) {
            minCount = 10;
        }

        ProfileModel activeProfile = BackendProxy.getInstance().currentProfile;
        if (activeProfile == null) {
            return null;
        }

        String uid = activeProfile.getId();
        // The stored "username" is sent as the serial number only when it is present and
        // non-empty.
        String mac = LocalStorage.getString("username");

        JSONObject obj = new JSONObject();
        JSONHelper.put(obj, "uid", uid);
        if (mac != null && !mac.isEmpty()) {
            JSONHelper.put(obj, "serial_number", mac);
        }
        // count is sent as a string, while isOTT and isMobile are booleans. isOTT is true when not
        // connected to a box.
        JSONHelper.put(obj, "count", String.valueOf(minCount));
        JSONHelper.put(obj, "isOTT", !D.CONNECTED_TO_BOX);
        JSONHelper.put(obj, "isMobile", true);
        return obj;
    }

    /**
     * Aborts any pending status request, then checks the current base URL, or the first host when
     * none is set. If that URL is down the other host is tried, and when the current URL is
     * neither host the first host is the fallback. statusCallback then gets readyRcmUrl with the
     * working URL, or isRcmUp(false) after both checks fail.
     */
    private void validateRcmUrl(final RcmStatusDelegate statusCallback) {
        if (mServerValidator != null) {
            mServerValidator.abort();
            mServerValidator = null;
        }

        final String firstRcmUrl = "http://203.0.113.1:8080";
        final String secondRcmUrl = "http://203.0.113.2:8080";
        String rcmValidUrl = mValidRecommenderUrl;
        if (mValidRecommenderUrl == null) {
            rcmValidUrl = "http://203.0.113.1:8080";
        }
        final String finalRcmUrl = rcmValidUrl;
        // Example: the first host failing leads to a check of the second, and the second failing
        // leads to a check of the first.
        getRcmStatus(finalRcmUrl, new RcmStatusDelegate() {
            @Override
            public void isRcmUp(boolean isUp) {
                if (isUp) {
                    // if rcm url that we check is up ==> update url
                    if (statusCallback != null) {
                        statusCallback.readyRcmUrl(finalRcmUrl);
                    }
                } else {
                    // else test with the second url
                    String secondUrlToCheck = (finalRcmUrl.equals(firstRcmUrl) ? secondRcmUrl : firstRcmUrl);
                    final String urlToValidate = secondUrlToCheck;
                    getRcmStatus(secondUrlToCheck, new RcmStatusDelegate() {
                        @Override
                        public void isRcmUp(boolean isUp) {
                            // if otherRcmUrl is up, then update url
                            if (isUp) {
                                // the url that has been validated
                                if (statusCallback != null) {
                                    statusCallback.readyRcmUrl(urlToValidate);
                                }
                            } else {
                                // no more urls to check
                                if (statusCallback != null) {
                                    statusCallback.isRcmUp(false);
                                }
                            }

                        }

                        // getRcmStatus only ever calls isRcmUp, so this method and the outer one
                        // are never reached.
                        @Override
                        public void readyRcmUrl(String urlValidated) {
                             // no-op
                        }
                    });
                }
            }

            @Override
            public void readyRcmUrl(String urlValidated) {
                // no-op
            }
        });

    }

    /**
     * A null URL counts as down. Otherwise "/home/status" is requested, and the server counts as
     * up only when the reply parses to JSON with "status" equal to 0 and "successful" true. Any
     * other reply, including one that doesn't parse, counts as down.
     */
    private void getRcmStatus(final String urlToValidate, final RcmStatusDelegate statusDelegate) {
        if (urlToValidate == null) {
            Logger.e(TAG, "Null recommender url to validate!!!");
            if (statusDelegate != null) {
                statusDelegate.isRcmUp(false);
            }
            return;
        }
        String statusUrl = urlToValidate.concat("/home/status");
        if (mServerValidator != null) {
            mServerValidator.abort();
            mServerValidator = null;
        }

        mServerValidator = LoaderCenter.performRequest(statusUrl, null, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                // Cleared before notifying so that a follow-up check started by the delegate does
                // not abort this finished request.
                mServerValidator = null;
                JSONObject jsonObject = JSONHelper.parse(data);
                if (statusDelegate != null) {
                    boolean rcmStatus = (jsonObject != null && jsonObject.has("status") && jsonObject.optInt("status") == 0
                            && jsonObject.optBoolean("successful"));
                    statusDelegate.isRcmUp(rcmStatus);
                }
            }
        });
    }

    /**
     * catchup takes the mixed details path like for-you. The wrapper only forwards the array and
     * drops it when completion is null.
     */
    public URLLoader loadHomeCatchupContent(final OnArrayResult completion) {
        final String action = "catchup";
        return loadHomeRecommendationContent(action, 15, new JSONArray(), new OnArrayResult() {
            @Override
            public void onResult(JSONArray data) {
                if (completion != null) {
                    completion.onResult(data);
                }
            }
        });
    }

    /**
     * Callback pair for server checks: isRcmUp reports a status outcome, and readyRcmUrl carries
     * the URL that answered as up. getRcmStatus uses only isRcmUp, while validateRcmUrl gives its
     * caller readyRcmUrl on success and isRcmUp(false) on failure.
     */
    interface RcmStatusDelegate {
        void isRcmUp(boolean isUp);
        void readyRcmUrl(String urlValidated);
    }


    /**
     * Stops pending work but keeps the thread running. It aborts a running status request, forgets
     * the base URL so loads report null, and removes any queued run of the status runnable.
     * mRcmCheckerCallback is left as it is.
     */
    public void destroy() {
        if (mServerValidator != null) {
            mServerValidator.abort();
            mServerValidator = null;
        }
        mValidRecommenderUrl = null;
        if (mRcmStatusHandler != null) {
            mRcmStatusHandler.removeCallbacks(mRcmStatusRunnable);
        }
    }

    /**
     * Runs on the checker thread. It schedules its next run 600000 ms ahead (60 * 10 * 1000) right
     * after starting validation rather than after it ends, so rechecks continue whether or not a
     * server was found.
     */
    private Runnable mRcmStatusRunnable = new Runnable() {
        @Override
        public void run() {
            validateRcmUrl(new RcmStatusDelegate() {
                @Override
                public void isRcmUp(boolean isUp) {
                    // A failure does not clear the base URL, so a failed recheck leaves the
                    // previous URL in use. A still-pending first-time callback gets null either
                    // way.
                    if (!isUp && mRcmCheckerCallback != null) {
                        mRcmCheckerCallback.onResult(null);
                        mRcmCheckerCallback = null;
                    }
                }

                @Override
                public void readyRcmUrl(String urlValidated) {
                    // success
                    mValidRecommenderUrl = urlValidated;
                    // setupEventsUrl reads mValidRecommenderUrl, so it must run after the
                    // assignment above.
                    setupEventsUrl();
                    if (mRcmCheckerCallback != null) {
                        mRcmCheckerCallback.onResult(null);
                        mRcmCheckerCallback = null;
                    }
                }
            });
            if (mRcmStatusHandler != null) {
                mRcmStatusHandler.postDelayed(mRcmStatusRunnable, 60 * 10 * 1000); // every 10 minutes check status
            }
        }
    };

    /**
     * destroy runs first, so the new chain starts from a cleared URL, checking the first host
     * first, and no earlier queued run survives. completion receives null whether or not a server
     * was found, and only for the first check.
     */
    public void startRcmServerChecker(final OnJsonResult completion) {
        destroy();
        mRcmCheckerCallback = completion;
        if (mRcmStatusHandler != null) {
            mRcmStatusHandler.post(mRcmStatusRunnable);
        }
    }

    /**
     * Points the events log URL at the host that matches the validated recommender. The first host
     * selects its own log endpoint, and any other value selects the second host's.
     */
    private void setupEventsUrl() {
        if (mValidRecommenderUrl == null) {
            return;
        }

        if (mValidRecommenderUrl.equals("http://203.0.113.1:8080")) {
            D.EVENTS_SERVER_URL_TO_USE = "http://203.0.113.1:8090/logs";
        } else {
            D.EVENTS_SERVER_URL_TO_USE = "http://203.0.113.2:8090/logs";
        }
    }

}
