/*
 * Walks the signed-in app's browsing screens with real taps and swipes: the menu's entries, Home's
 * rows, On demand and its category overlay, Clubs, Search, content details with like and dislike,
 * seasons, and the tablet detail views. Navigation goes through navBar and menu, which settle
 * before and after tapping. Rows are located by title through AppRun.rowItems and read back as id
 * lists from the cells' data. touch builds MotionEvent sequences in window coordinates and sends
 * them through the root view. searches() counts the search requests in the log file under the
 * build directory.
 */
package qa.ooredoo.ooredootv.views.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDSearchBar;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.LeftMenuOverlay;
import qa.ooredoo.ooredootv.views.MenuView;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsSeason;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;
import qa.ooredoo.ooredootv.views.contentDetails.components.EpisodesList;
import qa.ooredoo.ooredootv.views.contentDetails.components.SeasonsList;
import qa.ooredoo.ooredootv.views.contentDetails.pad.ContentDetailsPadSeasonView;
import qa.ooredoo.ooredootv.views.contentDetails.pad.ContentDetailsPadView;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.settings.SettingsView;
import qa.ooredoo.ooredootv.views.universe.epg.GuideView;

/** Browsing from the start: the menu, Home's rows, On demand, Clubs, Search and content details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class BrowseTest {

    private MainActivity mActivity;

    private void signIn(String account, String password) {
        mActivity = AppRun.signedIn(account, password);
    }

    /** Taps the shown navigation bar button that sends the command, once a screen change has ended. */
    private void navBar(int command) {
        // The 500 ms settle lets a running screen change end before the button is located, because
        // navBarButton only accepts a shown button.
        AppRun.settle(500);
        AppRun.tap(navBarButton(command));
    }

    private MenuImageButton navBarButton(int command) {
        for (NavigationBar bar : AppRun.find(mActivity.getWindow().getDecorView(), NavigationBar.class)) {
            for (MenuImageButton button : AppRun.find(bar, MenuImageButton.class)) {
                if (button.mIndex == command && button.isShown()) {
                    return button;
                }
            }
        }
        // Throwing here, instead of returning null, makes the failure name the missing command.
        throw new AssertionError("no shown navigation bar button " + command);
    }

    /** The open menu, or null. */
    private static MenuView menuView() {
        List<MenuView> open = AppRun.find(PopupContainer.getInstance(), MenuView.class);
        // An empty list means the menu is closed.
        return open.isEmpty() ? null : open.get(0);
    }

    /** Opens the menu with the navigation bar's menu button and taps the entry with that title. */
    private void menu(String entry) {
        navBar(NavigationBar.MENU);
        AppRun.tap(AppRun.labelled(menuView(), REDImageButton.class, entry));
        AppRun.settle(500);
    }

    /** The item list of the shown row with that title, once it holds more than one cell. */
    private static RecyclerView row(View root, String title) {
        // The wait does not fail on timeout. It returns whatever rowItems gives then, possibly
        // null or a single cell, and leaves the check to the caller's asserts.
        AppRun.settleUntil(() -> AppRun.rowItems(root, title) != null && AppRun.rowItems(root, title).getChildCount() > 1, 15000);
        return AppRun.rowItems(root, title);
    }


    /** The ids of the cells a list shows. */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children currently attached to the list are read, so cells scrolled out of view
            // are missing from the result.
            ids.add(((UIComponent) list.getChildAt(i)).getData().optString("id"));
        }
        return ids;
    }

    /** A finger put on the view at x, y and drawn by dx, dy, through its window. */
    private static void touch(View view, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        // Event coordinates must be in window space, because the events are sent to the root view;
        // the view's offset is added to the local x and y.
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        long t = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 30 ms apart each cover a tenth of the drag. For example, dx = -300 moves to
        // x-30, x-60 and so on up to x-300 at t+300. With dx = 0 the loop is skipped, giving a
        // plain tap.
        for (int step = 1; dx != 0 && step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 30, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        // The finger lifts at t+600 after a drag, 300 ms after the last move, or at t+50 for a
        // tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + (dx != 0 ? 550 : 0), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppRun.settle(1500);
    }

    /** Swipes the row a cell at a time until its last cell, the "full catalogue" one, is in view, and taps it. */
    private void tapFullCatalogue(RecyclerView list) {
        // Each pass drags the cell at index 1 left by its own width, moving the row about one
        // cell. After at most 10 passes the assert below fails if the last cell is still not in
        // view.
        for (int i = 0; i < 10 && !lastCellInView(list); i++) {
            View cell = list.getChildAt(1);
            touch(cell, cell.getWidth() / 2f, cell.getHeight() / 2f, -cell.getWidth(), 0);
        }
        assertTrue(lastCellInView(list));
        AppRun.tap(list.getChildAt(list.getChildCount() - 1));
    }

    private static boolean lastCellInView(RecyclerView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last attached child must carry isLastCell and end within the list's width, so it is
        // fully visible rather than cut off at the edge.
        return ((UIComponent) last).getData().optBoolean("isLastCell") && last.getRight() <= list.getWidth();
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        signIn("10001", "1234");

        menu("On the go");
        assertTrue(AppRun.navigationRoot(mActivity) instanceof LiveTVView);
        menu("On demand");
        assertTrue(AppRun.navigationRoot(mActivity) instanceof LibraryView);
        menu("TV guide");
        assertTrue(AppRun.navigationRoot(mActivity) instanceof GuideView);
        menu("Home");
        assertTrue(AppRun.navigationRoot(mActivity) instanceof HomeView);
        assertNull(menuView());

        menu("Settings");
        assertTrue(AppRun.find(PopupContainer.getInstance(), LeftMenuOverlay.class).get(0).isOpen());
        assertTrue(AppRun.find(PopupContainer.getInstance(), SettingsView.class).get(0).isShown());
        mActivity.onBackPressed();
        AppRun.settle(500);

        // No box is known: Remote control is greyed and opens nothing.
        navBar(NavigationBar.MENU);
        REDImageButton remote = AppRun.labelled(menuView(), REDImageButton.class, "Remote control");
        // An alpha of exactly 0.5 is how the greyed entry is checked.
        assertEquals(0.5f, remote.getAlpha(), 0f);
        AppRun.tap(remote);
        assertTrue(AppRun.currentView(mActivity) instanceof HomeView);

        // A tap beside the entries closes the menu; the header's search opens Search.
        navBar(NavigationBar.MENU);
        // Tapping the "Mobile TV" label, which is not an entry, must close the menu.
        AppRun.tap(AppRun.labelled(menuView(), REDLabel.class, "Mobile TV"));
        assertNull(menuView());
        navBar(NavigationBar.MENU);
        AppRun.tap(AppRun.find(menuView(), MenuView.MenuHeader.class).get(0).mSearchButton);
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof SearchView, 5000));
        assertNull(menuView());
    }

    @Test
    public void homeRowsFillFromTheStandInAndOpenDetailsAndCatalogues() {
        signIn("30001", "1111");
        View home = AppRun.navigationRoot(mActivity);

        // Continue watching holds the profile's bookmarks (an episode under its season); For you leaves them out.
        assertEquals(List.of("6100", "5008"), ids(row(home, "Continue watching")));
        RecyclerView forYou = row(home, "For you");
        assertFalse(ids(forYou).contains("5008") || ids(forYou).contains("6100"));
        assertNotNull(row(home, "Live TV"));

        UIComponent first = (UIComponent) forYou.getChildAt(1);
        AppRun.tap(first);
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ContentDetailsView, 10000));
        // The details screen must show the tapped cell's id in its content model.
        assertEquals(first.getData().optString("id"), ((ContentDetailsView) AppRun.currentView(mActivity)).mContentModel.getId());
        navBar(NavigationBar.BACK);

        tapFullCatalogue(row(home, "On demand"));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof LibraryView, 10000));
    }

    @Test
    public void onDemandShowsARowPerLibraryCategoryAndItsOverlayOpensACategoryGrid() {
        signIn("10001", "1234");
        menu("On demand");
        View library = AppRun.navigationRoot(mActivity);

        // The ids are compared in order and must be exactly these, with no extra cells.
        assertEquals(List.of("5001", "5002", "5006"), ids(row(library, "Action")));
        assertEquals(List.of("5005", "5009", "6300"), ids(row(library, "Kids")));
        // A category that holds nothing is left out: the app drops the row of a service without data.
        assertTrue(AppRun.settleUntil(() -> AppRun.labelled(library, UniverseListCell.class, "Documentaries") == null, 10000));

        navBar(NavigationBar.EXTRA);
        // The category overlay also leaves the empty category out.
        assertNull(AppRun.labelled(PopupContainer.getInstance(), REDSelectableItem.class, "Documentaries"));
        AppRun.tap(AppRun.labelled(PopupContainer.getInstance(), REDSelectableItem.class, "Drama"));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof MatrixListView, 10000));
        RecyclerView grid = AppRun.find(AppRun.currentView(mActivity), RecyclerView.class).get(0);
        // All five cells have to be attached children for ids() to list them.
        assertEquals(List.of("5003", "5004", "5008", "6100", "6200"), ids(grid));
    }

    @Test
    public void clubsFromHomeShowARowPerClubAndItsOverlayOpensAClubGrid() {
        signIn("10001", "1234");
        tapFullCatalogue(row(AppRun.navigationRoot(mActivity), "Clubs"));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ClubsView, 10000));
        View clubs = AppRun.currentView(mActivity);

        assertEquals(List.of("5006", "5007", "5010"), ids(row(clubs, "Starz")));
        assertEquals(List.of("5009", "6300"), ids(row(clubs, "Disney")));

        navBar(NavigationBar.EXTRA);
        AppRun.tap(AppRun.labelled(PopupContainer.getInstance(), REDSelectableItem.class, "Disney"));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof MatrixListView, 10000));
        assertEquals(List.of("5009", "6300"), ids(AppRun.find(AppRun.currentView(mActivity), RecyclerView.class).get(0)));
    }

    /** Types the text into the navigation bar's search field and presses the keyboard's search key. */
    private void search(String text) {
        EditText field = AppRun.find(mActivity.getWindow().getDecorView(), REDSearchBar.class).get(0).mSearchField;
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle(1000);
    }

    private static int searches() throws IOException {
        // The log is read under the build.dir system property, or "target" when that is unset. A
        // limit of -1 keeps trailing empty parts, so n occurrences always give n + 1 parts. For
        // example, "a/JSON/Searchb/JSON/Search" splits into "a", "b" and "", giving 2.
        String log = Files.readString(new File(System.getProperty("build.dir", "target"), "standin/standin.log").toPath());
        return log.split("/JSON/Search", -1).length - 1;
    }

    @Test
    public void searchShowsTheMatchesAndOpensOneOrSaysNothingWasFound() throws IOException {
        signIn("10001", "1234");
        navBar(NavigationBar.OPEN_SEARCH);
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof SearchView, 5000));
        View results = AppRun.currentView(mActivity);

        search("canyon");
        RecyclerView grid = AppRun.find(results, RecyclerView.class).get(0);
        assertTrue(AppRun.settleUntil(() -> grid.isShown() && grid.getChildCount() > 0, 10000));
        // "canyon" must match one item only, "5002".
        assertEquals(List.of("5002"), ids(grid));
        AppRun.tap(grid.getChildAt(0));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ContentDetailsView, 10000));
        navBar(NavigationBar.BACK);

        search("zzz");
        assertTrue(AppRun.settleUntil(() -> AppRun.labelled(results, TextView.class, "No results found.").isShown(), 10000));

        int before = searches();
        // Neither clearing the field nor closing the search bar may send a request, which the
        // count checked at the end confirms.
        search("");
        // The search bar's clear button lies over the search icon; the icon takes the touch at its top edge.
        MenuImageButton icon = navBarButton(NavigationBar.CLOSE_SEARCH);
        // y = 2 is the icon's top edge, where the clear button does not cover it. With no drag
        // this is a plain tap.
        touch(icon, icon.getWidth() / 2f, 2, 0, 0);
        assertFalse(AppRun.find(mActivity.getWindow().getDecorView(), REDSearchBar.class).get(0).isShown());
        assertEquals(before, searches());
    }

    /** The resource an image button shows. */
    private static int icon(REDImageButton button) {
        // Robolectric's drawable shadow reports the resource id that the drawable was created
        // from.
        return Shadows.shadowOf(button.getIcon().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aMovieOpensItsDetailsAndKeepsLikeOrDislike() {
        signIn("10001", "1234");
        // The account's other profile has likes of its own.
        LocalStorage.setString("liked_ooredoo", "{\"1000102\":[\"5001\"]}");
        menu("On demand");
        // Cell 1 of "Action" is "5002", as the On demand test's order shows.
        AppRun.tap(row(AppRun.navigationRoot(mActivity), "Action").getChildAt(1));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ContentDetailsView, 10000));
        ContentDetailsView details = (ContentDetailsView) AppRun.currentView(mActivity);

        // Red Canyon, not in the account's packages: its rent price shows; the recommender picks movies of its genres.
        assertEquals(Set.of("5001", "5006", "5010"), new HashSet<>(ids(row(details, "Recommendations"))));
        assertTrue(AppRun.settleUntil(() -> details.mPlayerMaskImage.mPlayerImage.getDrawable() != null, 10000));
        for (String text : new String[]{"Red Canyon", "Red Canyon. Action, Adventure.", "Jon Bell, Ada Cruz", "1500.00 QAR"}) {
            // Each text must be on screen somewhere in the window. The text itself is the assert
            // message, so a failure names the line that is missing.
            assertTrue(text, AppRun.labelled(mActivity.getWindow().getDecorView(), TextView.class, text).isShown());
        }

        REDImageButton like = AppRun.labelled(details, REDImageButton.class, "Like");
        REDImageButton dislike = AppRun.labelled(details, REDImageButton.class, "Dislike");
        AppRun.tap(like);
        // After a like, the like icon turns red and the manager reports the item as liked.
        assertEquals(R.drawable.like_red, icon(like));
        assertTrue(BackendProxy.getInstance().mLikesManager.isLiked(details.mContentModel.data));
        AppRun.tap(dislike);
        // A dislike turns the like back off and marks dislike. The two states are exclusive, as
        // the isLiked check below confirms.
        assertEquals(R.drawable.like, icon(like));
        assertEquals(R.drawable.dislike_red, icon(dislike));
        assertTrue(BackendProxy.getInstance().mLikesManager.isDisliked(details.mContentModel.data));
        assertFalse(BackendProxy.getInstance().mLikesManager.isLiked(details.mContentModel.data));
        assertEquals("{\"1000102\":[\"5001\"]}", LocalStorage.getString("liked_ooredoo"));
    }

    @Test
    public void aSeasonOpensWithItsSeasonsAndEpisodes() {
        signIn("30001", "1111");
        // Cell 0 of "Continue watching" is the episode "6100", so it opens the season view and not
        // the movie view.
        AppRun.tap(row(AppRun.navigationRoot(mActivity), "Continue watching").getChildAt(0));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ContentDetailsSeason, 10000));
        View season = AppRun.currentView(mActivity);
        assertTrue(AppRun.settleUntil(() -> AppRun.find(season, EpisodesList.class).get(0).isShown(), 10000));
        RecyclerView episodes = AppRun.find(AppRun.find(season, EpisodesList.class).get(0), RecyclerView.class).get(0);
        // These are the three episodes of the season shown first.
        assertEquals(List.of("6101", "6102", "6103"), ids(episodes));

        // The "Season 1" label opens the seasons list, from which "Season 2" is picked. The same
        // episodes RecyclerView is then polled until its ids change to that season's.
        AppRun.tap(AppRun.labelled(season, REDLabel.class, "Season 1"));
        SeasonsList seasons = AppRun.find(season, SeasonsList.class).get(0);
        AppRun.tap(AppRun.labelled(seasons, UIComponent.class, "Season 2"));
        assertTrue(AppRun.settleUntil(() -> ids(episodes).equals(List.of("6201", "6202", "6203")), 10000));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletDetailsOpenInThePadViews() {
        signIn("30001", "1111");
        RecyclerView resume = row(AppRun.navigationRoot(mActivity), "Continue watching");
        AppRun.tap(resume.getChildAt(0));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ContentDetailsPadSeasonView, 10000));
        navBar(NavigationBar.BACK);
        AppRun.tap(resume.getChildAt(1));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ContentDetailsPadView, 10000));
        assertEquals("5008", ((ContentDetailsView) AppRun.currentView(mActivity)).mContentModel.getId());
    }
}
