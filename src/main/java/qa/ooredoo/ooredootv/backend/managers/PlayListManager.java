/*
 * Keeps a local cache of the user's playlists from the backend and sends add, rename, delete and
 * content changes to the playlist management endpoints. getPlayList loads the playlist set and
 * fills three maps: by playlistId, by a "name_id" sort key, and by name to an array of playlists.
 * It then chains to fetchAllPlayListContents, which batches one content query per cached id and
 * attaches the resolved channel objects under "channels". Mutating calls go through setPlayList or
 * the content management requests and, on a zero retcode, patch the same maps so the menu builders
 * and lookups reflect the change. Results reach callers through OnJsonResult callbacks, with null
 * for a parse or server failure.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

/**
 * The maps stay null until a getPlayList or addPlayList response arrives, so the query methods see
 * no playlists before that.
 */
public class PlayListManager {

    /**
     * Keyed by playlistId. In getPlayList the same JSONObject is stored in all three maps, so
     * fields written later, such as "channels", are visible through each of them.
     */
    private HashMap<String, JSONObject> mPlayListIdsMap;
    /**
     * Sorted map keyed by name + "_" + id, so iteration follows the name and playlists that share
     * a name stay distinct. For example, "Sports" with id "7" gives "Sports_7".
     */
    private TreeMap<String, JSONObject> mPlayLists;
    /**
     * Maps a playlist name to every cached playlist with that name, because the server can return
     * several playlists with the same name.
     */
    private TreeMap<String, JSONArray> mPlayListNameMap;

    /**
     * Posts an empty query to /PlayListQuery. When the reply holds playlists, the callback is
     * handed on to fetchAllPlayListContents, so the caller gets the batch contents response rather
     * than the list response. An empty or missing "playlists" array passes the raw reply straight
     * back.
     */
    public URLLoader getPlayList(final OnJsonResult callback) {
        String url = BackendProxy.getInstance().backendWithPath("/PlayListQuery");
        JSONObject param = new JSONObject();
        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject obj = JSONHelper.parse(str);
                if (obj == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                JSONArray playLists = obj.optJSONArray("playlists");
                // The maps are created lazily and never cleared, so a refetch overwrites matching
                // keys but keeps any entries that earlier calls added.
                if (mPlayListIdsMap == null) {
                    mPlayListIdsMap = new HashMap<>();
                }
                if (mPlayLists == null) {
                    mPlayLists = new TreeMap<>();
                }
                if (mPlayListNameMap == null) {
                    mPlayListNameMap = new TreeMap<>();
                }
                if (playLists != null && playLists.length() > 0) {
                    int numberOfPlaylists = playLists.length();
                    for (int i = 0; i < numberOfPlaylists; i++) {
                        JSONObject list = playLists.optJSONObject(i);
                        // Copies the server fields into the "name"/"value" pair, the same shape as
                        // the menu entries built in getAllPlayLists and getNewListArray.
                        JSONHelper.put(list, "name", list.optString("playlistName"));
                        JSONHelper.put(list, "value", list.optString("playlistId"));
                        mPlayLists.put(list.optString("playlistName").concat("_" + list.optString("id")), list);
                        mPlayListIdsMap.put(list.optString("playlistId"), list);
                        addPlayListName(list);
                    }
                    fetchAllPlayListContents(callback);
                } else if (callback != null) {
                    callback.onResult(obj);
                }
            }
        });
    }

    /**
     * Builds a fresh array holding the existing bucket entries plus the new one, then replaces the
     * bucket. For example, "Kids" holding [A] becomes [A, B]. Objects without playlistName are
     * ignored, and adding the same object twice stores it twice.
     */
    private void addPlayListName(JSONObject list) {
        if (list != null && list.has("playlistName")) {
            String name = list.optString("playlistName");
            JSONArray array = new JSONArray();
            if (mPlayListNameMap.containsKey(name)) {
                JSONArray names = mPlayListNameMap.get(name);
                for (int i = 0; i < names.length(); i++) {
                    array.put(names.optJSONObject(i));
                }
            }
            array.put(list);
            mPlayListNameMap.put(name, array);
        }
    }

    /**
     * Sends one PlayListContentQuery per cached playlistId in a single batch. If nothing is
     * cached, the callback gets null and no request is made.
     */
    public URLLoader fetchAllPlayListContents(final OnJsonResult callback) {
        if (mPlayListIdsMap == null || mPlayListIdsMap.size() == 0) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }
        // The callback reads requestList to map response i back to the playlistId of request i, so
        // this relies on the batch answering in request order.
        final JSONArray requestList = new JSONArray();
        Set<String> keys = mPlayListIdsMap.keySet();
        for (String key : keys) {
            JSONObject jo = new JSONObject();
            JSONHelper.put(jo, "name", "PlayListContentQuery");
            JSONObject param = new JSONObject();
            JSONHelper.put(param, "playlistId", key);
            JSONHelper.put(jo, "param", param);
            requestList.put(jo);
        }
        return BackendProxy.getInstance().executeBatch(requestList, new OnJsonResult() {
            @Override
            public void onResult(JSONObject dic) {
                // Caching happens whether or not a callback is given.
                    if (dic != null && dic.has("responseList")) {
                        JSONArray responseList = dic.optJSONArray("responseList");
                        // If the counts differ, nothing is cached, but the callback still receives
                        // the whole response.
                        if (responseList.length() == requestList.length()) {
                            for (int i = 0; i < responseList.length(); i++) {
                                JSONObject object = responseList.optJSONObject(i);
                                if (object != null && object.has("msg") && object.optJSONObject("msg") != null) {
                                    JSONObject msg = object.optJSONObject("msg");
                                    if (msg.has("contents") && msg.optJSONArray("contents") != null) {
                                        JSONArray contents = msg.optJSONArray("contents");
                                        int size = contents.length();
                                        JSONObject request = requestList.optJSONObject(i);
                                        JSONObject p = request.optJSONObject("param");
                                        String playlistId = p.optString("playlistId");
                                        JSONObject list = mPlayListIdsMap.get(playlistId);
                                        // The array is attached before it is filled and replaces
                                        // any earlier channels. Content entries without id or
                                        // type, and ids that the channels manager cannot resolve,
                                        // are dropped, so channels can be shorter than contents.
                                        JSONArray channels = new JSONArray();
                                        if (list != null) {
                                            JSONHelper.put(list, "channels", channels);
                                            for (int j = 0; j < size; j++) {
                                                JSONObject obj = contents.optJSONObject(j);
                                                if (obj != null && obj.has("id") && obj.has("type")) {
                                                    String id = obj.optString("id");
                                                    JSONObject universalChannel = BackendProxy.getInstance().mChannelsManager.getUniversalChannel(id);
                                                    if (universalChannel != null) {
                                                        channels.put(universalChannel);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        if (callback != null) {
                            callback.onResult(dic);
                        }
                    } else if (callback != null) {
                        callback.onResult(null);
                    }
            }
        });
    }

    /**
     * With non-empty contents this sends an UPDATE to /PlayListContentManagement and passes the
     * parsed reply on without touching the cache. With empty contents it builds id/type pairs from
     * the cached channels and delegates to removePlayListContent. If nothing is cached, the
     * callback gets null and null is returned.
     */
    public URLLoader updatePlayListContent(String playlistId, JSONArray contents, final OnJsonResult callback) {
        String url = BackendProxy.serverUrlWithPath("/PlayListContentManagement");
        JSONObject param = new JSONObject();
        JSONHelper.put(param, "action", "UPDATE");
        JSONHelper.put(param, "playlistId", playlistId);
        JSONHelper.put(param, "contents", contents);
        if (contents == null || contents.length() == 0) {
            // An empty update removes all channels currently in the playlist
            if (mPlayListIdsMap.containsKey(playlistId)) {
                JSONObject list = mPlayListIdsMap.get(playlistId);
                JSONArray channels = list.optJSONArray("channels");
                if (channels != null && channels.length() > 0) {
                    JSONArray array = new JSONArray();
                    for (int j = 0; j < channels.length(); j++) {
                        JSONObject channel = channels.optJSONObject(j);
                        JSONObject p = new JSONObject();
                        JSONHelper.put(p, "id", channel.optString("id"));
                        JSONHelper.put(p, "type", channel.optString("type"));
                        array.put(p);
                    }
                    return removePlayListContent(playlistId, array, callback);
                }
            }
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }
        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject obj = JSONHelper.parse(str);
                if (callback != null) {
                    callback.onResult(obj);
                }
            }
        });
    }

    public void fetchAllPlayLists() {
        JSONArray playlists = new JSONArray();
    }

    /**
     * Single-playlist content query; the reply is passed on without caching.
     */
    public URLLoader getPlayListContent(String playlistId, final OnJsonResult callback) {
        String url = BackendProxy.getInstance().backendWithPath("/PlayListContentQuery");
        JSONObject param = new JSONObject();
        JSONHelper.put(param, "playlistId", playlistId);
        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject obj = JSONHelper.parse(str);
                if (callback != null) {
                    callback.onResult(obj);
                }
            }
        });
    }

    /**
     * Walks mPlayLists in key order and resolves each entry to its full record. A playlist is kept
     * only when its first channel has an isOTT flag equal to D.CONNECTED_TO_BOX: true when
     * connected to the box, false otherwise. Playlists without channels, or whose first channel
     * lacks isOTT, are left out.
     */
    public JSONArray getCustomPlayLists() {
        JSONArray array = new JSONArray();
        if (mPlayLists != null && mPlayLists.size() > 0) {
            Set<String> keys = mPlayLists.keySet();
            for (String key : keys) {
                JSONObject list = mPlayLists.get(key);
                String id = list.optString("id");
                // Summary objects stored by addPlayList carry "id", while records from getPlayList
                // carry "playlistId", so both shapes are tried.
                if (id.isEmpty()) {
                    id = list.optString("playlistId");
                }
                if (mPlayListIdsMap != null && mPlayListIdsMap.containsKey(id)) {
                    JSONObject list2 = mPlayListIdsMap.get(id);
                    if (list2 != null) {
                        JSONArray channels = list2.optJSONArray("channels");
                        if (channels != null && channels.length() > 0) {
                            JSONObject channel = channels.optJSONObject(0);
                            if (D.CONNECTED_TO_BOX) {
                                if (channel.has("isOTT") && channel.optBoolean("isOTT")) {
                                    array.put(list2);
                                }
                            } else {
                                if (channel.has("isOTT") && !channel.optBoolean("isOTT")) {
                                    array.put(list2);
                                }
                            }

                        }
                    }
                }
            }
        }
        return array;
    }

    /**
     * Builds a menu: the first channel category, then the playlists that pass the same isOTT
     * filter as getCustomPlayLists, then the remaining categories, then a "manage_lists" entry.
     * For example, categories [All, News] and one matching playlist P give [All, P, News,
     * manage_lists]. With no categories the result is empty, even when playlists exist.
     */
    public JSONArray getAllPlayLists() {
        JSONArray playlists = new JSONArray();
        JSONArray categories = BackendProxy.getInstance().mChannelsManager.getAllChannelsCategories();
        if (categories != null && categories.length() > 0) {
            playlists.put(categories.optJSONObject(0));
            if (mPlayLists != null && mPlayLists.size() > 0) {
                Set<String> keys = mPlayLists.keySet();
                for (String key : keys) {

                    JSONObject list = mPlayLists.get(key);
                    // Unlike getCustomPlayLists, this tries "playlistId" first and "id" second.
                    String id = list.optString("playlistId");
                    if (id.isEmpty()) {
                        id = list.optString("id");
                    }
                    // No null check is needed here, because mPlayListIdsMap is created together
                    // with mPlayLists, which is non-empty at this point.
                    JSONObject list2 = mPlayListIdsMap.get(id);
                    if (list2 != null) {
                        JSONArray channels = list2.optJSONArray("channels");
                        if (channels != null && channels.length() > 0) {
                            JSONObject channel = channels.optJSONObject(0);
                            if (D.CONNECTED_TO_BOX) {
                                if (channel.has("isOTT") && channel.optBoolean("isOTT")) {
                                    playlists.put(list2);
                                }
                            } else {
                                if (channel.has("isOTT") && !channel.optBoolean("isOTT")) {
                                    playlists.put(list2);
                                }
                            }
                        }
                    }
                }
            }
            int size = categories.length();
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    playlists.put(categories.optJSONObject(i));
                }
            }

            // Trailing action entry, in the same name/value shape as the playlist entries.
            JSONObject last = new JSONObject();
            JSONHelper.put(last, "name", D.localize("manage_lists"));
            JSONHelper.put(last, "value", "manage_lists");
            playlists.put(last);
        }
        return playlists;
    }

    /**
     * Appends a "new_list" action entry to the array from getCustomPlayLists. That array is built
     * fresh on each call, so appending does not touch the cache.
     */
    public JSONArray getNewListArray() {
        JSONArray array = getCustomPlayLists();
        JSONObject object = new JSONObject();
        JSONHelper.put(object, "name", D.localize("new_list"));
        JSONHelper.put(object, "value", "new_list");
        array.put(object);
        return array;
    }

    /**
     * Creates the playlist through setPlayList with only a name and merges the returned
     * "playlists" into the cache. If contents is non-null and a returned playlist has the
     * requested name, its id is used to send a content ADD. The callback always receives the
     * playlist ADD reply; the content reply is ignored.
     */
    public URLLoader addPlayList(final String playlistName, final JSONArray contents, final OnJsonResult callback) {
        return setPlayList("ADD", null, playlistName, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject dic) {
                if (dic != null && dic.has("playlists")) {
                    final JSONArray playlists = dic.optJSONArray("playlists");
                    if (mPlayListIdsMap == null) {
                        mPlayListIdsMap = new HashMap<>();
                    }
                    if (mPlayLists == null) {
                        mPlayLists = new TreeMap<>();
                    }
                    if (mPlayListNameMap == null) {
                        mPlayListNameMap = new TreeMap<>();
                    }
                    String pid = "";
                    if (playlists != null && playlists.length() > 0) {
                        int size = playlists.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject playlist = playlists.optJSONObject(i);
                            // Here mPlayLists gets a new summary object {id, name, channels: []},
                            // while the id map and the name map get the server record itself. For
                            // example, name "News" with id "12" is keyed "News_12". A record with
                            // no id is keyed by name alone, and one with neither field is not put
                            // in mPlayLists.
                            JSONObject obj = new JSONObject();
                            String pid2 = "";
                            String name = "";
                            if (playlist != null && playlist.has("playlistId")) {
                                pid2 = playlist.optString("playlistId");
                                JSONHelper.put(obj, "id", pid2);
                            }
                            if (playlist != null && playlist.has("playlistName")) {
                                name = playlist.optString("playlistName");
                                JSONHelper.put(obj, "name", name);
                            }
                            JSONHelper.put(obj, "channels", new JSONArray());
                            String key = "";
                            if (!name.isEmpty()) {
                                key = key.concat(name);
                            }
                            if (!pid2.isEmpty()) {
                                key = key.concat("_").concat(pid2);
                                mPlayListIdsMap.put(pid2, playlist);
                            }
                            if (!key.isEmpty()) {
                                mPlayLists.put(key, obj);
                            }
                            addPlayListName(playlist);

                            // If several returned playlists carry the requested name, the last one
                            // wins.
                            if (contents != null && playlistName != null && playlistName.equals(name)) {
                                pid = pid2;
                            }
                        }
                    }


                    // pid is set only when contents is non-null, so reading contents here is
                    // valid.
                    if (!pid.isEmpty()) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject channel = contents.optJSONObject(i);
                            String type = channel.optString("type");
                            String id = channel.optString("id");
                            JSONObject obj = new JSONObject();
                            JSONHelper.put(obj, "id", id);
                            JSONHelper.put(obj, "type", type);
                            array.put(obj);
                        }
                        // The lookup succeeds because a non-empty pid2 was put into
                        // mPlayListIdsMap above. The cached channels are set to the caller's
                        // contents before the server confirms the content ADD.
                        JSONObject list = mPlayListIdsMap.get(pid);
                        JSONHelper.put(list, "name", playlistName);
                        JSONHelper.put(list, "value", pid);
                        JSONHelper.put(list, "channels", contents);
                        addPlayListContent(pid, array, new OnJsonResult() {
                            @Override
                            public void onResult(JSONObject dic2) {
                                if (callback != null) {
                                    callback.onResult(dic);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onResult(dic);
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
     * Wraps one playlist object, holding playlistName and/or playlistId when they are non-null, in
     * a "playlists" array with the given action (ADD, DELETE or UPDATE). The callback receives the
     * parsed reply only when retcode is 0. A parse failure, a missing retcode or a non-zero
     * retcode all yield null.
     */
    public URLLoader setPlayList(String action, String playlistId, String playlistName, final OnJsonResult callback) {
        String url = BackendProxy.serverUrlWithPath("/PlayListManagement");
        JSONObject obj = new JSONObject();
        if (playlistName != null) {
            JSONHelper.put(obj, "playlistName", playlistName);
        }
        if (playlistId != null) {
            JSONHelper.put(obj, "playlistId", playlistId);
        }

        JSONObject param = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(obj);
        JSONHelper.put(param, "action", action);
        JSONHelper.put(param, "playlists", array);

        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject obj = JSONHelper.parse(str);
                if (obj != null && obj.has("retcode") && obj.optInt("retcode") == 0) {
                    if (callback != null) {
                        callback.onResult(obj);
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
     * Sends a DELETE. On success it removes the playlist from the id map and the sort-key map and
     * rebuilds its name bucket without it. A bucket left empty is removed, which keeps
     * hasPlayListName false for that name.
     */
    public URLLoader deletePlayList(final String playlistId, final OnJsonResult callback) {
        return setPlayList("DELETE", playlistId, null, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject dic) {
                if (dic != null && dic.has("retcode") && dic.optInt("retcode") == 0) {
                    JSONObject list = mPlayListIdsMap != null ? mPlayListIdsMap.get(playlistId) : null;
                    // The "name" field, or "playlistName" when it is missing, gives the key built
                    // in getPlayList and addPlayList from name and id.
                    String name = list != null ? list.optString("name", list.optString("playlistName")) : "";
                    // When the playlist is not cached, name is empty and the key becomes "_" + id.
                    String key = name.concat("_").concat(playlistId);
                    if (mPlayListIdsMap != null && mPlayListIdsMap.containsKey(playlistId)) {
                        mPlayListIdsMap.remove(playlistId);
                    }
                    if (mPlayLists != null && mPlayLists.containsKey(key)) {
                        mPlayLists.remove(key);
                    }
                    if (mPlayListNameMap != null && mPlayListNameMap.containsKey(name)) {
                        JSONArray names = mPlayListNameMap.get(name);
                        JSONArray array = new JSONArray();
                        if (names != null && names.length() > 0) {
                            for (int i = 0; i < names.length(); i++) {
                                JSONObject playlist = names.optJSONObject(i);
                                String id = playlist.optString("playlistId");
                                // Entries without a playlistId are also dropped while the bucket
                                // is rebuilt.
                                if (!id.isEmpty() && !id.equals(playlistId)) {
                                    array.put(playlist);
                                }
                            }
                        }
                        if (array.length() > 0) {
                            mPlayListNameMap.put(name, array);
                        } else {
                            mPlayListNameMap.remove(name);
                        }
                    }
                    if (callback != null) {
                        callback.onResult(dic);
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
     * Sends an UPDATE with the id and the new name. On success it rewrites both name fields, moves
     * the sort-key entry, takes the record out of its old name bucket and adds it to the new one.
     * The callback gets the reply either way, which is null on failure.
     */
    public URLLoader renamePLayList(final String playlistId, final String playlistName, final OnJsonResult callback) {
        return setPlayList("UPDATE", playlistId, playlistName, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject dic) {
                if (dic != null && dic.has("retcode") && dic.optInt("retcode") == 0) {
                    if (mPlayListIdsMap != null && mPlayListIdsMap.containsKey(playlistId)) {
                        JSONObject playList = mPlayListIdsMap.get(playlistId);
                        if (playList != null) {
                            String oldName = playList.optString("name");
                            String id = playList.optString("id");
                            // The sort-key entry moves only if the key built from this record's
                            // "name" and "id" fields exists in mPlayLists. For example, "Kids_5"
                            // renamed to "Family" becomes "Family_5".
                            String oldKey = oldName.concat("_").concat(id);
                            String newKey = playlistName.concat("_").concat(id);
                            JSONHelper.put(playList, "name", playlistName);
                            JSONHelper.put(playList, "playlistName", playlistName);
                            if (mPlayLists != null && mPlayLists.containsKey(oldKey)) {
                                mPlayLists.remove(oldKey);
                                mPlayLists.put(newKey, playList);
                            }

                            // mPlayListNameMap is non-null here because it is created together
                            // with mPlayListIdsMap, which held this id.
                            if (mPlayListNameMap.containsKey(oldName)) {
                                JSONArray names = mPlayListNameMap.get(oldName);
                                JSONArray array = new JSONArray();
                                if (names != null && names.length() > 0) {
                                    for (int i = 0; i < names.length(); i++) {
                                        JSONObject playlist = names.optJSONObject(i);
                                        String id2 = playlist.optString("playlistId");
                                        if (!id2.isEmpty() && !id2.equals(playlistId)) {
                                            array.put(playlist);
                                        }
                                    }
                                }
                                if (array.length() > 0) {
                                    mPlayListNameMap.put(oldName, array);
                                } else {
                                    mPlayListNameMap.remove(oldName);
                                }
                            }
                            // Added only after the fields are rewritten, so the record goes into
                            // the bucket for the new name.
                            addPlayListName(playList);
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(dic);
                }
            }
        });
    }

    /**
     * Sends an ADD of id/type content entries. The cache is not updated here; addPlayList sets
     * cached channels itself.
     */
    public URLLoader addPlayListContent(String playlistId, JSONArray contentsArray, final OnJsonResult callback) {
        String url = BackendProxy.serverUrlWithPath("/PlayListContentManagement");
        JSONObject param = new JSONObject();
        JSONHelper.put(param, "action", "ADD");
        JSONHelper.put(param, "playlistId", playlistId);
        JSONHelper.put(param, "contents", contentsArray);
        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject obj = JSONHelper.parse(str);
                if (callback != null) {
                    callback.onResult(obj);
                }
            }
        });
    }

    /**
     * Sends a DELETE of content entries. Cached channels are left unchanged.
     */
    public URLLoader removePlayListContent(String playlistId, JSONArray contentsArray, final OnJsonResult callback) {
        String url = BackendProxy.serverUrlWithPath("/PlayListContentManagement");
        JSONObject param = new JSONObject();
        JSONHelper.put(param, "action", "DELETE");
        JSONHelper.put(param, "playlistId", playlistId);
        JSONHelper.put(param, "contents", contentsArray);
        return LoaderCenter.performRequest(url, param, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject obj = JSONHelper.parse(str);
                if (callback != null) {
                    callback.onResult(obj);
                }
            }
        });
    }

    /**
     * Also requires a non-null value, not just a key.
     */
    public boolean isPlayList(String playlistId) {
        return mPlayListIdsMap != null && mPlayListIdsMap.containsKey(playlistId) && mPlayListIdsMap.get(playlistId) != null;
    }

    /**
     * True only for a non-empty bucket.
     */
    public boolean hasPlayListName(String playlistName) {
        return mPlayListNameMap != null && mPlayListNameMap.get(playlistName) != null && mPlayListNameMap.get(playlistName).length() > 0;
    }

    /**
     * Checks the playlists with this name in bucket order. The first one with non-empty channels
     * decides, using the isOTT flag of its first channel. For example, [A with no channels, B
     * whose first channel has isOTT true] gives true.
     */
    public boolean isBoxList(String playlistName) {
        if (hasPlayListName(playlistName)) {
            JSONArray playlists = mPlayListNameMap.get(playlistName);
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.optJSONObject(i);
                if (playlist != null && playlist.has("channels")) {
                    JSONArray channels = playlist.optJSONArray("channels");
                    if (channels != null && channels.length() > 0) {
                        JSONObject channel = channels.optJSONObject(0);
                        return channel.has("isOTT") && channel.optBoolean("isOTT");
                    }
                }

            }
        }
        return false;
    }

    /**
     * Returns the cached object itself, so a caller's edits change the cache.
     */
    public JSONObject getPlaylistWithId(String playlistId) {
        if (mPlayListIdsMap != null && mPlayListIdsMap.containsKey(playlistId)) {
            return mPlayListIdsMap.get(playlistId);
        }
        return null;
    }
}
