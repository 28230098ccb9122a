/*
 * Finds UPnP set-top boxes on the local network, keeps them keyed by description location, and
 * sends remote key presses, channel numbers and VOD playback requests to one selected box.
 * Discovery results arrive in OnFinish, which merges matching devices into mDevicesMap, reconciles
 * the selection, notifies the delegates and schedules a ping round on a background HandlerThread.
 * pingDevices requests each device's location, drops those that return no response, then
 * reschedules itself once every answer is in. Devices marked with setIsSagem are driven through
 * small HTTP endpoints on their host address; other devices get SOAP envelopes posted to their
 * remote-control or AV-transport action URL.
 */
package qa.ooredoo.ooredootv.ssdp;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FileReader;
import qa.ooredoo.ooredootv.utils.LocalStorage;
import qa.ooredoo.ooredootv.utils.Logger;

/**
 * Single shared listener for UPnPDiscovery callbacks; mDevicesMap holds the discovered devices and
 * mDevicesList is a JSON view rebuilt from it whenever getDevicesList runs.
 */
public class RemoteUpnPManager implements UPnPDiscovery.OnDiscoveryListener {


    private static final String TAG = "RemoteUpnPManager";
    /**
     * Background looper for the periodic ping; it is created lazily in OnFinish and torn down in
     * stopDiscovery.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Delay in milliseconds (60 seconds) between the end of a discovery or ping round and the next
     * ping round.
     */
    private static int CHECK_DEVICE_EXISTANCE = 60000;

    /**
     * UI callbacks: a list refresh after discovery, and the loss of a device that is missing after
     * discovery or fails a ping.
     */
    public interface DevicesChangeHandler {
        void onDevicesListUpdated(JSONArray devicesList);

        void onLostDevice(GlobalDevice device);

    }

    /**
     * One-shot callback for reSearch; OnFinish clears it after firing so a later search does not
     * call it again.
     */
    public interface SearchDelegate {
        void didFinishSearching();
    }

    private SearchDelegate mSearchDelegate;

    /**
     * SOAP body for one remote key press; $remoteMessageCode is replaced textually with the key
     * code before posting.
     */
    private final String UPNP_MESSAGE = "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "   <s:Body>\n" +
            "      <u:X_CTC_RemoteKey xmlns:u=\"urn:schemas-upnp-org:service:X-CTC_RemoteControl:1\">\n" +
            "         <Keycode>$remoteMessageCode</Keycode>\n" +
            "      </u:X_CTC_RemoteKey>\n" +
            "   </s:Body>\n" +
            "</s:Envelope>";

    /**
     * Cursor over the channel digits while openChannel builds its key-press queue; it is reset to
     * 0 on each call.
     */
    private int mStartIndex;
    /**
     * Pending key or VOD request; a new request aborts the previous one, so only the latest is in
     * flight.
     */
    private URLLoader mMessageSender;
    /**
     * Guard that rejects further openChannel calls until the current one has sent all its digits
     * or received its response.
     */
    private boolean mOpeningChannel;
    /**
     * Queue of SOAP digit messages, taken from the head by mOpenChannelTimer.
     */
    private ArrayList<String> mOpenChannelReqList;
    private Timer mOpenChannelTimer;
    private GlobalDevice mSelectedDevice;
    private DevicesChangeHandler mDelegate;
    /**
     * Keyed by description location URL, so repeated discovery replies from one device merge into
     * a single entry.
     */
    private HashMap<String, GlobalDevice> mDevicesMap;
    private JSONArray mDevicesList;

    /**
     * Singleton Pattern
     */
    private static RemoteUpnPManager mSharedInstance;

    /**
     * Lazy, unsynchronized creation: the first call builds the instance and later calls return
     * that same object.
     */
    public static RemoteUpnPManager getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new RemoteUpnPManager();
        }
        return mSharedInstance;
    }

    public RemoteUpnPManager() {
        mDevicesList = new JSONArray();
        mDevicesMap = new HashMap<>();
    }

    public void startDiscovery() {


        // With the fake-connection flag set, no network search happens; getDevicesList builds a
        // device from the bundled description.xml instead.
        if (D.USE_FAKE_UPNP_CONNECTION) {


            return;
        }

        UPnPDiscovery.discoveryDevices(App.sharedInstance.getAppActivity(), this);
    }

    /**
     * Clears all discovered state and the selection, then ends the ping loop; callbacks are
     * removed before the thread quits so no queued ping runs afterwards.
     */
    public void stopDiscovery() {
        UPnPDiscovery.stopSearch();
        mDevicesList = new JSONArray();
        mDevicesMap.clear();
        mSelectedDevice = null;

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Restarts the search without clearing mDevicesMap, so OnFinish can compare the new results
     * against the devices already known.
     */
    public void reSearch(SearchDelegate searchDelegate) {
        mSearchDelegate = searchDelegate;
        UPnPDiscovery.stopSearch();
        UPnPDiscovery.discoveryDevices(App.sharedInstance.getAppActivity(), this);
    }

    public void setDelegate(DevicesChangeHandler handler) {
        mDelegate = handler;
    }

    /**
     * Rebuilds mDevicesList on every call, one entry per map value as {"id": friendlyName,
     * "value": GlobalDevice}; order follows HashMap iteration, not discovery order. In fake mode
     * it also inserts the asset device and makes it the selection.
     */
    public JSONArray getDevicesList() {
        mDevicesList = new JSONArray();
        if (D.USE_FAKE_UPNP_CONNECTION) {
            String content = FileReader.loadFile(App.sharedInstance.getApplicationContext(), "description.xml");
            if (content != null) {
                // The asset description has a $ipaddress placeholder that must be filled in before
                // UPnPDevice parses it.
                content = content.replace("$ipaddress", "http://192.168.2.12:8080");

                UPnPDevice upnPDevice = new UPnPDevice("http://192.168.2.12:8080", content);
                upnPDevice.update(content);

                GlobalDevice globalDevice = new GlobalDevice(upnPDevice);
                globalDevice.setIsSagem();
                mSelectedDevice = globalDevice;
                mDevicesMap.put(globalDevice.getLocation(), globalDevice);
            }
        }
        if (mDevicesMap != null) {
            for (String location : mDevicesMap.keySet()) {

                GlobalDevice device = mDevicesMap.get(location);
                String name = device.getFriendlyName();
                device.getHostAddress();

                JSONObject dev = new JSONObject();
                JSONHelper.put(dev, "id", name);
                JSONHelper.put(dev, "value", device);
                JSONHelper.put(mDevicesList, dev);
            }
        }
        return mDevicesList;
    }

    /**
     * Rebuilds mDevicesList as a side effect, since it goes through getDevicesList.
     */
    public boolean hasDevices() {

        JSONArray array = RemoteUpnPManager.this.getDevicesList();
        return array != null && array.length() > 0;

    }

    public void setSelectedDevice(GlobalDevice device) {
        mSelectedDevice = device;
    }

    /**
     * Returns the explicit selection if one exists; otherwise it selects and remembers the first
     * entry of the rebuilt list, or returns null when no device is known.
     */
    public GlobalDevice getSelectedDevice() {

        if (mSelectedDevice != null) {
            return mSelectedDevice;
        }

        mDevicesList = getDevicesList();

        if (mSelectedDevice == null && mDevicesList != null && mDevicesList.length() > 0) {
            mSelectedDevice = ((GlobalDevice) mDevicesList.optJSONObject(0).opt("value"));
        }

        return mSelectedDevice;
    }

    /**
     * The key code goes into the SOAP template first, and then the device kind picks the route.
     * Marked devices get {"keyEvent": code} posted to host + "/keyEvent" with the reply ignored.
     * Other devices get the envelope at their remote-control action URL. With no device or no
     * action URL, nothing is sent.
     */
    public void sendMessage(String code) {
        String message = UPNP_MESSAGE.replace("$remoteMessageCode", code);
        mSelectedDevice = getSelectedDevice();
        if (mSelectedDevice == null) {
            return;
        }
        if (mSelectedDevice.isSagem()) {
            JSONObject data = new JSONObject();
            try {
                data.put("keyEvent", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoaderCenter.performRequest(mSelectedDevice.getHostAddress() + "/keyEvent", data, new URLLoader.OnStringResult() {

                @Override
                public void onResult(String array) {
                }
            });
        } else {
            String controlUrl = mSelectedDevice.getControlURL(UPnPDevice.ServiceType.REMOTE_CONTROL);
            String url = mSelectedDevice.getActionURL(controlUrl);
            if (url == null) {
                return;
            }
            // Aborting the earlier request means rapid key taps drop stale presses instead of
            // queueing them.
            if (mMessageSender != null) {
                mMessageSender.abort();
                mMessageSender = null;
            }
            mMessageSender = LoaderCenter.performRequestString(url, message, new URLLoader.OnStringResult() {

                @Override
                public void onResult(String array) {
                    // Cleared on completion so the next send has nothing to abort.
                    mMessageSender = null;
                }
            }, URLLoader.RequestType.REMOTE_CONTROL);
        }
    }


    /**
     * Both "channo" and "id" are required, and the call is ignored while another channel is still
     * being opened.
     */
    public void openChannel(JSONObject channelObject) {
        if (channelObject == null || !channelObject.has("channo") || !channelObject.has("id") || mOpeningChannel) {
            Logger.d(TAG, "could not opening channel");
            return;
        }
        Logger.d(TAG, channelObject.optString("channo"));

        String channelNumber = channelObject.optString("channo");
        mSelectedDevice = getSelectedDevice();


        if (mSelectedDevice == null) {

            return;
        }
        String hostAddress = mSelectedDevice.getHostAddress();
        if (hostAddress == null) {
            return;
        }
        // Set only after every early return, so a missing device or host never leaves the guard
        // stuck on.
        mOpeningChannel = true;
        // Marked devices open the channel by id in one request; the guard clears when the response
        // arrives.
        if (mSelectedDevice.isSagem()) {

            JSONObject data = new JSONObject();
            JSONHelper.put(data, "id", channelObject.optString("id"));

            LoaderCenter.performRequestString(hostAddress + "/openChannel", data.toString(), new URLLoader.OnStringResult() {

                @Override
                public void onResult(String array) {
                    mOpeningChannel = false;
                }
            }, URLLoader.RequestType.REMOTE_CONTROL);
        } else {
            // Other devices get the channel number typed digit by digit: for example, channo "105"
            // becomes three envelopes carrying ONE_KEY, ZERO_KEY and FIVE_KEY.
            final char[] channelNumberArray = String.valueOf(channelNumber).toCharArray();
            final int arraySize = channelNumberArray.length;
            mStartIndex = 0;
            String controlUrl = mSelectedDevice.getControlURL(UPnPDevice.ServiceType.REMOTE_CONTROL);
            final String url = mSelectedDevice.getActionURL(controlUrl);
            ArrayList<String> openChannelReqList = new ArrayList<>();

            while (mStartIndex < arraySize) {
                String number = String.valueOf(channelNumberArray[mStartIndex]);
                String codeNumber = getCodeByNum(number);

                // A non-digit stops the conversion, so only leading digits are sent: "12A" sends 1
                // and 2.
                if (codeNumber == null) {
                    break;
                }
                String automateMessage = UPNP_MESSAGE.replace("$remoteMessageCode", codeNumber);
                openChannelReqList.add(automateMessage);
                mStartIndex++;
            }
            mOpenChannelReqList = openChannelReqList;
            // send one digit key press every 200 ms
            mOpenChannelTimer = new Timer();
            // The first run fires at once and then every 200 ms on the Timer thread. The run after
            // the last digit finds the queue empty, cancels the timer and clears mOpeningChannel.
            // For three digits, sends go out at 0, 200 and 400 ms, and the guard clears at about
            // 600 ms.
            mOpenChannelTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (mOpenChannelReqList.size() == 0) {
                        mOpenChannelTimer.cancel();
                        mOpenChannelTimer = null;
                        mOpeningChannel = false;
                        return;
                    }
                    String message = mOpenChannelReqList.get(0);
                    mOpenChannelReqList.remove(0);
                    LoaderCenter.performRequestString(url, message, new URLLoader.OnStringResult() {

                        @Override
                        public void onResult(String array) {
                        }
                    }, URLLoader.RequestType.REMOTE_CONTROL);
                }
            }, 0, 200);

        }
    }

    private URLLoader mProductFetcher;
    /**
     * SetAVTransportURI body; $contentId, $userId, $mediaType and $playTime are textual
     * placeholders inside the CurrentURI query.
     */
    private final String VOD_MESSAGE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
            "<s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n" +
            "<InstanceID>0</InstanceID>\n" +
            "<CurrentURI>http://X.X.X.X:XXXX?platform=IPTV&amp;ContentID=$contentId&amp;userID=$userId&amp;mediaType=$mediaType&amp;playByTime=$playTime</CurrentURI>\n" +
            "<CurrentURIMetaData></CurrentURIMetaData>\n" +
            "</u:SetAVTransportURI>\n" +
            "</s:Body>\n" +
            "</s:Envelope>";

    /**
     * Acts only for non-marked devices that expose an AV-transport service, and only for movies.
     * It sends mediaType 2 and play time 0, together with the stored username and the given
     * content id.
     */
    private void openVODNow(final ContentModel vod, String fsn) {


        if (mSelectedDevice == null || mSelectedDevice.getControlURL(UPnPDevice.ServiceType.AVTRANSPORT) == null) {
            return;
        }

        if (mSelectedDevice.isSagem()) {
            return;
        }

        if (vod.isMovie()) {
            vod.isSubscribed();
            String userId = LocalStorage.getString("username");
            String controlUrl = mSelectedDevice.getControlURL(UPnPDevice.ServiceType.AVTRANSPORT);
            String url = mSelectedDevice.getActionURL(controlUrl);
            String message = VOD_MESSAGE.replace("$playTime", String.valueOf(0)).replace("$mediaType", "2")
                    .replace("$contentId", fsn).replace("$userId", userId);
            Log.d(TAG, "vodMessage: " + message);
            if (mMessageSender != null) {
                mMessageSender.abort();
                mMessageSender = null;
            }
            mMessageSender = LoaderCenter.performRequestString(url, message, new URLLoader.OnStringResult() {

                @Override
                public void onResult(String array) {

                    mMessageSender = null;

                }
            }, URLLoader.RequestType.AV_TRANSPORT);
        }

    }

    /**
     * Uses the current mSelectedDevice without the getSelectedDevice fallback. Marked devices get
     * the content's "id"; other devices get its foreign serial number as the content id.
     */
    public void openVOD(final ContentModel vod) {
        if (mSelectedDevice != null && mSelectedDevice.isSagem()) {
            openVodOnSagemStb(vod.data.optString("id"));
            return;
        }
        // Cancels any pending product fetch before the new VOD request is sent.
        if (mProductFetcher != null) {
            mProductFetcher.abort();
            mProductFetcher = null;
        }
        if (vod != null && vod.data != null) {
            openVODNow(vod, vod.getForeignSn());
        }
    }

    /**
     * Maps a single digit string to its D.remoteKeys code; anything else, including
     * multi-character strings, yields null.
     */
    private String getCodeByNum(String number) {
        String result;

        switch (number) {
            case "0":
                result = D.remoteKeys.ZERO_KEY;
                break;
            case "1":
                result = D.remoteKeys.ONE_KEY;
                break;
            case "2":
                result = D.remoteKeys.TWO_KEY;
                break;
            case "3":
                result = D.remoteKeys.THREE_KEY;
                break;
            case "4":
                result = D.remoteKeys.FOUR_KEY;
                break;
            case "5":
                result = D.remoteKeys.FIVE_KEY;
                break;
            case "6":
                result = D.remoteKeys.SIX_KEY;
                break;
            case "7":
                result = D.remoteKeys.SEVEN_KEY;
                break;
            case "8":
                result = D.remoteKeys.EIGHT_KEY;
                break;
            case "9":
                result = D.remoteKeys.NINE_KEY;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Logging only; device handling happens in OnFinish.
     */
    @Override
    public void OnStart() {
        Log.e("Hey", "startDiscovery");

    }

    @Override
    public void OnFoundNewDevice(UPnPDevice device) {
        Log.e("Hey", "new Device");
    }

    @Override
    public void OnFinish(HashSet<UPnPDevice> devicesSet) {
        if (devicesSet == null || devicesSet.size() == 0) {
            // handle the case that there are no devices
            mDevicesMap.clear();
        }

        @SuppressWarnings("unchecked")
        HashSet<UPnPDevice> dupDeviceSet = devicesSet == null ? null : (HashSet<UPnPDevice>) devicesSet.clone();

        if (dupDeviceSet != null) {

            for (UPnPDevice upnpDevice : dupDeviceSet) {


                if (upnpDevice == null) {
                    return;
                }

                String friendlyName = upnpDevice.getFriendlyName();
                String location = upnpDevice.getLocation();
                String serviceType = upnpDevice.getST();
                if (friendlyName != null && (friendlyName.contains("SWDMR") || friendlyName.contains("OoredooRemote"))) {
                    GlobalDevice device;
                    if (mDevicesMap.containsKey(location)) {
                        device = mDevicesMap.get(location);
                        device.addService(serviceType);
                    } else {
                        device = new GlobalDevice(upnpDevice);
                        mDevicesMap.put(location, device);
                    }
                    if (friendlyName.contains("OoredooRemote")) {
                        device.setIsSagem();
                        try {
                            String host = "http://" + friendlyName.substring(friendlyName.indexOf("(") + 1, friendlyName.indexOf(")"));
                            device.setHostAddress(host);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // A selected device whose location is gone is reported lost and deselected; if nothing is
        // selected, the first known device is auto-selected.
        if (mSelectedDevice != null) {
            String location = mSelectedDevice.getLocation();

            if (!mDevicesMap.containsKey(location)) {
                if (mDelegate != null) {
                    mDelegate.onLostDevice(mSelectedDevice);
                    mSelectedDevice = null;
                }
                mSelectedDevice = null;
            }
        } else {

            getSelectedDevice();
        }


        if (mDelegate != null) {
            mDevicesList = getDevicesList();
            mDelegate.onDevicesListUpdated(mDevicesList);
        }

        if (mSearchDelegate != null) {
            mSearchDelegate.didFinishSearching();
            mSearchDelegate = null;
        }

        NotificationCenter.postNotification("TOGGLE_RCU_BUTTON");

        // The ping thread is created once and reused; removing callbacks before posting keeps at
        // most one ping pending.
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("pingThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, CHECK_DEVICE_EXISTANCE);

    }

    /**
     * Runs on the ping thread's looper after CHECK_DEVICE_EXISTANCE.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            pingDevices();
        }
    };

    @Override
    public void OnError(Exception e) {
        Log.e("Hey", e.toString());
    }

    /**
     * Walks every interface and returns the first IPv4 address that is not loopback, or null if
     * none is found or enumeration fails.
     */
    private static InetAddress getIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Posts {"vodId": parentId} to host + "/openVod" and ignores the reply.
     */
    private void openVodOnSagemStb(String parentId) {

        JSONObject data = new JSONObject();
        JSONHelper.put(data, "vodId", parentId);
        if (mSelectedDevice == null) {
            return;
        }
        LoaderCenter.performRequest(mSelectedDevice.getHostAddress() + "/openVod", data, new URLLoader.OnStringResult() {

            @Override
            public void onResult(String array) {
            }
        });
    }

    /**
     * Pings a snapshot of the map, so removals during callbacks do not disturb iteration. The
     * pending runnable is removed first so a manual call does not double-schedule. With an empty
     * map no ping is sent and nothing is rescheduled, so the loop waits for the next OnFinish.
     */
    public void pingDevices() {
        Router.getInstance().isConnectedToInternet();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        if (mDevicesMap != null && mDevicesMap.size() > 0) {
            HashMap<String, GlobalDevice> dupDevicesMap = new HashMap<>(mDevicesMap);
            // Single-element array so the anonymous callbacks can update the shared counter.
            final int[] respondsCount = {0};

            for (String location : dupDevicesMap.keySet()) {
                GlobalDevice device = dupDevicesMap.get(location);
                if (device != null) {
                    pingDevice(device, new DeviceLoss() {
                        @Override
                        public void didLoseDevice(GlobalDevice device, boolean lost) {

                            respondsCount[0] += 1;

                            if (lost) {
                                mDevicesMap.remove(device.getLocation());
                                if (mDelegate != null) {
                                    mDelegate.onLostDevice(device);
                                }
                                // The selection is cleared only when its location matches the lost
                                // device's location.
                                if (device.getLocation() != null && mSelectedDevice != null && mSelectedDevice.getLocation() != null
                                        && device.getLocation().equals(mSelectedDevice.getLocation())) {
                                    mSelectedDevice = null;
                                }
                            }
                            // Once every snapshot device has answered, the list is rebuilt and the
                            // button toggled only if the map shrank; the next round is scheduled
                            // either way.
                            if (respondsCount[0] == dupDevicesMap.size()) {
                                if (dupDevicesMap.size() != mDevicesMap.size()) {// to prevent refresh list when all devices are online
                                    mDevicesList = getDevicesList();
                                    NotificationCenter.postNotification("TOGGLE_RCU_BUTTON");
                                }
                                if (mHandler != null) {
                                    mHandler.postDelayed(mRunnable, CHECK_DEVICE_EXISTANCE);
                                }
                            }

                        }

                    });
                }
            }
        }
    }

    /**
     * Requests the device's description location. A null response string counts as a loss, and any
     * other string counts as alive. Returns the loader, or returns null without any callback when
     * the device or its location is missing.
     */
    private URLLoader pingDevice(final GlobalDevice device, final DeviceLoss callback) {
        if (device == null || device.getLocation() == null) {
            return null;
        }

        return LoaderCenter.performRequestString(device.getLocation(), null, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String s) {
                if (s == null) {
                    if (callback != null) {
                        callback.didLoseDevice(device, true);
                    }

                } else {
                    if (callback != null) {
                        callback.didLoseDevice(device, false);
                    }
                }
            }
        });


    }

    /**
     * Result of one ping: lost is true when the device gave no response.
     */
    private interface DeviceLoss {
        void didLoseDevice(GlobalDevice device, boolean lost);
    }
}
