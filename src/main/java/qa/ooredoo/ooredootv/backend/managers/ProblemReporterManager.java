/*
 * Gathers every file from the log and crash directories, zips them into the log directory under a
 * timestamped name, and uploads the archive over SFTP on a background thread. doInBackground
 * reports its outcome as a number: 0 when there is nothing to send, 1 when the upload succeeded,
 * and -1 on any archive or transfer failure. onPostExecute turns that number into one listener
 * callback on the UI thread, after onPreExecute has announced the start. The absolute paths
 * collected in the background, plus the zip itself, are kept in a set that onPostExecute uses to
 * delete exactly those files after a successful upload.
 */
package qa.ooredoo.ooredootv.backend.managers;

import android.os.AsyncTask;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import qa.ooredoo.ooredootv.utils.FTPUploader;
import qa.ooredoo.ooredootv.utils.FileReader;
import qa.ooredoo.ooredootv.utils.Logger;
import qa.ooredoo.ooredootv.utils.ZipManager;

public class ProblemReporterManager extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "ProblemReporterManager";

    private OnReportProblemListener onReportProblemListener;

    /**
     * Filled by doInBackground and read by deleteSentFiles once the result is delivered, so files
     * that appear in either directory after the listing are never deleted.
     */
    private final Set<String> sentFilePaths = new HashSet<>();

    public static String SFTP_HOST = "203.0.113.10";
    public static int SFTP_PORT = 22;
    private static final String SFTP_USERNAME = "example_user";
    private static final String SFTP_PASSWORD = "<SFTP_PASSWORD>";
    private static final String SFTP_BASE_PATH = "/var/logs/android/";

    public ProblemReporterManager(OnReportProblemListener onReportProblemListener) {
        this.onReportProblemListener = onReportProblemListener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Log files are listed before crash files, and every listed file goes into the single
        // archive.
        List<File> fileList = new ArrayList<>();
        fileList.addAll(FileReader.loadFilesList(Logger.LOG_DIRECTORY_LOCATION));
        fileList.addAll(FileReader.loadFilesList(Logger.CRASH_DIRECTORY_LOCATION));
        for (File file : fileList) {
            sentFilePaths.add(file.getAbsolutePath());
        }
        // nothing left to send
        if (fileList.isEmpty()) {
            return 0;
        }
        // The name has one-second resolution, so two reports started within the same second
        // produce the same zip name.
        String fileName = "zip_log_file-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".zip";
        try {
            ZipManager.packZipFiles(Logger.LOG_DIRECTORY_LOCATION, fileName, fileList);
        } catch (IOException ioException) {
            Logger.d(TAG, "Unable to archiving files, " + ioException.getMessage());
            return -1;
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger.d(TAG, "Unable to archiving files, " + illegalArgumentException.getMessage());
            return -1;
        }
        // The path is built by plain concatenation, so it only matches the archive if
        // LOG_DIRECTORY_LOCATION ends with a separator. The existence check turns any mismatch
        // into a -1 result.
        File logZipFile = new File(Logger.LOG_DIRECTORY_LOCATION + fileName);
        if (!logZipFile.exists()) {
            Logger.d(TAG, "Zip file is not created");
            return -1;
        }
        // Recording the zip means it is deleted along with its sources after a successful upload.
        // On any failure it stays in the log directory.
        sentFilePaths.add(logZipFile.getAbsolutePath());
        try {
            FTPUploader ftpUploader = new FTPUploader(SFTP_HOST, SFTP_PORT, SFTP_USERNAME, SFTP_PASSWORD, SFTP_BASE_PATH);
            ftpUploader.uploadFile(logZipFile.getAbsolutePath());
        } catch(JSchException jSchException) {
            Logger.d(TAG, "Unable to send file, " + jSchException.getMessage());
            return -1;
        } catch(SftpException sftpException) {
            Logger.d(TAG, "Unable to send file, " + sftpException.getMessage());
            return -1;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        // doInBackground returns only 0, 1 or -1, so each run ends in exactly one of the three
        // listener calls.
        switch (status) {
            case 0:
                onReportProblemListener.onAlreadySentProcess();
                break;
            case 1:
                // Files are deleted only after a successful upload. Only the files that were sent,
                // and the zip just sent, are removed from both directories.
                deleteSentFiles(Logger.LOG_DIRECTORY_LOCATION);
                deleteSentFiles(Logger.CRASH_DIRECTORY_LOCATION);
                onReportProblemListener.onSuccessfulProcess();
                break;
            case -1:
                onReportProblemListener.onFailedProcess();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onReportProblemListener.onStartProcess();
    }

    /**
     * Looks only at the direct children of folderLocation and removes those whose absolute path
     * was recorded. A missing directory or a null listing does nothing, and the result of each
     * delete is ignored.
     */
    private void deleteSentFiles(String folderLocation) {
        File directory = new File(folderLocation);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (sentFilePaths.contains(file.getAbsolutePath())) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * onStartProcess comes from onPreExecute, and one of the other three follows from
     * onPostExecute, all on the UI thread.
     */
    public interface OnReportProblemListener {
        void onStartProcess();
        void onSuccessfulProcess();
        void onFailedProcess();
        void onAlreadySentProcess();
    }
}
