/*
 * Runs an in-process publish/subscribe bus keyed by event name strings, shared through one static
 * map. Listeners register with addObserver. postNotification then calls each listener for that
 * name synchronously on the caller's thread, in registration order. removeObserver detaches a
 * listener from every name or from one name.
 */
package qa.ooredoo.ooredootv.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NotificationCenter {

    /**
     * Maps each event name to its listeners. Lists emptied by removeObserver stay in the map.
     */
    private static HashMap<String, ArrayList<NotificationListener>> mMap = new HashMap<String, ArrayList<NotificationListener>>();


    public static final String UPDATE_DRAWER = "UPDATE_DRAWER";
    public static final String TOGGLE_DRAWER = "TOGGLE_DRAWER";
    public static final String TOGGLE_RCU_BUTTON = "TOGGLE_RCU_BUTTON";

    public static final String SWITCH_OTT = "SWITCH_OTT";

    public static final String REGISTER = "REGISTER";
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";

    public static final String CONTENT_DETAILS = "CONTENT_DETAILS";
    public static final String OPEN_CATCHP_DETAILS_VIEW = "OPEN_CATCHP_DETAILS_VIEW";
    public static final String OPEN_DAILY_CATCHP_VIEW = "OPEN_DAILY_CATCHP_VIEW";
    public static final String OPEN_SUBSCRIPTIONS = "OPEN_SUBSCRIPTIONS";

    public static final String HIDE_LOADER = "HIDE_LOADER";
    public static final String SHOW_LOADER = "SHOW_LOADER";
    public static final String HIDE_NATIVE_LOADER = "HIDE_NATIVE_LOADER";
    public static final String SHOW_NATIVE_LOADER = "SHOW_NATIVE_LOADER";

    public static final String NO_PLAYBACK_URL_FOUND = "NO_PLAYBACK_URL_FOUND";

    public static final String LOGOUT = "LOGOUT";
    public static final String SESSION_EXIPRED = "SESSION_EXPIRED";

    public static final String SEARCH = "SEARCH";
    public static final String SEARCH_RESULT = "SEARCH_RESULT";


    /**
     * Matching uses the string value, not the constant name, so posters and observers must use the
     * same constant.
     */
    public static final String CONTENT_DETAILS_FROM_BOX = "OPEN_CONTENT_DETAILS_FROM_BOX";
    public static final String OPEN_CATCHUP_DETAILS_FROM_BOX = "OPEN_CATCHP_DETAILS_FROM_BOX";

    public static final String OPEN_SEARCH_VIEW = "OPEN_SEARCH_VIEW";
    public static final String OPEN_FULL_CATALOGUE = "OPEN_FULL_CATALOGUE";
    public static final String SHARE_ON_FB = "SHARE_ON_FB";
    public static final String OPEN_UNIVERSE = "OPEN_UNIVERSE";

    public static final String CLOSE_KEYBOARD = "CLOSE_KEYBOARD";
    public static final String SHOW_KEYBOARD = "SHOW_KEYBOARD";

    public static final String SHARE_ON_TWITTER = "SHARE_ON_TWITTER";
    public static final String CLOSE_SETTINGS = "CLOSE_SETTINGS";
    public static final String UPDATE_LANGUAGE = "UPDATE_LANGUAGE";
    public static final String APP_IN_PAUSE_STATE = "APP_IN_PAUSE_STATE";

    public static final String BOX_CONNECTION_LOST = "BOX_CONNECTION_LOST";

    public static final String COLLAPSE_SETTINGS = "COLLAPSE_SETTINGS";
    public static final String RENDER_CONTENT_DETAILS = "RENDER_CONTENT_DETAILS";

    public static final String NETWORK_CHANGE = "NETWORK_CHANGE";
    public static final String OPEN_BROWSER = "OPEN_BROWSER";
    public static final String ENTER_FULLSCREEN = "ENTER_FULLSCREEN";
    public static final String EXIT_FULLSCREEN = "EXIT_FULLSCREEN";

    public static final String OPEN_SUBSCRIBE_VIEW = "OPEN_SUBSCRIBE_VIEW";

    public interface NotificationListener {
        void onNotification(String name, Object data);
    }

    public static void postNotification(String name) {
        postNotification(name, null);
    }

    /**
     * Names never registered return at once. data may be null, as the one-argument overload
     * passes.
     */
    public static void postNotification(String name, Object data) {
        if(!mMap.containsKey(name)) {
            return;
        }
        // Dispatch runs over a copy, so listeners may add or remove observers while being called.
        // Such changes take effect on the next post.
        ArrayList<NotificationListener> arrayList = new ArrayList<NotificationListener>(mMap.get(name));
        int count = arrayList.size();
        for(int i = 0; i < count; i++) {
            NotificationListener listener = arrayList.get(i);
            listener.onNotification(name, data);
        }
    }

    /**
     * The same listener added twice is stored twice and called twice per post.
     */
    public static void addObserver(String name, NotificationListener listener) {
        if(!mMap.containsKey(name)) {
            mMap.put(name, new ArrayList<NotificationListener>());
        }
        mMap.get(name).add(listener);
    }

    public static void removeObserver(NotificationListener listener)  {
        Iterator iterator = mMap.keySet().iterator();
        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            // ArrayList.remove drops only the first occurrence, so a listener registered twice
            // under one name needs two removals.
            mMap.get(key).remove(listener);
        }
    }

    public static void removeObserver(NotificationListener listener, String key) {
        Iterator iterator = mMap.keySet().iterator();
        while(iterator.hasNext()) {
            String mKey = (String)iterator.next();
            // Only the entry whose key equals the given name is touched. An unknown name changes
            // nothing.
            if(!mKey.equals(key)) {
                continue;
            }
            mMap.get(key).remove(listener);
        }
    }
}
