/*
 * Screen for changing a profile's PIN through three secure fields: current PIN, new PIN and
 * confirmation. Each field's text watcher calls didChangeText, which rechecks that field, shows an
 * inline status message and stores a pass/fail flag. The Done button saves only when all three
 * flags are true. setProfileModel must be called before use, because both the current-PIN check
 * and saving need the profile, and viewWillDisappear clears it again. Saving writes the new PIN to
 * the profile and to the backend's id-to-password map, tells the delegate to save settings, then
 * pops the view.
 */
package qa.ooredoo.ooredootv.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.backend.interfaces.TextChangeDelegate;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class EditPinView extends BaseMenuView implements TextChangeDelegate
{
    /**
     * Optional; when set, it is told to save settings after a successful change.
     */
    public SettingsView.ApplyChangesDelegate mChangesDelegate;
    protected REDPinEditText mCurrentPinField;
    protected REDPinEditText mNewPinField;
    /**
     * Recomputed on each edit of the current field; true only while the entered PIN matches the
     * profile's password.
     */
    protected boolean mDidPassCurrentPIN;
    /**
     * True while the new PIN has at least 4 characters.
     */
    protected boolean mIsNewPINOk;
    protected REDPinEditText mConfirmNewPinField;
    /**
     * Recomputed on edits of either the new or the confirm field, so changing the new PIN after
     * confirming clears the match.
     */
    protected boolean mDidConfirmNewPIN;
    protected REDButton mDoneButton;
    /**
     * Set by setProfileModel; while null, the current PIN never passes and saving returns early.
     */
    protected ProfileModel mCurrentProfile;

    public EditPinView(@NonNull Context context) {
        super(context);
    }
    @Override
    protected void init(Context context) {
        super.init(context);
        mTitleView.hide();
        mCurrentPinField = new REDPinEditText(context);
        mCurrentPinField.setHint(localize("current_pin_code"));
        // The delegate is wired before any typing, so every change in this field reaches
        // didChangeText.
        mCurrentPinField.mDelegate = this;
        mCurrentPinField.setSecureField();
        applyFont(mCurrentPinField.getTextField(), FontManager.OOREDOO_HEAVY, 14, Color.WHITE);
        addView(mCurrentPinField);

        mNewPinField = new REDPinEditText(context);
        mNewPinField.setHint(localize("new_pin_code"));
        mNewPinField.mDelegate = this;
        mNewPinField.setSecureField();
        applyFont(mNewPinField.getTextField(), FontManager.OOREDOO_HEAVY, 14, Color.WHITE);
        addView(mNewPinField);

        mConfirmNewPinField = new REDPinEditText(context);
        mConfirmNewPinField.setHint(localize("confirm_pin_code"));
        mConfirmNewPinField.mDelegate = this;
        mConfirmNewPinField.setSecureField();
        applyFont(mConfirmNewPinField.getTextField(), FontManager.OOREDOO_HEAVY, 14, Color.WHITE);
        addView(mConfirmNewPinField);

        mDoneButton = new REDButton(context);
        mDoneButton.setText(localize("done"));
        mDoneButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender)
            {
                // All three flags must be true; otherwise a localized info message is shown and
                // nothing is saved.
                if (mDidPassCurrentPIN && mIsNewPINOk && mDidConfirmNewPIN)
                {
                    saveNewPassword();
                }
                else
                {
                    App.sharedInstance.openInfoMessage(EditPinView.this.localize("all_fields_required"));
                }
            }
        });
        addView(mDoneButton);
        layoutViews();
    }

    protected void layoutViews()
    {
        FrameLayout.LayoutParams params;
        int margin = dpToPx(20);
        int top = 0;
        int height = dpToPx(50);
        int buttonHeight = dpToPx(44);

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(margin, top, margin, 0);
        mCurrentPinField.setLayoutParams(params);
        // Fields stack downward, each top being the previous top plus 50dp height and 20dp gap,
        // e.g. 0, 70dp and 140dp, leaving top at 210dp.
        top += height + margin;

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(margin, top, margin, 0);
        mNewPinField.setLayoutParams(params);
        top += height + margin;

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(margin, top, margin, 0);
        mConfirmNewPinField.setLayoutParams(params);
        top += height + margin;

        int buttonMargin = dpToPx(30);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
        // The button's top adds one more gap, e.g. 210dp + 20dp = 230dp, and 30dp side insets make
        // it narrower than the fields.
        params.setMargins(buttonMargin, top + margin, buttonMargin, 0);
        mDoneButton.setLayoutParams(params);
    }
    public void setProfileModel(ProfileModel profile)
    {
        mCurrentProfile = profile;
    }
    @Override
    public void viewWillAppear(Boolean animated)
    {
        super.viewWillAppear(animated);
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showCloseButton();
        mNavigationView.setTitle("");
    }
    @Override
    public void viewWillDisappear(Boolean animated)
    {
        super.viewWillDisappear(animated);
        // Dropping the profile means setProfileModel must be called again before the screen can
        // verify or save a PIN.
        mCurrentProfile = null;
        // Asks listeners of this notification to dismiss the soft keyboard while the screen
        // leaves.
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
    }
    @Override
    public void didChangeText(REDPinEditText editText)
    {
        // Dispatch is by identity. Each field updates its own flag, a new PIN edit also rechecks
        // the confirmation, and any other sender is ignored.
        if (editText == mCurrentPinField)
        {
            mDidPassCurrentPIN = checkCurrentPIN(editText);
        }
        else if (editText == mNewPinField)
        {
            mIsNewPINOk = checkNewPinValidity(editText);
            // The confirmation is rechecked whenever the new PIN changes, e.g. new "1234" with
            // confirm "1234" passes, but editing new to "12345" turns it into a mismatch.
            mDidConfirmNewPIN = confirmNewPin(mConfirmNewPinField);
        }
        else if (editText == mConfirmNewPinField)
        {
            mDidConfirmNewPIN = confirmNewPin(editText);
        }
    }
    protected void saveNewPassword()
    {
        // Without a profile the method returns before saving, and the view stays open.
        if (mCurrentProfile == null) {
            return;
        }

        mCurrentProfile.setPassword(mNewPinField.getValue());
        // The backend map, keyed by profile id, receives the same value just stored on the
        // profile.
        BackendProxy.getInstance().mProfilesManager.profileIdToPassword.put(mCurrentProfile.getId(), mCurrentProfile.getPassword());

        if (mChangesDelegate != null) {
            mChangesDelegate.shouldSaveSettings(true);
        }
        // The view pops itself only after the password and settings have been handed off.
        popComponent(true);
    }
    protected boolean checkCurrentPIN(REDPinEditText editText)
    {
        if (mCurrentProfile == null) {
            return false;
        }
        if (editText == null) {
            return false;
        }
        boolean success = false;
        String pin = editText.getValue();
        // Empty input clears the status message and counts as a failure.
        if (pin.length() == 0) {
            editText.hideMessage();
        } else {
            // In test builds, two exact inputs toggle a stored "test_channels" flag; they still go
            // through the normal password check below.
            if (D.TEST_VERSION) {
                if (pin.equals("24994_aha_20252")) {
                    LocalStorage.setBoolean("test_channels", true);
                } else if (pin.equals("24994_aha_20252_reset")) {
                    LocalStorage.setBoolean("test_channels", false);
                }
            }

            // The result is shown inline as a localized "ok" or "wrong_pin" message.
            if (mCurrentProfile != null && mCurrentProfile.isPasswordCorrect(pin)) {
                success = true;
                editText.showMessage(localize("ok"));
            } else {
                editText.showMessage(localize("wrong_pin"));
            }
        }
        return success;
    }
    protected boolean confirmNewPin(REDPinEditText editText)
    {
        if (editText == null) {
            return false;
        }
        boolean success = false;
        String pin = editText.getValue();
        // Emptiness is judged on the field passed in, which is the confirm field whether the call
        // came from a new-PIN edit or a confirm edit.
        if (pin.length() == 0) {
            editText.hideMessage();
        } else {
            // The two fields' current values are compared directly, and the outcome message always
            // goes to the confirm field.
            if (mConfirmNewPinField.getValue().equals(mNewPinField.getValue())) {
                success = true;
                mConfirmNewPinField.showMessage(localize("ok"));
            } else {
                mConfirmNewPinField.showMessage(localize("mismatch"));
            }
        }
        return success;
    }
    protected boolean checkNewPinValidity(REDPinEditText editText)
    {
        if (editText == null) {
            return false;
        }
        boolean success = false;
        String pin = editText.getValue();
        if (pin.length() == 0) {
            mNewPinField.hideMessage();
        } else if (mNewPinField.getValue().length() < 4) {
            mNewPinField.showMessage(localize("weak_pin"));
        } else {
            success = true;
            mNewPinField.showMessage(localize("ok"));
        }
        return success;
    }
    /**
     * Edit text with a status message overlaid at its right end; every text change is forwarded to
     * its delegate.
     */
    public class REDPinEditText extends REDEditText implements TextWatcher
    {
        public TextChangeDelegate mDelegate;
        protected TextView mMessage;

        public REDPinEditText(Context context) {
            super(context);
        }
        @Override
        protected void init(Context context) {
            super.init(context);
            mMessage = new TextView(context);
            FrameLayout.LayoutParams params;
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, dpToPx(5), 0);
            mMessage.setLayoutParams(params);
            applyFont(mMessage, FontManager.OOREDOO_HEAVY, 14, D.colors.PINKISH_RED);
            mMessage.setText("");
            // Hidden until showMessage is first called, so an untouched field shows no status.
            mMessage.setVisibility(GONE);
            // The watcher is registered on the inner text field so each keystroke reaches
            // onTextChanged.
            getTextField().addTextChangedListener(this);
            addView(mMessage);
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (mDelegate != null) {
                // Passes itself so the delegate can tell which field changed by identity.
                mDelegate.didChangeText(this);
            }
        }

        public void showMessage(String msg)
        {
            mMessage.setVisibility(VISIBLE);
            mMessage.setText(msg);
        }
        public void hideMessage()
        {
            mMessage.setVisibility(GONE);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
    }

}
