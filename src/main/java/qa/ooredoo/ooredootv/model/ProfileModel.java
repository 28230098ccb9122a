/*
 * Holds one viewer profile as two JSON objects: profileValueObject holds identity and account
 * fields, and settings holds playback and channel preferences. Getters read a key and fall back to
 * a default, and many map the raw code to localized text through D.localize. Setters write back
 * and usually swallow JSONException. Settings are reloaded from LocalStorage whenever
 * setProfileValueObject installs a new profile, merged from backend extension info by
 * setExtendedInfo, and pushed back through ProfilesManager. Channel lists are kept inside settings
 * as JSON array text, so every reader re-parses them, and the saved channel is sent to the backend
 * through a restartable five-second timer.
 */
package qa.ooredoo.ooredootv.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.helpers.MD5Helper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.AuthorizationManager;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ProfilesManager;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;

/**
 * Only the zapping timer is touched under the instance lock (setSavedChannelId and
 * saveLastChannel); every other field is read and written without synchronization.
 */
public class ProfileModel {

    /**
     * Replaced wholesale by setupNewProfile and setProfileValueObject, so a reference taken
     * earlier from getProfileValueObject stops tracking this profile after either call.
     */
    private JSONObject profileValueObject;
    public String password;
    /**
     * Pending delayed save created by setSavedChannelId; null when nothing is pending, and
     * cancelled and cleared by saveLastChannel or by the next setSavedChannelId.
     */
    private Timer mZappingTimer;
    /**
     * Locked and disabled channel ids are stored here as the text of a JSON array (for example
     * "[12,40]"), so callers must go through the getters that parse it rather than reading the key
     * directly.
     */
    public JSONObject settings;
    /**
     * When true, saveSettings returns null without contacting the backend.
     */
    public boolean mIsGuestUser;

    private String TWTokenSecret;

    /**
     * Both tokens are reset to null at the start of each setExtendedInfo pass and then set only
     * from entries with a matching key.
     */
    private String TWToken;
    private String FBToken;

    /**
     * Runs init so that both JSON objects are non-null from the start.
     */
    public ProfileModel() {
        this.init();
    }

    /**
     * Public and destructive: calling it on a loaded profile discards every profile value and
     * setting, though the token fields and the timer stay untouched.
     */
    public void init() {
        this.profileValueObject = new JSONObject();
        this.settings = new JSONObject();
    }

    /**
     * A gender of 0 maps to "male" and any other integer to "female"; a missing key or a value
     * getInt cannot convert leaves the localized "male" default.
     */
    public String getGenderText() {
        String text = D.localize("male");
        try {
            if (this.profileValueObject.has("gender")) {
                text = D.localize(this.profileValueObject.getInt("gender") == 0 ? "male" : "female");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * The default "0" matches the male fallback used by getGenderText.
     */
    public String getGenderValue() {
        String text = "0";
        try {
            if (this.profileValueObject.has("gender")) {
                text = this.profileValueObject.getString("gender");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Only the code 2 gives "arabic"; 1, any other number, a missing key or an unreadable value
     * all give "english".
     */
    public String getLang() {
        String text = D.localize("english");
        try {
            if (this.profileValueObject.has("lang")) {
                int lang = this.profileValueObject.getInt("lang");
                text = D.localize(lang == 2 ? "arabic" : "english");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * isUIArabic and getUILang both key off this string, so the default "1" means English there as
     * well.
     */
    public String getLangValue() {
        String text = "1";
        try {
            if (this.profileValueObject.has("lang")) {
                text = this.profileValueObject.getString("lang");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    public boolean isUIArabic() {
        return getLangValue().equals("2");
    }

    /**
     * "1" maps to "en" and "2" to "ar"; a missing key or any other code falls through to "en".
     */
    public String getUILang() {
        switch (getLangValue()) {
            case "1":
                return "en";
            case "2":
                return "ar";
        }
        return "en";
    }

    /**
     * -1 means unlimited; any other number becomes a localization key, so 50 looks up "qar_50". A
     * missing key or a value getInt cannot convert also yields unlimited. The default profile from
     * setupNewProfile has quota 0 and so looks up "qar_0".
     */
    public String getQuotaText() {
        if (this.profileValueObject.has("quota")) {
            try {
                int quota = this.profileValueObject.getInt("quota");
                if (quota == -1)
                    return D.localize("unlimited");
                else return D.localize("qar_" + String.valueOf(quota));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return D.localize("unlimited");
    }

    /**
     * "-1" is returned when the key is absent, matching the unlimited fallback of getQuotaText.
     */
    public String getQuotaValue() {
        if (this.profileValueObject.has("quota")) {
            try {
                return this.profileValueObject.getString("quota");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "-1";
    }


    /**
     * Stored as the given string; getLang still works because getInt converts numeric strings such
     * as "2".
     */
    public void setUILang(String lang) {
        try {
            this.profileValueObject.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The value is hashed with MD5Helper.encryptMD5 before it is stored, and isPasswordCorrect
     * hashes its input the same way before comparing.
     */
    public void setPassword(String password) {
        try {
            this.profileValueObject.put("password", MD5Helper.encryptMD5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass encrypted as true when the value is already a hash, for example one read back from the
     * backend, so that it is not hashed a second time.
     */
    public void setPassword(String password, boolean encrypted) {
        try {
        	if (encrypted) {
        		this.profileValueObject.put("password", password);
        	} else {
        		setPassword(password);
        	}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored hash rather than the plain password, with "" when no password has been
     * set.
     */
    public String getPassword() {
        try {
            if (this.profileValueObject.has("password")) {
                return this.profileValueObject.getString("password");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes the same "name" key as setName, so the two setters are interchangeable.
     */
    public void setUsername(String username) {
        try {
            this.profileValueObject.put("name", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGender(String gender) {
        try {
            this.profileValueObject.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored string holds entries separated by '.', each in the form type|id. For example,
     * "VOD|12.TV|5" becomes [{type:VOD,id:12},{type:TV,id:5}]. An entry without a '|' is skipped,
     * and any fields after the second are ignored. The result is empty when settings has no such
     * key or the string is empty.
     */
    public JSONArray getLastViewedArray() {
        JSONArray array = new JSONArray();

        if (this.settings != null && this.settings.has("lastViewed")) {
            try {
                String lastViewedString = settings.getString("lastViewed");
                if (!lastViewedString.isEmpty()) {
                    String[] stringArray = lastViewedString.split("\\.");
                    for (int i = 0; i < stringArray.length; i++) {
                        String[] compString = stringArray[i].split("\\|");
                        if (compString.length >= 2) {
                            JSONObject item = new JSONObject();
                            item.put("type", compString[0]);
                            item.put("id", compString[1]);
                            array.put(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return array;
    }

    /**
     * Builds a type|id entry from the model: VOD with the content id for episodes, movies and
     * seasons; TV with the channel id for a live program or channel; CATCHUP with the content id
     * for catch-up programs. Any other model produces no new entry. The merged list is then stored
     * and pushed to the backend.
     */
    public void addToLastViewed(ContentModel model, final OnJsonResult callback) {
        String lastViewedType = "";

        String modelId = "";
        if (model.isEpisode() || model.isMovie() || model.isSeason()) {
            modelId = model.getId();
            lastViewedType = "VOD";
        } else if ((model.isProgram() || model.isChannel()) && model.isLive()) {
            modelId = model.getChannelId();
            lastViewedType = "TV";
        } else if (model.isCatchupProgram()) {
            modelId = model.getId();
            lastViewedType = "CATCHUP";
        }

        // For example, a live channel with channel id 7 produces "TV|7".
        String newString = lastViewedType.isEmpty() ? "" : lastViewedType + "|" + modelId;

        // The new entry goes first, followed by up to 30 previous entries without duplicates
        if (this.hasLastViewed()) {
            String[] oldArray = this.settings.optString("lastViewed").split("\\.");
            String combined = newString;
            // The bound of 30 counts the old entries examined, not the ones kept. If the new entry
            // already appears among them, it is dropped from its old place: with 30 old entries
            // including "TV|7", the result is "TV|7" plus 29 others.
            for (int i = 0; i < oldArray.length && i < 30; i++) {
                if (!newString.equals(oldArray[i])) {
                    combined = combined + ".";
                    combined = combined + oldArray[i];
                }
            }
            newString = combined;
        }

        // The value is only stored and sent when it is non-empty and differs from the current
        // text, which avoids a backend call when the same item is viewed again at the head of the
        // list.
        if (newString != null && !newString.isEmpty() && !newString.equals(this.settings.optString("lastViewed"))) {
            JSONHelper.put(this.settings, "lastViewed", JSONHelper.stringify(newString));

            // Only the "lastViewed" key is sent. When a callback is given, it is notified first
            // and then all profile settings are queried again; without a callback, that re-query
            // does not happen.
            BackendProxy.getInstance().mProfilesManager.updateSettingsOfKey("lastViewed", new OnJsonResult() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    if (callback != null) {
                        callback.onResult(jsonObject);
                        BackendProxy.getInstance().mProfilesManager.queryProfilesSettings(new OnJsonResult() {
                            @Override
                            public void onResult(JSONObject jsonObject) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * True only when the key exists and holds a non-empty string; addToLastViewed relies on this
     * to decide whether to merge old entries.
     */
    public boolean hasLastViewed() {
        String lastViewed = null;

        try {
            if (this.settings != null) {
                if (this.settings.has("lastViewed")) {
                    lastViewed = this.settings.getString("lastViewed");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return lastViewed != null && lastViewed.length() > 0;
    }

    public String getName() {
        try {
            if (this.profileValueObject != null && this.profileValueObject.has("name")) {
                return this.profileValueObject.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The stored logourl is resolved to a full image location through
     * BackendProxy.getProfileImage; "" is returned when the profile has no logourl.
     */
    public String getPictureUrl() {
        if (this.profileValueObject != null && this.profileValueObject.has("logourl")) {
            String picUrl = this.profileValueObject.optString("logourl");
            return BackendProxy.getInstance().getProfileImage(picUrl);
        }
        return "";
    }

    public void setName(String name) {
        try {
            this.profileValueObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setId(String profileId) {
        try {
            this.profileValueObject.put("id", profileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expected in the same eight-digit form as the "19700101" default used by getBirthDay and
     * setupNewProfile, since DateHelper parses it for the age and date text.
     */
    public void setBirthday(String birthDay) {
        try {
            this.profileValueObject.put("birthday", birthDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null role and "adult" both give 1, and any other string gives 3. For example, "child"
     * stores 3, which isKidProfile reads as a child profile.
     */
    public void setFamilyRole(String familyRole) {
        int familyRoleValue = 1;
        if (familyRole != null) {
            if (familyRole.equals("adult")) {
                familyRoleValue = 1;
            } else {
                familyRoleValue = 3;
            }
        }

        try {
            this.profileValueObject.put("familyRole", familyRoleValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are stored upper-cased, and the matching text getter lower-cases them again before
     * localization. A null argument leaves the current value unchanged.
     */
    public void setSubtitles1(String subtitles1) {
        if (subtitles1 != null) {
            try {
                this.settings.put("subtitles1", subtitles1.toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as setSubtitles1: upper-cased on write, and null is ignored.
     */
    public void setSubtitles2(String subtitles2) {
        if (subtitles2 != null) {
            try {
                this.settings.put("subtitles2", subtitles2.toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as setSubtitles1, for the first audio track.
     */
    public void setAudio1(String audio1) {
        if (audio1 != null) {
            try {
                this.settings.put("audio1", audio1.toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as setSubtitles1, for the second audio track.
     */
    public void setAudio2(String audio2) {
        if (audio2 != null) {
            try {
                this.settings.put("audio2", audio2.toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes channel objects, not ids, and keeps each non-zero "id" as an int. An object whose id
     * is missing or not numeric reads as 0 through optInt and is skipped. The whole list is
     * replaced: [{id:12},{id:0},{id:40}] is stored as "[12,40]". A null argument keeps the
     * previous list.
     */
    public void setLockedChannels(JSONArray lockedChannels) {
        if (lockedChannels == null) return;

        JSONArray locked = new JSONArray();
        int length = lockedChannels.length();

        for (int i = 0; i < length; i++) {
            JSONObject channelObject = lockedChannels.optJSONObject(i);
            if (channelObject != null && channelObject.has("id")) {
                int channelId = channelObject.optInt("id");
                if (channelId != 0) {
                    locked.put(channelId);
                }
            }
        }
        JSONHelper.put(this.settings, "lockedChannels", locked.toString());
    }

    /**
     * Same conversion as setLockedChannels: non-zero "id" values of the channel objects replace
     * the stored disabled list as JSON text, and null keeps the old list.
     */
    public void setDisabledChannels(JSONArray disabledChannels) {
        if (disabledChannels == null) {
            return;
        }
        JSONArray disabled = new JSONArray();
        int length = disabledChannels.length();
        for (int i = 0; i < length; i++) {
            JSONObject channelObject = disabledChannels.optJSONObject(i);
            if (channelObject != null && channelObject.has("id")) {
                int channelId = channelObject.optInt("id");
                if (channelId != 0) {
                    disabled.put(channelId);
                }
            }
        }
        JSONHelper.put(this.settings, "disabledChannels", disabled.toString());
    }

    /**
     * Each call parses the stored text into a new array, so changes to the result do not reach
     * settings until the result is written back, as addToLockedChannels does. Returns null when
     * the key is missing or the text does not parse.
     */
    public JSONArray getLockedChannels() {
        if (this.settings.has("lockedChannels")) {
            try {
                JSONArray retArray = new JSONArray(this.settings.getString("lockedChannels"));
                return retArray;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Ids are read with getString, so a stored int such as 12 is looked up as "12" in
     * ChannelsManager. Each lookup result is added to the list as returned.
     */
    public ArrayList<Object> getLockedChannelsList() {
        JSONArray lockedArray = this.getLockedChannels();
        ArrayList<Object> listArray = new ArrayList<>();
        if (lockedArray != null) {
            for (int i = 0; i < lockedArray.length(); i++) {
                try {
                    String id = lockedArray.getString(i);
                    JSONObject globalChannel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(id);
                    listArray.add(globalChannel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return listArray;
    }

    /**
     * Parses the stored disabled-channel text on every call; null when the key is missing or the
     * text does not parse.
     */
    public JSONArray getDisabledChannels() {

        if (this.settings.has("disabledChannels")) {
            try {
                return new JSONArray(this.settings.getString("disabledChannels"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Resolves each disabled id to its global channel object and leaves out ids for which
     * ChannelsManager finds no channel.
     */
    public ArrayList<Object> getDisabledChannelsList() {
        JSONArray disabledArray = this.getDisabledChannels();
        ArrayList<Object> listArray = new ArrayList<>();
        if (disabledArray != null) {
            for (int i = 0; i < disabledArray.length(); i++) {
                try {
                    String id = disabledArray.getString(i);
                    JSONObject globalChannel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(id);
                    if (globalChannel != null) {
                        listArray.add(globalChannel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return listArray;
    }

    /**
     * optString gives "" for a missing id, so a profile created by setupNewProfile reports ""
     * until setId is called.
     */
    public String getId() {
        String retValue = "";

        if (this.profileValueObject != null) {
            retValue = this.profileValueObject.optString("id");
        }

        return retValue;
    }

    /**
     * Family roles 3 and 4 count as child profiles. If the key is missing, the second getInt
     * throws and the catch returns false. A string role such as "3" written by setType still
     * matches, because getInt converts numeric strings.
     */
    public boolean isKidProfile() {
        try {
            return ((this.profileValueObject != null && this.profileValueObject.has("familyRole") && this.profileValueObject.getInt("familyRole") == 4) || this.profileValueObject.getInt("familyRole") == 3);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * "NONE" is returned when no first subtitle track is set.
     */
    public String getSubtitles1() {
        String subTitle1 = "NONE";
        try {
            if (this.settings.has("subtitles1")) {
                subTitle1 = this.settings.getString("subtitles1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subTitle1;
    }

    /**
     * Defaults to the localized "adult" and switches to "child" only when isKidProfile is true.
     */
    public String getTypeText() {
        String type = "";
        type = D.localize("adult");

        if (this.isKidProfile()) {
            type = D.localize("child");
        }

        return type;
    }

    /**
     * Returns the raw familyRole as a string, or "1" (adult, as in setFamilyRole) when it is
     * absent.
     */
    public String getTypeValue() {
        try {
            return this.profileValueObject.getString("familyRole");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "1";
    }

    /**
     * "19700101" stands in when no birthday is stored, so the age and birth-date text are still
     * computed from a valid value.
     */
    public String getBirthDay() {

        String birthDayString = "19700101";

        if (this.profileValueObject.has("birthday")) {
            try {
                birthDayString = this.profileValueObject.getString("birthday");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return birthDayString;
    }

    public String getAgeText() {
        String birthDayString = getBirthDay();
        return DateHelper.getAge(birthDayString);
    }

    public String getBirthDateText() {
        String birthDayString = getBirthDay();
        return DateHelper.getBirthDate(birthDayString);
    }

    /**
     * The stored code is turned into a country name by BackendProxy.getCountryName. The localized
     * "choose" is used when there is no code or when the lookup returns null.
     */
    public String getNationalityText() {
        String countryNAme = D.localize("choose");
        if (this.profileValueObject.has("nationality")) {
            try {
                String code = this.profileValueObject.getString("nationality");
                countryNAme = BackendProxy.getInstance().getCountryName(code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (countryNAme == null) {
            countryNAme = D.localize("choose");
        }

        return countryNAme;
    }

    public String getDefaultUserText() {
        String defaultValue = D.localize("no");
        if (this.isDefaultProfile()) {
            defaultValue = D.localize("yes");
        }
        return defaultValue;
    }

    /**
     * "1" shows as yes and any other stored value as no; a missing key or an unreadable value
     * shows "choose".
     */
    public String getLoginPinText() {
        if (this.profileValueObject != null) {
            if (this.profileValueObject.has("profilePINEnable")) {
            try {
                if (this.profileValueObject.getString("profilePINEnable").equals("1")) {
                    return D.localize("yes");
                } else {

                    return D.localize("no");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        }

            return D.localize("choose");

    }

    /**
     * Compares the backend's default profile id with getId; false when the backend reports no
     * default.
     */
    public boolean isDefaultProfile() {
        String defaultProfileId = BackendProxy.getInstance().getDefaultProfile();

        boolean isDefaultProfile = false;

        if (defaultProfileId != null) {
            isDefaultProfile = defaultProfileId.equals(this.getId());
        }

        return isDefaultProfile;
    }

    /**
     * Forward slashes and double quotes are removed from the stored value, so "\"ARA\"" is
     * returned as ARA. "NONE" is returned when the key is absent.
     */
    public String getSubtitles2() {
        String str = "NONE";
        try {
            if (this.settings.has("subtitles2")) {
                str = this.settings.getString("subtitles2");
                str = str.replaceAll("\\/", "");
                str = str.replaceAll("\"", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Unlike getAudio2 and getSubtitles2, the stored value is returned without stripping slashes
     * or quotes.
     */
    public String getAudio1() {
        String str = "NONE";
        try {
            if (this.settings.has("audio1")) {
                str = this.settings.getString("audio1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Strips '/' and '"' characters in the same way as getSubtitles2; "NONE" is returned when the
     * key is absent.
     */
    public String getAudio2() {
        String str = "NONE";
        try {
            if (this.settings.has("audio2")) {
                str = this.settings.getString("audio2");
                str = str.replaceAll("\\/", "");
                str = str.replaceAll("\"", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Compares the string form of each stored id with channelId. A stored 12 matches "12" but not
     * "012" and not " 12".
     */
    public Boolean isChannelLocked(String channelId) {
        JSONArray lockedChannels = this.getLockedChannels();

        if (lockedChannels == null || lockedChannels.length() == 0) {
            return false;
        }
        if (this.settings.has("lockedChannels")) {
            int length = lockedChannels.length();
            for (int i = 0; i < length; i++) {
                String lockedId = lockedChannels.optString(i);
                if (lockedId != null && lockedId.equals(channelId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same string comparison as isChannelLocked, against the disabled list.
     */
    public boolean isChannelDisabled(String channelId) {
        JSONArray disabledChannels = this.getDisabledChannels();
        if (disabledChannels == null || disabledChannels.length() == 0) {
            return false;
        }
        if (this.settings.has("disabledChannels")) {
            int length = disabledChannels.length();
            for (int i = 0; i < length; i++) {
                String disabledId = disabledChannels.optString(i);
                if (disabledId != null && disabledId.equals(channelId)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Reads an "extensionInfo" array of {key,value} entries. The two token fields are reset and
     * then filled from their matching keys. Every key starting with "HTML5_" loses that prefix and
     * its value, passed through JSONHelper.parseString, is written into settings: "HTML5_infobar"
     * becomes settings key "infobar". Settings keys that are not in the array are kept.
     */
    public void setExtendedInfo(JSONObject extendedInfo) {

        try {
            if (extendedInfo != null) {
                if (extendedInfo.has("extensionInfo")) {
                    JSONArray extendedInfoArray = extendedInfo.getJSONArray("extensionInfo");
                    int length = extendedInfoArray.length();
                    FBToken = null;
                    TWToken = null;
                    TWTokenSecret = null;
                    // A JSONException, for example from an entry without "key" or "value", stops
                    // the loop and is ignored by the empty catch. Entries already applied stay
                    // applied, and later ones are skipped.
                    for (int i = 0; i < length; i++) {
                        JSONObject infoObject = extendedInfoArray.getJSONObject(i);
                        if (infoObject != null) {
                            String key = infoObject.getString("key");
                            String value = infoObject.getString("value");
                            if (key.equals("FACEBOOK"))
                                FBToken = value.toString();
                            if (key.equals("TWITTER_oauth_token"))
                                TWToken = value.toString();
                            int index = key.indexOf("HTML5_");
                            if (key != null && index == 0) {
                                key = key.replace("HTML5_", "");
                                this.settings.put(key, JSONHelper.parseString(value));
                            }

                        }
                    }
                    // Logs the merged settings after a successful pass only, because a
                    // JSONException jumps past this line.
                    Logger.d("DEBUG", "ProfileModel:setExtendedInfo:" + this.settings);
                }
            }
        } catch (JSONException e) {

        }
    }

	/**
	 * The admin list is applied only when the profile has no disabled channels of its own, so a
	 * profile-specific list takes precedence.
	 */
	public void setAdminDisabledChannels(JSONArray disabledChannels) {
		if (this.getDisabledChannels() == null || this.getDisabledChannels().length() == 0) {
			this.setDisabledChannels(disabledChannels);
		}
	}

    /**
     * The admin list is applied only when the profile has no locked channels of its own.
     */
    public void setAdminLockedChannels(JSONArray lockedChannels) {
        if (this.getLockedChannels() == null || this.getLockedChannels().length() == 0) {
            this.setLockedChannels(lockedChannels);
        }
    }

    public JSONObject getSettings() {
        return this.settings;
    }

    /**
     * Hashes the candidate with the same MD5Helper call that setPassword uses and compares the
     * result with the stored hash.
     */
    public boolean isPasswordCorrect(String pass) {
        String originalPassword = this.getPassword();
        String passwordTmp = MD5Helper.encryptMD5(pass);
        if (originalPassword.equals(passwordTmp))
            return true;
        return false;
    }

    /**
     * null when the key is absent, so callers must check the result before using it.
     */
    public String getSubscriberId() {
        String subscriberId = null;
        if (this.profileValueObject.has("subscriberId")) {
            try {
                subscriberId = this.profileValueObject.getString("subscriberId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return subscriberId;
    }

    /**
     * Replaces only the profile values with new-profile defaults (English, male, adult, quota 0,
     * rating 0, placeholder picture) and leaves settings as they were. No id is set, so getId
     * returns "" until setId is called.
     */
    public void setupNewProfile() {
        this.profileValueObject = new JSONObject();
        try {
            this.profileValueObject.put("lang", 1);
            this.profileValueObject.put("gender", 0);
            this.profileValueObject.put("quota", 0);
            this.profileValueObject.put("sendSMSForReminder", 0);
            this.profileValueObject.put("reviceSMS", 0);
            this.profileValueObject.put("birthday", "19700101");
            this.profileValueObject.put("familyRole", 1);
            this.profileValueObject.put("levels", 0);
            this.profileValueObject.put("logourl", "resources/images/profile/ProfilePic_01.png");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies both JSON objects by serializing and re-parsing them, so the copy shares no nested
     * objects with this profile. The guest flag, the token fields and the timer are not copied and
     * start fresh. If parsing fails, the copy keeps the empty objects from its constructor.
     */
    @Override
    public ProfileModel clone() {
        ProfileModel p = new ProfileModel();
        try {
            p.profileValueObject = new JSONObject(this.profileValueObject.toString());
            p.settings = new JSONObject(this.settings.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }


    /**
     * null when the flag is absent; shouldAskForRentPinCode treats anything other than "1" as off.
     */
    public String getOnDemandPinValue() {
        String onDemandPinValue = null;

        try {
            if (this.profileValueObject.has("needSubscriberCnfmFlag")) {
                onDemandPinValue = this.profileValueObject.getString("needSubscriberCnfmFlag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return onDemandPinValue;
    }

    /**
     * "1" shows as yes, any other value as no, and a missing flag as "choose".
     */
    public String getOnDemandPinText() {

        String onDemandPinValue = this.getOnDemandPinValue();
        if (onDemandPinValue != null) {
            if (onDemandPinValue.equals("1")) {
                return D.localize("yes");
            } else {
                return D.localize("no");
            }
        }

        return D.localize("choose");
    }

    /**
     * When the flag is absent this returns the localized "choose" text rather than a code, so
     * callers comparing against "1" or "0" see neither.
     */
    public String getLoginPinValue() {
        try {
            if (this.profileValueObject.has("profilePINEnable")) {
                return this.profileValueObject.getString("profilePINEnable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return D.localize("choose");
    }


    /**
     * Returns the raw "levels" code, or null when it is absent.
     */
    public String getRatingValue() {
        String ratingValue = null;

        try {
            if (this.profileValueObject.has("levels")) {
                ratingValue = this.profileValueObject.getString("levels");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ratingValue;
    }

    /**
     * The level code is turned into a name by AuthorizationManager.getRatingName. The localized
     * "choose" is used when there is no level or no name for it.
     */
    public String getRatingText() {
        try {
            if (this.profileValueObject.has("levels")) {
                String ratingValue = this.profileValueObject.getString("levels");
                AuthorizationManager authManager = BackendProxy.getInstance().mAuthorizationManager;
                if (ratingValue != null && authManager.getRatingName(ratingValue) != null) {
                    return authManager.getRatingName(ratingValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return D.localize("choose");
    }

    /**
     * "1" when this is the backend's default profile, otherwise "0".
     */
    public String getDefaultUserValue() {
        if (isDefaultProfile()) {
            return "1";
        }

        return "0";
    }

    /**
     * The timeout is returned as stored, with "10" when the key or settings is missing.
     */
    public String getInfoBarTimeoutValue() {
        if (this.settings != null) {
            if (this.settings.has("infobar")) {
                try {
                    return this.settings.getString("infobar");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return "10";
    }

    /**
     * The stored number plus "s" forms the localization key, so 5 looks up "5s". A non-numeric
     * value reads as 0 through optInt and looks up "0s".
     */
    public String getInfoBarTimeoutText() {
        if (this.settings != null) {
            if (this.settings.has("infobar")) {
                return D.localize(String.valueOf(settings.optInt("infobar")) + "s");
            }
        }

        return D.localize("10s");
    }

    /**
     * null when the profile has no nationality.
     */
    public String getNationalityValue() {
        if (this.profileValueObject != null) {
            if (this.profileValueObject.has("nationality")) {
                try {
                    return this.profileValueObject.getString("nationality");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * The stored value is lower-cased and passed through JSONHelper.parseFirstString before being
     * localized, so the upper-case code written by setAudio1 becomes a lower-case lookup key.
     */
    public String getAudio1Text() {
        String translatedValue = null;
        String audio1 = this.getAudio1();
        if (audio1 != null) {
            translatedValue = D.localize(JSONHelper.parseFirstString(audio1.toLowerCase()));
        }
        return translatedValue;
    }

    /**
     * Uses the same lower-case and parseFirstString lookup on the stripped value from getAudio2.
     */
    public String getAudio2Text() {
        String translatedValue = null;
        String audio2 = this.getAudio2();
        if (audio2 != null) {
            translatedValue = D.localize(JSONHelper.parseFirstString(audio2.toLowerCase()));
        }
        return translatedValue;
    }

    /**
     * Uses the same lookup on the first subtitle value, which is "NONE" when it is unset.
     */
    public String getSubtitles1Text() {
        String translatedValue = null;
        String subtitles1 = this.getSubtitles1();
        if (subtitles1 != null) {
            translatedValue = D.localize(JSONHelper.parseFirstString(subtitles1.toLowerCase()));
        }
        return translatedValue;
    }

    /**
     * Uses the same lookup on the stripped value from getSubtitles2.
     */
    public String getSubtitles2Text() {
        String translatedValue = null;
        String subtitles2 = this.getSubtitles2();
        if (subtitles2 != null) {
            translatedValue = D.localize(JSONHelper.parseFirstString(subtitles2.toLowerCase()));
        }
        return translatedValue;
    }

    /**
     * Stored as a string; getQuotaText can still read it because getInt converts numeric strings.
     */
    public void setQuota(String quota) {
        if (quota != null) {
            try {
                this.profileValueObject.put("quota", quota);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNationality(String nationality) {
        if (nationality != null) {
            try {
                this.profileValueObject.put("nationality", nationality);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the "levels" key that getRatingValue and getRatingText read; null is ignored.
     */
    public void setRating(String rating) {
        if (rating != null) {
            try {
                this.profileValueObject.put("levels", rating);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stored as given; shouldAskForLoginPinCode reads it with optInt, so both "1" and 1 mean the
     * PIN is required.
     */
    public void setLoginPin(String loginPin) {
        if (loginPin != null) {
            try {
                this.profileValueObject.put("profilePINEnable", loginPin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnDemandPin(String onDemanPin) {
        if (onDemanPin != null) {
            JSONHelper.put(this.profileValueObject, "needSubscriberCnfmFlag", onDemanPin);
        }
    }

    /**
     * Only non-empty strings that JSONHelper.isInteger accepts are stored; any other input leaves
     * the timeout unchanged.
     */
    public void setInfoBarTimeout(String infoBarTimeout) {
        if (infoBarTimeout != null && !infoBarTimeout.isEmpty() && JSONHelper.isInteger(infoBarTimeout)) {
            if (this.settings != null) {
                JSONHelper.put(this.settings, "infobar", infoBarTimeout);
            }
        }
    }

    /**
     * Writes familyRole as a string, unlike setFamilyRole, which writes an int. Both forms work
     * with isKidProfile because getInt converts numeric strings.
     */
    public void setType(String type) {
        if (type != null) {
            try {
                this.profileValueObject.put("familyRole", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A profiletype of 0 marks an admin profile; false when the key is absent.
     */
    public boolean isAdmin() {
        if (this.profileValueObject.has("profiletype")) {
            int type = this.profileValueObject.optInt("profiletype");
            return (type == 0);
        } else {
            return false;
        }
    }

    /**
     * Numeric filter codes are stored as Integers and other values as strings, in a real JSONArray
     * rather than text. The filter getters read it back with optString and JSONHelper.parseArray.
     * A null or empty filters array, or null settings, changes nothing and sends nothing.
     * Otherwise the whole settings object is sent to the backend at once.
     */
    public void setChannelFilterList(String[] filters) {
        if (filters == null) {
            return;
        }

        JSONArray array = new JSONArray();

        if (this.settings == null || filters.length <= 0) {
            return;
        }

        for (int i = 0, length = filters.length; i < length; i++) {
            if (JSONHelper.isInteger(filters[i])) {
                array.put(Integer.valueOf(filters[i]));
            } else {
                array.put(filters[i]);
            }
        }

        JSONHelper.put(settings, "channelsFilters", array);
        this.saveSettings();
    }

    /**
     * Sends the whole settings object for this profile id and returns the request's URLLoader, or
     * null for a guest. The result callback does nothing, so failures are not reported to the
     * caller.
     */
    public URLLoader saveSettings() {
        if (mIsGuestUser) return null;

        return BackendProxy.getInstance().mProfilesManager.updateSubscriberEXWithObject(this.getId(), this.settings, new OnJsonResult() {
            @Override
            public void onResult(JSONObject jsonObject) {

            }
        }, false);
    }

    /**
     * Cancels any pending timer under the instance lock, so a direct call replaces the delayed
     * save. When the timer fires, this runs on the timer's own thread.
     */
    public URLLoader saveLastChannel() {
        synchronized (this) {
            if (mZappingTimer != null) {
                mZappingTimer.cancel();
                mZappingTimer = null;
            }
        }
        return BackendProxy.getInstance().mProfilesManager.updateSavedChannel(new OnJsonResult() {
            @Override
            public void onResult(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Returns at most one local code (-100 to -103), the first one found in the stored filters.
     * When there is none, it falls back to ["-100"], which means all channels.
     */
    public ArrayList<String> getLocalChannelFilterValue() {
        ArrayList<String> values = new ArrayList<>();
        if (this.settings != null && this.settings.has("channelsFilters")) {
            JSONArray array = JSONHelper.parseArray(this.settings.optString("channelsFilters"));
            int length = array.length();

            for (int i = 0; i < length; i++) {
                String f = array.optString(i);
                if (isLocal(f)) {
                    values.add(array.optString(i));
                    break;
                }
            }
        }
        if (values.isEmpty()) {
            values.add("-100");
        }
        return values;
    }

    /**
     * Only the four local codes have their own labels; any other value, such as a remote filter
     * id, gets the localized "all_channels" text.
     */
    public String getLocalChannelFilterText(String value) {
        switch (value) {
            case "-100":
                return D.localize("all_channels_filter");
            case "-101":
                return D.localize("favorites_filter");
            case "-102":
                return D.localize("subscriptions_filter");
            case "-103":
                return D.localize("catchup_filter");
        }
        return D.localize("all_channels");
    }

    /**
     * Every stored filter becomes {value}, and local codes also get a localized name. With no
     * stored filters, the single fallback entry carries the unlocalized key "all_channels" as its
     * name and the int -100 as its value.
     */
    public JSONArray getChannelsFilters() {
        JSONArray array = new JSONArray();

        JSONObject o = new JSONObject();
        if (this.settings != null && this.settings.has("channelsFilters")) {
            JSONArray filtersArray = JSONHelper.parseArray(this.settings.optString("channelsFilters"));
            int length = filtersArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject obj = new JSONObject();
                String f = filtersArray.optString(i);
                if (f != null && isLocal(f)) {
                    JSONHelper.put(obj, "name", getLocalChannelFilterText(f));
                    JSONHelper.put(obj, "value", f);
                    JSONHelper.put(array, obj);
                } else {
                    JSONHelper.put(obj, "value", filtersArray.optString(i));
                    JSONHelper.put(array, obj);
                }

            }
        } else {
            JSONHelper.put(o, "name", "all_channels");
            JSONHelper.put(o, "value", -100);

            JSONHelper.put(array, o);
        }

        return array;
    }

    /**
     * Returns only the first local filter as {name,value}, or the same all-channels fallback as
     * getChannelsFilters when there is none.
     */
    public JSONArray getLocalFilters() {
        JSONArray array = new JSONArray();
        if (this.settings != null) {
            if (this.settings.has("channelsFilters")) {
                JSONArray filtersArray = JSONHelper.parseArray(this.settings.optString("channelsFilters"));
                int length = filtersArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject obj = new JSONObject();
                    String f = filtersArray.optString(i);
                    if (f != null && isLocal(f)) {
                        JSONHelper.put(obj, "name", getLocalChannelFilterText(f));
                        JSONHelper.put(obj, "value", f);
                        JSONHelper.put(array, obj);
                        break;
                    }
                }
            }
        }

        if (array.length() == 0) {
            JSONObject obj = new JSONObject();
            JSONHelper.put(obj, "name", "all_channels");
            JSONHelper.put(obj, "value", -100);
            JSONHelper.put(array, obj);
        }

        return array;
    }

    /**
     * Returns every non-local filter. Because getLocalChannelFilterText only labels local codes,
     * each entry's name is the localized "all_channels" text.
     */
    public JSONArray getRemoteFilters() {
        JSONArray array = new JSONArray();

        if (this.settings != null) {
            if (this.settings.has("channelsFilters")) {
                JSONArray filtersArray = JSONHelper.parseArray(this.settings.optString("channelsFilters"));
                int length = filtersArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject obj = new JSONObject();
                    String f = filtersArray.optString(i);
                    if (f != null && !isLocal(f)) {
                        JSONHelper.put(obj, "name", getLocalChannelFilterText(f));
                        JSONHelper.put(obj, "value", f);
                        JSONHelper.put(array, obj);
                    }
                }
            }
        }

        return array;
    }

    /**
     * Returns the non-local filter values as strings and leaves out any entry whose text is "[]".
     * The result is empty when there are no stored filters.
     */
    public String[] getRemoteChannels() {
        List<String> array = new ArrayList<>();

        if (this.settings != null) {
            if (this.settings.has("channelsFilters")) {
                JSONArray filtersArray = JSONHelper.parseArray(this.settings.optString("channelsFilters"));

                if (filtersArray == null || filtersArray.length() == 0) {
                    return new String[]{};
                }

                int length = filtersArray.length();

                for (int i = 0; i < length; i++) {
                    String f = filtersArray.optString(i);
                    if (f != null && !isLocal(f)) {
                        if (!f.equals("[]")) {
                            array.add(f);
                        }
                    }
                }
            }
        }

        return array.toArray(new String[array.size()]);
    }

    /**
     * These four reserved codes are the local filters (all, favorites, subscriptions, catch-up, in
     * the order used by getLocalChannelFilterText); any other value is treated as a remote filter.
     */
    public boolean isLocal(String value) {
        List<String> sets = new ArrayList<>(Arrays.asList("-100", "-101", "-102", "-103"));
        return sets.contains(value);
    }

    /**
     * Read with optInt, so both 1 and "1" require the PIN; a missing flag means no PIN is asked.
     */
    public boolean shouldAskForLoginPinCode() {
        if (this.profileValueObject.has("profilePINEnable")) {
            int profilePINEnable = this.profileValueObject.optInt("profilePINEnable");
            return (profilePINEnable == 1);
        } else {
            return false;
        }
    }

    /**
     * Only the exact string "1" requires the PIN; null or any other value does not.
     */
    public boolean shouldAskForRentPinCode() {
        String onDemandPin = this.getOnDemandPinValue();
        return "1".equals(onDemandPin);
    }

    /**
     * The count replaces the "$count" placeholder in the localized text, so three disabled
     * channels give the "x_selected" text with 3; no list counts as 0.
     */
    public String getDisabledChannelsText() {
        int count = 0;
        if (this.getDisabledChannels() != null) {
            count = this.getDisabledChannels().length();
        }
        return D.localize("x_selected").replace("$count", String.valueOf(count));
    }

    public String getLockedChannelsText() {
        int count = 0;
        if (this.getLockedChannels() != null) {
            count = this.getLockedChannels().length();
        }
        return D.localize("x_selected").replace("$count", String.valueOf(count));
    }

    /**
     * "" when no channel has been saved or settings is null.
     */
    public String getSavedChannelId() {
        if (this.settings != null) {
            if (this.settings.has("savedChannel")) {
                return this.settings.optString("savedChannel");
            }
        }

        return "";
    }

    /**
     * The channel data is loaded into the shared ContentModel, replacing that model's data, to
     * check its purchase state. A watch-and-buy channel the viewer is not subscribed to is not
     * saved. For any other channel, including one ChannelsManager does not know, the id is stored
     * at once and the backend save is delayed.
     */
    public synchronized void setSavedChannelId(String chanId) {
        if (chanId != null && !chanId.isEmpty() && this.settings != null) {
            JSONObject modelData = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(chanId);
            if (modelData != null) {
                ContentModel fakeModel = ContentModel.getSharedModel();
                fakeModel.data = modelData;
                if (fakeModel.supportWatchAndBuy() && !fakeModel.isSubscribed()) {
                    return;
                }
            }
            JSONHelper.put(this.settings, "savedChannel", chanId);
            // A pending save is cancelled first, so switching channels A, B and C within five
            // seconds of each other results in a single save, five seconds after C.
            if (mZappingTimer != null) {
                mZappingTimer.cancel();
                mZappingTimer.purge();
                mZappingTimer = null;
            }

            // Sends the saved channel to the backend once zapping has settled
            mZappingTimer = new Timer();
            mZappingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                  ProfileModel.this.saveLastChannel();
                }
            }, 5000);
        }
    }

    /**
     * Merges integer-string ids into the stored locked list, skipping ids already present by
     * string comparison. For example, a stored [12] with input ["12","40","x"] becomes "[12,40]".
     * Nothing is sent to the backend here.
     */
    public void addToLockedChannels(JSONArray array) {
        if (array != null && array.length() != 0) {
            JSONArray lockedChannels = this.getLockedChannels();
            if (lockedChannels == null) {
                lockedChannels = new JSONArray();
            }

            int length = array.length();

            for (int i = 0; i < length; i++) {
                String newItem = array.optString(i);
                boolean adding = true;

                for (int j = 0; j < lockedChannels.length(); j++) {
                    if (lockedChannels.optString(j).equals(newItem)) {
                        adding = false;
                    }
                }

                if (adding && (newItem != null && !newItem.isEmpty() && JSONHelper.isInteger(newItem))) {
                    lockedChannels.put(Integer.valueOf(newItem));
                }
            }

            JSONHelper.put(this.settings, "lockedChannels", lockedChannels.toString());
        }
    }

    /**
     * Merges into the disabled list with the same rules as addToLockedChannels.
     */
    public void addToDisabledChannels(JSONArray array) {
        if (array != null && array.length() != 0) {
            JSONArray disabledChannels = this.getDisabledChannels();
            if (disabledChannels == null) {
                disabledChannels = new JSONArray();
            }

            int length = array.length();

            for (int i = 0; i < length; i++) {
                String newItem = array.optString(i);
                boolean adding = true;

                for (int j = 0; j < disabledChannels.length(); j++) {
                    if (disabledChannels.optString(j).equals(newItem)) {
                        adding = false;
                    }
                }

                if (adding && (newItem != null && !newItem.isEmpty() && JSONHelper.isInteger(newItem))) {
                    disabledChannels.put(Integer.valueOf(newItem));
                }
            }

            JSONHelper.put(this.settings, "disabledChannels", disabledChannels.toString());
        }
    }

    /**
     * True only when settings exists and has at least one key.
     */
    public boolean hasSettings() {
        return (this.getSettings() != null && this.getSettings().length() > 0);
    }

    /**
     * Returns the live object, not a copy, so changes made through it take effect in this profile.
     */
    public JSONObject getProfileValueObject() {
        return profileValueObject;
    }

    /**
     * Installs a new profile and reloads settings from LocalStorage under the key derived from the
     * new profile's id, discarding the previous settings. Falls back to an empty object when
     * nothing parses. The id must already be in the given object, or the settings for id "" are
     * loaded.
     */
    public void setProfileValueObject (JSONObject profileValueObject) {
        this.profileValueObject = profileValueObject;

        this.settings = JSONHelper.parse(LocalStorage.getString(ProfilesManager.getSettingsKey(this.getId())));

        if (this.settings == null) {
            this.settings = new JSONObject();
        }
    }

    /**
     * Returns 0 for every id.
     */
    public int getBookmark(String id) {
        return 0;
    }
}
