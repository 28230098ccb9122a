/*
 * Holds the app-wide settings as static members: feature switches, server endpoints, string keys,
 * screen identifiers, layout sizes, a color palette and remote-control key codes. Other classes
 * read these fields directly. The non-final ones can be reassigned at runtime, and every reader
 * then sees the new value. getResourceId lazily builds a map from identifier strings to drawable
 * ids. Several of its keys equal the screen constants declared here, so a screen id can be passed
 * straight in to get its icon.
 */
package qa.ooredoo.ooredootv.defines;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Debug;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.R;

public class D
{

    /**
     * Non-final static booleans like this one are process-wide switches: any class may assign them
     * and all later reads see the change.
     */
    public static boolean TEST_VERSION = false;

    public static boolean ALWAYS_ENABLE_RCU = false;

    public static boolean APPLYTICS_ENABLED = true;

    /**
     * Being static final with a literal value, this is a compile-time constant that javac inlines
     * into each class reading it, so changing it needs those classes recompiled as well.
     */
    public static final boolean IS_PRODUCTION = false;

    public static boolean DISABLE_WATCH_ON_TV = true;

    public static boolean DISABLE_TRAILER_BUTTON_NO_CLIP_FILES = true;

    public static final String TEST_BOX_URL = "http://192.168.2.12:44000/devicedescription.xml";

    public static final String FAKE_BOX_IP = "http://192.168.2.12:8080";

    public static final String LOCAL_SERVER_IP = "http://192.168.1.13:4000";

    public static boolean USE_FAKE_UPNP_CONNECTION = false;

    public static boolean IS_TAB = false;

    /**
     * The reference is final but the int fields of REDColors are not, so writing through D.colors
     * changes that color for every reader of this one shared instance.
     */
    public static final REDColors colors = new REDColors();

    /**
     * Single shared instance; its String fields are non-final, so a write through D.remoteKeys is
     * seen by all callers.
     */
    public static final RC_Keys remoteKeys = new RC_Keys();

    public static final String POPUP_THEME = "DARK";

    public static final String AGAMA_SERVER_IP = "203.0.113.1";

    public static final int AGAMA_SERVER_PORT = 8050;

    public static final boolean AGAMA_REDIRECT_URI = false;

    public static final String AGAMA_OPERATOR_ID = "YOUR_OPERATOR_ID";

    /**
     * Evaluates to 240; the code gives no unit, so check the consumer before changing the scale.
     */
    public static final int AGAMA_REPORT_INTERVAL = 4 * 60;

    /**
     * Evaluates to 30 × 160 = 4800, twenty times AGAMA_REPORT_INTERVAL.
     */
    public static final int AGAMA_ID_REPORT_INTERVAL = 30 * 160;

    public static final int AGAMA_REPORT_DELAY = 5;

    public static final String EVENTS_OTT_URL = "http://203.0.113.2:8090/logs";
    public static final String EVENTS_IPTV_URL = "http://203.0.113.2:8090/logs";

    public static final String RECOMMENDER_IPTV_URL = "http://203.0.113.2:8080";
    public static final String RECOMMENDER_OTT_URL = "http://203.0.113.2:8080";

    public static final String VIANEOS_EVENTS_LOGGER = "http://192.168.1.13:4000/logs";

    public static final String VIANEOS_RECOMMENDER = "http://192.168.1.13:4000";

    public static final String EVENTS_SERVER_URL = "http://203.0.113.2:8090/logs";

    public static final String EVENTS_BACKUP_SERVER_URL = "http://203.0.113.3:8090/logs";

    public static final String RECOMMENDATION_SERVER_URL = "http://203.0.113.2:8080";

    public static final String RECOMMENDATION_BACKUP_SERVER_URL = "http://203.0.113.3:8080";

    /**
     * Starts out equal to EVENTS_SERVER_URL; because it is non-final it can be switched to another
     * endpoint such as EVENTS_BACKUP_SERVER_URL, and readers should use this field rather than the
     * fixed ones.
     */
    public static String EVENTS_SERVER_URL_TO_USE = EVENTS_SERVER_URL;

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String USER_TYPE = "user_type";
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, i.e. thirty minutes.
     */
    public static int REQUIRED_TIME_TO_REFRESH = 30 * 60 * 1000;

    public static int NAV_BAR_HEIGHT = 50;

    public static int TAB_BAR_HEIGHT = 55;
    public static int MAX_NUMBER_CELLS = 15;
    /**
     * Width is 250 × 2 = 500, height 375.
     */
    public static Point BACKEND_LANDSCAPE_SIZE = new Point(250 * 2, 375);

    public static int TAB_OVERLAY_WIDTH = 320;
    public static int OVERLAY_HEIGHT = 30;
    public static int PAD_OVERLAY_HEIGHT = 60;

    public static int POP_WIDTH = 250;

    public static int PAGER_TABLET_HEIGHT = 370;
    public static int PAGER_HEIGHT = 250;

    public static Point LANDSCAPE_PLAYER_RMD = new Point(112, 84);

    public static Point LANDSCAPE_PLAYER_EPISODE = new Point(223, 126);

    public static Point PORTRAIT_PLAYER_RMD = new Point(76, 111);

    public static boolean REMOVE_PAGER = true;

    public static final String BOX_FILTER_KEY = "box_filtered_channels";

    public static final String FILTER_KEY = "filtered_channels";

    public static final String LAST_CATEGORIES_REFRESH_DATE = "LAST_CATEGORIES_REFRESH_DATE";

    public static final String APP_BG_FG_TIME = "APP_BG_FG_TIME";

    public static final String USER_RESPOND_TO_SWITCH_QUESTION = "USER_RESPOND_TO_SWITCH_QUESTION";

    /**
     * These screen ids double as keys for getResourceId: for example getResourceId(HOME) returns
     * R.drawable.home and getResourceId(LIVE_TV) returns R.drawable.big_tv. LIBRARY and
     * CATCHUP_DETAILS have no map entry and yield 0.
     */
    public static final String HOME = "home";
    public static final String LIBRARY = "library";
    public static final String CLUBS = "clubs";
    public static final String CATCHUP = "catchup";
    public static final String WATCH_NOW = "watch_now";
    public static final String TV_ON_THE_GO = "tv_on_the_go";
    public static final String LIVE_TV = "livetv";
    public static final String VOD_MENU = "vod_menu";
    public static final String EPG = "epg";
    public static final String SETTINGS = "settings";

    public static final String CATCHUP_DETAILS = "catchupDetails";

    public static final String REMOTE_CONTROL = "remote_control";

    public static final String DEFAULT_CELL = "REDContentViewCell";

    /**
     * Unlike the cell names around them, the *_ID fields are non-final and can be reassigned at
     * runtime.
     */
    public static String LIBRARY_ID = "LIBRARY";
    public static final String CATCHUP_CELL = "CatchupViewCell";
    public static final String CATCHUP_PROGRAM_CELL = "DetailedCatchupViewCell";
    public static final String CLUBS_CELL = "REDClubsCell";
    public static String CLUBS_ID = "1126";
    public static String CLUBS_CAT_ID = "0009";
    public static final String FOR_YOU_CELL = "ForYouContentCell";
    public static String ON_DEMAND_CAT_ID = "BLOCKBUSTERS";

    public static final boolean ENABLE_CATCHUP = false;

    public static final boolean NPVR_SUPPORT = false;

    public static boolean DISABLE_LOCK_OPTION = true;

    public static boolean IGNORE_GUIDE_OPTIONS = true;

    public static boolean IGNORE_MOBILE_SUBSCRIPTION = true;

    public static boolean PLAY_EVEN_IF_CONNECTED_TO_BOX = true;

    public static boolean DISABLE_AUTOMATIC_PLAY = true;

    public static boolean IS_SCROLLING = false;

    public static boolean USE_TROLLEY = false;

    public static boolean TESTING_SESSION_EXPIRED = false;

    public static boolean USER_TOGGLE_BOX = false;

    public static boolean SHOW_LOGS = false;

    public static boolean USE_VIANEOS_RECOMMENDER = false;

    public static boolean USE_MY_MAC = false;

    public static boolean USE_FIREBASE = true;

    public static boolean TEST_RANDOM_SERVICES = false;

    /**
     * True only while a debugger is attached to the process; it says nothing about the build type.
     */
    public static boolean isDebug()
    {
        return Debug.isDebuggerConnected();
    }

    /**
     * Delegates to App.sharedInstance, so it throws NullPointerException if called before that
     * field is set.
     */
    public static String localize(String localizedKey)
    {
        return App.sharedInstance.localize(localizedKey);
    }

    /**
     * Public and non-final: it stays null until the first getResourceId call fills it, and code
     * assigning its own map here beforehand makes that call skip the built-in entries.
     */
    public static HashMap<String, Integer> resourceMap;

    /**
     * Builds the map once on first use, then answers each call with a hash lookup. Ids are
     * case-sensitive exact matches, so "Home" does not find "home".
     */
    public static int getResourceId(String id)
    {
        if (resourceMap == null)
        {
            resourceMap = new HashMap<>();
            resourceMap.put("box_control", new Integer(R.drawable.controlbox));
            resourceMap.put("local_tv", new Integer(R.drawable.local));
            resourceMap.put("settings", new Integer(R.drawable.settings));

            resourceMap.put("remote_control", new Integer(R.drawable.remote_control));
            resourceMap.put("home", new Integer(R.drawable.home));
            resourceMap.put("tv_on_the_go", new Integer(R.drawable.on_the_go));
            resourceMap.put("watch_now", new Integer(R.drawable.watch_now));
            resourceMap.put("epg", new Integer(R.drawable.tv_guide));
            resourceMap.put("settings", new Integer(R.drawable.settings));
            // HashMap.put replaces an existing key, so this entry overrides the remote_control one
            // above and lookups return R.drawable.rcu. The repeated settings entry stores the same
            // drawable again.
            resourceMap.put("remote_control", new Integer(R.drawable.rcu));
            resourceMap.put("vod_menu", new Integer(R.drawable.vod_menu));

            resourceMap.put("for_you", new Integer(R.drawable.big_for_you));
            resourceMap.put("resume_viewing", new Integer(R.drawable.big_resume_viewing));
            resourceMap.put("on_demand", new Integer(R.drawable.big_on_demand));
            resourceMap.put("livetv", new Integer(R.drawable.big_tv));
            resourceMap.put("catchup", new Integer(R.drawable.big_catch_up));
            resourceMap.put("clubs", new Integer(R.drawable.big_clubs));
            resourceMap.put("recordings", new Integer(R.drawable.big_record));

            resourceMap.put("on_demand_60", new Integer(R.drawable.on_demand_60));
            resourceMap.put("catch_up_60", new Integer(R.drawable.catch_up_60));
            resourceMap.put("clubs_60", new Integer(R.drawable.clubs_60));

        }

        // Checking containsKey first avoids unboxing a null Integer. An unknown id, and also null
        // (no null key is stored), returns 0, which Android never assigns to a real resource.
        if (resourceMap.containsKey(id))
        {
            return resourceMap.get(id);
        }

        return 0;
    }

    public static Point BACKEND_POSTER_SIZE = new Point(250, 370);

    /**
     * Uses integer arithmetic: 186 × 2 / 3 = 124, plus PAD_OVERLAY_HEIGHT 60 gives 186 × 184. This
     * works only because PAD_OVERLAY_HEIGHT is declared earlier in the class. Static initializers
     * run in textual order, so moving it below would read 0. The Point is built once, so later
     * changes to PAD_OVERLAY_HEIGHT do not resize it.
     */
    public static Point LIVE_CELL_SIZE = new Point(186, 186 * 2 / 3 + PAD_OVERLAY_HEIGHT);

    public static Point CATCHUP_VIEW_CELL_SIZE = new Point(150, 150);

    /**
     * The array reference is final but its elements can still be overwritten by any caller, which
     * would change the filter for everyone.
     */
    public static final String[] FILTER_ALL_CONTENT = new String[]{"VOD", "VIDEO_VOD", "TVOD", "PROGRAM", "VIDEO_CHANNEL"};

    public static final String[] FILTER_ONDEMAND = new String[]{"VOD", "VIDEO_VOD"};

    public static int MAX_LOGIN_ATTEMPTS = 3;

    public static boolean CONNECTED_TO_BOX = false;

    public static int OVERLAY_PERCENTAGE = 90;

    public static int VIEW_PAD_WIDTH = 320;

    /**
     * Arrays.asList gives a fixed-size list: add or remove throws UnsupportedOperationException,
     * while set still changes the shared contents.
     */
    public static final List<String> SAGEM_GROUP = Arrays.asList("6", "7");

    public static final List<String> HUAWEI_GROUP = Arrays.asList("4", "3", "2");

    /**
     * 1000 × 60 × 15 = 900,000 ms, i.e. fifteen minutes.
     */
    public static int DEFAULT_NEXT_HEART_BIT = 1000 * 60 * 15;

    /**
     * Colors are Android ARGB ints with alpha in the top byte. For example, LOGIN_BG 0xCC000000 is
     * black at 0xCC/0xFF, about 80% opacity.
     */
    public static class REDColors
    {
        public int RC_BG = 0xFF151A1E;
        public int RC_CIRCLE_BG = 0xFF20282F;

        public int LOGIN_BG = 0xCC000000;
        public int LOGIN_BUTTON_BG = 0xFF9B9B9B;

        public int MENU_BG = 0xD8000000;
        public int MENU_SEPARATOR = 0xFF9B9B9B;
        public int RED_TEXT = 0xFFED1C24;

        public int LIVE_CELL_BG = 0x334B4B4B;

        public int NAV_BAR_BG = 0xFF20282E;
        public int NAV_BAR_LINE = 0x7F000000;
        public int APP_BG = 0XFF000000;
        public int APP_DARK_BG = 0xFF20282E;

        public int SEARCH_HINT_COLOR = 0xFF979797;

        public int PINKISH_RED = 0xFFED1C24;

        public int SEEK_BAR_BG = 0xA6221E20;

        public int UNSELECTED_EPG_DAY = 0xFF9B9B9B;

        public int GRAY_TEXT_FIELD = 0xFF636363;

        public int CONTENT_DETAILS_HEADER = 0x4C000000;

        public int RENT_VIEW_BG = 0xE6000000;

        public int SEASONS_BG = 0xFF151515;

        public int INFO_VIEW_OVERLAY_BG = 0XA5000000;

        public int INFO_VIEW_BG = 0xFF141A1E;

        public int PLAYER_OVERLAY_BG = 0x7F000000;

        public int UNIVERSE_ROW_LOADING_COLOR = Color.WHITE;
        public int UNIVERSE_ROW_TITLE_COLOR = Color.WHITE;

        public int PROGRESSBAR_BG = 0xFF5A5A5A;
        /**
         * Instance initializers run in order, so this copies PINKISH_RED's value at construction;
         * later writes to PINKISH_RED do not change it.
         */
        public int PROGRESSBAR_FG = PINKISH_RED;

        public int CELL_OVERLAY_BG = 0xE6FFFFFF;

        public int GRAY = 0xFF141A1E;
        public int POPUP_GRAY = 0xFF141A1E;
        public int DARK_OVERLAY = 0XE6000000;
        public int CATCHUP_DATE_SELECT_BG = 0xFF5D6A73;
        public int EPG_LOADING_BG = 0xFF20282E;
    }

    /**
     * Key codes are kept as strings. FBWD_KEY, FFWD_KEY and PAUSEPLAY_KEY carry the same codes as
     * LEFT_KEY, RIGHT_KEY and OK_KEY, so a receiver given only the code cannot tell them apart.
     */
    public static class RC_Keys
    {
        public String POWER_KEY = "256";
        public String MUTE_KEY = "261";
        public String MENU_KEY = "1120";
        public String HOME_KEY = "0x0200";
        public String VOD_KEY = "1109";
        public String MYTV_KEY = "1124";
        public String INFO_KEY = "268";
        public String BTV_KEY = "1123";
        public String TVOD_KEY = "1108";
        public String UP_KEY = "38";
        public String LEFT_KEY = "37";
        public String RIGHT_KEY = "39";
        public String DOWN_KEY = "40";
        public String OK_KEY = "13";
        public String SET_KEY = "285";
        public String PVR_KEY = "1111";
        public String LONG_PVR_KEY = "33879";
        public String BACK_KEY = "8";
        public String PAGEDOWN_KEY = "34";
        public String PAGEUP_KEY = "33";
        public String FBWD_KEY = "37";
        public String FFWD_KEY = "39";
        public String PAUSEPLAY_KEY = "13";
        public String LAST_KEY = "1118";
        public String RED_KEY = "275";
        public String GREEN_KEY = "276";
        public String YELLOW_KEY = "277";
        public String BLUE_KEY = "278";
        public String VOLUME_UP_KEY = "259";
        public String VOLUME_DOWN_KEY = "260";
        public String CHANNEL_UP_KEY = "257";
        public String CHANNEL_DOWN_KEY = "258";
        public String ZERO_KEY = "48";
        public String ONE_KEY = "49";
        public String TWO_KEY = "50";
        public String THREE_KEY = "51";
        public String FOUR_KEY = "52";
        public String FIVE_KEY = "53";
        public String SIX_KEY = "54";
        public String SEVEN_KEY = "55";
        public String EIGHT_KEY = "56";
        public String NINE_KEY = "57";
        public String STAR_KEY = "106";
        public String POUND_KEY = "105";
        public String TRACK_KEY = "262";
        public String STB_EVENT_KEY = "768";
        public String STOP_KEY = "270";
    }

}
