/*
 * An image button that reports touch down and touch up to an optional delegate. Each event runs
 * the base handling first; with no delegate set, only the base behavior runs.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.support.annotation.NonNull;

import qa.ooredoo.ooredootv.components.MenuImageButton;

public class PlayerButton extends MenuImageButton {

    public TouchDelegate mDelegate;

    public interface TouchDelegate {
        void onTouchDown();
        void onTouchUp();
    }

    public PlayerButton(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onTouchUp() {
        super.onTouchUp();
        if (mDelegate != null) mDelegate.onTouchUp();
    }

    @Override
    protected void onTouchDown() {
        super.onTouchDown();
        if (mDelegate != null) mDelegate.onTouchDown();
    }
}
