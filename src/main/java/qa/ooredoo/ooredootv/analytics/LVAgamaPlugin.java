/*
 * Reports playback analytics for a VOPlayer through the Agama EMPClient, using one shared instance
 * from getInstance. init turns a settings map into an EMPClient configuration string, creates the
 * client, sends device and user probe metadata and leaves the client idle. startPlaybackSession
 * then registers this object for six player callbacks and starts a thread that polls the player
 * every 500 ms. The callbacks and the poller turn player events into EMPClient view states,
 * measurements and state metadata, sharing flags such as mbFirstBuffering, mbIsSeeking and
 * mbIsCompleted. stopPlaybackSession detaches from the player and returns the client to idle, and
 * dealloc shuts the client down; until init succeeds, every public call does nothing.
 */
package qa.ooredoo.ooredootv.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOAlternateInfo;
import com.telvanex.voplayer.VOPlayer;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import tv.agama.emp.client.Definitions;
import tv.agama.emp.client.Definitions.DsPlaylistType;
import tv.agama.emp.client.Definitions.DsProtocol;
import tv.agama.emp.client.Definitions.Measurement;
import tv.agama.emp.client.Definitions.ProbeMetadata;
import tv.agama.emp.client.Definitions.ShutdownType;
import tv.agama.emp.client.Definitions.StateMetadata;
import tv.agama.emp.client.Definitions.ViewStates;
import tv.agama.emp.client.EMPClient;
import tv.agama.emp.client.exception.AgamaException;

/**
 * Wrapper class for the Agama Mobile EMPClient
 */

public class LVAgamaPlugin implements VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener, VOPlayer.OnSeekCompleteListener, VOPlayer.OnCompletionListener, VOPlayer.OnBufferingUpdateListener, VOPlayer.OnErrorListener {

    /**
     * Checked exception thrown by init when the EMPClient cannot be built; it carries the message
     * of the AgamaException it replaces.
     */
    public class LVAgamaPluginException extends Exception {

        private String message = null;

        LVAgamaPluginException(String message) {
            // new String(message) throws NullPointerException for a null message, so callers must
            // pass a non-null text.
            this.message = new String(message);
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Keys that the settings map given to init must contain; a missing key makes init throw
     * IllegalArgumentException naming it.
     */
    public final static String SETTINGS_ID_REPORT_INTERVAL = "id_report_interval";
    public final static String SETTINGS_OPERATOR_ID        = "operator_id";
    public final static String SETTINGS_REDIRECT_URI       = "use_redirect_uri";
    public final static String SETTINGS_REPORT_DELAY       = "report_delay_time";
    public final static String SETTINGS_REPORT_INTERVAL    = "report_interval";
    public final static String SETTINGS_SERVER_HOST        = "agg_server_ip";
    public final static String SETTINGS_SERVER_PORT        = "agg_server_port";
    public final static String SETTINGS_USER_ACCOUNT_ID    = "user_account_id";

    // Player name and version
    public final static String SETTINGS_PLAYER_NAME    = "player_name";
    public final static String SETTINGS_PLAYER_VERSION = "player_version";

    /**
     * Shared instance, created on the first getInstance call and then returned by every later
     * call.
     */
    private static LVAgamaPlugin instance = null;

    private final String  TAG                   = "LVAgamaPlugin";

    private final String  VS_CODE_GENERIC_ERROR = "aga_err_generic";
    private final String  VS_CODE_NO_ACCESS     = "aga_err_no_access";
    private final String  VS_GENERIC_MSG        = "position=%d; %s";

    // Error codes received from the player
    private final int ERROR_CAS_ERROR                   = -2121989885;
    /**
     * Player error codes, compared against the extra argument of onError when its what argument is
     * 1, to pick a 4XX or 5XX measurement and the NO_ACCESS view state.
     */
    private final int ERROR_FILE_NOT_FOUND              = -2080374779;
    private final int ERROR_FORBIDDEN                   = -2080374777;
    private final int ERROR_GONE                        = -2080374768;
    private final int ERROR_SERVICE_UNAVAILABLE         = -2080374767;
    private final int ERROR_UNAUTHORIZED                = -2080374764;
    /**
     * These are not compared with extra directly: onError shifts extra right without sign by 20
     * and 16 bits and compares the result with these values.
     */
    private final int ERROR_BITMASK_DRM_AGENT           = 2144;
    private final int ERROR_BITMASK_VERIMATRIX          = 34052;

    private final String DEVICE_TYPE_TABLET  = "tablet";
    private final String DEVICE_TYPE_MOBILE  = "mobile";

    private final String PLATFORM_VERSION_UNKNOWN = "Android Unknown";
    /**
     * getIPv4Address returns this when no address is found, and _setProbeMetaData then skips the
     * STB_IP metadata.
     */
    private final String STB_IP_UNKNOWN = "";

    // The Integration version of the EMPClient.
    private final String EMPCLIENT_INTEGRATION_VERSION = "1.0";

    // The EMPClient instance. All communication with the EMPClient should go through this object.
    private EMPClient  mClient      = null;
    /**
     * Channel name from startPlaybackSession, passed on to the dynamic streaming session that
     * onPrepared opens.
     */
    private String     mChannelName = null;

    // VO player interface
    private VOPlayer      mPlayer  = null;
    private Context       mContext = null;
    /**
     * Set only after init fully succeeds; every public method and player callback tests it first.
     */
    private boolean       mbInitialized        = false;
    /**
     * Set from the stream duration in setExtendedDynamicStreamingSession; formatViewStateMsg
     * reports position -1 while it is true.
     */
    private boolean       mbIsLive             = false;
    /**
     * True from onPrepared until the first 100% buffering update, so the first buffering is timed
     * as channel change time rather than reported as a stall.
     */
    private boolean       mbFirstBuffering     = false;
    /**
     * Set by onSeekComplete and cleared by the next 100% buffering update, so rebuffering after a
     * seek is not reported as STALLED.
     */
    private boolean       mbIsSeeking          = false;
    /**
     * Set by onCompletion so the end of the stream is not reported again as PAUSED; the next
     * buffering update clears it.
     */
    private boolean       mbIsCompleted        = false;
    /**
     * Time in milliseconds when onPrepared finished; the first full buffering subtracts it to get
     * the channel change time.
     */
    private long          mChannelChangeInitiated = 0;
    private MonitorLooperThread mMonitorThread = null;

    /**
     * Set by the poller once playback is seen to advance; until then the poller sends no play or
     * pause states. Cleared on error and on stopPlaybackSession.
     */
    private boolean mbStreamStarted = false;
    /**
     * Position in milliseconds from the previous poll, compared with the current one to detect
     * advancing playback.
     */
    private int     mLastPlaybackPosition = 0;
    /**
     * Play state last sent to the EMPClient, so setViewStatePlayPause reports only changes unless
     * forced.
     */
    private boolean mbLastIsPlaying = false;
    private ReentrantLock mLock  = new ReentrantLock();

    static {
        // load the shared lib before anything else
        System.loadLibrary("empcomm-combined");
    }

    private LVAgamaPlugin() {
        // Constructor is private
    }

    /**
     * Creates the instance on first use and returns the same object afterwards.
     */
    public static LVAgamaPlugin getInstance() {
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {
            if(instance == null)
                instance = new LVAgamaPlugin();
            return instance;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Initializes the EMPClient class with the configuration built from the given settings.
     *
     * @param context the application context.
     * @param settings the settings map used to build the configuration and probe metadata.
     *
     * @throws LVAgamaPluginException when the EMPClient could not be created.
     */
    public void init(Context context, Map<String, Object> settings) throws LVAgamaPluginException, IllegalArgumentException {

        // A second call after a successful init is ignored, so the first settings stay in effect
        // until dealloc.
        if(!mbInitialized) {

            if (context==null || settings==null) {
                throw new IllegalArgumentException("null parameter.");
            }

            // Stored before _setProbeMetaData runs, because that method reads the device id and
            // screen size through this context.
            mContext = context;

            // generate the appropriate configuration string to use
            try {
                // A setting of the wrong type, such as a String for the port, fails with
                // ClassCastException here before any client exists.
                String config = _getConfigString(settings);
                // create the EMPClient object with the generated configuration
                mClient = new EMPClient(config);
            } catch (AgamaException e) {
                throw new LVAgamaPluginException(e.getMessage());
            }
            // If probe metadata fails, the new client is shut down and dropped, leaving
            // mbInitialized false so init can be called again.
            try {
                _setProbeMetaData(settings);
            } catch (RuntimeException e) {
                mClient.shutdown(ShutdownType.NORMAL_SHUTDOWN);
                mClient = null;
                throw e;
            }

            // The client starts in the idle session until a stream is prepared.
            mClient.idleSession();
            mbInitialized = true;
            Log.i(TAG, "Agama client initialized");
        }
    }

    /**
     * Ends any running playback session first, so the poller and player listeners are gone before
     * the client shuts down.
     */
    public void dealloc() {

        if(mbInitialized) {
            stopPlaybackSession();
            try {
                mClient.shutdown(ShutdownType.NORMAL_SHUTDOWN);
                Log.i(TAG, "Agama client released");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Failed to release Agama client");
            }
            mClient = null;

            mbInitialized = false;
            mContext       = null;
        } else
            Log.w(TAG, "Agama client already released");
    }

    /**
     * Does nothing before init. The player argument must be a VOPlayer; any other object fails the
     * cast with ClassCastException.
     */
    public void startPlaybackSession(Object player, String channelName)  throws IllegalArgumentException{

        if(mbInitialized) {

            if (player==null) {
                throw new IllegalArgumentException("null parameter.");
            }

            // From here on the six overridden callbacks receive this player's events, and the
            // poller reads the same player.
            mPlayer = (VOPlayer) player;
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnCompletionListener(this);

            // A VOException from the SDK version lookup only leaves MIDDLEWARE_VERSION unset; the
            // session still starts.
            try {
                mClient.setProbeMetadata(ProbeMetadata.MIDDLEWARE_VERSION, VOPlayer.getSdkVersion(mContext));
            } catch (VOException e) {
                // SDK version not available, ignored
            }

            mChannelName = channelName;

            // stopPlaybackSession sets the thread to null, so each session normally gets a new
            // thread; a Java Thread can only be started once.
            if(mMonitorThread == null)
                mMonitorThread = new MonitorLooperThread();
            mMonitorThread.start();

            Log.d(TAG, "startPlaybackSession done!");
        }
    }

    /**
     * Does nothing before init; dealloc also calls it before shutting the client down.
     */
    public void stopPlaybackSession() {

        if(mbInitialized) {

            // stop monitoring thread
            if(mMonitorThread != null) {
                // quit sets the loop flag and interrupt wakes the thread from its 500 ms sleep, so
                // the loop sees the flag without waiting.
                mMonitorThread.quit();
                mMonitorThread.interrupt();
                mMonitorThread = null;
            }

            if(mPlayer != null) {
                mPlayer.removeOnInfoListener(this);
                mPlayer.removeOnErrorListener(this);
                mPlayer.removeOnSeekCompleteListener(this);
                mPlayer.removeOnPreparedListener(this);
                mPlayer.removeOnBufferingUpdateListener(this);
                mPlayer.removeOnCompletionListener(this);
            }

            // Reset so the next session must again see playback advance before play and pause
            // states are sent.
            mbStreamStarted       = false;
            mLastPlaybackPosition = 0;
            mPlayer  = null;

            // Returns the client to the idle session until the next stream is prepared.
            setIdleSession();

            Log.d(TAG, "stopPlaybackSession done!");
        }
    }

    /**
     * Sent as the APPLICATION_STARTUP_TIME measurement; ignored before init.
     */
    public void setAppStartTime(int startTime) {

        if(mbInitialized)
            mClient.setMeasurement(Measurement.APPLICATION_STARTUP_TIME, startTime);
    }

    public void setMetaDataContentTitle(String value) {
        if(mbInitialized)
            mClient.setStateMetadata(StateMetadata.CONTENT_TITLE, value);
    }

    public void setMetaDataContentDescription(String value) {
        if(mbInitialized)
            mClient.setStateMetadata(StateMetadata.CONTENT_DESCRIPTION, value);
    }

    public void setMetaDataContentServiceTitle(String value) {
        if(mbInitialized)
            mClient.setStateMetadata(StateMetadata.CONTENT_SERVICE_TITLE, value);
    }

    public void setMetaDataContentType(String value) {
        if(mbInitialized)
            mClient.setStateMetadata(StateMetadata.CONTENT_TYPE, value);
    }

    @Override
    public void onPrepared(VOPlayer player) {

        // Runs when the player has prepared a stream: opens the streaming session, reports initial
        // buffering and stream metadata, then starts the channel change timer.
        if(mbInitialized) {

            // Marks the next buffering as the first one, which onBufferingUpdate times instead of
            // reporting as a stall.
            mbFirstBuffering = true;

            // Must run before the duration checks that depend on it, since it also sets mbIsLive
            // from the duration.
            setExtendedDynamicStreamingSession(mPlayer);

            try {
                mClient.viewStateChanged(ViewStates.INITIAL_BUFFERING);
            } catch(Exception e) {
                Log.d(TAG, e.toString());
            }

            // A zero duration means a live stream, so SPECIFIED_DURATION is sent only for content
            // with a length; for example 5400000 ms is sent as 5400 seconds.
            if (mPlayer.getDuration() != 0)
            {
                mClient.setStateMetadata(StateMetadata.SPECIFIED_DURATION, mPlayer.getDuration()/1000); // duration in seconds
            }

            // Sets the number of content profiles available to the client for this content
            mClient.setStateMetadata(StateMetadata.DS_NR_OF_CONTENT_PROFILES , mPlayer.getAlternatesInfo().length);

            // Taken last, so the channel change time counts from the end of this setup until
            // buffering reaches 100%.
            mChannelChangeInitiated = System.currentTimeMillis();
        }
    }

    @Override
    public void onBufferingUpdate(VOPlayer player, int percent) {

        // Any buffering update means playback continues, so mbIsCompleted is cleared first.
        if(mbInitialized) {

            mbIsCompleted = false;

            try {
                // At 100% the play or pause state is forced out even if unchanged, and any seek is
                // treated as finished.
                if (100 == percent) {
                    Log.d(TAG, "onBufferingUpdate 100%");
                    setViewStatePlayPause(true);
                    mbIsSeeking = false;

                    // Only the first full buffering after onPrepared is timed; for example
                    // preparing at t and reaching 100% at t+850 ms gives a channel change time of
                    // 850.
                    if (mbFirstBuffering) {
                        mClient.setStateMetadata(StateMetadata.CHANNEL_CHANGE_TIME, (int) (System.currentTimeMillis() - mChannelChangeInitiated));
                        mbFirstBuffering = false;
                    }
                } else {
                    Log.d(TAG, "onBufferingUpdate " + percent + "%");
                    // Partial buffering is STALLED only during playback, not during first
                    // buffering or after a seek.
                    if (!mbFirstBuffering && !mbIsSeeking)
                        mClient.viewStateChanged(ViewStates.STALLED);
                }
            } catch(Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    /**
     * Always returns true to the player. Classifies the error code pair into an HTTP 4XX or 5XX
     * measurement and a NO_ACCESS or FAILED view state.
     */
    @Override
    public boolean onError(VOPlayer player, int what, int extra) {

        if(mbInitialized) {

            // what is written in hex without a prefix and extra with 0x, so the pair 1 and 255
            // reads "Error: 1, 0xff".
            String errorText = "Error: " + Integer.toHexString(what) + ", " + "0x" + Integer.toHexString(extra);

            // For what 4000, extra 4010 to 4015 counts as a 5XX request and extra 4002 or 4005 to
            // 4009 as a 4XX request.
            if(4000 == what) {
                if(extra >= 4010 && extra <= 4015)
                    mClient.setMeasurement(Measurement.HTTP_REQUEST_STATUS_CODE_5XX, 1L);
                if(4002 == extra || (extra >= 4005 && extra <= 4009))
                    mClient.setMeasurement(Measurement.HTTP_REQUEST_STATUS_CODE_4XX, 1L);
            }
            // For what 1, the range check relies on ERROR_FORBIDDEN being lower than ERROR_GONE in
            // signed int order, which holds for these negative constants.
            if(1 == what) {
                if(ERROR_SERVICE_UNAVAILABLE == extra)
                    mClient.setMeasurement(Measurement.HTTP_REQUEST_STATUS_CODE_5XX, 1L);
                else if(ERROR_FILE_NOT_FOUND == extra || (extra >= ERROR_FORBIDDEN && extra <= ERROR_GONE))
                    mClient.setMeasurement(Measurement.HTTP_REQUEST_STATUS_CODE_4XX, 1L);
            }

            // NO_ACCESS is chosen for the forbidden codes of either family and for the listed
            // player access and DRM codes; every other error is reported as FAILED.
            if((1 == what && ERROR_FORBIDDEN == extra) || (4000 == what && 4006 == extra)) {
                mClient.viewStateExtended(ViewStates.NO_ACCESS, VS_CODE_NO_ACCESS, errorText);
            }
            else if(1 == what && (ERROR_CAS_ERROR == extra || ERROR_UNAUTHORIZED == extra || extra >>> 20 == ERROR_BITMASK_DRM_AGENT || extra >>> 16 == ERROR_BITMASK_VERIMATRIX)) {
                mClient.viewStateExtended(ViewStates.NO_ACCESS, VS_CODE_NO_ACCESS, errorText);
            }
            else
                mClient.viewStateExtended(ViewStates.FAILED, VS_CODE_GENERIC_ERROR, errorText);

            // After an error, play and pause states are held back until the poller sees playback
            // advance again.
            mbStreamStarted = false;
        }

        // Returned even before init, so the player always sees the error as handled here.
        return true;
    }

    @Override
    public boolean onInfo(VOPlayer player, int what, int extra) {

        // Only info events with what 1000 are used; extra 1001 and 1002 pick which bitrate to read
        // from the player.
        if(mbInitialized && (1000 == what)) { // bitrate info

            try {
                if (1001 == extra) // current read bitrate changed
                {
                    int httpStreamingCurrentBitrate = mPlayer.getHttpStreamingCurrentBitrate();
                    // Bitrates are divided by 1000 before sending, so 2500000 becomes 2500.
                    mClient.setMeasurement(Measurement.DS_SEGMENT_READ_BITRATE, (int) (httpStreamingCurrentBitrate / 1000));
                } else if (1002 == extra) // content profile bitrate changed
                {
                    int httpStreamingAlternateBitrate = mPlayer.getHttpStreamingAlternateBitrate();
                    mClient.setMeasurement(Measurement.DS_SEGMENT_PROFILE_BITRATE, (int) (httpStreamingAlternateBitrate / 1000));

                    // Sends the 1-based rank of the selected profile by bitrate, or nothing when
                    // the bitrate matches no listed profile.
                    int alternateNr = getAlternateNr();
                    if (alternateNr != -1)
                        mClient.setMeasurement(Measurement.DS_SEGMENT_PROFILE_NR, alternateNr);
                }
            } catch(Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        return true;
    }

    @Override
    public void onCompletion(VOPlayer player) {

        // Reports PAUSED once at the end of the stream and sets mbIsCompleted so
        // setViewStatePlayPause does not send PAUSED again.
        if(mbInitialized) {
            try {
                mClient.viewStateChanged(ViewStates.PAUSED);
                mbIsCompleted = true;
            } catch(Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    @Override
    public void onSeekComplete(VOPlayer player) {

        if(mbInitialized) {
            try {
                // Set before reporting SEEK so the rebuffering that follows is not reported as
                // STALLED.
                mbIsSeeking = true;
                mClient.viewStateChanged(ViewStates.SEEK);
            } catch(Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    /**
     * Builds the semicolon-separated configuration, for example
     * "agg_server_ip=<host>;agg_server_port=8080;report_interval=30;id_report_interval=60;operator_id=<id>;".
     * Each of the seven keys is checked first and a missing one throws IllegalArgumentException
     * naming it.
     */
    private String _getConfigString(Map<String, Object>settings) throws AgamaException, IllegalArgumentException {

        String sAgaServerIP;
        int    nAgaServerPort;
        int    nReportInterval;
        int    nIDReportInterval;
        String sOperatorId;
        boolean     bUseRedirectUri;
        int     nReportDelayTime;


        if (settings==null) {
            throw new IllegalArgumentException("settings parameter is null.");
        }

        if (settings.get(SETTINGS_SERVER_HOST) == null) {
            throw new IllegalArgumentException("SETTINGS_SERVER_HOST missing.");
        }
        sAgaServerIP = (String) settings.get(SETTINGS_SERVER_HOST);

        if (settings.get(SETTINGS_SERVER_PORT) == null) {
            throw new IllegalArgumentException("SETTINGS_SERVER_PORT missing.");
        }
        nAgaServerPort = (Integer) settings.get(SETTINGS_SERVER_PORT);

        if (settings.get(SETTINGS_REPORT_INTERVAL) == null) {
            throw new IllegalArgumentException("SETTINGS_REPORT_INTERVAL missing.");
        }
        nReportInterval = (Integer) settings.get(SETTINGS_REPORT_INTERVAL);

        if (settings.get(SETTINGS_ID_REPORT_INTERVAL) == null) {
            throw new IllegalArgumentException("SETTINGS_ID_REPORT_INTERVAL missing.");
        }
        nIDReportInterval = (Integer) settings.get(SETTINGS_ID_REPORT_INTERVAL);

        if (settings.get(SETTINGS_OPERATOR_ID) == null) {
            throw new IllegalArgumentException("SETTINGS_OPERATOR_ID missing.");
        }
        sOperatorId = (String) settings.get(SETTINGS_OPERATOR_ID);

        if (settings.get(SETTINGS_REDIRECT_URI) == null) {
            throw new IllegalArgumentException("SETTINGS_REDIRECT_URI missing.");
        }
        bUseRedirectUri = (Boolean) settings.get(SETTINGS_REDIRECT_URI);

        if (settings.get(SETTINGS_REPORT_DELAY) == null) {
            throw new IllegalArgumentException("SETTINGS_REPORT_DELAY missing.");
        }
        nReportDelayTime = (Integer) settings.get(SETTINGS_REPORT_DELAY);

        // Only five of the values read above are written into the configuration string.
        return  "agg_server_ip="             + sAgaServerIP +
                ";agg_server_port="          + nAgaServerPort +
                ";report_interval="          + nReportInterval +
                ";id_report_interval="       + nIDReportInterval +
                ";operator_id="              + sOperatorId +
                ";";
    }


    /**
     * Requires mClient and mContext to be set, since it sends device, platform and user details
     * through the client and reads the device id and screen size through the context.
     */
    private void _setProbeMetaData(Map<String, Object> settings) throws IllegalArgumentException {

        String sUserAccountId;
        String sDeviceId;

        if (settings==null) {
            throw new IllegalArgumentException("settings parameter is null.");
        }

        if (settings.get(SETTINGS_USER_ACCOUNT_ID) == null) {
            throw new IllegalArgumentException("SETTINGS_USER_ACCOUNT_ID missing.");
        }
        sUserAccountId = (String) settings.get(SETTINGS_USER_ACCOUNT_ID);

        // Depends on mContext, which init sets just before calling this method.
        String sAndroidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Puts sixteen zeros before the Android id and inserts dashes at 8, 13, 18 and 23; a
        // 16-character id gives the 8-4-4-4-12 layout "00000000-0000-0000-" plus the id split 4
        // and 12.
        sDeviceId = new StringBuilder(String.format("%016d%s", 0, sAndroidId)).insert(8, "-").insert(13, "-").insert(18, "-").insert(23, "-").toString();

        Log.d(TAG, "DeviceID set to: " + sDeviceId);
        mClient.setProbeMetadata(ProbeMetadata.DEVICE_ID, sDeviceId);

        // The device type comes from the screen size class of the current configuration.
        mClient.setProbeMetadata(ProbeMetadata.DEVICE_TYPE, isTablet() ? DEVICE_TYPE_TABLET : DEVICE_TYPE_MOBILE);

        mClient.setProbeMetadata(ProbeMetadata.STB_MANUFACTURER, Build.MANUFACTURER);
        mClient.setProbeMetadata(ProbeMetadata.STB_MODEL, Build.MODEL);
        mClient.setProbeMetadata(ProbeMetadata.PLATFORM_VERSION, getPlatformString());
        mClient.setProbeMetadata(ProbeMetadata.USER_ACCOUNT_ID, sUserAccountId);
        mClient.setProbeMetadata(Definitions.ProbeMetadata.MIDDLEWARE, "QuickPlayer");

        mClient.setProbeMetadata(ProbeMetadata.EMPCLIENT_INTEGRATION_VERSION, EMPCLIENT_INTEGRATION_VERSION);

        // Build the build date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time is sent as the integration build date, so it records when init ran.
        String strBuildDate  = sdf.format(new Date(System.currentTimeMillis()));
        mClient.setProbeMetadata(ProbeMetadata.EMPCLIENT_INTEGRATION_BUILDDATE, strBuildDate);

        // An empty result means no IPv4 address was found, and STB_IP is then left unset.
        String sSTBIP = getIPv4Address();
        if (!sSTBIP.equals(""))
            mClient.setProbeMetadata(ProbeMetadata.STB_IP, sSTBIP);
    }

    /**
     * Finds the player's current alternate bitrate in the alternates sorted by rising bitrate and
     * returns its 1-based index; for example bitrates 500000, 1200000 and 3000000 with 1200000
     * selected give 2. Returns -1 when nothing matches.
     */
    private int getAlternateNr() {
        int httpStreamingAlternateBitrate = mPlayer.getHttpStreamingAlternateBitrate();

        VOAlternateInfo[] sortedAlternateInfo = getSortedAlternateInfo();
        if (sortedAlternateInfo != null)
            for (int i = 0; i < sortedAlternateInfo.length; ++i) {
                // With equal bitrates the first match in sorted order wins.
                if (sortedAlternateInfo[i].getBitrate() == httpStreamingAlternateBitrate)
                    return i + 1;
            }

        return (-1);
    }

    /**
     * Returns the player's alternates ordered by rising bitrate.
     */
    private VOAlternateInfo[] getSortedAlternateInfo() {
        List<VOAlternateInfo> lstAlternates = Arrays.asList(mPlayer.getAlternatesInfo());
        Collections.sort(lstAlternates, new Comparator<VOAlternateInfo>() {
            @Override
            public int compare(VOAlternateInfo voLeft, VOAlternateInfo voRight) {
                // Compares bitrates directly rather than subtracting them, which could overflow
                // for very different values.
                return voLeft.getBitrate() < voRight.getBitrate() ? -1 : (voLeft.getBitrate() == voRight.getBitrate() ? 0 : 1);
            }
        });
        return lstAlternates.toArray(new VOAlternateInfo[0]);
    }

    /**
     * Called every 500 ms by MonitorLooperThread; does nothing when no player is attached.
     */
    private void monitorPlayer() {
        if(mPlayer == null)
            return;

        boolean bIsPlaying       = mPlayer.isPlaying();
        int     nCurrentPosition = mPlayer.getCurrentPosition();

        // Playback counts as started once two consecutive polls show a rising positive position
        // while playing, for example 1000 ms then 1500 ms.
        if(nCurrentPosition > 0 && mLastPlaybackPosition > 0 && mLastPlaybackPosition < nCurrentPosition && bIsPlaying)
            mbStreamStarted = true;

        // Once started, each poll sends a play or pause state only when it changed since the last
        // one sent.
        if(mbStreamStarted)
            setViewStatePlayPause(false);

        // Stored on every poll, so the next poll compares with this one.
        mLastPlaybackPosition = nCurrentPosition;
    }


    /**
     * Counts large and extra-large screen size classes as tablets, and smaller ones as mobile.
     */
    private boolean isTablet() {
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns the first non-loopback IPv4 address over all interfaces, or STB_IP_UNKNOWN when
     * there is none or the lookup throws.
     */
    private String getIPv4Address() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet4Address) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not obtain Device IPv4 address: " + e.toString());
        }
        return STB_IP_UNKNOWN;
    }

    /**
     * Looks for a field of Build.VERSION_CODES whose value equals the running SDK level and
     * returns "Android " plus its name and the release string; falls back to
     * PLATFORM_VERSION_UNKNOWN.
     */
    private String getPlatformString() {
        for (Field f : Build.VERSION_CODES.class.getFields()) {
            String name = f.getName();
            int value = -1;
            try {
                // The fields are static, so the object argument is ignored; a field that cannot be
                // read as an int keeps -1 and cannot match.
                value = f.getInt(new Object());
            } catch (Exception e) {
            }

            if (value == Build.VERSION.SDK_INT) {
                return "Android " + name + " (" + Build.VERSION.RELEASE + ")";
            }
        }

        return PLATFORM_VERSION_UNKNOWN;
    }

    /**
     * Formats position and message with VS_GENERIC_MSG. A null message becomes empty text.
     */
    private String formatViewStateMsg(long nPosition, String sMessage) {
        // For on-demand content, milliseconds become whole seconds (65432 gives 65) and zero or
        // negative gives 0; live content always gives -1.
        nPosition = (!mbIsLive) ? (nPosition > 0 ? (int)nPosition / 1000 : 0) : -1;
        String sBody = (sMessage == null) ? "" : sMessage;
        return String.format(VS_GENERIC_MSG, nPosition, sBody);
    }

    /**
     * Sends PLAYING or PAUSED from the player's current state, only on change unless bForceUpdate
     * is set.
     */
    private void setViewStatePlayPause(boolean bForceUpdate) {

        boolean bIsPlaying = mPlayer.isPlaying();
        // mbLastIsPlaying is updated only after a successful send, so a failed report is retried
        // on the next call.
        if (mbLastIsPlaying != bIsPlaying || bForceUpdate) {
            try {
                if (bIsPlaying == false) {
                    // After onCompletion the PAUSED state was already sent, so it is not repeated
                    // here.
                    if(!mbIsCompleted)
                        mClient.viewStateChanged(ViewStates.PAUSED);
                } else {
                    mClient.viewStateChanged(ViewStates.PLAYING);
                }
                mbLastIsPlaying = bIsPlaying;
            } catch(Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    /**
     * The parameter hides the field of the same name; onPrepared passes that field. Opens the
     * EMPClient streaming session with a protocol and playlist type worked out from the stream.
     */
    private void setExtendedDynamicStreamingSession(VOPlayer mPlayer) {

        if (mbInitialized) {

            DsProtocol protocol;

            String url = mPlayer.getStreamURL();
            DsPlaylistType playlistType;
            ViewStates viewState = ViewStates.INITIAL_BUFFERING;

            // Protocol comes from the lowercased URL: ending in ".mpd" is DASH, ending in
            // "anifest" (as in "Manifest") or containing ".ism" is Smooth Streaming, and anything
            // else is taken as HLS.
            if (url.toLowerCase().endsWith(".mpd")) {
                protocol = DsProtocol.MPEG_DASH;
            } else if (url.toLowerCase().endsWith("anifest")) {
                protocol = DsProtocol.MS_SMOOTH;
            } else if (url.toLowerCase().contains(".ism")) {
                protocol = DsProtocol.MS_SMOOTH;
            } else {
                protocol = DsProtocol.APPLE_HLS;
            }

            // A duration of zero is taken as a live stream; this also sets mbIsLive for later
            // position formatting.
            if (mPlayer.getDuration() == 0) {
                playlistType = DsPlaylistType.LIVE;
                mbIsLive     = true;
            } else {
                playlistType = DsPlaylistType.VOD;
                mbIsLive     = false;
            }

            try {
                mClient.extendedDynamicStreamingSession(url, protocol, mChannelName, playlistType, viewState);
            } catch(Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    /**
     * Puts the client back into its idle session between streams.
     */
    private void setIdleSession() {
        mClient.idleSession();
    }

    /**
     * Polling thread for one playback session; stopPlaybackSession ends it with quit and
     * interrupt.
     */
    class MonitorLooperThread extends Thread {
        boolean bMustQuit = false;

        public void run() {
            // An interrupt during sleep only ends that wait; the loop ends only when quit has set
            // the flag.
            while(bMustQuit == false) {
                try {
                    monitorPlayer();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // interrupted when the playback session stops
                } catch (Exception e) {
                    Log.e(TAG, "MonitorLooperThread exception : " + e);
                }
            }
        }

        /**
         * Sets the stop flag; stopPlaybackSession calls interrupt right after so a sleeping loop
         * notices at once.
         */
        public void quit() {
            bMustQuit = true;
        }
    };
}
