/*
 * Tracks locked content against the server. setLock builds an ADD, DELETE or CLEAR request to the
 * "/LockManagement" path and passes the parsed reply to a callback. addLock, removeLock and
 * clearLocks wrap setLock and change the local map only when the reply's retcode is 0. getLocks
 * fills the same map from the server's "locklist", and isContentLocked answers from it. Inserts,
 * removals and lookups all normalize the key the same way: a program uses its channel id and an
 * episode its season id, so any episode with the same season id reads as locked.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class LockManager {

    public static final String ADD = "ADD";
    public static final String CLEAR = "CLEAR";
    public static final String DELETE = "DELETE";

    /**
     * Keys are normalized ids. The map is created lazily in addLockedContent, so it stays null
     * until then and every reader checks for that.
     */
    private HashMap<String, JSONObject> mLockedContents;

    /**
     * For ADD or DELETE, content must have "id" and "type" and action must be non-empty. Otherwise
     * the callback receives null at once and no loader is returned.
     */
    protected URLLoader setLock(String action, final JSONObject content, final OnJsonResult callback) {
        boolean clearAction = (action != null && action.equals(CLEAR));

        // A CLEAR action skips these checks and ignores content entirely.
        if(!clearAction && (content == null || action == null || action.isEmpty() || !content.has("id") || !content.has("type"))) {
            if(callback != null)
                callback.onResult(null);

            return null;
        }

        String url = BackendProxy.serverUrlWithPath("/LockManagement");

        JSONObject requestJson = new JSONObject();
        JSONHelper.put(requestJson, "action", action);

        if(!action.equals(CLEAR)) {
            ContentModel model = new ContentModel();
            model.data = content;

            String id = content.optString("id");
            String type = content.optString("type");

            // For a program or channel, the request sends the channel id, plus the type of that
            // channel when getUniversalChannel finds it. If it does not, the content's own type is
            // kept.
            if(model.isProgram() || model.isChannel()) { // Always want the open channel that's associated with this
                id = model.getChannelId();
                BackendProxy proxy = BackendProxy.getInstance();
                JSONObject channelJson = proxy.mChannelsManager.getUniversalChannel(id);

                if(channelJson != null)
                    type = channelJson.optString("type");
            }

            JSONHelper.put(requestJson, "contentid", id);
            JSONHelper.put(requestJson, "contenttype", type);
        }

        // The parsed reply goes to the callback whatever its retcode; the wrappers decide whether
        // the map changes.
        return LoaderCenter.performRequest(url, requestJson, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                JSONObject json = JSONHelper.parse(data);

                if(callback != null)
                    callback.onResult(json);
            }
        });
    }

    public URLLoader addLock(final JSONObject content, final OnJsonResult callback) {
        // The wrapper also receives the null that setLock sends on failed validation, so the
        // caller's callback runs in that case too.
        return setLock(ADD, content, new OnJsonResult() {
            @Override
            public void onResult(JSONObject data) {

                if(data != null && data.has("retcode")) {
                    int retCode = data.optInt("retcode");

                    if(retCode == 0) { // Request was a success
                        addLockedContent(content);
                    }
                }

                if(callback != null)
                    callback.onResult(data);
            }
        });
    }

    /**
     * The choice comes from the local map only, so it matches the server only once getLocks or
     * earlier calls have filled the map.
     */
    public URLLoader editLock(final JSONObject content, final OnJsonResult callback) {
        boolean locked = isContentLocked(content);

        if(locked)
            return removeLock(content, callback);
        else
            return addLock(content, callback);
    }

    public URLLoader removeLock(final JSONObject content, final OnJsonResult callback) {
        return setLock(DELETE, content, new OnJsonResult() {
            @Override
            public void onResult(JSONObject data) {
                if(data != null && data.has("retcode")) {
                    int retCode = data.optInt("retcode");

                    if(retCode == 0) { // Request was a success
                        removeLockedContent(content);
                    }
                }

                if(callback != null)
                    callback.onResult(data);
            }
        });
    }

    public URLLoader clearLocks(final OnJsonResult callback) {
        return setLock(CLEAR, null, new OnJsonResult() {
            @Override
            public void onResult(JSONObject data) {
                if(data != null && data.has("retcode")) {
                    int retCode = data.optInt("retcode");

                    if(retCode == 0) { // Request was a success
                        if(mLockedContents != null)
                            mLockedContents.clear();
                    }
                }

                if(callback != null)
                    callback.onResult(data);
            }
        });
    }

    public URLLoader getLocks(final OnJsonResult callback) {
        String url = BackendProxy.serverUrlWithPath("/GetLock");

        // The body is an empty JSON object. Entries are added to the map but existing ones are not
        // cleared first.
        return LoaderCenter.performRequest(url, new JSONObject(), new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                JSONObject json = JSONHelper.parse(data);

                if(json != null && json.has("locklist")) {
                    JSONArray lockArray = json.optJSONArray("locklist");

                    if(lockArray != null && lockArray.length() > 0) {
                        int count = lockArray.length();

                        for(int i=0; i<count; i++) {
                            JSONObject locked = lockArray.optJSONObject(i);
                            addLockedContent(locked);
                        }
                    }
                }

                if(callback != null)
                    callback.onResult(json);
            }
        });
    }

    /**
     * The map is created before the input is checked, so even a call with null input leaves a
     * non-null map.
     */
    protected void addLockedContent(JSONObject json) {
        if(mLockedContents == null)
            mLockedContents = new HashMap<String, JSONObject>();

        if(json == null || !json.has("id"))
            return;

        ContentModel model = new ContentModel();
        model.data = json;
        String id = json.optString("id");

        // The episode check runs after the program check, so content that is both is keyed by its
        // season id.
        if(model.isProgram())
            id = model.getChannelId();

        // Now, we need to look if it's an episode, which case, we want to base its ID on the id of the series/season it belongs to)
        if(model.isEpisode()) {
            id = model.getSeasonId();
        }

        mLockedContents.put(id, json);
    }

    protected void removeLockedContent(JSONObject json) {
        if(json == null || !json.has("id"))
            return;

        String id = json.optString("id");
        ContentModel model = new ContentModel();
        model.data = json;

        if(model.isProgram())
            id = model.getChannelId();

        if(model.isEpisode()) {
            id = model.getSeasonId();
        }

        if(mLockedContents != null)
            mLockedContents.remove(id);
    }

    public boolean isContentLocked(JSONObject json) {
        // With this flag set, nothing reports as locked, whatever the map holds.
        if(D.DISABLE_LOCK_OPTION) {
            return false;
        }

        if(json == null || !json.has("id"))
            return false;

        ContentModel model = new ContentModel();
        model.data = json;
        String id = json.optString("id");
        boolean locked = false;

        if(model.isProgram())
            id = model.getChannelId();

        if(model.isEpisode()) {
            id = model.getSeasonId();
        }

        if(mLockedContents != null && mLockedContents.containsKey(id)) {
            locked = true;
        }

        return locked;
    }

}
