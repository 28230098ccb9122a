/*
 * Exercises the settings overlay that opens from Menu, then Settings, inside PopupContainer.
 * Parental control is switched with an admin PIN typed into PinCodePopup. The choice is kept as
 * "1" or "0" in the "parent_control" JSON in LocalStorage, under the current profile's id. While
 * it is on, opening a rated "For you" item asks for the PIN; while it is off, the item opens its
 * details. A wrong PIN leaves the stored value alone, and About shows the manifest's versionName.
 */
package qa.ooredoo.ooredootv.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDSelectableItem;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.common.PinCodePopup;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity mActivity;

    private void signIn(String account, String password) {
        // The activity is kept in a field, because openSettings and ratedMovie read it.
        mActivity = AppRun.signedIn(account, password);
    }

    /** The shown nav-bar button with that index under root. */
    private static MenuImageButton navButton(View root, int index) {
        // Both the index and visibility are checked, and the first match wins; null means no shown
        // button with that index exists under root.
        return AppRun.find(root, MenuImageButton.class).stream().filter(b -> b.mIndex == index && b.isShown()).findFirst().orElse(null);
    }

    /** Menu, then Settings: the overlay's settings screen. */
    private SettingsView openSettings() {
        // The root view of the navigation root is searched, so that a MENU button anywhere in the
        // window is found.
        AppRun.tap(navButton(AppRun.navigationRoot(mActivity).getRootView(), NavigationBar.MENU));
        AppRun.tap(AppRun.labelled(PopupContainer.getInstance(), REDImageButton.class, "Settings"));
        return AppRun.find(PopupContainer.getInstance(), SettingsView.class).get(0);
    }

    /** Taps a parental choice, types the PIN into the PIN popup and presses Done. */
    private static void chooseParental(SettingsView settings, String choice, String pin) {
        AppRun.tap(AppRun.labelled(settings, REDSelectableItem.class, choice));
        // The PIN popup is expected to be in the popup container right after the tap, and its
        // first EditText is the PIN field.
        EditText field = AppRun.find(AppRun.find(PopupContainer.getInstance(), PinCodePopup.class).get(0), EditText.class).get(0);
        field.setText(pin);
        // The IME Done action submits the PIN. The 500 ms settle lets the choice be stored before
        // parental() reads it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.settle(500);
    }

    /** The parental choice kept for the signed-in profile. */
    private static String parental() {
        // optString returns an empty string when this profile has no key, so "0" in a test means a
        // stored value and not a missing one.
        return JSONHelper.parse(LocalStorage.getString("parent_control")).optString(BackendProxy.getInstance().currentProfile.getId());
    }

    private static boolean pinAsked() {
        return !AppRun.find(PopupContainer.getInstance(), PinCodePopup.class).isEmpty();
    }

    /** Taps the first item of the Home "For you" row rated above the PG profile. */
    private void tapRatedMovie() {
        assertTrue(AppRun.settleUntil(() -> ratedMovie() != null, 10000));
        AppRun.tap(ratedMovie());
    }

    private UIComponent ratedMovie() {
        for (UniverseListCell row : AppRun.find(AppRun.navigationRoot(mActivity), UniverseListCell.class)) {
            if (AppRun.labelled(row, TextView.class, "For you") != null) {
                List<RecyclerView> lists = AppRun.find(row, RecyclerView.class);
                RecyclerView items = lists.get(lists.size() - 1);
                for (int i = 0; i < items.getChildCount(); i++) {
                    UIComponent item = (UIComponent) items.getChildAt(i);
                    // Cells with no data are skipped. A ratingid of 2 or more qualifies, while 1,
                    // or a missing rating read as 0, does not.
                    if (item.getData() != null && item.getData().optInt("ratingid") > 1) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void parentalControlTurnsOnAndOffWithTheAdminPinAndGatesRatedContent() {
        signIn("20001", "2468");
        SettingsView settings = openSettings();
        chooseParental(settings, "Yes", "1357");
        assertEquals("1", parental());
        AppRun.tap(navButton(settings.getRootView(), NavigationBar.CLOSE_BUTTON));

        tapRatedMovie();
        assertTrue(AppRun.settleUntil(SettingsTest::pinAsked, 5000));
        // Taps the first MenuImageButton inside the shown PIN popup.
        AppRun.tap(AppRun.find(AppRun.find(PopupContainer.getInstance(), PinCodePopup.class).get(0), MenuImageButton.class).get(0));

        chooseParental(openSettings(), "No", "1357");
        assertEquals("0", parental());
        // The first SettingsView's root view is the window root, so it still finds the shown close
        // button after the overlay was reopened.
        AppRun.tap(navButton(settings.getRootView(), NavigationBar.CLOSE_BUTTON));

        tapRatedMovie();
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(mActivity) instanceof ContentDetailsView, 10000));
    }

    @Test
    public void wrongPinLeavesParentalControlAsItWas() {
        signIn("20001", "2468");
        SettingsView settings = openSettings();
        // Before any change, this profile's stored choice is "0".
        assertEquals("0", parental());

        chooseParental(settings, "Yes", "9999");
        assertEquals("0", parental());
        // After the wrong PIN, no PIN popup remains in the popup container.
        assertFalse(pinAsked());
    }

    @Test
    public void aboutShowsTheVersionFromTheManifest() throws Exception {
        signIn("10001", "1234");
        AppRun.tap(AppRun.labelled(openSettings(), REDSelectableItem.class, "About"));

        AboutView about = AppRun.find(PopupContainer.getInstance(), AboutView.class).get(0);
        // The version is read from the package manager at run time, so the label must equal
        // "Version " followed by that exact string.
        String version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        assertNotNull(AppRun.labelled(about, TextView.class, "About"));
        assertNotNull(AppRun.labelled(about, TextView.class, "Version " + version));
    }
}
