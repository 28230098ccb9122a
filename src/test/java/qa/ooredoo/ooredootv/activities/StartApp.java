package qa.ooredoo.ooredootv.activities;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.views.universe.LoginView;

/**
 * The start command (see README): the program as its host starts it, against the stand-in
 * backend, with the navigation root printed and a screenshot written to
 * target/screenshots/start.png. Given -Daccount= and -Dpassword=, it first signs in with that
 * IPTV account as a person would; given -Dbox=<friendly name>[,...], set-top box stand-ins
 * answer the app's box search and it waits for home mode. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String box = System.getProperty("box");
        if (box != null) {
            AppRun.box(box.split(","));
        }
        MainActivity activity = AppRun.start();
        String account = System.getProperty("account");
        if (account != null) {
            AppRun.signIn(activity, "IPTV account", account, System.getProperty("password", ""));
            AppRun.settleUntil(() -> !(AppRun.navigationRoot(activity) instanceof LoginView), 30000);
            AppRun.settle(3000);
            if (box != null) {
                AppRun.settleUntil(() -> D.CONNECTED_TO_BOX, 15000);
            }
        }
        System.out.println("Navigation root: " + AppRun.navigationRoot(activity).getClass().getName() + (D.CONNECTED_TO_BOX ? " (home mode)" : ""));
        File file = new File(System.getProperty("build.dir", "target"), "screenshots/start.png");
        AppRun.screenshot(activity, file);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
