/*
 * Decides whether content may be played and talks to the backend about authorization and ratings.
 * isContentAuthorized produces an AuthorizationType for a content object from subscription, lock
 * state, the current profile's rating and a per-profile parental-control flag in local storage.
 * Programs are judged through their channel, which is looked up in the channels manager. The
 * rating id-to-name map and the name/value list are filled only by parseRating, usually through
 * loadRatingList's server response. getRatingName therefore needs one of those to have run first.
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
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.LocalStorage;

public class AuthorizationManager {

    /**
     * Rating id to display name; this field is null until parseRating creates it.
     */
    private HashMap<String, String> mRatingMap;
    /**
     * Rating entries as {name, value} objects, in server order.
     */
    private JSONArray mRatingList;

    /**
     * Posts a JSON body with the four fields to the /Authorization backend path. The callback gets
     * the parsed response, or null if the text is not valid JSON. It returns the request's loader,
     * or null when building the body throws.
     */
    public URLLoader authorization(String contentId, String contentType, int bussType,
                                   int isReturnProduct, final OnJsonResult callback) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("contentid", contentId);
            jobj.put("contenttype", contentType);
            jobj.put("businesstype", bussType);
            jobj.put("isReturnProduct", isReturnProduct);
            return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/Authorization"), jobj,
                    new URLLoader.OnStringResult() {
                @Override
                public void onResult(String sresult) {
                    JSONObject jres = null;
                    // With no response string, the callback is not called at all.
                    if (sresult != null) {
                        try {
                            jres = new JSONObject(sresult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callback != null)
                            callback.onResult(jres);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The two arrays are parallel, and only pairs up to the shorter array's length are stored.
     * Both stores are rebuilt before the null check, so null input clears earlier
     * ratings. For a duplicate id the map keeps the last name, but the list keeps both entries.
     * Example: ids {"1","2"} and names {"A","B"} give map {1=A, 2=B} and list
     * [{name:A,value:1},{name:B,value:2}].
     */
    public void parseRating(String[] ratingId, String[] ratingList){

        mRatingMap = new HashMap<String, String>();
        mRatingList = new JSONArray();

        if(ratingId == null || ratingList == null){
            return;
        }

        for(int i=0; i<ratingId.length && i<ratingList.length; i++){
            mRatingMap.put(ratingId[i], ratingList[i]);
            JSONObject jobj = new JSONObject();
            JSONHelper.put(jobj, "name", ratingList[i]);
            JSONHelper.put(jobj, "value", ratingId[i]);
            JSONHelper.put(mRatingList, jobj);
        }

    }

    /**
     * Fetches the rating list, whose "idlist" and "namelist" are comma-separated strings. For
     * example, "1,2" and "G,PG" become arrays passed to parseRating. A missing list reaches
     * parseRating as null, which clears earlier ratings. An absent or unparsable response leaves
     * them unchanged.
     */
    public void loadRatingList() {
        LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/RatingList"), null,
                new URLLoader.OnStringResult() {

            @Override
            public void onResult(String sresult) {
                if(sresult!=null){
                    JSONObject jobj = JSONHelper.parse(sresult);
                    if(jobj!=null){
                        String idList = JSONHelper.getString(jobj, "idlist");
                        String ratingList = JSONHelper.getString(jobj, "namelist");

                        String[] ratingIds = null;
                        String[] ratingNames = null;

                        if(idList!=null){
                            ratingIds = idList.split(",");
                        }

                        if(ratingList!=null){
                            ratingNames = ratingList.split(",");
                        }

                        parseRating(ratingIds, ratingNames);

                    }
                }
            }
        });
    }

    public JSONArray getRatingList(){
        return mRatingList;
    }

    public String getRatingName(String ratingId){
        return mRatingMap.get(ratingId);
    }

    /**
     * Content with no data is UNAUTHORIZED. A channel goes to checkAuthorization when a profile
     * exists, otherwise it is IGNORE. A program whose channel is found is judged by that channel
     * when a profile exists. Other content, or a program without a profile, falls to the rating
     * check below.
     */
    public AuthorizationType isContentAuthorized(JSONObject contentData) {

        if (contentData == null) {
                return AuthorizationType.UNAUTHORIZED;
        }

        AuthorizationType result;
        // The shared ContentModel's data is overwritten here, so other holders of that shared
        // model see this content afterwards.
        ContentModel contentModel = ContentModel.getSharedModel();
        contentModel.data = contentData;
        result = AuthorizationType.IGNORE;
        ProfileModel currentPfile = BackendProxy.getInstance().currentProfile;

        // Channels are authorized by subscription, lock and rating.
        if (contentModel.isChannel()) {
            if (currentPfile != null) {
                return checkAuthorization(contentModel, currentPfile);
            }
            return result;
        } else if (contentModel.isProgram()) {
            {
                String channelId = contentModel.getChannelId();
                JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(channelId);

                if (channel == null) {
                    // The recursive call with a null channel returns UNAUTHORIZED through the
                    // first check.
                    return isContentAuthorized(channel);
                }
                contentModel.data = channel;
                if (currentPfile != null) {
                    return checkAuthorization(contentModel, currentPfile);
                }
            }
            // This restores the program's own data so the rating check below reads the program's
            // rating.
            contentModel.data = contentData;
        }
        try {
            // Example: profile rating "12" and content rating 15 fail this test, giving LOW_RATED
            // unless parental control is off for the profile. A null or non-numeric profile rating
            // throws here and falls to the lock-only check in the catch.
            if (currentPfile != null && Integer.parseInt(currentPfile.getRatingValue()) >= contentModel.getRatingId()) {
                if (isContentLocked(contentData)) {
                    result = AuthorizationType.LOCKED;
                } else {
                    result = AuthorizationType.IGNORE;
                }
            } else {

                boolean bIgnore = shouldIgnoreRating();

                if(bIgnore){
                    result = AuthorizationType.IGNORE;
                }else{
                    result = AuthorizationType.LOW_RATED;
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            if (isContentLocked(contentData)) {
                result = AuthorizationType.LOCKED;
            } else {
                result = AuthorizationType.IGNORE;
            }
        }
        return result;
    }

    private boolean isContentLocked(JSONObject contentData) {
        return BackendProxy.getInstance().mLockManager.isContentLocked(contentData);
    }

    /**
     * Unsubscribed content becomes WATCH_AND_BUY_SUPPORT or UNAUTHORIZED. Subscribed content is
     * LOCKED if locked, LOW_RATED if the profile rating is below the content rating and parental
     * control applies, and AUTHORIZED otherwise. An unparsable profile rating counts as
     * AUTHORIZED.
     */
    private AuthorizationType checkAuthorization(ContentModel contentModel, ProfileModel currentPfile) {
        AuthorizationType authorization;
        if (contentModel.isSubscribed()) {
            if (isContentLocked(contentModel.data)) {
                authorization = AuthorizationType.LOCKED;
            } else {
                try {
                    if (Integer.parseInt(currentPfile.getRatingValue()) < contentModel.getRatingId() && !shouldIgnoreRating())
                        authorization = AuthorizationType.LOW_RATED;
                    else
                        authorization = AuthorizationType.AUTHORIZED;
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    authorization = AuthorizationType.AUTHORIZED;
                }
            }
        } else if (contentModel.supportWatchAndBuy()) {
            authorization = AuthorizationType.WATCH_AND_BUY_SUPPORT;
        } else {
            authorization = AuthorizationType.UNAUTHORIZED;
        }
        return authorization;
    }

    /**
     * Only the first product returned for the content is reported, marked as a package. An empty
     * or null product list yields null.
     */
    public URLLoader checkOnlineSubscription(JSONObject contentData, final OnJsonResult callback) {
        return BackendProxy.getInstance().mProductManager.getProductsByContent(contentData, new OnArrayResult() {
            @Override
            public void onResult(JSONArray jArray) {
                if (jArray != null && jArray.length() > 0) {
                    JSONObject product = jArray.optJSONObject(0);
                    // This marks the product object inside the returned array itself.
                    JSONHelper.put(product, "isPackage", "1");
                    if (callback != null)
                        callback.onResult(product);
                } else {

                    if (callback != null)
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * Reads "parent_control" from local storage as a JSON object keyed by profile id. Example:
     * {"p1":"0"} with current profile p1 returns true. Any other value, or a missing key, storage
     * entry or valid JSON, returns false.
     */
    public boolean shouldIgnoreRating() {
        boolean bIgnore = false;

        String sparentControl = LocalStorage.getString("parent_control");
        ProfileModel pfile = BackendProxy.getInstance().currentProfile;
        String pfileId = "";

        if (pfile != null && pfile.getId() != null) {
            pfileId = pfile.getId();
        }

        if (sparentControl != null) {
            JSONObject jparentControl = JSONHelper.parse(sparentControl);
            if (jparentControl != null) {
                if (jparentControl.has(pfileId)) {
                    String ipcontrol = jparentControl.optString(pfileId);

                    if (ipcontrol.equals("0")) {
                        bIgnore = true;
                    }
                }
            }
        }

        return bIgnore;
    }



    /**
     * Of these values, this class itself returns only AUTHORIZED, UNAUTHORIZED, LOCKED, LOW_RATED,
     * WATCH_AND_BUY_SUPPORT and IGNORE.
     */
    public enum AuthorizationType {
        AUTHORIZED,
        UNAUTHORIZED,
        UNLOCK_PERMANENT,
        LOCKED,
        LOW_RATED,
        OUTSIDE_FILTER,
        WATCH_AND_BUY_SUPPORT,
        SUBSCRIBED_NPVRPACKAGE,
        UNSUBSCRIBED_NPVRPACKAGE,
        SUBSCRIBE_ONLINE,
        IGNORE
    }

}
