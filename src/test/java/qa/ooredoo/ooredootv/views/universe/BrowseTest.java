package qa.ooredoo.ooredootv.views.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.views.LeftMenuOverlay;
import qa.ooredoo.ooredootv.views.MenuView;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.remote.RemoteView;
import qa.ooredoo.ooredootv.views.settings.SettingsView;
import qa.ooredoo.ooredootv.views.universe.epg.GuideView;

/** Browsing from the start: the menu, Home's rows, On demand, Clubs, Search and content details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class BrowseTest {

    private MainActivity mActivity;

    private void signIn(String account, String password) {
        mActivity = AppRun.start();
        AppRun.signIn(mActivity, "IPTV account", account, password);
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(mActivity) instanceof HomeView, 30000));
    }

    /** Taps the shown navigation bar button that sends the command. */
    private void navBar(int command) {
        for (MenuImageButton button : AppRun.find(mActivity.getWindow().getDecorView(), MenuImageButton.class)) {
            if (button.mIndex == command && button.isShown()) {
                AppRun.tap(button);
                return;
            }
        }
        throw new AssertionError("no shown navigation bar button " + command);
    }

    private boolean menuShown() {
        return AppRun.find(PopupContainer.getInstance(), MenuView.class).size() > 0;
    }

    private MenuView menuView() {
        return AppRun.find(PopupContainer.getInstance(), MenuView.class).get(0);
    }

    /** Opens the menu with the navigation bar's menu button and taps the entry with that title. */
    private void menu(String entry) {
        navBar(NavigationBar.MENU);
        assertTrue(menuShown());
        AppRun.tap(AppRun.labelled(menuView(), REDImageButton.class, entry));
        AppRun.settle(500);
    }

    /** The item list of the shown row with that title, once it holds more than one cell. */
    private RecyclerView row(View root, String title) {
        AppRun.settleUntil(() -> rowNow(root, title) != null && rowNow(root, title).getChildCount() > 1, 15000);
        return rowNow(root, title);
    }

    private static RecyclerView rowNow(View root, String title) {
        for (UniverseListCell row : AppRun.find(root, UniverseListCell.class)) {
            if (row.isShown() && AppRun.labelled(row, TextView.class, title) != null) {
                List<RecyclerView> lists = AppRun.find(row, RecyclerView.class);
                return lists.get(lists.size() - 1);
            }
        }
        return null;
    }

    /** The ids of the cells a list shows. */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add(((UIComponent) list.getChildAt(i)).getData().optString("id"));
        }
        return ids;
    }

    /** A finger drawn across the view by dx, dy, through its window. */
    private static void swipe(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 30, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppRun.settle(1500);
    }

    /** Swipes the row to its end and taps its last cell, the "full catalogue" one. */
    private void tapFullCatalogue(RecyclerView list) {
        for (int i = 0; i < 5; i++) {
            swipe(list, -list.getWidth() / 2f, 0);
        }
        UIComponent last = (UIComponent) list.getChildAt(list.getChildCount() - 1);
        assertTrue(last.getData().optBoolean("isLastCell"));
        AppRun.tap(last);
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
        assertFalse(menuShown());

        menu("Settings");
        assertTrue(AppRun.find(PopupContainer.getInstance(), LeftMenuOverlay.class).get(0).isOpen());
        assertTrue(AppRun.find(PopupContainer.getInstance(), SettingsView.class).get(0).isShown());
        mActivity.onBackPressed();
        AppRun.settle(500);

        // No box is known: Remote control is greyed and opens nothing.
        navBar(NavigationBar.MENU);
        REDImageButton remote = AppRun.labelled(menuView(), REDImageButton.class, "Remote control");
        assertEquals(0.5f, remote.getAlpha(), 0f);
        AppRun.tap(remote);
        assertTrue(AppRun.currentView(mActivity) instanceof HomeView);

        // A tap beside the entries closes the menu; the header's search opens Search.
        navBar(NavigationBar.MENU);
        AppRun.tap(AppRun.labelled(menuView(), REDLabel.class, "Mobile TV"));
        assertFalse(menuShown());
        navBar(NavigationBar.MENU);
        AppRun.tap(AppRun.find(menuView(), MenuView.MenuHeader.class).get(0).mSearchButton);
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof SearchView, 5000));
        assertFalse(menuShown());
    }
}
