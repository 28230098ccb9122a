/*
 * Signs in and then fakes the loss and return of the active network. It does this by setting
 * Robolectric's ConnectivityManager shadow and sending CONNECTIVITY_ACTION, since the app only
 * learns of the change through that broadcast. While offline, exactly one visible "No network
 * connection." label must appear. Once the network is back, Home must still be the navigation root
 * and the stored username must still name the signed-in account.
 */
package qa.ooredoo.ooredootv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.views.universe.HomeView;
import qa.ooredoo.ooredootv.views.universe.LoginView;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /** The host's side: the active network goes or comes, and the system says so. */
    private static void network(MainActivity activity, boolean connected) {
        // A null active NetworkInfo stands for "no network"; a connected Wi-Fi NetworkInfo stands
        // for its return.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // Changing the shadow alone notifies no one. Receivers only react to this broadcast.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static int missingNetworkShown(MainActivity activity) {
        // Only shown TextViews with exactly this text are counted. Checking for a count of 1
        // therefore fails both when the message is missing and when it appears twice.
        return (int) AppRun.find(activity.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.isShown() && t.getText().toString().equals("No network connection.")).count();
    }

    @Test
    public void lostNetworkShowsMissingNetworkAndTheSignedInScreenGoesOnWhenItComesBack() {
        MainActivity activity = AppRun.start();
        AppRun.signIn(activity, "IPTV account", "10001", "1234");
        assertTrue(AppRun.settleUntil(() -> AppRun.navigationRoot(activity) instanceof HomeView, 30000));

        network(activity, false);
        assertTrue(AppRun.settleUntil(() -> missingNetworkShown(activity) == 1, 10000));

        network(activity, true);
        // This is a fixed wait rather than a condition, because what is being checked is that
        // nothing changes, such as a fall back to the login screen, during those 6 s.
        AppRun.settle(6000);
        assertTrue(AppRun.navigationRoot(activity) instanceof HomeView);
        // The username under LoginView.USERNAME still holding "10001" shows that losing the
        // network did not clear the session.
        assertEquals("10001", LocalStorage.getString(LoginView.USERNAME));
    }
}
