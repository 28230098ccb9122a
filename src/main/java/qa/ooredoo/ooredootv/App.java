/*
 * Starts the app and serves it from then on. onCreate sets sharedInstance, initializes storage,
 * logging, fonts and services, then loads the strings.json texts into mStrings and the menu.json
 * menu into Model. Every popup is built on the activity given to setAppActivity, so that must be
 * set before any message or PIN prompt opens. handleContentStatus asks the AuthorizationManager
 * about a content and then does one of three things: it calls back at once, opens a PIN prompt
 * through newPinCodePopup, or shows a message through openInfoMessage. Every text on the way is
 * localized.
 */
package qa.ooredoo.ooredootv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.AuthorizationManager;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.interfaces.OnAuthorizationResult;
import qa.ooredoo.ooredootv.backend.services.ServiceFactory;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.notification.LocalNotification;
import qa.ooredoo.ooredootv.notification.NotificationPublisher;
import qa.ooredoo.ooredootv.utils.FileReader;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;
import qa.ooredoo.ooredootv.views.common.PinCodePopup;

/**
 * The application. It does the start-up work, holds the texts and the current activity, and
 * shows the messages and PIN prompts that content authorization needs.
 */
public class App extends Application {

    /**
     * Assigned at the start of onCreate, before any of the initializers run.
     */
    public static App sharedInstance;

    /**
     * Owner of every popup this class opens; null until setAppActivity is called.
     */
    private Activity mAppActivity;
    /**
     * Null when strings.json is missing or does not parse, because FileReader.loadFile and
     * JSONHelper.parse then return null; localize then returns keys unchanged.
     */
    private JSONObject mStrings;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedInstance = this;

        LocalStorage.initialize(this);
        Logger.initLogger();
        FontManager.loadFonts(this);
        ServiceFactory.initialize();

        mStrings = JSONHelper.parse(FileReader.loadFile(this, "strings.json"));
        loadMenu(JSONHelper.parse(FileReader.loadFile(this, "menu.json")));

        LocalNotification.mContext = this;
        LocalNotification.getInstance().createNotificationChannel();
    }

    /**
     * The menu options go to Model as a list and as a map from each option's id to the option.
     */
    private void loadMenu(JSONObject config) {
        JSONArray menu = config.optJSONArray("menu");
        JSONObject menuObject = new JSONObject();
        // A later option with the same id replaces the earlier one in menuObject, while the menu
        // list keeps both.
        for (int i = 0; i < menu.length(); i++) {
            JSONHelper.put(menuObject, menu.optJSONObject(i).optString("id"), menu.optJSONObject(i));
        }
        Model.getInstance().setMenuData(menu);
        Model.getInstance().setMenuObject(menuObject);
        Model.getInstance().setAllLanguages(config.optJSONObject("languages"));
    }

    public void setAppActivity(Activity activity) {
        mAppActivity = activity;
    }

    public Activity getAppActivity() {
        return mAppActivity;
    }

    /**
     * The text for the key, or the key itself when there is none.
     */
    public String localize(String key) {
        // mStrings.has guards the lookup, so a key with no text falls to the line below.
        // localize("ok") gives "ok" when strings.json lacks it, and a null key gives the string
        // "null" through String.valueOf.
        if (mStrings != null && key != null && mStrings.has(key)) {
            return mStrings.optString(key);
        }
        return String.valueOf(key);
    }

    public void openInfoMessage(String message) {
        // The popup carries the message and a localized ok button and is queued on PopupContainer
        // with its entry animation.
        PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(mAppActivity).setContentText(message, localize("ok")).animateIn());
    }

    public boolean isInBackground(Context context) {
        return NotificationPublisher.isInBackground(context);
    }

    /**
     * Same as the three-argument form with canUnlockPermanently false, so a correct PIN gives
     * AUTHORIZED.
     */
    public void handleContentStatus(JSONObject data, OnAuthorizationResult callback) {
        handleContentStatus(data, false, callback);
    }

    /**
     * Authorized and ignored content reaches the callback at once. Locked and low-rated content
     * asks for the PIN first; with canUnlockPermanently a locked content offers a session-only
     * unlock, and the unlock is permanent unless that is checked. Unsubscribed channels get a
     * message.
     */
    public void handleContentStatus(final JSONObject data, final boolean canUnlockPermanently, final OnAuthorizationResult callback) {
        final AuthorizationManager.AuthorizationType status = BackendProxy.getInstance().mAuthorizationManager.isContentAuthorized(data);
        switch (status) {
            case AUTHORIZED:
            case IGNORE:
                // Posted to the main looper, so the callback runs on the main thread after this
                // method returns, even when it was called from that thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status, data);
                    }
                });
                break;
            case LOCKED:
            case LOW_RATED:
                // Only LOCKED content can be unlocked permanently. For LOW_RATED with
                // canUnlockPermanently true, permanent is false, no checkbox shows, and a correct
                // PIN gives AUTHORIZED.
                final boolean permanent = canUnlockPermanently && status == AuthorizationManager.AuthorizationType.LOCKED;
                PinCodePopup popup = newPinCodePopup(data, null, new PinCodePopup.PinCodeDelegate() {
                    @Override
                    public void isCorrect(boolean isCorrect, boolean isSessionOnly) {
                        // A wrong PIN shows a message and never reaches the callback.
                        if (!isCorrect) {
                            openInfoMessage(localize("wrong_pin_code"));
                        } else if (permanent && !isSessionOnly) {
                            callback.onResult(AuthorizationManager.AuthorizationType.UNLOCK_PERMANENT, data);
                        } else {
                            callback.onResult(AuthorizationManager.AuthorizationType.AUTHORIZED, data);
                        }
                    }
                });
                if (permanent) {
                    JSONObject checkBox = new JSONObject();
                    JSONHelper.put(checkBox, "title", localize("session_only"));
                    popup.setCheckBoxData(checkBox);
                }
                break;
            case UNAUTHORIZED:
                // The raw data is wrapped in a ContentModel only to ask isChannel, which picks
                // between the two message keys.
                ContentModel contentModel = new ContentModel();
                contentModel.data = data;
                openInfoMessage(localize(contentModel.isChannel() ? "not_subscribed_channel" : "not_subscribed"));
                break;
        }
    }

    public void displayPin(JSONObject data, PinCodePopup.PinCodeDelegate delegate) {
        displayPin(data, null, delegate);
    }

    /**
     * Opens the prompt without the authorization check; only the delegate gets the result.
     */
    public void displayPin(JSONObject data, String message, PinCodePopup.PinCodeDelegate delegate) {
        newPinCodePopup(data, message, delegate);
    }

    private PinCodePopup newPinCodePopup(JSONObject data, String message, PinCodePopup.PinCodeDelegate delegate) {
        PinCodePopup popup = new PinCodePopup(mAppActivity);
        popup.setData(data);
        if (message != null) {
            popup.setPinMessage(message);
        }
        popup.mDelegate = delegate;
        // The popup is already queued when it is returned, so handleContentStatus sets its
        // checkbox after it has been added.
        PopupContainer.getInstance().addPopup(popup);
        return popup;
    }
}
