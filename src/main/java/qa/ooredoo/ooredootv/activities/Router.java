/*
 * Routes app-wide notifications to one MainActivity and decides which root screen the navigation
 * stack shows. A lazily created singleton keeps the activity given to setActivity. addAllObservers
 * registers that activity for a fixed list of notification names, and handleNotification maps
 * names to activity calls or to routing logic here. navigateTo picks or lazily creates a cached
 * view on the activity and makes it the navigation root, while the push methods stack views on top
 * of it. The global D.CONNECTED_TO_BOX flag selects box or plain views, and switchOTT flips it on
 * the UI thread and rebuilds the visible screen to match.
 */
package qa.ooredoo.ooredootv.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOPlayer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.analytics.LVAgamaPlugin;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationView;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.box.BoxLiveTVView;
import qa.ooredoo.ooredootv.views.box.BoxProgramGuideView;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.remote.RemoteView;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;
import qa.ooredoo.ooredootv.views.universe.UniverseView;
import qa.ooredoo.ooredootv.views.universe.epg.GuideView;

public class Router {

  /*
   * Private Properties
   */
  private static Router mSharedInstance = null;
  /**
   * Null until setActivity is called; most methods return early while it is null, but
   * handleNotification and switchOTT dereference it directly.
   */
  private MainActivity mActivity;
  /**
   * Non-null only while the switch-to-home-mode question is on screen, so a second call cannot
   * stack another copy; both popup callbacks clear it.
   */
  private PopupFactory.PopupView mPopupView;

  /*
   * Public Methods
   */

  public static Router getInstance() {
    // Created on first use and reused afterwards; there is no locking around this check.
    if (mSharedInstance == null) {
      mSharedInstance = new Router();
    }

    return mSharedInstance;
  }

  public void setActivity(MainActivity activity) {
    mActivity = activity;
  }

  public void addAllObservers() {
    // Without an activity there is no observer to register, so nothing is added.
    if (mActivity == null) {
      return;
    }
    NotificationCenter.addObserver("SHOW_LOADER", mActivity);
    NotificationCenter.addObserver("HIDE_LOADER", mActivity);
    NotificationCenter.addObserver("TOGGLE_DRAWER", mActivity);
    NotificationCenter.addObserver("CLOSE_KEYBOARD", mActivity);
    NotificationCenter.addObserver("SHOW_KEYBOARD", mActivity);
    NotificationCenter.addObserver("OPEN_UNIVERSE", mActivity);
    NotificationCenter.addObserver("LOGOUT", mActivity);
    NotificationCenter.addObserver("CONTENT_DETAILS", mActivity);
    NotificationCenter.addObserver("ENTER_FULLSCREEN", mActivity);
    NotificationCenter.addObserver("EXIT_FULLSCREEN", mActivity);
    NotificationCenter.addObserver("SESSION_EXPIRED", mActivity);
    NotificationCenter.addObserver("SEARCH", mActivity);
    NotificationCenter.addObserver("SEARCH_RESULT", mActivity);
    NotificationCenter.addObserver("UPDATE_LANGUAGE", mActivity);
    NotificationCenter.addObserver("SHARE_ON_FB", mActivity);
    NotificationCenter.addObserver("SHARE_ON_TWITTER", mActivity);
    NotificationCenter.addObserver("OPEN_SUBSCRIBE_VIEW", mActivity);
    NotificationCenter.addObserver("OPEN_SEARCH_VIEW", mActivity);
    NotificationCenter.addObserver("OPEN_CATCHP_DETAILS_VIEW", mActivity);
    NotificationCenter.addObserver("OPEN_FULL_CATALOGUE", mActivity);
    NotificationCenter.addObserver("CLOSE_SETTINGS", mActivity);
    NotificationCenter.addObserver("OPEN_SUBSCRIPTIONS", mActivity);
    NotificationCenter.addObserver("COLLAPSE_SETTINGS", mActivity);
    NotificationCenter.addObserver("SHOW_NATIVE_LOADER", mActivity);
    NotificationCenter.addObserver("HIDE_NATIVE_LOADER", mActivity);
    NotificationCenter.addObserver("SWITCH_OTT", mActivity);
    NotificationCenter.addObserver("NETWORK_CHANGE", mActivity);
    NotificationCenter.addObserver("OPEN_BROWSER", mActivity);
    NotificationCenter.addObserver("TOGGLE_RCU_BUTTON", mActivity);

  }

  /**
   * data is cast per case, so a payload of the wrong type throws ClassCastException. Registered
   * names with no case here, such as SEARCH or SHARE_ON_FB, pass through this switch doing
   * nothing.
   */
  public void handleNotification(String type, Object data) {
    switch (type) {
      case "SHOW_LOADER":
        mActivity.mPopupContainer.showActivityIndicator();
        break;
      case "HIDE_LOADER":
        mActivity.mPopupContainer.hideActivityIndicator();
        break;
      case "SHOW_NATIVE_LOADER":
        mActivity.mPopupContainer.showNativeSpinner();
        break;
      case "HIDE_NATIVE_LOADER":
        mActivity.mPopupContainer.hideNativeSpinner();
        break;
      case "CLOSE_KEYBOARD":
        mActivity.closeKeyboard();
        break;
      case "SHOW_KEYBOARD":
        mActivity.showKeyboard();
        break;
      case "SESSION_EXPIRED":
        mActivity.sessionExpiredHandler();
        break;
      case "TOGGLE_DRAWER":
        openMenu();
        break;

      case "LOGOUT":
        mActivity.doLogout();
        break;
      case "ENTER_FULLSCREEN":
        mActivity.enterFullScreen();
        break;
      case "EXIT_FULLSCREEN":
        mActivity.exitFullScreen();
        break;
      case "OPEN_UNIVERSE":
        // data must be the menu item identifier as a String.
        mActivity.mMenuView.selectItem((String) data);
        break;
      case "CONTENT_DETAILS":
        mActivity.openContentDetails((JSONObject) data);
        break;
      case "OPEN_SEARCH_VIEW":
        mActivity.openSearchView((JSONObject) data, null);
        break;
      case "OPEN_FULL_CATALOGUE":
        mActivity.openCatalogue((JSONObject) data);
        break;
      case "CLOSE_SETTINGS":
        mActivity.closeSettingsView();
        break;
      case "OPEN_SUBSCRIPTIONS":
        mActivity.openSubscriptionsList();
        break;
      case "COLLAPSE_SETTINGS":
        mActivity.collapseSettings();
        break;
      case "SWITCH_OTT":
        switchOTT();
        break;
      case "NETWORK_CHANGE":

        // Unboxing means data must be a non-null Boolean, otherwise a NullPointerException is
        // thrown.
        boolean isConnectedToInternet = (boolean) data;
        // When offline and logged out, the spinner is hidden and logout runs; the missing-network
        // banner is shown whenever offline, logged in or not.
        if (!isConnectedToInternet) {
          if (!Model.getInstance().isLoggedIn()) {
            mActivity.mPopupContainer.hideActivityIndicator();
            mActivity.doLogout();
          }

          mActivity.mNavigationView.showNotification(D.localize("missing_network"));
        }

        // Runs on both connect and disconnect while logged in: known devices are pinged, and an
        // empty device list triggers a fresh search instead.
        if (Model.getInstance().isLoggedIn()) //skip ping if logged out
        {
          if (RemoteUpnPManager.getInstance().hasDevices()) {
            RemoteUpnPManager.getInstance().pingDevices();
          } else {
            RemoteUpnPManager.getInstance().reSearch(null);
          }
        }

        break;
      case "OPEN_BROWSER":
        // Non-String payloads end the method; return here has the same effect as break because
        // nothing follows the switch.
        if (!(data instanceof String)) {
          return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String) data));
        // resolveActivity returns null when no installed app handles the URI, so startActivity is
        // skipped rather than failing.
        if (i.resolveActivity(mActivity.getPackageManager()) != null) {
          mActivity.startActivity(i);
        }
        break;
      case "TOGGLE_RCU_BUTTON":
        // Gives the home-mode check a chance to switch or ask before the remote button is toggled.
        checkIfCanSwitchToHomeMode();
        mActivity.toggleRemoteButton();
        break;
    }
  }

  /**
   * Does nothing when already in box mode or when no devices are known. With devices found,
   * USER_TOGGLE_BOX false and a screen other than LiveTVView, it switches silently. Otherwise it
   * asks once: the stored flag is set by either answer, so the question never appears again after
   * a reply.
   */
  public void checkIfCanSwitchToHomeMode() {
    JSONArray devices = RemoteUpnPManager.getInstance().getDevicesList();
    if (D.CONNECTED_TO_BOX || devices == null || devices.length() <= 0) {
      return;
    }

    boolean onLiveTVScreen = mActivity != null && mActivity.mNavigationView != null && mActivity.mNavigationView.getCurrentView() instanceof LiveTVView;

    if (!D.USER_TOGGLE_BOX && !onLiveTVScreen) {
      switchOTT();
      return;
    }

    boolean hasAskedBeforeAndReceivedResponse = LocalStorage.getBoolean("USER_RESPOND_TO_SWITCH_QUESTION");
    boolean questionIsAlreadyShowing = (mPopupView != null);
    if (hasAskedBeforeAndReceivedResponse || questionIsAlreadyShowing) {
      return;
    }

    // Clears other popups so the question is the only one showing.
    PopupContainer.getInstance().removeAllPopups();

    mPopupView = PopupFactory.newAskView(mActivity)
        .setContentText(D.localize("switch_to_home_mode"), D.localize("yes"), D.localize("no"))
        .setDelegate(new PopupFactory.PopupDelegate() {
          @Override
          public void onOK(PopupFactory.PopupView sender) {
            // Records the answer and, only on OK, performs the switch.
            mPopupView = null;
            LocalStorage.setBoolean("USER_RESPOND_TO_SWITCH_QUESTION", true);
            switchOTT();
          }

          @Override
          public void onCancel(PopupFactory.PopupView sender) {
            // Cancel records the answer too, so declining also stops future prompts without
            // switching.
            mPopupView = null;
            LocalStorage.setBoolean("USER_RESPOND_TO_SWITCH_QUESTION", true);
          }
        });

    PopupContainer.getInstance().addPopup(mPopupView.animateIn());

  }

  /**
   * Posted to the UI thread because it rebuilds views and may be reached from a notification
   * handler.
   */
  private void switchOTT() {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        boolean wasConnectedToBox = D.CONNECTED_TO_BOX;
        // Flipped first so the navigateTo and push calls below select views for the new mode.
        D.CONNECTED_TO_BOX = !wasConnectedToBox;



        boolean isInitialized = mActivity.mNavigationView != null;

        UIComponent current = null, rootView = null;
        boolean stackSizeGreaterThanOne = false;
        if(isInitialized){
          current = mActivity.mNavigationView.getCurrentView();
          rootView = mActivity.mNavigationView.getRootView();
          // True when something is pushed above the root, judged by comparing the current and root
          // views rather than counting the stack.
          stackSizeGreaterThanOne = current != null && rootView != null && !current.equals(rootView);
        }


        if (mActivity.mCurrentUniverse != null) {

          UniverseBase currentUniverse = mActivity.mCurrentUniverse;

          if (currentUniverse instanceof LiveTVView) {
            // Re-roots with the live view of the new mode, passing along the old universe's data.
            navigateTo("tv_on_the_go", currentUniverse.getData(), false);
          } else if (currentUniverse instanceof GuideView) {


            // With a live view pushed over the guide, the guide is reloaded, preferring the plain
            // one when both exist, and the live view is replaced by the new mode's.
            if (stackSizeGreaterThanOne && current instanceof LiveTVView) {

              if (mActivity.mGuideView != null) {
                mActivity.mGuideView.reloadData();
              } else if (mActivity.mBoxGuideView != null) {
                mActivity.mBoxGuideView.reloadData();
              }

              mActivity.mNavigationView.popView(false);
              pushToLiveView(false);
            } else {
              navigateTo("epg", currentUniverse.getData(), false);
            }

          } else if (!D.ALWAYS_ENABLE_RCU && currentUniverse instanceof RemoteView && wasConnectedToBox) {
            // Applies when box mode just ended on the remote screen and ALWAYS_ENABLE_RCU is off;
            // the root moves to watch_now with the home data, or null if home was never created.
            JSONObject rootData = null;
            if (mActivity.mHomeView != null) {
              rootData = mActivity.mHomeView.getData();
            }

            mActivity.mMenuView.selectItem("watch_now", true);
            navigateTo("watch_now", rootData, false);


          } else if (stackSizeGreaterThanOne && currentUniverse instanceof UniverseView)
          {

            // Forces HomeView to reload, then swaps a pushed live view for the new mode's, or
            // toggles the cast button on a pushed details view.
            if (currentUniverse instanceof HomeView) ((HomeView) currentUniverse).forceReload();

            if (current instanceof LiveTVView) {
              mActivity.mNavigationView.popView(false);
              pushToLiveView(false);
            } else if (current instanceof ContentDetailsView) {
              ((ContentDetailsView) current).mActionButtons.toggleCastButton();
            }

          } else {
            //set rootView again
            if (mActivity.mNavigationView != null) {
              // For any other screen the same universe is set as root again.
              mActivity.mNavigationView.setRootView(mActivity.mCurrentUniverse);
            }

          }


        }

        // After the flip: false here with no user toggle returns quietly, while true below with no
        // user toggle shows the home-mode banner. With USER_TOGGLE_BOX set, no banner is shown.
        boolean bUserToggledFromBoxToOtt = !D.CONNECTED_TO_BOX && !D.USER_TOGGLE_BOX;
        if (bUserToggledFromBoxToOtt) {
          return;
        }

        boolean bUserToggledFromOttToBox = D.CONNECTED_TO_BOX && !D.USER_TOGGLE_BOX;
        if (bUserToggledFromOttToBox  && mActivity != null && mActivity.mNavigationView != null) {
          mActivity.mNavigationView.showNotification(D.localize("user_in_home_mode"));
        }
      }
    });
  }

  /**
   * Each identifier reuses a cached view on the activity, creating it on first use; for example,
   * "epg" in box mode builds BoxProgramGuideView once and returns that instance afterwards.
   */
  public void navigateTo(String identifier, JSONObject data, boolean shouldAnimateMenuOut) {

    if (mActivity == null || mActivity.mMenuView == null) {
      return;
    }

    if (shouldAnimateMenuOut) {
      mActivity.mMenuView.animateOut();
    }

    switch (identifier) {
      case "tv_on_the_go":
        if (D.CONNECTED_TO_BOX) {
          if (mActivity.mBoxLiveTvView == null) {
            mActivity.mBoxLiveTvView = new BoxLiveTVView(mActivity);
          }
          mActivity.mCurrentUniverse = mActivity.mBoxLiveTvView;
        } else {
          if (mActivity.mLiveTvView == null) {
            mActivity.mLiveTvView = new LiveTVView(mActivity);
          }
          mActivity.mCurrentUniverse = mActivity.mLiveTvView;
        }

        break;
      case "watch_now":
        if (mActivity.mHomeView == null) {
          mActivity.mHomeView = new HomeView(mActivity);
        }
        mActivity.mCurrentUniverse = mActivity.mHomeView;
        break;

      // Opens the catalogue directly and leaves mCurrentUniverse unchanged.
      case "vod_menu":
        JSONObject dic = new JSONObject();
        JSONHelper.put(dic, "id", "library");
        JSONHelper.put(dic, "fromMenu", true);

        mActivity.openCatalogue(dic);

        break;
      case "epg":

        if (D.CONNECTED_TO_BOX) {
          if (mActivity.mBoxGuideView == null) {
            mActivity.mBoxGuideView = new BoxProgramGuideView(mActivity);
          }
          mActivity.mCurrentUniverse = mActivity.mBoxGuideView;
        } else {
          if (mActivity.mGuideView == null) {
            mActivity.mGuideView = new GuideView(mActivity);
          }
          mActivity.mCurrentUniverse = mActivity.mGuideView;
        }

        break;
      // Always uses the plain LiveTVView, whatever the box flag, unlike "tv_on_the_go".
      case "home":
        if (mActivity.mLiveTvView == null) {
          mActivity.mLiveTvView = new LiveTVView(mActivity);
        }
        mActivity.mCurrentUniverse = mActivity.mLiveTvView;
        break;
      case "remote_control":
        if (mActivity.mRemoteView == null) {
          mActivity.mRemoteView = new RemoteView(mActivity);
        }

        mActivity.mCurrentUniverse = mActivity.mRemoteView;

        break;
    }

    // Runs for every identifier, so "vod_menu" or an unknown identifier re-roots the previous
    // universe with the new data.
    if (mActivity.mCurrentUniverse != null) {
      mActivity.mCurrentUniverse.setData(data);
      mActivity.mNavigationView.setRootView(mActivity.mCurrentUniverse);
    }
  }

  /**
   * Convenience form that always animates the menu out.
   */
  public void navigateTo(String identifier, JSONObject data) {
    navigateTo(identifier, data, true);
  }

  /**
   * Pushes over the current root instead of replacing it; BoxLiveTVView is stored in a LiveTVView
   * variable, so it is a subtype, and the box flag picks which cached instance is used.
   */
  public void pushToLiveView(boolean animated) {

    if (mActivity == null || mActivity.mNavigationView == null) {
      return;
    }

    LiveTVView liveView;
    if (D.CONNECTED_TO_BOX) {
      if (mActivity.mBoxLiveTvView == null) {
        mActivity.mBoxLiveTvView = new BoxLiveTVView(mActivity);
      }
      liveView = mActivity.mBoxLiveTvView;
    } else {
      if (mActivity.mLiveTvView == null) {
        mActivity.mLiveTvView = new LiveTVView(mActivity);
      }
      liveView = mActivity.mLiveTvView;
    }
    mActivity.mNavigationView.pushView(liveView, animated);
  }

  /**
   * Same pattern as pushToLiveView, choosing between the cached box and plain guide views.
   */
  public void pushToGuideView(boolean animated) {
    if (mActivity == null || mActivity.mNavigationView == null) {
      return;
    }

    GuideView guideView;
    if (D.CONNECTED_TO_BOX) {
      if (mActivity.mBoxGuideView == null) {
        mActivity.mBoxGuideView = new BoxProgramGuideView(mActivity);
      }
      guideView = mActivity.mBoxGuideView;
    } else {
      if (mActivity.mGuideView == null) {
        mActivity.mGuideView = new GuideView(mActivity);
      }
      guideView = mActivity.mGuideView;
    }

    mActivity.mNavigationView.pushView(guideView, animated);
  }


  /**
   * Always pushes the same cached remote view with animation.
   */
  public void openRemoteView() {
    if (mActivity == null || mActivity.mNavigationView == null) {
      return;
    }

    if (mActivity.mRemoteView == null) {
      mActivity.mRemoteView = new RemoteView(mActivity);
    }

    mActivity.mNavigationView.pushView(mActivity.mRemoteView, true);

  }


  /**
   * The current universe's menuId, if present, preselects the menu entry. mCurrentUniverse must
   * already be set because it is dereferenced without a check. The keyboard is closed before the
   * menu popup is added and animated in.
   */
  public void openMenu() {

    if (mActivity == null || mActivity.mPopupContainer == null) {
      return;
    }

    JSONObject data = mActivity.mCurrentUniverse.getData();
    if (data != null) {
      if (data.has("menuId")) {
        mActivity.mMenuView.selectItem(data.optString("menuId"), true);
      }
    }

    mActivity.closeKeyboard();
    mActivity.mPopupContainer.addPopup(mActivity.mMenuView);
    mActivity.mMenuView.animateIn();

  }

  public boolean isMenuOpen() {
    return (mActivity != null && mActivity.mMenuView != null && mActivity.mMenuView.isOpen());
  }

  /**
   * A connecting network counts as connected; no active network returns false.
   */
  public boolean isConnectedToInternet() {
    if (mActivity == null) {
      return false;
    }

    ConnectivityManager connectivityManager =
        (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
  }

  /**
   * Forwards to the activity and does nothing while no activity is set.
   */
  public void openContentDetails(JSONObject data, boolean waitForTrackData) {
    if (mActivity == null) {
      return;
    }

    mActivity.routeContentDetails(data, waitForTrackData);
  }

  /**
   * The delegate is handed to the activity unchanged and may be null, as handleNotification
   * passes.
   */
  public void openSearchView(JSONObject dic, OpenSearchDelegate delegate) {
    if (mActivity == null) {
      return;
    }

    mActivity.openSearchView(dic, delegate);
  }

  public NavigationView getNavigationView() {
    if (mActivity == null) {
      return null;
    }
    return mActivity.mNavigationView;
  }

  /**
   * Sets the activity's session-expired counter back to zero; no-op without an activity.
   */
  public void resetLoginAttempts() {
    if (mActivity != null) {
      mActivity.mSessionExpiredCounter = 0;
    }
  }

  /**
   * Builds the plugin configuration from fixed values, D constants and the stored username. The
   * player version lookup and plugin init share one try block, so if getSdkVersion throws, init is
   * skipped and the error is only printed.
   */
  public void initLvAgamaPlugin() {
    // Instantiate a configuration map
    HashMap<String, Object> config = new HashMap<>();

    // AGG IPV4 address as String
    config.put("agg_server_ip", "203.0.113.10");

    // Logging port as Integer
    config.put("agg_server_port", D.AGAMA_SERVER_PORT);

    // Live content report interval as Integer
    config.put("report_interval", D.AGAMA_REPORT_INTERVAL);

    // ID report interval as Integer
    config.put("id_report_interval", D.AGAMA_ID_REPORT_INTERVAL);

    // Operator id as String
    config.put("operator_id", "OPERATOR_ID_PLACEHOLDER");

    config.put("use_redirect_uri", D.AGAMA_REDIRECT_URI);

    // Report delay time as Integer
    config.put("report_delay_time", D.AGAMA_REPORT_DELAY);

    // The account id as String
    config.put("user_account_id", LocalStorage.getString("username"));

    // The player name as String
    config.put("player_name", VOPlayer.class.getSimpleName());

    // The player version
    try {
      config.put("player_version", VOPlayer.getSdkVersion(App.sharedInstance.getApplicationContext()));

      LVAgamaPlugin.getInstance().init(App.sharedInstance.getApplicationContext(), config);
    } catch (VOException e) {
      e.printStackTrace();
    } catch (LVAgamaPlugin.LVAgamaPluginException e) {
      e.printStackTrace();
    }

  }

  /*
   * Inner Classes
   */

  public interface OpenSearchDelegate {
    /**
     * Callback that the search view is given to hand its resulting data back to the caller.
     */
    void closeWithData(JSONObject dic);
  }

}
