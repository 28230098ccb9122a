/*
 * Minimal AbstractPlayer subclass whose only override, open(url), calls the empty base open and
 * then writes a debug log entry tagged with its class name.
 */
package qa.ooredoo.ooredootv.middleware;

import android.content.Context;
import android.support.annotation.NonNull;

import qa.ooredoo.ooredootv.utils.Logger;

public class OpenPlayer extends AbstractPlayer {

    private String mDebugInstanceName = OpenPlayer.class.getName();

    public OpenPlayer(@NonNull Context context) {
        super(context);
    }

    @Override
    public void open(String url) {
        super.open(url);
        Logger.d(mDebugInstanceName, "alex");
    }
}
