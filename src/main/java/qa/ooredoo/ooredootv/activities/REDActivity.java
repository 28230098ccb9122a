package qa.ooredoo.ooredootv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.backend.CrashExceptionLogger;
import qa.ooredoo.ooredootv.components.UIComponent;

/**
 * Base activity. Its content view is the single FrameLayout mView that every screen is added to.
 */
public class REDActivity extends Activity {

    protected FrameLayout mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionLogger)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionLogger(this));
        }
        UIComponent.mActivity = this;

        mView = new FrameLayout(this);
        setContentView(mView);
    }

    /**
     * Releases what the activity holds. Subclasses call it once from onDestroy. Public, as the
     * platform's Context declares a public destroy() of its own.
     */
    public void destroy() {
    }
}
