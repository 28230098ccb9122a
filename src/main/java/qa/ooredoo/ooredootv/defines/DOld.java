/*
 * Holds a second constants class shaped like D: a color palette, remote-control key codes,
 * reminder and event value holders, screen identifiers, layout sizes and content-type filters. It
 * also has the same lazy getResourceId lookup with a smaller map. Static members are read
 * directly, and colors and remoteKeys are single shared instances whose fields remain writable.
 */
package qa.ooredoo.ooredootv.defines;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Debug;

import java.util.HashMap;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.R;

public class DOld
{

    /**
     * Compile-time constant, inlined into every class that reads it.
     */
    public static final boolean IS_PRODUCTION = false;

    public static final REDColors colors = new REDColors();

    public static final RC_Keys remoteKeys = new RC_Keys();

    /**
     * ARGB ints. For example, NAV_BAR_BG 0x7F20282E is the RGB of APP_DARK_BG at alpha 0x7F, about
     * half opacity.
     */
    static public class REDColors
    {
        public int DRAWER_BG = 0xFF20282E;
        public int APP_BG = 0xFF333F48;
        public int APP_DARK_BG = 0xFF20282E;
        public int DRAWER_CELL_BG = 0xFF5D6A73;
        public int NAV_BAR_LINE = 0x7F000000;
        public int PLAYER_OVERLAY_BG = 0x7F000000;
        public int CATCHUP_DATE_SELECT_BG = 0xFF5D6A73;
        public int RED_COLOR = 0xFFEA212D;
        public int CONTENT_DETAILS_HEADER = 0x4C000000;
        public int CONTENT_DETAILS_BG = 0xFF0083CB;
        public int CONTENT_DETAILS_INFO_TEXT = 0xFFBBDEFB;
        public int WHITE = Color.WHITE;
        public int CELL_OVERLAY_BG = 0x7F000000;
        public int TOGGLE_PLAY_BG = 0xFFFB877B;

        public int UNIVERSE_ROW_LOADING_COLOR = Color.WHITE;
        public int UNIVERSE_ROW_TITLE_COLOR = Color.WHITE;
        public int SEARCH_HINT_COLOR = 0xFF979797;

        public int EPG_BLUE_COLOR = 0xFF0083CB;
        public int EPG_BACKGROUND_COLOR = 0xFF20282E;
        public int EPG_CHANNEL_COLOR = 0xFF191D20;

        public int EPG_BORDER_COLOR = 0xFF333F48;

        public int BUBBLE_COLOR = 0xFFE3E6EB;

        public int PROGRESSBAR_BG = 0xFF5A5A5A;

        /**
         * Fully opaque pure red; unlike D, this is a literal rather than a copy of another field.
         */
        public int PROGRESSBAR_FG = 0XFFff0000;

        public int RC_BG = 0xFF151A1E;
        public int RC_CIRCLE_BG = 0xFF20282F;

        public int LOGIN_BG = 0xCC000000;

        public int MENU_BG = 0xD8000000;

        public int MENU_SEPARATOR = 0xFF9B9B9B;

        public int RED_TEXT = 0xFFED1C24;

        public int LIVE_CELL_BG = 0x334B4B4B;

        public int NAV_BAR_BG = 0x7F20282E;

    }

    /**
     * Matches D.RC_Keys except FBWD_KEY, FFWD_KEY and PAUSEPLAY_KEY, which here have codes of
     * their own instead of sharing the arrow and OK codes.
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
        public String FBWD_KEY = "265";
        public String FFWD_KEY = "264";
        public String PAUSEPLAY_KEY = "263";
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

    /**
     * Values are minutes: REMINDER_1H is 60 and REMINDER_1D is 24 × 60 = 1440. The fields are
     * instance members with no shared instance declared, so reading them needs new ETReminders().
     */
    public static class ETReminders
    {
        public int REMINDER_NO = 0;
        public int REMINDER_5 = 5;
        public int REMINDER_15 = 15;
        public int REMINDER_30 = 30;
        public int REMINDER_1H = 60;
        public int REMINDER_2H = 120;
        public int REMINDER_1D = 1440;
    }

    /**
     * Like ETReminders, these are instance fields, so callers must construct an ETEvents to read
     * them.
     */
    public static class ETEvents
    {
        public String BACK = "back";
        public String DONE = "done";
        public String GO_TO_HOME = "gotoHome";
    }

    /**
     * Throws NullPointerException if App.sharedInstance has not been set yet.
     */
    public static String localize(String localizedKey)
    {
        return App.sharedInstance.localize(localizedKey);
    }

    /**
     * Null until the first getResourceId call; it is public and separate from D.resourceMap, so
     * each class keeps its own map.
     */
    public static HashMap<String, Integer> resourceMap;

    /**
     * Filled once, then each call is a case-sensitive hash lookup. The watch-now key here is
     * upper-case "WATCH_NOW", matching this class's WATCH_NOW constant, so "watch_now" returns 0.
     * As in D, the second remote_control put wins and yields R.drawable.rcu.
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
            resourceMap.put("WATCH_NOW", new Integer(R.drawable.watch_now));
            resourceMap.put("epg", new Integer(R.drawable.tv_guide));

            resourceMap.put("settings", new Integer(R.drawable.settings));
            resourceMap.put("remote_control", new Integer(R.drawable.rcu));

        }

        // Guards against unboxing null; unknown or null ids return 0, which is never a valid
        // resource id.
        if (resourceMap.containsKey(id))
        {
            return resourceMap.get(id);
        }

        return 0;
    }

    public static boolean isDebug()
    {
        // True only while a debugger is attached.
        return Debug.isDebuggerConnected();
    }

    /**
     * Only HOME, WATCH_NOW, TV_ON_THE_GO, EPG, SETTINGS and REMOTE_CONTROL among these ids have
     * entries in the map above. For example, getResourceId(TV) and getResourceId(LIBRARY) both
     * return 0.
     */
    public static final String HOME = "home";
    public static final String WATCH_NOW = "WATCH_NOW";


    public static final String TV_ON_THE_GO = "tv_on_the_go";

    public static int POP_WIDTH = 250;

    public static final String CATCHUP = "catchup";
    public static final String CLUBS = "clubs";
    public static final String LIBRARY = "library";

    public static final String TV = "livetv";

    public static final String EPG = "epg";

    public static int NAV_BAR_HEIGHT = 50;
    public static int TAB_BAR_HEIGHT = 55;

    public static boolean IS_TAB = false;

    public static final String LANGUAGE = "language";
    public static final String MY_TV = "my_tv";
    public static final String SETTINGS = "settings";
    public static final String PROFILE = "profiles";
    public static final String PARENTAL_CONTROL = "parental_control";
    public static final String REMOTE_CONTROL = "remote_control";
    public static final String LOG_OUT = "log_out";

    public static final String BOX_MY_TV = "box_my_tv";

    public static final String CATCHUP_DETAILS = "catchupDetails";

    public static int EPG_HEADER_HEIGHT = 42;

    public static int EPG_ROW_HEIGHT = 55;

    public static int EPG_HEADER_WIDTH_PAD = 55;

    public static int VIEW_PAD_WIDTH = 320;

    public static final boolean NPVR_SUPPORT = false;

    public static final boolean ONLY_NPVR = true;

    public static Point CATCHUP_SIZE = new Point(120, 120);

    public static Point SEARCH_PHONE_SIZE = new Point(120, 180);
    public static Point SEARCH_PAD_SIZE = new Point(140, 200);

    public static Point CATCHUP_GRID_PHONE_SIZE = new Point(160, 110);
    public static Point CATCHUP_GRID_PAD_SIZE = new Point(200, 140);

    public final static String BOX_CATCHUP = "box_catchup";

    public static final String BOX_EPG = "box_program_guide";

    public final static String ALL_CHANNELS = "box_channels";

    /**
     * Together, FILTER_ONDEMAND, FILTER_CATCHUP, FILTER_LIVETV and FILTER_CHANNELS cover exactly
     * the five types in FILTER_ALL_CONTENT, with no overlap. Array elements stay writable despite
     * final.
     */
    public static final String[] FILTER_ALL_CONTENT = new String[]{"VOD", "VIDEO_VOD", "TVOD", "PROGRAM", "VIDEO_CHANNEL"};

    public static final String[] FILTER_CHANNELS = new String[]{"VIDEO_CHANNEL"};

    public static final String[] FILTER_CATCHUP = new String[]{"TVOD"};

    public static final String[] FILTER_LIVETV = new String[]{"PROGRAM"};

    public static final String[] FILTER_ONDEMAND = new String[]{"VOD", "VIDEO_VOD"};

}
