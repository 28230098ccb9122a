/*
 * Builds VOD list, recommendation and premium-catalogue requests and keeps a list of VOD language
 * choices. The list requests share createJsonAllVodList, which always sends count -1, offset 0 and
 * orderType 0, with an optional filter list and category. The paged overloads build their own
 * bodies so that offset, count and orderType reach the server. parseVODLanguages turns a
 * comma-separated code string into display entries using the model's language table, and
 * getVODLanguages returns the last list built.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class VODManager
{
    private JSONArray mVODLanguages;

    /**
     * filterType is passed in the count slot of createJsonAllVodList, which replaces it with -1,
     * so it does not change the request. The callback runs only when a reply arrives.
     */
    public URLLoader getVODListCategory(final String categoryId, JSONArray filterlist, int filterType, final OnJsonResult callback)
    {
        String url = BackendProxy.getInstance().backendWithPath("/VodList");
        JSONObject postData = createJsonAllVodList(filterlist, categoryId, filterType, 0);
        return LoaderCenter.performRequest(url, postData, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {
                if(callback != null && out != null)
                {
                    JSONObject data = JSONHelper.parse(out);
                    callback.onResult(data);
                }
            }
        });
    }

    /**
     * Paged request with orderType fixed at 0; the callback is skipped when the reply is null.
     */
    public URLLoader getVODListCategory(String categoryId, int offset, int count, final OnJsonResult callback)
    {
        JSONObject json = new JSONObject();
        BackendProxy backend = BackendProxy.getInstance();

        JSONHelper.put(json, "count", count);
        JSONHelper.put(json, "offset", offset);
        JSONHelper.put(json, "orderType", 0);
        JSONHelper.put(json, "categoryid", categoryId);

        String url = backend.backendWithPath("/VodList");
        return LoaderCenter.performRequest(url, json, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {
                if(callback != null && out != null)
                {
                    JSONObject data = JSONHelper.parse(out);
                    callback.onResult(data);
                }
            }
        });
    }

    public URLLoader getVODListCategory(String categoryId, int offset, int count, int orderType, final OnJsonResult callback)
    {
        JSONObject json = new JSONObject();
        BackendProxy backend = BackendProxy.getInstance();

        JSONHelper.put(json, "count", count);
        JSONHelper.put(json, "offset", offset);
        JSONHelper.put(json, "orderType", orderType);
        JSONHelper.put(json, "categoryid", categoryId);

        String url = backend.backendWithPath("/VodList");
        return LoaderCenter.performRequest(url, json, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {
                if(callback != null && out != null)
                {
                    JSONObject data = JSONHelper.parse(out);
                    callback.onResult(data);
                }
            }
        });
    }

    /**
     * Whatever count and orderType are passed in, they become -1 and 0. For example, (null, null,
     * 100, 0) gives a body with count -1, offset 0, orderType 0 and no filterlist or categoryid.
     */
    public JSONObject createJsonAllVodList(JSONArray filterlist, String categoryid, int count, int orderType)
    {

        if(!(count == -1))
        {
            count = -1;
        }
        if(!(orderType == 0))
        {
            orderType = 0;
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("count", count);
            postData.put("offset", 0);
            postData.put("orderType", orderType);
            if(filterlist != null) {
                postData.put("filterlist", filterlist);
            }
            if(categoryid != null && !categoryid.isEmpty())
                postData.put("categoryid", categoryid);
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return postData;
    }

    /**
     * Returns null without a request when there is no current profile. A kid profile adds one
     * Genre filter listing the allowed genres, while other profiles send an empty filter list.
     */
    public URLLoader getPremiumVOD(final OnJsonResult resultCallback)
    {
        JSONArray filter = new JSONArray();
        JSONObject genreFilter;
        ProfileModel currentProfile = BackendProxy.getInstance().currentProfile;
        if(currentProfile == null)
            return null;
        if(currentProfile.isKidProfile()){
            genreFilter = new JSONObject();
            try {
                genreFilter.put("key", "Genre");
                genreFilter.put("value", "Kids,Animated,Animation,Cartoon,Funny");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            filter.put(genreFilter);
        }

        JSONObject postData = createJsonAllVodList(filter, "100000000000002338437",- 1, 0);
        // Uses BackendProxy.serverUrlWithPath, not the instance backendWithPath used by the other
        // list calls.
        String url = BackendProxy.serverUrlWithPath("/VodList");
        return LoaderCenter.performRequest(url, postData, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {
                if(resultCallback != null && out != null)
                {
                    JSONObject data = JSONHelper.parse(out);
                    resultCallback.onResult(data);
                }
            }
        });
    }

    /**
     * Every key in recomendationParam is copied over the default body, so a count or orderType it
     * carries replaces the -1 and 0 set by createJsonAllVodList.
     */
    public URLLoader getRecommendedVODList(JSONObject recomendationParam, final OnJsonResult callback)
    {
        String url = BackendProxy.getInstance().backendWithPath("/RecmVodList");
        JSONObject postData = createJsonAllVodList(null, null,100, 0);
        if(recomendationParam != null) {

            String k;
            Iterator<?> keys = recomendationParam.keys();
            while (keys.hasNext())
            {
                k = (String) keys.next();
                JSONHelper.put(postData, k, recomendationParam.opt(k));
            }
        }

        return LoaderCenter.performRequest(url, postData, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {
                // Unlike the list calls, this callback runs for every reply and receives whatever
                // JSONHelper.parse returns.
                JSONObject data = JSONHelper.parse(out);
                if(callback != null)
                    callback.onResult(data);
            }
        });
    }
    /**
     * A null or empty string leaves the previous list in place. Otherwise the list starts with an
     * "all" entry, followed by one entry for each code found in the model's language table, and
     * codes it does not know are skipped.
     */
    public void parseVODLanguages(String vodLanguages){
        if(vodLanguages == null || vodLanguages.length() == 0)
        {
            return;
        }
        mVODLanguages = new JSONArray();
        String[] mVOD = vodLanguages.split(",");
        int l = mVOD.length;

        JSONObject allObj = new JSONObject();
        JSONHelper.put(allObj, "name",DOld.localize("all"));
        JSONHelper.put(allObj, "value","all");
        JSONHelper.put(allObj, "isLanguage",Boolean.valueOf(true));
        JSONHelper.put(mVODLanguages, allObj);

        // When the model has no language table, the list holds only the "all" entry.
        JSONObject languages = Model.getInstance().getAllLanguages();

        if(languages == null)
            return;
        JSONObject lObj;
        for (int i = 0; i < l; i++) {
            // Codes are matched exactly as split, with no trimming, so "en, fr" looks up " fr".
            // Each entry's value is the table's id field, not the code itself.
            lObj = languages.optJSONObject(mVOD[i]);
            if (lObj != null) {
                JSONObject obj = new JSONObject();
                JSONHelper.put(obj, "name", lObj.optString("name"));
                JSONHelper.put(obj, "value", lObj.optString("id"));
                JSONHelper.put(obj, "isLanguage", Boolean.valueOf(true));
                JSONHelper.put(mVODLanguages, obj);
            }
        }
    }
    public JSONArray getVODLanguages(){return mVODLanguages;}

}
