/*
 * Polls connectivity every five seconds on the main looper once start is called. The first reading
 * is only recorded, and each later change between connected and disconnected posts NETWORK_CHANGE.
 * For example, starting while online stores 1 and posts nothing; if the network drops before the
 * next poll, the reading 0 differs from 1, so false is posted. stop removes the pending poll and
 * sets the stopped flag.
 */
package qa.ooredoo.ooredootv.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import qa.ooredoo.ooredootv.notification.NotificationCenter;

/**
 * REDConnectionObserver class
 * Observes the network availability
 * Sends Boolean object to the NotificationCenter with notification name NETWORK_CHANGE
 * on network status change
 * Object is "true" if network is available
 */
public class REDConnectionObserver {

    /**
     * Delay between polls, in milliseconds.
     */
    private static int TIME_OUT = 5 * 1000;

    private static Handler mHandler;
    private static Context mContext;
    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            checkNetworkStatus();
        }
    };
    private static boolean mStopped;
    /**
     * -1 means no reading has been taken yet; otherwise 1 means connected or connecting and 0
     * means no active network.
     */
    private static int mLastConnection = -1;

    protected static void checkNetworkStatus() {
        if (mContext == null) {
            return;
        }
        if (!mStopped) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // A network that is still connecting already counts as available.
            int newStatus = (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) ? 1 : 0;
            // The baseline reading is stored silently, so start never posts the state that already
            // holds at that moment.
            if (mLastConnection == -1) {
                mLastConnection = newStatus;
            } else if (newStatus != mLastConnection) {
                mLastConnection = newStatus;
                NotificationCenter.postNotification("NETWORK_CHANGE", newStatus != 0);
            }
            // Created on first use and set back to null by stop, so each start after a stop polls
            // through a fresh handler.
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            // Rescheduling itself is what keeps polling alive; a check that runs while mStopped is
            // true neither polls nor reschedules.
            mHandler.postDelayed(mRunnable, TIME_OUT);
        }
        mStopped = false;
    }

    /**
     * The first check runs synchronously on the caller's thread; every later check runs on the
     * main thread through the handler.
     */
    public static void start(Context context) {
        mStopped = false;
        mContext = context;
        checkNetworkStatus();
    }

    public static void stop() {
        if (mHandler != null) {
            // Removing the queued runnable ends the polling loop; the stopped flag also blocks a
            // check that is already running.
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler = null;
        mStopped = true;
    }

}
