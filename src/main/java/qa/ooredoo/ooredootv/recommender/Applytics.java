/*
 * Buffers analytics events in memory and sends them in batches to a remote collection service,
 * either once 30 events are queued or on a 30-minute timer run on the main looper. track() turns
 * date fields into strings and appends the event, and flush() wraps a copy of the buffer with app,
 * device, profile and terminal identifiers into a service/method/parameters request before
 * starting a new buffer. A single shared instance owns the handler, the runnable and the pending
 * request, so start() must run before the timer exists. stop() sends what is left and ends the
 * cycle, and restart() resumes only after a stop().
 */
package qa.ooredoo.ooredootv.recommender;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;

public class Applytics {

    private static final String TAG = Applytics.class.getSimpleName();

    private static Applytics mSharedInstance;

    private boolean mIsBox = false;

    private boolean mShouldStop = false;
    private Handler mHandler;
    /**
     * After a flush, it reposts itself only when no request is pending: with an empty buffer
     * mFetcher stays null and the next run is posted here, otherwise the request's result callback
     * posts it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            flush();
            if (mHandler != null && mFetcher == null) {
                mHandler.postDelayed(this, PERIOD);
            }
        }
    };

    private static final int MAX_BUFFER_SIZE = 30;
    private static final int PERIOD = 30*60*1000; // 30 minutes

    private static final String SERVICE = "com.vianeos.applytics";
    private static final String METHOD = "collectEvents";


    private JSONArray mEventsBuffer;
    private URLLoader mFetcher;

    /**
     * Created lazily on the first call, and every later call returns that same object.
     */
    public static Applytics getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new Applytics();
        }
        return mSharedInstance;
    }

    /**
     * The first flush happens one full period after start, not immediately.
     */
    public void start() {
        if (isDisabled()) {
            return;
        }
        mShouldStop = false;
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(mRunnable, PERIOD);
    }

    public void stop() {
        // A request still in flight is cancelled before the flush, not the one the flush starts.
        if (mFetcher != null) {
            mFetcher.abort();
            mFetcher = null;
        }
        flush();
        mShouldStop = true;

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler = null;
    }

    /**
     * Does nothing unless stop() has run, since mShouldStop is only set there.
     */
    public void restart() {
        if (!mShouldStop) return;

        start();
    }

    /**
     * Events are ignored while analytics is disabled, so nothing is buffered for later.
     */
    public void track(JSONObject event) {
        if (isDisabled() || event == null) return;


        // A missing startDate is stamped with the current time as a string, so the later Date
        // check only converts a caller-supplied Date object.
        if (!event.has("startDate")) {
            JSONHelper.put(event, "startDate", DateHelper.stringFromDate(new Date()));
        }


        if (event.has("endDate")) {
            Object endDate = event.opt("endDate");
            if (endDate instanceof Date) {
                JSONHelper.put(event, "endDate", DateHelper.stringFromDate((Date) endDate));
            }
        }

        if (event.has("startDate")) {
            Object startDate = event.opt("startDate");
            if (startDate instanceof Date) {
                JSONHelper.put(event, "startDate", DateHelper.stringFromDate((Date) startDate));
            }
        }


        if (mEventsBuffer == null) {
            mEventsBuffer = new JSONArray();
        }

        mEventsBuffer.put(event);

        // If flush() returns early (stopped, disabled or no profile), the buffer keeps growing
        // past 30 and each later track retries the flush.
        if (mEventsBuffer.length() >= MAX_BUFFER_SIZE) {
            flush();
        }
    }

    private void flush() {

        // Set only by stop(), and set only after stop's own flush, so that final batch is still
        // sent.
        if (mShouldStop) {
            return;
        }

        ProfileModel profile = BackendProxy.getInstance().currentProfile;
        // Without a current profile the events stay buffered until a later flush finds one.
        if (isDisabled() || profile == null) return;

        String profileId = profile.getId();

        // The stored "username" is used as device id, falling back to the profile id when it is
        // absent or empty.
        String deviceId = LocalStorage.getString("username");
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = profileId;
        }

        String appId = getAppId();
        String terminalType = getTerminalType();

        if (mEventsBuffer != null && mEventsBuffer.length() > 0) {
            JSONObject info = new JSONObject();
            JSONObject params = new JSONObject();

            JSONHelper.put(params, "appId", appId);
            // A copy is sent because the buffer is replaced right after this request starts, so
            // events tracked while it is pending go into the next batch.
            JSONHelper.put(params, "events", JSONHelper.cloneArray(mEventsBuffer));
            JSONHelper.put(params, "deviceId", deviceId);
            JSONHelper.put(params, "profileId", profileId);
            JSONHelper.put(params, "terminalType", terminalType);

            JSONHelper.put(info, "service", SERVICE);
            JSONHelper.put(info, "method", METHOD);
            JSONHelper.put(info, "parameters", params);

            // While a request is pending, the next periodic flush is posted from this result
            // callback, replacing any pending one, so a new period starts once a batch request
            // completes. Because stop() clears mHandler, the cycle ends there.
            mFetcher = LoaderCenter.performRequest(getEventsUrl(), info, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {
                    mFetcher = null;
                    JSONHelper.parse(result);
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, PERIOD);
                    }
                }
            });

            // The buffer is reset as soon as the request starts, whatever the request later
            // returns.
            mEventsBuffer = new JSONArray();
        }
    }

    private String getAppId() {

        if (D.CONNECTED_TO_BOX) {
            return "qa.ooredoo.ooredootv-html5";
        }
        else {
            return "qa.ooredootv.ooredoo";
        }
    }

    private String getTerminalType() {
        if (mIsBox) {
            return "STB";
        }
        return "iPhoneAPP";
    }

    private String getEventsUrl() {
        if (D.EVENTS_SERVER_URL_TO_USE == null)
        {
            Logger.e(TAG, "getEventsUrl:NO events Url to use!!!!");
            // Falls back to a fixed default address, logging an error, when no events URL is
            // configured.
            return "http://203.0.113.10:8090/logs";
        }
        return D.EVENTS_SERVER_URL_TO_USE;
    }

    protected String getRecommenderUrl() {
        if (mIsBox) {
            return "http://203.0.113.10:8080";
        }
        return "http://203.0.113.10:8080";
    }


    private boolean isDisabled() {
        return !D.APPLYTICS_ENABLED;
    }
}
