/*
 * Mirrors messages to the Android log and also buffers formatted copies, which are appended in
 * batches to a log file on external storage. initLogger prepares the folder, keeps only the file
 * recorded as latest in LocalStorage, records its name as the previous log and starts a new
 * timestamped file whose name becomes the new latest. The level methods feed one synchronized
 * buffer; at 40 lines it is handed to a background task that appends it to the current file, and a
 * fresh list replaces it. LocalStorage must be initialized before initLogger.
 */
package qa.ooredoo.ooredootv.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logger {

    /**
     * Checked by every level method; when false, messages reach neither the Android log nor the
     * buffer.
     */
    public static boolean ENABLE_LOGS = true;
    /**
     * Lines are written only in batches of this size, so up to 39 lines still in the buffer are
     * not on disk.
     */
    private static final int MAX_BUFFER_SIZE = 40;
    public static final String LOG_DIRECTORY_LOCATION = Environment.getExternalStorageDirectory().getPath() + File.separator + "ooredoo" + File.separator + "LOG" + File.separator;
    public static final String CRASH_DIRECTORY_LOCATION = Environment.getExternalStorageDirectory().getPath() + File.separator + "ooredoo" + File.separator + "CRASH" + File.separator;
    private static final String LATEST_LOG_KEY = "LatestLogFileName";
    private static final String PREVIOUS_LOG_KEY = "PreviousLogFileName";
    private static List<String> logBuffer = new ArrayList<>();
    /**
     * SimpleDateFormat is not thread-safe; it is only reached through generateLogText, which runs
     * inside the synchronized sendToLogFile.
     */
    private static final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    /**
     * At most two files survive: last run's latest and the new one. With a.log and b.log present
     * and b.log stored as latest, a.log is deleted, previous becomes b.log and a new file is
     * created. If no latest name is stored, every file is deleted.
     */
    public static void initLogger() {

        File folder = new File(LOG_DIRECTORY_LOCATION);
        if (!folder.exists()) {
            folder.mkdirs();
            createLogFile();
        } else {
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                if (listOfFiles.length != 0) {

                    String latestFileName = LocalStorage.getString(LATEST_LOG_KEY);
                    File file;

                    for (File listOfFile : listOfFiles) {
                        file = listOfFile;
                        if (!file.getName().equals(latestFileName))
                            file.delete();
                    }

                    LocalStorage.setString(PREVIOUS_LOG_KEY, latestFileName);
                    createLogFile();

                } else
                    createLogFile();
            } else
                createLogFile();
        }
    }

    public static void v(String tag, String msg) {
        if (!ENABLE_LOGS) return;
        Log.v(tag, msg);
        sendToLogFile(LoggingType.v, tag, msg);
    }

    public static void d(String tag, String msg) {
        if (!ENABLE_LOGS) return;
        Log.d(tag, msg);
        sendToLogFile(LoggingType.d, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!ENABLE_LOGS) return;
        Log.i(tag, msg);
        sendToLogFile(LoggingType.i, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!ENABLE_LOGS) return;
        Log.e(tag, msg);
        sendToLogFile(LoggingType.e, tag, msg);
    }

    public static void enableLogger(boolean enableLog) {
        ENABLE_LOGS = enableLog;
    }

    /**
     * Swapping in a new list instead of clearing it gives the full list to the task alone, so
     * logging can continue while the task writes and clears it.
     */
    private static synchronized void sendToLogFile(LoggingType loggingType, String tag, String msg) {
        logBuffer.add(generateLogText(loggingType, tag, msg));
        if (logBuffer.size() >= MAX_BUFFER_SIZE) {
            new WriteLogsInFile(logBuffer).execute();
            logBuffer = new ArrayList<>();
        }
    }

    /**
     * Produces a millisecond timestamp, the level letter, the tag, a colon and the message on one
     * line.
     */
    private static String generateLogText(LoggingType loggingType, String tag, String msg) {
        return formatDate.format(new Date()) + " " + loggingType + " " + tag + ": " + msg;
    }

    private static void createLogFile() {

        // Names have one-second resolution, so two calls within the same second reuse a name and
        // FileWriter truncates that file.
        String fileName = "ooredoo-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".log";
        File newFile = new File(LOG_DIRECTORY_LOCATION, fileName);

        try {
            FileWriter fw = new FileWriter(newFile);
            fw.flush();
            fw.close();
        } catch (IOException ex) {
            Logger.e("Logger", "Error while Creating log file");
        }
        // Recorded even if creating the file failed; later appends open the same name and
        // FileWriter creates it then.
        LocalStorage.setString(LATEST_LOG_KEY, fileName);
    }

    private static class WriteLogsInFile extends AsyncTask<Void, Void, Void> {

        private List<String> buffer;

        public WriteLogsInFile(List<String> buffer) {
            this.buffer = buffer;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The name is read when the task runs, so a batch goes to whichever file is latest at
            // that moment.
            String fileName = LocalStorage.getString(LATEST_LOG_KEY);

            File file = new File(LOG_DIRECTORY_LOCATION + fileName);
            try {
                FileWriter fw = new FileWriter(file, true);
                BufferedWriter bw = new BufferedWriter(fw);
                PrintWriter out = new PrintWriter(bw);

                for (String msg : buffer)
                    out.println(msg);

                // Only this task holds this list, so clearing it does not affect the buffer that
                // logging is now filling.
                buffer.clear();

                out.close();
                bw.close();
                fw.close();
            } catch (IOException ex) {
                Logger.e("Logger", "Error while writing log in file");
            }

            return null;
        }
    }

    /**
     * The constant's name is printed into each line as the level letter.
     */
    private enum LoggingType {
        v, d, i, w, e
    }
}
