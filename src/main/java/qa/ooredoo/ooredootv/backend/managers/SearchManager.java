/*
 * Sends search-related requests to the backend and passes their JSON replies to callbacks.
 * searchContent keeps one search running through currentSearchLoader. It aborts the previous
 * search, posts to /Search and drops catchup and future programs from the reply. It then loads
 * full details through the content details manager and, if asked, merges seasons of one series
 * with groupByName. Top and recent keywords go through getRecommendationKeyword to /RecmKeyword,
 * and getCompletion asks /QueryHotKey for completions of a key.
 */
package qa.ooredoo.ooredootv.backend.managers;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.Logger;

public class SearchManager {
    /**
     * Holds the loader serving the current search: first the /Search request, then the details
     * request. It is null once either stage has replied or the search was cancelled.
     */
    URLLoader currentSearchLoader;
    private JSONArray recommendationResult;

    /**
     * Aborting the stored loader stops whichever stage is running. Clearing the field keeps a
     * later call from aborting a finished loader.
     */
    public void cancelCurrentSearch() {
        if (this.currentSearchLoader != null) {
            this.currentSearchLoader.abort();
            this.currentSearchLoader = null;
        }
    }

    /**
     * Search Content
     *
     * @param contenttype Content types, joined with commas for the request
     * @param key         The keyword to be searched
     */
    public URLLoader searchContent(String[] contenttype, final String key, int type, int offset, int count, String detailedVODType, String order, final OnArrayResult callback) {
        // Same as the full overload with groupSeasons false, so seasons come back unmerged.
        return this.searchContent(contenttype, key, type, offset, count, detailedVODType, order, false, callback);
    }

    public URLLoader searchContent(String[] contenttype, final String key, int type, int offset, int count, String detailedVODType, String order, final boolean groupSeasons, final OnArrayResult callback) {
        this.cancelCurrentSearch();

        String url = BackendProxy.serverUrlWithPath("/Search");
        // Several types become one comma-separated string; for example, {"A", "B"} gives "A,B".
        String contentType = TextUtils.join(",", contenttype);

        JSONObject params = new JSONObject();
        try {
            // Both branches send key, contenttype, type, count and offset. detailedVODType is
            // added only when it is non-empty, and order below likewise.
            if (!detailedVODType.isEmpty()) {
                params.put("key", key);
                params.put("contenttype", contentType);
                params.put("type", type);
                params.put("count", count);
                params.put("offset", offset);
                params.put("detailedVODType", detailedVODType);
            } else {
                params.put("key", key);
                params.put("contenttype", contentType);
                params.put("type", type);
                params.put("count", count);
                params.put("offset", offset);
            }
            if (!order.isEmpty()) {
                params.put("order", order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loader is stored before this method returns, so cancelCurrentSearch can abort the
        // request while it runs.
        this.currentSearchLoader = LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                // The field is cleared first, so a cancel during result handling does not abort a
                // finished request. It is set again if a details request follows.
                currentSearchLoader = null;
                if (result != null) {

                    try {
                        JSONObject resultObject = new JSONObject(result);

                        // call backend due to contentlist
                        if (resultObject.has("contentlist")) {
                            if (resultObject.getJSONArray("contentlist") != null) {
                                JSONArray contentlist = resultObject.getJSONArray("contentlist");
                                // An empty contentlist goes straight to the callback with no
                                // details request. A reply without a contentlist key reaches the
                                // callback as null.
                                if (contentlist != null && contentlist.length() != 0) {
                                    // filter out catchup and future programs
                                    JSONArray newList = new JSONArray();
                                    // One ContentModel is reused: its data points at each item in
                                    // turn, so isCatchupProgram and isFutureProgram test that
                                    // item.
                                    ContentModel model = new ContentModel();
                                    for (int i = 0, l = contentlist.length(); i < l; i++) {
                                        model.data = contentlist.optJSONObject(i);
                                        if (!model.isCatchupProgram() && !model.isFutureProgram()) {
                                            newList.put(model.data);
                                        }
                                    }

                                    // The details request replaces the search loader in the field,
                                    // so a new search or a cancel also aborts this second stage.
                                    currentSearchLoader = BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(newList, new OnArrayResult() {
                                        @Override
                                        public void onResult(JSONArray result) {
                                            currentSearchLoader = null;
                                            if (callback != null) {
                                                // With groupSeasons, the detailed list is merged so
                                                // each series keeps only its highest-numbered
                                                // season, at the place where the series first
                                                // appeared.
                                                if (groupSeasons) {
                                                    JSONArray array = groupByName(result);
                                                    callback.onResult(array);
                                                } else {
                                                    callback.onResult(result);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onResult(contentlist);
                                    }
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is printed, and the callback gets null.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                } else {
                    Logger.d("--> No key", "No key");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        });

        return this.currentSearchLoader;
    }

    /**
     * Merges season entries of one series into a single slot that ends up holding the
     * highest-numbered season, and keeps all other items in order. Each item added to the output
     * gets a customPosition field with its index there, written into the input objects themselves.
     * The merge uses that index to overwrite the slot in place. For example, season 1 and season 3
     * of one series followed by a movie give [season 3 at 0, movie at 1]. Null or empty input is
     * returned unchanged.
     */
    public JSONArray groupByName(JSONArray myArray) {
        if (myArray == null || myArray.length() <= 0) {
            return myArray;
        }

        int i, l = myArray.length();
        ContentModel model = new ContentModel();
        ContentModel finalModel = new ContentModel();
        JSONArray finalArray = new JSONArray();
        HashMap<String, JSONObject> map = new HashMap<>();
        String itemName, seasonNum, finalSeasonNum;
        int position = 0;

        for (i = 0; i < l; i++) {
            JSONObject myJSON = myArray.optJSONObject(i);
            model.data = myJSON;

            if (model.isSeason()) {
                itemName = model.getSeasonName();
                // The grouping key is the season name with the season part removed, so seasons of
                // one series share a key. seasonNum comes from the same name.
                String newItemName = model.excludeNameFromSeason(itemName);
                seasonNum = model.extractSeasonNum(itemName);

                // The stored entry is replaced by each newer season, so each later season is
                // compared with the newest season seen under this name.
                if (map.containsKey(newItemName)) {
                    JSONObject finalJson = map.get(newItemName);
                    finalModel.data = finalJson;
                    String finalItemName = finalModel.getSeasonName();
                    finalSeasonNum = finalModel.extractSeasonNum(finalItemName);

                    // convert string to int for numbers, skip for aphabetic charcters
                    if (JSONHelper.isInteger(seasonNum) && JSONHelper.isInteger(finalSeasonNum)) {
                        int snum = Integer.valueOf(seasonNum);
                        int fsnum = Integer.valueOf(finalSeasonNum);

                        // customPosition was written when the stored entry entered finalArray, so
                        // it is the index to overwrite.
                        int customPosition = finalJson.optInt("customPosition");
                        if (fsnum < snum) {
                            // replace the item at its index with the newer season
                            try {
                                // JSONArray.put(index, value) replaces the element at that index.
                                // The new season takes over the same customPosition and becomes
                                // the map entry. For example, season 2 at index 4 replaced by
                                // season 3 leaves season 3 at index 4.
                                finalArray.put(customPosition, myJSON);
                                JSONHelper.put(myJSON, "customPosition", customPosition);
                                map.put(newItemName, myJSON);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // position counts only entries appended to finalArray, so it always equals the
                    // next free index there.
                    JSONHelper.put(myJSON, "customPosition", position);
                    map.put(newItemName, myJSON);
                    finalArray.put(myJSON);

                    position++;
                }

            } else {
                JSONHelper.put(myJSON, "customPosition", position);
                finalArray.put(myJSON);

                position++;
            }
        }
        return finalArray;
    }


    /**
     * Load Top Search
     */
    public URLLoader getTopSearch(final OnArrayResult callback) {
        // Top and recent lookups send the same count and offset and differ only in scenario.
        JSONObject params = new JSONObject();
        try {
            params.put("count", 10);
            params.put("offset", -1);
            params.put("scenario", "SEARCH_TOP");
            return getRecommendationKeyword(params, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Load Recent Search
     */
    public URLLoader getRecentlySearch(final OnArrayResult callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("count", 10);
            params.put("offset", -1);
            params.put("scenario", "SEARCH_RECENT");
            return getRecommendationKeyword(params, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This request is not stored in currentSearchLoader, so a new search does not cancel it and it
     * does not cancel a search.
     */
    public URLLoader getCompletion(String key, int count, final OnJsonResult callback) {
        String url = BackendProxy.serverUrlWithPath("/QueryHotKey");
        JSONObject params = new JSONObject();
        try {
            params.put("count", count);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                // A reply that is not valid JSON is printed, and the callback is not called.
                try {
                    JSONObject resultObject = new JSONObject(result);
                    if (callback != null) {
                        callback.onResult(resultObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Get Data from RecmKeyword API
     */
    public URLLoader getRecommendationKeyword(JSONObject params, final OnArrayResult callback) {
        // A reply with a keywords array passes that array to the callback. A null reply or a
        // nonzero retcode gives the callback null. A parse error is printed and the callback is
        // not called.
        return LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/RecmKeyword"), params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null) {
                        JSONObject resultObject = new JSONObject(result);
                        if (resultObject != null && resultObject.has("keywords") &&
                                resultObject.getJSONArray("keywords") != null) {
                            JSONArray keywords = resultObject.getJSONArray("keywords");
                            if (callback != null) {
                                callback.onResult(keywords);
                            }
                        }
                        if (resultObject.has("retcode") && resultObject.getInt("retcode") != 0) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
