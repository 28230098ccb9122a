/*
 * Builds and submits a form for a new viewing profile: a username field, two masked PIN fields and
 * seven option pickers stacked in a scroll view, with a create button pinned below. init creates
 * the widgets and fills each picker's mDataArray with name/value JSON objects in initPickersData.
 * Only after that does setDefaultData seed each picker from its first entry, because it reads
 * those arrays. viewWillAppear sets up the navigation bar, hands it to every picker and applies
 * layout. A tap on create validates the input, builds a ProfileModel from the fields and picker
 * selections, sends it to the profiles manager and reports the reply in a popup.
 */
package qa.ooredoo.ooredootv.views.profiles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.components.REDPickerCell;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class AddProfileView extends UniverseBase {

    /**
     * Protected so that EditProfileView can read these pickers and fill them from a stored
     * profile.
     */
    protected REDPickerCell mType;
    protected REDPickerCell mQuota;
    protected REDPickerCell mAudio1;
    protected REDPickerCell mAudio2;
    protected REDPickerCell mLanguage;
    protected REDPickerCell mSubtitle1;
    protected REDPickerCell mSubtitle2;

    protected REDEditText mUsername;
    protected REDEditText mPinCode;
    protected REDEditText mConfirmPinCode;

    /**
     * Holds the same seven pickers, in the order initPickersData appends them; viewWillAppear
     * walks it to give each picker the navigation view.
     */
    protected ArrayList<REDPickerCell> mPickersList;

    private REDButton mCreateProfile;
    private ScrollView mScrollView;

    public AddProfileView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mScrollView = new ScrollView(context);
        mCreateProfile = new REDButton(context);
        mCreateProfile.setText(localize("create_profile"));

        // Must exist before initPickersData runs, since that method appends to it.
        mPickersList = new ArrayList<>();

        mUsername = new REDEditText(context);
        mUsername.setHint(localize("username"));
        mPinCode = new REDEditText(context);
        mPinCode.setHint(localize("pin"));
        mPinCode.setSecureField();
        mConfirmPinCode = new REDEditText(context);
        mConfirmPinCode.setHint(localize("confirm_pin"));
        mConfirmPinCode.setSecureField();
        mType = new REDPickerCell(context);
        mQuota = new REDPickerCell(context);
        mAudio1 = new REDPickerCell(context);
        mAudio2 = new REDPickerCell(context);
        mLanguage = new REDPickerCell(context);
        mSubtitle1 = new REDPickerCell(context);
        mSubtitle2 = new REDPickerCell(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(mUsername);
        linearLayout.addView(mPinCode);
        linearLayout.addView(mConfirmPinCode);
        linearLayout.addView(mType);
        linearLayout.addView(mQuota);
        linearLayout.addView(mAudio1);
        linearLayout.addView(mAudio2);
        linearLayout.addView(mLanguage);
        linearLayout.addView(mSubtitle1);
        linearLayout.addView(mSubtitle2);

        mScrollView.addView(linearLayout);

        // The order matters: setDefaultData reads element 0 of each mDataArray, so the arrays must
        // be filled first. In an EditProfileView this call dispatches to that class's override.
        initPickersData();
        setDefaultData();

        this.addView(mScrollView);
        this.addView(mCreateProfile);

        initCreateProfileListener();
    }

    @Override
    public void viewWillAppear(Boolean isAnimated) {
        super.viewWillAppear(isAnimated);

        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showSearch();
        mNavigationView.showTitle();
        mNavigationView.setTitle(localize("add_profile"));

        // mPickersList is filled during init, so by now it holds all seven pickers.
        for (int i = 0; i < mPickersList.size(); i++)
            mPickersList.get(i).mNavigationView = mNavigationView;

        mUsername.setValue(mUsername.getValue());
        mPinCode.setValue(mPinCode.getValue());
        mConfirmPinCode.setValue(mConfirmPinCode.getValue());

        // Layout params are rebuilt on every appearance; EditProfileView's override of layoutView
        // also places its own buttons here.
        layoutView();
    }

    protected void layoutView() {
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants.
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        FrameLayout.LayoutParams scrollLP = new FrameLayout.LayoutParams(-1, -1);
        scrollLP.leftMargin = scrollLP.rightMargin = dpToPx(20);
        scrollLP.topMargin = dpToPx(50);
        // The create button is 40dp tall with a 10dp bottom margin, so it fills the bottom 50dp; a
        // 60dp bottom margin ends the scroll area 10dp above the button.
        scrollLP.bottomMargin = dpToPx(60); //bottom margin
        mScrollView.setLayoutParams(scrollLP);

        FrameLayout.LayoutParams createProfileLP = new FrameLayout.LayoutParams(-1, dpToPx(40));
        createProfileLP.gravity = Gravity.CENTER | Gravity.BOTTOM;
        createProfileLP.leftMargin = createProfileLP.rightMargin = dpToPx(20);
        createProfileLP.bottomMargin = dpToPx(10);
        mCreateProfile.setLayoutParams(createProfileLP);

        //Linear layout child params
        LinearLayout.LayoutParams inputFieldsLP = new LinearLayout.LayoutParams(-1, dpToPx(50));
        inputFieldsLP.bottomMargin = dpToPx(15);
        // One params object is shared by the three text fields, so a change to it applies to all
        // of them; each field gets a 15dp gap below it.
        mUsername.setLayoutParams(inputFieldsLP);
        mPinCode.setLayoutParams(inputFieldsLP);
        mConfirmPinCode.setLayoutParams(inputFieldsLP);

        // The pickers get the same 50dp height but no bottom margin, so they sit flush one under
        // another.
        LinearLayout.LayoutParams pickerCellsLP = new LinearLayout.LayoutParams(-1, dpToPx(50));
        mType.setLayoutParams(pickerCellsLP);
        mQuota.setLayoutParams(pickerCellsLP);
        mAudio1.setLayoutParams(pickerCellsLP);
        mAudio2.setLayoutParams(pickerCellsLP);
        mLanguage.setLayoutParams(pickerCellsLP);
        mSubtitle1.setLayoutParams(pickerCellsLP);
        mSubtitle2.setLayoutParams(pickerCellsLP);
    }

    private void initPickersData() {
        mType.setLineVisibility(false, true);
        mQuota.setLineVisibility(false, true);
        mAudio1.setLineVisibility(false, true);
        mAudio2.setLineVisibility(false, true);
        mLanguage.setLineVisibility(false, true);
        mSubtitle1.setLineVisibility(false, true);
        mSubtitle2.setLineVisibility(false, true);

        //TYPE array data
        JSONArray typeArray = new JSONArray();
        String names[] = { localize("adult"), localize("child") };
        // Values pair by index with the names above, so adult is sent as "1" and child as "4".
        String values[] = { "1", "4" };
        addObjects(typeArray, names, values);

        mType.mDataArray = typeArray;

        //QUOTA array data
        JSONArray quotaArray = new JSONArray();
        names = new String[] { localize("qar_0"),
                localize("qar_50"),
                localize("qar_100"),
                localize("qar_150"),
                localize("qar_200"),
                localize("qar_unlimited") };
        // Parallel to the names: "-1" is the value for the unlimited quota option.
        values = new String[] { "0", "50", "100", "150", "200", "-1" };
        addObjects(quotaArray, names, values);

        mQuota.mDataArray = quotaArray;

        //AUDIO arrays data
        names = new String[] { localize("none"),
                localize("english"),
                localize("arabic") };
        // These audio names and values stay in the shared locals until the subtitle pickers use
        // them below; the language section uses its own arrays so it does not overwrite them.
        values = new String[] { "NONE", "ENGLISH", "ARABIC" };

        JSONArray audio1Array = new JSONArray();
        addObjects(audio1Array, names, values);
        mAudio1.mDataArray = audio1Array;

        // Each picker gets its own JSONArray, even when its options match another picker's.
        JSONArray audio2Array = new JSONArray();
        addObjects(audio2Array, names, values);
        mAudio2.mDataArray = audio2Array;

        //Language
        String langNames[] = { localize("english"),
                localize("arabic") };
        String langValues[] = { "1", "2" };

        JSONArray langArray = new JSONArray();
        addObjects(langArray, langNames, langValues);
        mLanguage.mDataArray = langArray;

        //Subtitles use the same options as audio
        JSONArray subtitles1Array = new JSONArray();
        addObjects(subtitles1Array, names, values);
        mSubtitle1.mDataArray = subtitles1Array;

        JSONArray subtitles2Array = new JSONArray();
        addObjects(subtitles2Array, names, values);
        mSubtitle2.mDataArray = subtitles2Array;

        //add pickers to array
        mPickersList.add(mType);
        mPickersList.add(mQuota);
        mPickersList.add(mAudio1);
        mPickersList.add(mAudio2);
        mPickersList.add(mLanguage);
        mPickersList.add(mSubtitle1);
        mPickersList.add(mSubtitle2);
    }

    protected void setDefaultData() {
        // Each picker starts at its first option, whose value goes to setupDefaultValueIndex and
        // whose name to setLabelTitles; the quota picker, for example, starts at "0" with the
        // label text localize("qar_0").
        mType.setupDefaultValueIndex(getFirstElementValue(mType));
        mType.setLabelTitles("type", getFirstElementName(mType));

        mQuota.setupDefaultValueIndex(getFirstElementValue(mQuota));
        mQuota.setLabelTitles("quota", getFirstElementName(mQuota));

        mAudio1.setupDefaultValueIndex(getFirstElementValue(mAudio1));
        mAudio1.setLabelTitles("audio1", getFirstElementName(mAudio1));

        mAudio2.setupDefaultValueIndex(getFirstElementValue(mAudio2));
        mAudio2.setLabelTitles("audio2", getFirstElementName(mAudio2));

        mLanguage.setupDefaultValueIndex(getFirstElementValue(mLanguage));
        mLanguage.setLabelTitles("ui_language", getFirstElementName(mLanguage));

        mSubtitle1.setupDefaultValueIndex(getFirstElementValue(mSubtitle1));
        mSubtitle1.setLabelTitles("subtitle1", getFirstElementName(mSubtitle1));

        mSubtitle2.setupDefaultValueIndex(getFirstElementValue(mSubtitle2));
        mSubtitle2.setLabelTitles("subtitle2", getFirstElementName(mSubtitle2));
    }

    //Help method to add objects to json array
    private void addObjects(JSONArray array, String [] names, String [] values) {
        try {
            // Builds one object with "name" and "value" per name, pairing the arrays by index.
            // values must be at least as long as names, because a shorter array throws
            // ArrayIndexOutOfBoundsException, which the catch below does not handle.
            for (int i = 0; i < names.length; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", names[i]);
                jsonObject.put("value", values[i]);
                array.put(jsonObject);
            }
        } catch (JSONException e) {
            // A JSONException is only printed; objects already added stay in the array.
            e.printStackTrace();
        }
    }

    /**
     * Reads the display name of the picker's first option; on an empty array or a missing "name"
     * key, the JSONException is printed and null is returned.
     */
    private String getFirstElementName(REDPickerCell pickerCell) {
        try {
            return pickerCell.mDataArray.getJSONObject(0).getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as getFirstElementName but for the "value" key, with the same null result on failure.
     */
    private String getFirstElementValue(REDPickerCell pickerCell) {
        try {
            return pickerCell.mDataArray.getJSONObject(0).getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void initCreateProfileListener() {
        mCreateProfile.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                // Validation runs first, and nothing is sent if it fails.
                if (!isValidData())
                    return;

                // Posted only after validation passes, so a rejected form leaves the keyboard and
                // loader as they were.
                NotificationCenter.postNotification("CLOSE_KEYBOARD");
                NotificationCenter.postNotification("SHOW_LOADER");

                ProfileModel newProfile = loadProfileData();
                // The reply comes back through OnJsonResult; the handler switches to the UI thread
                // with runOnUiThread before it touches popups or the view stack.
                BackendProxy.getInstance().mProfilesManager.createProfile(newProfile, new OnJsonResult() {
                    @Override
                    public void onResult(final JSONObject result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loader is hidden first on every path, including a null
                                // result.
                                NotificationCenter.postNotification("HIDE_LOADER");

                                if (result == null) {
                                    openPopupMessage("create_profile_failed");
                                    return;
                                }

                                if (result.has("retcode")) {
                                    // optInt returns 0 when the retcode cannot be read as a
                                    // number, so such a reply takes the success branch. Codes 1 to
                                    // 3 each get their own message, and any other code gets the
                                    // generic failure message.
                                    switch (result.optInt("retcode")) {
                                        case 0:
                                            //success
                                            openPopupMessage("profile_created");
                                            // popComponent(true) closes this view after the
                                            // success popup has been added.
                                            popComponent(true);
                                            break;
                                        case 1:
                                            //Invalid input
                                            openPopupMessage("invalid_input");
                                            break;
                                        case 2:
                                            //System error
                                            openPopupMessage("system_error");
                                            break;
                                        case 3:
                                            openPopupMessage("error_3");
                                            break;
                                        default:
                                            openPopupMessage("create_profile_failed");
                                    }
                                } else {
                                    //if no has retcode then success
                                    openPopupMessage("profile_created");
                                    popComponent(true);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure, showing one popup: empty
     * username, then a name already used by a known profile, then an empty or mismatched PIN. For
     * example, an empty username with mismatched PINs shows only "user_required".
     */
    protected boolean isValidData() {
        String pin = mPinCode.getValue();
        String confirmedPin = mConfirmPinCode.getValue();
        //Check non empty username
        if (mUsername.getValue() == null || mUsername.getValue().isEmpty()) {
            openPopupMessage("user_required");
            return false;
        }

        //find profile with current username
        ProfileModel profileModel = BackendProxy.getInstance().mProfilesManager.getProfileWithName(mUsername.getValue());
        if (profileModel != null) {
            openPopupMessage("profile_exist");
            return false;
        }

        //check pin and confirm pin
        if (pin == null || pin.isEmpty() || !pin.equals(confirmedPin)) {
            openPopupMessage("wrong_pin");
            return false;
        }

        return true;
    }

    private ProfileModel loadProfileData() {
        // Builds a new ProfileModel from the text fields and each picker's
        // getFirstSelectedValue(); the PIN entered in mPinCode is stored as the password.
        ProfileModel profile = new ProfileModel();

        //Subscriber info
        profile.setName(mUsername.getValue());
        profile.setPassword(mPinCode.getValue());

        //Profile info
        profile.setType(mType.getFirstSelectedValue());
        profile.setQuota(mQuota.getFirstSelectedValue());
        profile.setAudio1(mAudio1.getFirstSelectedValue());
        profile.setAudio2(mAudio2.getFirstSelectedValue());
        profile.setUILang(mLanguage.getFirstSelectedValue());
        profile.setSubtitles1(mSubtitle1.getFirstSelectedValue());
        profile.setSubtitles2(mSubtitle2.getFirstSelectedValue());

        return profile;
    }

    protected void openPopupMessage(String message) {
        // message is a localization key; the popup shows its localized text with a single OK
        // button, and both delegate callbacks do nothing here.
        PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(getContext())
                .setContentText(localize(message), localize("ok")).setDelegate(new PopupFactory.PopupDelegate() {
            @Override
            public void onOK(PopupFactory.PopupView popupView) {

            }

            @Override
            public void onCancel(PopupFactory.PopupView popupView) {

            }
        }).animateIn());
    }

    protected void hideCreateProfileButton() {
        // GONE also removes the button from layout, so it takes no space; EditProfileView calls
        // this before adding its own buttons.
        mCreateProfile.setVisibility(GONE);
    }
}
