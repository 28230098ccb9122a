package qa.ooredoo.ooredootv.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import qa.ooredoo.ooredootv.REDStrokeButton;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.RoundedEditText;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.ssdp.UPnPDiscovery;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import standin.BoxStandIn;

/** Starts the program as its host does and lets the main looper run, for tests and the start command. */
public final class AppRun {

    private AppRun() {
    }

    private static int sBackendPort;

    /**
     * Starts the stand-in backend of stubs/ in its own JVM, once, and points every web request of
     * this JVM at it through the standard proxy settings; its https host is trusted through the
     * certificate it makes. Returns its port on 127.0.0.1.
     */
    public static synchronized int backend() throws IOException {
        if (sBackendPort == 0) {
            File dir = new File(System.getProperty("build.dir", "target"), "standin");
            File keystore = new File(dir, "standin.p12");
            keystore.getParentFile().mkdirs();
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            final Process process = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", classPath, "standin.BackendStandIn",
                    "0", "stubs/backend/data.json", keystore.getPath())
                    .redirectError(new File(dir, "standin.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String ready = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (ready == null || !ready.startsWith("READY ")) {
                throw new IOException("The stand-in backend did not start; see " + dir + "/standin.log");
            }
            sBackendPort = Integer.parseInt(ready.substring(6).trim());
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(sBackendPort));
            }
            System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return sBackendPort;
    }

    /** A GET to the stand-in's own /control/ address, for what a person would read elsewhere (a PIN sent by SMS). */
    /** How many sessions the stand-in holds signed in. */
    public static int liveSessions() throws IOException {
        return Integer.parseInt(control("live").substring(5));
    }

    public static String control(String pathAndQuery) throws IOException {
        URL url = new URL("http://127.0.0.1:" + backend() + "/control/" + pathAndQuery);
        try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static ActivityController<MainActivity> sRun;
    private static BoxStandIn sBox;

    /** Set-top boxes (stubs/box), one per room, where the app's box search looks from now on. */
    public static BoxStandIn box(String... rooms) throws IOException {
        sBox = new BoxStandIn(rooms);
        UPnPDiscovery.mSearchPort = sBox.ssdpPort();
        return sBox;
    }

    /**
     * Switches the boxes off, points the box search back at the standard port and leaves box mode;
     * the box manager also lets go of the remote view, which outlives its activity.
     */
    public static void noBox() {
        if (sBox != null) {
            sBox.stop();
            sBox = null;
        }
        UPnPDiscovery.mSearchPort = 1900;
        RemoteUpnPManager.getInstance().stopDiscovery();
        RemoteUpnPManager.getInstance().setDelegate(null);
        D.CONNECTED_TO_BOX = false;
        D.USER_TOGGLE_BOX = false;
    }

    /** The app goes to the background and comes back, as when the user switches apps. */
    public static void leaveAndReturn() {
        sRun.pause().stop().restart().start().resume();
        settle(500);
    }

    /**
     * MainActivity through the manifest's App, created, started and resumed, then settled. An
     * activity of an earlier start in this test is closed first, as when the app was left.
     */
    public static MainActivity start() {
        if (sRun != null && !sRun.get().isDestroyed()) {
            sRun.pause().stop().destroy();
        }
        // The box search stays on this machine, and so do the web requests.
        UPnPDiscovery.mSearchAddress = "127.0.0.1";
        try {
            backend();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A device has an Android ID; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c27d4b86e05");
        sDeviceOrientation = "port";
        RuntimeEnvironment.setQualifiers("+port");
        sRun = Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
        return sRun.get();
    }

    /** The person leaves the app (home button): the activity is paused and stopped. */
    public static void leave() {
        sRun.pause().stop();
        settle(500);
    }

    /** Hands an intent to the running activity as the system does to a singleTask activity already started: onNewIntent. */
    public static void deliver(Intent intent) {
        sRun.newIntent(intent);
        settle(500);
    }

    private static final Set<SurfaceView> sSurfaces = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Plays the window's part for SurfaceViews, which Robolectric leaves out: a surface is created
     * for each one shown on screen and destroyed when it is no longer shown, and the holder's
     * callbacks hear of it.
     */
    private static void updateSurfaces() {
        if (sRun == null || sRun.get().isDestroyed()) {
            return;
        }
        List<SurfaceView> shown = find(sRun.get().getWindow().getDecorView(), SurfaceView.class);
        shown.removeIf(view -> !view.isShown());
        for (SurfaceView view : new ArrayList<>(sSurfaces)) {
            if (!shown.contains(view)) {
                sSurfaces.remove(view);
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceDestroyed(view.getHolder());
                }
            }
        }
        for (SurfaceView view : shown) {
            if (sSurfaces.add(view)) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(view.getHolder());
                }
            }
        }
    }

    private static String sDeviceOrientation = "port";

    /** Turns the device to "land" or "port", as a person would; the screen follows as below. */
    public static void rotate(String orientation) {
        sDeviceOrientation = orientation;
        settle(500);
    }

    /**
     * The screen takes the orientation the activity asks for, or else follows the device; the
     * activity handles the change itself.
     */
    private static void updateOrientation() {
        if (sRun == null || sRun.get().isDestroyed()) {
            return;
        }
        int requested = sRun.get().getRequestedOrientation();
        String screen = sDeviceOrientation;
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            screen = "land";
        } else if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            screen = "port";
        }
        boolean land = sRun.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land != screen.equals("land")) {
            RuntimeEnvironment.setQualifiers("+" + screen);
            sRun.configurationChange();
        }
    }

    /** Runs the main looper's clock forward in small steps while background work gets real time. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            updateOrientation();
            updateSurfaces();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the main looper run, with real time passing for background threads and timers, until done holds. */
    public static boolean settleUntil(BooleanSupplier done, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    public static View navigationRoot(MainActivity activity) {
        return activity.mNavigationView.getRootView();
    }

    /** The view on top of the navigation stack. */
    public static View currentView(MainActivity activity) {
        return activity.mNavigationView.getCurrentView();
    }

    /**
     * On the login screen: picks the sign-in method by its button (null keeps the shown one),
     * types both fields as the keyboard would and presses Sign in.
     */
    public static void signIn(MainActivity activity, String method, String username, String password) {
        View login = navigationRoot(activity);
        if (method != null) {
            for (REDStrokeButton button : find(login, REDStrokeButton.class)) {
                if (button.getLabel().getText().toString().equals(method)) {
                    tap(button);
                }
            }
        }
        List<RoundedEditText> fields = find(login, RoundedEditText.class);
        find(fields.get(0), EditText.class).get(0).setText(username);
        find(fields.get(1), EditText.class).get(0).setText(password);
        tap(find(login, REDButton.class).get(0));
    }

    /** Starts the app, signs in with that IPTV account and waits for Home. */
    public static MainActivity signedIn(String account, String password) {
        MainActivity activity = start();
        signIn(activity, "IPTV account", account, password);
        assertTrue(settleUntil(() -> navigationRoot(activity) instanceof HomeView, 30000));
        return activity;
    }

    /** The item list of the shown row (a UniverseListCell) with that title under root, or null. */
    public static RecyclerView rowItems(View root, String title) {
        UniverseListCell row = labelled(root, UniverseListCell.class, title);
        List<RecyclerView> lists = row == null || !row.isShown() ? List.of() : find(row, RecyclerView.class);
        return lists.isEmpty() ? null : lists.get(lists.size() - 1);
    }

    /** The first view of the given type under root that shows the text. */
    public static <T extends View> T labelled(View root, Class<T> type, String text) {
        for (T view : find(root, type)) {
            for (TextView label : find(view, TextView.class)) {
                if (label.getText().toString().equals(text)) {
                    return view;
                }
            }
        }
        return null;
    }

    /** A finger's tap in the middle of the view, delivered through its window as the screen would. */
    public static void tap(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f, y = location[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(500);
    }

    /** Every view of the given type under root, in drawing order. */
    public static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** Draws the window into a PNG; needs NATIVE graphics. */
    public static void screenshot(MainActivity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
