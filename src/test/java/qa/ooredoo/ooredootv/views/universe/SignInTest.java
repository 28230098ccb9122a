/*
 * Robolectric tests that drive sign-in through a started MainActivity using AppRun helpers, then
 * check the navigation root, message popups, the values kept in LocalStorage and the state the
 * test server reports through AppRun.control. Each test calls AppRun.start() first and keeps the
 * activity in mActivity, which the private helpers read, so no helper may run before it. Waiting
 * is done by polling AppRun.settleUntil with a timeout, and every helper that waits returns or
 * asserts on the outcome so a missing screen fails the test.
 */
package qa.ooredoo.ooredootv.views.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.activities.AppRun;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.middleware.REDDevice;
import qa.ooredoo.ooredootv.utils.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Assigned at the top of each test; homeShown and the navigation checks read it, so it is null
     * until AppRun.start() has run.
     */
    private MainActivity mActivity;

    private boolean homeShown() {
        // True once the navigation root becomes a HomeView, false if the 30000 timeout passes
        // first.
        return AppRun.settleUntil(() -> AppRun.navigationRoot(mActivity) instanceof HomeView, 30000);
    }

    /** The shown view of the type in the popups that holds the text (any, for null). */
    private <T extends View> T popup(Class<T> type, String text) {
        // The first shown match in AppRun.find's order wins; a null text skips the text check.
        for (T view : AppRun.find(PopupContainer.getInstance(), type)) {
            // Matching is exact string equality against any TextView inside the candidate, so a
            // popup whose text differs only in punctuation is not found.
            if (view.isShown() && (text == null || AppRun.find(view, TextView.class).stream().anyMatch(t -> t.getText().toString().equals(text)))) {
                return view;
            }
        }
        return null;
    }

    /** Waits for a message popup with the text and closes it with its OK button. */
    private boolean messageShown(String text) {
        // Returns false rather than asserting so the caller's assertTrue reports the failure at
        // the calling step.
        if (!AppRun.settleUntil(() -> popup(PopupFactory.PopupView.class, text) != null, 30000)) {
            return false;
        }
        // The popup is looked up again here because the one found inside the polling lambda is not
        // kept.
        tapButton(popup(PopupFactory.PopupView.class, text), "OK");
        // Waiting for the popup to disappear ensures the OK tap closed it before the next sign-in
        // attempt or root check.
        return AppRun.settleUntil(() -> popup(PopupFactory.PopupView.class, text) == null, 5000);
    }

    private void tapButton(View parent, String label) {
        // Every button with exactly that label is tapped, not only the first; with no match
        // nothing is tapped.
        for (REDButton button : AppRun.find(parent, REDButton.class)) {
            if (button.getLabel().getText().toString().equals(label)) {
                AppRun.tap(button);
            }
        }
    }

    /** Waits for the PIN popup and reads the PIN the stand-in sent to the number. */
    private String sentPin() throws IOException {
        // Waiting for the PIN popup first means the PIN request has been made before the server is
        // asked what it sent.
        assertTrue(AppRun.settleUntil(() -> popup(PopupFactory.VerifyPinPopup.class, null) != null, 30000));
        return AppRun.control("pin?msisdn=55500001");
    }

    /** Types the PIN into the PIN popup and presses its confirm button. */
    private void confirmPin(String pin) {
        PopupFactory.VerifyPinPopup popup = popup(PopupFactory.VerifyPinPopup.class, null);
        // The first EditText inside the PIN popup is taken as the PIN field.
        AppRun.find(popup, EditText.class).get(0).setText(pin);
        tapButton(popup, "CONFIRM");
    }

    @Test
    public void iptvAccountSignsInToHomeAndKeepsCredentials() {
        mActivity = AppRun.start();
        AppRun.signIn(mActivity, "IPTV account", "10001", "1234");

        assertTrue(homeShown());
        // After a successful sign-in the typed credentials are what LocalStorage holds.
        assertEquals("10001", LocalStorage.getString(LoginView.USERNAME));
        assertEquals("1234", LocalStorage.getString(LoginView.PASSWORD));
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsInvalidUsernameOrPassword() {
        mActivity = AppRun.start();
        AppRun.signIn(mActivity, "IPTV account", "10001", "9999");
        // Closing this message is required before the next signIn, since messageShown waits for
        // the popup to go away.
        assertTrue(messageShown("Invalid username or password."));

        // This attempt passes null as the account type and an empty password, and must fail with
        // the same message.
        AppRun.signIn(mActivity, null, "10001", "");
        assertTrue(messageShown("Invalid username or password."));
        // Both failed attempts must leave the login screen as the navigation root.
        assertTrue(AppRun.navigationRoot(mActivity) instanceof LoginView);
    }

    @Test
    public void accountAtDeviceLimitReplacesOldestDeviceAndSignsIn() throws Exception {
        mActivity = AppRun.start();
        AppRun.signIn(mActivity, "IPTV account", "10002", "5678");

        assertTrue(homeShown());
        // The log is read from the directory in the build.dir system property, or "target" when it
        // is unset.
        String log = Files.readString(new File(System.getProperty("build.dir", "target"), "standin/standin.log").toPath());
        // Both the device-list request and the replace request must have reached the server during
        // this sign-in.
        assertTrue(log.contains("/JSON/GetDeviceList") && log.contains("/JSON/ReplaceDevice"));
        // The oldest device gave its place to this one, under the id its Authenticate sent.
        assertEquals("DEV-10002-B," + REDDevice.getInstance().getDeviceMac(), AppRun.control("devices?userid=10002"));
    }

    @Test
    public void operatorAccountSignsInWithItsIptvAccount() {
        mActivity = AppRun.start();
        AppRun.signIn(mActivity, null, "opuser", "oppass1");

        assertTrue(homeShown());
        // The stored username is the IPTV account the operator credentials resolved to, not the
        // typed "opuser".
        assertEquals("30001", LocalStorage.getString(LoginView.USERNAME));
    }

    @Test
    public void mobileNumberWrongPinIsRefusedAndIssuedPinSignsIn() throws Exception {
        mActivity = AppRun.start();
        AppRun.signIn(mActivity, "Mobile number", "55500001", "");
        // Picks a PIN that surely differs from the sent one: "1111" when the server sent "0000",
        // otherwise "0000".
        confirmPin(sentPin().equals("0000") ? "1111" : "0000");
        assertTrue(messageShown("The PIN is not correct."));

        // The first REDButton on the navigation root starts the mobile-number attempt again, so
        // sentPin below waits for a fresh PIN popup.
        AppRun.tap(AppRun.find(AppRun.navigationRoot(mActivity), REDButton.class).get(0));
        confirmPin(sentPin());
        assertTrue(homeShown());
        // A mobile-number sign-in stores the IPTV account behind the number as the username.
        assertEquals("30001", LocalStorage.getString(LoginView.USERNAME));
    }
}
