package qa.ooredoo.ooredootv.ssdp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One answer to an SSDP search: the LOCATION and ST headers of the answer, the address it came
 * from, and after update the friendly name and services of the device description found at
 * LOCATION.
 */
public class UPnPDevice {

    public enum ServiceType {
        REMOTE_CONTROL,
        AVTRANSPORT
    }

    public static class UPnPService {
        public String controlURL;
    }

    private String mHostAddress;
    private String mLocation;
    private String mST;
    private String mFriendlyName;
    private HashMap<String, UPnPService> mServiceMap;

    /**
     * Reads the LOCATION and ST header lines of an SSDP answer; header names are matched without
     * regard to case.
     */
    public UPnPDevice(String hostAddress, String header) {
        mHostAddress = hostAddress;
        for (String line : header.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) continue;
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("LOCATION")) {
                mLocation = value;
            } else if (name.equalsIgnoreCase("ST")) {
                mST = value;
            }
        }
    }

    /**
     * Takes the friendlyName and the serviceList of a device description. The services are keyed
     * by their serviceType URN, the same string the ST header carries. Text that does not parse
     * leaves the device as it was.
     */
    public void update(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            mFriendlyName = getText(document.getDocumentElement(), "friendlyName");

            HashMap<String, UPnPService> serviceMap = new HashMap<>();
            NodeList services = document.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element element = (Element) services.item(i);
                String type = getText(element, "serviceType");
                if (type == null) continue;
                UPnPService service = new UPnPService();
                service.controlURL = getText(element, "controlURL");
                serviceMap.put(type, service);
            }
            mServiceMap = serviceMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getText(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return null;
        return nodes.item(0).getTextContent().trim();
    }

    public String getHostAddress() {
        return mHostAddress;
    }

    public void setmHostAddress(String hostAddress) {
        mHostAddress = hostAddress;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getST() {
        return mST;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public HashMap<String, UPnPService> getServiceMap() {
        return mServiceMap;
    }
}
