package qa.ooredoo.ooredootv.views.universe.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.cells.ChannelCell;
import qa.ooredoo.ooredootv.components.epg.GuideCellWrapper;
import qa.ooredoo.ooredootv.components.epg.WeekDayCell;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.player.LiveTVPlayerContainer;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import qa.ooredoo.ooredootv.views.universe.LoginView;
import qa.ooredoo.ooredootv.views.universe.epg.common.FindByNameView;
import qa.ooredoo.ooredootv.views.universe.epg.common.NameYourListView;
import qa.ooredoo.ooredootv.views.universe.epg.common.PlaylistChannelsGridView;
import qa.ooredoo.ooredootv.views.universe.epg.epgPostActionViews.ReminderView;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static final String PROFILE = "1000101";

    private static View window(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the shown navigation bar button of that index; of several bars, the one on top. */
    private static void navBar(MainActivity activity, int index) {
        MenuImageButton top = null;
        for (MenuImageButton button : AppRun.find(window(activity), MenuImageButton.class)) {
            if (button.mIndex == index && button.isShown()) {
                top = button;
            }
        }
        AppRun.tap(top);
    }

    /** Taps the shown view of that type and label; of several, the one on top. */
    private static void tap(MainActivity activity, Class<? extends View> type, String label) {
        View top = null;
        for (View view : AppRun.find(window(activity), type)) {
            if (view.isShown() && AppRun.labelled(view, TextView.class, label) != null) {
                top = view;
            }
        }
        assertNotNull(label, top);
        AppRun.tap(top);
    }

    private static boolean shows(MainActivity activity, String text) {
        for (TextView view : AppRun.find(window(activity), TextView.class)) {
            if (view.isShown() && view.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the program (signing in if asked), opens the menu with the navigation bar's button and picks TV guide. */
    private static GuideView guide(MainActivity activity) {
        if (AppRun.navigationRoot(activity) instanceof LoginView) {
            AppRun.signIn(activity, "IPTV account", "10001", "1234");
        }
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000));
        navBar(activity, NavigationBar.MENU);
        tap(activity, REDImageButton.class, "TV guide");
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof GuideView, 10000));
        GuideView guide = (GuideView) AppRun.navigationRoot(activity);
        assertTrue(AppRun.settleUntil(() -> guide.mChannelsList.getChildCount() > 0 && guide.mChannelsList.isShown(), 10000));
        return guide;
    }

    /** The guide's options button, then the entries with those labels one after the other. */
    private static void options(MainActivity activity, String... labels) {
        navBar(activity, NavigationBar.EXTRA);
        for (String label : labels) {
            tap(activity, REDSelectableItem.class, label);
        }
    }

    /** Types into the shown text field of the options and presses the keyboard's Done. */
    private static void type(MainActivity activity, String text, boolean done) {
        EditText field = null;
        for (EditText view : AppRun.find(window(activity), EditText.class)) {
            if (view.isShown()) {
                field = view;
            }
        }
        field.setText(text);
        if (done) {
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        AppRun.settle(500);
    }

    private static GuideCellWrapper row(GuideView guide, int index) {
        return (GuideCellWrapper) guide.mChannelsList.getChildAt(index);
    }

    private static List<String> channelIds(GuideView guide) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < guide.mChannelsArray.length(); i++) {
            ids.add(guide.mChannelsArray.optJSONObject(i).optJSONObject("channel").optString("id"));
        }
        return ids;
    }

    /** The channel the Live TV screen on top plays, once it is there. */
    private static String liveChannel(MainActivity activity) {
        String[] id = new String[1];
        assertTrue(AppRun.settleUntil(() -> {
            for (LiveTVPlayerContainer player : AppRun.find(AppRun.currentView(activity), LiveTVPlayerContainer.class)) {
                id[0] = AppRun.currentView(activity) instanceof LiveTVView && player.getData() != null ? player.getData().optString("id") : id[0];
            }
            return id[0] != null;
        }, 10000));
        return id[0];
    }

    /** The profile's reminders or lists as the stand-in holds them, as JSON text. */
    private static String standIn(String what) throws IOException {
        return AppRun.control(what + "?profile=" + PROFILE);
    }

    private static boolean standInHas(String what, String text) {
        try {
            return standIn(what).contains(text);
        } catch (IOException e) {
            return false;
        }
    }

    /** Options, Channel list, Manage lists, New list, then the list to start from: the naming step. */
    private static void newList(MainActivity activity) {
        options(activity, "Channels: All channels", "Manage lists", "New list", "Empty list");
        assertFalse(AppRun.find(window(activity), NameYourListView.class).isEmpty());
    }

    /** Makes a list of those channels as a person would and waits for the stand-in to hold it. */
    private static void makeList(MainActivity activity, String name, String... channels) {
        newList(activity);
        type(activity, name, true);
        for (String channel : channels) {
            tap(activity, ChannelCell.class, channel);
        }
        tap(activity, REDButton.class, "Save");
        assertTrue(AppRun.settleUntil(() -> standInHas("lists", "\"playlistName\":\"" + name + "\""), 5000));
    }

    /** A finger's drag across the view from its middle by dx, dy, held still before lifting, delivered through its window. */
    private static void swipe(View view, int dx, int dy) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f, y = location[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 410, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppRun.settle(1000);
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /** Moves the guide to tomorrow with the day strip, as a finger would. */
    private static void tomorrow(GuideView guide) {
        swipe(guide.mDaysPickerList, -100, 0);
        AppRun.tap(AppRun.labelled(guide.mDaysPickerList, WeekDayCell.class, "TOMORROW"));
        assertTrue(AppRun.settleUntil(() -> row(guide, 0) != null && row(guide, 0).getData().optString("starttime").startsWith(day(1)), 10000));
    }

    /** Taps tomorrow's first programme in the guide and confirms the reminder; returns the programme. */
    private static JSONObject addReminder(MainActivity activity, GuideView guide) {
        tomorrow(guide);
        JSONObject program = row(guide, 0).getData();
        AppRun.tap(row(guide, 0));
        assertFalse(AppRun.find(window(activity), ReminderView.class).isEmpty());
        tap(activity, REDSimpleButton.class, "OK");
        assertTrue(AppRun.settleUntil(() -> shows(activity, "Reminder added."), 5000));
        return program;
    }

    @Test
    public void guideShowsTodayLoadsMoreOnScrollAndMovesToAnotherDayAndTime() {
        MainActivity activity = AppRun.start();
        GuideView guide = guide(activity);
        assertTrue(row(guide, 0).getData().optString("starttime").startsWith(day(0)));
        assertEquals(15, guide.mChannelsArray.length());

        swipe(guide.mChannelsList, 0, -3000);
        assertTrue(AppRun.settleUntil(() -> guide.mChannelsArray.length() == 16, 5000));

        tomorrow(guide);
        options(activity, "Timeline", "TODAY", "Evening");
        assertTrue(AppRun.settleUntil(() -> {
            JSONObject program = row(guide, 0) == null ? null : row(guide, 0).getData();
            return program != null && program.optString("starttime").compareTo(day(0) + "170000") <= 0
                    && program.optString("endtime").compareTo(day(0) + "170000") > 0;
        }, 10000));
    }

    @Test
    public void tappingAProgrammeOnNowOpensItsChannel() {
        MainActivity activity = AppRun.start();
        GuideView guide = guide(activity);
        String channel = row(guide, 1).getData().optString("channelid");
        AppRun.tap(row(guide, 1));
        assertEquals(channel, liveChannel(activity));
    }

    @Test
    public void channelListFilterNarrowsTheGuideAndIsKeptForTheNextStart() {
        MainActivity activity = AppRun.start();
        GuideView guide = guide(activity);
        options(activity, "Channels: All channels", "sports");
        assertTrue(AppRun.settleUntil(() -> channelIds(guide).equals(List.of("102", "103", "112")), 10000));

        MainActivity next = AppRun.start();
        GuideView nextGuide = guide(next);
        assertTrue(AppRun.settleUntil(() -> channelIds(nextGuide).equals(List.of("102", "103", "112")), 10000));
    }

    @Test
    public void findByNameFindsChannelsByPartOfTheirNameAndOpensOne() {
        MainActivity activity = AppRun.start();
        guide(activity);
        options(activity, "Find by name");
        type(activity, "zzz", false);
        assertTrue(shows(activity, "No channels found."));

        type(activity, "NEWS", false);
        FindByNameView find = AppRun.find(window(activity), FindByNameView.class).get(0);
        assertFalse(shows(activity, "No channels found."));
        tap(activity, FindByNameView.ChannelCell.class, "1. Doha News");
        assertEquals("101", liveChannel(activity));
    }

    @Test
    public void newChannelListIsSavedOnlyWithChannelsShownInTheFilterAndNarrowsTheGuide() {
        MainActivity activity = AppRun.start();
        GuideView guide = guide(activity);
        newList(activity);
        type(activity, "Evening picks", true);
        tap(activity, REDButton.class, "Save");
        assertTrue(shows(activity, "A list must contain at least one channel."));
        tap(activity, REDButton.class, "OK");
        tap(activity, ChannelCell.class, "3. Sports Two");
        tap(activity, ChannelCell.class, "1. Doha News");
        tap(activity, REDButton.class, "Save");
        assertTrue(AppRun.settleUntil(() -> standInHas("lists", "\"playlistName\":\"Evening picks\",\"contents\":[{\"id\":\"103\""), 5000));
        assertTrue(standInHas("lists", "{\"id\":\"101\",\"type\":\"VIDEO_CHANNEL\"}]"));

        options(activity, "Channels: All channels", "Evening picks");
        assertTrue(AppRun.settleUntil(() -> channelIds(guide).equals(List.of("103", "101")), 10000));
    }

    @Test
    public void newListRefusesAnEmptyOrUsedNameAndSoDoesRenaming() {
        MainActivity activity = AppRun.start();
        guide(activity);
        makeList(activity, "Kids corner", "4. Kids Planet");

        newList(activity);
        type(activity, "", true);
        assertTrue(shows(activity, "Enter a name for the list."));
        tap(activity, REDButton.class, "OK");
        type(activity, "Kids corner", true);
        assertTrue(shows(activity, "A list with this name already exists."));
        tap(activity, REDButton.class, "OK");
        assertFalse(AppRun.find(window(activity), NameYourListView.class).isEmpty());

        navBar(activity, NavigationBar.CLOSE_BUTTON);
        options(activity, "Channels: All channels", "Manage lists", "Kids corner", "Rename");
        type(activity, "Kids corner", true);
        assertTrue(shows(activity, "A list with this name already exists."));
    }

    @Test
    public void myListShowsItsChannelsIsEditedRenamedAndDeletedAfterConfirming() {
        MainActivity activity = AppRun.start();
        guide(activity);
        makeList(activity, "Weekend", "1. Doha News");

        options(activity, "Channels: All channels", "Manage lists", "Weekend", "Show channels");
        assertEquals(1, AppRun.find(window(activity), PlaylistChannelsGridView.ChannelGridCell.class).size());
        navBar(activity, NavigationBar.BACK);
        tap(activity, REDSelectableItem.class, "Edit channels");
        tap(activity, ChannelCell.class, "2. Gulf Sports");
        tap(activity, REDButton.class, "Save");
        assertTrue(AppRun.settleUntil(() -> standInHas("lists", "\"playlistName\":\"Weekend\",\"contents\":[{\"id\":\"101\",\"type\":\"VIDEO_CHANNEL\"},{\"id\":\"102\""), 5000));

        options(activity, "Channels: All channels", "Manage lists", "Weekend", "Rename");
        type(activity, "Weekend sport", true);
        assertTrue(AppRun.settleUntil(() -> standInHas("lists", "\"playlistName\":\"Weekend sport\""), 5000));

        options(activity, "Channels: All channels", "Manage lists", "Weekend sport", "Delete");
        tap(activity, REDButton.class, "Confirm");
        assertTrue(AppRun.settleUntil(() -> !standInHas("lists", "Weekend"), 5000));
    }

    @Test
    public void reminderIsAddedWithItsAlarmAndDeletedAfterConfirming() throws IOException {
        MainActivity activity = AppRun.start();
        GuideView guide = guide(activity);
        JSONObject program = addReminder(activity, guide);
        assertTrue(standIn("reminders").contains("\"contentID\":\"" + program.optString("id") + "\""));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());

        AppRun.tap(row(guide, 0));
        tap(activity, REDButton.class, "Confirm");
        assertTrue(AppRun.settleUntil(() -> shows(activity, "Reminder removed."), 5000));
        assertFalse(standIn("reminders").contains(program.optString("id")));
    }

    @Test
    public void firedReminderPostsItsNotificationWhichOpensTheChannel() throws Exception {
        MainActivity activity = AppRun.start();
        GuideView guide = guide(activity);
        JSONObject program = addReminder(activity, guide);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        AppRun.settle(500);

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        Notification notification = notifications.getAllNotifications().get(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(program.optString("name"), shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith(program.optString("name") + " starts in "));

        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppRun.deliver(opened);
        assertEquals(program.optString("channelid"), liveChannel(activity));
        assertTrue(AppRun.settleUntil(() -> {
            try {
                return !standIn("reminders").contains(program.optString("id"));
            } catch (IOException e) {
                return false;
            }
        }, 5000));
    }
}
