/*
 * Exercises the session that BackendProxy keeps alive with HeartBit requests: their scheduling,
 * the app's reaction when the backend refuses one, and the automatic sign-in that follows. Tests
 * detect a new answer when proxy.lastHeartBit changes to another object. Through AppRun.control
 * they tell the backend to expire sessions or to refuse a host. A refusal in the foreground signs
 * in again behind Home. In the background it goes through the login screen, counted in
 * mSessionExpiredCounter. Once that counter stands at D.MAX_LOGIN_ATTEMPTS, the app stops there
 * and shows the session-expired popup.
 */
package qa.ooredoo.ooredootv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import qa.ooredoo.ooredootv.views.universe.LoginView;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Waits up to 30 s of real time; used both after a typed sign-in and after an automatic one.
     */
    private static boolean home(MainActivity activity) {
        return AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000);
    }

    private MainActivity signedIn() {
        MainActivity activity = AppRun.start();
        AppRun.signIn(activity, "IPTV account", "10001", "1234");
        assertTrue(home(activity));
        return activity;
    }

    /** A HeartBit answer newer than before, with the main looper running. */
    private static JSONObject heartBitAfter(JSONObject before) {
        BackendProxy proxy = BackendProxy.getInstance();
        // The compare is by reference, so any new answer object counts even with equal content;
        // before must be the object read before the action that triggers a request.
        assertTrue(AppRun.settleUntil(() -> proxy.lastHeartBit != before, 10000));
        return proxy.lastHeartBit;
    }

    /**
     * Runs what the HeartBit timer runs (its period is the answer's nextcallinterval, 120 s of
     * real time on a java.util.Timer) and waits, with the main looper held, until the app has
     * posted SESSION_EXPIRED for the refusal.
     */
    private static void refusedHeartBit() throws InterruptedException {
        // The wait below only sleeps and never settles, so main-looper work queued by the refusal
        // stays pending for the caller to run or settle.
        AtomicInteger posted = new AtomicInteger();
        NotificationCenter.NotificationListener listener = (name, data) -> posted.incrementAndGet();
        NotificationCenter.addObserver("SESSION_EXPIRED", listener);
        BackendProxy.getInstance().nextHeartBit();
        for (long end = System.currentTimeMillis() + 5000; posted.get() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        NotificationCenter.removeObserver(listener);
        // Exactly one post for the one refused request, and the recorded answer carries retcode
        // -1.
        assertEquals(1, posted.get());
        assertEquals(-1, BackendProxy.getInstance().lastHeartBit.optInt("retcode"));
    }

    @Test
    public void heartBitIsAnsweredAndScheduledAndTheNextStartSignsInByItself() {
        BackendProxy proxy = BackendProxy.getInstance();
        JSONObject before = proxy.lastHeartBit;
        MainActivity first = signedIn();

        JSONObject answer = heartBitAfter(before);
        assertEquals(0, answer.optInt("retcode", -1));
        assertEquals(120, answer.optInt("nextcallinterval"));
        // After the first answer, with retcode 0 and interval 120, a timer is in place for the
        // next request.
        assertNotNull(proxy.mHeartBitTimer);

        // The second start makes no signIn call: Home must come from the stored credentials, and a
        // fresh HeartBit must be answered with retcode 0.
        MainActivity second = AppRun.start();
        assertTrue(home(second));
        assertEquals(0, heartBitAfter(answer).optInt("retcode", -1));
        assertEquals("10001", LocalStorage.getString(LoginView.USERNAME));
    }

    @Test
    public void unansweredHeartBitStaysScheduled() throws Exception {
        BackendProxy proxy = BackendProxy.getInstance();
        JSONObject before = proxy.lastHeartBit;
        signedIn();
        heartBitAfter(before);
        // The timer is set after the answer is handled, so the test waits for it before keeping a
        // reference.
        assertTrue(AppRun.settleUntil(() -> proxy.mHeartBitTimer != null, 5000));
        Timer timer = proxy.mHeartBitTimer;
        // Requests to that host are refused until the finally clears the setting, which also runs
        // when an assertion fails.
        AppRun.control("refuse?host=ottepg.example");
        try {
            proxy.nextHeartBit();
            // The return value is ignored; this waits until the loader is cleared or 5 s have
            // passed.
            AppRun.settleUntil(() -> proxy.mCurrentHearBitLoader == null, 5000);
            // The refused request must leave the very same Timer object in place.
            assertSame(timer, proxy.mHeartBitTimer);
        } finally {
            AppRun.control("refuse?host=");
        }
    }

    @Test
    public void refusedHeartBitSignsInAgainSilently() throws Exception {
        MainActivity activity = signedIn();
        HomeView home = (HomeView) AppRun.navigationRoot(activity);
        // The control answer to expire starts with "expired ".
        assertTrue(AppRun.control("expire").startsWith("expired "));

        refusedHeartBit();
        JSONObject refusal = BackendProxy.getInstance().lastHeartBit;

        // Signing in again in the foreground keeps the same HomeView object, clears the expired
        // flag, leaves the counter at 0 and ends with exactly one live session.
        assertEquals(0, heartBitAfter(refusal).optInt("retcode", -1));
        assertSame(home, AppRun.navigationRoot(activity));
        assertFalse(activity.mNavigationView.mSessionExpired);
        assertEquals(0, activity.mSessionExpiredCounter);
        assertEquals(1, AppRun.liveSessions());
    }

    @Test
    public void inBackgroundRefusalSignsInAgainAndPastTheLimitShowsSessionExpired() throws Exception {
        MainActivity activity = signedIn();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, new String[]{activity.getPackageName()});
        // IMPORTANCE_CACHED on the app's own process makes the app treat itself as in the
        // background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));

        AppRun.control("expire");
        refusedHeartBit();
        // One task at a time, so the automatic sign-in cannot also finish before the checks.
        for (int i = 0; i < 100 && activity.mSessionExpiredCounter == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At this point the counter is 1, the login screen is shown and signing in is under way;
        // home() then lets it finish and the counter returns to 0.
        assertEquals(1, activity.mSessionExpiredCounter);
        assertTrue(AppRun.navigationRoot(activity) instanceof LoginView);
        assertTrue(activity.mLoginView.isLoggingIn());
        assertTrue(home(activity));
        assertEquals(0, activity.mSessionExpiredCounter);
        assertEquals(1, AppRun.liveSessions());

        // As after D.MAX_LOGIN_ATTEMPTS automatic sign-ins that did not get through.
        activity.mSessionExpiredCounter = D.MAX_LOGIN_ATTEMPTS;
        AppRun.control("expire");
        refusedHeartBit();
        AppRun.settle(500);
        // At the limit the counter is reset to 0 and no sign-in runs: the login screen stays idle,
        // the popup shows the localized session-expired text and the backend holds no live
        // session.
        assertEquals(0, activity.mSessionExpiredCounter);
        assertTrue(AppRun.navigationRoot(activity) instanceof LoginView);
        assertFalse(activity.mLoginView.isLoggingIn());
        assertNotNull(AppRun.labelled(PopupContainer.getInstance(), TextView.class, D.localize("session_expired_text")));
        assertEquals(0, AppRun.liveSessions());
    }
}
