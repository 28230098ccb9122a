package qa.ooredoo.ooredootv.views.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.utils.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainActivity mActivity;

    private boolean homeShown() {
        return AppRun.settleUntil(() -> AppRun.navigationRoot(mActivity) instanceof HomeView, 30000);
    }

    @Test
    public void iptvAccountSignsInToHomeAndKeepsCredentials() {
        mActivity = AppRun.start();
        AppRun.signIn(mActivity, "IPTV account", "10001", "1234");

        assertTrue(homeShown());
        assertEquals("10001", LocalStorage.getString(LoginView.USERNAME));
        assertEquals("1234", LocalStorage.getString(LoginView.PASSWORD));
    }
}
