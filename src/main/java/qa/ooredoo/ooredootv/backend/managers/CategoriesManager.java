/*
 * Builds and caches a category tree from the backend's CategoryList service, then derives the
 * lists and maps the rest of the app reads for channel filters, library, clubs and channel
 * categories. loadAllSubCategories fetches the tree one level at a time in batch requests and
 * records every category by id in mAllCategories. When the last outstanding batch has been
 * handled, it runs parseCategories over that object and hands it to the caller. The lookup methods
 * read the maps that parseCategories fills, and resetCategories nulls them so the next parse
 * rebuilds them from scratch. fetchSubCategories and getCategoryListById each query a single level
 * and pass the array to a callback without changing any stored state.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class CategoriesManager
{
    /**
     * Flat id-to-category object covering every category that loadAllSubCategories has seen, at
     * any depth. isInClubs walks parents through it, and the final parse receives it.
     * resetCategories does not clear it.
     */
    private JSONObject mAllCategories;

    /**
     * Holds the same id-keyed entries as mAllCategories. loadAllSubCategories writes to it, but
     * nothing in this class reads it.
     */
    private HashMap<String, JSONObject> mCategoriesMap;
    /**
     * Maps id to category for categories of type VIDEO_CHANNEL. Only the JSONObject overload of
     * parseCategories fills it.
     */
    private HashMap<String, JSONObject> mChannelsCategoriesMap;

    /**
     * Holds one {name, value, localizedName} item per category whose name is not excluded, with
     * value set to the category id. Items keep being appended across parses until resetCategories
     * nulls the list.
     */
    public JSONArray channelsFilterList;
    /**
     * Holds the four built-in filters, whose values are the negative CATEGORY_ constants below.
     */
    public JSONArray localFiltersList;
    public HashMap<String, JSONObject> channelsFilterMap;
    public JSONArray genreAndMoodsFilter;
    /**
     * libraryCategories and libraryMap hold only the direct children of LIBRARY_CATEGORY, because
     * the parse compares each category's immediate parentCategoryId.
     */
    public JSONArray libraryCategories;
    /**
     * Holds the children of CLUBS_CATEGORY that pass the whitelist in the object overload, or
     * every child in the array overload. clubsMap holds every child either way.
     */
    public JSONArray clubCategories;
    public HashMap<String, JSONObject> clubsMap;
    public HashMap<String, JSONObject> libraryMap;
    /**
     * Holds the categories whose parentCategoryId is exactly "TV35".
     */
    public JSONArray channelCategoriesList;
    public HashMap<String, JSONObject> favoriteFilter;
    /**
     * Holds the filter item whose name is "kids", compared case-insensitively. If several
     * categories match, the one parsed last wins.
     */
    public JSONObject kidsCategory;

    /**
     * Both values are compared with a category's parentCategoryId during parsing.
     */
    public static final String CLUBS_CATEGORY = "1126";
    public static final String LIBRARY_CATEGORY = "LIBRARY";
    public static final String STARZ = "starz";
    public static final String DISNEY = "disney";
    public static final String BOOMERANG = "boomerang";
    
    /**
     * These are used as the value of the local filter items, so they share one key space with real
     * category ids in any code that reads filter values.
     */
    public static final String CATEGORY_ALL = "-100";
    public static final String CATEGORY_FAVORITES = "-101";
    public static final String CATEGORY_SUBSCRIPTION = "-102";
    public static final String CATEGORY_CATCHUP = "-103";

    /**
     * Club ids listed here enter clubCategories and pass canAddCategory. Clubs whose lowercased
     * name contains STARZ, DISNEY or BOOMERANG can pass as well.
     */
    public static final List<String> mAvailableClubs = Arrays.asList("2022",
                                                                      "2025",
                                                                      "2023", 
                                                                      "2024", 
                                                                      "5001",
                                                                      "2026",
                                                                      "2016",
                                                                      "2031",
                                                                      "2012");

    /**
     * Fills the derived lists and maps from an id-keyed object of categories, the shape built in
     * mAllCategories. Each container is created only if it is null, so the results of repeated
     * calls accumulate until resetCategories runs.
     */
    public void parseCategories(JSONObject categories)
    {
        // if exists, use them
        if ( channelsFilterList == null )
            channelsFilterList = new JSONArray();

        if ( localFiltersList == null )
            localFiltersList = new JSONArray();

        if ( channelsFilterMap == null )
            channelsFilterMap = new HashMap<>();
        if ( libraryCategories == null )
            libraryCategories = new JSONArray();
        // clubsMap and libraryMap are created only inside this branch, so they exist only if
        // clubCategories was null. resetCategories nulls all three together, which keeps them in
        // step.
        if ( clubCategories == null )
        {
            clubCategories = new JSONArray();
            clubsMap = new HashMap<>();
            libraryMap = new HashMap<>();
        }
        if ( channelCategoriesList == null )
        {
            channelCategoriesList = new JSONArray();
        }

        if (mChannelsCategoriesMap == null)
        {
            mChannelsCategoriesMap = new HashMap<>();
        }

        // Every call appends these four items. A second parse without resetCategories leaves eight
        // items in localFiltersList.
        JSONObject allChannelsFilter = new JSONObject();
        addToObject(allChannelsFilter, D.localize("all_channels_filter"), CATEGORY_ALL);
        JSONHelper.put(localFiltersList, allChannelsFilter);

        // This local has the same name as the favoriteFilter field, so the field is not assigned
        // here.
        JSONObject favoriteFilter = new JSONObject();
        addToObject(favoriteFilter, D.localize("favorites_filter"), CATEGORY_FAVORITES);
        JSONHelper.put(localFiltersList, favoriteFilter);

        JSONObject subscriptionsFilter = new JSONObject();
        addToObject(subscriptionsFilter, D.localize("subscriptions_filter"), CATEGORY_SUBSCRIPTION);
        JSONHelper.put(localFiltersList, subscriptionsFilter);

        JSONObject catchupFilter = new JSONObject();
        addToObject(catchupFilter, D.localize("catchup_filter"), CATEGORY_CATCHUP);
        JSONHelper.put(localFiltersList, catchupFilter);

        // If categories is null, only the local filters are added, and channelsFilterMap is
        // rebuilt from whatever channelsFilterList already holds.
        if ( categories != null )
        {
            Iterator<String> it = categories.keys();
            while (it.hasNext() )
            {
                String key = it.next();
                JSONObject category = categories.optJSONObject(key);
                // The lowercased name is what the exclusions and the "kids" check below compare
                // against.
                String name = category.optString("name");
                String parentCategoryId = category.optString("parentCategoryId");

                // This check runs before the name exclusions and independently of them. A category
                // named, for example, "webtvroot" with type VIDEO_CHANNEL is still registered
                // here.
                if ( category.has("id") && category.has("type") )
                {
                    if ( category.optString("type").equals("VIDEO_CHANNEL")  )
                    {
                        mChannelsCategoriesMap.put(category.optString("id"), category);
                    }
                }

                
                // optString returns "" for a missing key, so this test always passes. A category
                // without a name yields a filter item with an empty name.
                if ( name != null )
                {
                    name = name.toLowerCase();
                    // The four excluded names are kept out of channelsFilterList only. Those
                    // categories still go through the parent checks below.
                    if ( name.equalsIgnoreCase("www packs") == false &&
                        name.equalsIgnoreCase("moviepacks") == false &&
                        name.equalsIgnoreCase("svodroot") == false &&
                        name.equalsIgnoreCase("webtvroot") == false )
                    {
                        JSONObject channelItemObject = new JSONObject();
                        // addToObject takes (name, value), so here the display name becomes "name"
                        // and the id becomes "value". channelsFilterMap is built from "value",
                        // so it is keyed by id.
                        addToObject(channelItemObject, category.optString("name"), category.optString("id"));
                        JSONHelper.put(channelItemObject, "localizedName", category.optString("name"));
                            
                        JSONHelper.put(channelsFilterList, channelItemObject);

                        if ( name.equalsIgnoreCase("kids") )
                        {
                            kidsCategory = channelItemObject;
                        }
                    }
                
                    // A missing parentCategoryId becomes "" through optString, so such a category
                    // matches none of these parents.
                    if ( parentCategoryId.equals(CategoriesManager.LIBRARY_CATEGORY) )
                    {
                        libraryCategories.put(category);
                        libraryMap.put(category.optString("id"), category);
                    }

                    if ( parentCategoryId.equals(CategoriesManager.CLUBS_CATEGORY) )
                    {
                        String catId = category.optString("id");
                        String catName = category.optString("name").toLowerCase();
                        // For example, id "2022" is listed through the whitelist. An unlisted id
                        // named "Disney Channel" lowercases to a name containing "disney" and is
                        // listed. An unlisted id named "News" goes only into clubsMap.
                        if ( mAvailableClubs.contains(catId) || catName.contains(STARZ) || catName.contains(DISNEY) || catName.contains(BOOMERANG) )
                        {
                            clubCategories.put(category);
                        }
                        clubsMap.put(category.optString("id"), category);
                    }

                    if ( parentCategoryId.equals("TV35") )
                    {
                        channelCategoriesList.put(category);
                    }
                }
            }
        }

        // The map is rebuilt from the whole list, including items appended by earlier parses. When
        // two items share an id, the later one overwrites the earlier one in the map.
        long flCount = channelsFilterList.length();
        for ( int i = 0; i < flCount; i ++ )
        {
            JSONObject item = channelsFilterList.optJSONObject(i);
            channelsFilterMap.put(item.optString("value"), item);
        }
    }

    /**
     * Writes a filter item's display text under "name" and its id under "value", the two keys that
     * channelsFilterMap and the filter lists rely on.
     */
    private void addToObject(JSONObject object, String filterName, String filterValue)
    {
        JSONHelper.put(object,"name", filterName);
        JSONHelper.put(object,"value", filterValue);
    }

    /**
     * Array overload. Unlike the object overload, it lists every club without the whitelist and
     * leaves mChannelsCategoriesMap untouched. Like it, it keys channelsFilterMap by id.
     */
    public void parseCategories(JSONArray categories)
    {
        // if exists, use them
        if ( channelsFilterList == null )
            channelsFilterList = new JSONArray();

        if ( localFiltersList == null )
            localFiltersList = new JSONArray();

        if ( channelsFilterMap == null )
            channelsFilterMap = new HashMap<>();
        if ( libraryCategories == null )
            libraryCategories = new JSONArray();
        if ( clubCategories == null )
        {
            clubCategories = new JSONArray();
            clubsMap = new HashMap<>();
            libraryMap = new HashMap<>();
        }
        if ( channelCategoriesList == null )
        {
            channelCategoriesList = new JSONArray();
        }

        // Builds the same four local filters as the object overload, using direct put calls
        // instead of addToObject.
        try
        {
            JSONObject allChannelsFilter = new JSONObject();
            allChannelsFilter.put("name", D.localize("all_channels_filter"));
            allChannelsFilter.put("value", CATEGORY_ALL);
            localFiltersList.put(allChannelsFilter);

            JSONObject favoriteFilter = new JSONObject();
            favoriteFilter.put("name", D.localize("favorites_filter"));
            favoriteFilter.put("value", CATEGORY_FAVORITES);
            localFiltersList.put(favoriteFilter);

            JSONObject subscriptionsFilter = new JSONObject();
            subscriptionsFilter.put("name", D.localize("subscriptions_filter"));
            subscriptionsFilter.put("value", CATEGORY_SUBSCRIPTION);
            localFiltersList.put(subscriptionsFilter);

            JSONObject catchupFilter = new JSONObject();
            catchupFilter.put("name", D.localize("catchup_filter"));
            catchupFilter.put("value", CATEGORY_CATCHUP);
            localFiltersList.put(catchupFilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // A single try covers both the loop and the map rebuild. A category missing name,
        // parentCategoryId or id, or an entry that is not an object, makes getString or
        // getJSONObject throw. That stops the remaining categories and skips the channelsFilterMap
        // loop, while items already appended stay in the lists.
        try
        {
            if ( categories != null )
            for ( int i = 0; i < categories.length(); i ++ )
            {
                JSONObject category = categories.getJSONObject(i);
                String name = category.getString("name");
                String parentCategoryId = category.getString("parentCategoryId");
                // getString either throws or returns a string, so this check always passes once it
                // is reached.
                if ( name != null )
                {
                    name = name.toLowerCase();
                    if ( name.equalsIgnoreCase("www packs") == false &&
                        name.equalsIgnoreCase("moviepacks") == false &&
                        name.equalsIgnoreCase("svodroot") == false &&
                        name.equalsIgnoreCase("webtvroot") == false )
                    {
                        JSONObject categoryObject = new JSONObject();
                        // Unlike the object overload, where a missing id becomes "", a missing id
                        // here throws and aborts the rest of the parse.
                        categoryObject.put("value", category.getString("id"));
                        categoryObject.put("name", category.getString("name"));
                        categoryObject.put("localizedName", category.getString("name"));

                        channelsFilterList.put(categoryObject);
    
                        if ( name.equalsIgnoreCase("kids") )
                        {
                            kidsCategory = categoryObject;
                        }
                    }
                
                    if ( parentCategoryId.equals(CategoriesManager.LIBRARY_CATEGORY) )
                    {
                        libraryCategories.put(category);
                        libraryMap.put(category.optString("id"), category);
                    }
                    if ( parentCategoryId.equals(CategoriesManager.CLUBS_CATEGORY) )
                    {
                        // No whitelist is applied here, so every club child is listed.
                        clubCategories.put(category);
                        clubsMap.put(category.optString("id"), category);
                    }

                    if ( parentCategoryId.equals("TV35") )
                    {
                        channelCategoriesList.put(category);
                    }
                    
                    
                }
            }

            // As in the object overload, the map is keyed by "value", which is the category id.
            long flCount = channelsFilterList.length();
            for ( int i = 0; i < flCount; i ++ )
            {
                JSONObject item = channelsFilterList.getJSONObject(i);
                channelsFilterMap.put(item.getString("value"), item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks up the parent chain through mAllCategories, so it works only after
     * loadAllSubCategories has recorded the chain. For example, if A has parent B and B has parent
     * "1126", the call on A recurses to B, which returns true. An id that is not in mAllCategories
     * returns false.
     */
    public boolean isInClubs(String categoryId)
    {
        if ( mAllCategories != null && mAllCategories.has(categoryId) )
        {
            JSONObject category = mAllCategories.optJSONObject(categoryId);
            String parentId = category.optString("parentCategoryId");
            if ( parentId != null && parentId.equals(CLUBS_CATEGORY) )
                return true;

            // "-1" marks the root, where the walk stops. A missing parent gives "", which the next
            // call does not find in mAllCategories, so it also ends with false.
            if ( parentId.equals("-1") )
                return false;

            return isInClubs(parentId);
        }

        return false;
    }

    /**
     * True only for direct children of LIBRARY_CATEGORY that were recorded by a parse since the
     * last reset.
     */
    public boolean isInLibrary(String categoryId)
    {
        return libraryMap != null && libraryMap.containsKey(categoryId);
    }

    /**
     * Looks in clubsMap first and then in libraryMap. It returns null for any other category, or
     * when no parse has run since the last reset.
     */
    public JSONObject getCategory(String categoryId)
    {
        if ( clubsMap != null && clubsMap.containsKey(categoryId) )
            return clubsMap.get(categoryId);
        if ( libraryMap != null && libraryMap.containsKey(categoryId) )
            return libraryMap.get(categoryId);

        return null;
    }

    /**
     * Nulls the derived containers so that the next parseCategories starts empty instead of
     * appending. It does not touch mAllCategories, mCategoriesMap, mCatsFetchCount, kidsCategory,
     * genreAndMoodsFilter or the favoriteFilter field.
     */
    public void resetCategories()
    {
        channelsFilterList= null;
        channelCategoriesList = null;
        localFiltersList= null;
        clubCategories= null;
        if ( clubsMap != null )
        {
            clubsMap.clear();
            clubsMap = null;
        }
        if ( libraryMap != null )
        {
            libraryMap.clear();
            libraryMap = null;
        }
        libraryCategories= null;
        channelsFilterMap= null;
        if ( mChannelsCategoriesMap != null )
        {
            mChannelsCategoriesMap.clear();
            mChannelsCategoriesMap = null;
        }
    }

    /**
     * Requests one level of children for categoryId, using the same body that loadAllSubCategories
     * sends per category.
     */
    public URLLoader fetchSubCategories(String categoryId, OnArrayResult callback)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("categoryid", categoryId);
            jsonObject.put("count", -1);
            jsonObject.put("offset", 0);
            jsonObject.put("type", "VOD;AUDIO_VOD;VIDEO_VOD;" +
                    "CHANNEL;AUDIO_CHANNEL;VIDEO_CHANNEL;" +
                    "MIX;VAS;" +
                    "PROGRAM");

            return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/CategoryList"), jsonObject, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String string)
                {
                    // The callback fires only when the response parses and contains
                    // "categorylist". A null, unparseable or differently shaped response never
                    // reaches the callback.
                    if ( string != null )
                    {
                        JSONObject response = JSONHelper.parse(string);
                        if ( response != null )
                        {
                            if ( response.has("categorylist") )
                            {
                                if ( callback != null )
                                {
                                    callback.onResult(response.optJSONArray("categorylist"));
                                }
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when building the request body throws. Otherwise the loader from
        // performRequest is returned.
        return null;
    }

    /**
     * Counts batch requests that are still outstanding across the recursion. For example, the root
     * batch raises it to 1. Inside that batch's handler, two categories with children each
     * recurse, raising it to 3, and the handler's own decrement brings it to 2. When both child
     * batches finish, it reaches 0 and the final parse and callback run once.
     */
    public int mCatsFetchCount = 0;

    /**
     * Fetches the children of every category in catsToLoad in one batch, attaches them as
     * "children", records them by id, and recurses into each non-empty child list. The callback
     * fires with mAllCategories only when mCatsFetchCount drops to zero.
     */
    public void loadAllSubCategories(final JSONArray catsToLoad, boolean updateOnly, final OnJsonResult callback)
    {
        // With nothing to load, the callback gets null immediately. No parse runs and the counter
        // is unchanged.
        if ( catsToLoad == null || catsToLoad.length() == 0 )
        {
            if ( callback != null )
            {
                callback.onResult(null);
            }
            return;
        }
        JSONArray itemsArray = new JSONArray();
        JSONArray catIds = new JSONArray();
        JSONArray handledCats = new JSONArray();

        // These maps persist across calls and are not cleared by resetCategories, so entries from
        // earlier loads remain.
        if ( mCategoriesMap == null )
            mCategoriesMap = new HashMap<>();

        if ( mAllCategories == null )
            mAllCategories = new JSONObject();

        int count = catsToLoad.length();
        for ( int i = 0; i < count; i ++ )
        {
            JSONObject catObject = catsToLoad.optJSONObject(i);
            // On recursive calls, updateOnly skips children whose hasChildren is present and not
            // 1. A child without that key is still fetched. The first call, with updateOnly false,
            // fetches every entry.
            if ( updateOnly == true && catObject.has("hasChildren") && catObject.optInt("hasChildren") != 1 )
            {
                continue;
            }
            String catId = catObject.optString("id");
            catIds.put(catObject.optString("id"));
            mCategoriesMap.put(catObject.optString("id"), catObject);

            JSONHelper.put(mAllCategories, catId, catObject);

            // handledCats index i lines up with batch item i, which is how response i is matched
            // to its category below.
            JSONHelper.put(handledCats, catObject);

            JSONObject bodyObject = new JSONObject();
            JSONHelper.put(bodyObject, "categoryid", catId);
            JSONHelper.put(bodyObject, "offset", 0);
            JSONHelper.put(bodyObject, "count", -1);
            JSONHelper.put(bodyObject, "type", "VOD;AUDIO_VOD;VIDEO_VOD;" +
                    "CHANNEL;AUDIO_CHANNEL;VIDEO_CHANNEL;" +
                    "MIX;VAS;" +
                    "PROGRAM");

            JSONObject item = BackendProxy.getInstance().createBatchItem("CategoryList", bodyObject);
            JSONHelper.put(itemsArray, item);
        }

        // If every entry was skipped, no batch is sent and this call never invokes the callback.
        // Completion is then signalled by whichever outstanding batch brings the counter to zero.
        if ( itemsArray.length() > 0 )
        {
            // Incrementing before executeBatch keeps the counter above zero while this batch is in
            // flight, even if a sibling batch finishes first.
            mCatsFetchCount ++;
            BackendProxy.getInstance().executeBatch(itemsArray, new OnJsonResult() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    int sCount = handledCats.length();

                    for (int i=0; i < sCount; i++)
                    {
                        JSONArray subcats = new JSONArray();
                        JSONArray responseList = jsonObject.optJSONArray("responseList");
                        
                        // The match is by position, so if the response list is missing or its
                        // length differs from the batch, no category in this batch gets children
                        // and no recursion happens.
                        if ( responseList != null && responseList.length() == sCount )
                        {
                            JSONObject responseObject = responseList.optJSONObject(i);
                            if ( responseObject != null )
                            {
                                if ( responseObject.has("msg") )
                                {
                                    JSONObject msgObject = responseObject.optJSONObject("msg");

                                    if ( msgObject != null && msgObject.has("categorylist") )
                                    {
                                        subcats = msgObject.optJSONArray("categorylist");
                                    }
                                }
                            }

                            // Every matched category gets a "children" array, and it is empty when
                            // the response lacks "msg" or "categorylist".
                            JSONHelper.put(handledCats.optJSONObject(i), "children", subcats);

                            if ( subcats.length() > 0 )
                            {
                                int scCount = subcats.length();
                                for ( int j = 0; j < scCount; j ++ )
                                {
                                    JSONObject subItem = subcats.optJSONObject(j);
                                    if ( subItem != null && subItem.has("id") )
                                    {
                                        mCategoriesMap.put(subItem.optString("id"), subItem);
                                        JSONHelper.put(mAllCategories, subItem.optString("id"), subItem);
                                    }
                                }

                                // The recursive call increments mCatsFetchCount before this
                                // handler's decrement below, so the count cannot reach zero while
                                // deeper levels are still pending.
                                loadAllSubCategories(subcats, true, callback);
                            }
                        }
                    }

                    // Only the handler that brings the counter to zero parses and reports.
                    // parseCategories then appends to whatever containers already exist.
                    mCatsFetchCount --;
                    if ( mCatsFetchCount <= 0 && callback != null )
                    {
                        parseCategories(mAllCategories);
                        callback.onResult(mAllCategories);
                    }
                }
            });
        }
    }

    /**
     * Similar to fetchSubCategories, but it builds the URL with serverUrlWithPath instead of
     * backendWithPath and, through JSONHelper, never throws while building the body.
     */
    public URLLoader getCategoryListById(String catId, final OnArrayResult callback)
    {
        String url = BackendProxy.serverUrlWithPath("/CategoryList");
        JSONObject body = new JSONObject();
        JSONHelper.put(body, "categoryid", catId);
        JSONHelper.put(body, "offset", 0);
        JSONHelper.put(body, "count", -1);
        JSONHelper.put(body, "type", "VOD;AUDIO_VOD;VIDEO_VOD;" +
                "CHANNEL;AUDIO_CHANNEL;VIDEO_CHANNEL;" +
                "MIX;VAS;" +
                "PROGRAM");

        return LoaderCenter.performRequest(url, body, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String response)
            {
                JSONObject responseObject = JSONHelper.parse(response);
                JSONArray categoryList = null;
                if ( responseObject != null && responseObject.has("categorylist") )
                {
                    categoryList = responseObject.optJSONArray("categorylist");
                }
                // The callback is always invoked, with null when the response did not parse or had
                // no "categorylist".
                if ( callback != null )
                    callback.onResult(categoryList);
            }
        });
    }

    /**
     * Groups as name != null && ((id present && (whitelisted id || name contains "starz")) || name
     * contains "disney" || name contains "boomerang"). For example, {"name":"Disney Junior"} with
     * no id passes. {"name":"Starz Play"} with no id fails because the starz test needs an id.
     * {"id":"2022","name":"X"} passes through the whitelist.
     */
    public boolean canAddCategory(JSONObject pCategory)
    {
        if ( pCategory == null )
            return false;
        
        String id = pCategory.has("id") ? pCategory.optString("id") : null;
        String name = pCategory.has("name") ? pCategory.optString("name").toLowerCase() : null;

        return name != null && (( id != null && (mAvailableClubs.contains(id) || name.contains(STARZ) )) 
        || name.contains(DISNEY) || name.contains(BOOMERANG));
    }

    /**
     * Returns null for ids that are not VIDEO_CHANNEL categories, before the object overload has
     * parsed, or after resetCategories.
     */
    public JSONObject getChannelCategory(String id)
    {
        if ( mChannelsCategoriesMap != null && mChannelsCategoriesMap.containsKey(id) )
        {
            return mChannelsCategoriesMap.get(id);
        }

        return null;
    }

    /**
     * Returns the field itself, so callers see later parses and can modify it. It is null before
     * the first object parse and after resetCategories.
     */
    public HashMap<String, JSONObject> getChannelsCategoriesMap()
    {
        return mChannelsCategoriesMap;
    }
}
