package qa.ooredoo.ooredootv.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.navigation.NavigationBar;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.player.LiveBottomOverlay;
import qa.ooredoo.ooredootv.player.PlayerChannelsList;
import qa.ooredoo.ooredootv.player.PlayerOverlay;
import qa.ooredoo.ooredootv.player.REDLivePlayer;
import qa.ooredoo.ooredootv.player.REDPlayer;
import qa.ooredoo.ooredootv.views.MenuView;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;
import qa.ooredoo.ooredootv.views.universe.HomeView;

/** Playback through the app's player, from the start, signed in, as a person drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private static MainActivity signedIn(String account, String password) {
        MainActivity activity = AppRun.start();
        AppRun.signIn(activity, "IPTV account", account, password);
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000));
        return activity;
    }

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
        return ((SquadeoPlayer) player.mPlayer).mSquadeoPlayer.getCurrentPosition();
    }

    private static void assertPlays(REDPlayer player, String url) {
        assertTrue(AppRun.settleUntil(() -> player.getState() == AbstractPlayer.PlayerState.PLAYING
                && url.equals(((SquadeoPlayer) player.mPlayer).mPlayURL), 15000));
        long first = position(player);
        assertTrue(AppRun.settleUntil(() -> position(player) > first, 5000));
    }

    private static boolean shows(View root, String text) {
        return AppRun.labelled(root, View.class, text) != null;
    }

    @Test
    public void liveTvPlaysTheTappedChannelZapsAndGoesFullScreen() {
        MainActivity activity = signedIn("10001", "1234");
        openMenuItem(activity, "On the go");
        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof LiveTVView, 10000));
        LiveTVView live = (LiveTVView) AppRun.currentView(activity);
        REDLivePlayer player = REDLivePlayer.getInstance(activity);
        RecyclerView channels = null;
        for (RecyclerView list : AppRun.find(live, RecyclerView.class)) {
            channels = list.getParent() == live ? list : channels;
        }
        final RecyclerView list = channels;
        assertTrue(AppRun.settleUntil(() -> list.getChildCount() > 1, 10000));

        ContentModel channel = new ContentModel();
        channel.data = ((UIComponent) list.getChildAt(1)).getData();
        AppRun.tap(list.getChildAt(1));
        assertPlays(player, channel.data.optString("playurl"));
        View container = (View) player.getParent();
        assertTrue(shows(AppRun.find(container, LiveBottomOverlay.class).get(0), channel.getCurrentProgram().optString("name")));

        // The screen is held in portrait for a few seconds after the view opens.
        assertTrue(AppRun.settleUntil(() -> activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, 10000));
        AppRun.rotate("land");
        assertEquals(View.GONE, list.getVisibility());
        PlayerOverlay overlay = AppRun.find(player, PlayerOverlay.class).get(0);
        assertTrue(overlay.isShown() && shows(overlay, channel.getChannelName()));

        AppRun.tap(overlay.mMiddleOverlay.mToggleChannelsList);
        RecyclerView zapList = AppRun.find(AppRun.find(container, PlayerChannelsList.class).get(0), RecyclerView.class).get(0);
        assertTrue(AppRun.settleUntil(() -> zapList.isShown() && zapList.getChildCount() > 2, 10000));
        JSONObject other = ((UIComponent) zapList.getChildAt(2)).getData();
        AppRun.tap(zapList.getChildAt(2));
        assertPlays(player, other.optString("playurl"));

        AppRun.rotate("port");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(player.isPlaying());
    }
}
