package qa.ooredoo.ooredootv.ssdp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * SSDP search: sends one M-SEARCH to mSearchAddress:mSearchPort, collects the answers for
 * SEARCH_TIME ms, fetches the device description at each answer's LOCATION and reports the
 * devices. The listener is called on the main thread; OnFinish comes at the end of every search
 * that was not stopped, with an empty set when nothing answered. Only one search runs at a time.
 */
public class UPnPDiscovery implements Runnable {

    public interface OnDiscoveryListener {
        void OnStart();

        void OnFoundNewDevice(UPnPDevice device);

        void OnFinish(HashSet<UPnPDevice> devices);

        void OnError(Exception e);
    }

    /**
     * Where the M-SEARCH goes; the standard SSDP group unless a run points it elsewhere.
     */
    public static String mSearchAddress = "239.255.255.250";
    public static int mSearchPort = 1900;

    private static final int SEARCH_TIME = 4000;
    private static final int HTTP_TIMEOUT = 3000;

    private static UPnPDiscovery mCurrent;

    private final OnDiscoveryListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;
    private volatile MulticastSocket mSocket;

    private UPnPDiscovery(OnDiscoveryListener listener) {
        mListener = listener;
    }

    /**
     * The activity only stands for the caller's UI; callbacks are posted to the main looper.
     */
    public static synchronized void discoveryDevices(Activity activity, OnDiscoveryListener listener) {
        stopSearch();
        mCurrent = new UPnPDiscovery(listener);
        new Thread(mCurrent, "UPnPDiscovery").start();
    }

    /**
     * Ends the running search; it makes no further calls to its listener.
     */
    public static synchronized void stopSearch() {
        if (mCurrent != null) {
            mCurrent.mStopped = true;
            if (mCurrent.mSocket != null) {
                mCurrent.mSocket.close();
            }
            mCurrent = null;
        }
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.OnStart();
            }
        });

        // One device per LOCATION and ST pair, as devices answer the same search several times.
        LinkedHashMap<String, UPnPDevice> answers = new LinkedHashMap<>();
        try {
            mSocket = new MulticastSocket();
            if (mStopped) {
                mSocket.close();
            }
            String search = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + mSearchAddress + ":" + mSearchPort + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 3\r\n"
                    + "ST: ssdp:all\r\n"
                    + "\r\n";
            byte[] message = search.getBytes("UTF-8");
            mSocket.send(new DatagramPacket(message, message.length, InetAddress.getByName(mSearchAddress), mSearchPort));

            long end = System.currentTimeMillis() + SEARCH_TIME;
            byte[] buffer = new byte[4096];
            long left;
            while (!mStopped && (left = end - System.currentTimeMillis()) > 0) {
                mSocket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    mSocket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String header = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                if (!header.startsWith("HTTP/")) continue;
                UPnPDevice device = new UPnPDevice(packet.getAddress().getHostAddress(), header);
                if (device.getLocation() == null) continue;
                String key = device.getLocation() + " " + device.getST();
                if (!answers.containsKey(key)) {
                    answers.put(key, device);
                }
            }
        } catch (IOException e) {
            postError(e);
        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
        }

        final HashSet<UPnPDevice> devices = new HashSet<>();
        HashMap<String, String> descriptions = new HashMap<>();
        for (final UPnPDevice device : answers.values()) {
            if (mStopped) return;
            String xml = descriptions.get(device.getLocation());
            if (xml == null) {
                try {
                    xml = fetch(device.getLocation());
                } catch (IOException e) {
                    postError(e);
                    continue;
                }
                descriptions.put(device.getLocation(), xml);
            }
            device.update(xml);
            devices.add(device);
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.OnFoundNewDevice(device);
                }
            });
        }

        post(new Runnable() {
            @Override
            public void run() {
                mListener.OnFinish(devices);
            }
        });
    }

    private static String fetch(String location) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(HTTP_TIMEOUT);
        connection.setReadTimeout(HTTP_TIMEOUT);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void postError(final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.OnError(e);
            }
        });
    }

    /**
     * Runs the call on the main thread unless the search has been stopped by then.
     */
    private void post(final Runnable call) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped) {
                    call.run();
                }
            }
        });
    }
}
