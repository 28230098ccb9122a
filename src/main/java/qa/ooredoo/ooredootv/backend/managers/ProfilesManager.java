/*
 * Keeps the app's cached copy of the user's profiles and sends profile changes to the backend.
 * queryProfile fetches the profile list and rebuilds the list, the id map, the name map and the
 * raw array, adding in settings and passwords held in profileIdToSettings and profileIdToPassword.
 * Lookups return null or false until a query has filled those fields. Create and edit post to the
 * server, call queryProfile again, then patch the refreshed model, write its settings to
 * LocalStorage and keep the current profile in step. Settings pushes build "HTML5_"-prefixed
 * key/value entries for UpdateSubscriberEx, either batched per profile or as one request for the
 * current profile, and results reach callers through OnJsonResult callbacks.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.MD5Helper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;

public class ProfilesManager {
    /**
     * Suffix added to a profile id to form its LocalStorage key for settings.
     */
    private static final String SETTING_KEY = "_setting";
    /**
     * Settings JSON by profile id. queryProfile copies it onto the models it rebuilds, so settings
     * survive a re-query. It is not created in this class, and the null checks below skip it while
     * it is unset.
     */
    public HashMap<String, JSONObject> profileIdToSettings;
    /**
     * Password by profile id, applied to each model during queryProfile. Like the settings map, it
     * is assigned from outside this class.
     */
    public HashMap<String, String> profileIdToPassword;
    /**
     * Lookup by profile name. Each successful queryProfile replaces it, and if two profiles share
     * a name the later entry wins.
     */
    private HashMap<String, ProfileModel> profilesMapName;
    /**
     * Lookup by profile id, rebuilt together with the name map on each successful queryProfile.
     */
    private HashMap<String, ProfileModel> profilesMapId;
    /**
     * Profiles in server order. getAdminProfile and the batch settings push walk this list.
     */
    private ArrayList<ProfileModel> profilesList;
    /**
     * Raw "profilelist" array from the last query, kept next to the parsed models. deleteProfile
     * prunes it too.
     */
    private JSONArray profilesArray;

    /**
     * All fields start null, so lookups return null or false until queryProfile has succeeded at
     * least once.
     */
    public ProfilesManager() {

    }

    public JSONArray getProfilesArray() {
        return profilesArray;
    }

    public ArrayList<ProfileModel> getProfilesList() {
        return profilesList;
    }

    /**
     * Posts to /QueryProfile and, when the reply holds "profilelist", rebuilds all cached profile
     * state before handing the parsed reply to responseCallBack. createProfile and editProfile
     * both call this to refresh the cache after a change.
     */
    public URLLoader queryProfile(OnJsonResult  responseCallBack) {
        final String url = BackendProxy.serverUrlWithPath("/QueryProfile");

        JSONObject object = new JSONObject();

        try {
            object.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return LoaderCenter.performRequest(url, object, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                // A null response string skips all parsing and passes null to the callback,
                // leaving the cache as it was.
                if (str != null) {
                    Logger.d("Profiles", str);
                    try {
                        JSONObject jsonObj = JSONHelper.parse(str);

                        // A reply without "profilelist" leaves the cached profiles alone but still
                        // reaches the callback.
                        if (jsonObj.has("profilelist")) {
                            JSONArray profArray = jsonObj.getJSONArray("profilelist");

                            int len = profArray.length();
                            ArrayList<ProfileModel> profList = new ArrayList<ProfileModel>();
                            // Both maps are replaced here, before the loop runs, while the list
                            // and array are swapped in only after every entry has been read.
                            profilesMapName = new HashMap<String, ProfileModel>();
                            profilesMapId = new HashMap<String, ProfileModel>();

                            for (int i = 0 ; i < len; ++i) {
                                JSONObject o = profArray.getJSONObject(i);

                                ProfileModel profileModel = new ProfileModel();
                                profileModel.setProfileValueObject(o);

                                // Passwords come from the local map by the entry's "id", not from
                                // the server object, so a profile with no stored password gets
                                // whatever the map returns for that id.
                                if (profileIdToPassword != null) {
                                    profileModel.setPassword(profileIdToPassword.get(o.getString("id")), true);
                                }

                                // Stored settings are attached only to ids already present in the
                                // settings map.
                                if (profileIdToSettings != null) {
                                    if (profileIdToSettings.containsKey(profileModel.getId())) {
                                        profileModel.settings = profileIdToSettings.get(profileModel.getId());
                                    }
                                }

                                profList.add(profileModel);
                                profilesMapId.put(profileModel.getId(), profileModel);
                                profilesMapName.put(profileModel.getName(), profileModel);
                            }

                            // Swapping in the fully built list means a reader never sees a
                            // half-filled profile list.
                            profilesList = profList;
                            profilesArray = profArray;
                        }

                        if (responseCallBack != null) {
                            responseCallBack.onResult(jsonObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (responseCallBack != null) {
                        responseCallBack.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Returns null before the first successful query, or when no profile has that exact name.
     */
    public ProfileModel getProfileWithName(String name) {
        if (profilesMapName != null) {
            return profilesMapName.get(name);
        }

        return null;
    }

    /**
     * Linear scan that returns the first profile flagged admin, or null when the list is missing,
     * empty or has no admin.
     */
    public ProfileModel getAdminProfile() {
        if (profilesList == null || profilesList.size() == 0) {
            return null;
        }

        int len = profilesList.size();

        for (int i = 0; i < len; ++i) {
            if (profilesList.get(i).isAdmin()) {
                return profilesList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns null before the first successful query or for an unknown id.
     */
    public ProfileModel getProfileWithId(String id) {
        if (profilesMapId != null) {
            return profilesMapId.get(id);
        }

        return null;
    }

    /**
     * Makes no network request: it reports success at once with {"retcode":0}, then asks the
     * channels manager to refilter, and always returns null.
     */
    public URLLoader queryProfilesSettings(OnJsonResult result) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("retcode", 0);

            // The callback runs synchronously, before performFiltering, so it sees the channel
            // state from before filtering.
            result.onResult(jsonObject);
            BackendProxy.getInstance().mChannelsManager.performFiltering();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the profile's value object to /ModifyProfile. On success it re-queries the list and
     * copies the edited settings onto the refreshed model, writing them to LocalStorage unless the
     * user is a guest.
     */
    public URLLoader editProfile(ProfileModel profile, OnJsonResult  callback) {
        String url = BackendProxy.serverUrlWithPath("/ModifyProfile");

        JSONObject profileObject = profile.getProfileValueObject();

        ProfileModel cur = BackendProxy.getInstance().currentProfile;

        return LoaderCenter.performRequest(url, profileObject, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject jsonObj = JSONHelper.parse(str);

                // A reply that will not parse, or that carries a non-zero retcode, is reported as
                // null without touching the cache.
                if (jsonObj == null || (jsonObj.has("retcode") && jsonObj.optInt("retcode") != 0)) {
                    if (callback != null) {
                        callback.onResult(null);
                    }

                    return;
                }

                // Re-querying replaces the cached models, so the edited settings have to be
                // applied to the new instance found by id.
                queryProfile(new OnJsonResult () {
                    @Override
                    public void onResult(JSONObject jsonObj) {
                        ProfileModel profileModel = profilesMapId.get(profile.getId());

                        if (profileModel != null) {
                            // Guests get the query result without any settings being stored
                            // locally.
                            if (Model.getInstance().isGuestUser()) {
                                if (callback != null) {
                                    callback.onResult(jsonObj);
                                }
                                return;
                            }
                            // The callback passed here is not invoked for non-guests, so the
                            // caller is notified only once, below.
                            updateSubscriberEXWithObject(profileModel.getId(), profile.getSettings(), callback, false);

                            profileModel.settings = profile.getSettings();

                            // The settings cache is updated only for ids it already holds, and new
                            // ids are not added on edit.
                            if (profileIdToSettings != null) {
                                if (profileIdToSettings.containsKey(profileModel.getId())) {
                                    profileIdToSettings.put(profileModel.getId(), profileModel.settings);
                                }
                            }

                            // The current profile is a separate object, so it gets the refreshed
                            // values copied in rather than being replaced.
                            if (Model.getInstance().isLoggedIn() && Model.getInstance().isCurrentProfile(profileModel.getId())) {
                                BackendProxy.getInstance().currentProfile.setProfileValueObject(profileModel.getProfileValueObject());
                                BackendProxy.getInstance().currentProfile.settings = profileModel.settings;
                            }
                        }

                        if (callback != null) {
                            callback.onResult(jsonObj);
                        }
                    }
                });
            }
        });
    }

    /**
     * Despite the request-style name, this only writes settingJson as a string to LocalStorage and
     * always returns null. Guests get callback(null) and nothing is stored, while in the non-guest
     * path the callback is not called.
     */
    public URLLoader updateSubscriberEXWithObject(String profileId, JSONObject settingJson, OnJsonResult callback, Boolean addGlobalBatch) {
        if (Model.getInstance().isGuestUser()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }
        LocalStorage.setString(getSettingsKey(profileId), settingJson.toString());
        return null;
    }
    /**
     * For example, profile id "42" maps to the key "42_setting".
     */
    public static String getSettingsKey(String profileId) {
        return profileId + SETTING_KEY;
    }
    /**
     * Removes the profile from every local cache first, then asks /DelProfile to delete it on the
     * server. The callback receives the reply only when its retcode is 0, and null otherwise.
     */
    public void deleteProfile(String id, OnJsonResult callback) {
        final String url = BackendProxy.serverUrlWithPath("/DelProfile");
        JSONObject object = new JSONObject();
        ProfileModel profile = getProfileWithId(id);

        // An id that is not cached returns quietly, with no request and no callback.
        if (profile == null) {
            return;
        }

        // The local removal is not rolled back if the server later rejects the delete.
        profilesList.remove(profile);
        profilesMapName.remove(profile.getName());
        profilesMapId.remove(profile.getId());
        profilesArray = JSONHelper.removeObjectWithId(profilesArray, profile.getId());

        try {
            object.put("id", id);

            LoaderCenter.performRequest(url, object, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String str) {
                    JSONObject result = null;

                    if (str != null) {
                        result = JSONHelper.parse(str);
                        // A reply with no retcode, or a non-zero one, falls through to
                        // callback(null).
                        if (result.has("retcode")) {
                            if(JSONHelper.getInt(result, "retcode") == 0) {
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                                return;
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // *****************************************************************************************************************
    // Settings stuff
    // *****************************************************************************************************************

    public URLLoader updateAllProfilesSettings(OnJsonResult callback) {
        // Pushes the locked and disabled channel settings of every cached profile in a single
        // batch.
        return updateProfilesChannels(profilesList, callback);
    }

    /**
     * Builds one UpdateSubscriberEx batch item per profile that has settings and runs them
     * together. Returns null, with no callback, when no profile qualifies.
     */
    private URLLoader updateProfilesChannels(ArrayList<ProfileModel> profiles, OnJsonResult callback) {
        int len = profiles.size();
        JSONArray batchItems = new JSONArray();

        for (int i = 0; i < len; ++i) {
            ProfileModel profile = profiles.get(i);
            // Each profile's settings are cached by id before the null-settings check, so a
            // profile that is skipped still gets an entry.
            profileIdToSettings.put(profile.getId(), profile.getSettings());

            if (profile == null || profile.getSettings() == null) {
                continue;
            }

            JSONArray extensionArray = new JSONArray();

            JSONObject settings = profile.getSettings();
            // Only these two settings are pushed, each under its name with the "HTML5_" prefix.
            List<String> settingItems = Arrays.asList(new String[] {"lockedChannels", "disabledChannels"});

            for (int j = 0; j < settingItems.size(); ++j) {
                // For example, settings {"lockedChannels":["7"]} yield key "HTML5_lockedChannels"
                // with value "[\"7\"]", the array's JSON text.
                String key = "HTML5_" + settingItems.get(j);
                Object value = settings.opt(settingItems.get(j));

                JSONObject object = new JSONObject();
                JSONHelper.put(object, "key", key);
                JSONHelper.put(object, "value", value.toString());
                extensionArray.put(object);
            }

            // Trailing placeholder entry with an empty value
            JSONObject object = new JSONObject();
            JSONHelper.put(object, "key", "HTML5_SETTINGS");
            JSONHelper.put(object, "value", "");
            extensionArray.put(object);

            JSONObject batchItem = new JSONObject();
            JSONHelper.put(batchItem, "profileId", profile.getId());
            JSONHelper.put(batchItem, "userType", 0);
            JSONHelper.put(batchItem, "extensionInfo", extensionArray);

            // BackendProxy wraps each item with the operation name so that executeBatch can send
            // all profiles in one call.
            batchItems.put(BackendProxy.getInstance().createBatchItem("UpdateSubscriberEx", batchItem));
        }

        // An empty batch is never sent.
        if (batchItems.length() > 0) {
            return BackendProxy.getInstance().executeBatch(batchItems, new OnJsonResult() {
                @Override
                public void onResult(JSONObject result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }

        return null;
    }

    /**
     * Copies the admin profile's locked and disabled channel lists onto each listed profile, then
     * pushes those profiles in one batch. For example, with ids ["a","b"] where "b" is not cached,
     * only "a" is changed and sent. Null or empty ids return null without calling back.
     */
    public URLLoader updateSettingsFor(JSONArray ids, OnJsonResult callback) {
        if (ids == null || ids.length() == 0) {
            return null;
        }

        int len = ids.length();

        ProfileModel adminProfile = getAdminProfile();
        ArrayList<ProfileModel> profiles = new ArrayList<ProfileModel>();

        // The admin's arrays are read once and the same array objects are handed to every listed
        // profile.
        JSONArray adminLockedItems = adminProfile.getLockedChannels();
        JSONArray adminDisabledItems = adminProfile.getDisabledChannels();

        for (int i = 0; i < len; ++i) {
            // Ids that are unknown or have no settings are skipped, not reported.
            ProfileModel profile = profilesMapId.get(ids.optString(i));

            if (profile == null || profile.getSettings() == null) {
                continue;
            }

            profile.setLockedChannels(adminLockedItems);
            profile.setDisabledChannels(adminDisabledItems);

            profiles.add(profile);
        }

        return updateProfilesChannels(profiles, callback);
    }

    /**
     * Posts the new profile to /AddProfile. On success it re-queries and finds the created entry
     * by name, because the server assigns the id, then adds the local settings and password to it.
     */
    public URLLoader createProfile(final ProfileModel profile, final OnJsonResult callback) {
        JSONObject object = profile.getProfileValueObject();

        return LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/AddProfile"), object, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject profileJson = JSONHelper.parse(str);

                // Unlike editProfile, a failure passes the parsed reply, or null when it would not
                // parse, so callers can read the retcode.
                if ((profileJson == null) || (profileJson.has("retcode") && profileJson.optInt("retcode") != 0)) {
                    if (callback != null) {
                        callback.onResult(profileJson);
                    }

                    return;
                }

                queryProfile(new OnJsonResult () {
                    @Override
                    public void onResult(JSONObject jsonObj) {
                        // The name is the only link between the submitted profile and the server's
                        // new entry, and an entry with an empty id is ignored.
                        ProfileModel profileModel = profilesMapName.get(profile.getName());

                        if (profileModel != null && !profileModel.getId().isEmpty()) {
                            if (Model.getInstance().isGuestUser()) {
                                if (callback != null) {
                                    callback.onResult(jsonObj);
                                }
                                return;
                            }

                            // Settings are written to LocalStorage under the new server id, with
                            // no callback.
                            updateSubscriberEXWithObject(profileModel.getId(), profile.settings, null, false);

                            profileModel.settings = profile.getSettings();
                            // The password is kept locally on the model and in the password map,
                            // so later queries restore it.
                            profileModel.setPassword(profile.getPassword(), true);

                            profilesMapName.put(profile.getName(), profileModel);
                            profilesMapId.put(profileModel.getId(), profileModel);

                            // Storing the password and settings by id lets the next queryProfile
                            // apply them to the rebuilt model.
                            profileIdToPassword.put(profileModel.getId(), profile.getPassword());

                            if (profileIdToSettings != null) {
                                profileIdToSettings.put(profileModel.getId(), profile.settings);
                            }
                        }

                        if (callback != null) {
                            callback.onResult(jsonObj);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the name map directly, so it requires queryProfile to have built that map first.
     */
    public Boolean hasProfileWithName(String name) {
        return profilesMapName.containsKey(name);
    }

    /**
     * Returns false before any query has filled the id map.
     */
    public boolean hasProfileWithId(String id) {
        if (profilesMapId != null) {
            return profilesMapId.containsKey(id);
        }

        return false;
    }

    /**
     * Checks the PIN against the current profile, or against the first cached profile when none is
     * current, and only when that profile is an admin.
     */
    public boolean checkAdminPinCode(String pinCode) {
        ProfileModel profileModel = BackendProxy.getInstance().currentProfile;

        // This fallback uses list order, not the admin flag, and the admin check below decides the
        // outcome.
        if (profileModel == null && profilesList.size() > 0) {
            profileModel = profilesList.get(0);
        }

        if (profileModel != null && profileModel.isAdmin()) {
            // Stored passwords are compared as MD5 digests, so the entered PIN is hashed before
            // the comparison.
            return MD5Helper.encryptMD5(pinCode).equals(profileModel.getPassword());
        }

        return false;
    }

    /**
     * Checks the PIN against the first admin in the list, whatever the current profile is.
     */
    public boolean checkAdminPin(String pinCode) {
        ProfileModel admin = getAdminProfile();

        if (admin != null) {
            return MD5Helper.encryptMD5(pinCode).equals(admin.getPassword());
        }

        return false;
    }

    /**
     * Turns the admin's locked channel ids into channel objects from the global channel list, in
     * order, and drops ids the channels manager cannot find. Returns an empty array when there is
     * nothing locked.
     */
    public JSONArray getAdminLockedChannels() {
        JSONArray result = new JSONArray();
        ProfileModel admin = getAdminProfile();
        ChannelsManager channelsManager = BackendProxy.getInstance().mChannelsManager;

        if (admin.getLockedChannels() == null || admin.getLockedChannels().length() == 0) {
            return result;
        }

        int len = admin.getLockedChannels().length();

        for (int i = 0; i < len; ++i) {
            // Ids are read as strings, and a lookup that returns null leaves that entry out.
            JSONObject channel = channelsManager.getGlobalChannelById(admin.getLockedChannels().optString(i));

            if (channel != null) {
                JSONHelper.put(result, channel);
            }
        }

        return result;
    }

    /**
     * Same resolution as the locked list, applied to the admin's disabled channel ids.
     */
    public JSONArray getAdminDisabledChannels() {
        JSONArray result = new JSONArray();
        ProfileModel admin = getAdminProfile();
        ChannelsManager channelsManager = BackendProxy.getInstance().mChannelsManager;

        if (admin.getDisabledChannels() == null || admin.getDisabledChannels().length() == 0) {
            return result;
        }

        int len = admin.getDisabledChannels().length();

        for (int i = 0; i < len; ++i) {
            JSONObject channel = channelsManager.getGlobalChannelById(admin.getDisabledChannels().optString(i));

            if (channel != null) {
                JSONHelper.put(result, channel);
            }
        }

        return result;
    }

    /**
     * Sends only id, name and the login-PIN flag to /ModifyProfile and passes the parsed reply
     * straight to the callback. It changes no cached state.
     */
    public URLLoader editLoginPin(ProfileModel profile, final OnJsonResult callback) {
        if (profile == null || profile.getId().isEmpty() || profile.getName().isEmpty()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }

        String url = BackendProxy.serverUrlWithPath("/ModifyProfile");
        JSONObject object = new JSONObject();
        JSONHelper.put(object, "id", profile.getId());
        JSONHelper.put(object, "name", profile.getName());
        JSONHelper.put(object, "profilePINEnable", profile.getLoginPinValue());

        return LoaderCenter.performRequest(url, object, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject jsonObj = JSONHelper.parse(str);
                if (callback != null) {
                    callback.onResult(jsonObj);
                }
            }
        });
    }

    /**
     * Sets the given profile as this device's default on the server, or clears the default when
     * remove is true. The local default is updated once a reply with a retcode arrives.
     */
    public URLLoader setDefaultProfile(final ProfileModel profile, final OnJsonResult callback, final boolean remove) {
        if (profile == null || profile.getId().isEmpty() || profile.getName().isEmpty()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }

        String url = BackendProxy.serverUrlWithPath("/SetDefaultProfile");
        String deviceId = BackendProxy.getInstance().getDeviceId();
        final String profileId = profile.getId();

        // A device id is required because the server keys the default profile by device.
        if (profileId.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }

        JSONObject object = new JSONObject();
        JSONHelper.put(object, "deviceid", deviceId);

        // When removing, useridentityid is left out so that the request carries only the device
        // id.
        if (!remove) {
            JSONHelper.put(object, "useridentityid", profileId);
        }

        return LoaderCenter.performRequest(url, object, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject jsonObj = JSONHelper.parse(str);

                // The local default changes whenever the reply contains a retcode, whatever its
                // value.
                if (jsonObj != null && jsonObj.has("retcode")) {
                    if (remove) {
                        BackendProxy.getInstance().setDefaultProfile(null);
                    } else {
                        BackendProxy.getInstance().setDefaultProfile(profileId);
                    }
                }

                if (callback != null) {
                    callback.onResult(jsonObj);
                }
            }
        });
    }

    /**
     * Sets the default rather than clearing it.
     */
    public URLLoader setDefaultProfile(ProfileModel profile, OnJsonResult callback) {
        return setDefaultProfile(profile, callback, false);
    }

    /**
     * Sends one setting of the current profile, named by key, to /UpdateSubscriberEx as a single
     * direct request. For example, key "lockedChannels" becomes "HTML5_lockedChannels" with the
     * setting's text as its value.
     */
    public URLLoader updateSettingsOfKey(String key, final OnJsonResult callback) {
        ProfileModel profileModel = BackendProxy.getInstance().currentProfile;

        if (profileModel == null || profileModel.getId().isEmpty() || profileModel.getSettings() == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }

        // The current settings are cached by id before sending, so a later queryProfile restores
        // them even if the request fails.
        profileIdToSettings.put(profileModel.getId(), profileModel.getSettings());

        String url = BackendProxy.serverUrlWithPath("/UpdateSubscriberEx");

        JSONArray extensionArray = new JSONArray();
        JSONObject settings = profileModel.getSettings();
        List<String> settingItems = Arrays.asList(new String[] {key});
        int len = settingItems.size();

        for (int i = 0; i < len; ++i) {
            String currentKey = "HTML5_" + settingItems.get(i);
            Object value = settings.opt(settingItems.get(i));

            JSONObject object = new JSONObject();
            JSONHelper.put(object, "key", currentKey);
            JSONHelper.put(object, "value", value.toString());
            extensionArray.put(object);
        }

        JSONObject object = new JSONObject();
        JSONHelper.put(object, "profileId", profileModel.getId());
        JSONHelper.put(object, "userType", 0);
        JSONHelper.put(object, "extensionInfo", extensionArray);

        // Unlike the batch path, no "HTML5_SETTINGS" entry is added here, and the parsed reply
        // goes to the caller unchanged.
        return LoaderCenter.performRequest(url, object, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                JSONObject jsonObj = JSONHelper.parse(str);

                if (callback != null) {
                    callback.onResult(jsonObj);
                }
            }
        });
    }

    /**
     * Sends only the current profile's "savedChannel" setting to /UpdateSubscriberEx, after
     * caching its settings by id.
     */
    public URLLoader updateSavedChannel(final OnJsonResult callback) {
        ProfileModel profileModel = BackendProxy.getInstance().currentProfile;

        if (profileModel == null || profileModel.getId().isEmpty() || profileModel.getSettings() == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }

        profileIdToSettings.put(profileModel.getId(), profileModel.getSettings());

        String url = BackendProxy.serverUrlWithPath("/UpdateSubscriberEx");

        JSONArray extensionArray = new JSONArray();
        JSONObject settings = profileModel.getSettings();

        String key = "HTML5_" + "savedChannel";
        Object value = settings.opt("savedChannel");

        JSONObject object = new JSONObject();
        JSONHelper.put(object, "key", key);
        JSONHelper.put(object, "value", value.toString());
        extensionArray.put(object);

        // Carries the same empty "HTML5_SETTINGS" entry that updateProfilesChannels adds to each
        // batch item.
        JSONObject dummy = new JSONObject();
        JSONHelper.put(dummy, "key", "HTML5_SETTINGS");
        JSONHelper.put(dummy, "value", "");
        extensionArray.put(dummy);

        JSONObject req = new JSONObject();
        JSONHelper.put(req, "profileId", profileModel.getId());
        JSONHelper.put(req, "userType", 0);
        JSONHelper.put(req, "extensionInfo", extensionArray);

        return LoaderCenter.performRequest(url, req, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String str) {
                // The parsed reply is passed on unchecked, and a failure is left for the caller to
                // read from the retcode.
                JSONObject jsonObj = JSONHelper.parse(str);

                if (callback != null) {
                    callback.onResult(jsonObj);
                }
            }
        });
    }
}
