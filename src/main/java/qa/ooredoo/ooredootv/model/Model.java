/*
 * Holds app-wide state in one instance: a JSON menu object looked up by key, the table of all
 * languages, and a flat drawer menu built from nested option JSON. setMenuData turns the option
 * tree into one list whose first entry is a profile object, and refreshMenuData later swaps that
 * first entry for the current profile's data. The login and profile checks read the current
 * profile and the channel map from BackendProxy's shared instance, so their answers reflect what
 * that proxy holds at the moment of the call.
 */
package qa.ooredoo.ooredootv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

/**
 * Model class for global usage
 * Singleton design pattern
 */
public class Model {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same menu and language state.
     */
    private static Model instance = new Model();
    private boolean mRTL;
    private JSONArray mStandardMenu, mMenuData, mProfileMenu;
    private JSONObject mMenuObject;
    private JSONObject mAllLanguages;

    private JSONArray mSettingsData;

    public static Model getInstance() {
        return instance;
    }

    public void Model() {
        init();
    }

    protected void init() {
        mStandardMenu = null;
    }

    public void setMenuObject(JSONObject menuObject) {
        mMenuObject = menuObject;
    }

    /**
     * Returns null when no menu object has been set, when the key is absent, or when the value
     * under the key is not a JSON object.
     */
    public JSONObject getMenuObject(String s) {
        if (mMenuObject != null && mMenuObject.has(s)) {
            return mMenuObject.optJSONObject(s);
        }
        return null;
    }

    /**
     * Flattens the options into one list: a new profile entry first, then each top-level option
     * followed directly by its children. For example, options A with sub_menu [a1, a2] and B with
     * an empty sub_menu give [profile, A, a1, a2, B].
     */
    public void setMenuData(JSONArray options) {
        // options must be non-null, and each element must be a JSON object, because o is
        // dereferenced below without a check.
        int size = options.length();
        mMenuData = new JSONArray();
        ProfileModel pf = new ProfileModel();
        pf.setupNewProfile();

        JSONHelper.put(mMenuData, pf.getProfileValueObject());
        for (int i = 0; i < size; i++) {
            JSONObject o = options.optJSONObject(i);
            JSONObject item = new JSONObject();

            JSONHelper.put(item, "name", D.localize(o.optString("id")));
            JSONHelper.put(item, "id", o.optString("id"));
            JSONHelper.put(item, "icon", o.optString("icon"));
            JSONHelper.put(mMenuData, item);

            // Options without a sub_menu key add only their own entry; children are tagged with
            // parentView so the flat list still records their parent.
            if (o.has("sub_menu")) {
                JSONArray subOptions = o.optJSONArray("sub_menu");
                int c = subOptions.length();
                // A top-level option with an empty sub_menu marks itself with a separator; in the
                // example above this is B.
                if (c == 0) {
                    JSONHelper.put(item, "enableSeparator", true);
                }
                for (int j = 0; j < c; j++) {
                    JSONObject sub = new JSONObject();
                    JSONObject subItem = subOptions.optJSONObject(j);
                    JSONArray subSubOptions = subItem.optJSONArray("sub_menu");
                    JSONHelper.put(sub, "parentView", o.optString("id"));
                    JSONHelper.put(sub, "name", D.localize(subItem.optString("id")));
                    JSONHelper.put(sub, "id", subItem.optString("id"));
                    // Grandchildren are carried along as a nested array on the child rather than
                    // being flattened into the list.
                    JSONHelper.put(sub, "sub_menu", subSubOptions);
                    // The last child of every option except the final one gets a separator; in the
                    // example above a2 is marked, because i = 0 is below size - 1 = 1.
                    if (i < size - 1 && j == c - 1) {
                        JSONHelper.put(sub, "enableSeparator", true);
                    }
                    JSONHelper.put(mMenuData, sub);
                }
            }
        }
    }

    public JSONObject getData(String id) {
        if (mMenuData != null) {
            mMenuData.length();
        }
        return null;
    }

    public JSONArray getMenuData() {
        return mMenuData;
    }

    /**
     * A guest counts as logged in. Any other user needs both a current profile and a loaded global
     * channel map.
     */
    public Boolean isLoggedIn() {
        if (isGuestUser()) {
            return true;
        }
        ProfileModel profileModel = BackendProxy.getInstance().currentProfile;
        return profileModel != null && BackendProxy.getInstance().mChannelsManager.mBoxGlobalChannelsMap != null;
    }

    public boolean isGuestUser() {
        ProfileModel profileModel = BackendProxy.getInstance().currentProfile;
        return profileModel != null && profileModel.mIsGuestUser;
    }

    public boolean isCurrentProfile(String F_id) {
        ProfileModel profileModel = BackendProxy.getInstance().currentProfile;
        // isLoggedIn returns true only when currentProfile is non-null, so the getId call below
        // relies on this check having passed.
        if (isLoggedIn()) {
            String id = profileModel.getId();
            if (id != null && F_id != null) {
                return id.equals(F_id);

            }
        }
        return false;
    }

    public JSONArray getDrawerData() {
        return getMenuData();
    }

    /**
     * Does nothing unless the menu has been built and the user counts as logged in. The non-null
     * profile that isLoggedIn guarantees is what makes the getProfileValueObject call safe.
     */
    public void refreshMenuData() {
        if (mMenuData != null && mMenuData.length() > 0) {
            if (isLoggedIn()) {
                int totalLength = mMenuData.length();
                JSONArray newMenuData = new JSONArray();

                JSONObject newProfileObject = BackendProxy.getInstance().currentProfile.getProfileValueObject();
                newMenuData.put(newProfileObject);

                // Starts at 1 to drop the old profile entry at index 0; every later entry is
                // copied over unchanged.
                for (int iterator = 1; iterator < totalLength; iterator++) {
                    JSONObject menuObject = mMenuData.optJSONObject(iterator);
                    newMenuData.put(menuObject);
                }
                mMenuData = newMenuData;
            }
        }
    }

    public void setAllLanguages(JSONObject obj) {
        mAllLanguages = obj;
    }

    public JSONObject getAllLanguages() {
        return mAllLanguages;
    }
}
