package qa.ooredoo.ooredootv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import qa.ooredoo.ooredootv.REDStrokeButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;

@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {

    private static final String FAQS = "https://www.operator.example/portal/faqs?cat=1374098753518";
    private static final String SELFCARE = "https://www.operator.example/selfcare/#/login/en";

    @Test
    public void forgotPasswordAndNeedHelpOpenTheirPageInTheBrowser() {
        MainActivity activity = AppRun.start();
        // A browser on the device: the app starts the page only when some activity takes it.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        ShadowActivity shadow = shadowOf(activity);
        View login = AppRun.navigationRoot(activity);

        // Operator account, the method shown first.
        assertOpens(FAQS, shadow, AppRun.labelled(login, REDSimpleButton.class, "Forgot your password?"));
        assertOpens(FAQS, shadow, AppRun.labelled(login, REDSimpleButton.class, "Need help?"));

        // IPTV account: its own page for the password; Need help is greyed out.
        AppRun.tap(AppRun.labelled(login, REDStrokeButton.class, "IPTV account"));
        assertOpens(SELFCARE, shadow, AppRun.labelled(login, REDSimpleButton.class, "Forgot your password?"));
        AppRun.tap(AppRun.labelled(login, REDSimpleButton.class, "Need help?"));
        assertNull(shadow.getNextStartedActivity());
    }

    /** The tap starts the browser on the url (the last started activity; earlier ones are dropped). */
    private static void assertOpens(String url, ShadowActivity shadow, View button) {
        AppRun.tap(button);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        shadow.clearNextStartedActivities();
    }
}
