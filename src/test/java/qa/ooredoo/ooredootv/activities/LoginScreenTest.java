/*
 * Checks that a fresh start through AppRun lands on a visible login screen with exactly two
 * rounded text fields and, as its first REDButton, a button labelled Sign in.
 */
package qa.ooredoo.ooredootv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.RoundedEditText;
import qa.ooredoo.ooredootv.views.universe.LoginView;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void startShowsLoginWithFieldsAndSignInButton() {
        MainActivity activity = AppRun.start();

        assertTrue(AppRun.navigationRoot(activity) instanceof LoginView);
        LoginView login = (LoginView) AppRun.navigationRoot(activity);
        assertTrue(login.isShown());
        assertEquals(2, AppRun.find(login, RoundedEditText.class).size());
        // find lists views in drawing order, so get(0) is the same button that AppRun.signIn
        // presses.
        REDButton signIn = AppRun.find(login, REDButton.class).get(0);
        assertEquals("Sign in", signIn.getLabel().getText().toString());
    }
}
