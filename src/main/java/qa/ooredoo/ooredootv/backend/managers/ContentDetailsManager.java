/*
 * Sends content requests to the backend and reshapes the JSON replies before handing them to
 * callbacks: content details, playback data, the content of products, and ratings.
 * loadContentDetails sorts item IDs by type into comma-separated lists and sends one ContentDetail
 * request. It then uses an ID-to-position index to put the reply items back in input order.
 * loadContentDetailsOld gets similar data through an ExecuteBatch request with one entry per item.
 * getContentByProductId batches one lookup per product and passes the first item of each product
 * into loadContentDetails, so its handler receives detailed items. Methods return the URLLoader
 * from LoaderCenter, or null when they stop early without a request.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.Logger;

/**
 * Manager to load Content details, playback URLs and content ratings
 */
public class ContentDetailsManager {

    /**
     * Loads details for all given content items in a single request, keeping the input order
     * @param contents: list of content items to be loaded
     * @param completionHandler: completion handler
     */
    public URLLoader loadContentDetails(final JSONArray contents, final OnArrayResult completionHandler){
        final BackendProxy backend = BackendProxy.getInstance();
        final JSONArray emptyArray = new JSONArray();

        // A null or empty input gets an empty array at once, with no request. This differs from
        // the null result given when no item has a known type.
        if (contents == null || contents.length() == 0) {
            if (completionHandler!=null)
                completionHandler.onResult(emptyArray);
            return null;
        }

        // One comma-separated ID list per backend category (channel, vod, playbill). Each list is
        // sent only when it is non-empty.
        String channelListStr = "", vodListStr = "", playbillListStr = "";
        // Maps each content ID to its position in the input. The reply handler uses it to restore
        // input order and to drop items that were not asked for.
        JSONObject allIndex = new JSONObject();
        //extract IDs and content types
        int count = contents.length();
        for (int i = 0; i < count; i ++){
            final JSONObject content = contents.optJSONObject(i);
            // The ID is read from "id" or, when that is empty, from "ID". The type is read from
            // "type" or, when that is empty, from "contentType".
            String contentID = content.optString("id");
            String contentType = "";
            if(contentID.isEmpty())
                contentID = content.optString("ID");

            contentType = content.optString("type");
            if(contentType.isEmpty())
                contentType = content.optString("contentType");
            // The index is written before the switch, so items of unknown type also get an entry.
            // They are never requested, so they never appear in the result.
            JSONHelper.put(allIndex, contentID, i);
            switch (contentType){
                case "VIDEO_VOD":
                case "VOD":
                    // The first ID goes in bare and later ones follow a comma. For example, V1
                    // then V2 gives "V1,V2".
                    if (vodListStr.isEmpty())
                        vodListStr = vodListStr.concat(contentID);
                    else
                        vodListStr = vodListStr.concat("," + contentID);
                    break;
                case "TV":
                case "VIDEO_CHANNEL":
                    if (channelListStr.isEmpty())
                        channelListStr = channelListStr.concat(contentID);
                    else
                        channelListStr = channelListStr.concat("," + contentID);
                    break;
                case "PROGRAM":
                case "CATCHUP":
                    if (playbillListStr.isEmpty())
                        playbillListStr = playbillListStr.concat(contentID);
                    else
                        playbillListStr = playbillListStr.concat("," + contentID);
                    break;
                // Any other type is left out of all three lists.
                default:
                    break;
            }
        }
        // The map is keyed by input position. Iterating its ascending keys gives input order,
        // whichever reply list an item came from.
        final TreeMap allSortedData = new TreeMap();
        String request = BackendProxy.serverUrlWithPath("/ContentDetail");
        JSONObject params = new JSONObject();
        if (!vodListStr.isEmpty())
            JSONHelper.put(params, "vod", vodListStr);
        if (!channelListStr.isEmpty())
            JSONHelper.put(params, "channel", channelListStr);
        if (!playbillListStr.isEmpty())
            JSONHelper.put(params, "playbill", playbillListStr);
        // Params are empty only when no item had a recognised type. In that case the handler gets
        // null rather than an empty array, and no request is made.
        if (params.length() == 0){
            if (completionHandler != null)
                completionHandler.onResult(null);
            return null;
        }

        return LoaderCenter.performRequest(request, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String string) {
                // If the reply cannot be parsed, the else branch below passes null to the handler.
                JSONObject object = JSONHelper.parse(string);
                JSONArray sortedArray = new JSONArray();
                int i, count;
                if(object != null){
                    // Each category list is optional in the reply. A missing or empty list is
                    // skipped.
                    JSONArray playbills = object.optJSONArray("playbilllist");
                    JSONArray channels = object.optJSONArray("channellist");
                    JSONArray vods = object.optJSONArray("vodlist");

                    if (playbills != null && playbills.length() > 0){
                        for( i = 0, count = playbills.length(); i < count; i++){
                            JSONObject data = playbills.optJSONObject(i);
                            String dataID = data.optString("id");
                            // Only IDs that were requested are kept. If an ID appears in more than
                            // one list, the later loop overwrites it, so vods win over channels
                            // and channels over playbills. For example, with input [P at 0, C at
                            // 1] and a reply where channellist is [C] and playbilllist is [P], the
                            // map is {0:P, 1:C} and the result is [P, C].
                            if(allIndex.has(dataID)){
                                allSortedData.put(allIndex.optInt(dataID), data);
                            }
                        }
                    }
                    if (channels != null && channels.length() > 0){
                        for( i = 0, count = channels.length(); i < count; i++){
                            JSONObject data = channels.optJSONObject(i);
                            String dataID = data.optString("id");
                            if(allIndex.has(dataID)){
                                allSortedData.put(allIndex.optInt(dataID), data);
                            }
                        }
                    }
                    if (vods != null && vods.length() > 0){
                        for( i = 0, count = vods.length(); i < count; i++){
                            JSONObject data = vods.optJSONObject(i);
                            String dataID = data.optString("id");
                            if(allIndex.has(dataID)){
                                allSortedData.put(allIndex.optInt(dataID), data);
                            }
                        }
                    }

                    // Positions whose item is missing from the reply leave no gap, so the result
                    // can be shorter than the input and its indexes may not match input indexes.
                    for (Iterator iterator = allSortedData.keySet().iterator(); iterator.hasNext();) {
                        int key = (int)iterator.next();
                        JSONObject item = (JSONObject) allSortedData.get(key);
                        sortedArray.put(item);
                    }


                    if (completionHandler != null)
                        completionHandler.onResult(sortedArray);
                }else{
                    if (completionHandler != null)
                        completionHandler.onResult(null);
                }
            }
        });

    }

    /**
     * Batch Request version
     * @param contents: list of content items to be loaded
     * @param completionHandler: completion handler
     */
    public URLLoader loadContentDetailsOld(JSONArray contents, final OnArrayResult completionHandler){
        // This array is the empty result for empty input and also collects the batch entries that
        // become the request body.
        final JSONArray finalArray = new JSONArray();
        BackendProxy backend = BackendProxy.getInstance();

        if (contents.length() == 0) {
            if (completionHandler!=null)
                completionHandler.onResult(finalArray);
            return null;
        }

        JSONObject params = new JSONObject();

        String type = "";
        // getJSONObject and getString throw on a non-object entry or a missing id. The catch is
        // outside the loop, so items after the bad one are dropped, and the items already
        // collected are still sent.
        try {
            for (int i=0;i < contents.length(); i++){
                JSONObject content = contents.getJSONObject(i);
                type = content.optString("type");
                if (type != null) {
                    // Each recognised item becomes its own ContentDetail batch entry, carrying its
                    // single ID under the key for its category. Items of other types add no entry.
                    if (type.equals("PROGRAM") || type.equals(("CATCHUP"))){
                        JSONObject param = new JSONObject();
                        param.put("playbill", content.getString("id"));
                        finalArray.put(backend.createBatchItem("ContentDetail", param));
                    } else if (type.equals("VIDEO_CHANNEL") || type.equals(("TV"))){
                        JSONObject param = new JSONObject();
                        param.put("channel", content.getString("id"));
                        finalArray.put(backend.createBatchItem("ContentDetail", param));
                    } else if (type.equals("VIDEO_VOD") || type.equals("VOD")){
                        JSONObject param = new JSONObject();
                        param.put("vod", content.getString("id"));
                        finalArray.put(backend.createBatchItem("ContentDetail", param));
                    }
                }
            }
            params.put("requestList", finalArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String request = BackendProxy.serverUrlWithPath("/ExecuteBatch");

        // The body is built from finalArray through batchToString, not from params.
        return LoaderCenter.performRequestString(request, JSONHelper.batchToString(finalArray), new URLLoader.OnStringResult() {
            @Override
            public void onResult(String string) {
                // When the reply string is null, the handler is not called.
                if (string != null) {
                    JSONObject object = JSONHelper.parse(string);
                    JSONArray response = object != null ? object.optJSONArray("responseList") : null;
                    JSONArray returnedArray = new JSONArray();

                    if (response != null){
                        // Each batch response adds at most one item: the first playbill, or else
                        // the first channel, or else the first vod. Responses with none add
                        // nothing, so the result follows responseList order and may be shorter
                        // than the input.
                        for(int i = 0;i < response.length();i++){
                            JSONObject content = response.optJSONObject(i);
                            if (content != null) {
                                JSONObject msg = content.optJSONObject("msg");
                                if (msg != null) {
                                    JSONArray playbills = null;
                                    JSONArray vodList = null;
                                    JSONArray channelList = null;

                                    if (msg.has("playbilllist"))
                                        playbills = msg.optJSONArray("playbilllist");
                                    if (msg.has("vodlist"))
                                        vodList = msg.optJSONArray("vodlist");
                                    if (msg.has("channellist"))
                                        channelList = msg.optJSONArray("channellist");

                                    if (playbills != null && playbills.length() > 0 && playbills.optJSONObject(0) != null){
                                        JSONObject playbill = playbills.optJSONObject(0);
                                        if (playbill != null){
                                            returnedArray.put(playbill);
                                        }
                                    } else if (channelList != null && channelList.length() > 0){
                                        JSONObject channel = channelList.optJSONObject(0);
                                        if (channel != null){
                                            returnedArray.put(channel);
                                        }
                                    } else if (vodList != null && vodList.length() > 0){
                                        JSONObject vod = vodList.optJSONObject(0);
                                        if (vod != null){
                                            returnedArray.put(vod);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (completionHandler != null)
                        completionHandler.onResult(returnedArray);
                }
            }
        });
    }
    /**
     * Get playback URL and other data for a given content item
     * @param params: content item
     * @param completionHandler: completion handler
     */
    public URLLoader fetchPlaybackUrl(JSONObject params, final OnJsonResult completionHandler){
        BackendProxy backend = BackendProxy.getInstance();
        // The params object is sent unchanged as the Play request.
        String request = backend.backendWithPath("/Play");
        return LoaderCenter.performRequest(request, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String string) {
                // The handler is called only when the reply parses. A null or unparsable reply
                // produces no callback.
                if (string != null){
                    JSONObject object = JSONHelper.parse(string.toString());
                    if (object != null && completionHandler != null){
                        completionHandler.onResult(object);
                    }
                }
            }
        });
    }

    /**
     * Load content for the given products
     * @param bundles bundle list
     * @param completionHandler: completion handler
     */
    public URLLoader getContentByProductId( JSONArray bundles, final OnArrayResult completionHandler ){
        final BackendProxy backend = BackendProxy.getInstance();
        org.json.JSONArray arrayParams = new org.json.JSONArray();
        // Adds one GetContentByProduct batch entry per bundle, using the bundle's "id" as
        // productID.
        for(int i = 0;i < bundles.length();i++){
            JSONObject bundle = bundles.optJSONObject(i);
            final String productID = bundle.optString("id");
            JSONObject params = new JSONObject();
            JSONHelper.put(params, "productID", productID);
            JSONHelper.put(arrayParams, backend.createBatchItem("GetContentByProduct", params));
        }
        String serverURL = BackendProxy.serverUrlWithPath("/ExecuteBatch");
        return LoaderCenter.performRequestString(serverURL, JSONHelper.batchToString(arrayParams), new URLLoader.OnStringResult() {
            @Override
            public void onResult(String string) {
                if (string != null){
                    JSONObject object = JSONHelper.parse(string);
                    if (object != null){
                        JSONArray responseList = object.optJSONArray("responseList");
                        JSONArray finalProductContentList = new JSONArray();
                        // Only the first item of each product's "list" is kept. Products with a
                        // missing or empty list add nothing.
                        for (int i = 0;responseList != null && i < responseList.length();i++){
                            JSONObject data = responseList.optJSONObject(i);
                            JSONObject msg = data != null ? data.optJSONObject("msg") : null;
                            JSONArray contentList = msg != null ? msg.optJSONArray("list") : null;
                            if (contentList != null && contentList.optJSONObject(0) != null){
                                finalProductContentList.put(contentList.optJSONObject(0));
                            }
                        }
                        // The same handler is passed on, so it receives the detailed items in the
                        // order collected here. With nothing collected, loadContentDetails answers
                        // with an empty array. The loader of this follow-up request is not
                        // returned to the caller.
                        loadContentDetails(finalProductContentList, completionHandler);
                    }
                }
            }
        });
    }

    /**
     * Rate a content item
     * @param contentID: id of content
     * @param contentType: type of content
     * @param rate: score to submit
     * @return Request
     */
    public URLLoader rateContent(String contentID, String contentType, int rate){
        JSONObject params = new JSONObject();

        // A null ID or type returns null without sending a request.
        if (contentID == null || contentType == null)
            return null;

        JSONHelper.put(params, "contentid", contentID);
        JSONHelper.put(params, "contenttype", contentType);
        // The score is sent exactly as given, with no range check here.
        JSONHelper.put(params, "score", rate);

        String url = BackendProxy.serverUrlWithPath("/ScoreContent");
        return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String string) {
                // The reply is only logged; no callback exists. A retcode of 0 is logged as
                // success, and any other value is logged with the method name.
                if (string == null)
                    return;
                JSONObject responseObject = JSONHelper.parse(string);
                if (responseObject != null && responseObject.has("retcode")){
                    if (responseObject.optInt("retcode") == 0){
                        Logger.d("DEBUG:", "Success" + responseObject.optInt("retcode"));
                    } else {
                        Logger.d("DEBUG:", "rateContent:"+responseObject.optInt("retcode"));
                    }
                }
            }
        });
    }
}
