/*
 * Builds and sends subscription, cancellation, device-transfer and order-query requests, and keeps
 * the resulting subscription state in memory. Each request method posts a JSON body through
 * LoaderCenter and hands the parsed reply to an optional callback, returning the URLLoader, or
 * null when no request was made. getServicesByType first loads the customize config into
 * mNPVRFilter and only then requests the services, so that filter is ready for
 * handleNPVRSubscription. parseActiveVOD fills mOrdersMap and, once content details load
 * asynchronously, mActiveVOD; getActiveVOD then joins the two, keeping only items whose order has
 * not yet ended.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class SubscriptionManager {

    /**
     * Set by handleNPVRSubscription to the first package it keeps, or left null when none passes
     * the filter.
     */
    public JSONObject mNPVRProduct;
    /**
     * Price object ids taken from the customize config by parseFilters; handleNPVRSubscription
     * matches packages against them.
     */
    public JSONArray mNPVRFilter;
    public JSONArray mNPVRProductList;
    private JSONArray mSubscriptionInfoArray;

    /**
     * Order JSON keyed by content id, rebuilt by parseActiveVOD; getActiveVOD reads each order's
     * endtime from it.
     */
    private HashMap<String, JSONObject> mOrdersMap;
    private JSONArray mActiveVOD;

    /**
     * Null string arguments and an orderType of -1 are left out of the body, while continuetype is
     * always sent. On a JSONException while building the body, the method returns null and the
     * callback never runs; a null reply also skips the callback.
     */
    public URLLoader subscribe(String ref, String serviceid, String servicetype, int continueType, int orderType, final OnJsonResult callback){

        try {
            JSONObject json = new JSONObject();
            if(ref != null)
                json.put("productid", ref);
            if(serviceid != null)
                json.put("serviceid", serviceid);
            json.put("continuetype", continueType);
            if(servicetype != null)
                json.put("servicetype", servicetype);
            if(orderType != -1)
                json.put("ordermode", orderType);
            String url = BackendProxy.getInstance().backendWithPath("/Subscribe");
            return LoaderCenter.performRequest(url, json, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String out) {
                    if(out != null) {
                        JSONObject jsonObject = JSONHelper.parse(out);
                        if (callback != null ) {
                            callback.onResult(jsonObject);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void parseSubscriptions(JSONArray orderArray)
    {
        parseActiveVOD(orderArray);
    }


    /**
     * Only a reply whose retcode is 0 is processed; it resets mNPVRProduct and rebuilds
     * mNPVRProductList from the first product of each servicelist entry.
     */
    public void handleNPVRSubscription(JSONObject jsonObject)
    {
        try {
            if (jsonObject != null && jsonObject.has("retcode") && jsonObject.getInt("retcode") == 0) {
                mNPVRProduct = null;
                JSONArray jsonArray = jsonObject.getJSONArray("servicelist");
                JSONArray productList = new JSONArray();

                for (int i = 0; i < jsonArray.length(); i++) {
                    productList.put(jsonArray.getJSONObject(i));
                }

                mNPVRProductList = new JSONArray();

                boolean isSubscribed;
                JSONObject productData;

                int productListLength = productList.length();

                if (mNPVRFilter == null) {
                    mNPVRFilter = new JSONArray();
                }
                loop:
                for (int i = 0; i < productListLength; i++) {
                    productData = productList.getJSONObject(i);
                    if (productData != null && productData.has("productlist")) {
                        JSONArray pl = productData.getJSONArray("productlist");
                        if (pl != null && pl.length() > 0) {
                            JSONObject packageData = pl.getJSONObject(0);
                            // The copy is taken before the extra keys are added, so "package"
                            // holds the product's fields as they came from the server.
                            JSONObject p = new JSONObject(packageData.toString());
                            // These puts change the object inside the response's servicelist
                            // itself, because productList holds the same references.
                            packageData.put("isNPVRPackage", 1);
                            packageData.put("package", p);
                            packageData.put("imageUrl", "eLife TV - Plus.png");
                            isSubscribed = packageData.has("issubscribed") && packageData.getInt("issubscribed") == 1;

                            String priceObjectId = packageData.getString("priceobjectid");
                            // A package can be kept only when the filter has at least one entry;
                            // it is kept if its priceobjectid equals an entry or it is subscribed.
                            // getString throws JSONException when priceobjectid is missing, which
                            // ends the whole scan.
                            for (int j = 0; j < mNPVRFilter.length(); j++) {
                                if (priceObjectId.equals(mNPVRFilter.getString(j)) || isSubscribed) {
                                    mNPVRProductList.put(packageData);
                                    if (mNPVRProduct == null) {
                                        mNPVRProduct = packageData;
                                    }
                                    // The labelled break leaves the outer loop at the first kept
                                    // package, so the list ends up with at most one entry, the
                                    // same object as mNPVRProduct.
                                    break loop;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Queries orders in a window that ends now and begins at the date DateHelper.editDateMonths
     * gives for -6 months. The callback gets the reply's productlist, or null when there is no
     * reply, it cannot be parsed, or it has no such array.
     */
    public URLLoader queryProduct(final String profileId, final OnArrayResult callback)
    {

        Date toDate = new Date();
        Date fromDate = DateHelper.editDateMonths(new Date(), -6);


        final String url = BackendProxy.serverUrlWithPath("/QueryOrder");
        JSONObject postData = new JSONObject();
        JSONHelper.put(postData, "toDate", DateHelper.stringFromDate(toDate));
        JSONHelper.put(postData, "fromDate", DateHelper.stringFromDate(fromDate));
        if(profileId != null && !profileId.isEmpty())
            JSONHelper.put(postData, "profileId", profileId);
        return LoaderCenter.performRequest(url, postData, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {

                if(out != null) {
                    JSONObject jsonObject = JSONHelper.parse(out);
                    JSONArray productArray = jsonObject != null ? jsonObject.optJSONArray("productlist") : null;

                    if(callback != null)
                        callback.onResult(productArray);
                }
                else{
                    if(callback != null)
                        callback.onResult(null);
                }
            }
        });

    }

    /**
     * Replaces mSubscriptionInfoArray on every call and copies each productlist entry into it,
     * leaving it empty when that key is missing. It throws JSONException if productlist is not an
     * array of objects.
     */
    public void handleQueryOrder(JSONObject response) throws JSONException {

        mSubscriptionInfoArray = new JSONArray();
        JSONArray data = new JSONArray();
        Date currentDate = new Date();


        if(response.has("productlist")) {
            int productListLENGTH = response.getJSONArray("productlist").length();

            for (int i = 0; i < productListLENGTH; i++) {

                JSONObject jsonRead = response.getJSONArray("productlist").getJSONObject(i);
                mSubscriptionInfoArray.put(jsonRead);
            }

        }

    }

    /**
     * Chains two requests: the customize config reply goes to parseFilters, and only then is the
     * services request sent with the caller's postData. If the config cannot be parsed, the
     * callback gets null and the services request is never sent.
     */
    public URLLoader getServicesByType(final JSONObject postData, final OnJsonResult callback){


        String url = BackendProxy.getInstance().backendWithPath("/GetCustomizeConfig");
        JSONObject getCustomizeConfig = new JSONObject();
        JSONHelper.put(getCustomizeConfig, "isFuzzyQuery", 0);
        JSONHelper.put(getCustomizeConfig, "queryType", 0);

        return LoaderCenter.performRequest(url, getCustomizeConfig, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {

                JSONObject jsonNPVRFilter = JSONHelper.parse(out);
                if(jsonNPVRFilter == null)
                {
                    if(callback != null)
                        callback.onResult(null);
                    return;
                }
                parseFilters(jsonNPVRFilter);
                getServiceByTypeNow(postData, callback);
            }
        });
    }

    /**
     * Always starts a fresh filter, so a failed or empty config leaves mNPVRFilter empty rather
     * than keeping the old ids.
     */
    private void parseFilters(JSONObject jsonNPVRFilter){

        mNPVRFilter = new JSONArray();

        if(jsonNPVRFilter != null &&
                jsonNPVRFilter.has("retcode")&&
                jsonNPVRFilter.optInt("retcode") == 0 &&
                jsonNPVRFilter.has("extensionInfo")) {
            JSONArray extensionInfo = jsonNPVRFilter.optJSONArray("extensionInfo");
            for (int i = 0; i < extensionInfo.length(); i++) {
                JSONObject filter = extensionInfo.optJSONObject(i);
                if(filter == null) {
                    continue;
                }
                if(!filter.has("value"))
                {
                    continue;
                }
                String filterStr = filter.optString("value");
                if(filterStr == null){
                    continue;
                }
                // For "P1|x|1|0" the parts are [P1, x, 1, 0]; the last is "0" and the one before
                // it is "1", so "P1" is added. "P1|0" gives [P1, 0], where the part before "0" is
                // "P1", so it is skipped. Java's split also drops trailing empty parts, so "P1|1|"
                // ends in "1" and is skipped.
                String[] splited = filterStr.split("\\|");
                if (!(splited == null)) {
                    if(!(splited.length <= 1)){
                        int split = splited.length-1;
                        if(splited[split].equals("0") && splited[split-1].equals("1"))
                        {
                            // 0 index is product object id
                            mNPVRFilter.put(splited[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback receives the parsed reply on both branches, including null or a nonzero
     * retcode, so callers must check retcode themselves.
     */
    public URLLoader getServiceByTypeNow(JSONObject postData, final OnJsonResult callback){

        String url = BackendProxy.getInstance().backendWithPath("/GetServicesByType");
        return LoaderCenter.performRequest(url, postData, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {

                JSONObject serviceJSON = JSONHelper.parse(out);

                if(!(serviceJSON != null && serviceJSON.has("retcode")) || !(serviceJSON.optInt("retcode") == 0)) {
                    if(callback != null)
                        callback.onResult(serviceJSON);
                    return;
                }

                if(callback != null)
                    callback.onResult(serviceJSON);
            }
        });
    }

    /**
     * Each argument is added only when it is not null. A null reply, or one that new JSONObject
     * cannot parse, ends without calling the callback.
     */
    public URLLoader transferSubscription(String deviceId, String productId, String productDeviceId, final OnJsonResult callback){
        String url = BackendProxy.getInstance().backendWithPath("/ReplaceProdDevice");
        JSONObject subScriptionRtnData = new JSONObject();

        try {
            if(deviceId != null) {
                subScriptionRtnData.put("deviceid", deviceId);
            }
            if(productId != null) {
                subScriptionRtnData.put("productid", productId);
            }
            if(productDeviceId != null) {
                subScriptionRtnData.put("productDeviceId", productDeviceId);
            }
            return LoaderCenter.performRequest(url, subScriptionRtnData, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String out) {

                    if(out == null) {
                        return;
                    }

                    JSONObject subscription = null;
                    try {
                        subscription = new JSONObject(out);
                        if(subscription != null) {
                            if(callback != null)
                                callback.onResult(subscription);
                        }
                        else
                        {
                            if(callback != null)
                                callback.onResult(null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null product id returns null before any request is sent. Otherwise the callback gets the
     * parsed reply, or null when it cannot be parsed.
     */
    public URLLoader cancelSubscription(String pId, int continueType, final OnJsonResult callback)
    {

        String url = BackendProxy.getInstance().backendWithPath("/CancelSubscribe");
        JSONObject unSubscribe = new JSONObject();
        if(pId == null)
            return null;
        JSONHelper.put(unSubscribe, "productid", pId);
        JSONHelper.put(unSubscribe, "continueType", continueType);

        return LoaderCenter.performRequest(url, unSubscribe, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String out) {

                JSONObject jsonObject = JSONHelper.parse(out);
                if(jsonObject != null) {
                    if(callback != null) {
                        callback.onResult(jsonObject);
                    }
                }
                else{
                    if(callback != null)
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * mOrdersMap is reset on every call, but mActiveVOD keeps its old value when no VIDEO_VOD
     * order is found or the details lookup yields null.
     */
    public void parseActiveVOD(JSONArray orderArray){

        int len = orderArray.length();
        mOrdersMap = new HashMap<>();
        JSONArray list = new JSONArray();

        for(int i = 0; i < len; i++)
        {
            JSONObject jsonObject = orderArray.optJSONObject(i);
            if(jsonObject == null){
                continue;
            }
            if(!jsonObject.has("contenttype")){
                continue;
            }
            if(!jsonObject.optString("contenttype").equals("VIDEO_VOD")){
                continue;
            }
            JSONObject item = new JSONObject();
            JSONHelper.put(item, "id", jsonObject.optString("contentid"));
            JSONHelper.put(item, "type", "VIDEO_VOD");
            JSONHelper.put(list, item);
            // A second order with the same content id replaces the first, so the last one in the
            // array wins; an order without contentid is stored under "".
            mOrdersMap.put(jsonObject.optString("contentid"), jsonObject);
        }

        if(!(list.length() > 0))
            return;

        // The details arrive asynchronously, so getActiveVOD called before this returns still sees
        // the previous mActiveVOD, or null.
        BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(list, new OnArrayResult() {
            @Override
            public void onResult(JSONArray out) {
                if(out != null){
                    mActiveVOD = out;
                }
            }
        });
    }

    /**
     * Returns null until some content is stored, otherwise a new array that drops every item with
     * no matching order in mOrdersMap. Only items whose order endtime is after now are kept.
     */
    public JSONArray getActiveVOD(){

        if(mActiveVOD == null)
            return null;

        int length = mActiveVOD.length();
        JSONArray out = new JSONArray();
        ContentModel item = ContentModel.getSharedModel();
        Date now = new Date();

        for(int i = 0; i < length; i++)
        {
            // The shared ContentModel is used only to read each item's id through getId(); its
            // data is left pointing at the last item examined.
            JSONObject data = item.data = mActiveVOD.optJSONObject(i);
            if(mOrdersMap == null || !mOrdersMap.containsKey(item.getId()))
                continue;
            JSONObject orderObj = mOrdersMap.get(item.getId());

            if(orderObj == null)
                continue;

            Date endtime = DateHelper.dateFromString(orderObj.optString("endtime"));

            if(now.before(endtime)) {
                out.put(data);
            }
        }
        return out;
    }

    /**
     * Puts the item first by building a new array rather than shifting the old one. getActiveVOD
     * still hides the item unless mOrdersMap holds an order for its id.
     */
    public void addActiveVOD(JSONObject item)
    {
        if(mActiveVOD == null)
        {
            mActiveVOD = new JSONArray();
            mActiveVOD.put(item);
            return;

        }

        int len = mActiveVOD.length();

        JSONArray newList = new JSONArray();

        newList.put(item);
        for(int i = 0; i < len; i++)
        {
            newList.put(mActiveVOD.optJSONObject(i));
        }
        mActiveVOD = newList;
    }
}
