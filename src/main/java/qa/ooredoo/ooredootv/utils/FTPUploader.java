/*
 * Uploads one local file to a remote server over SFTP through JSch, using connection details fixed
 * at construction. Each uploadFile call opens a new password-authenticated session, opens an sftp
 * channel on it, puts the file to the base path and disconnects the session in a finally block, so
 * no connection is kept between calls.
 */
package qa.ooredoo.ooredootv.utils;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.util.Properties;

public class FTPUploader {

    private static final String TAG = "FTPUploader";
    private String host, username, password;
    private int port;
    private String basePath;


    /**
     * Only stores the values; no connection is attempted until uploadFile runs.
     */
    public FTPUploader(String ftpHost, int ftpPort, String ftpUser, String ftpPass, String basePath) {
        host = ftpHost;
        port = ftpPort;
        username = ftpUser;
        password = ftpPass;
        this.basePath = basePath;
    }

    /**
     * Connection and transfer errors propagate to the caller as JSchException or SftpException;
     * once getSession has returned, the session is disconnected on both success and failure.
     */
    public void uploadFile(String filePath) throws JSchException, SftpException {

        ChannelSftp channelSftp = null;
        String SFTPWORKINGDIR = basePath;
        Properties config = new Properties();
        config.put("StrictHostKeyChecking", "no");
        Logger.d(TAG,"Session is"+ (channelSftp == null || !channelSftp.isConnected() ? "Not Connected" : "Connected"));

        JSch jSch = new JSch();
        Session session = jSch.getSession(username, host, port);
        try {
        session.setPassword(password);
        session.setConfig(config);
        session.connect();

        Logger.d(TAG,"is"+  (!session.isConnected() ? "Not Connected" : "Connected"));

        Channel channel = session.openChannel("sftp");
        channel.connect();
        channelSftp = (ChannelSftp) channel;
        // The remote destination is always the base path given to the constructor, whatever the
        // local file is called.
        channelSftp.put(filePath, SFTPWORKINGDIR);

        Logger.d(TAG, "File is uploaded successfully");
        } finally {
            // Disconnecting the session also closes the channel opened on it.
            session.disconnect();
        }
    }
}
