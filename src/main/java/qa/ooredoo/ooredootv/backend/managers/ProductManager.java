/*
 * Loads the catalogue of purchasable packages by chaining three backend requests, each started
 * from the previous one's response: the category list, then a customize-config filter, then the
 * package products. Each step stores its result in shared fields. These are a category map keyed
 * by id, a filter built from '|'-separated config records, and the products indexed by product id,
 * content id and package id, with video packs and subscribed packs split out. isLoading stops
 * overlapping chains, and callbacks registered through addLoadCallback during a load receive 0 or
 * -1 once and are then dropped. The remaining public methods send standalone requests or read the
 * stored collections.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnLoadResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.Logger;

public class ProductManager {

    /**
     * Created lazily on the first registration, so it stays null until a callback is added while
     * loading. It is emptied after each notification.
     */
    ArrayList<OnLoadResult> callbackList;
    /**
     * Set by queryProduct and cleared by finishLoad or by either ending of queryProductNow.
     * addLoadCallback also reads it.
     */
    public boolean isLoading = false;

    /**
     * Starts empty so getSubscriptionsProducts works before any load. Each completed product
     * response replaces it with a new array.
     */
    public JSONArray mAllProducts = null;

    /**
     * Maps category id to the category object from /CategoryList. queryProductNow looks up the
     * content id of SUBJECT price objects here to rename packages.
     */
    JSONObject myMediaPackages;
    JSONObject productsDic;
    /**
     * Maps a content id to a JSONArray of every kept product whose package lists that id among its
     * price objects. One product can appear under several ids, and one id can collect several
     * products.
     */
    JSONObject productToPackage;
    JSONObject packagesMap;//package id为key
    public JSONArray productArray;
    JSONArray packageArray;
    private HashMap<String,JSONObject> videoPacksMap;//contentid为key
    private HashMap<String,JSONObject> activePacksMap;//contentid为key
    public JSONArray videoPacksArray;
    public JSONArray activeVideoPacksArray;

    /**
     * filterArray holds field 0 of each accepted config record. filterDic maps that field to the
     * split record, and queryProductNow keeps a product only if its priceobjectid is a key here.
     */
    JSONArray filterArray;
    JSONObject filterDic;

    public ProductManager() {
        init();
    }

    private void init() {
        mAllProducts = new JSONArray();
    }

    /**
     * Clears isLoading before notifying, so a callback may start a new queryProduct. The list is
     * cleared afterwards, so each callback fires at most once per load.
     */
    private void finishLoad(int code) {
        isLoading = false;
        if (callbackList != null) {
            for (int i = 0; i < callbackList.size(); i++) {
                callbackList.get(i).onLoadResult(code);
            }
            callbackList.clear();
        }
    }

    /**
     * Standalone request that does not touch isLoading or any stored collection. It returns null
     * without sending anything if building the parameters throws, and the callback is skipped when
     * the response is null.
     */
    public URLLoader getProductById(JSONArray productIds, final OnJsonResult callback) {

        try {
            JSONObject params = new JSONObject();
            params.put("productIds",productIds);

            Logger.d("-->>>>",""+params);

            String url = BackendProxy.getInstance().backendWithPath("/GetProductsByID");
            return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {

                @Override
                public void onResult(String result) {
                    if (result != null) {
                        JSONObject json = JSONHelper.parse(result);
                        if (callback != null) {
                            callback.onResult(json);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }



    /* Starts the load chain: lists the package categories, then continues with queryConfigNow. */
    public URLLoader queryProduct() {
        BackendProxy proxy = BackendProxy.getInstance();
        // A call made while loading returns null and sends nothing. isLoading is cleared when the
        // chain ends, whether it succeeds or fails.
        if (!isLoading) {
            isLoading = true;
        } else {
            return null;
        }
        JSONObject params = new JSONObject();
        // The request parameters are fixed: one category id, video type, count -1 and offset 0.
        String categoryid = "201310301126";
        JSONHelper.put(params, "type", "VIDEO_VOD");
        JSONHelper.put(params, "categoryid", categoryid);
        JSONHelper.put(params, "count", -1);
        JSONHelper.put(params, "offset", 0);
        String url = proxy.backendWithPath("/CategoryList");

        return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {

            @Override
            public void onResult(String result) {

                if (result != null) {
                    JSONObject json = JSONHelper.parse(result);
                    if (json != null && json.has("categorylist")) {
                        Logger.d("DEBUG", "ProductManager:queryProduct:" + json);
                        // The map is rebuilt on every successful category response, keyed by each
                        // category's "id".
                        myMediaPackages = new JSONObject();//categoryid-jsonObject
                        JSONArray categoryArray = JSONHelper.getJSONArray(json,"categorylist");
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject category = JSONHelper.getJSONObject(categoryArray,i);
                            JSONHelper.put(myMediaPackages,JSONHelper.getString(category,"id"),category);
                        }

                        // The later requests are not returned, so the URLLoader that queryProduct
                        // returns covers only this first request.
                        queryConfigNow();
                    } else {
                        finishLoad(-1);
                    }
                } else {
                    finishLoad(-1);
                }
            }

        });
    }

    private void queryConfigNow() {
        JSONObject params = new JSONObject();
        try {
            params.put("queryType",0);
            params.put("key","ET_PACKAGE_INFO");
            params.put("isFuzzyQuery",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = BackendProxy.getInstance().backendWithPath("/GetCustomizeConfig");
        LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Logger.d("@mediaconfig",result);
                        if (jsonObject != null) {
                            JSONArray jsonArray = jsonObject.getJSONArray("extensionInfo");
                            filterArray = new JSONArray();
                            filterDic = new JSONObject();
                            Logger.d("@mediafilter",""+jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                // value is a '|'-separated record
                                String contenttag = jsonobject.getString("value");
                                // Fields 0, 4 and 5 are used. Records with fewer than 6 fields are
                                // skipped. Example: "a|b|c|d|1|0" is kept under key "a". A
                                // non-numeric field 4 or 5 throws NumberFormatException, which
                                // ends the load like malformed config.
                                String infos[] = contenttag.split("\\|");
                                if (infos.length >= 6) {
                                    int type = Integer.parseInt(infos[4]);
                                    int isEnable = Integer.parseInt(infos[5]);
                                    // Only records whose field 4 is 1 and field 5 is 0 enter the
                                    // filter, so "a|b|c|d|1|1" is dropped.
                                    if (type == 1 && isEnable == 0) {
                                        filterArray.put(infos[0]);
                                        filterDic.put(infos[0],infos);
                                    }
                                }
                            }
                            // The filter is fully rebuilt before the product request, because
                            // queryProductNow reads filterDic.
                            queryProductNow();
                            
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // malformed config ends the load
                        finishLoad(-1);
                    }
                } else {
                    finishLoad(-1);
                }
            }
        });
    }

    /**
     * Rebuilds the subscribed list from videoPacksArray using ContentModel.isSubscribed instead of
     * the issubscribed flag. It does nothing before the first completed product load. The shared
     * model's data is set to each pack in turn, so afterwards it holds the last pack.
     * activePacksMap is left unchanged.
     */
    public void reloadProductsLocally() {
        if(activeVideoPacksArray!=null && videoPacksArray!=null) {
            int length = videoPacksArray.length();
            JSONArray newActiveVideo = new JSONArray();
            ContentModel contentModel = ContentModel.getSharedModel();
            for (int i = 0; i < length; i++) {
                JSONObject obj = videoPacksArray.optJSONObject(i);
                contentModel.data = obj;
                if (contentModel.isSubscribed()) {
                    JSONHelper.put(newActiveVideo, obj);
                }
            }
            activeVideoPacksArray = newActiveVideo;
        }
    }

    private void queryProductNow() {
        JSONObject params = new JSONObject();
        JSONHelper.put(params, "packageType", 0);

        String url = BackendProxy.getInstance().backendWithPath("/GetPackageProducts");
        LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = JSONHelper.parse(result);
                    int i = 0;

                    // A response that cannot be parsed reports -1 to the waiting callbacks, the
                    // same way finishLoad does.
                    if (json != null) {
                        // Every per-load collection is replaced here.
                        mAllProducts = new JSONArray();
                        productArray = new JSONArray();
                        packageArray = new JSONArray();
                        productsDic = new JSONObject();//productid
                        productToPackage = new JSONObject();
                        videoPacksArray = new JSONArray();
                        videoPacksMap = new HashMap<>();
                        activePacksMap = new HashMap<>();//已订阅
                        activeVideoPacksArray = new JSONArray();//已订阅
                        packagesMap = new JSONObject();

                        // If this or any later getter throws, the loop stops with the collections
                        // holding only what was added so far, and the load ends with -1.
                        JSONArray productlist = json.getJSONArray("productlist");
                        int length = productlist.length();
                        for (i = 0; i < length; i++) {
                            JSONObject product = productlist.getJSONObject(i);
                            //过滤
                            String packagename = null;
                            // A product whose priceobjectid has no accepted config record is
                            // skipped and appears in none of the collections.
                            if(filterDic.has(product.getString("priceobjectid"))) {
                                packagename = filterDic.getString(product.getString("priceobjectid"));
                            }
                            if(packagename == null) {
                                continue;
                            }
                            JSONObject packageObj = product.getJSONObject("package");
                            // Keyed by product id, so a later product with the same id replaces
                            // the earlier one.
                            productsDic.put(product.getString("id"), product);

                            JSONArray priceLiArray = packageObj.getJSONArray("priceobjects");
                            for (int j = 0; j < priceLiArray.length(); j++) {
                                JSONObject priceObj = priceLiArray.getJSONObject(j);
                                JSONArray pp;
                                // Appends this product to any list the content id already has, or
                                // starts a new one.
                                if(productToPackage.has(priceObj.getString("contentid"))) {
                                    pp = productToPackage.getJSONArray(priceObj.getString("contentid"));
                                }else{
                                    pp = null;
                                }
                                if (pp == null) {
                                    pp = new JSONArray();
                                }
                                pp.put(product);
                                productToPackage.put(priceObj.getString("contentid"), pp);
                            }

                            packageArray.put(packageObj);
                            packagesMap.put(packageObj.getString("id"),packageObj);

                            // Only the first price object decides whether the product counts as a
                            // video pack, and only when its contenttype is SUBJECT.
                            if(priceLiArray!=null && priceLiArray.length()>0){
                                JSONObject priceObj = priceLiArray.getJSONObject(0);
                                if(priceObj.getString("contenttype").equals("SUBJECT")){
                                    // getJSONObject throws when the content id is not in the
                                    // category map, which ends the whole load with -1.
                                    JSONObject categoryObj = myMediaPackages.getJSONObject(priceObj.getString("contentid"));
                                    if(categoryObj!=null){
                                        // The package's own name is kept as originalName before
                                        // the package and product take the category's name. For
                                        // example, a package "X" under a category named "Y" ends
                                        // with name "Y" and originalName "X".
                                        packageObj.put("originalName",packageObj.getString("name"));
                                        packageObj.put("name",categoryObj.getString("name"));
                                        product.put("name",categoryObj.getString("name"));
                                    }
                                    videoPacksArray.put(product);
                                    videoPacksMap.put(priceObj.optString("contentid"),product);
                                    // A pack counts as subscribed only when issubscribed is
                                    // present and equals 1. A non-numeric value throws and ends
                                    // the load.
                                    if(product.has("issubscribed") && product.getInt("issubscribed")==1){
                                        activeVideoPacksArray.put(product);
                                        activePacksMap.put(priceObj.optString("contentid"),product);
                                    }
                                }
                            }
                            // Every kept product is marked and added to productArray and
                            // mAllProducts, whether or not it is a video pack.
                            product.put("isPackage", 1);
                            productArray.put(product);
                            mAllProducts.put(product);
                        }
                        // Success path: it does what finishLoad does, but reports 0.
                        isLoading = false;
                        if (callbackList != null) {
                            for (i = 0; i < callbackList.size(); i++) {
                                callbackList.get(i).onLoadResult(0);
                            }
                            callbackList.clear();
                        }
                    }else{
                        isLoading = false;
                        if (callbackList != null) {
                            for (i = 0; i < callbackList.size(); i++) {
                                callbackList.get(i).onLoadResult(-1);
                            }
                            callbackList.clear();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishLoad(-1);
                }

            }

        });
    }

    /**
     * Returns every product of the last load that has at least one price object. The issubscribed
     * flag is not checked.
     */
    public JSONArray getSubscriptionsProducts() {
        JSONArray newActiveVideo = new JSONArray();
        for (int i = 0; i < mAllProducts.length(); i++) {
            JSONObject obj = JSONHelper.getJSONObject(mAllProducts,i);
            JSONObject packageObj = JSONHelper.getJSONObject(obj,"package");
            JSONArray priceObjsArray = JSONHelper.getJSONArray(packageObj,"priceobjects");
            // The null check lets products without a package or price list be skipped rather than
            // counted.
            if(priceObjsArray!=null && priceObjsArray.length()>0){
                newActiveVideo.put(obj);
            }
        }
        return newActiveVideo;
    }

    /**
     * A callback is only accepted while a load is running. When idle it is dropped silently and
     * never called, so callers must register after queryProduct has started. A null callback is
     * ignored.
     */
    public void addLoadCallback(OnLoadResult callback) {
        if (isLoading == false) {
            return;
        }

        if (callback != null) {
            if (callbackList == null) {
                callbackList = new ArrayList<>();
            }
            callbackList.add(callback);
        }

    }

    /**
     * Requests the products offering the given content, identified by its id and type.
     */
    public URLLoader getProductsByContent(JSONObject nearestPackage,final OnArrayResult callback) {

        try {
            // getString throws when id or type is missing. In that case the method returns null,
            // sends no request and never calls the callback.
            String contentID = nearestPackage.getString("id");
            String contentType= nearestPackage.getString("type");
            JSONObject params = new JSONObject();
            params.put("contentID",contentID);
            params.put("contentType",contentType);
            params.put("productType","0");
            // The URL comes from the static serverUrlWithPath, while the other requests here use
            // the instance method backendWithPath.
            String url = BackendProxy.serverUrlWithPath("/GetProductsByContent");
            return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {
                    JSONObject json = JSONHelper.parse(result);
                    if(json!=null && callback!=null){
                        // The callback receives the response's "list" array. It is not called when
                        // the response cannot be parsed.
                        callback.onResult(JSONHelper.getJSONArray(json,"list"));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public JSONObject getMediaPackageById(String packageId) {
        // videoPacksMap is keyed by the content id of each video pack's first price object. It
        // returns null before the first load or when the key is unknown.
        if(videoPacksMap!=null && videoPacksMap.containsKey(packageId)){
            return videoPacksMap.get(packageId);
        }
        return null;
    }
}
