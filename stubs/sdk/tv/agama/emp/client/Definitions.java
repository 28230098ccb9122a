// Stand-in for the Agama EMP client SDK's constants (tv.agama.emp.client.Definitions): only the
// enums and values that analytics/LVAgamaPlugin uses.
package tv.agama.emp.client;

/**
 * Holds only enum constants and cannot be instantiated, and no enum carries fields or methods
 * beyond its names.
 */
public final class Definitions {

    private Definitions() {
    }

    public enum DsPlaylistType { LIVE, VOD }

    public enum DsProtocol { MPEG_DASH, MS_SMOOTH, APPLE_HLS }

    public enum Measurement {
        APPLICATION_STARTUP_TIME,
        HTTP_REQUEST_STATUS_CODE_4XX,
        HTTP_REQUEST_STATUS_CODE_5XX,
        DS_SEGMENT_READ_BITRATE,
        DS_SEGMENT_PROFILE_BITRATE,
        DS_SEGMENT_PROFILE_NR
    }

    public enum ProbeMetadata {
        MIDDLEWARE_VERSION,
        DEVICE_ID,
        DEVICE_TYPE,
        STB_MANUFACTURER,
        STB_MODEL,
        PLATFORM_VERSION,
        USER_ACCOUNT_ID,
        MIDDLEWARE,
        EMPCLIENT_INTEGRATION_VERSION,
        EMPCLIENT_INTEGRATION_BUILDDATE,
        STB_IP
    }

    public enum ShutdownType { NORMAL_SHUTDOWN }

    public enum StateMetadata {
        CONTENT_TITLE,
        CONTENT_DESCRIPTION,
        CONTENT_SERVICE_TITLE,
        CONTENT_TYPE,
        SPECIFIED_DURATION,
        DS_NR_OF_CONTENT_PROFILES,
        CHANNEL_CHANGE_TIME
    }

    public enum ViewStates { INITIAL_BUFFERING, PLAYING, PAUSED, STALLED, SEEK, NO_ACCESS, FAILED }
}
