/*
 * Hosts the app's single screen: a stack-based navigation view, a popup layer and a set of screens
 * that are built once and reused. onCreate adds the navigation view, registers the activity with
 * the Router and App, asks the Router to add observers, then boot builds the popup container,
 * menu, login view and tablet or phone detail views, and shows login as the root. Notifications
 * are moved to the UI thread and handed to the Router. Menu presses either open the settings
 * overlay or go to Router.navigateTo. onPause stores the time the app went to background. onResume
 * uses that time to decide whether to check the session, and a failed check runs
 * sessionExpiredHandler, which tries auto-login, silent login or a session-expired popup.
 */
package qa.ooredoo.ooredootv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Date;

import net.hockeyapp.android.CrashManager;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.analytics.LVAgamaPlugin;
import qa.ooredoo.ooredootv.backend.interfaces.OnAuthorizationResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.AuthorizationManager;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationView;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.middleware.REDDevice;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.network.REDConnectionObserver;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.LocalNotification;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.player.REDLivePlayer;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.recommender.Applytics;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;
import qa.ooredoo.ooredootv.views.LeftMenuOverlay;
import qa.ooredoo.ooredootv.views.MenuView;
import qa.ooredoo.ooredootv.views.box.BoxCatchupView;
import qa.ooredoo.ooredootv.views.box.BoxLiveTVView;
import qa.ooredoo.ooredootv.views.box.BoxProgramGuideView;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsProgramView;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsSeason;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;
import qa.ooredoo.ooredootv.views.contentDetails.pad.ContentDetailsPadProgramView;
import qa.ooredoo.ooredootv.views.contentDetails.pad.ContentDetailsPadSeasonView;
import qa.ooredoo.ooredootv.views.contentDetails.pad.ContentDetailsPadView;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.remote.RemoteView;
import qa.ooredoo.ooredootv.views.settings.SettingsView;
import qa.ooredoo.ooredootv.views.settings.SubscriptionsView;
import qa.ooredoo.ooredootv.views.universe.ClubsView;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import qa.ooredoo.ooredootv.views.universe.LibraryView;
import qa.ooredoo.ooredootv.views.universe.LoginView;
import qa.ooredoo.ooredootv.views.universe.MatrixListView;
import qa.ooredoo.ooredootv.views.universe.SearchView;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;
import qa.ooredoo.ooredootv.views.universe.catchup.CatchupView;
import qa.ooredoo.ooredootv.views.universe.epg.GuideView;

public class MainActivity extends qa.ooredoo.ooredootv.activities.REDActivity implements NotificationCenter.NotificationListener, MenuView.OnMenuItemClick {

    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String OOREDOO_APPLICATION_DIR = "ooredoo";

    // Sessions
    URLLoader mSessionChecker;
    /**
     * Counts auto-login attempts made by sessionExpiredHandler. It goes up each time stored
     * credentials allow another try below D.MAX_LOGIN_ATTEMPTS, and is reset to 0 when the expiry
     * popup is shown instead.
     */
    public int mSessionExpiredCounter;
    /**
     * Guards sessionExpiredHandler so only one expiry is handled at a time. It is set on entry and
     * cleared in each branch that ends the handling: auto-login started, popup shown, or
     * silent-login reply received.
     */
    protected boolean mHandlingSessionExpired;

    // Popup
    PopupContainer mPopupContainer;

    // Navigation components
    NavigationView mNavigationView;
    /**
     * A second navigation stack, built on the first settings open and placed inside the left
     * overlay. SettingsView is its root and SubscriptionsView is pushed onto it.
     */
    NavigationView mSettingsNavigationView;
    MenuView mMenuView;
    LoginView mLoginView;
    /**
     * The three detail views are built in boot as tablet or phone variants. routeToContentDetails
     * rebuilds any of them that is null.
     */
    ContentDetailsView mContentDetailsBaseView;
    ContentDetailsSeason mContentDetailsSeriesView;
    ContentDetailsProgramView mContentDetailsProgramView;
    /**
     * The screens from here on are created lazily on first use and kept, so reopening a screen
     * reuses the same instance and its state.
     */
    LiveTVView mLiveTvView;
    CatchupView mCatchupView;
    BoxLiveTVView mBoxLiveTvView;
    BoxProgramGuideView mBoxGuideView;
    BoxCatchupView mBoxCatchupView;
    HomeView mHomeView;
    LibraryView mLibraryView;
    ClubsView mClubsView;
    MatrixListView mGridView;
    SearchView mSearchView;
    SettingsView mSettingsView;
    LeftMenuOverlay mLeftOverlay;
    RemoteView mRemoteView;
    /**
     * Assigned only when the library is opened from the menu and becomes the navigation root.
     */
    UniverseBase mCurrentUniverse;
    GuideView mGuideView;

    /**
     * False after boot and after destroy, and set to true on every pause.
     */
    protected boolean mLoginAfterExpiration;

    // LAUNCH
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // mView is not declared in this class and is used right after the base onCreate returns,
        // so the base call must come first.
        super.onCreate(savedInstanceState);

        // Created before boot runs, because boot asks it isTablet and then sets the login view as
        // its root.
        mNavigationView = new NavigationView(this);
        mView.addView(mNavigationView);

        // Get the single instance of the Router
        Router.getInstance().setActivity(this);

        // Store reference
        App.sharedInstance.setAppActivity(this);

        // Listen to notification center
        Router.getInstance().addAllObservers();

        // Boot the app
        boot();
    }

    private void boot() {

        // A static flag keeps its value across activity instances in the same process, so it is
        // reset on every boot.
        URLLoader.IGNORE_COOKIE = false;
        // Request device MAC
        REDDevice.getInstance().setDeviceMac(this);

        // Remove the last time the app went into background
        LocalStorage.removeKey("APP_BG_FG_TIME");

        // The stored answer is cleared here, in doLogout and in destroy, so each run and each
        // session starts without it.
        LocalStorage.removeKey("USER_RESPOND_TO_SWITCH_QUESTION");

        // Initialize popup containers
        mPopupContainer = PopupContainer.initialize(this);
        // The menu's delegate is set to this activity at the end of boot, which routes its presses
        // to onMenuItemPress.
        mMenuView = new MenuView(this);

        // Show login view
        mPopupContainer.setRootView(mView);
        mLoginView = new LoginView(this);

        // The navigation view decides the form factor. Tablets get the Pad detail views, and other
        // devices get the plain ones.
        if (mNavigationView.isTablet()) {
            mContentDetailsBaseView = new ContentDetailsPadView(this);
            mContentDetailsSeriesView = new ContentDetailsPadSeasonView(this);
            mContentDetailsProgramView = new ContentDetailsPadProgramView(this);
        } else {
            mContentDetailsBaseView = new ContentDetailsView(this);
            mContentDetailsSeriesView = new ContentDetailsSeason(this);
            mContentDetailsProgramView = new ContentDetailsProgramView(this);
        }

        mLoginAfterExpiration = false;
        // Started here and again in onPostResume; stopped in onPause and destroy.
        REDConnectionObserver.start(this);
        // Starts looking for remote devices. onPostResume later re-searches when none are known,
        // or pings the ones found.
        RemoteUpnPManager.getInstance().startDiscovery();

        // Login is the first root. Successful flows replace it, and logout or expiry puts it back.
        mNavigationView.setRootView(mLoginView);

        mMenuView.mMenuDelegate = this;
    }

    /**
     * Stops analytics and the recommender and broadcasts the pause. It also stops the connection
     * observer and stores the current epoch time in milliseconds, which onResume reads to measure
     * time spent in background.
     */
    @Override
    protected void onPause() {

        super.onPause();

        // Stop analytics
        Applytics.getInstance().stop();

        // Destroyed on every pause. onResume restarts the recommender's server checker only for a
        // logged-in user.
        BackendProxy.getInstance().mRecommender.destroy();

        // Broadcast that we went in the background
        NotificationCenter.postNotification("APP_IN_PAUSE_STATE", true);

        // stop connection observer
        REDConnectionObserver.stop();
        // Marks that the app has been paused at least once since boot or destroy.
        mLoginAfterExpiration = true;
        // Saving the last time we are in the foreground so we can track how long the app stayed in background
        LocalStorage.setString("APP_BG_FG_TIME", String.valueOf(new Date().getTime()));
    }

    // RESUME
    @Override
    protected void onResume() {

        super.onResume();

        // Crash reports go through the HockeyApp crash manager only when the Firebase switch is
        // off.
        if (!D.USE_FIREBASE) {
            checkForCrashes();
        }

        // Start analytics
        Applytics.getInstance().start();

        // Pairs with the recommender destroy in onPause, but only runs when a user is logged in.
        if (Model.getInstance().isLoggedIn()) {
            BackendProxy.getInstance().mRecommender.startRcmServerChecker(null);
        }

        // The stored "username" value is what checkSession receives as its cookie argument.
        String cookie = LocalStorage.getString("username");
        String password = LocalStorage.getString("password");

        String lastTimePaused = LocalStorage.getString("APP_BG_FG_TIME");

        // Starts as the current time in ms and becomes the time elapsed since the pause when a
        // stamp exists. For example, a stamp of 1,000,000 and a current time of 1,600,000 give
        // 600,000 ms. The stamp is written only by onPause as a long, so Long.valueOf can parse
        // it.
        long timePassed = new Date().getTime();
        if (lastTimePaused != null) {
            timePassed -= Long.valueOf(lastTimePaused);
            Logger.d(TAG, "onResume:lastTimePaused" + lastTimePaused);
        } else {
            Logger.d(TAG, "onResume:lastTimePausednull");
        }
        // If the app stayed long enough in background then check the session
        if (cookie != null && password != null && timePassed >= D.DEFAULT_NEXT_HEART_BIT && lastTimePaused != null && mLoginView != null && !mLoginView.isLoggingIn()) {
            // The pending request is kept in mSessionChecker until its reply arrives, and the
            // reference is then cleared.
            mSessionChecker = BackendProxy.getInstance().checkSession(cookie, new OnJsonResult() {
                @Override
                public void onResult(JSONObject response) {

                    mSessionChecker = null;

                    // Only a reply that carries a nonzero retcode counts as expired. A null reply
                    // or one without retcode leaves the session as it is.
                    if (response != null && response.has("retcode")) {
                        if (response.optInt("retcode") != 0) {
                            sessionExpiredHandler();
                        }
                    }
                }
            });
        }

    }

    // POST-RESUME
    @Override
    protected void onPostResume() {

        super.onPostResume();

        // When there is no device list or it is empty, a new search is started. Otherwise the
        // known devices are pinged.
        JSONArray devices = RemoteUpnPManager.getInstance().getDevicesList();
        // Search for remote devices
        if (devices == null || devices.length() == 0) {
            RemoteUpnPManager.getInstance().reSearch(null);
        } else {
            RemoteUpnPManager.getInstance().pingDevices();
        }

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Counterpart of the true value posted in onPause, telling listeners the app is in the
        // foreground again.
        NotificationCenter.postNotification("APP_IN_PAUSE_STATE", false);

        REDConnectionObserver.start(this);
    }



    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Teardown runs after the base class has finished its own onDestroy.
        this.destroy();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    /**
     * Stops the players, analytics, UPnP discovery and the connection observer. It also clears
     * stored per-run keys, drops the activity references held by App, Router and the notification
     * center, and lets the next activity make its own popup layer.
     */
    @Override
    public void destroy() {

        // Destroy the REDPlayer and the live player
        REDPlayer.getInstance(this).destroy();
        // Both players are stopped before analytics and discovery are shut down.
        REDLivePlayer.getInstance(this).destroy();

        // Stop analytics
        Applytics.getInstance().stop();

        // Stop RUPnP search
        RemoteUpnPManager.getInstance().stopDiscovery();

        REDConnectionObserver.stop();

        // Remove the keep screen on flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLoginAfterExpiration = false;

        // Clear the last time we were in the foreground
        LocalStorage.removeKey("APP_BG_FG_TIME");
        // This key is cleared only here, at destroy, not at boot or logout.
        LocalStorage.removeKey("one_time");
        LocalStorage.removeKey("USER_RESPOND_TO_SWITCH_QUESTION");
        // Clear reference
        App.sharedInstance.setAppActivity(null);
        Router.getInstance().setActivity(null);
        NotificationCenter.removeObserver(this);
        // Relies on boot having created the popup container.
        mPopupContainer.destroy();

        // The playback session is ended before the plugin is released.
        LVAgamaPlugin.getInstance().stopPlaybackSession();
        LVAgamaPlugin.getInstance().dealloc();
    }

    /*****************************************************************************
     * Methods
     *****************************************************************************/



    protected void closeKeyboard() {

        // Get the current focus
        View view = getCurrentFocus();
        // If the current focus is not null, then clear
        if (view != null) {
            // Focus is dropped first. The keyboard is then hidden through the root view's window
            // token, which works whichever view held focus.
            view.clearFocus();
        }
        // Force close keyboard
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }

    protected void showKeyboard() {

        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // toggleSoftInput switches the keyboard's state, so calling it while the keyboard is
            // already showing can hide it.
            im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Credentials are removed before the backend logout. Both onResume's session check and the
     * auto-login in sessionExpiredHandler require stored username and password, so neither runs
     * after this.
     */
    protected void doLogout() {

        this.closeKeyboard();

        // Stop analytics
        Applytics.getInstance().stop();

        // Stop RUPnP search
        RemoteUpnPManager.getInstance().stopDiscovery();

        // Clear credentials
        LocalStorage.removeKey("username");
        LocalStorage.removeKey("password");

        LocalStorage.removeKey("USER_RESPOND_TO_SWITCH_QUESTION");

        // Logout
        BackendProxy.getInstance().logout(null);

        // Reset popups
        if (mPopupContainer != null) {
            // Remove top view if exists
            mPopupContainer.removeLastPopup();
            // Clear pop-up layer
            mPopupContainer.destroy();
            // Reset popup container
            mPopupContainer = PopupContainer.initialize(this);
            mPopupContainer.setRootView(mView);
        }

        // Clearing is skipped for screens that were never created.
        mNavigationView.setRootView(mLoginView);

        if (mLibraryView != null) {
            mLibraryView.clearServices();
            mLibraryView.clearCategories();
        }

        if (mClubsView != null) {
            mClubsView.clearServices();
            mClubsView.clearCategories();
        }

        if (mHomeView != null) {
            mHomeView.exit();
        }

        // With these reset, the next session's catchup and live TV picks start with the non-box
        // views.
        D.CONNECTED_TO_BOX = false;
        D.USER_TOGGLE_BOX = false;
    }

    protected void enterFullScreen() {

        // Go full screen mode
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void exitFullScreen() {

        // Exit full screen mode
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Exactly reverses enterFullScreen: the fullscreen flag is dropped, force-not-fullscreen
        // is restored and the system bars are shown again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    protected void openContentDetails(final JSONObject originalData) {

        // Null data is ignored before any authorization check.
        if (originalData == null) return;

        App.sharedInstance.handleContentStatus(originalData, new OnAuthorizationResult() {
            @Override
            public void onResult(AuthorizationManager.AuthorizationType status, JSONObject data) {

                // Only AUTHORIZED and IGNORE open the content, both with the caller's originalData
                // rather than the callback's data. Any other status does nothing here.
                switch (status) {
                    case AUTHORIZED:
                        openContentDetailsNow(originalData);
                        break;
                    case IGNORE:
                        openContentDetailsNow(originalData);
                        break;
                }
            }
        });
    }

    /**
     * Runs the same authorization gate as openContentDetails but skips the live-channel check. It
     * goes straight to a details view with the caller's animation flag.
     */
    public void routeContentDetails(final JSONObject originalData, final boolean animated) {

        if(originalData == null){return;}

        App.sharedInstance.handleContentStatus(originalData, new OnAuthorizationResult() {
            @Override
            public void onResult(AuthorizationManager.AuthorizationType status, JSONObject data) {
                switch (status) {
                    case AUTHORIZED:
                        routeToContentDetails(originalData, animated);
                        break;
                    case IGNORE:
                        routeToContentDetails(originalData, animated);
                        break;

                }
            }
        });
    }

    /**
     * Picks one of three details views. Season or episode data goes to the series view,
     * non-channel catchup programs go to the program view in full screen, and everything else goes
     * to the base view. A fresh ContentModel is used, so the shared model is left untouched.
     */
    protected void routeToContentDetails(JSONObject data, boolean animated){

        boolean isTablet = mNavigationView.isTablet();
        //check if open season or program
        ContentModel contentModel = new ContentModel();
        contentModel.data = data;
        if (contentModel.isSeason() || contentModel.isEpisode()) {
            if (mContentDetailsSeriesView == null) {
                if (isTablet) {
                    mContentDetailsSeriesView = new ContentDetailsPadSeasonView(this);
                } else {
                    mContentDetailsSeriesView = new ContentDetailsSeason(this);
                }
            }
            // Show base view
            mContentDetailsSeriesView.setData(data);
            mNavigationView.pushView(mContentDetailsSeriesView, animated);
        } else if (contentModel.isChannel() == false && contentModel.isCatchupProgram()) {
            if(mContentDetailsProgramView == null){
                if(isTablet){
                    mContentDetailsProgramView = new ContentDetailsProgramView(this);
                }else{
                    mContentDetailsProgramView = new ContentDetailsProgramView(this);
                }
            }
            mContentDetailsProgramView.setData(data);
            mNavigationView.pushView(mContentDetailsProgramView, animated);
            // Full screen is entered only after the push, once the view is on the stack.
            mContentDetailsProgramView.enterFullScreen();
        } else {
            if (mContentDetailsBaseView == null){
                if(isTablet){
                    mContentDetailsBaseView = new ContentDetailsPadView(this);
                }else {
                    mContentDetailsBaseView = new ContentDetailsView(this);
                }
            }
            // Show base view
            mContentDetailsBaseView.setData(data);
            mNavigationView.pushView(mContentDetailsBaseView, animated);
        }
    }

    /**
     * Uses the shared ContentModel, so the data set here stays visible to other users of that
     * model. Live content opens live TV with its channel preselected, using the box variant when
     * D.CONNECTED_TO_BOX is set. Anything else is routed to a details view.
     */
    protected void openContentDetailsNow(JSONObject data) {

        ContentModel contentModel = ContentModel.getSharedModel();
        contentModel.data = data;
        if (contentModel.isLive()) {
            if (D.CONNECTED_TO_BOX) {
                if (mBoxLiveTvView == null) {
                    mBoxLiveTvView = new BoxLiveTVView(this);
                }
                mBoxLiveTvView.setSelectedChannel(contentModel.getChannel(), true);
                mNavigationView.pushView(mBoxLiveTvView, true);
            } else {
                if (mLiveTvView == null) {
                    mLiveTvView = new LiveTVView(this);
                }
                mLiveTvView.setSelectedChannel(contentModel.getChannel(), true);
                mNavigationView.pushView(mLiveTvView, true);
            }
        } else {
            routeToContentDetails(data, true);
        }
    }



    public void showNotification(String message) {

        // Does nothing when there is no navigation view to show the message.
        if (mNavigationView != null) {
            mNavigationView.showNotification(message);
        }
    }

    /**
     * Back is handled in order. Nothing happens while the activity indicator shows. A top popup is
     * closed if one exists. On the login view the default back behavior runs. Otherwise the
     * current view may consume the press, then the stack is popped, and at the root a logout
     * confirmation is shown.
     */
    @Override
    public void onBackPressed() {

        if (PopupContainer.getInstance().isInActivityIndicator()) {
            return;
        }

        // Try to remove a popup on top (if exists)
        boolean popupRemoved = PopupContainer.getInstance().removeLastPopup();
        if (popupRemoved) {
            return;
        }

        if (mNavigationView.getCurrentView() != null) {
            if (mNavigationView.getCurrentView().equals(mLoginView)) {
                super.onBackPressed();
                return;
            }
        }

        if (mNavigationView != null) {
            // A true return from the current view means it consumed the back press itself.
            boolean backPress = mNavigationView.getCurrentView().onBackPressed();
            if (!backPress) {
                // With more than one view on the stack the top is popped. At the root, back asks
                // to log out instead.
                if (mNavigationView.getStackLength() > 1) {

                    mNavigationView.popView(true);

                } else {
                    PopupContainer.getInstance()
                            .addPopup(PopupFactory
                                    .newAskView(MainActivity.this)
                                    .setContentText(D.localize("logout_message"), D.localize("ok"), D.localize("cancel"))
                                    .setDelegate(new PopupFactory.PopupDelegate() {
                                        @Override
                                        public void onOK(PopupFactory.PopupView view) {

                                            // OK logs out at the backend and then posts "LOGOUT"
                                            // for observers to act on. Cancel only closes the
                                            // popup.
                                            BackendProxy.getInstance().logout(null);
                                            NotificationCenter.postNotification("LOGOUT");
                                        }

                                        @Override
                                        public void onCancel(PopupFactory.PopupView view) {

                                        }
                                    }).animateIn());
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Re-entry returns at once while an expiry is being handled. The work runs on the UI thread:
     * it leaves full screen, clears popups and the loading box, stops the player, hides the menu,
     * closes every loader and marks the navigation view as expired.
     */
    protected void sessionExpiredHandler() {

        if (mHandlingSessionExpired) {
            return;
        }

        mHandlingSessionExpired = true;
        final MainActivity self = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mContentDetailsBaseView.exitFullScreen();

                PopupContainer.getInstance().removeAllPopups();
                PopupContainer.getInstance().resetLoadingBox();

                REDPlayer.getInstance(getApplicationContext()).stop();

                mMenuView.animateOut();

                URLLoader.closeAllLoaders();

                if (mNavigationView != null) {
                    mNavigationView.mSessionExpired = true;
                }

                mPopupContainer.hideActivityIndicator();
                // When the app is in background, has no navigation view, or already has login as
                // root, it logs out locally and shows login. Otherwise, in the foreground on
                // another screen, it tries a silent login and keeps the current view.
                if (App.sharedInstance.isInBackground(getApplicationContext()) || mNavigationView == null || mNavigationView.getRootView() instanceof LoginView) {
                    if (mLibraryView != null)
                        mLibraryView.clearCategories();

                    if (mClubsView != null)
                        mClubsView.clearCategories();

                    BackendProxy.getInstance().localLogout();
                    mNavigationView.setRootView(mLoginView);

                    D.CONNECTED_TO_BOX = false;

                    String cookie = LocalStorage.getString("username");
                    String password = LocalStorage.getString("password");
                    // Auto-login is tried only with stored credentials and while the counter is
                    // under the limit. With a limit of 3, expiries one to three try auto-login,
                    // and the fourth shows the popup and resets the counter to 0.
                    if (cookie != null && password != null && mLoginView != null && mSessionExpiredCounter < D.MAX_LOGIN_ATTEMPTS) {
                        mSessionExpiredCounter++;
                        Log.d(TAG, "checking for autologin");
                        mLoginView.checkForAutoLogin();

                        mHandlingSessionExpired = false;
                    } else {
                        mSessionExpiredCounter = 0;
                        PopupContainer.getInstance()
                                .addPopup(PopupFactory
                                        .newPopupView(self)
                                        .setContentText(D.localize("session_expired_text"), D.localize("ok"))
                                        .animateIn()
                                );

                        mHandlingSessionExpired = false;
                    }
                } else {
                    Log.d(TAG, "aha=foreground, not loginView");

                    NotificationCenter.postNotification("SHOW_LOADER");
                    // Try silent login and return to last view
                    BackendProxy.getInstance().loginSilently(new OnJsonResult() {
                        @Override
                        public void onResult(final JSONObject response) {

                            // The guard is cleared as soon as the reply arrives, before the UI
                            // hop, so a new expiry can be handled right away.
                            mHandlingSessionExpired = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    NotificationCenter.postNotification("HIDE_LOADER");

                                    // Only a retcode of 0 counts as success. The expired mark is
                                    // then cleared and viewWillAppear(false) is called on the
                                    // current view so it can load again. Any other reply,
                                    // including null, ends in showSessionExpiration.
                                    if (response != null && response.has("retcode") && response.optInt("retcode") == 0) {

                                        Log.d(TAG, "aha=foreground, loginView:loginSilently" + response.toString());
                                        mNavigationView.mSessionExpired = false;
                                        UIComponent currComp = mNavigationView.getCurrentView();
                                        if (currComp != null) {
                                            currComp.viewWillAppear(false);
                                        }
                                    } else {
                                        if(response != null) {
                                            Log.d(TAG, "aha=foreground, loginView:loginSilently:" + response.toString());
                                        }else{
                                            Log.d(TAG, "aha=foreground, loginView:loginSilently:null");
                                        }
                                        showSessionExpiration();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Always hops to the UI thread. It logs out locally, makes login the root, turns box mode off,
     * removes every popup and shows the expiry message. Unlike sessionExpiredHandler, it does not
     * touch the attempt counter.
     */
    protected void showSessionExpiration() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                BackendProxy.getInstance().localLogout();
                mNavigationView.setRootView(mLoginView);

                D.CONNECTED_TO_BOX = false;

                PopupContainer.getInstance().removeAllPopups();
                PopupContainer.getInstance()
                        .addPopup(PopupFactory
                                .newPopupView(MainActivity.this)
                                .setContentText(D.localize("session_expired_text"), D.localize("ok"))
                                .animateIn()
                        );
            }
        });
    }

    public void toggleRemoteButton(){
        if(mNavigationView != null) {
            UIComponent currComp = mNavigationView.getCurrentView();
            if (currComp != null) {
                JSONArray devices = RemoteUpnPManager.getInstance().getDevicesList();
                // Passes true when no remote devices are known, and false when at least one is in
                // the list.
                currComp.toggleRemoteButton(devices == null || devices.length() == 0 );
            }
        }
    }


    /**
     * Notifications can arrive on any thread. Router handling runs directly when already on the
     * main looper's thread, and is posted to the UI thread otherwise.
     */
    @Override
    public void onNotification(final String name, final Object data) {

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // Delegate notification
            Router.getInstance().handleNotification(name, data);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Delegate notification
                    Router.getInstance().handleNotification(name, data);
                }
            });
        }
    }

    /**
     * The search view is reused. A non-empty "searchText" starts a search before the push. The
     * open delegate is replaced on every call.
     */
    protected void openSearchView(final JSONObject data, Router.OpenSearchDelegate mOpenDelegate) {

        if (mSearchView == null) {
            mSearchView = new SearchView(this);
        }

        if (data != null) {
            String value = data.optString("searchText");
            // optString returns an empty string for a missing key, so the isEmpty test skips the
            // search in that case.
            if (value != null && !value.isEmpty()) {
                mSearchView.performSearch(value);
            }
        }

        mSearchView.mOpenDelegate = mOpenDelegate;

        mNavigationView.pushView(mSearchView, true);
    }

    /**
     * The "id" field picks the screen. Catchup and live TV use box variants when
     * D.CONNECTED_TO_BOX is set. Data without an id, and unknown ids that the categories manager
     * finds in neither clubs nor library, open nothing.
     */
    protected void openCatalogue(JSONObject data) {

        String catalogueName;
        if (data != null && data.has("id")) {

            catalogueName = data.optString("id");
            switch (catalogueName) {
                case "catchup" :
                    if (D.CONNECTED_TO_BOX) {
                        if (mBoxCatchupView == null) {
                            mBoxCatchupView = new BoxCatchupView(this);
                        }
                        mBoxCatchupView.setData(data);
                        mNavigationView.pushView(mBoxCatchupView, true);
                    } else {
                        if (mCatchupView == null) {
                            mCatchupView = new CatchupView(this);
                        }
                        mCatchupView.setData(data);
                        mNavigationView.pushView(mCatchupView, true);
                    }
                    break;
                case "livetv" :
                    if (D.CONNECTED_TO_BOX) {
                        if (mBoxLiveTvView == null) {
                            mBoxLiveTvView = new BoxLiveTVView(this);
                        }
                        mNavigationView.pushView(mBoxLiveTvView, true);
                    } else {
                        if (mLiveTvView == null) {
                            mLiveTvView = new LiveTVView(this);
                        }
                        mNavigationView.pushView(mLiveTvView, true);
                    }
                    break;
                case "clubs":
                    if (mClubsView == null) {
                        mClubsView = new ClubsView(this);
                    }
                    mClubsView.setData(data);
                    mNavigationView.pushView(mClubsView, true);
                    break;
                case "library":
                // "library" shares its branch with the default case, so the explicit equals check
                // is what separates the library from other category ids.
                default:
                    if (catalogueName.equals("library")) {
                        if (mLibraryView == null) {
                            mLibraryView = new LibraryView(this);
                        }
                        mLibraryView.setData(data);
                        // Opened from the menu, the library replaces the whole stack as root and
                        // current universe. From anywhere else it is pushed.
                        if (data.has("fromMenu") && data.optBoolean("fromMenu")) {
                            mCurrentUniverse = mLibraryView;
                            mNavigationView.setRootView(mCurrentUniverse);
                        } else {
                            mNavigationView.pushView(mLibraryView, true);
                        }
                    }else if (BackendProxy.getInstance().mCategoriesManager.isInClubs(catalogueName) || BackendProxy.getInstance().mCategoriesManager.isInLibrary(catalogueName)) {
                        if (mGridView == null) {
                            mGridView = new MatrixListView(this);
                        }
                        mGridView.setData(data);
                        mNavigationView.pushView(mGridView, true);
                    }
                    break;
            }
        }
    }

    /**
     * Closes the menu, then shows settings in a left overlay that holds its own navigation stack.
     * The overlay, stack and settings view are built once. Both delegates are reassigned on every
     * open, so closing the overlay saves settings and the save result is reported.
     */
    protected void openSettingsView() {

        mMenuView.animateOut();

        if (mLeftOverlay == null) {
            mLeftOverlay = new LeftMenuOverlay(this);
        }
        if (mSettingsNavigationView == null) {
            mSettingsNavigationView = new NavigationView(this);
            mSettingsNavigationView.setBackgroundColor(D.colors.INFO_VIEW_BG);
        }
        if (mSettingsView == null) {
            mSettingsView = new SettingsView(this);
        }

        mLeftOverlay.mDelegate = new LeftMenuOverlay.LeftMenuDelegate() {
            @Override
            public void menuDidOpen() {}

            @Override
            public void menuDidClose() {
                mSettingsView.saveSettings();
            }
        };

        mSettingsView.mSettingsDelegate = new SettingsView.SettingsDelegate() {
            @Override
            public void didUpdateSettings(boolean success) {
                if (success) {
                    mNavigationView.showNotification(D.localize("settings_updated_success"));
                } else {
                    App.sharedInstance.openInfoMessage(D.localize("save_settings_failed"));
                }
            }
        };

        // The settings stack is placed in the overlay and given its root before the overlay is
        // added as a popup and animated in.
        mLeftOverlay.addContentView(mSettingsNavigationView);
        mSettingsNavigationView.setRootView(mSettingsView);

        PopupContainer.getInstance().addPopup(mLeftOverlay);
        mLeftOverlay.animateIn();
    }

    protected void closeSettingsView() {

        if (mLeftOverlay != null) {
            mLeftOverlay.animateOut();
        }

    }

    protected void openSubscriptionsList() {

        // Does nothing unless settings have been opened at least once, since the overlay and its
        // stack are built only then.
        if (mLeftOverlay == null || mSettingsNavigationView == null) {
            return;
        }

        mLeftOverlay.expandToFullScreen();
        // A new SubscriptionsView is pushed on each call, after the overlay is widened to full
        // screen.
        mSettingsNavigationView.pushView(new SubscriptionsView(this), true);
    }

    protected void collapseSettings() {

        if (mLeftOverlay != null) {
            mLeftOverlay.collapse();
        }
    }





    /**
     * Settings opens directly on the calling thread. Every other id is posted to the UI thread for
     * Router.navigateTo.
     */
    @Override
    public void onMenuItemPress(final String id, final JSONObject data) {

        if (id != null && id.equals("settings")) {
            openSettingsView();
        } else {
            // Run on UI thread
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Router.getInstance().navigateTo(id, data);
                }
            });
        }
    }


    private void checkForCrashes() {
        CrashManager.register(this);
    }



    /*
        Receive the push notification data
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // Handles push data only when the intent has a "data" extra and a user is logged in. A
        // channelID opens that channel's details; a null lookup result is dropped by
        // openContentDetails. Reminder handling runs only inside the channelID branch.
        super.onNewIntent(intent);

        if (intent != null && intent.hasExtra("data")) {

            if(Model.getInstance().isLoggedIn()) {

                String dataStr = intent.getStringExtra("data");
                JSONObject notificationData = JSONHelper.parse(dataStr);

                if(notificationData != null && notificationData.has("channelID")) {

                    String channelID = notificationData.optString("channelID");
                    JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(channelID);
                    openContentDetails(channel);


                    // The reminder's contentID must parse as an int, since it becomes the local
                    // notification id passed to cancelNotificationById. The reminder is then
                    // deleted locally by id and at the backend, and the backend reply is ignored.
                    if(notificationData.has("reminder")) {
                        JSONObject reminder = notificationData.optJSONObject("reminder");
                        String contentID = reminder.optString("contentID");
                        String reminderId = reminder.optString("type");
                        String contentType = reminder.optString("contentType");
                        String reminderTime = reminder.optString("reminderTime");

                        //remove local notification
                        LocalNotification.getInstance().cancelNotificationById(this, Integer.valueOf(contentID));
                        //delete reminder
                        BackendProxy.getInstance().mReminderManager.deleteReminderById(contentID);
                        BackendProxy.getInstance().mReminderManager.deleteReminder(contentID, reminderId, contentType, reminderTime, new OnJsonResult() {
                            @Override
                            public void onResult(JSONObject response) {

                            }
                        });
                    }
                }
            }
        }
    }
}
