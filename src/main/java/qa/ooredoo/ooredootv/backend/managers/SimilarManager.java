/*
 * Fetches related content lists from the backend: other airings of a program from /PlayBillList,
 * the seasons of a series from /SitcomList and recommended titles from /QueryDynamicRecmFilm. Each
 * method builds a JSON request body, sends it through LoaderCenter and returns the loader so the
 * caller can abort it. The reply is parsed with JSONHelper, and the wanted array goes to the
 * callback, or null when parsing yields nothing or the key is absent. Other airings are tagged in
 * place with isOtherAiring = 1, and recommended items with isSimilar = 1.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.Logger;

public class SimilarManager {
    /**
     * Looks for airings with the same lifetimeId in a window that runs two days. The window starts
     * 15 seconds after the program ends, or 15 seconds after now if the program has already ended.
     * For example, a program ending at 20:00 later today gives a window from 20:00:15 to 20:00:15
     * two days on.
     */
    public URLLoader getOtherAirings(String programId, JSONObject programDetails, final OnArrayResult callback) {
        // A null programDetails returns null without calling the callback. A missing endtime or
        // lifetimeId throws JSONException, which also returns null with no callback.
        if (programDetails == null) {
            return null;
        }
        try {
            Date dateEnd = DateHelper.dateFromString(programDetails.getString("endtime"));
            Date dateNow = new Date();
            // Moving the end up to now keeps the window from starting in the past.
            if (dateEnd.before(dateNow)) {
                dateEnd = dateNow;
            }
            Date dateBegin = DateHelper.addDateSeconds(dateEnd, 15); // add 15 seconds
            dateEnd = DateHelper.addDateDays(dateBegin, 2); // Add two days

            String dateBeginStr = DateHelper.stringFromDate(dateBegin);
            String dateEndStr = DateHelper.stringFromDate(dateEnd);
            programDetails.get("subName");
            String lifetimeId = programDetails.getString("lifetimeId");

            JSONObject filter = new JSONObject();
            // The filter limits the play bill to entries that share this program's lifetimeId.
            filter.put("key", "LifetimeId");
            filter.put("value", lifetimeId);
            JSONArray filterList = new JSONArray();
            JSONHelper.put(filterList, filter);

            JSONObject data = new JSONObject();
            data.put("type", 0);
            // Asks for at most 8 airings, starting at offset 0.
            data.put("count", 8);
            data.put("offset", 0);
            data.put("begintime", dateBeginStr);
            data.put("endtime", dateEndStr);
            data.put("filterlist", filterList);

            Logger.d("DEBUG", "SimilarManager:getOtherAirings:dateBeginStr :" + dateBeginStr);
            Logger.d("DEBUG", "SimilarManager:getOtherAirings:dateEndStr :" + dateEndStr);


            return LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/PlayBillList"), data, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {
                    JSONObject jsonObject = JSONHelper.parse(result);
                    // When parsing yields null, the callback gets null.
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    if (callback != null) {
                        if (jsonObject.has("playbilllist")) {
                            JSONArray playbillList = JSONHelper.getJSONArray(jsonObject, "playbilllist");

                            if (playbillList != null) {
                                Logger.d("DEBUG", "SimilarManager:getOtherAirings" + playbillList.length());
                                // Each airing is tagged in place before the array is handed over.
                                // A playbilllist key whose value cannot be read as an array
                                // reaches the callback as null.
                                for (int i = 0; i < playbillList.length(); i++) {
                                    JSONObject item = JSONHelper.getJSONObject(playbillList, i);
                                    JSONHelper.put(item, "isOtherAiring", 1);
                                }
                            }

                            callback.onResult(playbillList);
                        } else {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the loader of the /SitcomList request for vodID. A JSONException while the body is
     * built returns null, and the callback is not called.
     */
    public URLLoader getSeasonListWithVodId(String vodID, final OnArrayResult callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("count", -1);
            data.put("offset", 0);
            data.put("vodid", vodID);

            return LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/SitcomList"), data, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {
                    JSONObject jsonObject = JSONHelper.parse(result);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    if (callback != null) {
                        // When vodlist is present, the callback receives it; without the key, the
                        // callback receives null.
                        if (jsonObject.has("vodlist")) {
                            JSONArray vodlist = JSONHelper.getJSONArray(jsonObject, "vodlist");

                            Logger.d("DEBUG", "SimilarManager:getSeasonListWithVodId" + vodlist.length());

                            callback.onResult(vodlist);
                        } else {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * similar_movies
     */
    public URLLoader getSimilarMovies(String contentID, String contentType, String scenario, int type, final OnArrayResult callback) {
        try {
            JSONObject data = new JSONObject();
            data.put("count", 100);
            data.put("offset", -1);
            data.put("type", type);
            data.put("scenario", scenario);
            data.put("network", 1);
            data.put("contentType", contentType);
            // vodid is sent only for a non-null contentID.
            if (contentID != null) {
                data.put("vodid", contentID);
            }
            if (type != 0) {
                data.put("type", type);
            }

            return LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/QueryDynamicRecmFilm"), data, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {

                    JSONObject jsonObject = JSONHelper.parse(result);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    JSONArray contentList = null;
                    // Every non-null item in contentlist is tagged in place. A reply without
                    // contentlist reaches the callback as null.
                    if (jsonObject.has("contentlist")) {
                        contentList = JSONHelper.getJSONArray(jsonObject, "contentlist");
                        for (int i = 0; i < contentList.length(); i++) {
                            JSONObject obj = JSONHelper.getJSONObject(contentList, i);
                            if(obj != null) {
                                JSONHelper.put(obj, "isSimilar", 1);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onResult(contentList);
                    }
                }
            });
        } catch (JSONException e) {
        }
        // A JSONException while the body is built is caught with nothing printed, and null is
        // returned with no callback.
        return null;
    }
}
