/*
 * Robolectric tests that sign in with fixed accounts, reach content the way a person would, and
 * check playback on REDPlayer or REDLivePlayer. Screens are reached through the menu, Home's rows,
 * the player overlay and a PIN prompt, using taps, dragged touch events and rotation. assertPlays
 * counts a stream as playing only when three things hold: the player is in PLAYING, the inner
 * player holds the expected URL, and its clock advances. Helpers re-find views after each step
 * because screens are rebuilt as the app navigates. Bookmarks, parental PINs and episode order are
 * checked through what then plays.
 */
package qa.ooredoo.ooredootv.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telvanex.voplayer.VOPlayer;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.player.LiveBottomOverlay;
import qa.ooredoo.ooredootv.player.LiveTVPlayerContainer;
import qa.ooredoo.ooredootv.player.PlayerChannelsList;
import qa.ooredoo.ooredootv.player.PlayerLanguagePicker;
import qa.ooredoo.ooredootv.player.PlayerOverlay;
import qa.ooredoo.ooredootv.player.REDLivePlayer;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.views.MenuView;
import qa.ooredoo.ooredootv.views.common.PinCodePopup;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsProgramView;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsSeason;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.universe.HomeView;

/** Playback through the app's player, from the start, signed in, as a person drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Taps every shown menu button with index NavigationBar.MENU to open the menu, then the
     * labelled entry in the first MenuView found.
     */
    private static void openMenuItem(MainActivity activity, String item) {
        View window = activity.getWindow().getDecorView();
        for (MenuImageButton button : AppRun.find(window, MenuImageButton.class)) {
            if (button.mIndex == NavigationBar.MENU && button.isShown()) {
                AppRun.tap(button);
            }
        }
        AppRun.tap(AppRun.labelled(AppRun.find(window, MenuView.class).get(0), REDImageButton.class, item));
    }

    /** The player's clock, read from the player stand-in. */
    private static long position(REDPlayer player) {
        // The clock is in milliseconds: the episode test divides it by 1000 to compare it with a
        // bookmark held in seconds.
        return ((SquadeoPlayer) player.mPlayer).mSquadeoPlayer.getCurrentPosition();
    }

    /**
     * The clock must move within 5 s after PLAYING is reached, so a player that reports PLAYING
     * but stays on one frame fails.
     */
    private static void assertPlays(REDPlayer player, String url) {
        assertTrue(AppRun.settleUntil(() -> player.getState() == AbstractPlayer.PlayerState.PLAYING
                && url.equals(((SquadeoPlayer) player.mPlayer).mPlayURL), 15000));
        long first = position(player);
        // The first reading is taken once the state and URL match, so only progress after that
        // counts.
        assertTrue(AppRun.settleUntil(() -> position(player) > first, 5000));
    }

    private static void turnToLandscape(MainActivity activity) {
        AppRun.rotate("land");
        View window = activity.getWindow().getDecorView();
        // Waits for the decor view to be laid out wider than high, which shows the rotation has
        // been applied.
        assertTrue(AppRun.settleUntil(() -> window.getWidth() > window.getHeight(), 10000));
    }

    private static boolean shows(View root, String text) {
        // True when any view under root carries that text.
        return AppRun.labelled(root, View.class, text) != null;
    }

    /**
     * Tapping a channel plays it and shows its current programme. In landscape the list hides and
     * the overlay shows the channel. Zapping from the overlay's list changes the stream, and
     * turning back to portrait brings the list back without stopping playback.
     */
    @Test
    public void liveTvPlaysTheTappedChannelZapsAndGoesFullScreen() {
        MainActivity activity = AppRun.signedIn("10001", "1234");
        RecyclerView list = channelList(activity);
        LiveTVView live = (LiveTVView) list.getParent();
        REDLivePlayer player = REDLivePlayer.getInstance(activity);
        ContentModel channel = new ContentModel();
        // Wrapped in a ContentModel only to read the current programme and the channel name the
        // way the app derives them.
        channel.data = ((UIComponent) list.getChildAt(1)).getData();
        AppRun.tap(list.getChildAt(1));
        assertPlays(player, channel.data.optString("playurl"));
        View container = (View) player.getParent();
        assertTrue(shows(AppRun.find(container, LiveBottomOverlay.class).get(0), channel.getCurrentProgram().optString("name")));

        // The screen is held in portrait for a few seconds after the view opens, then follows.
        AppRun.rotate("land");
        // In landscape the channel list must be GONE and the Live TV view wider than high.
        assertTrue(AppRun.settleUntil(() -> list.getVisibility() == View.GONE && live.getWidth() > live.getHeight(), 10000));
        PlayerOverlay overlay = AppRun.find(player, PlayerOverlay.class).get(0);
        assertTrue(overlay.isShown() && shows(overlay, channel.getChannelName()));

        press(player, overlay.mMiddleOverlay.mToggleChannelsList);
        RecyclerView zapList = AppRun.find(AppRun.find(container, PlayerChannelsList.class).get(0), RecyclerView.class).get(0);
        // More than two children are needed because child 2 is tapped next.
        assertTrue(AppRun.settleUntil(() -> zapList.isShown() && zapList.getChildCount() > 2, 10000));
        JSONObject other = ((UIComponent) zapList.getChildAt(2)).getData();
        AppRun.tap(zapList.getChildAt(2));
        assertPlays(player, other.optString("playurl"));

        AppRun.rotate("port");
        // Checked at once after rotating back, with no wait.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(player.isPlaying());
    }

    /**
     * Opening Live TV again must not add a second player container. A new start must give a
     * REDLivePlayer bound to the new activity that plays.
     */
    @Test
    public void liveTvOpenedAgainAndAfterTheNextStartHasOnePlayerOfItsOwnActivity() {
        MainActivity first = AppRun.signedIn("10001", "1234");
        channelList(first);
        openMenuItem(first, "Home");
        channelList(first);
        assertEquals(1, AppRun.find(AppRun.currentView(first), LiveTVPlayerContainer.class).size());

        MainActivity second = AppRun.start();
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(second) instanceof HomeView, 30000));
        RecyclerView list = channelList(second);
        AppRun.tap(list.getChildAt(1));
        REDLivePlayer player = REDLivePlayer.getInstance(second);
        // assertSame: the instance belongs to the second activity, not to the first.
        assertSame(second, player.getContext());
        assertPlays(player, ((UIComponent) list.getChildAt(1)).getData().optString("playurl"));
    }

    @Test
    public void movieFromHomePlaysPausesSeeksSwitchesLanguageAndResumesFromItsBookmark() {
        MainActivity activity = AppRun.signedIn("10001", "1234");
        ContentDetailsView details = openFromHome(activity, "On demand", "Falcon Strike");
        REDPlayer player = REDPlayer.getInstance(activity);
        AppRun.tap(AppRun.labelled(details, MenuImageButton.class, "Play"));
        // Subscribed: the film itself (playtype 1), whose master playlist names its tracks.
        assertPlays(player, "http://stream.standin.example/vod/5001.m3u8");

        turnToLandscape(activity);
        PlayerOverlay overlay = AppRun.find(player, PlayerOverlay.class).get(0);
        // Pausing must hold the clock still for 3 s; pressing again must let it move on.
        press(player, overlay.mMiddleOverlay.mTogglePlay);
        long held = position(player);
        AppRun.settle(3000);
        assertEquals(held, position(player));
        press(player, overlay.mMiddleOverlay.mTogglePlay);
        assertTrue(AppRun.settleUntil(() -> position(player) > held, 5000));

        seek(player, overlay, 0.5f);
        // Seeking to half must put the clock at or after half the duration.
        assertTrue(position(player) >= player.mPlayer.getDuration() / 2);

        press(player, overlay.mTopOverlay.mLanguageButton);
        PlayerLanguagePicker picker = AppRun.find(player, PlayerLanguagePicker.class).get(0);
        List<REDFilterComponent> filters = AppRun.find(picker, REDFilterComponent.class);
        // The first filter is the audio choice and the second the subtitle choice, as the track
        // checks below show; both must offer English and Arabic.
        assertTrue(shows(filters.get(0), "English") && shows(filters.get(1), "Arabic"));
        AppRun.tap(AppRun.labelled(filters.get(0), REDSelectableItem.class, "Arabic"));
        AppRun.tap(AppRun.labelled(filters.get(1), REDSelectableItem.class, "Arabic"));
        // The first MenuImageButton closes the picker; later the Done button is used, so both ways
        // of confirming are covered.
        AppRun.tap(AppRun.find(picker, MenuImageButton.class).get(0));
        VOPlayer stream = ((SquadeoPlayer) player.mPlayer).mSquadeoPlayer;
        // Arabic in the first filter selects audio track 1 and clears track 0; in the second it
        // selects subtitle track 0.
        assertTrue(stream.getAudioTracks()[1].IsSelected() && !stream.getAudioTracks()[0].IsSelected());
        assertTrue(stream.getSubtitleTracks()[0].IsSelected());
        press(player, overlay.mTopOverlay.mLanguageButton);
        picker = AppRun.find(player, PlayerLanguagePicker.class).get(0);
        AppRun.tap(AppRun.labelled(AppRun.find(picker, REDFilterComponent.class).get(0), REDSelectableItem.class, "English"));
        AppRun.tap(AppRun.labelled(picker, REDButton.class, "Done"));
        assertTrue(stream.getAudioTracks()[0].IsSelected() && !stream.getAudioTracks()[1].IsSelected());

        // Leaving saves a bookmark; the film opened again resumes from it.
        AppRun.rotate("port");
        // Read before going back, as the bookmark is saved on leaving.
        long left = position(player);
        activity.onBackPressed();
        AppRun.settle(1000);
        details = openFromHome(activity, "On demand", "Falcon Strike");
        AppRun.tap(AppRun.labelled(details, MenuImageButton.class, "Play"));
        assertPlays(player, "http://stream.standin.example/vod/5001.m3u8");
        // The bookmark holds the last progress report, in whole seconds.
        assertTrue(position(player) > left / 2);

        // Not subscribed: the trailer (playtype 5).
        activity.onBackPressed();
        details = openFromHome(activity, "On demand", "Red Canyon");
        AppRun.tap(AppRun.labelled(details, MenuImageButton.class, "Trailer"));
        assertPlays(player, "http://stream.standin.example/vod/C5002.m3u8");

        activity.onBackPressed();
        details = openFromHome(activity, "On demand", "Coming Soon");
        AppRun.tap(AppRun.labelled(details, MenuImageButton.class, "Play"));
        // A title with no playable video must show this message instead of playing.
        assertTrue(AppRun.settleUntil(() -> shows(PopupContainer.getInstance(), "This content has no video."), 5000));
    }

    /**
     * A season plays episode by episode. Next and previous switch episodes, each starting from its
     * own bookmark. Leaving an episode saves its bookmark, and reaching the end starts the next
     * one.
     */
    @Test
    public void episodesPlayInTurnWithTheNextAndPreviousButtonsAndAtTheEnd() {
        MainActivity activity = AppRun.signedIn("10001", "1234");
        ContentDetailsView details = openFromHome(activity, "On demand", "Desert Tales");
        // A series opens the season form of the details view.
        assertTrue(details instanceof ContentDetailsSeason);
        REDPlayer player = REDPlayer.getInstance(activity);
        AppRun.tap(AppRun.labelled(details, MenuImageButton.class, "Play"));
        assertPlays(player, "http://stream.standin.example/vod/6101.m3u8");

        turnToLandscape(activity);
        PlayerOverlay overlay = AppRun.find(player, PlayerOverlay.class).get(0);
        seek(player, overlay, 0.5f);
        long half = position(player);
        // The next episode starts from its own bookmark (none here), not from where this one was left.
        press(player, overlay.mMiddleOverlay.mSkipNextButton);
        assertPlays(player, "http://stream.standin.example/vod/6102.m3u8");
        assertTrue(position(player) < half / 2);
        // The left episode's bookmark is in seconds, within 2 s of the clock. Example: half =
        // 1,500,000 ms gives 1500 s, so 1498 to 1502 passes.
        assertEquals(half / 1000, BackendProxy.getInstance().mRecentViewsManager.getBookmark("6101"), 2);
        press(player, overlay.mMiddleOverlay.mSkipPreviousButton);
        assertPlays(player, "http://stream.standin.example/vod/6101.m3u8");

        // Seeking to 97% lets the episode reach its end, after which the next one must start by
        // itself from near its beginning.
        seek(player, overlay, 0.97f);
        assertPlays(player, "http://stream.standin.example/vod/6102.m3u8");
        assertTrue(position(player) < half / 2);
    }

    @Test
    public void aPastProgrammeFromForYouPlaysItsCatchUpFromTheStart() {
        MainActivity activity = AppRun.signedIn("10001", "1234");
        // Taps the first wholly visible cell of For you whose data ContentModel counts as a
        // catch-up programme.
        tapInRow(activity, "For you", cell -> {
            ContentModel model = new ContentModel();
            model.data = ((UIComponent) cell).getData();
            return model.isCatchupProgram();
        });
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof ContentDetailsProgramView, 10000));
        REDPlayer player = REDPlayer.getInstance(activity);
        // Playtype 4 answers with the programme's catch-up stream.
        assertPlays(player, "http://stream.standin.example/catchup/" + player.mContentModel.getContentId() + ".m3u8");
        // Under 10 s shows the catch-up starts from the beginning, not from the live point.
        assertTrue(position(player) < 10000);
    }

    @Test
    public void aChannelAndAFilmRatedAboveTheProfileAskForThePinAndPlayWithTheRightOne() {
        // Account 10003 has a profile rating limit; both the tapped channel and the film ask for
        // its PIN, 4321.
        MainActivity activity = AppRun.signedIn("10003", "2468");
        RecyclerView list = channelList(activity);
        JSONObject rated = ((UIComponent) list.getChildAt(1)).getData();
        AppRun.tap(list.getChildAt(1));
        enterPin("4321");
        assertPlays(REDLivePlayer.getInstance(activity), rated.optString("playurl"));

        openMenuItem(activity, "Home");
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 10000));
        tapInRow(activity, "On demand", "Night Runner");
        enterPin("4321");
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof ContentDetailsView, 10000));
        AppRun.tap(AppRun.labelled(AppRun.currentView(activity), MenuImageButton.class, "Play"));
        assertPlays(REDPlayer.getInstance(activity), "http://stream.standin.example/vod/5006.m3u8");
    }

    @Test
    public void aWrongPinShowsTheMessageAndPlaysNothing() {
        MainActivity activity = AppRun.signedIn("10003", "2468");
        tapInRow(activity, "On demand", "Night Runner");
        enterPin("1111");
        assertTrue(AppRun.settleUntil(() -> shows(PopupContainer.getInstance(), "Wrong PIN code."), 5000));
        AppRun.settle(2000);
        // The navigation root is still the current view, so no details or player view was pushed
        // after the wrong PIN.
        assertTrue(AppRun.navigationRoot(activity) == AppRun.currentView(activity));
        // A null state means the player was never started, which also passes.
        assertTrue(REDPlayer.getInstance(activity).getState() == null || !REDPlayer.getInstance(activity).isPlaying());
    }

    /** Opens On the go from the menu; its channel list, once filled. */
    private static RecyclerView channelList(MainActivity activity) {
        openMenuItem(activity, "On the go");
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof LiveTVView, 10000));
        View live = AppRun.currentView(activity);
        // Only the RecyclerView that is a direct child of the Live TV view is taken, so lists
        // nested deeper, such as the player's zap list, are skipped.
        RecyclerView list = AppRun.find(live, RecyclerView.class).stream().filter(view -> view.getParent() == live).findFirst().get();
        // More than one child because callers tap child 1.
        assertTrue(AppRun.settleUntil(() -> list.getChildCount() > 1, 10000));
        return list;
    }

    /** Types the PIN into the PIN prompt and presses the keyboard's Done. */
    private static void enterPin(String pin) {
        assertTrue(AppRun.settleUntil(() -> !AppRun.find(PopupContainer.getInstance(), PinCodePopup.class).isEmpty(), 5000));
        // The EditText is searched inside the popup's mPinField instead of being read directly.
        EditText field = AppRun.find(AppRun.find(PopupContainer.getInstance(), PinCodePopup.class).get(0).mPinField, EditText.class).get(0);
        field.setText(pin);
        // Sends the Done action the keyboard would send, which submits the PIN without a button.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.settle(500);
    }

    private static void tapInRow(MainActivity activity, String row, String title) {
        // Some cells show titles in capitals.
        tapInRow(activity, row, cell -> AppRun.find(cell, TextView.class).stream().anyMatch(label -> label.getText().toString().trim().equalsIgnoreCase(title)));
    }

    /** Swipes Home up to the row and along it until a cell that is wanted shows, and taps it. */
    private static void tapInRow(MainActivity activity, String row, Predicate<View> wanted) {
        // The first RecyclerView under Home is the vertical list of rows.
        RecyclerView rows = AppRun.find(AppRun.navigationRoot(activity), RecyclerView.class).get(0);
        // Brings the rows to the top one by one until row() sees the wanted row wholly on screen,
        // at most once per row.
        for (int i = 0; row(activity, row) == null && i < rows.getAdapter().getItemCount(); i++) {
            ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            AppRun.settle(200);
        }
        assertTrue(AppRun.settleUntil(() -> row(activity, row) != null && row(activity, row).getChildCount() > 1, 15000));
        // Then scrolls the row itself one cell at a time until item() finds a wanted cell wholly
        // on screen.
        for (int i = 0; item(row(activity, row), wanted) == null && i < row(activity, row).getAdapter().getItemCount(); i++) {
            ((LinearLayoutManager) row(activity, row).getLayoutManager()).scrollToPositionWithOffset(i, 0);
            AppRun.settle(200);
        }
        AppRun.tap(item(row(activity, row), wanted));
    }

    /** The row's cell that is wanted, once it is wholly on screen. */
    private static View item(RecyclerView row, Predicate<View> wanted) {
        // Only visible children are checked; off-screen cells are not children of the
        // RecyclerView.
        for (int i = 0; i < row.getChildCount(); i++) {
            int[] at = new int[2];
            row.getChildAt(i).getLocationInWindow(at);
            // A cell counts only when its left and right edges lie inside the window, so the tap
            // lands on it and not beside it.
            if (at[0] >= 0 && at[0] + row.getChildAt(i).getWidth() <= row.getRootView().getWidth() && wanted.test(row.getChildAt(i))) {
                return row.getChildAt(i);
            }
        }
        return null;
    }

    private static ContentDetailsView openFromHome(MainActivity activity, String row, String title) {
        tapInRow(activity, row, title);
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof ContentDetailsView, 10000));
        return (ContentDetailsView) AppRun.currentView(activity);
    }

    /** Taps a control of the player's overlay, first tapping the picture if the overlay is down. */
    private static void press(REDPlayer player, View control) {
        // isShown is false while the overlay is hidden; a tap on the picture brings it up.
        if (!control.isShown()) {
            AppRun.tap(player);
        }
        AppRun.tap(control);
    }

    /** A finger slid along the seek bar to a share of it, once the overlay is up. */
    private static void seek(REDPlayer player, PlayerOverlay overlay, float to) {
        if (!overlay.mBottomOverlay.mSeekBar.isShown()) {
            AppRun.tap(player);
        }
        // The bar that is dragged is the second child of the first LinearLayout inside the seek
        // bar.
        View bar = ((ViewGroup) AppRun.find(overlay.mBottomOverlay.mSeekBar, LinearLayout.class).get(0)).getChildAt(1);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f, x = at[0] + bar.getWidth() * to;
        long now = SystemClock.uptimeMillis();
        // Down at 10% of the bar, a move to the target share, then up there. Example: bar at x
        // 100, 600 px wide, to = 0.5: down at 160, move and up at 400.
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() * 0.1f, y, 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(500);
    }


    /** The item list of the Home row with that title, once the row is wholly on screen. */
    private static RecyclerView row(MainActivity activity, String title) {
        // A row counts only when it carries the title and its top and bottom lie inside the
        // window.
        for (UniverseListCell row : AppRun.find(AppRun.navigationRoot(activity), UniverseListCell.class)) {
            int[] at = new int[2];
            row.getLocationInWindow(at);
            if (AppRun.labelled(row, View.class, title) != null && at[1] >= 0 && at[1] + row.getHeight() <= row.getRootView().getHeight()) {
                List<RecyclerView> lists = AppRun.find(row, RecyclerView.class);
                // The last RecyclerView inside the row is taken as its item list, which skips any
                // list placed before it in the row.
                return lists.get(lists.size() - 1);
            }
        }
        return null;
    }
}
