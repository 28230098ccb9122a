/*
 * Covers two ways out of a signed-in session: Log out in Settings, and Back pressed at Home
 * followed by its confirmation. Each test signs in, reads the backend's live session count through
 * its control address and triggers the logout. assertLoggedOut then waits for the login screen,
 * checks that the stored username and password are gone and that exactly one session ended. The
 * Settings test also signs in a second account and compares Home rows, so that nothing of the
 * first account's Home carries over.
 */
package qa.ooredoo.ooredootv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import qa.ooredoo.ooredootv.views.universe.LoginView;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * This is AppRun.signedIn with account 10001; the test fails if Home does not appear within 30
     * s of real time.
     */
    private MainActivity signedIn() {
        MainActivity activity = AppRun.start();
        AppRun.signIn(activity, "IPTV account", "10001", "1234");
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000));
        return activity;
    }

    /**
     * liveBefore is read while still signed in, and the check asks for exactly one fewer, so a
     * logout that ends no session, or more than one, fails after 5 s.
     */
    private static void assertLoggedOut(MainActivity activity, int liveBefore) throws IOException {
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof LoginView, 5000));
        assertNull(LocalStorage.getString(LoginView.USERNAME));
        assertNull(LocalStorage.getString(LoginView.PASSWORD));
        assertTrue(AppRun.settleUntil(() -> {
            try {
                // A failed control request counts as not yet, so polling goes on until the
                // deadline instead of throwing.
                return AppRun.liveSessions() == liveBefore - 1;
            } catch (IOException e) {
                return false;
            }
        }, 5000));
    }

    /** The ids of the shown Home row with that title, with each item's subscription flag; null without the row. */
    private static List<String> row(MainActivity activity, String title) {
        // rowItems gives null both when the row is missing and when it is not shown, so callers
        // can use null to test for an absent row.
        RecyclerView list = AppRun.rowItems(AppRun.navigationRoot(activity), title);
        if (list == null) {
            return null;
        }
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            JSONObject data = ((UIComponent) list.getChildAt(i)).getData();
            // Each entry joins the id with the issubscribed flag, so an item with id 42 and flag 1
            // becomes "42:1" and a list compare notices a change in either.
            items.add(data.optString("id") + ":" + data.optInt("issubscribed"));
        }
        return items;
    }

    @Test
    public void logOutFromSettingsEndsTheSessionAndForgetsTheCredentials() throws IOException {
        MainActivity activity = AppRun.signedIn("30001", "1111");
        // Waits until the first account's Home has both rows and more than one For you item, so
        // the list read next can be compared later.
        assertTrue(AppRun.settleUntil(() -> row(activity, "Continue watching") != null && row(activity, "For you").size() > 1, 15000));
        List<String> forYou = row(activity, "For you");
        // Read after Home has loaded, so the count includes this session.
        int live = AppRun.liveSessions();

        // Taps every shown MENU button in the navigation bar; the loop does not stop after the
        // first match.
        for (MenuImageButton button : AppRun.find(activity.mNavigationView.mNavigationBar, MenuImageButton.class)) {
            if (button.mIndex == NavigationBar.MENU && button.isShown()) {
                AppRun.tap(button);
            }
        }
        AppRun.tap(AppRun.labelled(activity.mMenuView, REDImageButton.class, "Settings"));
        AppRun.tap(AppRun.labelled(activity.mSettingsView, REDSelectableItem.class, "Log out"));

        assertLoggedOut(activity, live);

        // The next account's Home holds its own rows: no bookmarks, other recommendations.
        AppRun.signIn(activity, "IPTV account", "10003", "2468");
        // The second account must have no Continue watching row and a For you row that differs
        // from the first account's, compared item by item.
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView && row(activity, "Continue watching") == null
                && row(activity, "For you") != null && row(activity, "For you").size() > 1 && !forYou.equals(row(activity, "For you")), 30000));
    }

    @Test
    public void backAtHomeAsksFirstThenLogsOut() throws IOException {
        MainActivity activity = signedIn();
        int live = AppRun.liveSessions();

        // Back at Home does not log out at once: a question popup appears, and the username stays
        // stored until OK is tapped.
        activity.onBackPressed();
        AppRun.settle(500);
        PopupFactory.AskView ask = AppRun.find(PopupContainer.getInstance(), PopupFactory.AskView.class).get(0);
        assertNotNull(AppRun.labelled(ask, TextView.class, "Do you want to log out?"));
        assertEquals("10001", LocalStorage.getString(LoginView.USERNAME));
        AppRun.tap(AppRun.labelled(ask, REDButton.class, "OK"));

        assertLoggedOut(activity, live);
    }
}
