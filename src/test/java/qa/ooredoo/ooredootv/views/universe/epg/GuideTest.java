/*
 * Robolectric tests of the TV guide that start MainActivity, open the guide from the menu and act
 * on it only through taps, swipes and typing, then check the guide's fields, the views shown,
 * Robolectric's alarm and notification shadows and what the test server reports through
 * AppRun.control. openGuide must run first in each test because it sets activity and guide, which
 * every other helper reads. Helpers that tap a view first look it up among shown views by type and
 * label, scrolling its list into full sight when needed, and waits poll AppRun.settleUntil. The
 * @After method lets the last requests finish so they do not land in the next test.
 */
package qa.ooredoo.ooredootv.views.universe.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.cells.ChannelCell;
import qa.ooredoo.ooredootv.components.epg.GuideCellWrapper;
import qa.ooredoo.ooredootv.components.epg.WeekDayCell;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.player.LiveTVPlayerContainer;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import qa.ooredoo.ooredootv.views.universe.epg.common.ChannelsGridView;
import qa.ooredoo.ooredootv.views.universe.epg.common.FindByNameView;
import qa.ooredoo.ooredootv.views.universe.epg.common.PlaylistChannelsGridView;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Set by openGuide; a second openGuide in one test replaces it with the newly started
     * activity.
     */
    private MainActivity activity;
    /**
     * The navigation root right after the TV guide was tapped; its mChannelsList, mChannelsArray,
     * mDaysPickerList and mService are read directly.
     */
    private GuideView guide;

    /** Starts the program (signed in with the account, or by itself when null), then the menu button and TV guide. */
    private void openGuide(String account) {
        activity = AppRun.start();
        if (account != null) {
            // Every signed-in start uses the password "1234" with the given account.
            AppRun.signIn(activity, "IPTV account", account, "1234");
        }
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000));
        navBar(NavigationBar.MENU);
        tap(REDImageButton.class, "TV guide");
        // The cast assumes the guide is the navigation root as soon as the tap returns.
        guide = (GuideView) AppRun.navigationRoot(activity);
        // The guide's requests queue behind one still running from before, which is given up after 60 s.
        assertTrue(AppRun.settleUntil(() -> guide.mChannelsList.getChildCount() > 0 && guide.mChannelsList.isShown(), 90000));
    }

    /** Lets the last requests end here rather than in the next test. */
    @After
    public void requestsEnd() {
        // Leaving Live TV first stops its player requests before the wait below.
        if (activity != null && AppRun.currentView(activity) instanceof LiveTVView) {
            activity.onBackPressed();
        }
        if (guide != null) {
            // The wait is bounded, so a guide that never finishes loading still lets teardown go
            // on.
            AppRun.settleUntil(() -> !guide.mService.mLoading, 30000);
        }
        // A fixed pause lets any remaining callbacks run inside this test.
        AppRun.settle(3000);
    }

    /** The shown view of that type with that label (any label when null); of several, the one on top. */
    private <T extends View> T shown(Class<T> type, String label) {
        // AppRun.find's order is taken as drawing order, so the last shown match is kept as the
        // one on top.
        T top = null;
        for (T view : AppRun.find(activity.getWindow().getDecorView(), type)) {
            // A null label accepts any shown view of the type; otherwise some TextView inside it
            // must carry the label.
            if (view.isShown() && (label == null || AppRun.labelled(view, TextView.class, label) != null)) {
                top = view;
            }
        }
        return top;
    }

    /** Taps that view, once a finger has scrolled its list to show all of it. */
    private void tap(Class<? extends View> type, String label) {
        // list starts at the view itself and then moves up to the nearest ancestor that can still
        // scroll down.
        View view = shown(type, label), list = view;
        // A missing view fails with the label as the message, naming what was not found.
        assertNotNull(label, view);
        while (list != null && !list.canScrollVertically(1)) {
            list = list.getParent() instanceof View ? (View) list.getParent() : null;
        }
        Rect seen = new Rect();
        // At most 10 swipes, each lifting the list by one view height, until the view's visible
        // rectangle is as tall as the view; with no scrollable ancestor the view is tapped as it
        // is.
        for (int i = 0; i < 10 && list != null && !(view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight()); i++) {
            swipe(list, 0, -view.getHeight());
        }
        AppRun.tap(view);
    }

    private void navBar(int index) {
        MenuImageButton top = null;
        for (MenuImageButton button : AppRun.find(activity.getWindow().getDecorView(), MenuImageButton.class)) {
            // Of the shown buttons with that mIndex the last one found is kept; if none matches,
            // null is tapped.
            top = button.mIndex == index && button.isShown() ? button : top;
        }
        AppRun.tap(top);
    }

    /** The guide's options, then the entries with those labels one after the other. */
    private void options(String... labels) {
        // The EXTRA navigation button opens the options, whose entries are then tapped in order,
        // each after the previous one has opened its screen.
        navBar(NavigationBar.EXTRA);
        for (String label : labels) {
            tap(REDSelectableItem.class, label);
        }
    }

    /** Types into the shown text field, then the keyboard's Done key when asked. */
    private void type(String text, boolean done) {
        // Uses the shown EditText that comes last in find order.
        EditText field = shown(EditText.class, null);
        field.setText(text);
        if (done) {
            // Without the Done action the text is only entered, which lets find-by-name filter as
            // letters change.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        AppRun.settle(500);
    }

    private GuideCellWrapper row(int index) {
        // The index counts the list's current child views, not the position in the guide data, so
        // it depends on what is laid out.
        return (GuideCellWrapper) guide.mChannelsList.getChildAt(index);
    }

    private List<String> channels() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < guide.mChannelsArray.length(); i++) {
            // Each entry of mChannelsArray holds its channel under "channel"; the ids come out in
            // guide order.
            ids.add(guide.mChannelsArray.optJSONObject(i).optJSONObject("channel").optString("id"));
        }
        return ids;
    }

    /** The channel that the Live TV screen on top plays, once it plays one. */
    private String liveChannel() {
        // A one-element array lets the polling lambda keep the id it found between polls.
        String[] id = new String[1];
        assertTrue(AppRun.settleUntil(() -> {
            for (LiveTVPlayerContainer player : AppRun.find(AppRun.currentView(activity), LiveTVPlayerContainer.class)) {
                // The id is taken only while a LiveTVView is the current view and its player has
                // data, otherwise the earlier value stays.
                id[0] = AppRun.currentView(activity) instanceof LiveTVView && player.getData() != null ? player.getData().optString("id") : id[0];
            }
            return id[0] != null;
        }, 30000));
        return id[0];
    }

    /** Whether the stand-in's reminders or lists of the signed-in profile (as JSON) hold the text. */
    private static boolean standInHas(String what, String text) {
        try {
            // An IOException counts as not found, so a caller that polls keeps trying instead of
            // failing at once.
            return AppRun.control(what + "?profile=1000101").contains(text);
        } catch (IOException e) {
            return false;
        }
    }

    /** Options, Channel list, Manage lists, New list from an empty list, the name, the channels, Save. */
    private void makeList(String name, String... channels) {
        // The path runs through the channel filter entry to a new empty list, whose name field
        // then has focus.
        options("Channels: All channels", "Manage lists", "New list", "Empty list");
        type(name, true);
        for (String channel : channels) {
            tap(ChannelCell.class, channel);
        }
        // The save is checked by the list name in the server's JSON.
        saved("\"playlistName\":\"" + name + "\"");
    }

    /** Save, then waits for the stand-in to hold the list and for the options to close. */
    private void saved(String list) {
        tap(REDButton.class, "Save");
        // Both must hold: the server has the list, and the ChannelsGridView has closed.
        assertTrue(AppRun.settleUntil(() -> standInHas("lists", list) && shown(ChannelsGridView.class, null) == null, 20000));
    }

    /** A finger's drag from the view's middle by dx, dy, held still before lifting. */
    private static void swipe(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The gesture starts at the view's centre in window coordinates.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 time units apart spread the drag evenly; with dy = -300 each step adds -30,
        // ending at -300.
        for (int i = 1; i <= 10; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        // A last move at the final point 390 later makes the finger hold still, so the list stops
        // where the finger stops instead of flinging.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 410, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A fixed pause lets scrolling and any page load it starts get going.
        AppRun.settle(1000);
    }

    private static String day(int offset) {
        // 86400000 is the number of milliseconds in a day, so day(1) is tomorrow's date in the
        // yyyyMMdd form that programme start and end times begin with.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Tomorrow from the day strip, once the finger has brought it into sight. */
    private void tomorrow() {
        // A 100-pixel drag to the left brings the TOMORROW cell into the day strip before it is
        // tapped.
        swipe(guide.mDaysPickerList, -100, 0);
        AppRun.tap(AppRun.labelled(guide.mDaysPickerList, WeekDayCell.class, "TOMORROW"));
        // Done only when the first row's start time carries tomorrow's date, so the guide has
        // loaded that day.
        assertTrue(AppRun.settleUntil(() -> row(0) != null && row(0).getData().optString("starttime").startsWith(day(1)), 30000));
    }

    /** Tomorrow's first programme tapped and its reminder confirmed; returns the programme. */
    private JSONObject addReminder() {
        tomorrow();
        JSONObject program = row(0).getData();
        // Tapping a programme that has not started offers a reminder, confirmed with OK.
        AppRun.tap(row(0));
        tap(REDSimpleButton.class, "OK");
        assertTrue(AppRun.settleUntil(() -> shown(TextView.class, "Reminder added.") != null, 20000));
        // The server must hold a reminder whose contentID is the programme's id.
        assertTrue(standInHas("reminders", "\"contentID\":\"" + program.optString("id") + "\""));
        return program;
    }

    @Test
    public void guideShowsTodayLoadsMoreOnScrollAndMovesToAnotherDayAndTime() {
        openGuide("10001");
        // The first row must be today's, and 15 channels are loaded before any scrolling.
        assertTrue(row(0).getData().optString("starttime").startsWith(day(0)));
        assertEquals(15, guide.mChannelsArray.length());
        swipe(guide.mChannelsList, 0, -3000);
        // A long upward swipe reaches the end of the list and loads one more channel, giving 16.
        assertTrue(AppRun.settleUntil(() -> guide.mChannelsArray.length() == 16, 20000));

        tomorrow();
        options("Timeline", "TODAY", "Evening");
        // The evening moment is today's date followed by 170000.
        String evening = day(0) + "170000";
        // Fixed-width digit strings compare as times do, so this asks for a programme that starts
        // at or before that moment and ends after it.
        assertTrue(AppRun.settleUntil(() -> row(0) != null && row(0).getData().optString("starttime").compareTo(evening) <= 0
                && row(0).getData().optString("endtime").compareTo(evening) > 0, 30000));
    }

    @Test
    public void aPageThatFailsToLoadIsFetchedOnTheNextScroll() throws Exception {
        openGuide("10001");
        // Programmes that earlier tests of this class loaded are forgotten, so the page is asked for.
        BackendProxy.getInstance().mProgramGuideManager.resetCache();
        // Requests to that host are refused from here on, so the page asked for by the swipe
        // fails.
        AppRun.control("refuse?host=ottepg.example");
        try {
            swipe(guide.mChannelsList, 0, -3000);
            assertTrue(AppRun.settleUntil(() -> !guide.mService.mLoading, 20000));
        } finally {
            // Refusal is switched off in finally so a failed assertion does not leave the host
            // refused for the next test.
            AppRun.control("refuse?host=");
        }
        // The failed page added no channels.
        assertEquals(15, guide.mChannelsArray.length());
        swipe(guide.mChannelsList, 0, 3000);
        // Scrolling back up and down again has to ask for the same page once more, which now
        // succeeds.
        swipe(guide.mChannelsList, 0, -3000);
        assertTrue(AppRun.settleUntil(() -> guide.mChannelsArray.length() == 16, 20000));
    }

    @Test
    public void tappingAProgrammeOnNowOpensItsChannel() {
        openGuide("10001");
        // The second row is read before the tap so its channel id can be compared with what the
        // player plays.
        String channel = row(1).getData().optString("channelid");
        AppRun.tap(row(1));
        assertEquals(channel, liveChannel());
    }

    @Test
    public void channelListFilterNarrowsTheGuideAndIsKeptForTheNextStart() {
        openGuide("10001");
        options("Channels: All channels", "sports");
        // The sports filter leaves exactly channels 102, 103 and 112, in that order.
        assertTrue(AppRun.settleUntil(() -> channels().equals(List.of("102", "103", "112")), 30000));

        // The second start skips sign-in, and the guide must open already filtered.
        openGuide(null);
        assertTrue(AppRun.settleUntil(() -> channels().equals(List.of("102", "103", "112")), 30000));
    }

    @Test
    public void findByNameFindsChannelsByPartOfTheirNameAndOpensOne() {
        openGuide("10001");
        options("Find by name");
        type("zzz", false);
        // A name matching no channel shows the empty message.
        assertNotNull(shown(TextView.class, "No channels found."));
        type("NEWS", false);
        // Upper-case "NEWS" must find "Doha News", so matching is checked regardless of case.
        tap(FindByNameView.ChannelCell.class, "1. Doha News");
        assertEquals("101", liveChannel());
    }

    @Test
    public void reminderIsAddedWithItsAlarmAndDeletedAfterConfirming() {
        openGuide("10001");
        JSONObject program = addReminder();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Adding a reminder schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        AppRun.tap(row(0));
        // Tapping a programme that has a reminder asks to confirm its deletion.
        tap(REDButton.class, "Confirm");
        assertTrue(AppRun.settleUntil(() -> shown(TextView.class, "Reminder removed.") != null, 20000));
        assertFalse(standInHas("reminders", program.optString("id")));
        // Deleting removes the reminder from the server and cancels its alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void reminderRefusedByTheServerIsNotKeptOrScheduled() throws Exception {
        openGuide("10001");
        tomorrow();
        JSONObject program = row(0).getData();
        // The server's reply to "expire" must begin with "expired "; after it the add request is
        // refused.
        assertTrue(AppRun.control("expire").startsWith("expired "));
        AppRun.tap(row(0));
        tap(REDSimpleButton.class, "OK");
        assertTrue(AppRun.settleUntil(() -> shown(TextView.class, "The reminder could not be added.") != null, 20000));
        assertEquals(0, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // A refused reminder is neither scheduled nor kept by the app's ReminderManager.
        assertFalse(BackendProxy.getInstance().mReminderManager.hasReminder(program.optString("id")));
    }

    @Test
    public void firedReminderPostsItsNotificationWhichOpensTheChannel() throws Exception {
        openGuide("10001");
        JSONObject program = addReminder();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Firing the only scheduled alarm stands in for the programme's start drawing near.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        AppRun.settle(500);

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        Notification notification = notifications.getAllNotifications().get(0);
        // The notification's channel must have been created with the NotificationManager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(program.optString("name"), shadowOf(notification).getContentTitle());
        // The text begins with the programme name and " starts in ".
        assertTrue(shadowOf(notification).getContentText().toString().startsWith(program.optString("name") + " starts in "));

        notification.contentIntent.send();
        // Sending the notification's intent only records a started activity; delivering it to the
        // app opens the channel.
        AppRun.deliver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(program.optString("channelid"), liveChannel());
        // Opening from the notification removes it and, below, the reminder on the server.
        assertEquals(0, notifications.size());
        assertTrue(AppRun.settleUntil(() -> !standInHas("reminders", program.optString("id")), 20000));

        // Back in the guide, the programme offers a new reminder rather than deleting the old one.
        activity.onBackPressed();
        AppRun.settle(1000);
        AppRun.tap(row(0));
        // An OK button shows the add-reminder choice rather than the delete confirmation.
        assertNotNull(shown(REDSimpleButton.class, "OK"));
    }

    @Test
    public void newChannelListIsSavedOnlyWithChannelsShownInTheFilterAndNarrowsTheGuide() {
        openGuide("10001");
        options("Channels: All channels", "Manage lists", "New list", "Empty list");
        type("Evening picks", true);
        // Saving a named list with no channels is refused with a message.
        tap(REDButton.class, "Save");
        assertNotNull(shown(TextView.class, "A list must contain at least one channel."));
        tap(REDButton.class, "OK");
        tap(ChannelCell.class, "3. Sports Two");
        tap(ChannelCell.class, "1. Doha News");
        // Channels are stored in the order they were tapped, 103 before 101, each as a
        // VIDEO_CHANNEL.
        saved("\"playlistName\":\"Evening picks\",\"contents\":[{\"id\":\"103\",\"type\":\"VIDEO_CHANNEL\"},{\"id\":\"101\"");

        options("Channels: All channels", "Evening picks");
        // Choosing the new list narrows the guide to its channels in that same order.
        assertTrue(AppRun.settleUntil(() -> channels().equals(List.of("103", "101")), 30000));
    }

    @Test
    public void listNamesEmptyOrAlreadyUsedAreRefused() {
        openGuide("10001");
        makeList("Kids corner", "4. Kids Planet");
        makeList("Films", "5. Cinema One");
        options("Channels: All channels", "Manage lists", "New list", "Empty list");
        // An empty name is refused.
        type("", true);
        assertNotNull(shown(TextView.class, "Enter a name for the list."));
        tap(REDButton.class, "OK");
        // A name already used by another list is refused when making a new list.
        type("Kids corner", true);
        assertNotNull(shown(TextView.class, "A list with this name already exists."));
        tap(REDButton.class, "OK");
        // Closes the options before the rename path is opened again from the top.
        navBar(NavigationBar.CLOSE_BUTTON);

        options("Channels: All channels", "Manage lists", "Kids corner", "Rename");
        // Renaming a list to its own current name is refused as already used.
        type("Kids corner", true);
        assertNotNull(shown(TextView.class, "A list with this name already exists."));
        tap(REDButton.class, "OK");
        type("Kids time", true);
        assertTrue(AppRun.settleUntil(() -> standInHas("lists", "\"playlistName\":\"Kids time\""), 20000));

        options("Channels: All channels", "Manage lists", "New list", "Empty list");
        // The renamed name now counts as taken.
        type("Kids time", true);
        assertNotNull(shown(TextView.class, "A list with this name already exists."));
    }

    @Test
    public void myListShowsItsChannelsIsEditedRenamedAndDeletedAfterConfirming() {
        openGuide("10001");
        makeList("Weekend", "1. Doha News");
        options("Channels: All channels", "Manage lists", "Weekend", "Show channels");
        // The list shows its single channel.
        assertEquals(1, AppRun.find(activity.getWindow().getDecorView(), PlaylistChannelsGridView.ChannelGridCell.class).size());
        // BACK returns from the channel view to the list's actions.
        navBar(NavigationBar.BACK);
        tap(REDSelectableItem.class, "Edit channels");
        tap(ChannelCell.class, "2. Gulf Sports");
        // Editing keeps channel 101 and adds 102 after it.
        saved("\"playlistName\":\"Weekend\",\"contents\":[{\"id\":\"101\",\"type\":\"VIDEO_CHANNEL\"},{\"id\":\"102\"");

        options("Channels: All channels", "Manage lists", "Weekend", "Rename");
        type("Weekend sport", true);
        assertTrue(AppRun.settleUntil(() -> standInHas("lists", "\"playlistName\":\"Weekend sport\""), 20000));

        options("Channels: All channels", "Manage lists", "Weekend sport", "Delete");
        tap(REDButton.class, "Confirm");
        // After confirming the delete, no list on the server contains "Weekend" in its JSON.
        assertTrue(AppRun.settleUntil(() -> !standInHas("lists", "Weekend"), 20000));
    }
}
