/*
 * Drives remote control and home mode against BoxStandIn devices that AppRun.box starts under room
 * names; after each test AppRun.noBox is called. Box discovery happens when the app resumes
 * (AppRun.leaveAndReturn): a found box sets D.CONNECTED_TO_BOX and shows the navigation bar's RCU
 * button, and a box that has stopped is dropped on the next resume. Remote keys arrive at the
 * chosen room's box as "X_CTC_RemoteKey <code>" entries in box.received(room) and nowhere else.
 * The remaining tests cover the room picker, a device search with no box, and the home-mode prompt
 * on Live TV, which leads to casting a channel as a key.
 */
package qa.ooredoo.ooredootv.views.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.livetv.LiveTvCellWrapper;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.views.box.BoxLiveTVView;
import qa.ooredoo.ooredootv.views.contentDetails.ContentDetailsView;
import qa.ooredoo.ooredootv.views.box.BoxProgramGuideView;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.remote.components.DevicesContainer;
import qa.ooredoo.ooredootv.views.remote.components.MiddleBottomBar;
import qa.ooredoo.ooredootv.views.remote.components.RemoteMainMenu;
import qa.ooredoo.ooredootv.views.remote.components.RemotePlayerBarControl;
import qa.ooredoo.ooredootv.views.remote.components.RemoteVolumeBar;
import qa.ooredoo.ooredootv.views.universe.epg.GuideView;
import standin.BoxStandIn;

/** Remote control and home mode against the set-top box stand-in of stubs/box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class RemoteTest {

    @After
    public void switchTheBoxesOff() {
        AppRun.noBox();
    }

    private static MainActivity signedIn() {
        return AppRun.signedIn("10001", "1234");
    }

    private static View window(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Returns the first button with that mIndex whether it is shown or not, or null. Visibility is
     * left to the caller, which is how the tests can assert that the RCU button is hidden.
     */
    private static MenuImageButton navButton(MainActivity activity, int index) {
        for (MenuImageButton button : AppRun.find(window(activity), MenuImageButton.class)) {
            if (button.mIndex == index) {
                return button;
            }
        }
        return null;
    }

    /**
     * Each call taps the MENU button first, so it opens the menu every time before looking up the
     * entry by its label.
     */
    private static REDImageButton menuItem(MainActivity activity, String label) {
        AppRun.tap(navButton(activity, NavigationBar.MENU));
        return AppRun.labelled(window(activity), REDImageButton.class, label);
    }

    /** Taps each key, waiting for the box of that room to receive it before the next. */
    private static void press(BoxStandIn box, int room, View... keys) {
        for (View key : keys) {
            // The count is taken before the tap, and the wait ends once the room's list has grown.
            // Keys are therefore sent strictly one after another and the received order matches
            // the tap order; each key gets up to 5 s.
            int before = box.received(room).size();
            AppRun.tap(key);
            assertTrue(AppRun.settleUntil(() -> box.received(room).size() > before, 5000));
        }
    }

    @Test
    public void aBoxFoundOnResumeSwitchesToHomeModeAndIsDroppedWhenItStopsAnswering() throws Exception {
        MainActivity activity = signedIn();
        AppRun.tap(menuItem(activity, "On demand"));
        assertTrue(AppRun.settleUntil(() -> !AppRun.find(AppRun.navigationRoot(activity), UniverseListCell.class).isEmpty(), 10000));
        // The last RecyclerView of the first UniverseListCell is the item list whose first cell
        // opens a content details screen.
        List<RecyclerView> rows = AppRun.find(AppRun.find(AppRun.navigationRoot(activity), UniverseListCell.class).get(0), RecyclerView.class);
        assertTrue(AppRun.settleUntil(() -> rows.get(rows.size() - 1).getChildCount() > 0, 10000));
        AppRun.tap(rows.get(rows.size() - 1).getChildAt(0));
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof ContentDetailsView, 10000));
        // No box has been found yet, so the RCU button stays hidden.
        assertFalse(navButton(activity, NavigationBar.RCU_BUTTON).isShown());

        // The box is started while the app runs, but it is only looked for on resume, which is why
        // the app is left and returned to.
        BoxStandIn box = AppRun.box("SWDMR Living room");
        AppRun.leaveAndReturn();
        assertTrue(AppRun.settleUntil(() -> D.CONNECTED_TO_BOX, 15000));
        assertNotNull(AppRun.labelled(window(activity), TextView.class, "You are now in home mode."));
        assertTrue(navButton(activity, NavigationBar.RCU_BUTTON).isShown());

        // After the box stops, the next resume must drop it, which hides the RCU button again.
        box.stop();
        AppRun.leaveAndReturn();
        assertTrue(AppRun.settleUntil(() -> !navButton(activity, NavigationBar.RCU_BUTTON).isShown(), 10000));
    }

    @Test
    public void eachRemoteKeyReachesTheBoxOfTheChosenRoom() throws Exception {
        // Two boxes give two received lists, index 0 and index 1.
        BoxStandIn box = AppRun.box("SWDMR Living room", "SWDMR Bedroom");
        MainActivity activity = signedIn();
        assertTrue(AppRun.settleUntil(() -> navButton(activity, NavigationBar.RCU_BUTTON).isShown(), 15000));
        AppRun.tap(navButton(activity, NavigationBar.RCU_BUTTON));
        RemoteView remote = (RemoteView) AppRun.currentView(activity);

        // The room button, labelled "Room 1" while the first room is chosen, opens the
        // DevicesContainer picker in the popup container.
        AppRun.tap(AppRun.labelled(remote, REDButton.class, "Room 1"));
        DevicesContainer rooms = AppRun.find(PopupContainer.getInstance(), DevicesContainer.class).get(0);
        DevicesContainer.DeviceCell second = AppRun.labelled(rooms, DevicesContainer.DeviceCell.class, "Room 2");
        AppRun.tap(second);
        AppRun.tap(AppRun.labelled(rooms, REDSimpleButton.class, "OK"));
        assertNotNull(AppRun.labelled(remote, REDButton.class, "Room 2"));
        // The received list to check depends on which box the picker showed second. If its id is
        // "SWDMR Bedroom", the second name passed to AppRun.box, the index is 1; otherwise it is
        // 0.
        int room = second.getData().optString("id").equals("SWDMR Bedroom") ? 1 : 0;

        // The circle's keys in drawing order: up, OK, left, right, down.
        List<MenuImageButton> pad = AppRun.find(AppRun.find(remote, RemoteMainMenu.RemoteCircularMenu.class).get(0), MenuImageButton.class);
        // The volume, player and bottom bars expose their buttons as fields, which are tapped
        // directly.
        RemoteVolumeBar volume = AppRun.find(remote, RemoteVolumeBar.class).get(0);
        RemotePlayerBarControl player = AppRun.find(remote, RemotePlayerBarControl.class).get(0);
        MiddleBottomBar bottom = AppRun.find(remote, MiddleBottomBar.class).get(0);
        // Pad indices 0, 2, 3, 4, 1 give up, left, right, down, OK in drawing order, which matches
        // the first five entries of the expected list.
        press(box, room, pad.get(0), pad.get(2), pad.get(3), pad.get(4), pad.get(1), bottom.mBackButton,
                volume.mVolumeUp, volume.mVolumeDown, player.mPlayPauseButton, player.mFastForwardButton);
        // The expected list has no entry for the number button itself, so it is tapped without
        // waiting for the box. It opens the keypad popup from which "7" is taken.
        AppRun.tap(bottom.mNumButton);
        press(box, room, AppRun.labelled(PopupContainer.getInstance(), MenuImageButton.class, "7"));

        List<String> expected = Arrays.asList(D.remoteKeys.UP_KEY, D.remoteKeys.LEFT_KEY, D.remoteKeys.RIGHT_KEY, D.remoteKeys.DOWN_KEY,
                D.remoteKeys.OK_KEY, D.remoteKeys.BACK_KEY, D.remoteKeys.VOLUME_UP_KEY, D.remoteKeys.VOLUME_DOWN_KEY,
                D.remoteKeys.PAUSEPLAY_KEY, D.remoteKeys.FFWD_KEY, D.remoteKeys.SEVEN_KEY);
        // Each expected code gains the message prefix the box records, for example the entry for
        // SEVEN_KEY becomes "X_CTC_RemoteKey " followed by that code.
        expected.replaceAll(code -> "X_CTC_RemoteKey " + code);
        assertEquals(expected, box.received(room));
        // 1 - room gives the other box's index, for example 0 when room is 1. That box must have
        // received nothing.
        assertTrue(box.received(1 - room).isEmpty());
    }

    @Test
    public void withOneBoxTheRoomButtonOpensTheRoomPicker() throws Exception {
        AppRun.box("SWDMR Living room");
        MainActivity activity = signedIn();
        assertTrue(AppRun.settleUntil(() -> navButton(activity, NavigationBar.RCU_BUTTON).isShown(), 15000));
        AppRun.tap(navButton(activity, NavigationBar.RCU_BUTTON));
        RemoteView remote = (RemoteView) AppRun.currentView(activity);
        AppRun.tap(AppRun.labelled(remote, REDButton.class, "Room 1"));
        // Even with a single box, the room button opens a picker, and exactly one DevicesContainer
        // is shown.
        assertEquals(1, AppRun.find(PopupContainer.getInstance(), DevicesContainer.class).size());
    }

    @Test
    public void withNoBoxTheRemoteOffersANewSearch() throws Exception {
        MainActivity activity = signedIn();
        // The box search that signing in starts is over after its 4 s.
        AppRun.settleUntil(() -> false, 5000);
        // Tapping "You are" sets D.CONNECTED_TO_BOX even though no box was found, and that is what
        // lets "Remote control" open RemoteView. The last test shows the same entry switching it
        // off again.
        AppRun.tap(menuItem(activity, "You are"));
        assertTrue(D.CONNECTED_TO_BOX);
        AppRun.tap(menuItem(activity, "Remote control"));
        RemoteView remote = (RemoteView) AppRun.navigationRoot(activity);

        AppRun.tap(AppRun.labelled(remote, REDButton.class, "Search for devices"));
        AppRun.tap(AppRun.labelled(PopupContainer.getInstance(), REDButton.class, "OK"));
        // With no box running, the search confirmed with OK ends in the "No TV box found nearby."
        // popup within 15 s.
        assertTrue(AppRun.settleUntil(() -> AppRun.labelled(PopupContainer.getInstance(), TextView.class, "No TV box found nearby.") != null, 15000));

        // The box only starts after the first search has failed.
        AppRun.box("SWDMR Living room");
        AppRun.tap(AppRun.labelled(PopupContainer.getInstance(), REDButton.class, "OK"));
        AppRun.tap(AppRun.labelled(remote, REDButton.class, "Search for devices"));
        // "No rooms found." is checked right after the tap, with no wait. The box then appears as
        // "Room 1" within 15 s once the popup is dismissed.
        assertNotNull(AppRun.labelled(PopupContainer.getInstance(), TextView.class, "No rooms found."));
        AppRun.tap(AppRun.labelled(PopupContainer.getInstance(), REDButton.class, "OK"));
        assertTrue(AppRun.settleUntil(() -> AppRun.labelled(remote, REDButton.class, "Room 1") != null, 15000));
    }

    @Test
    public void homeModeIsOfferedOnLiveTvOpensTheBoxViewsAndSendsTheChosenChannelToTheBox() throws Exception {
        MainActivity activity = signedIn();
        AppRun.tap(menuItem(activity, "On the go"));
        // The exact class is compared, so a box variant of the Live TV view in its place would
        // fail the check.
        assertEquals(LiveTVView.class, AppRun.navigationRoot(activity).getClass());
        BoxStandIn box = AppRun.box("SWDMR Living room");
        AppRun.leaveAndReturn();
        assertTrue(AppRun.settleUntil(() -> AppRun.labelled(PopupContainer.getInstance(), TextView.class,
                "A TV box was found on your network. Switch to home mode?") != null, 15000));
        // Accepting the prompt swaps the navigation root for BoxLiveTVView.
        AppRun.tap(AppRun.labelled(PopupContainer.getInstance(), REDButton.class, "Yes"));

        View live = AppRun.navigationRoot(activity);
        assertTrue(live instanceof BoxLiveTVView);
        assertTrue(AppRun.settleUntil(() -> AppRun.labelled(live, LiveTvCellWrapper.class, "3. Sports Two") != null, 10000));
        AppRun.tap(AppRun.labelled(live, LiveTvCellWrapper.class, "3. Sports Two"));
        // After choosing "3. Sports Two", the cast button sends the channel's number as a single
        // key. Room 0's list must then equal exactly that one entry, for THREE_KEY.
        AppRun.tap(navButton(activity, NavigationBar.CAST_BUTTON));
        assertTrue(AppRun.settleUntil(() -> box.received(0).equals(Arrays.asList("X_CTC_RemoteKey " + D.remoteKeys.THREE_KEY)), 5000));

        AppRun.tap(menuItem(activity, "TV guide"));
        // While in home mode the TV guide opens as BoxProgramGuideView. After "You are" turns home
        // mode off, it is the plain GuideView, compared by exact class.
        assertTrue(AppRun.navigationRoot(activity) instanceof BoxProgramGuideView);
        AppRun.tap(menuItem(activity, "You are"));
        assertFalse(D.CONNECTED_TO_BOX);
        assertEquals(GuideView.class, AppRun.navigationRoot(activity).getClass());
    }
}
