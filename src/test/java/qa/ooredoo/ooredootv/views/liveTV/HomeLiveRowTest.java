/*
 * Covers two behaviours of the Home screen's "Live TV" row. First, tapping its second cell opens
 * LiveTVView with that very cell's data as the selected channel. Second, a second AppRun.start,
 * with a sign-in already held, leaves the channels manager with as many channels as after the
 * first start. row() locates the row by a TextView title inside any UniverseListCell under the
 * navigation root.
 */
package qa.ooredoo.ooredootv.views.liveTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.universe.UniverseListCell;
import qa.ooredoo.ooredootv.views.universe.HomeView;

@RunWith(RobolectricTestRunner.class)
public class HomeLiveRowTest {

    /** The item list (the innermost RecyclerView) of the Home row with that title, once it is there. */
    private static RecyclerView row(MainActivity activity, String title) {
        // The first row whose labels include the title wins. null means no such row is laid out
        // yet, so callers poll until the result is non-null.
        for (UniverseListCell row : AppRun.find(AppRun.navigationRoot(activity), UniverseListCell.class)) {
            for (TextView label : AppRun.find(row, TextView.class)) {
                if (label.getText().toString().equals(title)) {
                    List<RecyclerView> lists = AppRun.find(row, RecyclerView.class);
                    // The last RecyclerView that AppRun.find returns within the row is taken as
                    // its item list.
                    return lists.get(lists.size() - 1);
                }
            }
        }
        return null;
    }

    @Test
    public void tappingALiveTvItemOpensThatChannel() {
        final MainActivity activity = AppRun.start();
        AppRun.signIn(activity, "IPTV account", "10001", "1234");
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000));

        // More than one child is needed because the cell at index 1 is the one tapped.
        assertTrue(AppRun.settleUntil(() -> row(activity, "Live TV") != null && row(activity, "Live TV").getChildCount() > 1, 10000));
        RecyclerView list = row(activity, "Live TV");
        UIComponent second = (UIComponent) list.getChildAt(1);
        AppRun.tap(second);

        assertTrue(AppRun.settleUntil(() -> AppRun.currentView(activity) instanceof LiveTVView, 10000));
        // assertSame requires the very same data object that the tapped cell holds, not just an
        // equal one.
        assertSame(second.getData(), ((LiveTVView) AppRun.currentView(activity)).mSelectedChannel);
    }

    @Test
    public void theNextStartKeepsEachChannelOnce() {
        final MainActivity first = AppRun.signedIn("10001", "1234");
        assertTrue(AppRun.settleUntil(() -> row(first, "Live TV") != null && row(first, "Live TV").getChildCount() > 1, 10000));
        // This counts the list that the BackendProxy singleton holds after the first start. The
        // second start below runs in the same process against the same singleton, so a reload that
        // appended channels instead of replacing them would raise the count.
        int channels = BackendProxy.getInstance().mChannelsManager.getAllChannelsList().length();

        final MainActivity second = AppRun.start();
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(second) instanceof HomeView, 30000));
        assertTrue(AppRun.settleUntil(() -> row(second, "Live TV") != null && row(second, "Live TV").getChildCount() > 1, 10000));
        assertEquals(channels, BackendProxy.getInstance().mChannelsManager.getAllChannelsList().length());
    }
}
