// Stand-in for the Agama EMP client SDK (tv.agama.emp.client.EMPClient), the QoE analytics client
// used by analytics/LVAgamaPlugin. It parses its configuration string and keeps what it is told
// (probe and state metadata, measurements, view states, the streaming session) in memory. It sends
// nothing: no aggregator is contacted and no native code is used. Each view state it is told and
// each return to idle goes to the log (tag EMPClient), where a run reads them.
package tv.agama.emp.client;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.agama.emp.client.Definitions.DsPlaylistType;
import tv.agama.emp.client.Definitions.DsProtocol;
import tv.agama.emp.client.Definitions.Measurement;
import tv.agama.emp.client.Definitions.ProbeMetadata;
import tv.agama.emp.client.Definitions.ShutdownType;
import tv.agama.emp.client.Definitions.StateMetadata;
import tv.agama.emp.client.Definitions.ViewStates;
import tv.agama.emp.client.exception.AgamaException;

/**
 * The constructor splits the configuration on semicolons and keeps each pair whose '=' is not the
 * first character, with a later duplicate key replacing an earlier one. It throws AgamaException
 * unless both string keys are non-empty and all three numeric keys parse as integers; a missing
 * numeric key hands null to parseInt, which fails the same way. Later methods are synchronized on
 * the instance. shutdown clears the session through idleSession before recording its type, and
 * only viewStateExtended keeps a code and message, which the next viewStateChanged clears.
 */
public class EMPClient {

    private static final String TAG = "EMPClient";
    private static final String[] REQUIRED_KEYS = {"agg_server_ip", "operator_id"};
    private static final String[] REQUIRED_INT_KEYS = {"agg_server_port", "report_interval", "id_report_interval"};

    private final Map<String, String> mConfig = new HashMap<>();
    private final Map<ProbeMetadata, String> mProbeMetadata = new EnumMap<>(ProbeMetadata.class);
    private final Map<StateMetadata, Object> mStateMetadata = new EnumMap<>(StateMetadata.class);
    private final Map<Measurement, Long> mMeasurements = new EnumMap<>(Measurement.class);
    private final List<ViewStates> mViewStates = new ArrayList<>();
    private String mViewStateCode = null;
    private String mViewStateMessage = null;

    private String mSessionUrl = null;
    private DsProtocol mSessionProtocol = null;
    private String mSessionChannel = null;
    private DsPlaylistType mSessionPlaylistType = null;
    private ShutdownType mShutdownType = null;

    /**
     * @param config "key=value;" pairs, e.g. "agg_server_ip=h;agg_server_port=80;report_interval=30;id_report_interval=60;operator_id=op;".
     */
    public EMPClient(String config) throws AgamaException {
        if (config == null)
            throw new AgamaException("null configuration");
        for (String pair : config.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                mConfig.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        for (String key : REQUIRED_KEYS) {
            if (mConfig.get(key) == null || mConfig.get(key).isEmpty())
                throw new AgamaException("configuration lacks " + key);
        }
        for (String key : REQUIRED_INT_KEYS) {
            try {
                Integer.parseInt(mConfig.get(key));
            } catch (NumberFormatException e) {
                throw new AgamaException("configuration has no integer " + key);
            }
        }
        Log.d(TAG, "configured for " + mConfig.get("agg_server_ip") + ":" + mConfig.get("agg_server_port") + " (nothing is sent)");
    }

    public synchronized void idleSession() {
        Log.i(TAG, "session idle");
        mSessionUrl = null;
        mSessionProtocol = null;
        mSessionChannel = null;
        mSessionPlaylistType = null;
    }

    public synchronized void shutdown(ShutdownType type) {
        idleSession();
        mShutdownType = type;
    }

    public synchronized void setProbeMetadata(ProbeMetadata key, String value) {
        mProbeMetadata.put(key, value);
    }

    public synchronized void setStateMetadata(StateMetadata key, String value) {
        mStateMetadata.put(key, value);
    }

    public synchronized void setStateMetadata(StateMetadata key, int value) {
        mStateMetadata.put(key, value);
    }

    /** The HTTP status code measurements are counters and add up; the others keep the last value. */
    public synchronized void setMeasurement(Measurement key, long value) {
        if (key == Measurement.HTTP_REQUEST_STATUS_CODE_4XX || key == Measurement.HTTP_REQUEST_STATUS_CODE_5XX) {
            Long count = mMeasurements.get(key);
            value += (count == null) ? 0 : count;
        }
        mMeasurements.put(key, value);
    }

    public synchronized void viewStateChanged(ViewStates state) {
        mViewStates.add(state);
        Log.i(TAG, "view state " + state);
        mViewStateCode = null;
        mViewStateMessage = null;
    }

    public synchronized void viewStateExtended(ViewStates state, String code, String message) {
        mViewStates.add(state);
        Log.i(TAG, "view state " + state + " " + code + ": " + message);
        mViewStateCode = code;
        mViewStateMessage = message;
    }

    public synchronized void extendedDynamicStreamingSession(String url, DsProtocol protocol, String channelName, DsPlaylistType playlistType, ViewStates state) {
        mSessionUrl = url;
        mSessionProtocol = protocol;
        mSessionChannel = channelName;
        mSessionPlaylistType = playlistType;
        mViewStates.add(state);
        Log.i(TAG, "view state " + state + " of " + channelName + " at " + url);
    }
}
