/*
 * Holds the app-wide backend session: one lazily created instance owns the feature managers,
 * builds every backend URL from a base address that login replaces, and runs the sign-in chain.
 * Sign-in goes from login, which fetches a token and the server base, into authenticate, which
 * posts an encrypted authenticator and then loads profiles and switches to the remembered or admin
 * profile. A device-limit reply detours through replaceDevice and back into authenticate. Once
 * started, the heartbeat re-arms its timer after each reply and posts SESSION_EXPIRED on a
 * non-zero code. Several fields, including the last login reply and the current credentials, are
 * static and shared across calls; localLogout clears them.
 */
package qa.ooredoo.ooredootv.backend.managers;

import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.BackendError;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.helpers.EncryptHelper;
import qa.ooredoo.ooredootv.backend.helpers.MD5Helper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.middleware.REDDevice;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.recommender.Applytics;
import qa.ooredoo.ooredootv.recommender.Recommender;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;

/**
 * Singleton reached through getInstance; the public manager fields are created once in init and
 * shared by the rest of the app, except mRecentViewsManager, which localLogout replaces with a
 * fresh instance.
 */
public class BackendProxy {
    private static BackendProxy _instance = null;
    /**
     * Initial base address only; login overwrites it with the server-supplied epgurl plus "/EPG",
     * so every URL built after a successful login points at that server instead.
     */
    private String mBaseServerAddress = "http://ottepg.example:33200/EPG";

    /**
     * Country code to country name, rebuilt on each fetchISOTable reply; getCountryName returns
     * null until the first reply arrives.
     */
    private HashMap<String, String> mIsoMap;
    private JSONArray mIsoList;

    /**
     * In-flight loader kept so that loginSilently can abort a previous attempt before starting a
     * new one.
     */
    private URLLoader mLoginLoader;
    /**
     * In-flight device-list or device-replace loader; authenticate aborts it before starting a new
     * replacement so that two replacement chains do not run at once.
     */
    private URLLoader mReplaceDeviceLoader;

    /**
     * Reset to false at the start of every authenticate and set true only when the returned user
     * group is in the configured group set.
     */
    private boolean mIsSagemUser;
    private String mDefaultProfile;
    private String mDeviceId;

    public CategoriesManager mCategoriesManager;
    public ChannelsManager mChannelsManager;
    public LoginManager mLoginManager;
    public ProfilesManager mProfilesManager;
    public ProgramGuideManager mProgramGuideManager;
    public ContentDetailsManager mContentDetailsManager;
    public ProfileLoginManager mProfileLoginManager;
    public FavoritesManager mFavoritesManager;
    public LikesManager mLikesManager;
    public VODManager mVodManager;
    public ProductManager mProductManager;
    public SearchManager mSearchManager;
    public RecentViewsManager mRecentViewsManager;
    public AuthorizationManager mAuthorizationManager;
    public ReminderManager mReminderManager;
    public SubscriptionManager mSubscriptionManager;
    public SimilarManager mSimilarManager;
    public RecorderManager mRecorderManager;
    public LockManager mLockManager;

    public DeviceManager mDeviceManager;

    public PlayListManager mPlayListManager;
    public Recommender mRecommender;

    public ProfileModel currentProfile;

    /**
     * Not read or written anywhere in this class.
     */
    private static JSONObject authenticateResult;

    /**
     * Timer that drives the periodic heartbeat; it is replaced after each successful reply and is
     * null when the heartbeat is stopped.
     */
    public Timer mHeartBitTimer;
    /**
     * Heartbeat request currently in flight, kept so stopHeartBit can abort it; it is cleared as
     * soon as its reply arrives.
     */
    public URLLoader mCurrentHearBitLoader;

    /**
     * Most recent parsed heartbeat reply, stored whether or not its retcode signals success.
     */
    public JSONObject lastHeartBit;

    /**
     * Static and written through an instance reference in createJsonAuthenticate; nextHeartBit
     * sends this value as the user id, so heartbeats before any authenticate carry null.
     */
    public static String currentUsername;
    public static String currentPassword;

    /**
     * Parsed reply of the last /Login call; createJsonAuthenticate reads its enctytoken, so
     * authenticate depends on login having finished first.
     */
    private static JSONObject loginResult;

    private String mac;
    private String ip;
    private String uniqueId;

    public static final int KIDS_RATING = 0;
    /**
     * Authenticate retcode that triggers the device replacement path instead of being passed back
     * to the caller.
     */
    public static final int BOUNDED_DEVICES_REACHES_MAX = 33619984;

    public BookMarkManager mBookMarkManager;

    /**
     * Private so that the only way in is getInstance, which runs init exactly once per
     * process-lifetime instance.
     */
    private BackendProxy() {
        init();
    }

    /**
     * Builds all managers before setupDevice, so the device MAC is known before any request that
     * sends it.
     */
    private void init() {

        mLoginManager = new LoginManager();
        mProfilesManager = new ProfilesManager();
        mProgramGuideManager = new ProgramGuideManager();
        mProfileLoginManager = new ProfileLoginManager();
        mContentDetailsManager = new ContentDetailsManager();
        mFavoritesManager = new FavoritesManager();
        mChannelsManager = new ChannelsManager();
        mVodManager = new VODManager();
        mProductManager = new ProductManager();
        mSearchManager = new SearchManager();
        mRecentViewsManager = new RecentViewsManager();
        mCategoriesManager = new CategoriesManager();
        mAuthorizationManager = new AuthorizationManager();
        mReminderManager = new ReminderManager();
        mSubscriptionManager = new SubscriptionManager();
        mSimilarManager = new SimilarManager();
        mRecorderManager = new RecorderManager();
        mDeviceManager = new DeviceManager();


        mRecommender = new Recommender();

        mPlayListManager = new PlayListManager();

        mLockManager = new LockManager();

        mLikesManager = new LikesManager();

        mHeartBitTimer = null;

        mCurrentHearBitLoader = null;

        // Starts as false and is only raised by a successful authenticate reply carrying a
        // matching user group.
        mIsSagemUser = false;

        setupDevice();
    }

    /**
     * Draws six random bytes and renders them as 12 lowercase hex digits without separators; a
     * negative byte such as -1 formats as "ff" because the formatter treats byte values as
     * unsigned.
     */
    private String randomMACAddress(){
        Random rand = new Random();
        byte[] macAddr = new byte[6];
        rand.nextBytes(macAddr);

        macAddr[0] = (byte)(macAddr[0] & (byte)254);  // clear the multicast bit so the address is unicast

        StringBuilder sb = new StringBuilder(18);
        for(byte b : macAddr){
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }

    /**
     * Uses the device MAC both as the mac request field and as uniqueId, which becomes caDeviceId
     * in the authenticate body, and persists it under "unique_id".
     */
    public void setupDevice() {

        mac = REDDevice.getInstance().getDeviceMac();

        LocalStorage.setString("unique_id", mac);
        uniqueId = mac;

        // Fixed value that createJsonAuthenticate joins into the encrypted authenticator string.
        ip = "192.168.2.1";
    }

    /**
     * Stopping first aborts any pending request and cancels the old timer, so repeated calls never
     * leave two heartbeat timers running.
     */
    public void startHeartBit() {
        stopHeartBit();
        nextHeartBit();
    }

    /**
     * One-off heartbeat for an arbitrary user id that does not touch the heartbeat timer or
     * lastHeartBit; a null user id with a callback returns null without a request, while a null
     * callback always lets the request go out.
     */
    public URLLoader checkSession(String userId, final OnJsonResult callback) {
        if (userId == null && callback != null) {
            callback.onResult(null);
            return null;
        }
        String url = BackendProxy.getInstance().backendWithPath("/HeartBit");
        JSONObject post = new JSONObject();
        JSONHelper.put(post, "userid", userId);
        JSONHelper.put(post, "mac", mac);
        return LoaderCenter.performRequest(url, post, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject object = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(object);
                }
            }
        });
    }

    /**
     * Sends a heartbeat with an empty body while the static IGNORE_COOKIE flag is raised; the flag
     * is lowered only inside the reply callback, and the parsed reply is discarded.
     */
    public void testSessionExpired() {
        String url = BackendProxy.getInstance().backendWithPath("/HeartBit");
        JSONObject post = new JSONObject();
        URLLoader.IGNORE_COOKIE = true;
        LoaderCenter.performRequest(url, post, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                URLLoader.IGNORE_COOKIE = false;
                JSONHelper.parse(result);
            }
        });
    }

    /**
     * Sends one heartbeat and, on a successful reply, schedules the next; each timer tick calls
     * this method again, so the chain keeps itself going.
     */
    public void nextHeartBit() {
        String url = BackendProxy.getInstance().backendWithPath("/HeartBit");
        JSONObject post = new JSONObject();
        try {
            post.put("userid", currentUsername);
            post.put("mac", mac);
            mCurrentHearBitLoader = LoaderCenter.performRequest(url, post, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {
                    mCurrentHearBitLoader = null;
                    // A null result leaves the existing timer in place, so a failed request is
                    // simply retried at the next tick of the current period.
                    if (mHeartBitTimer != null && result != null) {
                        mHeartBitTimer.cancel();
                        mHeartBitTimer = null;
                    }
                    if (result != null) {
                        try {
                            JSONObject object = new JSONObject(result);

                            boolean hasError = false;
                            lastHeartBit = object;

                            // A reply without retcode counts as success.
                            int retCode = 0;
                            if (lastHeartBit.has("retcode")) {
                                retCode = lastHeartBit.getInt("retcode");
                            }

                            if (retCode == 0) {

                                // Used as is when the reply gives no interval; only a server
                                // interval is treated as seconds and scaled to milliseconds.
                                int nextHeartBit = D.DEFAULT_NEXT_HEART_BIT;
                                if (lastHeartBit.has("nextcallinterval")) {
                                    nextHeartBit = lastHeartBit.optInt("nextcallinterval");
                                    // A zero or negative interval falls back to 900 seconds, so
                                    // the next call comes 900000 ms later; a reply of 300 gives
                                    // 300000 ms.
                                    if (nextHeartBit <= 0) {
                                        nextHeartBit = 900;
                                    }
                                    nextHeartBit *= 1000;
                                }

                                // The timer was already cancelled above when result is non-null,
                                // so this only guards against a timer created by another call in
                                // between.
                                if (mHeartBitTimer != null) {
                                    mHeartBitTimer.cancel();
                                }

                                mHeartBitTimer = new Timer();
                                // Fixed-rate schedule with the same delay and period, but the next
                                // reply cancels this timer and builds a new one, so in practice
                                // each timer fires once per successful heartbeat.
                                mHeartBitTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs on the timer's own background thread, not the
                                        // caller's thread.
                                        nextHeartBit();
                                    }
                                }, nextHeartBit, nextHeartBit);
                            } else {
                                hasError = true;
                            }

                            // Any non-zero retcode ends the heartbeat and broadcasts
                            // SESSION_EXPIRED with no payload.
                            if (hasError) {
                                stopHeartBit();
                                NotificationCenter.postNotification("SESSION_EXPIRED", null);
                            }

                            Logger.d("HEARTBIT_BACK", "heartbit response = " + object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly: both the pending request and the timer are null-checked and
     * cleared, so later calls do nothing.
     */
    public void stopHeartBit() {
        if (mCurrentHearBitLoader != null) {
            mCurrentHearBitLoader.abort();
            mCurrentHearBitLoader = null;
        }
        if (mHeartBitTimer != null) {
            mHeartBitTimer.cancel();
            mHeartBitTimer = null;
        }
    }

    /**
     * Creates the instance on first use, which also runs init and setupDevice.
     */
    public static BackendProxy getInstance() {
        if (_instance == null) {
            _instance = new BackendProxy();
        }
        return _instance;
    }

    /**
     * Reads the base address through the instance, so the returned URL changes after login
     * replaces it.
     */
    public static String getServer() {
        return BackendProxy.getBaseServerAddress() + "/JSON";
    }

    public static String serverUrlWithPath(String path) {
        return getServer() + path;
    }

    /**
     * Profile image URL under the current base address; the name is appended unencoded.
     */
    public String getProfileImage(String profileImageName) {
        return BackendProxy.getBaseServerAddress().concat("/jsp/webtv/hybrid/").concat(profileImageName);
    }

    public JSONArray getIsoList() {
        return mIsoList;
    }

    /**
     * Returns null before fetchISOTable has completed or for a code absent from the table.
     */
    public String getCountryName(String code) {
        String value = null;
        if (mIsoMap != null) {
            value = mIsoMap.get(code);
        }
        return value;
    }

    public boolean isSagemUser() {
        return mIsSagemUser;
    }

    /**
     * Builds the /Authenticate body; needs loginResult from a prior login, and also records the
     * given credentials into the static fields.
     */
    private JSONObject createJsonAuthenticate(String currentUsername, String currentPassword, int userType) {
        JSONObject result = new JSONObject();

        String enctyToken = null;

        try {
            enctyToken = loginResult.getString("enctytoken");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String ipAddress = ip;

        // Random value between 0 and 9999999 placed first in the authenticator plaintext.
        int randomNumber = (int) (Math.random() * 10000000);

        this.currentUsername = currentUsername;
        this.currentPassword = currentPassword;

        String terminalid = mac;
        String token = enctyToken;
        String mode = "CTC";

        // Plaintext is eight "$"-separated fields: random number, token, user id, MAC, IP,
        // terminal id (the MAC again), the literal "Reserved", and the mode.
        String strBeforeEncrypted = String.valueOf(randomNumber) + "$" + token + "$" + currentUsername + "$" + mac + "$" + ipAddress + "$" + terminalid + "$Reserved$" + mode;

        // The key is derived from the password via MD5Helper and is at least 24 characters after
        // the padding loop below.
        String strEncryptKey = MD5Helper.encryptMD5(currentPassword);

        // pad the key to at least 24 characters
        while (strEncryptKey.length() < 24) {
            strEncryptKey += "0";
        }

        EncryptHelper cryptObj = new EncryptHelper();

        String encryptedString = null;

        try {
            encryptedString = cryptObj.encryptString(strBeforeEncrypted, strEncryptKey);

            // Default time zone offset in whole hours, truncated by integer division: +3 h gives
            // 10800000 ms, then 3, then "GMT+3"; -5 h gives "GMT-5"; zero gives "GMT0"; a +5:30
            // zone gives "GMT+5".
            int offSet = (TimeZone.getDefault().getOffset((new Date()).getTime()) / 1000) / 3600;

            String tzStr = offSet > 0 ? "+" + offSet : offSet + "";
            result.put("mac", mac);
            result.put("userid", currentUsername);
            result.put("timezone", "GMT" + tzStr);
            result.put("userType", userType);
            result.put("terminalid", terminalid);
            result.put("terminaltype", "AndriodPhoneAPP");
            result.put("authenticator", encryptedString);

            String uuid = uniqueId;


            // caDeviceInfo is added only for a non-empty id; authenticate later reads caDeviceId
            // from the first element of this array when the device limit is hit.
            if (!uuid.isEmpty()) {
                JSONObject caDeviceInfo = new JSONObject();
                caDeviceInfo.put("caDeviceType", "5");
                caDeviceInfo.put("caDeviceId", uuid);
                JSONArray caDeviceInfoArray = new JSONArray();
                caDeviceInfoArray.put(caDeviceInfo);
                result.put("caDeviceInfo", caDeviceInfoArray);
            }

            String model = REDDevice.getDeviceName();
            if (model != null) {
                result.put("terminalVendor", model);
            }

            String osVersion = Build.VERSION.RELEASE;
            if (osVersion != null) {
                result.put("osVersion", osVersion);
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * First step of sign-in: asks /Login for the token and the server address using the current
     * base, then hands over to authenticate; a null or unparsable reply reports null to the
     * caller.
     */
    public URLLoader login(final String userId, final String pwd, final int userType, final boolean switchProfileOnly, final URLLoader.OnStringResult resultCallBack) {
        return LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/Login?UserID=") + Uri.encode(userId), null, new URLLoader.OnStringResult() {
            public void onResult(String result) {
                if (result == null) {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(null);
                    }
                } else {
                    loginResult = JSONHelper.parse(result);
                    if (loginResult == null) {
                        if (resultCallBack != null) {
                            resultCallBack.onResult(null);
                        }
                        return;
                    }
                    // Moves every later request to the returned server; a reply without epgurl
                    // leaves only "/EPG" as the base.
                    mBaseServerAddress = loginResult.optString("epgurl") + "/EPG";
                    authenticate(userId, pwd, userType, switchProfileOnly, resultCallBack);
                }
            }
        });
    }

    /**
     * Second step of sign-in: posts the authenticator and, on success, restores device and profile
     * state before switching profile; failure replies are forwarded as the raw response string,
     * and unparsable replies as null.
     */
    public void authenticate(final String userIdArg, final String pwdArg, final int userType, final boolean switchProfileOnly, final URLLoader.OnStringResult resultCallBack) {
        mIsSagemUser = false;
        final JSONObject jsonAuth = createJsonAuthenticate(userIdArg, pwdArg, userType);
        LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/Authenticate"), jsonAuth, new URLLoader.OnStringResult() {
            public void onResult(String result) {
                JSONObject object = JSONHelper.parse(result);
                if (object != null) {
                    int errorCode = -1;
                    if (object.has("retcode")) {
                        errorCode = object.optInt("retcode");
                        // Device limit reached: instead of reporting, frees a slot through
                        // replaceDevice, which calls authenticate again if the replacement
                        // succeeds.
                        if (errorCode == BackendProxy.BOUNDED_DEVICES_REACHES_MAX) {
                            String caDeviceId = JSONHelper.getString(JSONHelper.getJSONObject(JSONHelper.getJSONArray(jsonAuth, "caDeviceInfo"), 0), "caDeviceId");
                            if (mReplaceDeviceLoader != null) {
                                mReplaceDeviceLoader.abort();
                                mReplaceDeviceLoader = null;
                            }
                            replaceDevice(result, userIdArg, pwdArg, userType, resultCallBack, caDeviceId);
                            return;
                        } else if (errorCode == BackendError.ACCESS_IB_ERROR) {
                            login(userIdArg, pwdArg, userType, switchProfileOnly, resultCallBack);
                            return;
                        }
                    }

                    // errorCode stays -1 only when retcode exists but is neither handled above nor
                    // zero; a missing retcode is treated as success.
                    if (errorCode == 0 || !object.has("retcode")) {
                        if (object.has("ca")) {
                            JSONObject caObject = object.optJSONObject("ca");
                            REDDevice.getInstance().setupDevice(caObject);
                        }
                        if (object.has("deviceId")) {
                            mDeviceId = object.optString("deviceId");
                        }
                        if (object.has("defaultProfile")) {
                            mDefaultProfile = object.optString("defaultProfile");
                        }

                        if (object.has("users")) {
                            JSONArray users = JSONHelper.getJSONArray(object, "users");

                            // Replaces the map on every successful authenticate, so passwords from
                            // an earlier account do not survive.
                            mProfilesManager.profileIdToPassword = new HashMap<String, String>();

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject userObject = JSONHelper.getJSONObject(users, i);
                                if (userObject != null && userObject.has("identityid") && userObject.has("password")) {
                                    mProfilesManager.profileIdToPassword.put(JSONHelper.getString(userObject, "identityid"), JSONHelper.getString(userObject, "password"));
                                }
                            }
                        }


                        if (object.has("usergroup")) {
                            String userGroup = object.optString("usergroup");
                            // Also sets the global watch-on-TV switch: enabled for matching
                            // groups, disabled otherwise; without usergroup in the reply it keeps
                            // its previous value.
                            if (D.SAGEM_GROUP.contains(userGroup)) {
                                mIsSagemUser = true;
                                D.DISABLE_WATCH_ON_TV = false;
                            } else {
                                D.DISABLE_WATCH_ON_TV = true;
                            }
                        }

                        mAuthorizationManager.loadRatingList();

                        mProfilesManager.queryProfile(new OnJsonResult() {
                            @Override
                            public void onResult(JSONObject queryResult) {
                                String lastLoggedIdProfile = LocalStorage.getString("lastLoggedIDProfile");

                                ProfileModel lastProfile = null;

                                // Uses the profile id stored from the last session, or the admin
                                // profile when none is stored; if neither resolves, sign-in ends
                                // with null.
                                if (lastLoggedIdProfile != null && !lastLoggedIdProfile.equalsIgnoreCase("")) {
                                    lastProfile = BackendProxy.getInstance().mProfilesManager.getProfileWithId(lastLoggedIdProfile);
                                } else {
                                    lastProfile = BackendProxy.getInstance().mProfilesManager.getAdminProfile();
                                }

                                if (lastProfile != null) {
                                    currentProfile = lastProfile;
                                    mProfileLoginManager.switchProfile(lastProfile, lastProfile.getPassword(), true, switchProfileOnly, new OnJsonResult() {
                                        @Override
                                        public void onResult(JSONObject profileResult) {
                                            // A null profile result reports null; a profile result
                                            // with retcode 0 also restarts Applytics before the
                                            // result is passed on as a string.
                                            if (resultCallBack != null && profileResult != null) {

                                                if (profileResult.has("retcode") && profileResult.optInt("retcode") == 0) {
                                                    Applytics.getInstance().restart();
                                                }

                                                resultCallBack.onResult(profileResult.toString());
                                            } else if (resultCallBack != null) {
                                                resultCallBack.onResult(null);
                                            }
                                        }
                                    });
                                } else {
                                    if (resultCallBack != null) {
                                        resultCallBack.onResult(null);
                                    }
                                }
                            }
                        });
                    } else {
                        if (resultCallBack != null) {
                            resultCallBack.onResult(result);
                        }
                    }
                } else {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Wraps one call as {"name": functionName, "param": param} for the requestList sent by
     * executeBatch.
     */
    public JSONObject createBatchItem(String functionName, JSONObject param) {
        JSONObject result = new JSONObject();
        try {
            result.put("name", functionName);
            result.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getBaseServerAddress() {
        return BackendProxy.getInstance().mBaseServerAddress;
    }

    public String getPackageImage(String address) {
        return BackendProxy.getBaseServerAddress().concat("/jsp/webtv/hybrid/resources/images/package/").concat(address);
    }

    private String getServerAddress() {
        return BackendProxy.getBaseServerAddress().concat("/JSON");
    }

    /**
     * A null path returns the bare JSON endpoint of the current base address.
     */
    public String backendWithPath(String path) {
        String jsonBackend = BackendProxy.getInstance().getServerAddress();
        return path != null ? jsonBackend.concat(path) : jsonBackend;
    }

    /**
     * Clears local session state without contacting the server: credentials, login reply,
     * heartbeat, caches, recommender and all open loaders.
     */
    public void localLogout() {
        loginResult = null;
        currentProfile = null;
        currentUsername = null;
        currentPassword = null;

        stopHeartBit();
        mCategoriesManager.resetCategories();
        mChannelsManager.clear();
        mLikesManager.reset();
        mRecentViewsManager = new RecentViewsManager();

        mRecommender.destroy();

        URLLoader.closeAllLoaders();
    }

    /**
     * Clears local state first, so the /Logout request itself is created after closeAllLoaders and
     * is not closed by it; the callback receives "LoggedOut" or "error".
     */
    public void logout(final URLLoader.OnStringResult result) {
        localLogout();
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/Logout"), null, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String resultString) {

                if (resultString != null) {
                    if (result != null) {
                        result.onResult("LoggedOut");
                    }
                } else {
                    if (result != null) {
                        result.onResult("error");
                    }
                }
            }
        });
    }

    /**
     * Only stops the heartbeat and calls /Logout; credentials, profile and caches stay in memory,
     * so loginSilently can sign in again. The callback gets the parsed reply or null.
     */
    public void logoutSilently(final OnJsonResult callback) {
        stopHeartBit();
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/Logout"), null, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String resultString) {

                JSONObject object = JSONHelper.parse(resultString);
                if (object != null) {
                    Logger.d("logoutSilently", object.toString());
                } else {
                    Logger.d("logoutSilently", "null");
                }

                if (callback != null) {
                    callback.onResult(object);
                }
            }
        });
    }

    /**
     * Sends several named calls in one /ExecuteBatch request; the callback runs only when a
     * response string arrives, so on a null response it is never invoked.
     */
    public URLLoader executeBatch(JSONArray requestList, final OnJsonResult callback) {
        try {
            String urlString = BackendProxy.serverUrlWithPath("/ExecuteBatch");
            JSONObject dict = new JSONObject();
            dict.put("requestList", requestList);

            return LoaderCenter.performRequest(urlString, dict, new URLLoader.OnStringResult() {
                public void onResult(String result) {
                    if (result != null) {
                        if (callback != null) {
                            JSONObject object = JSONHelper.parse(result);
                            callback.onResult(object);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when building the request body throws, in which case no request is sent and
        // the callback never runs.
        return null;
    }

    /**
     * Same request built with Gson types and sent as a raw string body; the callback likewise runs
     * only on a non-null response.
     */
    public URLLoader executeBatch(JsonArray requestList, final OnJsonResult callback) {
        String urlString = BackendProxy.serverUrlWithPath("/ExecuteBatch");
        JsonObject dict = new JsonObject();
        dict.add("requestList", requestList);

        return LoaderCenter.performRequestString(urlString, dict.toString(), new URLLoader.OnStringResult() {
            public void onResult(String result) {
                if (result != null) {
                    if (callback != null) {
                        JSONObject object = JSONHelper.parse(result);
                        callback.onResult(object);
                    }
                }
            }
        });
    }

    /**
     * Loads the country table, then appends six fixed countries, sorts by name, and rebuilds
     * mIsoMap; a code that the server also returns appears twice in the list and the map keeps the
     * entry put last.
     */
    public void fetchISOTable() {
        String url = BackendProxy.getInstance().backendWithPath("/GetISOCodeTable");
        JSONObject jsonObject = new JSONObject();
        JSONHelper.put(jsonObject, "standard", "ISO 3166-1 alpha-2");
        JSONHelper.put(jsonObject, "language", "English");
        LoaderCenter.performRequest(url, jsonObject, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {

                if (result != null) {
                    JSONObject jsonAuth = JSONHelper.parse(result);
                    // The map is replaced before the list is processed, so while this runs
                    // getCountryName can return null.
                    mIsoMap = new HashMap<String, String>();

                    JSONArray jsonArray = JSONHelper.getJSONArray(jsonAuth, "list");
                    mIsoList = jsonArray != null ? JSONHelper.parseArray(jsonArray.toString()) : new JSONArray();

                    JSONObject fr = new JSONObject();
                    JSONObject eg = new JSONObject();
                    JSONObject gb = new JSONObject();
                    JSONObject pk = new JSONObject();

                    JSONObject in = new JSONObject();
                    JSONObject ae = new JSONObject();

                    JSONHelper.put(fr, "code", "FR");
                    JSONHelper.put(fr, "name", "France");

                    JSONHelper.put(eg, "code", "EG");
                    JSONHelper.put(eg, "name", "Egypt");

                    JSONHelper.put(gb, "code", "GB");
                    JSONHelper.put(gb, "name", "United Kingdom");

                    JSONHelper.put(pk, "code", "PK");
                    JSONHelper.put(pk, "name", "Pakistan");

                    JSONHelper.put(in, "code", "IN");
                    JSONHelper.put(in, "name", "India");

                    JSONHelper.put(ae, "code", "AE");
                    JSONHelper.put(ae, "name", "United Arab Emirates");

                    JSONHelper.put(mIsoList, fr);
                    JSONHelper.put(mIsoList, eg);
                    JSONHelper.put(mIsoList, gb);
                    JSONHelper.put(mIsoList, pk);
                    JSONHelper.put(mIsoList, in);
                    JSONHelper.put(mIsoList, ae);

                    mIsoList = JSONHelper.sortJSONArray(mIsoList, "name");


                    for (int i = 0; i < mIsoList.length(); i++) {
                        JSONObject object = JSONHelper.getJSONObject(mIsoList, i);
                        if (object != null && object.has("code") && object.has("name")) {
                            // Copies code into "value" on each entry, so list items carry both the
                            // code and a value field with the same text.
                            JSONHelper.put(object, "value", JSONHelper.getString(object, "code"));
                            mIsoMap.put(JSONHelper.getString(object, "code"), JSONHelper.getString(object, "name"));
                        }
                    }

                }
            }
        });
    }

    /**
     * Frees a device slot: fetches the user's device list, picks the device with the oldest
     * offline time, or failing that the oldest online time, and replaces it with this device's
     * caDeviceId before retrying authenticate.
     */
    private void replaceDevice(final String authentication, final String userId, final String pwd, int userType, final URLLoader.OnStringResult callback, final String caDeviceId) {
        String url = BackendProxy.serverUrlWithPath("/GetDeviceList");
        JSONObject jsonObject = new JSONObject();
        JSONHelper.put(jsonObject, "userid", userId);
        JSONHelper.put(jsonObject, "deviceType", "2");
        mReplaceDeviceLoader = LoaderCenter.performRequest(url, jsonObject, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                mReplaceDeviceLoader = null;
                JSONObject object = JSONHelper.parse(result);
                if (object != null && object.has("deviceList")) {
                    JSONArray deviceList = object.optJSONArray("deviceList");
                    if (deviceList != null && deviceList.length() > 0) {
                        int length = deviceList.length();

                        JSONObject oldestOfflineObject = null;
                        JSONObject oldestOnlineObject = null;


                        // Dates that do not parse are skipped; each earliest match is re-parsed
                        // from the stored object for every comparison.
                        for (int i = 0; i < length; i++) {
                            JSONObject device = deviceList.optJSONObject(i);

                            String lastOfflineTime = device.optString("lastOfflineTime");
                            String lastOnlineTime = device.optString("lastOnlineTime");

                            Date lastOfflineDate = DateHelper.dateFromString(lastOfflineTime);
                            Date lastOnlineDate = DateHelper.dateFromString(lastOnlineTime);


                            // Example: A offline at 10:00, B offline at 09:00, C with only an
                            // online time; B is chosen because any offline candidate wins over
                            // online ones.
                            if (lastOfflineDate != null) {
                                if (oldestOfflineObject == null) {
                                    oldestOfflineObject = device;
                                } else {
                                    Date prevDate = DateHelper.dateFromString(oldestOfflineObject.optString("lastOfflineTime"));
                                    if (lastOfflineDate.before(prevDate)) {
                                        oldestOfflineObject = device;
                                    }
                                }
                            }

                            if (lastOnlineDate != null) {
                                if (oldestOnlineObject == null) {
                                    oldestOnlineObject = device;
                                } else {
                                    Date prevDate = DateHelper.dateFromString(oldestOnlineObject.optString("lastOnlineTime"));
                                    if (lastOnlineDate.before(prevDate)) {
                                        oldestOnlineObject = device;
                                    }
                                }
                            }

                        }

                        JSONObject deviceToDelete = null;
                        if (oldestOfflineObject != null) {
                            deviceToDelete = oldestOfflineObject;
                        } else {
                            if (oldestOnlineObject != null) {
                                deviceToDelete = oldestOnlineObject;
                            }
                        }

                        if (deviceToDelete != null) {
                            String urlReplace = BackendProxy.serverUrlWithPath("/ReplaceDevice");
                            String orgDeviceId = deviceToDelete.optString("deviceId");

                            JSONObject jsonReplaceDevice = new JSONObject();
                            JSONHelper.put(jsonReplaceDevice, "userid", userId);
                            JSONHelper.put(jsonReplaceDevice, "orgDeviceId", orgDeviceId);
                            JSONHelper.put(jsonReplaceDevice, "destDeviceId", caDeviceId);

                            mReplaceDeviceLoader = LoaderCenter.performRequest(urlReplace, jsonReplaceDevice, new URLLoader.OnStringResult() {
                                @Override
                                public void onResult(String replaceResponse) {
                                    mReplaceDeviceLoader = null;
                                    JSONObject jsonReplaceObject = JSONHelper.parse(replaceResponse);
                                    if (jsonReplaceObject != null && jsonReplaceObject.has("retcode") && jsonReplaceObject.optInt("retcode") == 0) {
                                        // Retries with switchProfileOnly false regardless of the
                                        // value the original sign-in used.
                                        authenticate(userId, pwd, userType, false, callback);
                                    } else {
                                        if (callback != null) {
                                            callback.onResult(replaceResponse);
                                        }
                                    }
                                }
                            });
                        } else {
                            // No device with a parsable date: the original authenticate response
                            // is passed back so the caller sees the device-limit retcode.
                            if (callback != null) {
                                callback.onResult(authentication);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(authentication);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(authentication);
                    }
                }
            }
        });
    }

    public String getDefaultProfile() {
        return mDefaultProfile;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDefaultProfile(String defaultProfile) {
        mDefaultProfile = defaultProfile;
    }

    /**
     * Signs in again from stored credentials with switchProfileOnly true, then waits for the
     * recommender server check before handing the parsed login result to the callback; no stored
     * username or password gives null immediately.
     */
    public void loginSilently(final OnJsonResult callback) {
        stopHeartBit();

        String userId = LocalStorage.getString("username");
        String pwd = LocalStorage.getString("password");


        if (userId != null && pwd != null) {
            int userType = 0;
            String userTypeStr = LocalStorage.getString("user_type");

            // A missing or non-integer stored user type falls back to 0.
            if(JSONHelper.isInteger(userTypeStr)){
                userType = Integer.valueOf(userTypeStr);
            }

            // Aborts only the loader returned by a previous login call; requests that the earlier
            // attempt already chained on are not tracked here.
            if (mLoginLoader != null) {
                mLoginLoader.abort();
                mLoginLoader = null;
            }

            mLoginLoader = login(userId, pwd, userType, true, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String response) {
                    mLoginLoader = null;
                    BackendProxy.getInstance().mRecommender.startRcmServerChecker(new OnJsonResult() {
                        @Override
                        public void onResult(JSONObject result) {
                            // The login response is parsed only after the recommender check
                            // reports, so the callback waits for both steps; a failed sign-in
                            // arrives as null or as the error object.
                            JSONObject pResult = JSONHelper.parse(response);
                            if (callback != null) {
                                callback.onResult(pResult);
                            }
                        }
                    });
                }
            });


        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }
}
