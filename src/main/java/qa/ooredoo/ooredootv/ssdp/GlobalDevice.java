/*
 * Wraps a UPnPDevice found by SSDP discovery and gathers the service type strings announced for
 * it, keeping the remote-control and AVTransport ones as keys. Those keys look up control URLs in
 * the device's service map. getActionURL then swaps everything from "/upnp/dev" onward in the
 * device location for that control URL. The host address is read from and written to the wrapped
 * device.
 */
package qa.ooredoo.ooredootv.ssdp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalDevice {

    private String mLocation;
    private String mFriendlyName;
    private String mRemoteService;
    private String mAVTransportService;
    private Boolean isSagem = false;

    private UPnPDevice mDevice;
    private List<String> mServices;

    public GlobalDevice(UPnPDevice device) {
        mDevice = device;
        mLocation = mDevice.getLocation();
        mFriendlyName = mDevice.getFriendlyName();
        // The constructor registers the device's own search target, so one service is known from
        // the start.
        addService(mDevice.getST());
    }

    /**
     * The list is created before the null check, so getServices() returns a list even when no
     * usable service has been added.
     */
    public void addService(String service) {
        if (mServices == null) {
            mServices = new ArrayList<>();
        }
        if (service == null) return;

        // A string containing "RemoteControl" wins over "AVTransport", and a later matching string
        // replaces the earlier key.
        if (service.contains("RemoteControl")) {
            mRemoteService = service;
        }
        else if (service.contains("AVTransport")) {
            mAVTransportService = service;
        }
        // Duplicate service strings are kept out of the list.
        if (!mServices.contains(service)) {
            mServices.add(service);
        }
    }

    public String getLocation() {
        return mLocation;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getRemoteService() {
        return mRemoteService;
    }

    public String getTransportService() {
        return mAVTransportService;
    }

    public List<String> getServices() {
        return mServices;
    }

    /**
     * Returns null when the device has no service map, no key of the requested kind was recorded,
     * or the map has no entry for that key.
     */
    public String getControlURL(UPnPDevice.ServiceType serviceType) {

        HashMap<String, UPnPDevice.UPnPService> serviceMap = mDevice.getServiceMap();
        if (serviceMap == null) return null;

        switch (serviceType) {
            case REMOTE_CONTROL:
                if (mRemoteService != null) {
                    UPnPDevice.UPnPService service = serviceMap.get(mRemoteService);
                    if (service != null) {
                        return service.controlURL;
                    }
                }
                break;
            case AVTRANSPORT:
                if (mAVTransportService != null) {
                    UPnPDevice.UPnPService service = serviceMap.get(mAVTransportService);
                    if (service != null) {
                        return service.controlURL;
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    public String getActionURL(String controlUrl) {
        if (controlUrl == null) {
            return null;
        }

        String deviceLocation = getLocation();
        StringBuilder sb = new StringBuilder(deviceLocation);
        int start = deviceLocation.indexOf("/upnp/dev");
        // A location without "/upnp/dev" cannot be rewritten, so null is returned.
        if (start < 0) {
            return null;
        }
        int end = deviceLocation.length();
        sb.replace(start, end, controlUrl);
        return sb.toString();
    }

    public String getHostAddress() {
        if(mDevice==null)
            return null;
        return mDevice.getHostAddress();
    }

    public boolean isSagem() {
        return isSagem;
    }

    public void setIsSagem() {
        isSagem = true;
    }

    /**
     * Sets the host address of the device
     * @param hostAddress
     */
    public void setHostAddress(String hostAddress)
    {
        // Writes through to the wrapped device, so getHostAddress() returns the new value
        // afterwards.
        mDevice.setmHostAddress(hostAddress);
    }
}
