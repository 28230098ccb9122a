/*
 * Builds and runs the app's login screen, which offers three ways in: account credentials, a
 * direct IPTV account with a PIN, and a mobile number confirmed by an SMS PIN. The two bottom
 * buttons switch the current LoginState, and updateLoginWith reshapes the fields, hints and helper
 * buttons to match that state. Every path ends in loginWithIPTV: the account and mobile-number
 * paths first ask the backend for the user's IPTV accounts and then log in with the first one. On
 * success, continueToProfileLogin refreshes menus and opens the "watch_now" universe, while
 * showLoginError maps failures to localized messages. Saved IPTV credentials in LocalStorage let
 * init start an automatic login as soon as the view is built.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.REDStrokeButton;
import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.backend.BackendError;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.RoundedEditText;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;

public class LoginView extends UniverseBase implements REDSimpleButton.OnTapListener, TextView.OnEditorActionListener {
    /**
     * Each button stores one of these values in its mIndex, and onTap switches on that index to
     * pick the action, so the values must stay distinct.
     */
    public static final int FORGOT_PASS = 1, NEED_HELP = 2, LOGIN = 0, ACCOUNT = 3, MOBILE_NUMBER = 4;
    /**
     * USERNAME, PASSWORD and USER_TYPE are also the LocalStorage keys that loginWithIPTV writes
     * and checkForAutoLogin reads back, and the first two double as localization keys for the
     * field hints.
     */
    public static final String USERNAME_MY_OOREDOO = "username_my_ooredoo", PASSWORD = "password", USERNAME = "username", USER_TYPE = "user_type";
    /**
     * These tags are stored on the two bottom buttons to record which mode a tap on them switches
     * to, and they also serve as localization keys for the button labels.
     */
    public static final String ACCOUNT_TAG = "ooredoo_account", IP_TV_TAG = "ip_tv", MOBILE_NUMBER_TAG = "mobile_number";
    /**
     * LocalStorage key for the keep-logged-in flag; loginWithIPTV writes it, and performLogin and
     * the PIN popup read it.
     */
    private static final String KEEP_ME_LOGGED = "keep_me_logged_in";

    /**
     * Negative view-local codes, so PIN failures can be routed through showLoginError with their
     * own message, apart from backend retcodes.
     */
    private static final int VERIFY_PIN_ERROR = -5, RESEND_PIN_ERROR = -6;
    protected LinearLayout mLoginLogoContainer, mLoginButtonsContainer;
    protected ImageView mOoredooLogo;
    protected TextView mMobileTextView;
    protected TextView mLoginWayLabel;
    protected LinearLayout mThreeBlocksContainer;
    protected FrameLayout mBottomLoginButtons;
    protected RoundedEditText mUsernameField;
    protected REDButton mLoginButton;
    protected REDSimpleButton mForgotPassword;
    protected REDSimpleButton mNeedHelpButton;
    protected REDStrokeButton mAccountButton;
    protected REDStrokeButton mMobileNumberButton;
    protected View mSeparatorView;
    protected RoundedEditText mPasswordField;
    /**
     * Holds the one login request in flight; each login method aborts and clears any previous
     * loader before starting a new one, and the callbacks set it back to null.
     */
    protected URLLoader mLoginLoader;

    /**
     * Both values are in dp and are converted with dpToPx before use.
     */
    private static final int BUTTON_HEIGHT = 44, BUTTON_MARGIN = 10;

    /**
     * Set while an IPTV login request is outstanding. The account and service-number callbacks
     * return early while it is true, and isLoggingIn exposes it to callers.
     */
    private boolean mIsIPTVLoading;
    /**
     * Stays null until viewWillAppear or the first tap or login sets it; the code treats null as
     * the account-credentials state.
     */
    protected LoginState mState;
    /**
     * Retry counters for empty replies, one for the IPTV request and one for the account request;
     * any non-null reply resets the matching counter to zero.
     */
    private int mLoginAttempts;
    private int mOoredooLoginAttempts;

    public LoginView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // Builds the full view tree before layoutViews runs, because layoutViews assigns layout
        // params to every child and measures the help button.
        super.init(context);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setFocusableInTouchMode(true);
        setBackgroundColor(D.colors.LOGIN_BG);
        mLoginLogoContainer = new LinearLayout(context);
        mLoginLogoContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mLoginLogoContainer);
        mOoredooLogo = new ImageView(context);
        mOoredooLogo.setImageResource(R.drawable.ooredoo_big_logo);
        mLoginLogoContainer.addView(mOoredooLogo);
        mMobileTextView = new TextView(context);
        mMobileTextView.setText(localize("mobile_tv"));
        applyFont(mMobileTextView, FontManager.OOREDOO_HEAVY, 32, Color.WHITE);
        mLoginLogoContainer.addView(mMobileTextView);
        mLoginButtonsContainer = new LinearLayout(context);
        mLoginButtonsContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mLoginButtonsContainer);
        mLoginWayLabel = new TextView(context);
        mLoginWayLabel.setText(localize("login_with"));
        applyFont(mLoginWayLabel, FontManager.OOREDOO_REGULAR, 18, Color.WHITE);
        mLoginWayLabel.setMaxLines(2);
        mLoginWayLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mLoginButtonsContainer.addView(mLoginWayLabel);
        mThreeBlocksContainer = new LinearLayout(context);
        mThreeBlocksContainer.setOrientation(LinearLayout.VERTICAL);
        mLoginButtonsContainer.addView(mThreeBlocksContainer);
        mUsernameField = new RoundedEditText(context);
        mUsernameField.setHintText(localize(USERNAME));
        mUsernameField.setLeftIcon(R.drawable.username);
        mThreeBlocksContainer.addView(mUsernameField);
        mPasswordField = new RoundedEditText(context);
        mPasswordField.setHintText(localize(PASSWORD));
        mPasswordField.setLeftIcon(R.drawable.password);
        mPasswordField.setSecureField();
        mPasswordField.setOnEditorActionListener(this);
        mThreeBlocksContainer.addView(mPasswordField);
        mLoginButton = new REDButton(context);
        mLoginButton.setText(localize("login"));
        mLoginButton.mIndex = LOGIN;
        mLoginButton.setOnTapListener(this);
        mThreeBlocksContainer.addView(mLoginButton);
        mForgotPassword = new REDSimpleButton(context);
        mForgotPassword.setText(localize("forgot_your_password"));
        mForgotPassword.mIndex = FORGOT_PASS;
        mForgotPassword.setOnTapListener(this);
        mLoginButtonsContainer.addView(mForgotPassword);
        mNeedHelpButton = new REDSimpleButton(context);
        mNeedHelpButton.setText(localize("need_help"));
        mNeedHelpButton.mIndex = NEED_HELP;
        mNeedHelpButton.setOnTapListener(this);
        mLoginButtonsContainer.addView(mNeedHelpButton);
        mBottomLoginButtons = new FrameLayout(context);
        addView(mBottomLoginButtons);
        mSeparatorView = new View(context);
        mSeparatorView.setBackgroundColor(Color.WHITE);
        mBottomLoginButtons.addView(mSeparatorView);
        mAccountButton = new REDStrokeButton(context);
        mAccountButton.setTextColor(D.colors.PINKISH_RED);
        mAccountButton.setText(localize(IP_TV_TAG));
        mAccountButton.mIndex = ACCOUNT;
        mAccountButton.setOnTapListener(this);
        mBottomLoginButtons.addView(mAccountButton);
        mMobileNumberButton = new REDStrokeButton(context);
        mMobileNumberButton.setTextColor(D.colors.PINKISH_RED);
        mMobileNumberButton.setText(localize(MOBILE_NUMBER_TAG));
        mMobileNumberButton.mIndex = MOBILE_NUMBER;
        mMobileNumberButton.setOnTapListener(this);
        mBottomLoginButtons.addView(mMobileNumberButton);
        layoutViews();
        // Auto-login runs right at construction, after layout, so a saved session skips the form
        // entirely.
        checkForAutoLogin();
    }

    protected void layoutViews() {
        // Measuring with a zero (UNSPECIFIED) spec gives the help button's natural height, which
        // needHelpHeight uses below.
        mNeedHelpButton.measure(0, 0);
        mNeedHelpButton.measure(0, 0);
        // All vertical positions below are derived from this usable height, which is the screen
        // height for the current orientation minus the status bar.
        int screenHeight = getScreenHeight(isPortrait()) - getStatusBarHeight();
        int bottomViewsHeight = dpToPx(61);
        int separatorHeight = dpToPx(1);
        int buttonMargin = dpToPx(30), smallVerticalMargin = dpToPx(10);
        int buttonHeight = dpToPx(BUTTON_HEIGHT);
        int mobileTextHeight = dpToPx(BUTTON_HEIGHT);
        int topLeftBlocksHeight = dpToPx(40);
        int screenWidth = dpToPx(230);
        int leftMargin = dpToPx(15);
        int loginButtonWidth = dpToPx(150);
        // Gives the help button room for wrapped text, but never less than a normal button height;
        // for example, a measured 30 px plus a 20 px margin is 50 px, and if buttonHeight is 88 px
        // the result rises to 88 px.
        int needHelpHeight = mNeedHelpButton.getMeasuredHeight() + dpToPx(BUTTON_MARGIN);
        if (needHelpHeight < buttonHeight) {
            needHelpHeight = buttonHeight;
        }
        if (isTablet()) {
            screenWidth = dpToPx(300);
            loginButtonWidth = dpToPx(250);
            buttonMargin = dpToPx(40);
            mobileTextHeight = dpToPx(60);
        }
        int screenWidthInternal = getScreenWidth(isPortrait());
        // Shrinks the two bottom buttons when both of them plus the gap would not fit. For
        // example, a 300 px screen with 300 px buttons and a 20 px gap gives 300-600-20 < 0, so
        // each button becomes (300-20)/2 = 140 px.
        if (screenWidthInternal - 2 * loginButtonWidth - smallVerticalMargin < 0) {
            loginButtonWidth = (screenWidthInternal - smallVerticalMargin) / 2;
        }
        int topLeftContainerHeight = topLeftBlocksHeight + mobileTextHeight;
        // Sums the top margin, three small gaps and one row per visible control. With both helper
        // buttons shown on a phone, that is 30+30+5*44 = 280 dp before the help-row adjustment.
        int loginBlocksHeight = buttonMargin + 3 * smallVerticalMargin + getButtonsNum() * buttonHeight;
        if (!mNeedHelpButton.isHidden()) {
            loginBlocksHeight = loginBlocksHeight - buttonHeight + needHelpHeight;
        }
        // Splits the leftover height into three equal gaps: above the logo, between the logo and
        // the form, and between the form and the bottom bar. For example, (640-61-84-280)/3 = 71
        // dp for a 640 dp screen.
        int spaceSize = (screenHeight - bottomViewsHeight - topLeftContainerHeight - loginBlocksHeight) / 3;
        // Tablets use a fixed-width centered column; phones use the full width.
        int containerWidth = dpToPx(D.VIEW_PAD_WIDTH);
        if (!isTablet()) {
            containerWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(containerWidth, topLeftContainerHeight);
        params.topMargin = spaceSize;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mLoginLogoContainer.setLayoutParams(params);
        mLoginLogoContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        params = new FrameLayout.LayoutParams(containerWidth, loginBlocksHeight);
        // Each container's top margin stacks the gaps and the heights above it, so the three
        // blocks follow one another down the screen inside the FrameLayout.
        params.topMargin = spaceSize * 2 + topLeftContainerHeight;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mLoginButtonsContainer.setLayoutParams(params);
        mLoginButtonsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomViewsHeight);
        params.topMargin = spaceSize * 3 + topLeftContainerHeight + loginBlocksHeight;
        mBottomLoginButtons.setLayoutParams(params);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(screenWidth, topLeftBlocksHeight);
        mOoredooLogo.setLayoutParams(childParams);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mobileTextHeight);
        mMobileTextView.setLayoutParams(childParams);
        mMobileTextView.setGravity(Gravity.CENTER);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLoginWayLabel.setLayoutParams(childParams);
        mLoginWayLabel.setGravity(Gravity.CENTER);
        // Fixed height for username, password and login rows plus their top gaps, so hiding the
        // password field in mobile mode does not change this block's size.
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight * 3 + smallVerticalMargin * 3);
        mThreeBlocksContainer.setLayoutParams(childParams);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        childParams.setMargins(leftMargin, smallVerticalMargin, leftMargin, 0);
        mUsernameField.setLayoutParams(childParams);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        childParams.setMargins(leftMargin, smallVerticalMargin, leftMargin, 0);
        mPasswordField.setLayoutParams(childParams);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        childParams.setMargins(leftMargin, smallVerticalMargin, leftMargin, 0);
        mLoginButton.setLayoutParams(childParams);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        childParams.setMargins(leftMargin, 0, leftMargin, 0);
        mForgotPassword.setLayoutParams(childParams);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, needHelpHeight);
        childParams.setMargins(leftMargin, 0, leftMargin, 0);
        mNeedHelpButton.setLayoutParams(childParams);
        // Centers the pair of bottom buttons; continuing the example above, (300-2*140-20)/2 = 0
        // px of left margin.
        int accountButtonLeftMargin = (getScreenWidth(isPortrait()) - 2 * loginButtonWidth - smallVerticalMargin) / 2;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, separatorHeight);
        mSeparatorView.setLayoutParams(params);
        params = new FrameLayout.LayoutParams(loginButtonWidth, buttonHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = accountButtonLeftMargin;
        mAccountButton.setLayoutParams(params);
        mAccountButton.getLabel().setGravity(Gravity.CENTER);
        // Half the height as the corner radius gives the buttons fully rounded ends.
        mAccountButton.setCornerRadius(buttonHeight / 2);
        params = new FrameLayout.LayoutParams(loginButtonWidth, buttonHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = accountButtonLeftMargin + loginButtonWidth + smallVerticalMargin;
        mMobileNumberButton.setLayoutParams(params);
        mMobileNumberButton.getLabel().setGravity(Gravity.CENTER);
        mMobileNumberButton.setCornerRadius(buttonHeight / 2);
    }

    /**
     * Counts the rows in the form: username, password and login are always counted, plus one for
     * each helper button that is not hidden, giving 3, 4 or 5.
     */
    protected int getButtonsNum() {
        if (mForgotPassword.isHidden() && mNeedHelpButton.isHidden()) {
            return 3;
        }
        if (!mForgotPassword.isHidden() && !mNeedHelpButton.isHidden()) {
            return 5;
        }
        return 4;
    }

    /**
     * Undoes arrangeMobileNumberButtons by showing the password field again and restoring the
     * standard top gap on the username field and login button; updateLoginWith calls it before
     * applying any state.
     */
    protected void resetButtonsToDefault() {
        int topMargin = dpToPx(BUTTON_MARGIN);
        mPasswordField.show();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mUsernameField.getLayoutParams();
        params.topMargin = topMargin;
        mUsernameField.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) mLoginButton.getLayoutParams();
        params.topMargin = topMargin;
        mLoginButton.setLayoutParams(params);
    }

    /**
     * Used in mobile-number mode, where only the username field and login button stay visible, so
     * it widens their top gaps to spread them over the fixed-height block.
     */
    protected void arrangeMobileNumberButtons() {
        int topMargin = dpToPx(BUTTON_MARGIN);
        int buttonHeight = dpToPx(BUTTON_HEIGHT);
        // For example, with a 10 dp gap and a 44 dp button this gives ((10+44)*3 - 2*44)/3 = 74/3,
        // about 24 dp per gap.
        topMargin = ((topMargin + buttonHeight) * 3 - 2 * buttonHeight) / 3;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mUsernameField.getLayoutParams();
        params.topMargin = topMargin;
        mPasswordField.hide();
        params = (LinearLayout.LayoutParams) mLoginButton.getLayoutParams();
        params.topMargin = topMargin;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutViews();
    }


    @Override
    public void viewWillAppear(Boolean isReverse) {
        // Each time the screen appears it resets to the account state with default button tags and
        // empty fields, and clears the loading flag left over from any earlier attempt.
        super.viewWillAppear(isReverse);
        mNavigationView.hideAll();
        mState = LoginState.OOREDOO_ACCOUNT;
        mAccountButton.setTag(IP_TV_TAG);
        mAccountButton.setText(localize(IP_TV_TAG));
        mMobileNumberButton.setTag(MOBILE_NUMBER_TAG);
        mUsernameField.setText("");
        mPasswordField.setText("");
        updateLoginWith();
        mIsIPTVLoading = false;
    }

    @Override
    public void onTap(UIComponent component) {
        // mIndex identifies which of the five controls was tapped; mState defaults to the account
        // state so the tag logic below always has a state to compare against.
        int index = component.mIndex;
        if (mState == null) {
            mState = LoginState.OOREDOO_ACCOUNT;
        }
        // The mobile-number button toggles between mobile mode and whichever mode the account
        // button is not offering. Starting from the viewWillAppear defaults (account state, tags
        // IP_TV_TAG and MOBILE_NUMBER_TAG), the first tap enters mobile mode, and a second tap
        // returns to the account state and sets the tag to ACCOUNT_TAG.
        switch (index) {
            case MOBILE_NUMBER:
                mUsernameField.setText("");
                mPasswordField.setText("");
                Object oTag = mMobileNumberButton.getTag();
                if (oTag != null) {
                    String tag = oTag.toString();
                    // The tag on the mobile button records what the mobile button will do next;
                    // IP_TV_TAG and ACCOUNT_TAG both enter mobile mode and relabel the button with
                    // the mode the user can return to.
                    switch (tag) {
                        case IP_TV_TAG:
                            mMobileNumberButton.setText(localize(IP_TV_TAG));
                            mState = LoginState.MOBILE_NUMBER;
                            mMobileNumberButton.setTag(MOBILE_NUMBER_TAG);
                            break;
                        case ACCOUNT_TAG:
                            mMobileNumberButton.setText(localize(ACCOUNT_TAG));
                            mState = LoginState.MOBILE_NUMBER;
                            mMobileNumberButton.setTag(MOBILE_NUMBER_TAG);
                            break;
                        case MOBILE_NUMBER_TAG:
                            oTag = mAccountButton.getTag();
                            if (oTag != null) {
                                String activeButtonTag = oTag.toString();
                                // The account button's tag shows which mode it currently offers,
                                // so the mobile button returns to the other mode, the one that was
                                // active before mobile mode.
                                switch (activeButtonTag) {
                                    case IP_TV_TAG:
                                        if (mState == LoginState.IP_TV || mState == LoginState.MOBILE_NUMBER) {
                                            mState = LoginState.OOREDOO_ACCOUNT;
                                            mMobileNumberButton.setTag(ACCOUNT_TAG);
                                            mMobileNumberButton.setText(localize(mState == LoginState.MOBILE_NUMBER ? ACCOUNT_TAG : MOBILE_NUMBER_TAG));
                                        } else {
                                            mState = LoginState.MOBILE_NUMBER;
                                            mMobileNumberButton.setTag(MOBILE_NUMBER_TAG);
                                            mMobileNumberButton.setText(localize(ACCOUNT_TAG));
                                        }
                                        break;
                                    case ACCOUNT_TAG:
                                        if (mState == LoginState.OOREDOO_ACCOUNT || mState == LoginState.MOBILE_NUMBER) {
                                            mState = LoginState.IP_TV;
                                            mMobileNumberButton.setTag(IP_TV_TAG);
                                            mMobileNumberButton.setText(localize(mState == LoginState.MOBILE_NUMBER ? IP_TV_TAG : MOBILE_NUMBER_TAG));
                                        } else {
                                            mState = LoginState.MOBILE_NUMBER;
                                            mMobileNumberButton.setTag(MOBILE_NUMBER_TAG);
                                            mMobileNumberButton.setText(localize(IP_TV_TAG));
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                updateLoginWith();
                break;
            case ACCOUNT:
                mUsernameField.setText("");
                mPasswordField.setText("");
                oTag = mAccountButton.getTag();
                // A missing tag is treated as IP_TV_TAG, so the first tap on an untagged account
                // button switches to IPTV mode. Each tap then flips both the state and the tag,
                // and it always resets the mobile button to its default.
                boolean isIPTVRequest = (oTag != null ? oTag.toString() : IP_TV_TAG).equals(IP_TV_TAG);
                if (isIPTVRequest) {
                    mState = LoginState.IP_TV;
                    mAccountButton.setTag(ACCOUNT_TAG);
                    mAccountButton.setText(localize(ACCOUNT_TAG));
                } else {
                    mState = LoginState.OOREDOO_ACCOUNT;
                    mAccountButton.setTag(IP_TV_TAG);
                    mAccountButton.setText(localize(IP_TV_TAG));
                }
                mMobileNumberButton.setTag(MOBILE_NUMBER_TAG);
                mMobileNumberButton.setText(localize(MOBILE_NUMBER_TAG));
                updateLoginWith();
                break;
            case LOGIN:
                performLogin();
                break;
            case FORGOT_PASS:
                forgotPassword();
                break;
            case NEED_HELP:
                needHelp();
                break;
        }
    }

    protected void performLogin() {
        // Stops before any request if there is no connection, so no loader is shown.
        if (!Router.getInstance().isConnectedToInternet()) {
            showNotification(localize("missing_network"), false);
            return;
        }

        if (mState == null) {
            mState = LoginState.OOREDOO_ACCOUNT;
        }
        String username = mUsernameField.getText();
        String password = mPasswordField.getText();
        // Mobile mode has no password, and loginWithMobileNumber checks the number itself, so the
        // empty-field check applies only to the other two modes; -100 shows the invalid
        // username/password message.
        if (mState != LoginState.MOBILE_NUMBER) {
            if (username.isEmpty() || password.isEmpty()) {
                showLoginError(-100);
                return;
            }
        }
        // The keep-logged-in flag comes from the last stored value, not from a control on this
        // screen.
        boolean keepMeLoggedInChecked = LocalStorage.getBoolean(KEEP_ME_LOGGED);
        switch (mState) {
            case OOREDOO_ACCOUNT:
                loginWithOoredoo(username, password, keepMeLoggedInChecked);
                break;
            case IP_TV:
                loginWithIPTV(username, password, 1, keepMeLoggedInChecked);
                break;
            case MOBILE_NUMBER:
                loginWithMobileNumber();
                break;
        }
    }

    /**
     * Logs in with account credentials, then continues as an IPTV login with the first IPTV
     * account returned. Empty replies are retried by calling this method again until the retry
     * counter reaches D.MAX_LOGIN_ATTEMPTS.
     */
    protected void loginWithOoredoo(String username, String password, final boolean keepMeLoggedInChecked) {
        NotificationCenter.postNotification("SHOW_NATIVE_LOADER");
        if (mLoginLoader != null) {
            mLoginLoader.abort();
            mLoginLoader = null;
        }

        final String finalUsername = username, finalPassword = password;
        // The username and password are copied into final locals so the anonymous callback can
        // resend the same credentials on a retry.
        mLoginLoader = BackendProxy.getInstance().mLoginManager.loginWithUsernameAndPass(username, password, new OnJsonResult() {
            @Override
            public void onResult(JSONObject result) {
                mLoginLoader = null;
                // The counter goes up before any check so that every empty reply counts toward the
                // retry limit.
                mOoredooLoginAttempts++;

                // If an IPTV login has already started, this reply is ignored and the loader is
                // left to that login to manage.
                if (mIsIPTVLoading) {
                    return;
                }
                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
                if (result != null) {
                    mOoredooLoginAttempts = 0;
                    if (result.has("result") && result.optBoolean("result")) {
                        JSONArray ipTVAccounts = result.optJSONArray("ipTvAccounts");
                        // Only the first IPTV account in the list is used; its accountNo becomes
                        // the IPTV username, sent with a fixed password literal and user type 0.
                        if (ipTVAccounts != null && ipTVAccounts.length() > 0) {
                            JSONObject account = ipTVAccounts.optJSONObject(0);
                            String username = account.optString("accountNo");
                            loginWithIPTV(username, "1111", 0, false);
                        } else {
                            mIsIPTVLoading = false;
                            showNotification(localize("no_accounts_found"), false);
                        }
                    } else {
                        showLoginError(-100);
                    }
                } else {
                    // With a limit of 3, the first and second empty replies trigger retries, and
                    // the third resets the counter and reports error -1 (the generic
                    // unable-to-login message).
                    if (mOoredooLoginAttempts >= D.MAX_LOGIN_ATTEMPTS) {
                        mOoredooLoginAttempts = 0;
                        showLoginError(-1);
                    } else {
                        loginWithOoredoo(finalUsername, finalPassword, keepMeLoggedInChecked);
                    }
                }
            }
        });
    }

    /**
     * Does the final login request that every path reaches; userType is 1 when the user typed IPTV
     * credentials and 0 when they came from an account or phone lookup.
     */
    private void loginWithIPTV(String username, String password, final int userType, final boolean keepMeLoggedInChecked) {
        if (!Router.getInstance().isConnectedToInternet()) {
            showNotification(localize("missing_network"), false);
            return;
        }
        // Null or empty credentials are reported as -100 without touching storage or the loader.
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            showLoginError(-100);
        } else {
            if (mNavigationView != null) {
                mNavigationView.mSessionExpired = false;
            }
            mIsIPTVLoading = true;
            // The credentials and type are saved before the request is sent, which is what
            // checkForAutoLogin later reads to log in automatically.
            LocalStorage.setString(USERNAME, username);
            LocalStorage.setString(PASSWORD, password);
            LocalStorage.setString(USER_TYPE, String.valueOf(userType));
            LocalStorage.setBoolean(KEEP_ME_LOGGED, keepMeLoggedInChecked);
            NotificationCenter.postNotification("SHOW_LOADER");
            NotificationCenter.postNotification("CLOSE_KEYBOARD");
            if (mLoginLoader != null) {
                mLoginLoader.abort();
                mLoginLoader = null;
            }
            final String finalUsername = username, finalPassword = password;
            mLoginLoader = BackendProxy.getInstance().login(username, password, userType, false, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {
                    mIsIPTVLoading = false;
                    mLoginLoader = null;
                    // The attempt count rises on every reply and resets on any non-null one, so
                    // retries only follow consecutive empty replies. With a limit of 3 there are
                    // two retries before error -1 is shown.
                    mLoginAttempts++;
                    if (result != null) {
                        mLoginAttempts = 0;
                        JSONObject json = JSONHelper.parse(result);
                        int retcode = JSONHelper.getInt(json, "retcode");
                        // A retcode of 0 means success; any other code goes straight to
                        // showLoginError, which maps known codes to specific messages.
                        if (retcode == 0) {
                            Router.getInstance().initLvAgamaPlugin();
                            Router.getInstance().resetLoginAttempts();
                            continueToProfileLogin(finalUsername, finalPassword, keepMeLoggedInChecked);
                        } else {
                            showLoginError(retcode);
                        }
                    } else {
                        if (mLoginAttempts < D.MAX_LOGIN_ATTEMPTS) {
                            loginWithIPTV(finalUsername, finalPassword, userType, keepMeLoggedInChecked);
                        } else {
                            mLoginAttempts = 0;
                            showLoginError(-1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts mobile login by sending the number in the username field to the backend; a positive
     * reply opens the PIN popup, which carries the same number through verification.
     */
    protected void loginWithMobileNumber() {
        final String phoneNumber = mUsernameField.getText();
        if (phoneNumber.isEmpty()) {
            showNotification(localize("enter_valid_phone_number"), false);
            return;
        }
        NotificationCenter.postNotification("SHOW_NATIVE_LOADER");
        BackendProxy.getInstance().mLoginManager.loginWithPhoneNumber(phoneNumber, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                // The backend reply may arrive off the UI thread, so the loader and popup work is
                // moved onto it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
                        // A reply without a "result" key, or a null reply, is shown as the generic
                        // error; a false result shows the server's alertMessage when it has one.
                        if (result != null && result.has("result")) {
                            if (result.optBoolean("result")) {
                                openConfirmPinCodePopup(phoneNumber);
                            } else {
                                if (result.has("alertMessage")) {
                                    showNotification(result.optString("alertMessage"), false);
                                } else {
                                    showLoginError(-1);
                                }
                            }
                        } else {
                            showLoginError(-1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Points to the most recently opened PIN popup; the confirm handler removes this popup, and
     * each new call to openConfirmPinCodePopup replaces it.
     */
    private PopupFactory.VerifyPinPopup mVerifyPinPopup;

    /**
     * Shows the PIN popup and chains verifyPin and authenticateForServiceNumber, then logs in
     * through loginWithIPTV with the first IPTV account returned for the phone number.
     */
    public void openConfirmPinCodePopup(final String phoneNumber) {
        mVerifyPinPopup = PopupFactory.newVerifyPinPopup(getContext());
        mVerifyPinPopup.setInputType(true);
        NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
        mVerifyPinPopup.setPinDelegate(new PopupFactory.PinPopupDelegate() {
            @Override
            public void onConfirmPIN(final String pin) {
                NotificationCenter.postNotification("CLOSE_KEYBOARD");
                NotificationCenter.postNotification("SHOW_NATIVE_LOADER");
                // The popup is removed before verification starts, so a failed PIN needs a new
                // popup (via resend) to try again.
                PopupContainer.getInstance().removePopup(mVerifyPinPopup);
                BackendProxy.getInstance().mLoginManager.verifyPin(pin, phoneNumber, new OnJsonResult() {
                    @Override
                    public void onResult(final JSONObject result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply counts as well-formed only if it has both "verified" and
                                // "result"; anything else shows error -1.
                                if (result != null && result.has("verified") && result.has("result")) {
                                    if (result.optBoolean("verified")) {
                                        BackendProxy.getInstance().mLoginManager.authenticateForServiceNumber(phoneNumber, new OnJsonResult() {
                                            @Override
                                            public void onResult(JSONObject result) {
                                                // As in the account path, this reply is dropped
                                                // while an IPTV login is already running.
                                                if (mIsIPTVLoading) {
                                                    return;
                                                }
                                                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
                                                if (result != null) {
                                                    if (result.has("result") && result.optBoolean("result")) {
                                                        JSONArray ipTVAccounts = result.optJSONArray("ipTvAccounts");
                                                        if (ipTVAccounts != null && ipTVAccounts.length() > 0) {
                                                            JSONObject account = ipTVAccounts.optJSONObject(0);

                                                            String username = account.optString("accountNo");
                                                            // Uses the first linked IPTV account with the same
                                                            // fixed password literal and user type 0 as the
                                                            // account path.
                                                            loginWithIPTV(username, "1111", 0, false);
                                                        } else {
                                                            showNotification(localize("no_accounts_found"), false);
                                                        }
                                                    } else {
                                                        showLoginError(-100);
                                                    }
                                                } else {
                                                    showNotification(localize("unable_to_login"), false);
                                                }
                                            }
                                        });
                                    } else {
                                        NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
                                        if (result.has("alertMessage")) {
                                            showNotification(result.optString("alertMessage"), false);
                                        } else {
                                            // When the server gives no alertMessage, a failed PIN
                                            // shows the view's own wrong-PIN message through
                                            // VERIFY_PIN_ERROR.
                                            showLoginError(VERIFY_PIN_ERROR);
                                        }
                                    }
                                } else {
                                    showLoginError(-1);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onResendPIN() {
                loginWithMobileNumber();
            }
        });
        // The popup's checkbox starts from the stored keep-logged-in flag.
        boolean keepMeLoggedInChecked = LocalStorage.getBoolean(KEEP_ME_LOGGED);
        mVerifyPinPopup.setChecked(keepMeLoggedInChecked);
        mVerifyPinPopup.setHintTexts(localize("pin"), localize("pin"));
        PopupContainer.getInstance().addPopup(mVerifyPinPopup);
    }


    /**
     * Opens a help page chosen by the current state in the browser; with no state nothing is
     * opened, and the account and mobile states share the same page.
     */
    protected void needHelp() {
        if (mState == null) {
            return;
        }
        String url = "";
        switch (mState) {
            case OOREDOO_ACCOUNT:
                url = "https://www.operator.example/portal/faqs?cat=1374098753518";
                break;
            case IP_TV:
                url = "https://www.operator.example/selfcare/#/login/en";
                break;
            case MOBILE_NUMBER:
                url = "https://www.operator.example/portal/faqs?cat=1374098753518";
                break;
        }
        // The empty-url guard keeps a state not listed in the switch from posting an empty link.
        if (!url.isEmpty()) {
            NotificationCenter.postNotification("OPEN_BROWSER", url);
        }
    }

    /**
     * Uses the same state-to-page mapping as needHelp; with no state it opens nothing.
     */
    protected void forgotPassword() {
        if (mState == null) {
            return;
        }
        String url = "";
        switch (mState) {
            case OOREDOO_ACCOUNT:
                url = "https://www.operator.example/portal/faqs?cat=1374098753518";
                break;
            case IP_TV:
                url = "https://www.operator.example/selfcare/#/login/en";
                break;
            case MOBILE_NUMBER:
                url = "https://www.operator.example/portal/faqs?cat=1374098753518";
                break;
        }
        if (!url.isEmpty()) {
            NotificationCenter.postNotification("OPEN_BROWSER", url);
        }
    }

    /**
     * Puts every control back to its default (enabled helpers, text input, secure password, normal
     * spacing) and then applies only the current state's changes, so switching modes never leaves
     * a previous mode's settings behind.
     */
    protected void updateLoginWith() {
        String loginWithText = localize("login_with");
        String method = "";
        mNeedHelpButton.setEnabled(true);
        mForgotPassword.setEnabled(true);
        mNeedHelpButton.setAlpha(1);
        mForgotPassword.setAlpha(1);
        mPasswordField.showBlockView(false);
        mUsernameField.setInputType(InputType.TYPE_CLASS_TEXT);
        mUsernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mUsernameField.setHintText(localize(USERNAME));
        mPasswordField.setHintText(localize(PASSWORD));
        mPasswordField.setSecureField();
        resetButtonsToDefault();
        if (mState != null) {
            switch (mState) {
                case OOREDOO_ACCOUNT:
                    method = localize(ACCOUNT_TAG);
                    break;
                case IP_TV:
                    method = localize(IP_TV_TAG);
                    mNeedHelpButton.setEnabled(false);
                    mNeedHelpButton.setAlpha(0.5f);
                    mUsernameField.setHintText(localize("iptv_account"));
                    mPasswordField.setHintText(localize("pin_only"));
                    // IPTV mode takes a numeric PIN, so the password field gets a masked number
                    // keyboard; the other modes keep the setSecureField setting applied above.
                    mPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    break;
                case MOBILE_NUMBER:
                    method = localize(MOBILE_NUMBER_TAG);
                    mUsernameField.setHintText(localize("enter_mobile_number"));
                    mUsernameField.setInputType(InputType.TYPE_CLASS_PHONE);
                    // In mobile mode the username field is the only input, so its keyboard action
                    // becomes DONE, and onEditorAction (attached to the password field) does not
                    // fire from it.
                    mUsernameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    mForgotPassword.setEnabled(false);
                    mForgotPassword.setAlpha(0.5f);
                    mPasswordField.showBlockView(true);
                    arrangeMobileNumberButtons();
                    break;

            }
        }
        // The localized "login_with" text holds a "$way" placeholder that is replaced with the
        // localized name of the current mode, or with an empty string when there is no state.
        mLoginWayLabel.setText(loginWithText.replace("$way", method));
    }

    /**
     * Finishes a successful IPTV login on the UI thread: it refreshes menus, opens the "watch_now"
     * universe, hides the loader and clears the loading and session-expired flags.
     */
    private void continueToProfileLogin(String username, final String password, final boolean keepMeLoggedInChecked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepMeLoggedInChecked) {
                    LocalStorage.setString(PASSWORD, password);
                }
                Model.getInstance().refreshMenuData();
                NotificationCenter.postNotification("UPDATE_DRAWER");
                NotificationCenter.postNotification("OPEN_UNIVERSE", "watch_now");
                NotificationCenter.postNotification("HIDE_LOADER");
                mIsIPTVLoading = false;
                if (mNavigationView != null) {
                    mNavigationView.mSessionExpired = false;
                }
                // If UPnP devices are already known it checks whether home mode is possible;
                // otherwise it starts a new device search.
                JSONArray devicesList = RemoteUpnPManager.getInstance().getDevicesList();
                if (devicesList != null && devicesList.length() > 0) {
                    Router.getInstance().checkIfCanSwitchToHomeMode();
                } else {
                    RemoteUpnPManager.getInstance().reSearch(null);
                }
            }
        });
    }

    /**
     * Clears the loading flag and hides both loaders right away, then shows a message for the code
     * 50 ms later through postDelayed, which runs it on the UI thread whichever thread called
     * this.
     */
    private void showLoginError(final int errorCode) {

        mIsIPTVLoading = false;
        NotificationCenter.postNotification("HIDE_LOADER");
        NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    // -100 comes from this view's own empty-field checks and from backend replies
                    // whose result is false.
                    case -100:
                        showNotification(localize("invalid_username_password"), true);
                        break;
                    case RESEND_PIN_ERROR:
                    case VERIFY_PIN_ERROR:
                        showNotification(localize("wrong_pin"), false);
                        break;
                    // Backend retcodes are matched one by one to localization keys named after the
                    // code; any unmatched code falls to the generic unable-to-login message.
                    case 33619970:
                        Log.d("Debug:showLoginError", localize("error_33619970"));
                        showNotification(localize("error_33619970"), false);
                        break;
                    case BackendProxy.BOUNDED_DEVICES_REACHES_MAX:
                        Log.d("Debug:showLoginError", localize("error_33619984"));
                        showNotification(localize("error_33619984"), false);
                        break;
                    case 33620232:
                        Log.d("Debug:showLoginError", localize("error_33620232"));
                        showNotification(localize("error_33620232"), false);
                        break;
                    case 33620481:
                        showNotification(localize("invalid_username_password"), true);
                        break;
                    case BackendError.DEVICE_BIND_FAILED:
                        Log.d("Debug:showLoginError", localize("error_33620483"));
                        showNotification(localize("error_33620483"), false);
                        break;
                    case 67174404:
                        showNotification(localize("invalid_username_password"), true);
                        break;
                    case BackendError.ACCESS_IB_ERROR:
                        showNotification(localize("unable_to_login"), true);
                        break;
                    default:
                        Log.d("Debug:showLoginError", localize("login_error"));
                        showNotification(localize("unable_to_login"), false);
                        break;
                }
            }
        }, 50);
    }

    /**
     * openInfoMessage is always called on the main thread: it is called directly when already
     * there, and otherwise posted with runOnUiThread.
     */
    private void showNotification(final String text, boolean isError) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            App.sharedInstance.openInfoMessage(text);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.sharedInstance.openInfoMessage(text);
                }
            });
        }
    }

    /**
     * Starts an IPTV login from stored credentials, and only when username, password and user type
     * were all saved, which loginWithIPTV does before each request.
     */
    public void checkForAutoLogin() {
        String username = LocalStorage.getString(USERNAME);
        String password = LocalStorage.getString(PASSWORD);
        String userType = LocalStorage.getString(USER_TYPE);
        if (username != null) {
            username.isEmpty();
        }
        if (username != null && password != null && userType != null) {
            int type = 0;
            // A stored type that is not an integer falls back to 0.
            if (JSONHelper.isInteger(userType)) {
                type = Integer.valueOf(userType);
            }
            loginWithIPTV(username, password, type, false);
        }
    }

    /**
     * True while an IPTV login request is waiting for its reply.
     */
    public boolean isLoggingIn() {
        return mIsIPTVLoading;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the password field has this listener, so pressing DONE on its keyboard submits the
        // form just like the login button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performLogin();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling for DONE
        // still runs.
        return false;
    }

    /**
     * The three login modes; the state decides the field setup in updateLoginWith, the request in
     * performLogin and the help pages in needHelp and forgotPassword.
     */
    public enum LoginState {
        IP_TV, OOREDOO_ACCOUNT, MOBILE_NUMBER;
    }
}
