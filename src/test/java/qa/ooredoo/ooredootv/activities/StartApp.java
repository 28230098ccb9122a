package qa.ooredoo.ooredootv.activities;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the program as its host starts it, with the navigation root
 * printed and a screenshot written to target/screenshots/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRun.start();
        System.out.println("Navigation root: " + AppRun.navigationRoot(activity).getClass().getName());
        File file = new File("target/screenshots/start.png");
        AppRun.screenshot(activity, file);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
