/*
 * Holds the channel lists fetched from the server for two domains, mobile and box, and derives
 * filtered, enabled, catch-up, category and random views of them. reloadChannels calls
 * fetchChannels for the mobile domain, and only after that succeeds, for the box domain; each
 * response is parsed into a list, id maps and category arrays before the caller's callback runs.
 * performFiltering then reads the stored filter, rebuilds the category map through
 * getAllChannelsCategories and narrows the list, and updateEnabledChannels or
 * updateBoxEnabledChannels drops channels the current profile has disabled. The static
 * D.CONNECTED_TO_BOX flag decides which domain's state most getters read, and clear() drops all of
 * it.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.LocalStorage;

/**
 * Each channel is a JSONObject shared by reference between the lists, maps and category arrays
 * below, so a field put on one (isOTT, currentProgram) shows up in all of them.
 */
public class ChannelsManager {
    /**
     * Sent unchanged as "count" in both the mobile and the box list requests.
     */
    private static final int CHANNEL_COUNT = -1;
    /**
     * Box channels in server order; an entry repeated by id holds the first object seen for that
     * id.
     */
    public JSONArray mBoxGlobalChannelsList;
    /**
     * Mobile channels in server order, replaced by each non-empty parseChannels call.
     */
    private JSONArray mMobileGlobalChannelsList;

    /**
     * Box channels by "id", emptied and refilled on each non-empty parseBoxChannels call.
     */
    public HashMap<String, JSONObject> mBoxGlobalChannelsMap;
    /**
     * Box channels by "name"; when several share a name, the first one parsed is kept.
     */
    public HashMap<String, JSONObject> mBoxGlobalChannelsNameMap;
    private HashMap<String, JSONObject> mMobileGlobalChannelsMap;
    /**
     * Maps a filter value ("all_channels" or a category id) to a category object whose "channels"
     * array performFiltering uses; only getAllChannelsCategories rebuilds it.
     */
    private HashMap<String, JSONObject> mCategoriesChannelMap;

    /**
     * Mobile channels left after performFiltering applies the stored filter; this is the input to
     * updateEnabledChannels.
     */
    public JSONArray filteredChannelsList;
    /**
     * Box counterpart of filteredChannelsList; parseBoxChannels resets it to the whole box list.
     */
    public JSONArray mBoxFilteredChannelsList;

    private JSONArray mFilteredChannels;
    public TreeMap<Integer, JSONObject> mFilteredChannelsMap;

    /**
     * Channels whose "istvod" is 1, rebuilt together with the mobile and box lists respectively.
     */
    public JSONArray mCatchupChannelsList;
    public JSONArray mBoxCatchupChannelsList;

    private JSONArray mEnabledChannels;
    /**
     * Enabled mobile channels keyed by "channo" in ascending order; when a channo repeats, the
     * last channel put wins.
     */
    public TreeMap<Integer, JSONObject> mEnabledChannelsMap;

    private JSONArray mBoxEnabledChannelsList;
    /**
     * Ids already handed out by getRandomChannels, kept so later picks exclude them until reset.
     */
    private JSONObject mRandomChannelsMap;
    private JSONArray mAllChannels;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                                                           *
     *                     Main Functionalities                  *
     *                                                           *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public URLLoader reloadChannels(final OnJsonResult responseCallBack) {
        // Only the mobile request's loader is returned; the box request starts inside its
        // callback, and its loader is not returned. The callback runs once, either with the failed
        // mobile response or with the box response, whatever its retcode.
        final JSONObject jsonRequest = new JSONObject();
        final JSONObject jsonBoxRequest = new JSONObject();
        final JSONObject jsonRatingRequest = new JSONObject();

        // With no current profile nothing is requested and the callback gets null.
        if (BackendProxy.getInstance().currentProfile == null){
            if (responseCallBack != null)
                responseCallBack.onResult(null);

            return null;
        }

        JSONHelper.put(jsonRequest, "domain", 0);
        JSONHelper.put(jsonRequest, "count", CHANNEL_COUNT);

        JSONHelper.put(jsonRatingRequest, "domain", 0);
        JSONHelper.put(jsonRatingRequest, "channelNamespace", 0);

        // Any domain other than 0 makes fetchChannels route the response to parseBoxChannels, so
        // this request fills the box state.
        JSONHelper.put(jsonBoxRequest, "domain", 4);
        JSONHelper.put(jsonBoxRequest, "channelNamespace", 4);
        JSONHelper.put(jsonBoxRequest, "count", CHANNEL_COUNT);

        BackendProxy.serverUrlWithPath("/AllChannel");

        return fetchChannels(jsonRequest, new OnJsonResult() {
            @Override
            public void onResult(JSONObject object) {
                // A null response or a non-zero "retcode" stops the chain here, so box channels
                // are fetched only after the mobile list has been parsed.
                if (object == null || (object.has("retcode") && object.optInt("retcode") != 0)) {
                    if (responseCallBack != null) {
                        responseCallBack.onResult(object);
                    }
                    return;
                }
                // to load box channels
                fetchChannels(jsonBoxRequest, new OnJsonResult() {
                    @Override
                    public void onResult(JSONObject object) {
                        if (responseCallBack != null) {
                            responseCallBack.onResult(object);
                        }
                    }
                });
            }
        });
    }

    /**
     * Parse channel list from mobile domain
     * @param jsonList channels list
     */
    public void parseChannels(JSONArray jsonList) {
        // An empty or missing list returns before any state changes, so the previous lists stay in
        // place.
        if (jsonList == null || jsonList.length() == 0){
            return;
        }

        if (mMobileGlobalChannelsMap == null)
            mMobileGlobalChannelsMap = new HashMap<>();

        mMobileGlobalChannelsList = new JSONArray();

        // The list and catch-up list are rebuilt on every call, but the mobile map above is
        // created once and only emptied by clear(). A repeated id is replaced in the map while
        // the list holds both entries.
        mCatchupChannelsList = new JSONArray();

        // A JSONException, such as an entry that is not an object, ends the loop and is ignored.
        // The channels parsed up to that point remain in the lists.
        try {
            int length = jsonList.length();

            for (int i = 0; i < length; i++) {
                JSONObject channel = jsonList.getJSONObject(i);

                // Set to false here and to true in parseBoxChannels, so code holding only the
                // object can tell which domain it came from.
                JSONHelper.put(channel, "isOTT", false);
                // Categories get the channel before the map update, so every entry is added to its
                // categories, repeated ids included.
                addChannelToItsCategory(channel);

                // update map
                mMobileGlobalChannelsMap.put(channel.optString("id"), channel);
                mMobileGlobalChannelsList.put(channel);

                // A missing or non-numeric "istvod" counts as 0.
                if (channel.optInt("istvod") == 1) {
                    mCatchupChannelsList.put(channel);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Unlike parseChannels, this clears both box maps on every non-empty call. It ends by
     * resetting the box filter to the whole list and recomputing the enabled box channels.
     */
    public void parseBoxChannels(JSONArray jsonList) {
        if (jsonList == null || jsonList.length() == 0){
            return;
        }

        if (mBoxGlobalChannelsMap == null)
            mBoxGlobalChannelsMap = new HashMap<>();

        if (mBoxGlobalChannelsNameMap == null)
            mBoxGlobalChannelsNameMap = new HashMap<>();

        mBoxGlobalChannelsMap.clear();
        mBoxGlobalChannelsNameMap.clear();
        mBoxGlobalChannelsList = new JSONArray();
        mBoxCatchupChannelsList = new JSONArray();

        int length = jsonList.length();

        for (int i = 0; i < length; i++) {
            JSONObject channel = jsonList.optJSONObject(i);
            String id = channel.optString("id");
            String name = channel.optString("name");

            // Marks the channel as box-domain; shared objects keep this flag wherever they are
            // referenced.
            JSONHelper.put(channel, "isOTT", true);
            addChannelToItsCategory(channel);

            // update map
            if (!mBoxGlobalChannelsMap.containsKey(id)) {
                mBoxGlobalChannelsMap.put(id, channel);
            }

            if (!mBoxGlobalChannelsNameMap.containsKey(name)) {
                mBoxGlobalChannelsNameMap.put(name, channel);
            }

            // Adds the object stored in the map for this id, not necessarily this entry. The id
            // map is emptied at the start of each call and keeps the first object seen, so a
            // repeated id within a call puts the earlier object into the rebuilt list again.
            mBoxGlobalChannelsList.put(mBoxGlobalChannelsMap.get(id));

            if (channel.optInt("istvod") == 1) {
                mBoxCatchupChannelsList.put(mBoxGlobalChannelsMap.get(id));
            }
        }

        // Drops any box filter; performFiltering must run again to reapply a stored one.
        mBoxFilteredChannelsList = mBoxGlobalChannelsList;
        updateBoxEnabledChannels();
    }

    /**
     * Appends the channel to the "channels" array of each category named in its "categoryIds",
     * using the category objects held by the categories manager, so this state outlives a single
     * parse. Ids with no known category are skipped, and the array is not checked for an entry
     * with the same id.
     */
    private void addChannelToItsCategory(JSONObject channel) {
        if (channel == null || !channel.has("categoryIds"))
            return;

        JSONArray channelCats = channel.optJSONArray("categoryIds");

        if (channelCats == null || channelCats.length() <= 0)
            return;

        int length = channelCats.length();

        for (int i = 0; i < length; i++) {
            String id = channelCats.optString(i);
            JSONObject tempCat = BackendProxy.getInstance().mCategoriesManager.getChannelCategory(id);

            if (tempCat == null) {
                continue;
            }

            JSONArray catChannels;

            if (tempCat.has("channels") && tempCat.optJSONArray("channels") != null) {
                catChannels = tempCat.optJSONArray("channels");
            } else {
                catChannels = new JSONArray();
            }

            try {
                catChannels.put(channel);
                // Needed when the array was created just above; for an existing array it stores
                // the same reference again.
                tempCat.put("channels", catChannels);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the filter saved for the current mode and uses only its first entry's "value". It
     * points that mode's filtered list at the matching playlist or category channels, and falls
     * back to the whole list when nothing matches.
     */
    public void performFiltering() {
        String strFilters;

        if (D.CONNECTED_TO_BOX) {
            strFilters = LocalStorage.getString("box_filtered_channels");
        } else {
            strFilters = LocalStorage.getString("filtered_channels");
        }

        JSONArray jsonFilters = null;

        try {
            // make sure all channels are in their categories
            getAllChannelsCategories();

            // A stored string that is not a JSON array throws and is caught below, leaving the
            // filtered and enabled lists as they were.
            if (strFilters != null)
                jsonFilters = new JSONArray(strFilters);

            // check only the first object
            if (jsonFilters != null && jsonFilters.length() > 0 && jsonFilters.optJSONObject(0) != null) {
                JSONObject fFirstObject = jsonFilters.optJSONObject(0);
                String sSelectedItemValue = fFirstObject.optString("value");

                JSONObject currentPlaylist;
                JSONArray theList;

                if (BackendProxy.getInstance().mPlayListManager.isPlayList(sSelectedItemValue)) {
                    String playListId = sSelectedItemValue;
                    currentPlaylist = BackendProxy.getInstance().mPlayListManager.getPlaylistWithId(playListId);

                } else {
                    currentPlaylist = mCategoriesChannelMap.get(sSelectedItemValue);
                }

                if (currentPlaylist != null) {
                    // A playlist or category without a "channels" array gives null here. The
                    // update methods then return early and leave the previous enabled list.
                    theList = currentPlaylist.optJSONArray("channels");

                    if (D.CONNECTED_TO_BOX) {
                        mBoxFilteredChannelsList = theList;
                        updateBoxEnabledChannels();

                    } else {
                        filteredChannelsList = theList;
                        updateEnabledChannels();
                    }

                } else {
                    if (D.CONNECTED_TO_BOX) {
                        mBoxFilteredChannelsList = mBoxGlobalChannelsList;
                        updateBoxEnabledChannels();

                    } else {
                        filteredChannelsList = mMobileGlobalChannelsList;
                        updateEnabledChannels();
                    }
                }

            } else {
                if (D.CONNECTED_TO_BOX) {
                    mBoxFilteredChannelsList = mBoxGlobalChannelsList;
                    updateBoxEnabledChannels();

                } else {
                    filteredChannelsList = mMobileGlobalChannelsList;
                    updateEnabledChannels();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the id in the box map first and then in the mobile map, regardless of
     * D.CONNECTED_TO_BOX, so a channel present in both resolves to the box object.
     */
    public JSONObject getUniversalChannel(String channelId) {
        // get box channel first
        if (mBoxGlobalChannelsMap != null && mBoxGlobalChannelsMap.containsKey(channelId))
            return mBoxGlobalChannelsMap.get(channelId);

        if (mMobileGlobalChannelsMap != null && mMobileGlobalChannelsMap.containsKey(channelId))
            return mMobileGlobalChannelsMap.get(channelId);

        return null;
    }

    /**
     * Unlike getUniversalChannel, only the current mode's map is searched; a null id or a null map
     * gives null.
     */
    public JSONObject getGlobalChannelById(String id) {
        if (D.CONNECTED_TO_BOX) {
            if (mBoxGlobalChannelsMap != null && id != null) {
                return mBoxGlobalChannelsMap.get(id);
            }

        } else {
            if (mMobileGlobalChannelsMap != null && id != null) {
                return mMobileGlobalChannelsMap.get(id);
            }
        }

        return null;
    }

    public JSONArray getAllChannelsList() {
        if (D.CONNECTED_TO_BOX) {
            return mBoxGlobalChannelsList;

        } else {
            return mMobileGlobalChannelsList;
        }
    }

    /**
     * Returns the first enabled channel that is subscribed and not locked. When none qualifies,
     * the loop ends on the last channel and that one is returned; with three enabled channels,
     * none of them subscribed, the third comes back. The result is null only when the enabled list
     * is null or empty.
     */
    public JSONObject getFirstChannel() {
        JSONArray jsonList;
        if (D.CONNECTED_TO_BOX) {
            jsonList = mBoxEnabledChannelsList;

        }else{
            jsonList = mEnabledChannels;
        }

        if (jsonList != null && jsonList.length() > 0){
            int length = jsonList.length();
            // One ContentModel is reused for every candidate by swapping its data, so after the
            // loop it holds the chosen channel or the last one.
            ContentModel channel = new ContentModel();

            for (int i = 0; i < length; i++) {
                channel.data = jsonList.optJSONObject(i);

                if (channel.isSubscribed() && !BackendProxy.getInstance().mLockManager.isContentLocked(channel.data))
                    break;

            }

            return channel.data;
        }

        return null;
    }

    /**
     * Resolves the profile's saved channel id to the matching object in the current enabled list.
     * It falls back to getFirstChannel() when there is no profile, no saved id, or no match.
     */
    public JSONObject getLastViewedChannel() {
        if (BackendProxy.getInstance().currentProfile != null) {
            String sLastChannelId = BackendProxy.getInstance().currentProfile.getSavedChannelId();

            if (sLastChannelId != null && !sLastChannelId.isEmpty()) {
                JSONObject lastChannel;

                if (D.CONNECTED_TO_BOX) {
                    lastChannel = mBoxGlobalChannelsMap.get(sLastChannelId);

                }else{
                    lastChannel = mMobileGlobalChannelsMap.get(sLastChannelId);
                }

                // The saved channel is resolved by its "channo" in the box enabled list when
                // connected to the box, otherwise in mEnabledChannelsMap, which only
                // updateEnabledChannels fills. A channel that is filtered out or disabled falls
                // through to getFirstChannel().
                if (lastChannel != null && lastChannel.has("channo")) {
                    // The has("channo") check above keeps a channel without a number out of the
                    // search; optInt would otherwise give 0 and match any channel numbered 0.
                    int iLastIndex = lastChannel.optInt("channo");

                    if (D.CONNECTED_TO_BOX) {
                        if (mBoxEnabledChannelsList != null) {
                            for (int i = 0; i < mBoxEnabledChannelsList.length(); i++) {
                                JSONObject channel = mBoxEnabledChannelsList.optJSONObject(i);

                                // The box list has no channo map, so it is scanned in order and
                                // the first match wins.
                                if (channel != null && channel.has("channo") && channel.optInt("channo") == iLastIndex) {
                                    return channel;
                                }
                            }
                        }

                    } else if (mEnabledChannelsMap != null && mEnabledChannelsMap.containsKey(iLastIndex)){
                        return mEnabledChannelsMap.get(iLastIndex);
                    }
                }
            }
        }

        return getFirstChannel();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                                                           *
     *                        List Getters                       *
     *                                                           *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void updateEnabledChannels() {
        // A null or empty filtered list returns without resetting, so the previous enabled list
        // and map stay.
        if (filteredChannelsList == null || filteredChannelsList.length() == 0)
            return;

        // Both collections are replaced rather than cleared, so references taken earlier keep the
        // old contents.
        mEnabledChannels = new JSONArray();
        mEnabledChannelsMap = new TreeMap<>();

        int length = filteredChannelsList.length();
        ProfileModel user = BackendProxy.getInstance().currentProfile;

        // Without a current profile both stay empty rather than holding every channel.
        if (user != null){
            for (int i = 0; i < length; i++) {
                JSONObject channel = filteredChannelsList.optJSONObject(i);
                // A missing "channo" keys the channel under 0 in the map.
                int index = channel.optInt("channo");
                String id = channel.optString("id");

                if (!user.isChannelDisabled(id)) {
                    JSONHelper.put(mEnabledChannels, channel);
                    mEnabledChannelsMap.put(index, channel);
                }
            }
        }
    }

    /**
     * Applies the same profile filtering as updateEnabledChannels to the box list, without
     * building a channo map. A null or empty filtered list leaves the previous result in place.
     */
    public void updateBoxEnabledChannels() {
        if (mBoxFilteredChannelsList == null || mBoxFilteredChannelsList.length() == 0)
            return;

        mBoxEnabledChannelsList = new JSONArray();
        int length = mBoxFilteredChannelsList.length();
        ProfileModel user = BackendProxy.getInstance().currentProfile;

        if (user != null){
            for (int i = 0; i < length; i++) {
                JSONObject channel = mBoxFilteredChannelsList.optJSONObject(i);
                String id = channel.optString("id");

                if (!user.isChannelDisabled(id)) {
                    JSONHelper.put(mBoxEnabledChannelsList, channel);
                }
            }
        }
    }

    /**
     * Reruns performFiltering on every call, which reads storage and rebuilds the category map. It
     * returns the mobile list even when connected to the box.
     */
    public JSONArray getEnabledChannels() {
        performFiltering();

        return mEnabledChannels;
    }

    /**
     * Filters only for whichever mode is current, so when not connected to the box it returns the
     * box list as last computed.
     */
    public JSONArray getBoxEnabledChannels() {
        performFiltering();

        return mBoxEnabledChannelsList;
    }

    /**
     * Searches only box channels by name, whatever the current mode.
     */
    public JSONObject getChannelByName(String name){
        if (mBoxGlobalChannelsNameMap != null && name != null){
            return mBoxGlobalChannelsNameMap.get(name);

        }

        return null;
    }

    public JSONArray getLocalFilters() {
        return BackendProxy.getInstance().mCategoriesManager.localFiltersList;
    }

    public JSONArray getRemoteFilters() {
        return BackendProxy.getInstance().mCategoriesManager.channelsFilterList;
    }

    public boolean hasChannelInFilters(Integer index) {
        if (mFilteredChannelsMap != null) {
            return mFilteredChannelsMap.containsKey(index);
        }

        return false;
    }

    /**
     * Checks a "channo" against the last mobile enabled map; the result is false until
     * updateEnabledChannels has filled that map.
     */
    public boolean hasEnabledChannel(Integer index) {
        if (mEnabledChannelsMap != null) {
            return mEnabledChannelsMap.containsKey(index);
        }

        return false;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                                                           *
     *                     Channel Requests                      *
     *                                                           *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public URLLoader fetchChannels(JSONObject requestObject, final OnJsonResult callback) {
        // Posts the request to /ChannelList and parses the reply into mobile state when "domain"
        // is 0, and into box state otherwise, before calling back. On success and failure alike,
        // the callback gets the parsed object, which may be null. A null request returns null and
        // never calls back.
        if (requestObject == null) {
            return null;
        }

        String url = BackendProxy.serverUrlWithPath("/ChannelList");
        final boolean mobileChannels = requestObject.has("domain") && requestObject.optInt("domain") == 0;

        return LoaderCenter.performRequest(url, requestObject, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String response) {
                JSONObject object = JSONHelper.parse(response);

                if (object == null || (object.has("retcode") && object.optInt("retcode") != 0)){
                    if (callback != null) {
                        callback.onResult(object);
                    }
                    return;
                }

                // A reply without "channellist" gives null, and both parsers then return without
                // touching state.
                JSONArray channels = object.optJSONArray("channellist");

                if (mobileChannels) {
                    parseChannels(channels);

                }else{
                    parseBoxChannels(channels);
                }

                // Parsing runs before the callback, so callers such as reloadChannels see the
                // updated lists when they are called back.
                if (callback != null) {
                    callback.onResult(object);
                }
            }
        });
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                                                           *
     *                       Categories                          *
     *                                                           *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public JSONArray getChannelsCats() {
        // Builds a display list of categories for the current mode, sorted by category key as
        // strings, so "10" comes before "9". Each entry holds a localized lowercase name, the
        // category id as "value", and only those channels whose id is in the current mode's id
        // map. Categories left with no channels are omitted, and mCategoriesChannelMap is not
        // touched.
        HashMap<String, JSONObject> categoriesMap = BackendProxy.getInstance().mCategoriesManager.getChannelsCategoriesMap();

        SortedSet<String> allKeys = new TreeSet<>(categoriesMap.keySet());
        JSONArray categoriesList = new JSONArray();

        for (String currentKey : allKeys){
            JSONObject category = categoriesMap.get(currentKey);
            if(category != null && category.has("channels")) {
                JSONArray localChannels = category.optJSONArray("channels");

                if (localChannels != null && localChannels.length() > 0) {
                    JSONObject categoryTemp = new JSONObject();
                    JSONHelper.put(categoryTemp, "name", D.localize(category.optString("name").toLowerCase()));
                    JSONHelper.put(categoryTemp, "value", category.optString("id"));
                    int localChannelsSize = localChannels.length();
                    JSONArray channelsTemp = new JSONArray();

                    for (int i = 0; i < localChannelsSize; i++) {
                        JSONObject channel = localChannels.optJSONObject(i);
                        String id = channel.optString("id");

                        // Category arrays gather channels from both domains, so this check keeps
                        // only ids known to the current mode.
                        if (!D.CONNECTED_TO_BOX && mMobileGlobalChannelsMap != null && mMobileGlobalChannelsMap.containsKey(id)) {
                            JSONHelper.put(channelsTemp, channel);

                        } else if (D.CONNECTED_TO_BOX && mBoxGlobalChannelsMap != null && mBoxGlobalChannelsMap.containsKey(id)) {
                            JSONHelper.put(channelsTemp, channel);
                        }
                    }

                    JSONHelper.put(categoryTemp, "channels", channelsTemp);

                    if (channelsTemp.length() > 0) {
                        JSONHelper.put(categoriesList, categoryTemp);
                    }
                }
            }
        }

        return categoriesList;
    }

    /**
     * Filters each category the same way as getChannelsCats, but in the map's iteration order and
     * with an "all_channels" entry first. It also rebuilds mCategoriesChannelMap, which
     * performFiltering reads.
     */
    public JSONArray getAllChannelsCategories() {
        HashMap<String, JSONObject> categoriesMap = BackendProxy.getInstance().mCategoriesManager.getChannelsCategoriesMap();

        mCategoriesChannelMap = new HashMap<>();

        JSONObject category = new JSONObject();
        JSONArray categoriesList = new JSONArray();

        JSONHelper.put(category, "name", D.localize("all_channels"));
        JSONHelper.put(category, "value", "all_channels");

        if (D.CONNECTED_TO_BOX){
            // The entry holds the global list itself, so selecting "all_channels" makes the
            // filtered list the same array as the global one.
            JSONHelper.put(category, "channels", mBoxGlobalChannelsList);

        } else {
            JSONHelper.put(category, "channels", mMobileGlobalChannelsList);
        }

        JSONHelper.put(categoriesList, category);
        mCategoriesChannelMap.put("all_channels", category);

        if (categoriesMap != null && categoriesMap.size() > 0) {
           for (String currentKey : categoriesMap.keySet()){
                category = categoriesMap.get(currentKey);

                if (category != null && category.has("channels")){
                    JSONArray localChannels = category.optJSONArray("channels");

                    if (localChannels != null && localChannels.length() > 0) {
                        JSONObject categoryTemp = new JSONObject();
                        JSONHelper.put(categoryTemp, "name", D.localize(category.optString("name").toLowerCase()));
                        JSONHelper.put(categoryTemp, "value", category.optString("id"));
                        int localChannelsSize = localChannels.length();
                        JSONArray channelsTemp = new JSONArray();

                        for (int i = 0; i < localChannelsSize; i++) {
                            JSONObject channel = localChannels.optJSONObject(i);
                            String id = channel.optString("id");

                            if (!D.CONNECTED_TO_BOX && mMobileGlobalChannelsMap != null && mMobileGlobalChannelsMap.containsKey(id)) {
                                JSONHelper.put(channelsTemp, channel);

                            } else if (D.CONNECTED_TO_BOX && mBoxGlobalChannelsMap != null && mBoxGlobalChannelsMap.containsKey(id)) {
                                JSONHelper.put(channelsTemp, channel);
                            }
                        }

                        JSONHelper.put(categoryTemp, "channels", channelsTemp);

                        if (channelsTemp.length() > 0) {
                            JSONHelper.put(categoriesList, categoryTemp);
                            // Keyed by the category's id, which is the "value" a stored filter
                            // carries.
                            mCategoriesChannelMap.put(category.optString("id"), categoryTemp);
                        }
                    }
                }
            }
        }

        return categoriesList;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                                                           *
     *                     Random Channels                       *
     *                                                           *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void getRandomChannels(boolean mobileChannels, final int count, String from, final OnArrayResult callback) {
        // Shuffles those channels of the chosen domain that have not been handed out before and
        // takes up to count of them. It attaches each one's current program from the program
        // guide, then calls back with them. With an empty source list, or when no id is picked (a
        // count of 0 or less, or every channel already handed out), it returns without calling
        // back.
        if ((mMobileGlobalChannelsList == null || mMobileGlobalChannelsList.length() == 0) && mobileChannels){
            return;
        }

        if ((mBoxGlobalChannelsList == null || mBoxGlobalChannelsList.length() == 0) && !mobileChannels){
            return;
        }

        if (mRandomChannelsMap == null){
            mRandomChannelsMap = new JSONObject();
        }

        List<JSONObject> channelsTemp = new ArrayList<>();
        JSONArray channels = mobileChannels ? mMobileGlobalChannelsList : mBoxGlobalChannelsList;
        int length = channels.length();

        for (int i = 0; i < length; i++) {
            JSONObject channel = channels.optJSONObject(i);

            if (channel == null){
                continue;
            }

            String id = channel.optString("id");

            // Skips ids picked by earlier calls, so repeated calls return distinct channels until
            // resetRandomChannelsMap or clear runs.
            if (mRandomChannelsMap != null && mRandomChannelsMap.has(id)){
                continue;
            }

            channelsTemp.add(channel);
        }

        Collections.shuffle(channelsTemp);

        final JSONArray randomChannels = new JSONArray();
        final JSONArray ids = new JSONArray();

        int channelsTempLength = channelsTemp.size();
        final JSONObject channelsMap = new JSONObject();

        if (channelsTempLength > 0) {

            // Clamps to what is available: with 10 candidates, a count of 4 takes the first 4 of
            // the shuffle and a count of 20 takes all 10.
            if (count > channelsTempLength){
                channelsTempLength = channelsTemp.size();

            }else{
                channelsTempLength = count;
            }

            for (int i = 0; i < channelsTempLength; i++) {
                JSONObject channelObject = channelsTemp.get(i);

                if (channelObject == null || !channelObject.has("id")) {
                    continue;
                }

                String id = channelObject.optString("id");

                randomChannels.put(channelObject);

                // channelsMap holds only this call's picks, so program results can be matched back
                // by id in the callback.
                JSONHelper.put(channelsMap, id, channelObject);
                JSONHelper.put(mRandomChannelsMap, id, channelObject);

                ids.put(id);
            }
        }

        ProgramGuideManager programGuideManager = BackendProxy.getInstance().mProgramGuideManager;

        if (ids.length() > 0){
            programGuideManager.getCurrentPrograms(ids, new OnArrayResult() {
                @Override
                public void onResult(JSONArray array) {
                    if (array != null && array.length() > 0){
                        int length = array.length();

                        for (int i = 0; i < length; i++) {
                            JSONArray list = array.optJSONArray(i);

                            if (list == null || list.length() <= 0){
                                continue;
                            }

                            // Each list is matched through its first program's "channelid"; the
                            // whole list is stored as well.
                            JSONObject program = list.optJSONObject(0);
                            String id = program.optString("channelid");
                            JSONObject channel = channelsMap.optJSONObject(id);

                            if (channel == null){
                                continue;
                            }

                            // These fields are written on the shared channel objects, so they also
                            // appear in the global lists and maps.
                            JSONHelper.put(channel, "currentProgram", program);
                            JSONHelper.put(channel, "currentProgramList", list);
                        }
                    }

                    if (callback != null) {
                        callback.onResult(randomChannels);
                    }
                }
            });
        }
    }

    /**
     * Maps are emptied before being dropped, so code still holding one of the public maps sees it
     * empty rather than holding old channels.
     */
    public void clear(){
        if (mBoxGlobalChannelsMap != null){
            mBoxGlobalChannelsMap.clear();
            mBoxGlobalChannelsMap = null;
        }

        if (mBoxGlobalChannelsNameMap != null){
            mBoxGlobalChannelsNameMap.clear();
            mBoxGlobalChannelsNameMap = null;
        }

        if (mMobileGlobalChannelsMap != null){
            mMobileGlobalChannelsMap.clear();
            mMobileGlobalChannelsMap = null;
        }

        if (mCategoriesChannelMap != null){
            mCategoriesChannelMap.clear();
            mCategoriesChannelMap = null;
        }

        if (mFilteredChannelsMap != null){
            mFilteredChannelsMap.clear();
            mFilteredChannelsMap = null;
        }

        if (mEnabledChannelsMap != null){
            mEnabledChannelsMap.clear();
            mEnabledChannelsMap = null;
        }

        mBoxGlobalChannelsList = null;
        mMobileGlobalChannelsList = null;

        filteredChannelsList = null;
        mBoxFilteredChannelsList = null;

        mCatchupChannelsList = null;
        mBoxCatchupChannelsList = null;

        mEnabledChannels = null;
        mBoxEnabledChannelsList = null;
        mRandomChannelsMap = null;
    }

    /**
     * Lets the next getRandomChannels call draw from every channel again.
     */
    public void resetRandomChannelsMap() {
        mRandomChannelsMap = null;
    }
}
