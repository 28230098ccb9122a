/*
 * Runs a login flow against one backend URL, where every request names an operation, a session key
 * and a parameters array, and most also send "ENGLISH" as the language. loadSessionId sends
 * Initialize with TOKEN and stores the raw response body as mSessionId. loginWithPhoneNumber and
 * loginWithUsernameAndPass call it first and then send GeneratePin or Authenticate with that
 * session. verifyPin, loadIPTVAccountFromNumber and authenticateForServiceNumber reuse the stored
 * session. A successful Authenticate or AuthenticateForServiceNumber reply leads to an
 * IPTVAccounts request, and that parsed reply reaches the caller.
 */
package qa.ooredoo.ooredootv.backend.managers;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class LoginManager {

    public static final String BACKEND_URL = "https://tv-backend.example/maxess";
    public static final String TOKEN = "YOUR_TOKEN";

    public static final String INITIALIZE = "Initialize";
    public static final String GENERATE_PIN = "GeneratePin";
    public static final String VERIFY_PIN = "VerifyPin";
    public static final String AUTHENTICATE = "Authenticate";

    /**
     * Holds the raw body of the last Initialize reply, unparsed. Each login call replaces it.
     */
    protected String mSessionId;

    /**
     * Builds {"operation":"Initialize","parameters":[TOKEN],"version":"2.0.0"}. This is the only
     * request without a session key or language.
     */
    protected JSONObject createInitializeRequest() {
        JSONArray params = new JSONArray();
        params.put(TOKEN);

        JSONObject jsonObject = new JSONObject();
        JSONHelper.put(jsonObject, "operation", INITIALIZE);
        JSONHelper.put(jsonObject, "parameters", params);
        JSONHelper.put(jsonObject, "version", "2.0.0");

        return jsonObject;
    }

    /**
     * Sends the phone number as the only parameter of GeneratePin, under the given session.
     */
    protected JSONObject createPhoneNumberRequest(String phone, String sessionId) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        array.put(phone);

        JSONHelper.put(json, "operation", GENERATE_PIN);
        JSONHelper.put(json, "language", "ENGLISH");
        JSONHelper.put(json, "sessionKey", sessionId);
        JSONHelper.put(json, "parameters", array);

        return json;
    }

    /**
     * Sends username then password as the two parameters, in that order.
     */
    protected JSONObject createUsernamePassRequest(String username, String password, String sessionId) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        array.put(username);
        array.put(password);

        JSONHelper.put(json, "operation", AUTHENTICATE);
        JSONHelper.put(json, "language", "ENGLISH");
        JSONHelper.put(json, "sessionKey", sessionId);
        JSONHelper.put(json, "parameters", array);

        return json;
    }

    /**
     * Whatever body arrives is stored as mSessionId before the callback runs, so a null body
     * leaves the session null for the callers' checks.
     */
    protected URLLoader loadSessionId(final URLLoader.OnStringResult callback) {
        return LoaderCenter.performRequest(BACKEND_URL, createInitializeRequest(), new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                mSessionId = data;

                if(callback != null)
                    callback.onResult(mSessionId);
            }
        });
    }

    /**
     * The returned loader is for the Initialize request only. The GeneratePin request starts
     * inside its callback, so it cannot be cancelled through that loader.
     */
    public URLLoader loginWithPhoneNumber(final String phone, final OnJsonResult callback) {
        return loadSessionId(new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                if(mSessionId == null) {
                    if(callback != null)
                        callback.onResult(null);
                }
                else {
                    LoaderCenter.performRequest(BACKEND_URL, createPhoneNumberRequest(phone, mSessionId), new URLLoader.OnStringResult() {
                        @Override
                        public void onResult(String data) {
                            JSONObject json = JSONHelper.parse(data);

                            if(callback != null)
                                callback.onResult(json);
                        }
                    });
                }
            }
        });
    }

    public URLLoader verifyPin(String pin, String sessionId, final OnJsonResult callback) {
        // This needs a session from an earlier login call; without one the callback receives null
        // and no request is sent.
        if(mSessionId == null) {
            if(callback != null)
                callback.onResult(null);
            return null;
        }

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        // The parameters carry the pin and the sessionId argument, while sessionKey carries the
        // stored mSessionId, so the two values are separate inputs.
        array.put(pin);
        array.put(sessionId);

        JSONHelper.put(json, "operation", VERIFY_PIN);
        JSONHelper.put(json, "language", "ENGLISH");
        JSONHelper.put(json, "sessionKey", mSessionId);
        JSONHelper.put(json, "parameters", array);

        return LoaderCenter.performRequest(BACKEND_URL, json, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                JSONObject json = JSONHelper.parse(data);

                if(callback != null)
                    callback.onResult(json);
            }
        });
    }

    /**
     * Chains Initialize, then Authenticate. If authenticated is true, the callback receives the
     * IPTVAccounts reply instead of the Authenticate reply. If it is false, the callback receives
     * the Authenticate reply. An unparsable body gives null.
     */
    public URLLoader loginWithUsernameAndPass(final String username, final String password, final OnJsonResult callback) {
        return loadSessionId(new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                if(mSessionId == null) {
                    if(callback != null)
                        callback.onResult(null);
                }
                else {
                    LoaderCenter.performRequest(BACKEND_URL, createUsernamePassRequest(username, password, mSessionId), new URLLoader.OnStringResult() {
                        @Override
                        public void onResult(String data) {
                            JSONObject json = JSONHelper.parse(data);

                            if(json != null) {
                                // optBoolean yields false when "authenticated" is missing, so such
                                // a reply is treated as a failed login.
                                if(json.optBoolean("authenticated")) {
                                    loadIPTVAccountFromNumber(callback);
                                }
                                else {
                                    if(callback != null)
                                        callback.onResult(json);
                                }
                            }
                            else if(callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
                }
            }
        });
    }

    public URLLoader loadIPTVAccountFromNumber(final OnJsonResult callback) {
        if(mSessionId == null) {
            if(callback != null)
                callback.onResult(null);
            return null;
        }

        // This operation sends an empty parameters array and relies only on the session key.
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        JSONHelper.put(json, "operation", "IPTVAccounts");
        JSONHelper.put(json, "language", "ENGLISH");
        JSONHelper.put(json, "sessionKey", mSessionId);
        JSONHelper.put(json, "parameters", array);

        return LoaderCenter.performRequest(BACKEND_URL, json, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                JSONObject json = JSONHelper.parse(data);

                if(callback != null)
                    callback.onResult(json);
            }
        });
    }

    /**
     * Uses the stored mSessionId as it is, so this is meant to follow an earlier login call.
     */
    public URLLoader authenticateForServiceNumber(String serviceNumber, final OnJsonResult callback) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        array.put(serviceNumber);

        JSONHelper.put(json, "operation", "AuthenticateForServiceNumber");
        JSONHelper.put(json, "language", "ENGLISH");
        JSONHelper.put(json, "sessionKey", mSessionId);
        JSONHelper.put(json, "parameters", array);

        return LoaderCenter.performRequest(BACKEND_URL, json, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String data) {
                JSONObject json = JSONHelper.parse(data);

                // Success needs both a "result" key and authenticated true. The callback then
                // receives the IPTVAccounts reply; in every other case it gets null and never sees
                // the server's reply.
                if(json != null && json.has("result") && json.has("authenticated") && json.optBoolean("authenticated")) {
                    loadIPTVAccountFromNumber(callback);
                }
                else {
                    if(callback != null)
                        callback.onResult(null);
                }
            }
        });
    }

}
