/*
 * Caches bookmarks (playback resume times) in memory and syncs them with the server through
 * /BookmarkManagement. parseBookmarks replaces the list and the id map with server data.
 * addLocalBookmark puts a new entry at the front of the list and drops any older entry with the
 * same id. setBookmark sends ADD or CLEAR actions, and clearBookmarks empties the local list and
 * map only after the server answers retcode 0. The list, the id map and the content map are
 * separate stores, and only some operations update all three.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class BookMarkManager{

    /**
     * Bookmark id to bookmark object, whose "time" field holds the resume position.
     */
    private HashMap<String, JSONObject> mBookmarkMap;
    /**
     * Bookmark id to the full content object. parseBookmarks does not fill it, so it is filled
     * only by addLocalBookmark and addBookmarkedContent.
     */
    private HashMap<String,JSONObject> mBookmarkedContentMap;
    /**
     * Bookmarks ordered newest first after local additions.
     */
    private JSONArray mBookmarkList;

    public BookMarkManager() {
        mBookmarkMap = new HashMap<String, JSONObject>();
        mBookmarkedContentMap = new HashMap<String, JSONObject>();
        mBookmarkList = new JSONArray();
    }

    /**
     * The given array becomes the list itself, and the content map is emptied. An element that is
     * not an object, or lacks "id", throws and leaves the map partly filled. For duplicate ids,
     * the map keeps the last entry.
     */
    public void parseBookmarks(JSONArray jBookmarkList) throws JSONException {
        int len = jBookmarkList.length();
        mBookmarkList = jBookmarkList;
        mBookmarkMap = new HashMap<String, JSONObject>();
        mBookmarkedContentMap = new HashMap<String, JSONObject>();
        for (int i = 0; i < len; i++) {
            JSONObject jinfo = jBookmarkList.getJSONObject(i);
            mBookmarkMap.put(jinfo.getString("id"), jinfo);
        }
    }

    /**
     * Returns 0 when the id is unknown or the entry has no numeric "time".
     */
    public int getBookmark(String contentId) {
        int time = 0;
        if (mBookmarkMap != null && mBookmarkMap.containsKey(contentId)) {
            JSONObject jobj = mBookmarkMap.get(contentId);
            if (jobj != null) {
                time = jobj.optInt("time");
            }
        }
        return time;
    }

    /**
     * Live and future programs are skipped. Catch-up programs get bookMarkType 3 and everything
     * else gets 0, matching the codes setBookmark sends.
     */
    public void addLocalBookmark(JSONObject content, int time){
        if(content == null){
            return;
        }

        ContentModel model = new ContentModel();
        model.data = content;

        JSONObject jb = new JSONObject();
        if(model.isLive() || model.isFutureProgram()){
            return;
        }
        String strId = model.getContentId();
        JSONHelper.put(jb, "id", strId);
        JSONHelper.put(jb, "name", model.getContentName());
        JSONHelper.put(jb, "time", time);
        JSONHelper.put(jb, "type", model.getTrueType());

        if (model.isCatchupProgram()) {
            JSONHelper.put(jb, "bookMarkType", 3);
        } else {
            JSONHelper.put(jb, "bookMarkType", 0);
        }

        JSONHelper.put(jb, "ratingid", model.getRatingId());

        mBookmarkMap.put(strId, jb);
        mBookmarkedContentMap.put(strId, content);

        if(mBookmarkList == null){
            mBookmarkList = new JSONArray();
        }

        mBookmarkList = unShiftBookmark(jb);
    }

    /**
     * Returns a new array with the given entry first, followed by existing entries with other ids
     * in their old order. Example: [B, A] plus a new A gives [A, B]. Existing entries without an
     * id are dropped. A new entry without an id yields an empty array.
     */
    private JSONArray unShiftBookmark(JSONObject jbeforeShift){
        if(mBookmarkList == null){
            mBookmarkList = new JSONArray();
        }

        if(jbeforeShift == null){
            return mBookmarkList;
        }

        JSONArray jbookmarks = new JSONArray();

        if(jbeforeShift!=null){
            if(jbeforeShift.has("id")){
                String jid = jbeforeShift.optString("id");
                jbookmarks.put(jbeforeShift);

                if(mBookmarkList!=null && mBookmarkList.length()>0){
                    int len = mBookmarkList.length();
                    for(int i=0; i < len; i++){
                        JSONObject jbook = mBookmarkList.optJSONObject(i);
                        if(jbook!=null){
                            if(jbook.has("id")){
                                if(!jid.equals(jbook.optString("id"))){
                                    jbookmarks.put(jbook);
                                }
                            }
                        }
                    }
                }
            }
        }
        return jbookmarks;
    }

    /**
     * The local cache is updated before the request, whatever the server later answers.
     */
    public URLLoader addVODBookmark(JSONObject content, int time, final OnJsonResult callback) {

        addLocalBookmark(content, time);

        return setBookmark("ADD", content, String.valueOf(time), callback);
    }

    /**
     * Null content is accepted only for CLEAR, which sends an empty body. Live content is refused,
     * with the callback given null. The callback gets the parsed response, or null when there is
     * no response or it is not valid JSON.
     */
    public URLLoader setBookmark(String action, JSONObject content, String time, final OnJsonResult callback) {
        //time is the current seek time
        JSONObject jcontents = new JSONObject();
        if (content == null && (action==null || !action.equals("CLEAR"))) {
            if (callback != null)
                callback.onResult(null);
            return null;
        }

        ContentModel model = new ContentModel();
        model.data = content;
        if (model.isLive()) { /** don't bookmark live programs **/
            if (callback != null)
                callback.onResult(null);
            return null;
        }

        if (!action.equals("CLEAR")) {
            int bookmarkType = 0;
            if (model.isCatchupProgram()) {
                bookmarkType = 3;
            }

            String sid = content.optString("id");
            JSONHelper.put(jcontents, "action", action);
            JSONHelper.put(jcontents, "contentid", sid);
            JSONHelper.put(jcontents, "time", String.valueOf(time));
            JSONHelper.put(jcontents, "bookMarkType", bookmarkType);
        }

        return LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/BookmarkManagement"), jcontents,
                new URLLoader.OnStringResult() {
            @Override
            public void onResult(String sresult) {
                if(sresult == null){
                    if(callback!=null){
                        callback.onResult(null);
                    }
                    return;
                }

                JSONObject jobj;
                if (sresult != null) {
                    jobj = JSONHelper.parse(sresult);
                    if (jobj != null) {
                        if (callback != null)
                            callback.onResult(jobj);
                    } else {
                        if (callback != null)
                            callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Only on retcode 0 does this drop the list and the id map. The content map is kept. The
     * callback always receives the server result.
     */
    public URLLoader clearBookmarks(final OnJsonResult callback) {
        return setBookmark("CLEAR", null, "0", new OnJsonResult() {
            @Override
            public void onResult(JSONObject jobj) {
                if(jobj!=null){
                    if(jobj.has("retcode") && jobj.optInt("retcode") == 0){
                        // After this, getBookmarkList returns null until a bookmark is added or
                        // parsed again.
                        mBookmarkList = null;
                        if(mBookmarkMap!=null){
                            mBookmarkMap.clear();
                        }
                    }
                }
                if(callback!=null){
                    callback.onResult(jobj);
                }
            }
        });
    }

    public JSONArray getBookmarkList(){
        return mBookmarkList;
    }

    public JSONObject getContent(String id){
        JSONObject jcontent = null;
        if(mBookmarkedContentMap!=null && mBookmarkedContentMap.containsKey(id)){
            jcontent = mBookmarkedContentMap.get(id);
        }
        return jcontent;
    }

    /**
     * Content is stored only when it has a non-empty "id", replacing any earlier entry with the
     * same id.
     */
    public void addBookmarkedContent(JSONObject content){
        if(content!=null){
            if(content.has("id")){
                if(mBookmarkedContentMap == null){
                    mBookmarkedContentMap = new HashMap<String, JSONObject>();
                }
                String strId = content.optString("id");
                if(!strId.isEmpty()){
                    mBookmarkedContentMap.put(strId,content);
                }
            }
        }
    }
}
