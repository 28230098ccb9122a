/*
 * Builds the login screen and runs its three sign-in flows. init lays out a background, a centred
 * column (logo, two-line title, phone field, start button) and a bottom bar of two account
 * buttons. The phone flow sends the number to the login manager and opens a PIN popup on success;
 * the bottom buttons open one of two credential popups. Whichever popup field is non-null tells
 * onSignIn to call performLogin or loginMyOoredoo. Both paths store credentials in LocalStorage,
 * then continueToProfileLogin logs into the default profile, and failures go through
 * showLoginError as toasts.
 */
package qa.ooredoo.ooredootv.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.BackendError;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ProfilesManager;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.REDView;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.profiles.ProfilesView;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class LoginViewOld extends UniverseBase implements PopupFactory.LoginPopupDelegate {

    /**
     * LocalStorage key for the popup checkbox. When it is true and a non-empty password is stored,
     * init logs in without user input.
     */
    private static final String KEEP_ME_LOGGED = "keep_me_logged_in";
    /**
     * Shared by both credential flows: continueToProfileLogin writes whichever password succeeded
     * here. It is also passed to localize as a hint key.
     */
    public static final String PASSWORD = "password";
    /**
     * Holds the username of the performLogin flow; loginMyOoredoo deletes it.
     */
    public static final String USERNAME = "username";
    /**
     * Holds the username of the loginMyOoredoo flow. While it exists, init skips automatic login.
     */
    public static final String USERNAME_MY_OOREDOO = "username_my_ooredoo";
    private REDButton mStartButton;
    private PhoneEditText mPhoneNumberField;
    private LoginTitle mTitle;

    private LinearLayout mMiddleContainer;

    /**
     * Negative codes that showLoginError handles by only hiding the loader, with no toast.
     */
    private static final int RESEND_PIN_ERROR = -6;
    private static final int VERIFY_PIN_ERROR = -5;

    private FrameLayout mContainer;
    private ImageView mTitleLogo;
    private BottomComponent mBottomButtonsContainer;
    /**
     * After any open* method exactly one of these three popup fields is non-null, because each
     * open* method nulls the other two. onSignIn relies on this to choose the login path.
     */
    private PopupFactory.LoginPopup mLoginPopup;
    private PopupFactory.LoginPopup mMyOoredooPopup;
    private PopupFactory.VerifyPinPopup mVerifyPinPopup;
    private ImageView mBackgroundImage;

    public LoginViewOld(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context con) {
        super.init(con);

        // The root view takes focus before its children, so the phone field does not take focus
        // and raise the keyboard as soon as the screen opens.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setFocusableInTouchMode(true);

        mBackgroundImage = new ImageView(con);
        mContainer = new FrameLayout(con);
        mMiddleContainer = new LinearLayout(con);
        mMiddleContainer.setOrientation(LinearLayout.VERTICAL);

        mBottomButtonsContainer = new BottomComponent(con);
        mTitleLogo = new ImageView(con);
        mTitle = new LoginTitle(con);
        mPhoneNumberField = new PhoneEditText(con);
        mStartButton = new REDButton(con);
        // Children of a FrameLayout draw in add order, so the background image stays under the
        // container and its contents.
        addView(mBackgroundImage);
        addView(mContainer);
        mContainer.addView(mMiddleContainer);
        mContainer.addView(mBottomButtonsContainer);
        mMiddleContainer.addView(mTitleLogo);
        mMiddleContainer.addView(mTitle);
        mMiddleContainer.addView(mPhoneNumberField);
        mMiddleContainer.addView(mStartButton);
        // Fills the parent so the container and bottom bar can be positioned against the full
        // screen.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mContainer.setBackgroundColor(D.colors.LOGIN_BG);
        mTitleLogo.setImageResource(R.drawable.ooredoo_big_logo);
        mTitle.setText(localize("welcome_to_mobile_tv"));
        mPhoneNumberField.setHint(localize("enter_mobile_number"));
        // The hint label is styled separately from the typed text, at 13 and white.
        applyFont(mPhoneNumberField.getHintLabel(), FontManager.OOREDOO_REGULAR, 13, Color.WHITE);

        mStartButton.setText(localize("get_started"));
        mStartButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent tappedView) {
                // Dropping focus and closing the keyboard before the request keeps the keyboard
                // from covering the PIN popup that may follow.
                mPhoneNumberField.clearFocus();
                NotificationCenter.postNotification("CLOSE_KEYBOARD");
                // The callback may arrive off the UI thread, so it re-posts to runOnUiThread
                // before touching popups.
                BackendProxy.getInstance().mLoginManager.loginWithPhoneNumber(mPhoneNumberField.getValue(), new OnJsonResult() {
                    @Override
                    public void onResult(final JSONObject result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A true "result" opens the PIN popup. A false one shows the
                                // server's alertMessage if present, otherwise the generic -1
                                // error. For example {"result":false} with no alertMessage gives
                                // showLoginError(-1), which shows "login_error". A null response
                                // or one without "result" also gives -1.
                                if (result != null && result.has("result")) {
                                    if (result.optBoolean("result")) {
                                        // The number is read from the field again when the
                                        // response arrives and is the one later passed to
                                        // verifyPin.
                                        openConfirmPinCodePopup(mPhoneNumberField.getValue());
                                    } else if (result.has("alertMessage")) {
                                        showNotification(result.optString("alertMessage"), false);
                                    } else {
                                        showLoginError(-1);
                                    }
                                } else {
                                    showLoginError(-1);
                                }
                            }
                        });
                    }
                });
            }
        });

        // Opens the username/password popup handled by loginMyOoredoo.
        mBottomButtonsContainer.mMyAccountButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent tappedView) {
                openLoginWithMyOordeoo();
            }
        });


        // Opens the username/PIN popup handled by performLogin.
        mBottomButtonsContainer.mOtherAccountButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent tappedView) {
                openLoginWithIPTvAccount();
            }
        });

        String username = LocalStorage.getString(USERNAME);
        String usernameMyOoredoo = LocalStorage.getString(USERNAME_MY_OOREDOO);

        String password = LocalStorage.getString(PASSWORD);
        boolean isChecked = LocalStorage.getBoolean(KEEP_ME_LOGGED);
        // Automatic login needs all of these: a non-empty USERNAME, no USERNAME_MY_OOREDOO key,
        // the checkbox flag set and a non-empty stored password. For example USERNAME "abc",
        // PASSWORD "1234" and the flag true with no other key starts performLogin during init.
        if (username != null && usernameMyOoredoo == null && !username.isEmpty() && isChecked && (password != null && !password.isEmpty())) {
            performLogin(username, password, isChecked);
        } else if (username == null && usernameMyOoredoo != null && !usernameMyOoredoo.isEmpty() && isChecked && (password != null && !password.isEmpty())) {
            // stored My Ooredoo credentials are not used for automatic login
        }
        // Runs last because it sets layout params on every child created above.
        layoutSubViews();
    }

    /**
     * Removes the other credential popup and nulls the other two fields, so the next onSignIn goes
     * to performLogin. The stored USERNAME and checkbox state are prefilled.
     */
    public void openLoginWithIPTvAccount() {
        PopupContainer.getInstance().removePopup(mMyOoredooPopup);
        mMyOoredooPopup = null;
        mVerifyPinPopup = null;
        mLoginPopup = PopupFactory.newLoginPopup(getContext());
        mLoginPopup.setLoginDelegate(this);
        mLoginPopup.setInputType(true);
        String username = LocalStorage.getString(USERNAME);
        boolean isChecked = LocalStorage.getBoolean(KEEP_ME_LOGGED);
        if (username != null) {
            mLoginPopup.setUsernameText(username);
        }

        mLoginPopup.setChecked(isChecked);
        // Both hint strings come from localize; USERNAME doubles as the lookup key for the first
        // hint.
        mLoginPopup.setHintTexts(localize(USERNAME), localize("pin"));
        mLoginPopup.setPopupTitle("Login with IPTV account");
        PopupContainer.getInstance().addPopup(mLoginPopup);
    }

    /**
     * Opening this popup nulls both credential fields, so onSignIn does nothing until a credential
     * popup is opened again. The phone number is captured for verifyPin.
     */
    public void openConfirmPinCodePopup(final String phoneNumber) {
        mMyOoredooPopup = null;
        mLoginPopup = null;
        mVerifyPinPopup = PopupFactory.newVerifyPinPopup(getContext());
        mVerifyPinPopup.setInputType(true);
        mVerifyPinPopup.setPinDelegate(new PopupFactory.PinPopupDelegate() {
            @Override
            public void onConfirmPIN(String value) {
                // Sends the captured number and the entered PIN to the login manager.
                BackendProxy.getInstance().mLoginManager.verifyPin(phoneNumber, value, new OnJsonResult() {
                    @Override
                    public void onResult(final JSONObject result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reacts only to failure: the response must carry both "verified"
                                // and "result" keys with verified false. Any other response,
                                // including null, takes no action here. For example
                                // {"verified":false,"result":true} without alertMessage calls
                                // showLoginError(VERIFY_PIN_ERROR), which only hides the loader.
                                if (result != null && result.has("verified") && result.has("result") && !result.optBoolean("verified")) {
                                    if (result.has("alertMessage")) {
                                        showNotification(result.optString("alertMessage"), false);
                                    } else {
                                        showLoginError(VERIFY_PIN_ERROR);
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onResendPIN() {
                // Resending repeats the start-button request with the field's current number.
                // Success runs openConfirmPinCodePopup again, which creates and shows a fresh PIN
                // popup.
                BackendProxy.getInstance().mLoginManager.loginWithPhoneNumber(mPhoneNumberField.getValue(), new OnJsonResult() {
                    @Override
                    public void onResult(final JSONObject result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null && result.has("result")) {
                                    if (result.optBoolean("result")) {
                                        openConfirmPinCodePopup(mPhoneNumberField.getValue());
                                    } else if (result.has("alertMessage")) {
                                        showNotification(result.optString("alertMessage"), false);
                                    } else {
                                        showLoginError(-1);
                                    }
                                } else {
                                    showLoginError(-1);
                                }
                            }
                        });
                    }
                });
            }
        });
        // The checkbox on the PIN popup reflects the stored keep-logged flag.
        boolean isChecked = LocalStorage.getBoolean(KEEP_ME_LOGGED);
        mVerifyPinPopup.setChecked(isChecked);
        mVerifyPinPopup.setHintTexts(localize("pin"), localize("pin"));
        PopupContainer.getInstance().addPopup(mVerifyPinPopup);
    }

    /**
     * Mirrors openLoginWithIPTvAccount for the username/password flow. It differs in the
     * setInputType flag, the prefilled USERNAME_MY_OOREDOO value, the password hint and the title.
     */
    public void openLoginWithMyOordeoo() {
        PopupContainer.getInstance().removePopup(mLoginPopup);
        mLoginPopup = null;
        mVerifyPinPopup = null;
        mMyOoredooPopup = PopupFactory.newLoginPopup(getContext());
        mMyOoredooPopup.setLoginDelegate(this);
        mMyOoredooPopup.setInputType(false);
        String usernameMyOoredoo = LocalStorage.getString(USERNAME_MY_OOREDOO);
        boolean isChecked = LocalStorage.getBoolean(KEEP_ME_LOGGED);
        if (usernameMyOoredoo != null) {
            mMyOoredooPopup.setUsernameText(usernameMyOoredoo);
        }
        mMyOoredooPopup.setChecked(isChecked);
        mMyOoredooPopup.setHintTexts(localize(USERNAME), localize(PASSWORD));

        mMyOoredooPopup.setPopupTitle("Login With My Ooredoo");

        PopupContainer.getInstance().addPopup(mMyOoredooPopup);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        mNavigationView.hideAll();
        PopupContainer.getInstance().removePopup(LoginViewOld.this);
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
        mPhoneNumberField.clearFocus();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bottom bar's offset depends on screen height and orientation, so it is recomputed
        // after every configuration change.
        layoutSubViews();
    }

    /**
     * Sizes the centred column and pins the bottom bar to the screen bottom. The column is 230dp
     * wide on phones and D.VIEW_PAD_WIDTH wide on tablets. The logo is 200x35dp. The title sits
     * 80dp (twice the 40dp padding) below the logo, and the 200x50dp field and 200x40dp button
     * each sit 40dp below the item above.
     */
    protected void layoutSubViews() {
        // constant values
        int magicNumberFor = 55;
        int ooreadoTopMapping = 35;
        int marginsOoredoLogo = 200;
        int padingFromTopFortitle = 40;
        int bottomComponentsHeight = dpToPx(80);

        FrameLayout.LayoutParams llm;
        llm = new FrameLayout.LayoutParams(dpToPx(marginsOoredoLogo), dpToPx(ooreadoTopMapping));
        llm.setMargins(0, dpToPx(magicNumberFor), 0, 0);
        llm.gravity = Gravity.CENTER_HORIZONTAL;

        int containerW = FrameLayout.LayoutParams.MATCH_PARENT;
        if (isTablet()) {
            containerW = dpToPx(320);
        }

        llm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        llm.gravity = Gravity.CENTER;
        mContainer.setLayoutParams(llm);

        // This value, not the tablet branch above, sets the middle container's width.
        containerW = dpToPx(230);
        if (isTablet()) {
            containerW = dpToPx(D.VIEW_PAD_WIDTH);
        }


        llm = new FrameLayout.LayoutParams(containerW, ViewGroup.LayoutParams.WRAP_CONTENT);
        llm.gravity = Gravity.CENTER;
        mMiddleContainer.setLayoutParams(llm);

        int padding = dpToPx(padingFromTopFortitle);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(marginsOoredoLogo), dpToPx(ooreadoTopMapping));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mTitleLogo.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Doubling the padding gives the title more space above it than the field and button get.
        layoutParams.setMargins(0, padding * 2, 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mTitle.setLayoutParams(layoutParams);


        int fieldHeight = dpToPx(50);
        int buttonHeight = dpToPx(40);

        layoutParams = new LinearLayout.LayoutParams(dpToPx(marginsOoredoLogo), fieldHeight);
        layoutParams.setMargins(0, padding, 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mPhoneNumberField.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(dpToPx(marginsOoredoLogo), buttonHeight);
        layoutParams.setMargins(0, padding, 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mStartButton.setLayoutParams(layoutParams);

        // The bar is pushed down by a top margin instead of bottom gravity. If getScreenHeight
        // gives 1920, the 80dp bar is 240px at 3px per dp and the status bar is 72, the bar starts
        // at 1920 - 240 - 72 = 1608.
        int bottomComponentTop = ((getScreenHeight(isPortrait()) - bottomComponentsHeight) - getStatusBarHeight());
        int leftAndRigth = dpToPx(20);
        llm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomComponentsHeight);
        // 20dp side margins keep the button row away from the screen edges.
        llm.setMargins(leftAndRigth, bottomComponentTop, leftAndRigth, 0);
        mBottomButtonsContainer.setLayoutParams(llm);

    }

    @Override
    public void onSignIn(final String username, final String password, final boolean isChecked) {
        if (mLoginPopup != null) {
            performLogin(username, password, isChecked);
        } else if (mMyOoredooPopup != null) {
            loginMyOoredoo(username, password, isChecked);
        }
    }

    @Override
    public void onForgotPassword() {
    }

    @Override
    public void onNeedHelp() {

    }

    /**
     * A null or empty username or password fails at once with -100, which shows the
     * invalid-credentials message. Otherwise the username and checkbox flag are saved before the
     * request, so they stay stored even if login fails. The password is saved only later, on
     * success.
     */
    private void performLogin(final String username, final String password, final boolean isChecked) {
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            showLoginError(-100);
            return;
        }

        // Clears the navigation view's expired-session flag before a new login starts.
        if (mNavigationView != null) {
            mNavigationView.mSessionExpired = false;
        }
        LocalStorage.setString(USERNAME, username);
        LocalStorage.setBoolean(KEEP_ME_LOGGED, isChecked);
        PopupContainer.getInstance().removePopup(mLoginPopup);
        NotificationCenter.postNotification("SHOW_LOADER");
        NotificationCenter.postNotification("CLOSE_KEYBOARD");

        ProfilesManager profilesManager = BackendProxy.getInstance().mProfilesManager;
        // The raw string is parsed and its "retcode" read. 0 continues to the profile step, any
        // other value goes to showLoginError, and a null response gives -1. For example
        // {"retcode":33620481} shows the invalid-credentials message. showLoginError and
        // continueToProfileLogin both post to the UI thread themselves.
        BackendProxy.getInstance().login(username, password, 0, false, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    JSONObject json = JSONHelper.parse(result);
                    int status = JSONHelper.getInt(json, "retcode");
                    if (status == 0) {
                        continueToProfileLogin(username, password, isChecked);
                    } else {
                        showLoginError(status);
                    }
                } else {
                    showLoginError(-1);
                }
            }
        });
    }

    /**
     * Same validation and storage steps as performLogin, but USERNAME is deleted first. With
     * USERNAME gone and USERNAME_MY_OOREDOO set, init will not start automatic login.
     */
    private void loginMyOoredoo(final String username, final String password, final boolean isChecked) {
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            showLoginError(-100);
            return;
        }
        if (mNavigationView != null) {
            mNavigationView.mSessionExpired = false;
        }
        LocalStorage.removeKey(USERNAME);
        LocalStorage.setString(USERNAME_MY_OOREDOO, username);
        LocalStorage.setBoolean(KEEP_ME_LOGGED, isChecked);
        PopupContainer.getInstance().removePopup(mMyOoredooPopup);
        NotificationCenter.postNotification("SHOW_LOADER");
        NotificationCenter.postNotification("CLOSE_KEYBOARD");

        ProfilesManager profilesManager = BackendProxy.getInstance().mProfilesManager;
        BackendProxy.getInstance().mLoginManager.loginWithUsernameAndPass(username, password, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject response) {
                if (response != null) {
                    // optBoolean returns false for a missing key, so a response without
                    // "authenticated" counts as failure. Every failure here maps to the generic -1
                    // message.
                    if (response.optBoolean("authenticated")) {
                        continueToProfileLogin(username, password, isChecked);
                    } else {
                        showLoginError(-1);
                    }
                } else {
                    showLoginError(-1);
                }
            }
        });
    }

    /**
     * Runs on the UI thread because both login callbacks may arrive on another thread.
     */
    private void continueToProfileLogin(final String username, final String password, final boolean isChecked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the box is unchecked the password is not written, and any earlier stored
                // value stays.
                if (isChecked) {
                    // save password
                    LocalStorage.setString(PASSWORD, password);
                }

                // Refreshes the menu, updates the drawer and opens the "tv_on_the_go" universe
                // before the loader is hidden.
                Model.getInstance().refreshMenuData();
                NotificationCenter.postNotification("UPDATE_DRAWER");
                NotificationCenter.postNotification("OPEN_UNIVERSE", "tv_on_the_go");
                NotificationCenter.postNotification("HIDE_LOADER");

                String defaultProfileId = BackendProxy.getInstance().getDefaultProfile();
                ProfilesView profilesView = new ProfilesView(getContext());

                // Logs into the default profile only if the profiles manager knows its id. The
                // password comes from profileIdToPassword. The last argument is true when the
                // profile does not ask for a login PIN.
                if (BackendProxy.getInstance().mProfilesManager.hasProfileWithId(defaultProfileId)) {
                    String pass = BackendProxy.getInstance().mProfilesManager.profileIdToPassword.get(defaultProfileId);
                    ProfileModel profileModelItem = BackendProxy.getInstance().mProfilesManager.getProfileWithId(defaultProfileId);
                    if (profileModelItem != null)
                        profilesView.performProfileLogin(profileModelItem.getProfileValueObject(), pass, true, !profileModelItem.shouldAskForLoginPinCode());
                }
            }
        });
    }


    /**
     * The loader is hidden at once, while the message is posted 50ms later through this view's
     * postDelayed. That keeps the toast on the UI thread even when this is called from a backend
     * callback.
     */
    private void showLoginError(final int code) {
        NotificationCenter.postNotification("HIDE_LOADER", null);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    // The two named backend constants and the 33620232 code each show their own
                    // localized error text.
                    case BackendProxy.BOUNDED_DEVICES_REACHES_MAX:
                        Log.d("Debug:showLoginError", localize("error_33619984"));
                        showNotification(localize("error_33619984"), false);
                        break;
                    case BackendError.DEVICE_BIND_FAILED:
                        Log.d("Debug:showLoginError", localize("error_33620483"));
                        showNotification(localize("error_33620483"), false);
                        break;
                    // These two backend codes and the local -100 from empty input all show the
                    // invalid-credentials message.
                    case 33620481:
                    case 67174404:
                    case -100:
                        showNotification(localize("invalid_username_password"), true);
                        break;
                    // PIN errors get no toast; showNotification is used for PIN failures only when
                    // the server sends an alertMessage.
                    case VERIFY_PIN_ERROR:
                    case RESEND_PIN_ERROR:
                        break;
                    case 33620232:
                        Log.d("Debug:showLoginError", localize("error_33620232"));
                        showNotification(localize("error_33620232"), false);
                        break;
                    // Shows the request-timeout message.
                    case BackendError.ACCESS_IB_ERROR:
                        showNotification(localize("request_time_out"), true);
                        break;
                    // -1 and any code not listed show the generic login error.
                    case -1:
                    default:
                        Log.d("Debug:showLoginError", localize("login_error"));
                        showNotification(localize("login_error"), false);
                        break;
                }
            }
        }, 50);

    }

    private void showNotification(final String text, final boolean isError) {
        // Every message is shown as a long Toast on this view's context.
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Phone-number field: the hint is centred in a 200dp frame and typing uses the phone keypad.
     */
    public class PhoneEditText extends REDEditText {
        public PhoneEditText(Context con) {
            super(con);
        }

        @Override
        protected void init(Context con) {
            super.init(con);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dpToPx(200), FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mHintLabel.setLayoutParams(lp);
            mHintLabel.setGravity(Gravity.CENTER);

            // Replaces the inherited scale animations. They shrink the hint to 70% and back over
            // 300ms, and set only the animations' durations and fill behaviour, not when they run.
            // The pivot is absolute pixels at 86dp right and 50dp above the label's top, so
            // scaling down also pulls the label up and toward the pivot.
            mScaleIn = new ScaleAnimation(1, 0.7f, 1, 0.7f, dpToPx(86), -dpToPx(50));
            // Fill-after keeps the label at its scaled size once the animation ends, rather than
            // snapping back.
            mScaleIn.setFillAfter(true);
            mScaleIn.setFillEnabled(true);
            mScaleIn.setDuration(300);

            mScaleOut = new ScaleAnimation(0.7f, 1, 0.7f, 1, dpToPx(86), -dpToPx(50));
            mScaleOut.setFillAfter(true);
            mScaleOut.setFillEnabled(true);
            mScaleOut.setDuration(300);
            mTextField.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Title of two stacked, centred lines: a small regular label (15) over a large heavy one (40),
     * filled by setText.
     */
    public class LoginTitle extends UIComponent {
        private TextView mFirstLabel;
        private TextView mSecondLabel;
        private LinearLayout mLinearContainer;

        public LoginTitle(@NonNull Context con) {
            super(con);
        }

        @Override
        protected void init(Context con) {
            super.init(con);
            mLinearContainer = new LinearLayout(con);
            mLinearContainer.setOrientation(LinearLayout.VERTICAL);
            addView(mLinearContainer);
            mFirstLabel = new TextView(con);
            mSecondLabel = new TextView(con);
            applyFont(mFirstLabel, FontManager.OOREDOO_REGULAR, 15, Color.WHITE);
            applyFont(mSecondLabel, FontManager.OOREDOO_HEAVY, 40, Color.WHITE);
            mLinearContainer.addView(mFirstLabel);
            mLinearContainer.addView(mSecondLabel);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mFirstLabel.setLayoutParams(lp);
            mFirstLabel.setGravity(Gravity.CENTER);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 5dp gap separates the large second line from the first.
            lp.setMargins(0, dpToPx(5), 0, 0);
            mSecondLabel.setLayoutParams(lp);
            mSecondLabel.setGravity(Gravity.CENTER);
        }

        @Override
        public void setText(String text) {
            // A null text is ignored and the labels keep their previous content.
            if (text != null) {
                // first line goes to the small label, second line to the big one
                String[] arr = text.split("\\n");
                if (arr.length > 1) {
                    mFirstLabel.setText(arr[0]);
                    mSecondLabel.setText(arr[1]);
                    mFirstLabel.setVisibility(View.VISIBLE);
                    mSecondLabel.setVisibility(View.VISIBLE);
                } else {
                    mFirstLabel.setText(text);
                    mSecondLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Bottom bar with a horizontal, centred row of two image buttons, each with an icon and a
     * two-line title.
     */
    protected class BottomComponent extends REDView {
        protected static final boolean ALLOW_MULTIPLIER = true;
        public REDImageButton mMyAccountButton;
        public REDImageButton mOtherAccountButton;
        protected LinearLayout mButtonsContainer;
        /**
         * Never added to a parent; getTextWidth uses it only to measure text at the titles' font
         * and line settings.
         */
        protected TextView mTestTextView;

        public BottomComponent(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context con) {
            super.init(con);
            mTestTextView = new TextView(con);
            mTestTextView.setSingleLine(false);
            mTestTextView.setMaxLines(2);
            mTestTextView.setLines(2);

            // Same font, size and multiplier flag as the button titles, so measured widths match
            // what the titles need.
            applyFont(mTestTextView, FontManager.OOREDOO_REGULAR, 14, Color.WHITE, ALLOW_MULTIPLIER);

            mButtonsContainer = new LinearLayout(con);
            mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
            addView(mButtonsContainer);

            mOtherAccountButton = new REDImageButton(con);
            mMyAccountButton = new REDImageButton(con);
            // Add order puts the other-account button on the left and the my-account button on the
            // right.
            mButtonsContainer.addView(mOtherAccountButton);
            mButtonsContainer.addView(mMyAccountButton);
            setLineVisibility(true, false);
            mOtherAccountButton.setStates(R.drawable.other_account, 0);
            mMyAccountButton.setStates(R.drawable.account_number, 0);


            // Called at the end of init because it sizes the buttons that were just created.
            layoutSubViews();
        }

        /**
         * Sets the text, then measures with UNSPECIFIED as both specs, which is size 0 in
         * unspecified mode. That lets the view report its natural width for that text.
         */
        protected int getTextWidth(final String text) {
            mTestTextView.setText(text);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mTestTextView.setLayoutParams(layoutParams);
            mTestTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return mTestTextView.getMeasuredWidth();
        }

        /**
         * Each title frame is as wide as the measured sample string and 50dp high. It is offset
         * 30dp from the left, past the 25dp icon, and the second button sits 15dp right of the
         * first.
         */
        public void layoutSubViews() {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mButtonsContainer.setLayoutParams(lp);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            mOtherAccountButton.setLayoutParams(layoutParams);
            lp = new FrameLayout.LayoutParams(getTextWidth("Use Other"), dpToPx(50));
            lp.setMargins(dpToPx(30), 0, 0, 0);
            lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mOtherAccountButton.setImageSize(dpToPx(25), dpToPx(25), Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The final argument 2 is passed to both buttons' setTitleLabel, matching the two
            // lines set on the measuring view.
            mOtherAccountButton.setTitleLabel(localize("use_other_account"), lp, 2);
            applyFont(mOtherAccountButton.mLabel.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE, ALLOW_MULTIPLIER);
            mOtherAccountButton.setTitleColor(D.colors.LOGIN_BUTTON_BG);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(dpToPx(15),0,0,0);
            mMyAccountButton.setLayoutParams(layoutParams);
            mMyAccountButton.setImageSize(dpToPx(25), dpToPx(25), Gravity.CENTER_VERTICAL | Gravity.LEFT);
            lp = new FrameLayout.LayoutParams(getTextWidth("Use My Account"), dpToPx(50));
            lp.setMargins(dpToPx(30), 0, 0, 0);
            lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mMyAccountButton.setTitleLabel(localize("use_my_account"), lp, 2);
            applyFont(mMyAccountButton.mLabel.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE, ALLOW_MULTIPLIER);
            mMyAccountButton.setTitleColor(D.colors.LOGIN_BUTTON_BG);
        }

        //        layout like design
        public void layoutlikeDesignSubViews() {
            // Fixed 150x60dp buttons placed at the left and right of their parent with FrameLayout
            // gravity, each with a 120x30dp title frame. One titleParams object is reused for both
            // titles.
            int btnWidth = dpToPx(150);
            int btnHeight = dpToPx(60);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnWidth, btnHeight);
            params.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mOtherAccountButton.setLayoutParams(params);
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(dpToPx(120), dpToPx(30));
            titleParams.setMargins(dpToPx(30), 0, 0, 0);
            titleParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mOtherAccountButton.setImageSize(dpToPx(25), dpToPx(25), Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mOtherAccountButton.setTitleLabel(localize("use_other_account"), titleParams, 2);
            mOtherAccountButton.setTitleColor(D.colors.LOGIN_BUTTON_BG);

            params = new FrameLayout.LayoutParams(btnWidth, btnHeight);
            params.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            mMyAccountButton.setLayoutParams(params);
            mMyAccountButton.setImageSize(dpToPx(25), dpToPx(25), Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mMyAccountButton.setTitleLabel(localize("use_my_account"), titleParams, 2);
            mMyAccountButton.setTitleColor(D.colors.LOGIN_BUTTON_BG);
        }
    }
}
