// Stands in for the set-top boxes of a home, one per room, on 127.0.0.1 only. It answers the SSDP
// M-SEARCH sent to its UDP port with one answer per service, serves each box's UPnP device
// description (friendly name, the X-CTC_RemoteControl and AVTransport services and their control
// URLs) and takes the X_CTC_RemoteKey and SetAVTransportURI SOAP posts, keeping what each box
// received. Runs in the caller's JVM: new BoxStandIn("SWDMR Living room", ...), stop().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoxStandIn {
    static final String REMOTE = "urn:schemas-upnp-org:service:X-CTC_RemoteControl:1",
            AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    final String[] rooms;
    final List<List<String>> received = new ArrayList<>();
    final DatagramSocket ssdp;
    final HttpServer http;

    public BoxStandIn(String... rooms) throws IOException {
        this.rooms = rooms;
        for (String room : rooms) received.add(Collections.synchronizedList(new ArrayList<>()));
        InetAddress loop = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loop, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        ssdp = new DatagramSocket(0, loop);
        Thread t = new Thread(this::answerSearches, "BoxStandIn-ssdp");
        t.setDaemon(true);
        t.start();
    }

    /** The UDP port the M-SEARCH goes to. */
    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    /** What the box of that room received, in order: "X_CTC_RemoteKey <code>" or "SetAVTransportURI <uri>". */
    public List<String> received(int room) {
        synchronized (received.get(room)) {
            return new ArrayList<>(received.get(room));
        }
    }

    /** The boxes stop answering, as when switched off. */
    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!search.startsWith("M-SEARCH") || !search.contains("\"ssdp:discover\"")) continue;
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(search);
                String wanted = st.find() ? st.group(1) : "";
                for (int i = 0; i < rooms.length; i++) {
                    for (String type : new String[]{REMOTE, AV_TRANSPORT}) {
                        // Only a search whose ST is ssdp:all or one of the two service types gets
                        // answers here, and they are sent at once. A UPnP root device also answers
                        // upnp:rootdevice, its uuid and its device type, and it waits a random
                        // time up to the MX seconds of the search before answering.
                        if (!wanted.equals("ssdp:all") && !wanted.equals(type)) continue;
                        byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                                + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/upnp/dev/" + i + "/description.xml\r\n"
                                + "SERVER: Linux/3.x UPnP/1.0 BoxStandIn/1.0\r\nST: " + type + "\r\n"
                                + "USN: uuid:box-" + i + "::" + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                        ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                // closed by stop(), or one answer could not be sent
            }
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        int room = path.length == 5 && path[3].matches("\\d+") && Integer.parseInt(path[3]) < rooms.length ? Integer.parseInt(path[3]) : -1;
        int status = 404;
        String body = "";
        if (room >= 0 && path[2].equals("dev") && path[4].equals("description.xml") && ex.getRequestMethod().equals("GET")) {
            status = 200;
            body = "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                    + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + rooms[room] + "</friendlyName>"
                    + "<UDN>uuid:box-" + room + "</UDN><serviceList>"
                    + service(REMOTE, room, "RemoteControl") + service(AV_TRANSPORT, room, "AVTransport")
                    + "</serviceList></device></root>";
        } else if (room >= 0 && path[2].equals("control") && ex.getRequestMethod().equals("POST")) {
            String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
            String envelope = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String value = null;
            if (path[4].equals("RemoteControl") && action.equals(REMOTE + "#X_CTC_RemoteKey")) {
                value = element(envelope, "Keycode");
            } else if (path[4].equals("AVTransport") && action.equals(AV_TRANSPORT + "#SetAVTransportURI")) {
                value = element(envelope, "CurrentURI");
            }
            if (value != null) {
                String name = action.substring(action.indexOf('#') + 1);
                received.get(room).add(name + " " + value.replace("&amp;", "&"));
                status = 200;
                body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                        + "<s:Body><u:" + name + "Response xmlns:u=\"" + action.substring(0, action.indexOf('#')) + "\"/></s:Body></s:Envelope>";
            } else {
                // An unknown action, or an envelope without the expected element, gets a 500 with
                // an empty body. A UPnP device answers such a call with a SOAP fault that carries
                // a UPnP error code.
                status = 500;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * The SCPDURL given here gets a 404 from handle, because only description.xml is served under
     * /upnp/dev. A UPnP device serves each service description at its SCPDURL.
     */
    static String service(String type, int room, String name) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name + "</serviceId>"
                + "<controlURL>/upnp/control/" + room + "/" + name + "</controlURL>"
                + "<SCPDURL>/upnp/dev/" + room + "/" + name + ".xml</SCPDURL></service>";
    }

    static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }
}
