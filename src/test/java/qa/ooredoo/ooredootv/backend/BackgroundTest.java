/*
 * Robolectric tests that start the app through AppRun, sign in through its screens and then check
 * background work from outside the UI. Each check reads a different source: the backend's control
 * endpoint through AppRun.control (events, served request counts, refused hosts, new messages),
 * Robolectric's captured log, the crash folder on disk, and a local SFTP server. Some settings are
 * global and outlive a test: the refused host, the default uncaught-exception handler and
 * ProblemReporterManager's static SFTP fields. Each test that changes the first two restores them
 * in a finally block. The helpers are signInToLiveRow, row, events, served, qoe and report, and
 * the tests poll them inside AppRun.settleUntil.
 */
package qa.ooredoo.ooredootv.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.MessageManager;
import qa.ooredoo.ooredootv.backend.managers.ProblemReporterManager;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.livetv.LiveTvCellWrapper;
import qa.ooredoo.ooredootv.utils.Logger;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.universe.HomeView;

/** Work the app does in the background: analytics, QoE, crash log, problem report, operator messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /** Signs in with 10001 and waits for Home's Live TV row; returns its item list. */
    private static RecyclerView signInToLiveRow(final MainActivity activity) {
        // Signs in through the login screen, so the profile the app then uses is the one the
        // backend gives account 10001.
        AppRun.signIn(activity, "IPTV account", "10001", "1234");
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000));
        // The row is looked up again on each poll because it can be null before Home has built it.
        // More than one child is needed because callers read getChildAt(1).
        assertTrue(AppRun.settleUntil(() -> row(activity, "Live TV") != null && row(activity, "Live TV").getChildCount() > 1, 10000));
        // Looked up again after the wait instead of reusing a value from inside the lambda.
        return row(activity, "Live TV");
    }

    /** The item list of the Home row with that title. */
    private static RecyclerView row(MainActivity activity, String title) {
        // Returns null while no row with that title exists, which the callers' waits rely on.
        return AppRun.rowItems(AppRun.navigationRoot(activity), title);
    }

    /**
     * Watching one channel and zapping to another must produce a PROGRAM_CHANGE event for the
     * second channel, and that event must reach the server after the app is sent to the
     * background.
     */
    @Test
    public void eventsOfTheRunReachTheEventsServerWhenTheAppIsLeft() throws Exception {
        MainActivity activity = AppRun.start();
        // Child 1 is the first channel cell the test taps; child 0 is not used.
        UIComponent watched = (UIComponent) signInToLiveRow(activity).getChildAt(1);
        AppRun.tap(watched);
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof LiveTVView, 10000));
        // zapping to another channel of the list
        LiveTvCellWrapper channel = null;
        // Picks the first channel cell whose id differs from the one being watched, so the tap
        // below is a real change of channel.
        for (LiveTvCellWrapper cell : AppRun.find(AppRun.currentView(activity), LiveTvCellWrapper.class)) {
            if (channel == null && !cell.getData().optString("id").equals(watched.getData().optString("id"))) {
                channel = cell;
            }
        }
        AppRun.tap(channel);
        // The profile id is read after signing in, because the events server is queried per
        // profile.
        String profile = BackendProxy.getInstance().currentProfile.getId();

        // The event only has to arrive after this call, so the wait below starts from here.
        AppRun.leave();

        String channelId = channel.getData().optString("id");
        // events() formats each entry as name/channelId, so this matches exactly one event type
        // for one channel.
        assertTrue(AppRun.settleUntil(() -> events(profile).contains("PROGRAM_CHANGE/" + channelId), 10000));
    }

    private static List<String> events(String profile) {
        List<String> names = new ArrayList<>();
        try {
            // The control endpoint answers with a JSON array of the events stored for that
            // profile.
            JSONArray events = new JSONArray(AppRun.control("events?profile=" + profile));
            for (int i = 0; i < events.length(); i++) {
                // optString turns a missing name or channelId into "", so such entries still
                // appear, for example as "PROGRAM_CHANGE/".
                names.add(events.getJSONObject(i).optString("name") + "/" + events.getJSONObject(i).optString("channelId"));
            }
        } catch (Exception e) {
            // Wrapped unchecked so the method can be called inside settleUntil's lambda.
            throw new IllegalStateException(e);
        }
        return names;
    }

    /**
     * With the first recommender host refused, opening a film must still fetch its
     * recommendations, and the fetch is counted on the second host.
     */
    @Test
    public void recommenderFailsOverToTheSecondServerWhenTheFirstDoesNotAnswer() throws Exception {
        // From here the backend refuses connections to this host until the host is set back to
        // empty.
        AppRun.control("refuse?host=203.0.113.1");
        try {
            MainActivity activity = AppRun.start();
            signInToLiveRow(activity);
            // The first RecyclerView under Home is the list of rows; swiping it up brings the On
            // demand row onto the screen.
            swipeUp(AppRun.find(AppRun.navigationRoot(activity), RecyclerView.class).get(0));
            assertTrue(AppRun.settleUntil(() -> row(activity, "On demand") != null && row(activity, "On demand").getChildCount() > 0, 10000));
            UIComponent movie = (UIComponent) row(activity, "On demand").getChildAt(0);
            // The key served() counts requests under: the second host, then /home/vod/ and the
            // film's id.
            String recommendations = "203.0.113.2/home/vod/" + movie.getData().optString("id");
            // Counted before the tap, so only requests caused by the tap can raise the number.
            int before = served(recommendations);

            AppRun.tap(movie);

            assertTrue(AppRun.settleUntil(() -> served(recommendations) > before, 10000));
        } finally {
            // An empty host clears the refusal, so later tests reach the first host again.
            AppRun.control("refuse?host=");
        }
    }

    /** A finger drags the list up by most of its height, through the window. */
    private static void swipeUp(View list) {
        // Example with a list 1000 px high at window y 0: down at y 900, ten moves 80 px apart, 30
        // ms apart, up to y 100, then up at y 100 at 400 ms.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() * 0.9f;
        long now = SystemClock.uptimeMillis();
        // Events go to the root view so they pass through the window's normal touch dispatch, like
        // a real finger.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 30 * i, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() * 0.08f, 0));
        }
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, y - list.getHeight() * 0.8f, 0));
        // Gives the fling and the loading of newly shown rows time to finish.
        AppRun.settle(1000);
    }

    private static int served(String url) {
        try {
            // The control endpoint's answer has a fixed seven-character prefix before the count,
            // which is cut off before parsing.
            return Integer.parseInt(AppRun.control("served?url=" + url).substring(7));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The QoE client's view states are read from the log it writes under the tag EMPClient.
     * Playback must report INITIAL_BUFFERING then PLAYING, and leaving the app must report PAUSED
     * afterwards.
     */
    @Test
    public void playingAChannelReportsItsViewStatesToTheQoeClient() {
        MainActivity activity = AppRun.start();
        AppRun.tap(signInToLiveRow(activity).getChildAt(1));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof LiveTVView, 10000));
        // the system creates the video surfaces once they are on screen
        for (SurfaceView surface : AppRun.find(activity.getWindow().getDecorView(), SurfaceView.class)) {
            SurfaceHolder holder = surface.getHolder();
            // Each callback registered on Robolectric's fake holder is told the surface now
            // exists, which lets the player start rendering.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        assertTrue(AppRun.settleUntil(() -> qoe().contains("view state PLAYING"), 15000));
        // The message just before the first PLAYING must be the buffering state, so PLAYING is
        // reached only through buffering.
        assertTrue(qoe().get(qoe().indexOf("view state PLAYING") - 1).startsWith("view state INITIAL_BUFFERING"));
        // watching for two seconds, then leaving the app
        AppRun.settleUntil(() -> false, 2000);
        AppRun.leave();

        // lastIndexOf returns -1 when no PAUSED was logged, so the condition stays false until a
        // PAUSED comes after the first PLAYING.
        assertTrue(AppRun.settleUntil(() -> qoe().lastIndexOf("view state PAUSED") > qoe().indexOf("view state PLAYING"), 5000));
    }

    private static List<String> qoe() {
        List<String> states = new ArrayList<>();
        // ShadowLog keeps every message of the run, so each call rebuilds the whole list in
        // logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EMPClient")) {
            states.add(item.msg);
        }
        return states;
    }

    /**
     * The recording handler is installed before the app starts, so the app's crash logger chains
     * onto it. The test then checks three things: one crash file, one hand-on of the same
     * exception, and one logger frame on the stack.
     */
    @Test
    public void uncaughtExceptionOnTheMainThreadIsWrittenToTheCrashFolderAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        List<Long> writers = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The app's handlers, each writing a file, that the crash went through before it came here.
            writers.add(Arrays.stream(new Throwable().getStackTrace()).filter(frame -> frame.getClassName().equals(CrashExceptionLogger.class.getName())).count());
            handedOn.add(e);
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // The app is left and started again in the same process: still one handler, so one file a crash.
            AppRun.start();
            AppRun.start();
            // The nanoTime suffix makes the message unique, so crash files from other runs in the
            // folder do not match.
            IllegalStateException crash = new IllegalStateException("crash " + System.nanoTime());
            // The handler is called directly with the main thread, as the runtime would call it
            // after an uncaught throw there.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);

            int written = 0;
            for (File file : new File(Logger.CRASH_DIRECTORY_LOCATION).listFiles()) {
                // A file counts when its name starts with "Crash_" and its text starts with
                // crash.toString(), which is the exception class name, ": " and the message.
                written += file.getName().startsWith("Crash_") && new String(Files.readAllBytes(file.toPath())).startsWith(crash.toString()) ? 1 : 0;
            }
            assertEquals(1, written);
            assertEquals(List.of(crash), handedOn);
            assertEquals(List.of(1L), writers);
        } finally {
            // Restores the handler that was there before, so later tests in the same JVM are not
            // routed through the app's logger or the recording handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * A local SFTP server stands in for the upload target. Refused, the report fails; accepted, it
     * uploads one zip that holds a formatted log; run again, it finds nothing new to send.
     */
    @Test
    public void problemReportUploadsTheLogsOverSftpOnceAndFailsWhenRefused() throws Exception {
        AppRun.signedIn("10001", "1234");
        Path root = Files.createTempDirectory("sftp");
        // Created in advance because uploaded files are expected to land in this folder under the
        // server's root.
        Files.createDirectories(root.resolve("var/logs/android"));
        AtomicBoolean refuse = new AtomicBoolean(true);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back after start.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempFile("hostkey", ".ser")));
        // The password is not checked. Only the refuse flag and the user name decide, so the test
        // switches between refusal and success by flipping the flag.
        server.setPasswordAuthenticator((user, password, session) -> !refuse.get() && user.equals("example_user"));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // SFTP paths resolve under the temporary root, which keeps the upload inside it.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        // Static fields: they point every ProblemReporterManager in this JVM at the local server.
        ProblemReporterManager.SFTP_HOST = "127.0.0.1";
        ProblemReporterManager.SFTP_PORT = server.getPort();
        try {
            assertEquals(-1, report());

            refuse.set(false);
            assertEquals(1, report());
            File[] held = root.resolve("var/logs/android").toFile().listFiles();
            assertEquals(1, held.length);
            // The log holds lines that the app logged, as "date time level tag: message".
            try (ZipFile zip = new ZipFile(held[0])) {
                // The log is the zip entry whose name starts with the app's log prefix; get()
                // fails the test when no entry has it.
                ZipEntry log = zip.stream().filter(entry -> entry.getName().startsWith("ooredoo-")).findFirst().get();
                String text = new String(zip.getInputStream(log).readAllBytes());
                // The pattern needs at least one line of the form date, time with milliseconds, a
                // level letter v, d, i or e, a tag and a colon. The log text is the failure
                // message.
                assertTrue(text, Pattern.compile("^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} [vdie] \\S+: ", Pattern.MULTILINE).matcher(text).find());
            }

            // After a successful upload the same logs count as already sent.
            assertEquals(0, report());
        } finally {
            server.stop(true);
        }
    }

    /** Runs a problem report and returns what its listener heard: 1 sent, 0 nothing to send, -1 failed. */
    private static int report() {
        // 2 is a value none of the callbacks sets, so it marks that the listener has not yet been
        // called; it is returned as-is if 30 s pass without a callback.
        final AtomicInteger status = new AtomicInteger(2);
        new ProblemReporterManager(new ProblemReporterManager.OnReportProblemListener() {
            public void onStartProcess() { }
            public void onSuccessfulProcess() { status.set(1); }
            public void onFailedProcess() { status.set(-1); }
            public void onAlreadySentProcess() { status.set(0); }
        }).execute();
        AppRun.settleUntil(() -> status.get() != 2, 30000);
        return status.get();
    }

    /**
     * A MessageManager built by the test polls the operator's message feed. The inbox must hold
     * the welcome message first, then one new entry per posted message, with exactly one change
     * notification per entry.
     */
    @Test
    public void messageInboxFollowsTheOperatorsMessages() throws Exception {
        AppRun.start();
        AtomicInteger changes = new AtomicInteger();
        // Each call of the change listener raises the counter, so the test can check how many
        // notifications one new message causes.
        MessageManager messages = new MessageManager(changes::incrementAndGet);
        // delayTime is lowered for the test; the finally block raises it to Integer.MAX_VALUE
        // before stopping, as every message test here does.
        messages.delayTime = 500;
        try {
            assertTrue(AppRun.settleUntil(() -> messages.getInbox().length() > 0, 10000));
            JSONObject welcome = messages.getInbox().getJSONObject(0);
            // The four fields are joined with | so a single assertEquals compares them all and
            // shows every field on failure.
            assertEquals("Welcome|Enjoy live TV & movies on the go.|20241201100000|1", welcome.getString("title") + "|"
                    + welcome.getString("message") + "|" + welcome.getString("date") + "|" + welcome.getString("status"));

            // Both counts are taken before posting, so the checks below measure only the effect of
            // this message.
            int seen = messages.getInbox().length(), told = changes.get();
            String title = "Offer " + System.nanoTime();
            // Spaces become + so the title survives as one query value.
            AppRun.control("message?title=" + title.replace(' ', '+') + "&content=Half+price&type=2");
            assertTrue(AppRun.settleUntil(() -> messages.getInbox().length() == seen + 1, 10000));
            JSONObject offer = messages.getInbox().getJSONObject(seen);
            assertEquals(title + "|Half price|2", offer.getString("title") + "|" + offer.getString("message") + "|" + offer.getString("status"));
            // The date is not given in the request, so only its presence is checked.
            assertNotEquals("", offer.getString("date"));
            assertEquals(told + 1, changes.get());
        } finally {
            messages.delayTime = Integer.MAX_VALUE;
            messages.stopFetching();
        }
    }

    /**
     * With the feed host refused, the inbox stays empty; once the refusal is lifted, a later poll
     * must fill it, so a failed fetch must not end the polling.
     */
    @Test
    public void messageInboxKeepsPollingAfterTheFeedFails() throws Exception {
        AppRun.start();
        AppRun.control("refuse?host=messages.example");
        MessageManager messages = new MessageManager(() -> { });
        messages.delayTime = 500;
        try {
            AppRun.settle(2000);
            assertEquals(0, messages.getInbox().length());
            AppRun.control("refuse?host=");
            assertTrue(AppRun.settleUntil(() -> messages.getInbox().length() > 0, 10000));
        } finally {
            // Cleared again here in case an assertion failed before the first clearing.
            AppRun.control("refuse?host=");
            messages.delayTime = Integer.MAX_VALUE;
            messages.stopFetching();
        }
    }

    /**
     * stopFetching is called right after construction, possibly while the first fetch is still
     * running. No result may reach the inbox after that.
     */
    @Test
    public void messageFetchingStaysStoppedWhenStoppedMidFetch() throws Exception {
        AppRun.start();
        MessageManager messages = new MessageManager(() -> { });
        messages.delayTime = 500;
        messages.stopFetching();
        try {
            // A condition that is never true just lets 3 s of scheduled work run.
            AppRun.settleUntil(() -> false, 3000);
            assertEquals(0, messages.getInbox().length());
        } finally {
            messages.delayTime = Integer.MAX_VALUE;
            messages.stopFetching();
        }
    }
}
