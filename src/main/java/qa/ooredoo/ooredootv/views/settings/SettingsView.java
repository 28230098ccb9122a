/*
 * Builds the settings screen: a scrollable vertical list of choice filters and action rows, whose
 * selections are seeded from the signed-in profile and written back through the backend. init
 * creates the views and wires tap handlers that push sub-screens or post notifications, then calls
 * setupFilters and layoutSubViews; viewWillAppear clears and re-seeds the filters each time the
 * screen shows. saveSettings calls checkFilters to copy filter choices onto mCurrentProfile, then
 * sends that profile to the backend if anything changed or the PIN screen asked for a save. The
 * parental choice is kept per profile id in local storage instead of on the profile, and is
 * written as soon as it is selected.
 */
package qa.ooredoo.ooredootv.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;
import qa.ooredoo.ooredootv.views.universe.epg.epgOptions.ManageListView;

public class SettingsView extends UIComponent implements BaseMenuView.BaseMenuDelegate {

    /**
     * Receives didUpdateSettings after a save round-trip; when null, the result is dropped.
     */
    public SettingsDelegate mSettingsDelegate;

    /**
     * Working profile that the filters and the PIN screen edit, and that saveSettings sends as-is.
     * init sets it from clone() of the backend's current profile; if it is still null, the
     * selection getters and checkFilters fill it with the backend profile itself.
     */
    protected ProfileModel mCurrentProfile;
    
    /**
     * Pending editProfile request. It is non-null only between saveSettings and its callback, and
     * is aborted if the screen disappears first.
     */
    protected URLLoader mSaveTask;
    
    protected NestedScrollView mScrollView;
    
    protected LinearLayout mContainer;
    
    protected REDFilterComponent mLanguageFilter, mSubtitleFilter, mPurchaseFilter, mParentalControl;
    
    protected REDSelectableItem mEditPinButton, mManageListButton, mAboutButton, mLogoutButton, mSubscriptionsButton;
    
    /**
     * Created on the first tap of the manage-list row and reused on later taps.
     */
    protected ManageListView mManageListView;
    
    /**
     * Option lists built on first use and cached; mLanguagesArray backs both the language and the
     * subtitle filters.
     */
    protected JSONArray mLanguagesArray, mSubtitlesArray, mPurchaseArray, mParentalArray;
    
    /**
     * Set through the edit-PIN screen's delegate so that saveSettings sends the profile even when
     * checkFilters finds no filter change; cleared as soon as a save starts.
     */
    protected boolean mShouldSaveChanges;
    
    public SettingsView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context)
    {
        super.init(context);

        // Without a backend profile, mCurrentProfile stays null here and is filled later by the
        // selection getters or by checkFilters.
        if(BackendProxy.getInstance().currentProfile != null)
        {
            mCurrentProfile = BackendProxy.getInstance().currentProfile.clone();
        }

        mScrollView = new NestedScrollView(context);
        addView(mScrollView);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mContainer);

        mLanguageFilter = new REDFilterComponent(context);
        mSubtitleFilter = new REDFilterComponent(context);
        mPurchaseFilter = new REDFilterComponent(context);

        mEditPinButton = new REDSelectableItem(context);
        applyFont(mEditPinButton.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
        mEditPinButton.setText(localize("edit_pin"));

        // The anonymous listeners below need this view as their delegate, and inside them plain
        // this would refer to the listener.
        final SettingsView self = this;
        mEditPinButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                EditPinView editPinView = new EditPinView(context);
                editPinView.setProfileModel(mCurrentProfile);

                // Lets the PIN screen flag that its edits to mCurrentProfile must be sent on the
                // next saveSettings call.
                editPinView.mChangesDelegate = new ApplyChangesDelegate() {
                    @Override
                    public void shouldSaveSettings(boolean v) {
                        mShouldSaveChanges = v;
                    }
                };

                editPinView.mDelegate = self;
                pushComponent(editPinView, true);
            }
        });

        mManageListButton = new REDSelectableItem(context);
        applyFont(mManageListButton.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
        mManageListButton.setText(localize("manage_list"));

        mManageListButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {

                if(mManageListView == null)
                {
                    mManageListView = new ManageListView(getContext());
                }

                mManageListView.reset();
                mManageListView.mDelegate = self;
                pushComponent(mManageListView, true);
            }
        });

        mSubscriptionsButton = new REDSelectableItem(context);
        mSubscriptionsButton.setText(localize("subscriptions"));
        mSubscriptionsButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                // Post notification
                NotificationCenter.postNotification("OPEN_SUBSCRIPTIONS");
            }
        });

        // Parental control filter
        mParentalControl = new REDFilterComponent(context);
        // mContainer receives, in order, the parental filter, then the about row, then the logout
        // row.
        mContainer.addView(mParentalControl);

        mAboutButton = new REDSelectableItem(context);
        mAboutButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                AboutView aboutView = new AboutView(getContext());
                pushComponent(aboutView, true);
            }
        });
        mAboutButton.setText(localize("about"));
        applyFont(mAboutButton.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
        mContainer.addView(mAboutButton);


        // Logout button
        mLogoutButton = new REDSelectableItem(context);
        applyFont(mLogoutButton.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
        mLogoutButton.setText(localize("log_out"));
        mLogoutButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                // requestClose posts CLOSE_SETTINGS before LOGOUT is posted, so listeners see the
                // settings close ahead of the logout.
                requestClose();
                NotificationCenter.postNotification("LOGOUT");
            }
        });
        mContainer.addView(mLogoutButton);


        setupFilters();
        layoutSubViews();
    }

    @Override
    public void viewWillAppear(Boolean animated)
    {
        setBackgroundColor(D.colors.INFO_VIEW_BG);
        mNavigationView.setNavigationBarSkin(D.colors.INFO_VIEW_BG);

        mNavigationView.mNavigationBar.hideSeparator();

        // The bar is cleared and then shows only the close button, with an empty title.
        mNavigationView.hideAll();
        mNavigationView.setTitle("");
        mNavigationView.showCloseButton();

        // Clearing before setupFilters drops any selection left from the last visit, so the
        // filters again show what the profile holds.
        deselectAll();
        setupFilters();
    }

    @Override
    public void viewWillDisappear(Boolean animated)
    {
        super.viewWillDisappear(animated);

        if(mSaveTask != null)
        {
            mSaveTask.abort();
            mSaveTask = null;
        }
    }

    @Override
    public void onNavBarClick(int itemIndex, JSONObject data)
    {
        super.onNavBarClick(itemIndex, data);

        // Besides the base handling, nav item index 11 also posts CLOSE_SETTINGS.
        if (itemIndex == 11)
        {
            NotificationCenter.postNotification("CLOSE_SETTINGS");
        }
    }
    
    /**
     * Language options: English with value "en", then Arabic with value "ar", both with localized
     * names. The subtitle filter uses this list too, so its values are also these short codes.
     */
    private JSONArray getLanguages()
    {
        if(mLanguagesArray != null)
            return mLanguagesArray;

        JSONArray result = new JSONArray();

        JSONObject obj1 = new JSONObject();
        JSONHelper.put(obj1, "name", localize("en"));
        JSONHelper.put(obj1, "value", "en");
        JSONHelper.put(result, obj1);

        JSONObject obj2 = new JSONObject();
        JSONHelper.put(obj2, "name", localize("ar"));
        JSONHelper.put(obj2, "value", "ar");
        JSONHelper.put(result, obj2);

        mLanguagesArray = result;

        return mLanguagesArray;
    }
    
    private void applyFonts()
    {
        applyFont(mEditPinButton.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
        applyFont(mManageListButton.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
        applyFont(mLogoutButton.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);
    }

    /**
     * Same shape as getLanguages, but the values are the profile's codes "ENGLISH" and "ARABIC".
     */
    private JSONArray getAllSubtitles()
    {
        if(mSubtitlesArray != null)
            return mSubtitlesArray;

        JSONArray result = new JSONArray();

        JSONObject obj1 = new JSONObject();
        JSONHelper.put(obj1, "name", localize("en"));
        JSONHelper.put(obj1, "value", "ENGLISH");
        JSONHelper.put(result, obj1);

        JSONObject obj2 = new JSONObject();
        JSONHelper.put(obj2, "name", localize("ar"));
        JSONHelper.put(obj2, "value", "ARABIC");
        JSONHelper.put(result, obj2);

        mSubtitlesArray = result;

        return mSubtitlesArray;
    }
    
    /**
     * Turns the profile's first subtitle code into a one-item selection in the short-code form the
     * filter uses, e.g. "ARABIC" becomes {name: localized "ar", value: "ar"}. "NONE" yields an
     * empty array, so nothing is selected; any other code passes through as the value with the
     * English label.
     */
    private JSONArray getSelectedSubtitles()
    {
        JSONArray result = new JSONArray();

        if(mCurrentProfile == null)
        {
            // Falls back to the backend's own profile object, so later setters in checkFilters act
            // on that object directly.
            mCurrentProfile = BackendProxy.getInstance().currentProfile;
        }

        if(mCurrentProfile != null)
        {
            JSONObject obj1 = new JSONObject();

            String lang = mCurrentProfile.getSubtitles1();
            String subtitle = localize("en");

            switch (lang) {
                case "NONE": // none
                    // empty
                    return result;
                case "ARABIC": // arabic
                    subtitle = localize("ar");
                    lang = "ar";
                    break;
                case "ENGLISH": // english
                    subtitle = localize("en");
                    lang = "en";
                    break;
            }

            JSONHelper.put(obj1, "name", subtitle);
            JSONHelper.put(obj1, "value", lang);
            result.put(obj1);
        }
        else
        {
            // Default is English
            
            JSONArray allLangs = getLanguages();
            
            if(allLangs != null && allLangs.length() > 0)
                JSONHelper.put(result, allLangs.optJSONObject(0));
        }

        return result;
    }
    
    /**
     * Same mapping as getSelectedSubtitles, applied to the profile's first audio code.
     */
    private JSONArray getSelectedLanguage()
    {
        JSONArray result = new JSONArray();

        if(mCurrentProfile == null)
        {
            mCurrentProfile = BackendProxy.getInstance().currentProfile;
        }

        if(mCurrentProfile != null)
        {
            JSONObject obj1 = new JSONObject();

            String lang = mCurrentProfile.getAudio1();
            String subtitle = localize("en");

            switch (lang) {
                case "NONE": // none
                    // empty
                    return result;
                case "ARABIC": // arabic
                    subtitle = localize("ar");
                    lang = "ar";
                    break;
                case "ENGLISH": // english
                    subtitle = localize("en");
                    lang = "en";
                    break;
            }

            JSONHelper.put(obj1, "name", subtitle);
            JSONHelper.put(obj1, "value", lang);
            result.put(obj1);
        }
        else
        {
            // Default is English

            JSONArray allLangs = getLanguages();

            if(allLangs != null && allLangs.length() > 0)
                JSONHelper.put(result, allLangs.optJSONObject(0));
        }

        return result;
    }
    
    /**
     * Reads the backend's current profile directly, not mCurrentProfile, and uses its on-demand
     * PIN text and value as the single selected item.
     */
    private JSONArray getSelectedPurchase()
    {
        JSONArray result = new JSONArray();

        ProfileModel profile = BackendProxy.getInstance().currentProfile;

        if(profile != null)
        {
            String pinValue = profile.getOnDemandPinValue();
            String pinText = profile.getOnDemandPinText();

            JSONObject obj = new JSONObject();
            JSONHelper.put(obj, "name", pinText);
            JSONHelper.put(obj, "value", pinValue);

            JSONHelper.put(result, obj);
        }
        else
        {
            // Default is No
            // Means value = 0
            JSONArray allItems = getPurchaseArray();

            // Index 1 of getPurchaseArray is the "no" entry with value "0"; the length check
            // guards that index.
            if(allItems != null && allItems.length() > 1)
                JSONHelper.put(result, allItems.optJSONObject(1));
        }

        return result;
    }

    /**
     * Local storage holds one JSON object under "parent_control" that maps a profile id to a
     * setting value, e.g. {"p1":"1"}; this method merges one entry into it. If the stored text
     * parses to null, nothing is written.
     */
    private void saveParentalSetting(String profileId, String settingValue)
    {
        String localSetting = LocalStorage.getString("parent_control");

        JSONObject parentalSetting = localSetting == null ? new JSONObject() : JSONHelper.parse(localSetting);

        JSONHelper.put(parentalSetting, profileId, settingValue);

        if(parentalSetting != null)
            LocalStorage.setString("parent_control", parentalSetting.toString());
    }

    /**
     * Returns null when there is no profile, and otherwise a selection of zero or one item for the
     * current profile id.
     */
    private JSONArray getSelectedParental()
    {
        JSONArray result = new JSONArray();

        if(BackendProxy.getInstance().currentProfile == null)
        {
            return null;
        }

        String localSetting = LocalStorage.getString("parent_control");

        String profileId = BackendProxy.getInstance().currentProfile.getId();

        JSONObject obj = new JSONObject();

        // When nothing is stored yet, "no" is selected and "0" is persisted for this profile, so
        // the next read finds it.
        if(localSetting == null)
        {
            // Default is "no"
            JSONHelper.put(obj, "name", localize("no"));
            JSONHelper.put(obj, "value", "0");
            JSONHelper.put(result, obj);

            // Then save the default
            saveParentalSetting(profileId, "0");
        }
        else
        {
            JSONObject fullData = JSONHelper.parse(localSetting);
            // A stored object without this profile's id, or with an empty value, gives an empty
            // selection, and no default is written in that case.
            if(fullData != null && fullData.has(profileId))
            {
                String value = fullData.optString(profileId);

                if(!value.isEmpty())
                {
                    // Any value other than "0" gets the "yes" label, e.g. "1".
                    boolean isNo = value.equals("0");
                    JSONHelper.put(obj, "name", localize(isNo ? "no" : "yes"));
                    JSONHelper.put(obj, "value", value);

                    JSONHelper.put(result, obj);
                }
            }
        }

        return result;
    }
    
    /**
     * Order matters: index 0 is yes/"1" and index 1 is no/"0", which the fallback in
     * getSelectedPurchase relies on.
     */
    private JSONArray getPurchaseArray()
    {
        if(mPurchaseArray == null)
        {
            mPurchaseArray = new JSONArray();

            JSONObject obj1 = new JSONObject();
            JSONHelper.put(obj1, "name", localize("yes"));
            JSONHelper.put(obj1, "value", "1");
            JSONHelper.put(mPurchaseArray, obj1);

            JSONObject obj2 = new JSONObject();
            JSONHelper.put(obj2, "name", localize("no"));
            JSONHelper.put(obj2, "value", "0");
            JSONHelper.put(mPurchaseArray, obj2);
        }

        return mPurchaseArray;
    }

    /**
     * The same yes/"1", no/"0" options, cached separately for the parental filter.
     */
    private JSONArray getParentalArray()
    {
        if(mParentalArray == null)
        {
            mParentalArray = new JSONArray();

            JSONObject obj1 = new JSONObject();
            JSONHelper.put(obj1, "name", localize("yes"));
            JSONHelper.put(obj1, "value", "1");
            JSONHelper.put(mParentalArray, obj1);

            JSONObject obj2 = new JSONObject();
            JSONHelper.put(obj2, "name", localize("no"));
            JSONHelper.put(obj2, "value", "0");
            JSONHelper.put(mParentalArray, obj2);
        }

        return mParentalArray;
    }
    
    /**
     * Sets each filter's cell size, title, options and current selection. It runs from init and
     * again on every viewWillAppear, so it must tolerate being repeated. Language and subtitle
     * cells are 100 by 40 dp.
     */
    protected void setupFilters() {

        Point csize = new Point(dpToPx(100), dpToPx(40));

        // Language
        {
            mLanguageFilter.setCellSize(csize);
            mLanguageFilter.setTitle(localize("language"));
            mLanguageFilter.setDataArray(getLanguages());

            JSONArray selectedItems = getSelectedLanguage();
            mLanguageFilter.setSelectedItems(selectedItems);
        }

        // Subtitles
        {
            mSubtitleFilter.setCellSize(csize);
            mSubtitleFilter.setTitle(localize("subtitle"));
            mSubtitleFilter.setDataArray(getLanguages());

            JSONArray selectedItems = getSelectedSubtitles();
            mSubtitleFilter.setSelectedItems(selectedItems);
        }

        // Purchase and parental filters use 60 by 60 dp cells laid out in a horizontal row.
        Point csize2 = new Point(dpToPx(60), dpToPx(60));

        // Purchase
        {
            mPurchaseFilter.setListOrientation(LinearLayout.HORIZONTAL);
            mPurchaseFilter.centerLabels(true);
            mPurchaseFilter.setCellSize(csize2);
            mPurchaseFilter.setTitle(localize("purchase_pin"));
            mPurchaseFilter.setDataArray(getPurchaseArray());

            JSONArray selectedItems = getSelectedPurchase();
            mPurchaseFilter.setSelectedItems(selectedItems);
        }

        // Parental
        {
            mParentalControl.setListOrientation(LinearLayout.HORIZONTAL);
            mParentalControl.centerLabels(true);
            mParentalControl.setCellSize(csize2);
            mParentalControl.setTitle(localize("parental_control"));
            mParentalControl.setDataArray(getParentalArray());

            JSONArray selectedItems = getSelectedParental();
            mParentalControl.setSelectedItems(selectedItems);
            mParentalControl.mAskForPin = true;
            mParentalControl.mCloseOnSelection = true;

            // The delegate is replaced on every call. The chosen parental value goes straight to
            // local storage for the current profile and does not pass through saveSettings.
            mParentalControl.mDelegate = new REDFilterComponent.FilterDelegate() {
                @Override
                public void onSelectionEnded(JSONArray selectedItems) {

                    if(selectedItems != null && selectedItems.length() > 0)
                    {
                        JSONObject item = selectedItems.optJSONObject(0);

                        if(item != null && item.has("value"))
                        {
                            String value = item.optString("value");
                            // Needs the backend to still have a current profile when a choice is
                            // made.
                            saveParentalSetting(BackendProxy.getInstance().currentProfile.getId(), value);
                        }
                    }
                }
                @Override
                public void onSelectionDismissed() {
                    // N/A
                }
            };
        }
    }

    /**
     * Runs before setupFilters in viewWillAppear, so the stored selections are applied to cleared
     * filters.
     */
    protected void deselectAll() {
        mLanguageFilter.deselectAll();
        mSubtitleFilter.deselectAll();
        mPurchaseFilter.deselectAll();
        mParentalControl.deselectAll();
    }

    protected void layoutSubViews()
    {
        // Sizes are in dp: a row height of 50, spacing of 15 and a left inset of 10.
        int buttonHeight = dpToPx(50);
        dpToPx(215);
        int spacing = dpToPx(15);
        int startX = dpToPx(10);

        // Root layout
        FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The root view is offset below the navigation bar by D.NAV_BAR_HEIGHT.
        rootLayout.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
        setLayoutParams(rootLayout);

        // ScrollView layout
        FrameLayout.LayoutParams scrollViewLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(scrollViewLayout);

        // Content layout
        FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setMargins(spacing, 0, 0, 0);
        mContainer.setLayoutParams(contentLayout);

        // Language filter layout
        LinearLayout.LayoutParams languageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        languageLayout.setMargins(startX, 0, 0, 0);
        mLanguageFilter.setLayoutParams(languageLayout);

        // Parental filter layout
        LinearLayout.LayoutParams parentalLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentalLayout.setMargins(startX, 0, 0, 0);
        mParentalControl.setLayoutParams(parentalLayout);

        // Subtitle and purchase filter layout
        LinearLayout.LayoutParams subtitleLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayout.setMargins(startX, spacing, 0, 0);
        mSubtitleFilter.setLayoutParams(subtitleLayout);
        // The subtitle and purchase filters share one LayoutParams object, so any change to it
        // affects both.
        mPurchaseFilter.setLayoutParams(subtitleLayout);

        // Edit PIN layout
        LinearLayout.LayoutParams editPinLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        editPinLayout.setMargins(0, spacing, spacing, 0);
        mEditPinButton.setTextGravity(Gravity.LEFT);
        mEditPinButton.setLayoutParams(editPinLayout);

        // About layout
        LinearLayout.LayoutParams aboutLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        aboutLayout.setMargins(0, spacing, spacing, 0);
        mAboutButton.setTextGravity(Gravity.LEFT);
        mAboutButton.setLayoutParams(aboutLayout);

        // Manage list layout
        LinearLayout.LayoutParams manageListLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        manageListLayout.setMargins(0, spacing, 0, 0);
        mManageListButton.setLayoutParams(manageListLayout);


        // The subscriptions row shares the manage-list LayoutParams object.
        mSubscriptionsButton.setLayoutParams(manageListLayout);

        // About layout
        LinearLayout.LayoutParams rectAboutLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        rectAboutLayout.setMargins(0, spacing, 0, 0);
        // This replaces the aboutLayout params set above, so the about row ends up with
        // wrap-content width and no right margin.
        mAboutButton.setLayoutParams(rectAboutLayout);

        // Logout layout
        LinearLayout.LayoutParams logoutLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        logoutLayout.setMargins(0, spacing, 0, 0);
        mLogoutButton.setLayoutParams(logoutLayout);
    }
    
    /**
     * checkFilters sits on the left of ||, so it always runs and copies filter choices onto
     * mCurrentProfile before the flag is checked. Swapping the operands would skip that copy
     * whenever the PIN screen had set the flag.
     */
    public void saveSettings()
    {
        boolean hasChanges = checkFilters() || mShouldSaveChanges;

        if(!hasChanges)
            return;

        mShouldSaveChanges = false;

        // This loader is hidden again in the request callback.
        NotificationCenter.postNotification("SHOW_NATIVE_LOADER");

        mSaveTask = BackendProxy.getInstance().mProfilesManager.editProfile(mCurrentProfile, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                mSaveTask = null;

                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");

                // The callback may arrive off the UI thread, so the delegate call is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result counts as failure.
                        if(mSettingsDelegate != null)
                            mSettingsDelegate.didUpdateSettings(result != null);
                    }
                });
            }
        });
    }

    /**
     * Copies the first selected subtitle, language and purchase items onto mCurrentProfile,
     * converting "en"/"ar" back to "ENGLISH"/"ARABIC", and returns true if any field differed.
     * Example: with profile audio "ENGLISH" and the language filter on "ar", audio becomes
     * "ARABIC" and the result is true. An empty filter selection leaves that field alone, and with
     * no profile the method returns false.
     */
    protected boolean checkFilters() {

        JSONArray subtitlesSelections = mSubtitleFilter.getSelectedItems();

        if(mCurrentProfile == null)
        {
            mCurrentProfile = BackendProxy.getInstance().currentProfile;
        }

        if(mCurrentProfile == null)
            return false;

        boolean changed = false;

        // Subtitle selection
        {
            if(subtitlesSelections != null && subtitlesSelections.length() > 0)
            {
                JSONObject item = subtitlesSelections.optJSONObject(0);

                if(item != null)
                {
                    String subValue = item.optString("value");

                    // Values other than "en" or "ar" are stored unchanged.
                    if(subValue.equals("en"))
                        subValue = "ENGLISH";

                    if(subValue.equals("ar"))
                        subValue = "ARABIC";

                    String currentSub1 = mCurrentProfile.getSubtitles1();

                    // A null subtitle code on the profile is left as it is, even when a choice was
                    // made.
                    if(currentSub1 != null)
                    {
                        if(!currentSub1.equals(subValue))
                        {
                            mCurrentProfile.setSubtitles1(subValue);
                            changed = true;
                        }
                    }

                }
            }
        }

        JSONArray languageSelections = mLanguageFilter.getSelectedItems();

        // Language selection
        {
            if(languageSelections != null && languageSelections.length() > 0)
            {
                JSONObject item = languageSelections.optJSONObject(0);

                if(item != null)
                {
                    String subValue = item.optString("value");

                    if(subValue.equals("en"))
                        subValue = "ENGLISH";

                    if(subValue.equals("ar"))
                        subValue = "ARABIC";

                    String currentAudio = mCurrentProfile.getAudio1();

                    if(!currentAudio.equals(subValue))
                    {
                        mCurrentProfile.setAudio1(subValue);
                        changed = true;
                    }
                }
            }
        }

        JSONArray purchaseSelections = mPurchaseFilter.getSelectedItems();

        // Purchase pin selection
        {
            if(purchaseSelections != null && purchaseSelections.length() > 0)
            {
                JSONObject item = purchaseSelections.optJSONObject(0);

                if(item != null)
                {
                    String purchaseValue = item.optString("value");

                    String currentPurchasePinValue = mCurrentProfile.getOnDemandPinValue();

                    // Purchase values "1"/"0" are compared and stored as-is, with no mapping.
                    if(!currentPurchasePinValue.equals(purchaseValue))
                    {
                        mCurrentProfile.setOnDemandPin(purchaseValue);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Closes the screen by posting CLOSE_SETTINGS; the logout handler goes through this too.
     */
    @Override
    public void requestClose()
    {
        NotificationCenter.postNotification("CLOSE_SETTINGS");
    }

    /**
     * Required by BaseMenuDelegate; it does nothing here, like filterWithTime below.
     */
    @Override
    public void filterChannels(JSONArray channels) {
        // N/A
    }

    @Override
    public void filterWithTime(JSONObject selectedTime) {
        // N/A
    }

    /**
     * success is true when editProfile's callback received a non-null result.
     */
    public interface SettingsDelegate
    {
        void didUpdateSettings(boolean success);
    }

    /**
     * Implemented inline in init for the edit-PIN screen; true marks the profile to be sent on the
     * next save.
     */
    public interface ApplyChangesDelegate
    {
        void shouldSaveSettings(boolean shouldSave);
    }

}
