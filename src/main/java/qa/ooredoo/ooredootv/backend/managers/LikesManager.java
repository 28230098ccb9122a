/*
 * Keeps each profile's liked and disliked content ids in two in-memory lists and mirrors them in
 * LocalStorage as JSON strings that map a profile id to an array of content ids. parseLikes
 * rebuilds the lists from storage for BackendProxy's current profile. likeContent and
 * dislikeContent add an id to one side and drop it from the other, both in memory and in storage,
 * then rewrite the stored array with the new id first. manageLike picks like, dislike or clearing
 * from the current state and the requested LikeState, then sends an analytics event through
 * Applytics.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.recommender.Applytics;
import qa.ooredoo.ooredootv.utils.LocalStorage;

public class LikesManager {

    public static enum LikeState { LIKE, DISLIKE, NEUTRAL };

    /**
     * The value under each key is one JSON object shared by all profiles, for example
     * {"p1":["c9","c3"],"p2":["c4"]}, so every write rewrites the whole object.
     */
    private final String LIKE_KEY = "liked_ooredoo";
    private final String DISLIKE_KEY = "disliked_ooredoo";

    /**
     * These lists hold ids for the current profile only, and isLiked and isDisliked answer from
     * them without reading storage.
     */
    private List<String> mLikedContents;
    private List<String> mDislikedContents;

    public LikesManager() {
        super();
        mLikedContents = new ArrayList<String>();
        mDislikedContents = new ArrayList<String>();
    }

    /**
     * Both lists are cleared first, so with no current profile they stay empty. An absent stored
     * string, or a profile with no array, also leaves the matching list empty.
     */
    public void parseLikes() {
        reset();

        ProfileModel profile = BackendProxy.getInstance().currentProfile;

        if(profile == null)
            return;

        // reset only clears the lists, so these guards recreate a list that is null.
        if(mDislikedContents == null)
            mDislikedContents = new ArrayList<String>();

        if(mLikedContents == null)
            mLikedContents = new ArrayList<String>();

        String profileId;
        JSONObject likeJson, dislikeJson;
        JSONArray likeJsonArray, dislikeJsonArray;
        String likeString, dislikeString;

        profileId = profile.getId();
        likeJsonArray = null;
        dislikeJsonArray = null;

        likeString = LocalStorage.getString(LIKE_KEY);
        dislikeString = LocalStorage.getString(DISLIKE_KEY);
        // Both parse results are checked for null before use, so one missing key does not stop the
        // other list from loading.
        likeJson = JSONHelper.parse(likeString);
        dislikeJson = JSONHelper.parse(dislikeString);

        if(likeJson != null && likeJson.has(profileId))
            likeJsonArray = likeJson.optJSONArray(profileId);

        if(dislikeJson != null && dislikeJson.has(profileId))
            dislikeJsonArray = dislikeJson.optJSONArray(profileId);

        if(likeJsonArray != null && likeJsonArray.length() > 0) {
            int count = likeJsonArray.length();
            for(int i=0; i<count; i++) {
                mLikedContents.add(likeJsonArray.optString(i));
            }
        }

        if(dislikeJsonArray != null && dislikeJsonArray.length() > 0) {
            int count = dislikeJsonArray.length();
            for(int i=0; i<count; i++) {
                mDislikedContents.add(dislikeJsonArray.optString(i));
            }
        }
    }

    /**
     * Without a current profile nothing changes. The id is read with optString, so content without
     * "id" is recorded under an empty string.
     */
    public void likeContent(JSONObject content) {
        ProfileModel profile = BackendProxy.getInstance().currentProfile;

        if(content == null || profile == null)
            return;

        String profileId, valLiked;
        JSONObject json;

        valLiked = content.optString("id");
        profileId = profile.getId();
        mLikedContents.add(valLiked);
        // A content id cannot stay on both sides: the dislike is dropped from memory and from its
        // stored array before the like is written.
        if(mDislikedContents.contains(valLiked)) {
            mDislikedContents.remove(valLiked);
            removeFromStorage(DISLIKE_KEY, profileId, valLiked);
        }

        String jsonString = LocalStorage.getString(LIKE_KEY);
        json = JSONHelper.parse(jsonString);

        JSONArray array = null;

        if(json != null && json.has(profileId))
            array = json.optJSONArray(profileId);

        // The liked id goes in at index 0 and the old entries follow, without it and without empty
        // strings. For example, stored ["c3","c9"] becomes ["c9","c3"] after liking c9.
        JSONArray newArray = new JSONArray();
        newArray.put(valLiked);

        if(array != null && array.length() > 0) {
            int count = array.length();
            for(int i=0; i<count; i++) {
                String value = array.optString(i);
                if(value != null && !value.isEmpty() && !value.equals(valLiked))
                    newArray.put(value);
                // Stored ids that are missing from memory are merged into mLikedContents, so
                // earlier writes for this profile count even if parseLikes was not called.
                if(!mLikedContents.contains(value))
                    mLikedContents.add(value);
            }
        }

        // With nothing stored yet, a new object is created, so the first like writes the key.
        if(json == null)
            json = new JSONObject();

        JSONHelper.put(json, profileId, newArray);

        LocalStorage.setString(LIKE_KEY, json.toString());
    }

    /**
     * Mirrors likeContent with the sides swapped: any like is removed from memory and storage
     * first, then the dislike array is rewritten with this id at index 0.
     */
    public void dislikeContent(JSONObject content) {
        ProfileModel profile = BackendProxy.getInstance().currentProfile;

        if(content == null || profile == null)
            return;

        String valDisliked, profileId;
        JSONObject json;

        profileId = profile.getId();
        valDisliked = content.optString("id");

        if(mLikedContents.contains(valDisliked)) {
            mLikedContents.remove(valDisliked);
            removeFromStorage(LIKE_KEY, profileId, valDisliked);
        }

        mDislikedContents.add(valDisliked);

        JSONArray newArray = new JSONArray();
        newArray.put(valDisliked);

        String jsonString = LocalStorage.getString(DISLIKE_KEY);
        json = JSONHelper.parse(jsonString);

        JSONArray array = null;

        if(json != null && json.has(profileId))
            array = json.optJSONArray(profileId);

        if(array != null && array.length() > 0) {
            int count = array.length();
            for(int i=0; i<count; i++) {
                String value = array.optString(i);
                if(value != null && !value.isEmpty() && !value.equals(valDisliked))
                    newArray.put(value);

                if(!mDislikedContents.contains(value))
                    mDislikedContents.add(value);
            }
        }

        if(json == null)
            json = new JSONObject();

        JSONHelper.put(json, profileId, newArray);

        LocalStorage.setString(DISLIKE_KEY, json.toString());
    }

    /**
     * Rewrites the array stored under key for this profile without contentId. When nothing
     * remains, the profile's entry is removed instead of an empty array being stored.
     */
    protected void removeFromStorage(String key, String profileId, String contentId) {
        // A null profile or content id leaves storage untouched.
        if(profileId == null || contentId == null)
            return;

        String jsonString = LocalStorage.getString(key);
        JSONObject json = JSONHelper.parse(jsonString);

        // Storage is rewritten only when this profile already has an entry under the key.
        if(jsonString != null && json.has(profileId)) {
            JSONArray array = json.optJSONArray(profileId);

            if(array != null && array.length() > 0) {
                JSONArray arrayNew = new JSONArray();
                int count = array.length();

                for(int i=0; i<count; i++) {
                    String id = array.optString(i);

                    // Every copy of contentId is dropped, so ["a","b","a"] with contentId "a"
                    // becomes ["b"].
                    if(!id.equals(contentId))
                        arrayNew.put(id);
                }

                if(arrayNew.length() > 0) {
                    JSONHelper.put(json, profileId, arrayNew);
                    LocalStorage.setString(key, json.toString());
                }
                else {
                    json.remove(profileId);
                    LocalStorage.setString(key, json.toString());
                }
            }
            else {
                // A value that is not a non-empty array is also removed, so no empty array is kept
                // for the profile.
                json.remove(profileId);
                LocalStorage.setString(key, json.toString());
            }
        }
    }

    public boolean isLiked(JSONObject content) {
        // Content without an "id" key gives false instead of matching an id stored as an empty
        // string.
        if(content == null || !content.has("id") || mLikedContents == null)
            return false;

        String id = content.optString("id");

        return mLikedContents.contains(id);
    }

    public boolean isDisliked(JSONObject content) {
        if(content == null || !content.has("id") || mDislikedContents == null)
            return false;

        String id = content.optString("id");

        return mDislikedContents.contains(id);
    }

    /**
     * Outcomes: liked content plus DISLIKE switches to disliked, and liked content plus LIKE or
     * NEUTRAL clears the like. Disliked content plus LIKE switches to liked, and disliked content
     * plus DISLIKE or NEUTRAL clears the dislike. Unmarked content becomes liked for LIKE and
     * disliked for any other state, NEUTRAL included.
     */
    public void manageLike(JSONObject content, LikeState likeState) {
        ProfileModel profile = BackendProxy.getInstance().currentProfile;

        if(content == null || profile == null)
            return;

        boolean liked = isLiked(content);
        boolean disliked = isDisliked(content);
        String contentId = content.optString("id");
        String profileId = profile.getId();

        JSONObject analytics = new JSONObject();

        String enteredTag;

        if(liked) {
            if(likeState == LikeState.DISLIKE) {
                // dislikeContent removes the existing like itself, so no separate removal is
                // needed here.
                dislikeContent(content);
                enteredTag = "DISLIKE";
            }
            else {
                if(mLikedContents.contains(contentId))
                    mLikedContents.remove(contentId);

                enteredTag = "NEUTRAL_LIKE";
                // Clearing logs the tag NEUTRAL_LIKE whether a like or a dislike was cleared.
                removeFromStorage(LIKE_KEY, profileId, contentId);
            }
        }
        else if(disliked){
            if(likeState == LikeState.LIKE) {
                likeContent(content);
                enteredTag = "LIKE";
            }
            else {
                if(mDislikedContents.contains(contentId))
                    mDislikedContents.remove(contentId);

                removeFromStorage(DISLIKE_KEY, profileId, contentId);
                enteredTag = "NEUTRAL_LIKE";
            }
        }
        else {
            if(likeState == LikeState.LIKE) {
                likeContent(content);
                enteredTag = "LIKE";
            }
            else {
                dislikeContent(content);
                enteredTag = "DISLIKE";
            }
        }

        // Once content and a profile exist, every branch reaches this point, so each call sends
        // one event with the tag, the current time, the content id and, when present, the content
        // type.
        Date date = new Date();
        JSONHelper.put(analytics, "name", enteredTag);
        JSONHelper.put(analytics, "startDate", date);
        JSONHelper.put(analytics, "contentId", contentId);
        if(content.has("type"))
            JSONHelper.put(analytics, "contentType", content.optString("type"));

        Applytics.getInstance().track(analytics);
    }

    /**
     * Only memory is cleared; stored JSON stays, so a later parseLikes restores the lists.
     */
    public void reset() {
        if(mLikedContents != null)
            mLikedContents.clear();

        if(mDislikedContents != null)
            mDislikedContents.clear();
    }

}
