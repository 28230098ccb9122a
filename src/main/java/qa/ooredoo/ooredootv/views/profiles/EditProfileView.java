/*
 * Reuses the add-profile form to edit or delete one stored profile, which is passed in at
 * construction and kept in mProfileModel. init hides the inherited create button and adds edit and
 * delete buttons, which layoutView pins to the bottom corners. setDefaultData is overridden to
 * fill the form from the profile, so the pickers start at the profile's settings instead of their
 * first options. Editing validates the form, writes it back into the same ProfileModel and sends
 * it. Deleting first asks for the admin PIN and then removes the profile by id, and both requests
 * report their reply in a popup.
 */
package qa.ooredoo.ooredootv.views.profiles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;

public class EditProfileView extends AddProfileView {

    private REDSimpleButton mEditProfile;
    private REDSimpleButton mDeleteProfile;

    /**
     * The profile being edited; it is assigned after the delegated constructor returns and is then
     * used for the form defaults, the title, the name check and both requests.
     */
    private ProfileModel mProfileModel;

    public EditProfileView(@NonNull Context context, ProfileModel profileModel) {
        this(context);

        // The override of setDefaultData returns early while this field is null, so any call made
        // during the inherited setup leaves the form unfilled; calling it again here fills it from
        // the profile.
        mProfileModel = profileModel;
        setDefaultData();
    }

    /**
     * Private, so callers must use the constructor that takes a profile.
     */
    private EditProfileView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void viewWillAppear(Boolean isAnimated) {
        super.viewWillAppear(isAnimated);

        // Replaces the "add_profile" title set by the base class with the profile's name.
        mNavigationView.setTitle(mProfileModel.getName());
    }

    @Override
    protected void init(Context context) {
        // The base init adds the scroll view and the create button; the create button is then
        // hidden and the two new buttons are added on top.
        super.init(context);

        //hide create profile button
        hideCreateProfileButton();

        mEditProfile = new REDSimpleButton(context);
        mEditProfile.setText(localize("edit_profile"));
        mDeleteProfile = new REDSimpleButton(context);
        mDeleteProfile.setText(localize("delete_profile"));

        initButtonsClickListener();

        // Layout params for these buttons come only from layoutView, which the base viewWillAppear
        // calls.
        addView(mEditProfile);
        addView(mDeleteProfile);
    }

    @Override
    protected void layoutView() {
        super.layoutView();

        // Each button is half the screen width minus its side margins, anchored to the bottom
        // left and bottom right.
        FrameLayout.LayoutParams editProfileLP = new FrameLayout.LayoutParams(getScreenWidth() / 2 - dpToPx(20), dpToPx(40));
        // Width plus the 10dp margin on each side makes exactly half the screen. If
        // getScreenWidth() is 1080, dpToPx(20) is 60 and dpToPx(10) is 30, the width is 480 and
        // the margins add 30 + 30, giving 540 per button.
        editProfileLP.gravity = Gravity.LEFT | Gravity.BOTTOM;
        editProfileLP.leftMargin = editProfileLP.rightMargin = dpToPx(10);
        editProfileLP.bottomMargin = dpToPx(10);
        mEditProfile.setLayoutParams(editProfileLP);

        FrameLayout.LayoutParams deleteProfileLP = new FrameLayout.LayoutParams(getScreenWidth() / 2 - dpToPx(20), dpToPx(40));
        deleteProfileLP.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        deleteProfileLP.leftMargin = deleteProfileLP.rightMargin = dpToPx(10);
        deleteProfileLP.bottomMargin = dpToPx(10);
        mDeleteProfile.setLayoutParams(deleteProfileLP);
        mDeleteProfile.setTextColor(DOld.colors.RED_COLOR);
    }

    @Override
    protected void setDefaultData() {
        // Returns early while no profile is set, leaving the pickers without defaults until the
        // constructor calls this again.
        if (mProfileModel == null) {
            return;
        }

        // Only the username is prefilled; the PIN fields stay empty, so isValidData rejects an
        // edit until the PIN has been typed twice.
        mUsername.setValue(mProfileModel.getName());

        mType.setupDefaultValueIndex(mProfileModel.getTypeValue());
        mType.setLabelTitles("type", mProfileModel.getTypeText());

        mQuota.setupDefaultValueIndex(mProfileModel.getQuotaValue());
        mQuota.setLabelTitles("quota", mProfileModel.getQuotaText());

        mAudio1.setupDefaultValueIndex(mProfileModel.getAudio1());
        mAudio1.setLabelTitles("audio1", mProfileModel.getAudio1Text());

        mAudio2.setupDefaultValueIndex(mProfileModel.getAudio2());
        mAudio2.setLabelTitles("audio2", mProfileModel.getAudio2Text());

        // The language picker takes getLangValue for its default and getLang for its label text.
        mLanguage.setupDefaultValueIndex(mProfileModel.getLangValue());
        mLanguage.setLabelTitles("ui_language", mProfileModel.getLang());

        mSubtitle1.setupDefaultValueIndex(mProfileModel.getSubtitles1());
        mSubtitle1.setLabelTitles("subtitle1", mProfileModel.getSubtitles1Text());

        mSubtitle2.setupDefaultValueIndex(mProfileModel.getSubtitles2());
        mSubtitle2.setLabelTitles("subtitle2", mProfileModel.getSubtitles2Text());
    }

    private void initButtonsClickListener() {
        mEditProfile.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                editProfile();
            }
        });

        mDeleteProfile.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                // Delete first asks for the admin PIN in an input popup. deleteProfile is called
                // only when checkAdminPinCode accepts the entered text; otherwise "wrong_pin" is
                // shown and nothing is sent. Cancel does nothing.
                PopupContainer.getInstance().addPopup(PopupFactory.newInputView(getContext())
                        .setContentText(localize("enter_admin_pin_code"),localize("ok"),localize("cancel")).setDelegate(new PopupFactory.PopupDelegate() {
                    @Override
                    public void onOK(PopupFactory.PopupView popupView) {
                        String value = popupView.getInputText();
                        if (BackendProxy.getInstance().mProfilesManager.checkAdminPinCode(value)) {
                            deleteProfile();
                        } else {
                            openPopupMessage("wrong_pin");
                        }
                    }

                    @Override
                    public void onCancel(PopupFactory.PopupView popupView) {

                    }
                }).animateIn());
            }
        });
    }

    private void editProfile() {
        // Validation runs before loadProfileData, so the duplicate-name check in isValidData still
        // compares against the profile's previous name.
        if (!isValidData())
            return;

        NotificationCenter.postNotification("SHOW_LOADER");
        NotificationCenter.postNotification("CLOSE_KEYBOARD");

        // The form is written into mProfileModel itself, so that object holds the edited values
        // whether or not the request succeeds.
        loadProfileData();
        BackendProxy.getInstance().mProfilesManager.editProfile(mProfileModel, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.postNotification("HIDE_LOADER");

                        if (result == null) {
                            //Show error message
                            openPopupMessage("edit_profile_failed");
                            return;
                        }

                        if (result.has("retcode")) {
                            int retcode = result.optInt("retcode");
                            // Only retcode 0 counts as success here; every other code shows the
                            // single generic failure message.
                            if (retcode == 0) {
                                //success
                                openPopupMessage("profile_edited");
                                popComponent(true);
                            } else {
                                //Show error message
                                openPopupMessage("edit_profile_failed");
                                return;
                            }
                        } else {
                            //if no has error in result consider as success
                            openPopupMessage("profile_edited");
                            popComponent(true);
                        }
                    }
                });
            }
        });
    }

    private void deleteProfile() {
        NotificationCenter.postNotification("SHOW_LOADER");
        NotificationCenter.postNotification("CLOSE_KEYBOARD");

        // The profile is removed by its id, not by its name.
        BackendProxy.getInstance().mProfilesManager.deleteProfile(mProfileModel.getId(), new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.postNotification("HIDE_LOADER");

                        if (result == null) {
                            //Show error message
                            openPopupMessage("delete_profile_failed");
                            return;
                        }

                        // A reply without a retcode closes the view with no popup, while retcode 0
                        // shows "profile_deleted" first.
                        if (result.has("retcode")) {
                            int retcode = result.optInt("retcode");
                            if (retcode == 0) {
                                //success
                                openPopupMessage("profile_deleted");
                                popComponent(true);
                            } else {
                                //Show error message
                                openPopupMessage("delete_profile_failed");
                                return;
                            }
                        } else {
                            //if no has error in result consider as success
                            popComponent(true);
                        }
                    }
                });
            }
        });

    }

    /**
     * Private here as in the base class, so it does not override AddProfileView.loadProfileData;
     * instead of building a new model, it updates mProfileModel in place.
     */
    private void loadProfileData() {
        mProfileModel.setName(mUsername.getValue());
        mProfileModel.setPassword(mPinCode.getValue());
        mProfileModel.setType(mType.getFirstSelectedValue());
        mProfileModel.setQuota(mQuota.getFirstSelectedValue());
        mProfileModel.setAudio1(mAudio1.getFirstSelectedValue());
        mProfileModel.setAudio2(mAudio2.getFirstSelectedValue());
        mProfileModel.setUILang(mLanguage.getFirstSelectedValue());
        mProfileModel.setSubtitles1(mSubtitle1.getFirstSelectedValue());
        mProfileModel.setSubtitles2(mSubtitle2.getFirstSelectedValue());
    }

    /**
     * Runs the same checks as the base version, except that the name lookup is allowed to find the
     * profile being edited.
     */
    @Override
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
        // A match is rejected only when its name differs from the edited profile's name. Keeping
        // the name "Kids" finds a profile named "Kids", which is equal, so the check passes;
        // renaming to another existing profile's name shows "profile_exist".
        if (profileModel != null && !profileModel.getName().equals(mProfileModel.getName())) {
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
}
