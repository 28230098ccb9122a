/*
 * Handles uncaught exceptions by writing a plain-text crash report to a timestamped file under
 * Logger.CRASH_DIRECTORY_LOCATION. It then passes the same thread and throwable to the handler
 * that was the default when this object was constructed. The report holds the throwable's string
 * form and stack frames, followed by one level of cause if there is one. All of this runs
 * synchronously on the crashing thread before control moves to the previous handler.
 */
package qa.ooredoo.ooredootv.backend;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import qa.ooredoo.ooredootv.utils.Logger;

public class CrashExceptionLogger implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashExceptionLogger";
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Activity app = null;

    public CrashExceptionLogger(Activity app) {
        // The handler to forward to is read once, here. Crashes therefore go to whatever handler
        // was the default before this instance was installed, not to any handler set later.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.app = app;

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final StackTraceElement[] arr = e.getStackTrace();
        // The report is plain text with one frame per line, each indented four spaces, and dashed
        // lines between the sections.
        String report = e.toString() + "\n\n";
        report += "--------- Stack trace ---------\n\n";
        for (int i = 0; i < arr.length; i++) {
            report += "    " + arr[i].toString() + "\n";
        }
        report += "-------------------------------\n\n";

        // Append the cause and its stack trace, if there is one
        report += "--------- Cause ---------\n\n";
        // Only the direct cause is included; deeper causes are not walked. When the cause is null,
        // the Cause header and its closing line are still written around an empty section.
        Throwable cause = e.getCause();
        if (cause != null) {
            report += cause.toString() + "\n\n";
            final StackTraceElement[] arr2 = cause.getStackTrace();
            for (int i = 0; i < arr2.length; i++) {
                report += "    " + arr2[i].toString() + "\n";
            }
        }
        report += "-------------------------------\n\n";

        try {
            // check if sd Exists
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Logger.d(TAG, "No SDCARD");
            } else {
                File root = new File(Logger.CRASH_DIRECTORY_LOCATION);
                if (!root.exists()) {
                    root.mkdirs();
                }
            }

            // This is reached whether or not storage is mounted. If the directory cannot be used,
            // opening the stream throws FileNotFoundException, which is an IOException and is
            // caught below. The millisecond timestamp in the name keeps one crash from overwriting
            // an earlier file.
            File file = new File(Logger.CRASH_DIRECTORY_LOCATION, "Crash_" + System.currentTimeMillis()
                    + ".log");
            FileOutputStream trace = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset. The finally block closes the stream
                // even when the write throws.
                trace.write(report.getBytes());
            } finally {
                trace.close();
            }

        } catch (IOException ioe) {
            Log.e(TAG, "Error While writing log file", ioe);
            // Each path forwards to the captured handler exactly once: here after a failed write,
            // otherwise after the try block.
            defaultUEH.uncaughtException(t, e);
            return;
        }

         defaultUEH.uncaughtException(t, e);

    }
}
