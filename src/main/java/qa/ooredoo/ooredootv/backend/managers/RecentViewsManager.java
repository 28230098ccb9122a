/*
 * Keeps the client's picture of playback bookmarks: a map from content id to saved position, and a
 * recently viewed list in which episodes are collapsed into their season. parseBookmarks fills the
 * map from a server list and then starts fetchContentDetails. Its callback rebuilds the list and,
 * if any episodes were found, calls fetchSeasons to put season details into the slots those
 * episodes took. The add methods update the map and move the item to the front of the list
 * locally, then send an ADD or DELETE through manageBookmark to /BookmarkManagement. Both fetches
 * run asynchronously and write the shared list from their callbacks.
 */
package qa.ooredoo.ooredootv.backend.managers;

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

public class RecentViewsManager {

    /**
     * Values sent as the "action" field by manageBookmark; only CLEAR lets the content be null.
     */
    public static final String ADD = "ADD";
    public static final String CLEAR = "CLEAR";
    public static final String DELETE = "DELETE";

    /**
     * Season id to a season object carrying a "currentEpisode" field; filled by fetchSeasons and
     * addSeasonBookmark, and read by addSeasonBookmark to choose between updating and creating a
     * season entry.
     */
    private HashMap<String, JSONObject> mSeasonsMap;
    private HashMap<String, JSONObject> mBookmarkedContent = new HashMap<>();
    /**
     * Content id to a bookmark object whose "time" getBookmark returns; replaced wholesale by
     * parseBookmarks and updated per item by addLocalBookmark.
     */
    private HashMap<String, JSONObject> mBookmarkedMap = new HashMap<>();

    /**
     * Ordered list returned by getRecentlyViewedContent; unShiftBookmark puts each newly added
     * item first.
     */
    private JSONArray mRecentlyViewedArray;
    /**
     * Loader of the details request in flight, set back to null when its callback runs.
     */
    private URLLoader mContentDetailsFetcher;

    public RecentViewsManager() {
        mSeasonsMap = new HashMap<>();
        mRecentlyViewedArray = new JSONArray();
    }

    /**
     * Entries are keyed by their "id", so a later duplicate id overwrites an earlier one. A
     * missing "id" makes getString throw JSONException, which stops the parse before any details
     * are fetched.
     */
    public void parseBookmarks(JSONArray bookmarkArray) throws JSONException {
        int len = bookmarkArray.length();

        // Replaces the map, dropping bookmarks added locally since the last parse.
        mBookmarkedMap = new HashMap<>();
        mBookmarkedMap = new HashMap<>();

        for (int ic = 0; ic < len; ic++) {
            JSONObject bookmark = bookmarkArray.getJSONObject(ic);
            mBookmarkedMap.put(bookmark.getString("id"), bookmark);
        }
        fetchContentDetails(bookmarkArray);
    }

    /**
     * Null or empty input sends no request and leaves the current list unchanged. Otherwise the
     * callback rebuilds mRecentlyViewedArray in the order of the reply: non-episodes go in as they
     * are, and only the first episode of each season is kept, with a season placeholder that notes
     * its position. Example: [movie, S1e2, S1e1, S2e5] gives the list [movie, S1e2, S2e5] and
     * placeholders S1 at 1 and S2 at 2.
     */
    protected void fetchContentDetails(JSONArray bookmarks) {
        if (bookmarks == null || bookmarks.length() <= 0) {
            return;
        }
        mContentDetailsFetcher = BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(bookmarks, new OnArrayResult() {
            @Override
            public void onResult(JSONArray array) {
                mContentDetailsFetcher = null;
                // The list is reset before the empty check, so a null or empty reply leaves an
                // empty list.
                mRecentlyViewedArray = new JSONArray();
                int len;


                if (array == null || (len = array.length()) <= 0) {
                    return;
                }

                JSONObject bookmark;
                // One model is reused for every item by swapping its data.
                ContentModel content = new ContentModel();
                JSONArray seasonsArray = new JSONArray();
                String seasonId;
                HashMap<String, JSONObject> seasonContentMap = new HashMap<>();
                // Counts only appended items, so it always equals the index the episode takes in
                // mRecentlyViewedArray; fetchSeasons later uses that index as the slot for the
                // season.
                int originalIndex = 0;
                for (int ic = 0; ic < len; ic++) {
                    bookmark = array.optJSONObject(ic);

                    content.data = bookmark;
                    if (content.isEpisode()) {
                        seasonId = content.getSeasonId();
                        if (!seasonContentMap.containsKey(seasonId)) {
                            seasonContentMap.put(seasonId, bookmark);

                            // Placeholder sent in the season request; originalPosition and
                            // currentEpisode stay in it so fetchSeasons can read them back by
                            // index.
                            JSONObject seasonBookmark = new JSONObject();
                            JSONHelper.put(seasonBookmark, "id", seasonId);
                            JSONHelper.put(seasonBookmark, "type", "VIDEO_VOD");
                            JSONHelper.put(seasonBookmark, "currentEpisode", bookmark);
                            JSONHelper.put(seasonBookmark, "originalPosition", originalIndex);
                            seasonsArray.put(seasonBookmark);

                            mRecentlyViewedArray.put(bookmark);
                            originalIndex++;
                        }
                    } else {
                        mRecentlyViewedArray.put(bookmark);
                        originalIndex++;
                    }
                }
                if (seasonsArray.length() > 0) {
                    fetchSeasons(seasonsArray);
                }
            }
        });
    }

    /**
     * Requests details for the season placeholders and pairs the ic-th reply item with the ic-th
     * placeholder, so it relies on the reply keeping request order. Each returned season gets the
     * placeholder's currentEpisode and is put into mRecentlyViewedArray at the stored
     * originalPosition. It is also recorded in mSeasonsMap under its id.
     */
    protected void fetchSeasons(final JSONArray seasons) {
        if (mSeasonsMap == null) {
            mSeasonsMap = new HashMap<>();
        }
        final JSONArray newArray = mRecentlyViewedArray;
        mContentDetailsFetcher = BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(seasons, new OnArrayResult() {
            @Override
            public void onResult(JSONArray array) {
                mContentDetailsFetcher = null;
                int len;

                if (array != null && (len = array.length()) > 0) {
                    JSONObject season, seasonBookmark;
                    int originalIndex;
                    for (int ic = 0; ic < len; ic++) {
                        season = array.optJSONObject(ic);
                        seasonBookmark = seasons.optJSONObject(ic);

                        originalIndex = seasonBookmark.optInt("originalPosition");
                        JSONHelper.put(season, "currentEpisode", seasonBookmark.optJSONObject("currentEpisode"));
                        JSONHelper.put(mRecentlyViewedArray, season, originalIndex);
                        mSeasonsMap.put(season.optString("id"), season);
                    }
                }
                JSONArray updatedArray = mRecentlyViewedArray;
            }
        });
    }

    /**
     * Records that an episode of a season was watched. A null season or episode reports null to
     * the callback and returns null. For a known season, the stored episode is deleted on the
     * server, and the new one is added only from that delete's callback, so the two requests run
     * in order; the local season entry is updated and moved to the front at once. If the stored
     * season has no currentEpisode, no request is sent and null is returned. For a new season, a
     * copy is stored and the ADD is sent directly.
     */
    public URLLoader addSeasonBookmark(JSONObject season, final JSONObject episode, final int currentTime, final OnJsonResult callback) {
        if (season == null || episode == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }
        final String id = season.optString("id");


        if (mSeasonsMap == null) {
            mSeasonsMap = new HashMap<>();
        }

        if (mSeasonsMap.containsKey(id)) {
            //replace the current season bookmark
            JSONObject currentSeasonBookmark = mSeasonsMap.get(id);
            // Taken before currentEpisode is overwritten below. deleteBookmark reads the id when
            // it is called, so the request names the previous episode.
            JSONObject oldFirstEpisode = JSONHelper.clone(currentSeasonBookmark.optJSONObject("currentEpisode"));

            URLLoader loader = null;

            if (oldFirstEpisode != null) {
                loader = deleteBookmark(oldFirstEpisode, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject json) {
                        manageBookmark(ADD, episode, String.valueOf(currentTime), callback);
                    }
                });
            }
            JSONHelper.put(currentSeasonBookmark, "currentEpisode", episode);
            addLocalBookmark(episode, currentTime);
            mRecentlyViewedArray = unShiftBookmark(mRecentlyViewedArray, currentSeasonBookmark);
            return loader;
        } else {
            JSONObject seasonBookmark = JSONHelper.clone(season);
            JSONHelper.put(seasonBookmark, "currentEpisode", episode);

            mSeasonsMap.put(id, seasonBookmark);
            mRecentlyViewedArray = unShiftBookmark(mRecentlyViewedArray, seasonBookmark);
            addLocalBookmark(episode, currentTime);
            return manageBookmark(ADD, episode, String.valueOf(currentTime), callback);
        }
    }

    /**
     * Returns a new array with newBookmark first, then the old items whose id differs, in their
     * old order; old items without an id are dropped. Example: old [A, B, C] with new B gives [B,
     * A, C]. A null newBookmark returns the old array, or an empty one if that was null. A
     * newBookmark without an id returns an empty array.
     */
    private JSONArray unShiftBookmark(JSONArray oldArray, JSONObject newBookmark) {
        if (oldArray == null) {
            oldArray = new JSONArray();
        }
        if (newBookmark == null) {
            return oldArray;
        }

        JSONArray newArray = new JSONArray();

        if (newBookmark != null && newBookmark.has("id")) {
            String id = newBookmark.optString("id");
            int len;

            newArray.put(newBookmark);

            if (oldArray != null && (len = oldArray.length()) > 0) {
                JSONObject bookmark;
                String bookmarkId;

                for (int ic = 0; ic < len; ic++) {
                    bookmark = oldArray.optJSONObject(ic);
                    if (bookmark != null && bookmark.has("id")) {
                        bookmarkId = bookmark.optString("id");
                        if (!id.equals(bookmarkId)) {
                            newArray.put(bookmark);
                        }
                    }
                }
            }
        }
        return newArray;
    }

    /**
     * Seasons are refused with a log line and null, and the callback is not called in that case.
     * Other content is saved locally at the given time, moved to the front of the list and sent as
     * an ADD.
     */
    public URLLoader addVODBookmark(JSONObject contentJson, int time, OnJsonResult callback) {
        ContentModel contentModel = new ContentModel();
        contentModel.data = contentJson;
        if (contentModel.isSeason()) {
            Logger.d("addVODBookmark:Failure", "you are adding a season");
            return null;
        }

        addLocalBookmark(contentJson, time);

        mRecentlyViewedArray = unShiftBookmark(mRecentlyViewedArray, contentJson);

        return manageBookmark(ADD, contentJson, String.valueOf(time), callback);
    }

    /**
     * Live and future programmes are not stored. The bookMarkType matches what manageBookmark
     * sends (3 for catch-up, 0 otherwise). The record replaces any earlier one for the same
     * content id, so getBookmark then returns currentTime.
     */
    public void addLocalBookmark(JSONObject contentJson, int currentTime) {
        if (contentJson == null) {
            return;
        }
        ContentModel contenModel = new ContentModel();
        contenModel.data = contentJson;

        JSONObject bookmarkJson = new JSONObject();
        if (contenModel.isLive() || contenModel.isFutureProgram()) {
            return;
        }
        String contentId = contenModel.getContentId();

        JSONHelper.put(bookmarkJson, "id", contentId);
        JSONHelper.put(bookmarkJson, "name", contenModel.getContentName());
        JSONHelper.put(bookmarkJson, "time", currentTime);
        JSONHelper.put(bookmarkJson, "type", contenModel.getTrueType());

        if (contenModel.isCatchupProgram()) {
            JSONHelper.put(bookmarkJson, "bookMarkType", 3);
        } else {
            JSONHelper.put(bookmarkJson, "bookMarkType", 0);
        }

        JSONHelper.put(bookmarkJson, "ratingid", contenModel.getRatingId());
        mBookmarkedMap.put(contentId, bookmarkJson);
    }

    public URLLoader deleteBookmark(JSONObject contentJson, OnJsonResult callback) {
        return manageBookmark(DELETE, contentJson, null, callback);
    }

    /**
     * Builds the /BookmarkManagement request. Only CLEAR may come without content; other null
     * content, and any live content, report null to the callback and send nothing. CLEAR sends the
     * action alone, DELETE adds contentid, and ADD adds contentid, time and bookMarkType. The
     * callback gets the parsed reply, or null when there is no reply or it does not parse.
     */
    protected URLLoader manageBookmark(String action, final JSONObject contentJson, final String currentTime, final OnJsonResult callback) {
        String url;
        JSONObject param = new JSONObject();

        if (contentJson == null && (action == null || !action.equals(CLEAR))) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }
        ContentModel contenModel = new ContentModel();
        contenModel.data = contentJson;

        if (contenModel.isLive()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }

        url = BackendProxy.serverUrlWithPath("/BookmarkManagement");

        JSONHelper.put(param, "action", action);
        if (!action.equals(CLEAR)) {
            int bookMarkType = 0;

            if (contenModel.isCatchupProgram() == true) {
                bookMarkType = 3;
            }
            JSONHelper.put(param, "contentid", contentJson.optString("id"));

            if (!action.equals(DELETE)) {
                JSONHelper.put(param, "time", String.valueOf(currentTime));
                JSONHelper.put(param, "bookMarkType", bookMarkType);
            }
        }

        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String json) {
                if (json != null) {
                    JSONObject response = JSONHelper.parse(json);
                    if (response != null) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(null);
                        }

                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Returns the field itself, so a caller sees the in-place writes made by fetchSeasons but not
     * a later replacement of the list by the add methods.
     */
    public JSONArray getRecentlyViewedContent() {
        return mRecentlyViewedArray;
    }

    /**
     * Saved position for the content id, or 0 when no record is stored or the record has no
     * numeric time.
     */
    public int getBookmark(String contentId) {
        if (mBookmarkedMap == null || !mBookmarkedMap.containsKey(contentId)) {
            return 0;
        }
        JSONObject bookMark = mBookmarkedMap.get(contentId);
        if (bookMark != null) {
            return bookMark.optInt("time");
        }
        return 0;

    }
}
