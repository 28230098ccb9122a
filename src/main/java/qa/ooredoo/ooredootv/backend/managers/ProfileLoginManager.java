/*
 * Switches the active user profile on the backend, then loads that profile's startup data into the
 * shared BackendProxy managers. switchProfile posts the profile id and PIN to /SwitchProfile. On
 * retcode 0 it stores the profile as current and starts the heartbeat, and unless only a switch
 * was asked for, it chains loadProfileBootContent, profile settings, locks and local
 * notifications. loadProfileBootContent sends one batch request, routes each named response entry
 * to a manager, then chains sub-category, channel, recommender, PVR and playlist loads. Each step
 * hands its result to a callback that starts the next, and a checked failure stops the chain and
 * passes null to the caller's callback if one was given.
 */
package qa.ooredoo.ooredootv.backend.managers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.MD5Helper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.CategoryModel;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.Logger;

/**
 * Holds no profile state of its own: the current profile and every manager it feeds live on the
 * BackendProxy singleton, so these methods act on that shared instance.
 */
public class ProfileLoginManager {
    public static final String LAST_LOGGED_IN_ID_PROFILE = "lastLoggedIDProfile";
    private CategoryModel categoryModel;
    /**
     * Loader returned by the latest loadProfileBootContent request, replaced on every call.
     */
    private URLLoader urlLoader;

    /**
     * Always runs the full loading chain after a successful switch. With passMD5 true the password
     * is sent exactly as given, so it must already be the MD5 hash.
     */
    public void switchProfile(final ProfileModel profile, String password, boolean passMD5, final OnJsonResult switchProfileCallback) {
        switchProfile(profile, password, passMD5, false, switchProfileCallback);
    }

    /**
     * The callback gets the SwitchProfile response on success (for a guest, the boot content
     * response instead) or null on any checked failure. justSwitchProfile skips the loading chain
     * only when a callback is also given.
     */
    public void switchProfile(final ProfileModel profile, String password, boolean passMD5, final boolean justSwitchProfile, final OnJsonResult switchProfileCallback) {
        final String serverUrl = BackendProxy.serverUrlWithPath("/SwitchProfile");
        JSONObject jsonParams = createJsonSwitchProfile(profile, password, passMD5);

        LoaderCenter.performRequest(serverUrl, jsonParams, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject response = null;

                // A null string means the request produced no body and is reported as a failure.
                if (str == null) {
                    if (switchProfileCallback != null) {
                        switchProfileCallback.onResult(null);
                    }
                } else {
                    response = JSONHelper.parse(str);
                    final JSONObject switchResult = response;

                    if (response != null) {
                        // A response without retcode is treated like a non-zero code and reported
                        // as null.
                        if (response.has("retcode")) {
                            int code = JSONHelper.getInt(response, "retcode");

                            if (code == 0) {
                                // The profile is made current before the loading chain so that the
                                // later requests run for it; each failure branch below clears it
                                // again, but only when a callback is present.
                                BackendProxy.getInstance().currentProfile = profile;
                                BackendProxy.getInstance().startHeartBit();

                                // Example: justSwitchProfile true with a callback returns the
                                // switch response here at once; justSwitchProfile true with a null
                                // callback falls through to the full loading chain.
                                if (justSwitchProfile && switchProfileCallback != null) {
                                    switchProfileCallback.onResult(switchResult);
                                } else {
                                    loadProfileBootContent(new OnJsonResult() {
                                        @Override
                                        public void onResult(JSONObject json) {
                                            // Boot content fails when it is null or carries a
                                            // non-zero retcode; a non-null json without any
                                            // retcode counts as success.
                                            if (json == null || (json.has("retcode") && json.optInt("retcode") != 0)) {
                                                if (switchProfileCallback != null) {
                                                    BackendProxy.getInstance().currentProfile = null;
                                                    switchProfileCallback.onResult(null);
                                                }
                                            } else {
                                                // start workers
                                                BackendProxy.getInstance().mLikesManager.parseLikes();
                                                // Likes and channel filtering run only after boot
                                                // content has filled the managers they read from.
                                                BackendProxy.getInstance().mChannelsManager.performFiltering();

                                                // Guests skip profile settings and locks and receive
                                                // the boot content JSON rather than switchResult.
                                                if (Model.getInstance().isGuestUser()) {
                                                    BackendProxy.getInstance().mChannelsManager.performFiltering();

                                                    if (switchProfileCallback != null) {
                                                        switchProfileCallback.onResult(json);
                                                    }
                                                } else {

                                                    // A registered profile loads its settings and then
                                                    // its locks, each checked for failure in the same
                                                    // way as the boot content.
                                                    BackendProxy.getInstance().mProfilesManager.queryProfilesSettings(new OnJsonResult() {
                                                        @Override
                                                        public void onResult(JSONObject json) {
                                                            if (json == null || (json.has("retcode") && json.optInt("retcode") != 0)) {
                                                                if (switchProfileCallback != null) {
                                                                    BackendProxy.getInstance().currentProfile = null;
                                                                    switchProfileCallback.onResult(null);
                                                                }
                                                            } else {
                                                                BackendProxy.getInstance().mLockManager.getLocks(new OnJsonResult() {
                                                                    @Override
                                                                    public void onResult(JSONObject json) {
                                                                        if (json == null || (json.has("retcode") && json.optInt("retcode") != 0)) {
                                                                            if (switchProfileCallback != null) {
                                                                                BackendProxy.getInstance().currentProfile = null;
                                                                                switchProfileCallback.onResult(null);
                                                                            }
                                                                        } else {
                                                                            // Local notifications are added only after the
                                                                            // switch, boot content, settings and locks all
                                                                            // succeeded.
                                                                            BackendProxy.getInstance().mReminderManager.addLocalNotifications();

                                                                            if (switchProfileCallback != null) {
                                                                                // The final result is switchResult, the
                                                                                // SwitchProfile response, not the settings or locks
                                                                                // responses.
                                                                                switchProfileCallback.onResult(switchResult);
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A non-zero retcode leaves currentProfile unchanged and the
                                // heartbeat not started.
                                if (switchProfileCallback != null) {
                                    switchProfileCallback.onResult(null);
                                }
                            }
                        } else {
                            if (switchProfileCallback != null) {
                                switchProfileCallback.onResult(null);
                            }
                        }
                    } else {
                        // JSONHelper.parse gave null, so the body could not be read as JSON.
                        if (switchProfileCallback != null) {
                            switchProfileCallback.onResult(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds {"id": profile id, "password": pin}. With passMD5 false the pin goes through
     * MD5Helper.encryptMD5 first, and with passMD5 true it is copied unchanged. profile must be
     * non-null because getId is called on it directly.
     */
    public JSONObject createJsonSwitchProfile(ProfileModel profile, String pin, boolean passMD5) {/*SwitchProfile*/
        JSONObject json = new JSONObject();
        String id = profile.getId();
        String encryptedPin = pin;
        if (!passMD5) {
            encryptedPin = MD5Helper.encryptMD5(pin);
        }
        try {
            json.put("id", id);
            json.put("password", encryptedPin);

        } catch (JSONException e) {
            // The error is only printed, and the object is returned with whatever keys were put
            // before the exception.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The returned array is created here and never filled, so callers get results only through
     * responseCallBack. That callback receives whatever getPlayList reports at the end of the
     * chain, or null if any checked step fails.
     */
    public JSONArray loadProfileBootContent(final OnJsonResult responseCallBack) {

        JSONArray requestList = new JSONArray();
        JSONObject batchJson = new JSONObject();
        String url = BackendProxy.serverUrlWithPath("/ExecuteBatch");
        JSONArray categoryResult = new JSONArray();

        try {

            // Each item below is built by backendProxy.createBatchItem from a method name and its
            // parameter object.
            BackendProxy backendProxy = BackendProxy.getInstance();
            // CategoryList for LIBRARY
            JSONObject catJson1 = new JSONObject();
            catJson1.put("categoryid", "LIBRARY");
            catJson1.put("type", "VOD;AUDIO_VOD;VIDEO_VOD;CHANNEL;AUDIO_CHANNEL;VIDEO_CHANNEL;MIX;VAS;PROGRAM");
            catJson1.put("count", -1);
            catJson1.put("offset", 0);
            backendProxy.createBatchItem("CategoryList", catJson1);

            // CategoryList for 1126
            JSONObject catJson2 = new JSONObject();
            catJson2.put("categoryid", "1126");
            catJson2.put("type", "VOD;AUDIO_VOD;VIDEO_VOD;CHANNEL;AUDIO_CHANNEL;VIDEO_CHANNEL;MIX;VAS;PROGRAM");
            catJson2.put("count", -1);
            catJson2.put("offset", 0);
            backendProxy.createBatchItem("CategoryList", catJson2);

            // GetBookmark
            JSONObject getBookmarkElement = new JSONObject();
            getBookmarkElement.put("bookMarkType", "-1");
            // The batch body is built from requestList, so an item is sent only once it has been
            // put into that array.
            requestList.put(backendProxy.createBatchItem("GetBookmark", getBookmarkElement));


            // GetFavorite
            JSONObject getFavoriteElement = new JSONObject();
            requestList.put(backendProxy.createBatchItem("GetFavorite", getFavoriteElement));


            // CategoryList for TV35
            JSONObject getTVSmartCat = new JSONObject();
            getTVSmartCat.put("categoryid", "TV35");
            getTVSmartCat.put("type", "VOD;AUDIO_VOD;VIDEO_VOD;CHANNEL;AUDIO_CHANNEL;VIDEO_CHANNEL;MIX;VAS;PROGRAM");
            getTVSmartCat.put("count", -1);
            getTVSmartCat.put("offset", 0);
            backendProxy.createBatchItem("CategoryList", getTVSmartCat);

            // ReminderQuery
            JSONObject getReminderCat = new JSONObject();
            requestList.put(backendProxy.createBatchItem("ReminderQuery", getReminderCat));


            // prepare batch
            batchJson.put("requestList", requestList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The body is requestList serialized by JSONHelper.batchToString and posted to
        // /ExecuteBatch. batchJson is not used for this request.
        urlLoader = LoaderCenter.performRequestString(url, JSONHelper.batchToString(requestList), new URLLoader.OnStringResult() {
            @Override
            public void onResult(final String responseStr) {

                // A null response string ends the chain with null.
                if (responseStr != null) {

                    try {

                        // Any JSONException, from malformed text or from a getJSONObject or
                        // getJSONArray call on a missing key, lands in the catch below and reports
                        // null. Managers already fed by earlier entries keep that data.
                        JSONObject json = new JSONObject(responseStr);
                        Logger.d("DEBUG", "BashResult," + "JSON" + json);
                        if (json.has("responseList")) {

                            JSONArray response = json.getJSONArray("responseList");
                            int lenght = response.length();
                            Logger.d("DEBUG","ProfileLoginManager:loadProfileBootContent:"+response);
                            // Each entry is routed to a manager by its name. msg is read before
                            // the name check, so an entry missing msg throws even if it has no
                            // name.
                            for (int i = 0; i < lenght; i++) {
                                JSONObject jsonReq = response.getJSONObject(i);
                                JSONObject jsonMsg = jsonReq.getJSONObject("msg");

                                if (jsonReq.has("name")) {
                                    String methodName = jsonReq.getString("name");

                                    if (methodName.equals("CategoryList")) {
                                        if (jsonMsg.has("categorylist")) {
                                            JSONArray categoryList = jsonMsg.getJSONArray("categorylist");
                                            if (categoryList != null) {
                                                // Category lists from every CategoryList entry go to
                                                // the same parseCategories call in response order.
                                                BackendProxy.getInstance().mCategoriesManager.parseCategories(categoryList);
                                            }
                                        }
                                    }

                                    if (methodName.equals("GetBookmark")) {
                                        if (jsonMsg.has("bklist")) {
                                            JSONArray bookMarkList = jsonMsg.getJSONArray("bklist");
                                            if (bookMarkList != null) {
                                                BackendProxy.getInstance().mRecentViewsManager.parseBookmarks(bookMarkList);
                                            }
                                        }
                                    }

                                    //parse favorites
                                    if (methodName.equals("GetFavorite")) {
                                        if (jsonMsg.has("favoritelist")) {
                                            JSONArray favoriteList = jsonMsg.getJSONArray("favoritelist");

                                            BackendProxy.getInstance().mFavoritesManager.parseFavoriteList(favoriteList);
                                        }
                                    }

                                    //Parse authorization rating
                                    if (methodName.equals("RatingList")) {
                                        if (jsonMsg.has("idlist") && jsonMsg.has("namelist")) {
                                            // idlist and namelist are split on commas into
                                            // parallel arrays. For example, "1,2" and "G,PG"
                                            // become ["1","2"] and ["G","PG"], which parseRating
                                            // receives as pairs by position.
                                            String idList[] = jsonMsg.getString("idlist").split(",");
                                            String nameList[] = jsonMsg.getString("namelist").split(",");
                                            BackendProxy.getInstance().mAuthorizationManager.parseRating(idList, nameList);
                                        }

                                    }

                                    //parse genre filter
                                    if (methodName.equals("GetCustomizeConfig")) {
                                        if (jsonMsg.has("extensionInfo")) {
                                            JSONArray extensionInfo = jsonMsg.getJSONArray("extensionInfo");
                                            for (int k = 0; k < extensionInfo.length(); k++) {
                                                JSONObject jsonMsg1 = extensionInfo.getJSONObject(k);
                                                if (jsonMsg1.has("key")) {

                                                    // Only the extensionInfo entry whose key is
                                                    // OTT_Genre is used. Its comma-separated value
                                                    // becomes the genre filter.
                                                    if (jsonMsg1.getString("key").equals("OTT_Genre")) {

                                                        // Example: value "Drama,Comedy" yields
                                                        // [{"name":"Drama","value":"Drama","id":"Drama"},
                                                        // {"name":"Comedy","value":"Comedy","id":"Comedy"}],
                                                        // with the same string in all three fields.
                                                        String filterGenre[] = jsonMsg1.getString("value").split(",");
                                                        JSONArray epgGenreArray = new JSONArray();
                                                        try {

                                                            for (int j = 0; j < filterGenre.length; j++) {
                                                                JSONObject epgGenre = new JSONObject();
                                                                epgGenre.put("name", filterGenre[j]);
                                                                epgGenre.put("value", filterGenre[j]);
                                                                epgGenre.put("id", filterGenre[j]);
                                                                epgGenreArray.put(epgGenre);
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The filter is replaced wholesale each time an
                                                        // OTT_Genre entry is found, so the last matching
                                                        // entry wins.
                                                        BackendProxy.getInstance().mCategoriesManager.genreAndMoodsFilter = epgGenreArray;
                                                    }
                                                }
                                            }
                                        }

                                        Logger.d("DEBUG","ProfileLoginManager:loadProfileBootContent:"+jsonReq);
                                    }


                                    //Get Reminder
                                    if (methodName.equals("ReminderQuery")) {

                                        if (jsonMsg.has("reminderContents")) {
                                            JSONArray reminderList = jsonMsg.getJSONArray("reminderContents");
                                            BackendProxy.getInstance().mReminderManager.parseReminders(reminderList);
                                        }
                                    }
                                    // Subscriptions and NPVR configuration
                                    if (methodName.equals("QueryOrder")) {
                                        // productlist is read without a has check; if it is
                                        // missing, the exception aborts the whole parse and
                                        // reports null.
                                        JSONArray productList= jsonMsg.getJSONArray("productlist");
                                        BackendProxy.getInstance().mSubscriptionManager.parseSubscriptions(productList);

                                    }
                                    if (methodName.equals("GetServicesByType")) {
                                        // The whole msg object is handed over, so
                                        // handleNPVRSubscription reads its own fields.
                                        BackendProxy.getInstance().mSubscriptionManager.handleNPVRSubscription(jsonMsg);
                                    }


                                }
                            }


                            // Builds the one-element argument [{"id":"-1"}] for
                            // loadAllSubCategories, called with false as its second argument.
                            JSONArray categry_id = new JSONArray();
                            JSONObject catg_id = new JSONObject();
                            JSONHelper.put(catg_id, "id", "-1");
                            JSONHelper.put(categry_id, catg_id);


                            BackendProxy.getInstance().mCategoriesManager.loadAllSubCategories(categry_id, false, new OnJsonResult() {
                                @Override
                                public void onResult(JSONObject resultJson) {

                                    // A null sub-category result ends the chain with null; any
                                    // non-null result continues.
                                    if (resultJson != null) {

                                        loadChannelList(new OnJsonResult() {
                                            @Override
                                            public void onResult(JSONObject channelResponse) {
                                                // The channel response is not checked, and the
                                                // recommender result passed back below is ignored
                                                // too; only the PVR query decides whether the chain
                                                // goes on.
                                                BackendProxy.getInstance().mRecommender.startRcmServerChecker(new OnJsonResult() {
                                                    @Override
                                                    public void onResult(JSONObject resultJson) {

                                                        BackendProxy.getInstance().mRecorderManager.queryPVR(new OnArrayResult() {
                                                            @Override
                                                            public void onResult(JSONArray array) {
                                                                // A non-null PVR array passes the caller's callback
                                                                // to getPlayList, so the playlist result becomes the
                                                                // final answer; a null array reports null.
                                                                if (array != null) {
                                                                    BackendProxy.getInstance().mPlayListManager.getPlayList(responseCallBack);
                                                                } else {
                                                                    if (responseCallBack != null) {
                                                                        responseCallBack.onResult(null);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });

                                        // queryProduct starts right after the channel load is
                                        // launched and does not wait for that chain; its outcome
                                        // never reaches responseCallBack.
                                        BackendProxy.getInstance().mProductManager.queryProduct();

                                    } else {
                                        if (responseCallBack != null) {
                                            responseCallBack.onResult(null);
                                        }
                                    }
                                }
                            });

                        } else if (responseCallBack != null) {
                            // A response without responseList is treated as a failure.
                            responseCallBack.onResult(null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        if (responseCallBack != null) {
                            responseCallBack.onResult(null);
                        }
                    }

                } else {

                    if (responseCallBack != null) {
                        responseCallBack.onResult(null);
                    }

                }
            }
        });

        return categoryResult;
    }


    /**
     * Thin wrapper that passes the callback straight to ChannelsManager.reloadChannels, so the
     * callback receives whatever that reload reports.
     */
    private void loadChannelList(final OnJsonResult result) {

        BackendProxy.getInstance().mChannelsManager.reloadChannels(result);
    }
}
