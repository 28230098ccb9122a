// Stands in for the servers the app talks to and that can't be reached here: the EPG middleware
// ({EPG}/JSON/...), the operator sign-in service (https .../maxess), the recommender and events
// servers, the operator message feed (TVMS.xml), and the images and HLS playlists its answers
// point to. It is also the HTTP proxy the
// app's JVM is pointed at. Usage: java standin.BackendStandIn <port> <data.json> <keystore.p12>
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import qa.ooredoo.ooredootv.backend.helpers.MD5Helper;

/**
 * Loads the data file once into in-memory maps of accounts, catalogue, channels and products, then
 * answers the requests its front socket hands to two local HTTP servers from those maps and from
 * per-session and per-profile state that lasts only as long as the process. Requests are routed by
 * path, not by host, and each one is counted and routed under a single class-wide lock, so
 * handlers never run side by side. The /control/ paths let a test driver read generated PINs,
 * expire sessions, refuse a host, add operator messages and inspect counters and stored profile
 * data.
 */
public class BackendStandIn {
    static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final SecureRandom RND = new SecureRandom();
    static final int NO_SESSION = -1, PLAY_REFUSED = 85983487;
    static InetAddress loop;

    static JsonObject data;
    static final Map<String, JsonObject> accounts = new HashMap<>(), vods = new LinkedHashMap<>(),
            channels = new LinkedHashMap<>(), products = new LinkedHashMap<>(), cats = new LinkedHashMap<>();
    static final Map<String, List<String>> catsOf = new HashMap<>();
    // The set-top boxes' channels (domain 4): the same channels in their own namespace, id "4" + the channel's id.
    static final Map<String, JsonObject> boxChannels = new LinkedHashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, Prof> profs = new HashMap<>();
    static final Map<String, MaxSess> maxSessions = new HashMap<>();
    static final Map<String, String> lastPins = new HashMap<>();
    static byte[] png;
    static volatile String refusedHost = "";
    static final Map<String, Integer> served = new HashMap<>();

    static class Session {
        String id, userid, mac, token, profileId;
        JsonObject account;
        ZoneOffset tz = ZoneOffset.UTC;
        long last;
        boolean authed, dead;
    }

    static class Prof {
        final Map<String, JsonObject> fav = new LinkedHashMap<>(), bm = new LinkedHashMap<>(),
                rem = new LinkedHashMap<>(), lock = new LinkedHashMap<>(), lists = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
        int nextList = 1;
    }

    static class MaxSess {
        String msisdn, pin;
        JsonObject user;
        boolean verified;
    }

    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8", cookie;
        byte[] body;

        Reply(Object body) {
            this.body = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        }

        Reply type(String t) {
            type = t;
            return this;
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        loop = InetAddress.getByName("127.0.0.1");
        data = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
        load();
        png = makePng();
        ServerSocket front = new ServerSocket(Integer.parseInt(args[0]), 50, loop);
        HttpServer plain = HttpServer.create(new InetSocketAddress(loop, 0), 0);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(loop, 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[2])));
        for (HttpServer s : List.of(plain, tls)) {
            s.createContext("/", BackendStandIn::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("READY " + front.getLocalPort());
        System.out.flush();
        int plainPort = plain.getAddress().getPort(), tlsPort = tls.getAddress().getPort();
        while (true) {
            Socket c = front.accept();
            new Thread(() -> front(c, plainPort, tlsPort)).start();
        }
    }

    // ---- proxy front: CONNECT goes to the TLS server, anything else to the plain one ----

    static void front(Socket c, int plainPort, int tlsPort) {
        try (c; Socket back = new Socket()) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            if (line == null) return;
            byte[] head = (line + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
            int to = plainPort;
            // A general HTTP proxy opens a tunnel to the host and port that a CONNECT line names,
            // and sends other requests on to the host in their URL. This front ignores the target:
            // every CONNECT is tunnelled to the local TLS server, and every other request goes to
            // the local plain server, with the request line it already read sent again first.
            if (line.startsWith("CONNECT ")) {
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) ;
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                head = new byte[0];
                to = tlsPort;
            }
            back.connect(new InetSocketAddress(loop, to));
            back.getOutputStream().write(head);
            Thread t = new Thread(() -> copy(back, c));
            t.start();
            copy(c, back);
            t.join();
        } catch (Exception e) {
            // connection dropped
        }
    }

    static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // other side closed
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) return b.length() == 0 ? null : b.toString();
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }

    /**
     * One key pair answers for every tunnelled host; a real server presents a certificate for its
     * own name. keytool makes it once, for a single example name, and later runs reuse it from the
     * keystore file.
     */
    static SSLContext sslContext(String ksPath) throws Exception {
        char[] pw = "changeit".toCharArray();
        if (!Files.exists(Path.of(ksPath))) {
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=tv-backend.example", "-ext", "SAN=dns:tv-backend.example", "-keystore", ksPath,
                    "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(ksPath))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTP dispatch ----

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.err.println(ex.getRequestMethod() + " " + host + path + (query != null ? "?" + query : ""));
        if (host != null && host.split(":")[0].equals(refusedHost)) {
            // a server that is down: the proxy has nothing to hand on
            ex.sendResponseHeaders(502, -1);
            ex.close();
            return;
        }
        Reply r;
        try {
            synchronized (BackendStandIn.class) {
                served.merge((host == null ? "" : host.split(":")[0]) + path, 1, Integer::sum);
                r = route(path, query == null ? "" : query, body, ex.getRequestHeaders().getFirst("Cookie"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(err(2));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.cookie + "; Path=/");
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (var out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Reply route(String path, String query, String body, String cookies) {
        String lower = path.toLowerCase();
        if (path.startsWith("/control/")) return control(path.substring(9), query);
        if (path.equals("/maxess")) return maxess(obj(body));
        if (path.contains("/JSON/")) return epg(path.substring(path.lastIndexOf('/') + 1), query, obj(body), cookies);
        // Any image address not taken by an earlier rule gets the same generated 160 by 90 PNG,
        // labelled image/png even when the name ends in .jpg or .jpeg, instead of the picture it
        // names.
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return new Reply(png).type("image/png");
        if (path.endsWith(".m3u8")) return new Reply(playlist(path)).type("application/vnd.apple.mpegurl");
        if (path.endsWith(".ts")) return new Reply(segment()).type("video/mp2t");
        if (path.startsWith("/home/")) return new Reply(recommend(path, obj(body)));
        if (path.equals("/logs")) return new Reply(events(obj(body)));
        if (path.equals("/TVMS.xml")) return new Reply(messageIndex()).type("text/xml");
        if (path.startsWith("/messages/")) return message(path.substring(10).replace(".xml", ""));
        Reply r = new Reply("not found").type("text/plain");
        r.status = 404;
        return r;
    }

    static Reply control(String what, String query) {
        if (what.equals("pin")) {
            String pin = lastPins.get(param(query, "msisdn"));
            Reply r = new Reply(pin == null ? "no pin" : pin).type("text/plain");
            if (pin == null) r.status = 404;
            return r;
        }
        if (what.equals("expire")) {
            int n = 0;
            for (Session s : sessions.values()) {
                if (s.authed && !s.dead) {
                    s.dead = true;
                    n++;
                }
            }
            return new Reply("expired " + n).type("text/plain");
        }
        if (what.equals("devices")) {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : accounts.get(param(query, "userid")).getAsJsonArray("devices")) ids.add(str(e.getAsJsonObject(), "deviceId"));
            return new Reply(String.join(",", ids)).type("text/plain");
        }
        if (what.equals("events")) {
            JsonArray out = new JsonArray();
            profs.getOrDefault(param(query, "profile"), new Prof()).events.forEach(out::add);
            return new Reply(out);
        }
        if (what.equals("refuse")) {
            refusedHost = param(query, "host");
            return new Reply("refusing " + refusedHost).type("text/plain");
        }
        if (what.equals("served")) {
            return new Reply("served " + served.getOrDefault(param(query, "url"), 0)).type("text/plain");
        }
        if (what.equals("message")) {
            JsonArray list = data.getAsJsonArray("messages");
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(list.size() + 1));
            for (String k : new String[]{"title", "content", "type"}) m.addProperty(k, param(query, k));
            m.addProperty("send_time", fmt(now(), ZoneOffset.UTC));
            list.add(m);
            return new Reply("message " + str(m, "id")).type("text/plain");
        }
        if (what.equals("live")) {
            return new Reply("live " + sessions.values().stream().filter(s -> s.authed && !s.dead).count()).type("text/plain");
        }
        if (what.equals("reminders") || what.equals("lists")) {
            Prof p = profs.getOrDefault(param(query, "profile"), new Prof());
            JsonArray a = new JsonArray();
            (what.equals("reminders") ? p.rem : p.lists).values().forEach(a::add);
            return new Reply(a);
        }
        Reply r = new Reply("unknown control").type("text/plain");
        r.status = 404;
        return r;
    }

    // ---- EPG middleware ----

    static Reply epg(String fn, String query, JsonObject q, String cookies) {
        Session s = sessions.get(cookie(cookies));
        if (fn.equals("Login")) return login(param(query, "UserID"));
        if (fn.equals("Authenticate")) return new Reply(authenticate(q, s));
        if (fn.equals("GetDeviceList") || fn.equals("ReplaceDevice")) return new Reply(devices(fn, q, s));
        if (fn.equals("Logout") && s != null && s.authed && !s.dead) {
            s.dead = true;
            JsonObject dev = device(s.account, s.mac);
            if (dev != null) dev.addProperty("lastOfflineTime", fmt(now(), ZoneOffset.UTC));
        }
        if (fn.equals("Logout")) return new Reply(ok());
        if (s != null && s.authed && !s.dead && now() - s.last > 3000L * interval()) s.dead = true;
        if (s == null || !s.authed || s.dead) return new Reply(err(NO_SESSION));
        s.last = now();
        return new Reply(call(fn, q, s));
    }

    static Reply login(String userid) {
        Session s = new Session();
        s.id = hex(16);
        s.userid = userid;
        s.token = hex(8);
        s.account = accounts.get(userid);
        sessions.put(s.id, s);
        JsonObject o = ok();
        o.addProperty("epgurl", data.get("epgurl").getAsString());
        o.addProperty("enctytoken", s.token);
        Reply r = new Reply(o);
        r.cookie = s.id;
        return r;
    }

    static JsonObject authenticate(JsonObject q, Session s) {
        String userid = str(q, "userid"), mac = str(q, "mac");
        JsonObject acc = accounts.get(userid);
        if (acc == null) return err(67174404);
        String plain = decrypt(str(q, "authenticator"), str(acc, "password"));
        String[] f = plain == null ? new String[0] : plain.split("\\$", -1);
        if (f.length != 8 || !f[6].equals("Reserved") || !f[7].equals("CTC")) return err(33620481);
        if (s == null || s.authed || s.token == null || !userid.equals(s.userid) || !f[1].equals(s.token)) return err(85983240);
        if (!f[2].equals(userid) || !f[3].equals(mac) || !f[5].equals(str(q, "terminalid"))) return err(33620481);
        JsonObject dev = device(acc, mac);
        JsonArray ca = q.getAsJsonArray("caDeviceInfo");
        String caDeviceId = ca == null || ca.isEmpty() ? "" : str(ca.get(0).getAsJsonObject(), "caDeviceId");
        // A device that ReplaceDevice registered under the caDeviceId this request carries is this one.
        for (JsonElement e : acc.getAsJsonArray("devices")) {
            if (dev == null && !caDeviceId.isEmpty() && !e.getAsJsonObject().has("mac") && str(e.getAsJsonObject(), "deviceId").equals(caDeviceId)) {
                dev = e.getAsJsonObject();
                dev.addProperty("mac", mac);
            }
        }
        if (dev == null) {
            JsonArray list = acc.getAsJsonArray("devices");
            if (list.size() >= acc.get("maxDevices").getAsInt()) return err(33619984);
            dev = new JsonObject();
            dev.addProperty("deviceId", "DEV-" + userid + "-" + hex(3));
            dev.addProperty("mac", mac);
            list.add(dev);
        }
        dev.addProperty("lastOnlineTime", fmt(now(), ZoneOffset.UTC));
        for (Session o : sessions.values()) {
            if (o.authed && userid.equals(o.userid) && mac.equals(o.mac)) o.dead = true;
        }
        s.authed = true;
        s.token = null;
        s.mac = mac;
        s.account = acc;
        s.last = now();
        String tz = str(q, "timezone").replace("GMT", "");
        s.tz = ZoneOffset.ofHours(tz.isEmpty() ? 0 : Integer.parseInt(tz.replace("+", "")));
        JsonObject o = ok();
        JsonArray users = new JsonArray();
        for (JsonElement e : acc.getAsJsonArray("profiles")) {
            JsonObject u = new JsonObject();
            u.addProperty("identityid", str(e.getAsJsonObject(), "id"));
            u.addProperty("password", str(e.getAsJsonObject(), "password"));
            users.add(u);
            if (e.getAsJsonObject().get("profiletype").getAsInt() == 0) o.addProperty("defaultProfile", str(e.getAsJsonObject(), "id"));
        }
        o.add("users", users);
        o.addProperty("deviceId", str(dev, "deviceId"));
        o.addProperty("usergroup", str(acc, "usergroup"));
        return o;
    }

    // Inverse of EncryptHelper.encrypt: DESede with the key createJsonAuthenticate derives from the password.
    static String decrypt(String hexText, String password) {
        try {
            StringBuilder key = new StringBuilder(MD5Helper.encryptMD5(password));
            while (key.length() < 24) key.append('0');
            byte[] bytes = new byte[hexText.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("DESede");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toString().getBytes(), "DESede"));
            String plain = new String(c.doFinal(bytes), StandardCharsets.ISO_8859_1);
            return plain.chars().allMatch(ch -> ch >= 32 && ch < 127) ? plain : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject devices(String fn, JsonObject q, Session s) {
        JsonObject acc = accounts.get(str(q, "userid"));
        if (acc == null || s == null || !str(q, "userid").equals(s.userid)) return err(NO_SESSION);
        JsonArray list = acc.getAsJsonArray("devices");
        if (fn.equals("ReplaceDevice")) {
            JsonObject dev = null;
            for (JsonElement e : list) if (str(e.getAsJsonObject(), "deviceId").equals(str(q, "orgDeviceId"))) dev = e.getAsJsonObject();
            if (dev == null || str(q, "destDeviceId").isEmpty()) return err(1);
            list.remove(dev);
            // The new device is known by its id until it authenticates with it.
            JsonObject replacement = new JsonObject();
            replacement.addProperty("deviceId", str(q, "destDeviceId"));
            list.add(replacement);
            return ok();
        }
        JsonObject o = ok();
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.remove("mac");
            out.add(d);
        }
        o.add("deviceList", out);
        return o;
    }

    static JsonObject device(JsonObject acc, String mac) {
        for (JsonElement e : acc.getAsJsonArray("devices")) if (str(e.getAsJsonObject(), "mac").equals(mac)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject call(String fn, JsonObject q, Session s) {
        JsonObject acc = s.account, o = ok();
        Prof p = profs.computeIfAbsent(s.profileId != null ? s.profileId : adminOf(acc), k -> new Prof());
        switch (fn) {
            case "HeartBit":
                if (!str(q, "userid").equals(s.userid) || !str(q, "mac").equals(s.mac)) return err(NO_SESSION);
                o.addProperty("nextcallinterval", interval());
                return o;
            case "RatingList": {
                List<String> ids = new ArrayList<>(), names = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("ratings")) {
                    ids.add(e.getAsJsonArray().get(0).getAsString());
                    names.add(e.getAsJsonArray().get(1).getAsString());
                }
                o.addProperty("idlist", String.join(",", ids));
                o.addProperty("namelist", String.join(",", names));
                return o;
            }
            case "QueryProfile": {
                JsonArray list = new JsonArray();
                for (JsonElement e : acc.getAsJsonArray("profiles")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.remove("password");
                    list.add(c);
                }
                o.add("profilelist", list);
                return o;
            }
            case "SwitchProfile": {
                JsonObject pr = profile(acc, str(q, "id"));
                if (pr == null || !str(pr, "password").equalsIgnoreCase(str(q, "password"))) return err(1);
                s.profileId = str(pr, "id");
                return o;
            }
            case "ModifyProfile": {
                JsonObject pr = profile(acc, str(q, "id"));
                if (pr == null) return err(1);
                for (Map.Entry<String, JsonElement> e : q.entrySet()) {
                    if (pr.has(e.getKey()) && !e.getKey().equals("id") && !e.getKey().equals("profiletype")) pr.add(e.getKey(), e.getValue());
                }
                return o;
            }
            case "AddProfile": {
                JsonArray list = acc.getAsJsonArray("profiles");
                String name = str(q, "name");
                if (name.isEmpty() || str(q, "password").isEmpty()) return err(1);
                int max = 0;
                for (JsonElement e : list) {
                    if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) return err(1);
                    max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id").substring(str(acc, "userid").length())));
                }
                if (list.size() >= 5) return err(3);
                JsonObject pr = new JsonObject();
                pr.addProperty("id", str(acc, "userid") + String.format("%02d", max + 1));
                pr.addProperty("name", name);
                pr.addProperty("profiletype", 1);
                pr.addProperty("familyRole", num(q, "familyRole", 1));
                pr.addProperty("levels", num(q, "familyRole", 1) >= 3 ? "1" : "4");
                pr.addProperty("quota", num(q, "quota", -1));
                pr.addProperty("lang", q.has("lang") ? str(q, "lang") : "1");
                pr.addProperty("password", str(q, "password"));
                list.add(normalise(pr, str(acc, "userid")));
                return o;
            }
            case "DelProfile": {
                JsonObject pr = profile(acc, str(q, "id"));
                if (pr == null || pr.get("profiletype").getAsInt() == 0) return err(1);
                acc.getAsJsonArray("profiles").remove(pr);
                profs.remove(str(pr, "id"));
                return o;
            }
            case "ExecuteBatch": {
                JsonElement req = q.has("requestList") ? q.get("requestList") : q.get("_array");
                JsonArray out = new JsonArray();
                for (JsonElement e : req == null ? new JsonArray() : req.getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject(), r = new JsonObject();
                    JsonElement param = item.get("param");
                    if (param != null && param.isJsonPrimitive()) param = JsonParser.parseString(param.getAsString());
                    r.addProperty("name", str(item, "name"));
                    r.add("msg", call(str(item, "name"), param != null && param.isJsonObject() ? param.getAsJsonObject() : new JsonObject(), s));
                    out.add(r);
                }
                o.add("responseList", out);
                return o;
            }
            case "CategoryList": {
                String id = str(q, "categoryid");
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject c : cats.values()) {
                    if (!str(c, "parent").equals(id)) continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("id", str(c, "id"));
                    r.addProperty("name", str(c, "name"));
                    r.addProperty("parentCategoryId", id);
                    r.addProperty("type", c.has("type") ? str(c, "type") : "VIDEO_VOD");
                    r.addProperty("hasChildren", cats.values().stream().anyMatch(x -> str(x, "parent").equals(str(c, "id"))) ? 1 : 0);
                    list.add(r);
                }
                o.add("categorylist", page(list, q));
                return o;
            }
            case "ChannelList": {
                List<JsonElement> list = new ArrayList<>();
                (num(q, "domain", 0) == 4 ? boxChannels : channels).values().forEach(ch -> list.add(pub(ch)));
                o.add("channellist", page(list, q));
                return o;
            }
            case "PlayBillList":
                o.add("playbilllist", page(playBills(q, s.tz), q));
                return o;
            case "PlayBillContextEx": {
                JsonObject ch = channel(str(q, "channelid"));
                JsonArray next = new JsonArray();
                if (ch != null) {
                    long k = kAt(ch, parse(str(q, "date"), s.tz), s.tz);
                    o.add("current", program(ch, k, s.tz));
                    for (int i = 1; i <= Math.max(num(q, "nextNumber", 1), 0); i++) next.add(program(ch, k + i, s.tz));
                }
                o.add("nextList", next);
                return o;
            }
            case "ContentDetail": {
                JsonArray v = new JsonArray(), c = new JsonArray(), b = new JsonArray();
                for (String id : str(q, "vod").split(",")) if (vods.containsKey(id)) v.add(vod(id, acc));
                for (String id : str(q, "channel").split(",")) if (channel(id) != null) c.add(pub(channel(id)));
                for (String id : str(q, "playbill").split(",")) {
                    JsonObject pr = programById(id, s.tz);
                    if (pr != null) b.add(pr);
                }
                o.add("vodlist", v);
                o.add("channellist", c);
                o.add("playbilllist", b);
                return o;
            }
            case "VodList": {
                List<JsonElement> list = new ArrayList<>();
                String cat = str(q, "categoryid");
                JsonArray ids = new JsonArray();
                if (cat.isEmpty()) vods.keySet().forEach(ids::add);
                else if (cats.containsKey(cat)) ids = arr(cats.get(cat), "items");
                for (JsonElement id : ids) if (!isEpisode(vods.get(id.getAsString())) && matches(vods.get(id.getAsString()), q)) list.add(vod(id.getAsString(), acc));
                // A category that holds no items at all is answered without "vodlist".
                if (ids.size() > 0) o.add("vodlist", page(list, q));
                return o;
            }
            case "RecmVodList": {
                List<JsonObject> top = new ArrayList<>();
                for (JsonObject v : vods.values()) if (!isEpisode(v)) top.add(v);
                top.sort(Comparator.comparingInt(v -> -num(v, "imdbScore", 0)));
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject v : top) list.add(vod(str(v, "id"), acc));
                o.add("vodlist", page(list, q));
                return o;
            }
            case "SitcomList": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject v : vods.values()) if (isEpisode(v) && str(v, "_season").equals(str(q, "vodid"))) list.add(vod(str(v, "id"), acc));
                o.add("vodlist", page(list, q));
                return o;
            }
            case "Search":
                o.add("contentlist", page(search(q, s.tz), q));
                return o;
            case "GetFavorite":
                o.add("favoritelist", newestFirst(p.fav));
                return o;
            case "FavoriteManagement":
                return manage(p.fav, q, str(q, "contentid"), item(str(q, "contentid"), str(q, "contenttype")));
            case "GetBookmark":
                o.add("bklist", newestFirst(p.bm));
                return o;
            case "BookmarkManagement": {
                String id = str(q, "contentid");
                JsonObject b = item(id, typeOf(id));
                b.addProperty("time", num(q, "time", 0));
                b.addProperty("bookMarkType", num(q, "bookMarkType", 0));
                JsonObject v = vods.containsKey(id) ? vods.get(id) : programById(id, s.tz);
                b.addProperty("name", v == null ? "" : str(v, "name"));
                b.addProperty("ratingid", v == null ? 0 : num(v, "ratingid", 0));
                return manage(p.bm, q, id, b);
            }
            case "ReminderQuery":
                o.add("reminderContents", newestFirst(p.rem));
                return o;
            case "ReminderManagement":
                for (JsonElement e : arr(q, "reminderContents")) manage(p.rem, q, str(e.getAsJsonObject(), "contentID"), e.getAsJsonObject());
                return o;
            case "GetLock":
                o.add("locklist", newestFirst(p.lock));
                return o;
            case "LockManagement":
                return manage(p.lock, q, str(q, "contentid"), item(str(q, "contentid"), str(q, "contenttype")));
            case "PlayListQuery":
                o.add("playlists", playlists(p.lists.values()));
                return o;
            case "PlayListContentQuery": {
                JsonObject pl = p.lists.get(str(q, "playlistId"));
                o.add("contents", pl == null ? new JsonArray() : pl.get("contents"));
                return o;
            }
            case "PlayListManagement": {
                // ADD answers with the playlist it added; the other actions with all of the profile's.
                List<JsonObject> added = new ArrayList<>();
                for (JsonElement e : arr(q, "playlists")) {
                    JsonObject in = e.getAsJsonObject(), pl = p.lists.get(str(in, "playlistId"));
                    String action = str(q, "action");
                    if (action.equals("ADD")) {
                        pl = item(String.valueOf(p.nextList++), null);
                        pl.addProperty("playlistId", str(pl, "id"));
                        pl.addProperty("playlistName", str(in, "playlistName"));
                        pl.add("contents", new JsonArray());
                        p.lists.put(str(pl, "id"), pl);
                        added.add(pl);
                    } else if (pl == null) {
                        return err(1);
                    } else if (action.equals("UPDATE")) {
                        pl.addProperty("playlistName", str(in, "playlistName"));
                    } else if (action.equals("DELETE")) {
                        p.lists.remove(str(pl, "id"));
                    }
                }
                o.add("playlists", playlists(str(q, "action").equals("ADD") ? added : p.lists.values()));
                return o;
            }
            case "PlayListContentManagement": {
                JsonObject pl = p.lists.get(str(q, "playlistId"));
                if (pl == null) return err(1);
                Map<String, JsonObject> contents = new LinkedHashMap<>();
                if (!str(q, "action").equals("UPDATE")) {
                    for (JsonElement e : pl.getAsJsonArray("contents")) contents.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
                }
                for (JsonElement e : arr(q, "contents")) {
                    String id = str(e.getAsJsonObject(), "id");
                    if (str(q, "action").equals("DELETE")) contents.remove(id);
                    else contents.put(id, item(id, typeOf(id)));
                }
                JsonArray list = new JsonArray();
                contents.values().forEach(list::add);
                pl.add("contents", list);
                return o;
            }
            case "QueryPVR":
                o.add("pvrlist", new JsonArray());
                return o;
            case "GetCustomizeConfig": {
                JsonArray info = new JsonArray();
                for (JsonObject pr : str(q, "key").equals("ET_PACKAGE_INFO") ? products.values() : List.<JsonObject>of()) {
                    JsonObject e = new JsonObject();
                    e.addProperty("key", str(pr, "priceobjectid"));
                    e.addProperty("value", String.join("|", str(pr, "priceobjectid"), str(pr, "name"), str(pr, "price"), str(pr, "rentperiod"), "1", "0"));
                    info.add(e);
                }
                o.add("extensionInfo", info);
                return o;
            }
            case "GetPackageProducts": {
                JsonArray list = new JsonArray();
                for (String id : products.keySet()) list.add(product(id, acc));
                o.add("productlist", list);
                return o;
            }
            case "Authorization": {
                JsonArray times = new JsonArray();
                for (String id : productsFor(str(q, "contentid"))) times.add(item(id, null));
                o.add("timelist", times);
                return o;
            }
            case "GetProductsByID": {
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(q, "productIds")) {
                    JsonObject pr = product(e.getAsString(), acc);
                    if (pr != null) list.add(pr);
                }
                o.add("productlist", list);
                return o;
            }
            case "Subscribe":
                return subscribe(q, s);
            case "Play":
                return play(q, s);
            default:
                return o;
        }
    }

    static JsonObject manage(Map<String, JsonObject> set, JsonObject q, String id, JsonObject entry) {
        switch (str(q, "action")) {
            case "ADD":
                set.remove(id);
                set.put(id, entry);
                break;
            case "DELETE":
                set.remove(id);
                break;
            case "CLEAR":
                set.clear();
                break;
            default:
                return err(1);
        }
        return ok();
    }

    static JsonArray newestFirst(Map<String, JsonObject> set) {
        List<JsonObject> list = new ArrayList<>(set.values());
        Collections.reverse(list);
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static JsonArray playlists(Collection<JsonObject> lists) {
        JsonArray a = new JsonArray();
        for (JsonObject pl : lists) {
            JsonObject c = pl.deepCopy();
            c.remove("contents");
            a.add(c);
        }
        return a;
    }

    // ---- catalogue ----

    static JsonObject vod(String id, JsonObject acc) {
        JsonObject v = pub(vods.get(id));
        v.addProperty("issubscribed", subscribed(id, acc) ? 1 : 0);
        return v;
    }

    // Copy without the stand-in's own "_" fields.
    static JsonObject pub(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : o.keySet()) if (k.startsWith("_")) c.remove(k);
        return c;
    }

    static boolean isEpisode(JsonObject v) {
        return v.has("_season");
    }

    static String owner(String id) {
        JsonObject v = vods.get(id);
        return v != null && isEpisode(v) ? str(v, "_season") : id;
    }

    static boolean matches(JsonObject v, JsonObject q) {
        for (JsonElement e : arr(q, "filterlist")) {
            String key = str(e.getAsJsonObject(), "key").toLowerCase(), value = str(e.getAsJsonObject(), "value").toLowerCase();
            if (key.equals("vodtype") && !value.equals(num(v, "vodtype", 0) == 1 ? "2" : "1")) return false;
            if (key.equals("genre") && Arrays.stream(value.split(",")).noneMatch(g -> genres(v).contains(g.trim()))) return false;
            if (key.equals("language") && !Arrays.asList(str(v, "languages").toLowerCase().split(",")).contains(value)) return false;
        }
        return true;
    }

    static List<String> genres(JsonObject v) {
        return Arrays.asList(str(v, "genres").toLowerCase().split(","));
    }

    static boolean subscribed(String id, JsonObject acc) {
        JsonObject orders = acc.getAsJsonObject("orders");
        if (orders.has(owner(id)) && orders.get(owner(id)).getAsLong() > now()) return true;
        for (String pid : productsFor(id)) if (contains(acc.getAsJsonArray("subscriptions"), pid)) return true;
        return productsFor(id).isEmpty();
    }

    static List<String> productsFor(String id) {
        List<String> list = new ArrayList<>();
        JsonObject v = vods.get(owner(id));
        if (v == null) return list;
        if (num(v, "price", 0) > 0) list.add("R" + str(v, "id"));
        for (JsonObject pr : products.values()) {
            for (JsonElement po : pr.getAsJsonObject("package").getAsJsonArray("priceobjects")) {
                if (catsOf.getOrDefault(str(v, "id"), List.of()).contains(str(po.getAsJsonObject(), "contentid"))) list.add(str(pr, "id"));
            }
        }
        return list;
    }

    static JsonObject product(String id, JsonObject acc) {
        JsonObject pr;
        if (id.startsWith("R") && vods.containsKey(id.substring(1))) {
            JsonObject v = vods.get(id.substring(1));
            pr = item(id, null);
            pr.addProperty("name", "Rent " + str(v, "name"));
            pr.addProperty("priceobjectid", str(v, "id"));
            pr.addProperty("priceobjecttype", "2");
            pr.addProperty("continueable", 0);
            pr.addProperty("price", num(v, "price", 0));
            pr.addProperty("rentperiod", 172800);
            pr.addProperty("issubscribed", subscribed(str(v, "id"), acc) ? 1 : 0);
            return pr;
        }
        if (!products.containsKey(id)) return null;
        pr = products.get(id).deepCopy();
        pr.addProperty("issubscribed", contains(acc.getAsJsonArray("subscriptions"), id) ? 1 : 0);
        return pr;
    }

    static JsonObject subscribe(JsonObject q, Session s) {
        JsonObject pr = product(str(q, "productid"), s.account);
        if (pr == null) return err(2);
        JsonObject prof = profile(s.account, s.profileId);
        int quota = prof == null ? -1 : num(prof, "quota", -1);
        if (quota >= 0 && num(pr, "price", 0) > quota) return err(85983264);
        if (str(pr, "id").startsWith("R")) s.account.getAsJsonObject("orders").addProperty(str(pr, "priceobjectid"), now() + 1000L * num(pr, "rentperiod", 0));
        else if (num(pr, "issubscribed", 0) == 0) s.account.getAsJsonArray("subscriptions").add(str(pr, "id"));
        return ok();
    }

    static JsonObject play(JsonObject q, Session s) {
        String id = str(q, "contentid"), base = data.get("streamBase").getAsString();
        JsonObject o = ok();
        switch (num(q, "playtype", 0)) {
            case 1:
                if (!vods.containsKey(id) || !subscribed(id, s.account)) return err(PLAY_REFUSED);
                o.addProperty("url", base + "/vod/" + id + ".m3u8");
                return o;
            case 5:
                if (!vods.containsKey(id)) return err(PLAY_REFUSED);
                o.addProperty("url", base + "/vod/C" + id + ".m3u8");
                return o;
            case 4: {
                JsonObject ch = channels.get(id), pr = programById(str(q, "playbillid"), s.tz);
                long end = pr == null ? 0 : parse(str(pr, "endtime"), s.tz);
                if (ch == null || num(ch, "istvod", 0) != 1 || pr == null || !str(pr, "channelid").equals(id)
                        || end > now() || end < now() - 7 * 86400000L) return err(PLAY_REFUSED);
                o.addProperty("url", base + "/catchup/" + str(pr, "id") + ".m3u8");
                return o;
            }
            default:
                return err(PLAY_REFUSED);
        }
    }

    static List<JsonElement> search(JsonObject q, ZoneOffset tz) {
        String key = str(q, "key").toLowerCase(), types = str(q, "contenttype");
        List<JsonElement> list = new ArrayList<>();
        if (types.contains("VOD")) {
            for (JsonObject v : vods.values()) if (!isEpisode(v) && str(v, "name").toLowerCase().contains(key)) list.add(item(str(v, "id"), "VIDEO_VOD"));
        }
        for (JsonObject ch : channels.values()) {
            if (types.contains("VIDEO_CHANNEL") && str(ch, "name").toLowerCase().contains(key)) list.add(item(str(ch, "id"), "VIDEO_CHANNEL"));
            JsonObject pr = program(ch, kAt(ch, now(), tz), tz);
            if (types.contains("PROGRAM") && str(pr, "name").toLowerCase().contains(key)) {
                JsonObject r = item(str(pr, "id"), "PROGRAM");
                r.addProperty("starttime", str(pr, "starttime"));
                r.addProperty("endtime", str(pr, "endtime"));
                list.add(r);
            }
        }
        return list;
    }

    // ---- schedule: gap-free slots of each channel's length, counted from local midnight ----

    static long slotMs(JsonObject ch) {
        return num(ch, "_slot", 60) * 60000L;
    }

    static long kAt(JsonObject ch, long t, ZoneOffset tz) {
        return Math.floorDiv(t + tz.getTotalSeconds() * 1000L, slotMs(ch));
    }

    static JsonObject program(JsonObject ch, long k, ZoneOffset tz) {
        JsonArray shows = ch.getAsJsonArray("_shows");
        long start = k * slotMs(ch) - tz.getTotalSeconds() * 1000L;
        JsonObject p = item(String.valueOf(Integer.parseInt(str(ch, "id")) * 100000 + Math.floorMod(k, 100000)), "PROGRAM");
        p.addProperty("name", shows.get((int) Math.floorMod(k, shows.size())).getAsString());
        p.addProperty("channelid", str(ch, "id"));
        p.addProperty("starttime", fmt(start, tz));
        p.addProperty("endtime", fmt(start + slotMs(ch), tz));
        p.addProperty("introduce", str(p, "name") + " on " + str(ch, "name") + ".");
        p.add("picture", picture("program/" + str(p, "id")));
        p.addProperty("ratingid", 0);
        p.addProperty("istvod", num(ch, "istvod", 0));
        p.addProperty("genres", str(ch, "_genre"));
        p.addProperty("programType", str(ch, "_genre"));
        return p;
    }

    static JsonObject programById(String id, ZoneOffset tz) {
        if (!id.matches("\\d{6,10}")) return null;
        long n = Long.parseLong(id);
        JsonObject ch = channel(String.valueOf(n / 100000));
        if (ch == null) return null;
        long now = kAt(ch, now(), tz);
        return program(ch, now + Math.floorMod(n % 100000 - now + 50000, 100000) - 50000, tz);
    }

    static List<JsonElement> playBills(JsonObject q, ZoneOffset tz) {
        List<JsonElement> list = new ArrayList<>();
        JsonObject ch = channel(str(q, "channelid"));
        if (ch == null) return list;
        long begin = parse(str(q, "begintime"), tz), end = Math.max(begin, parse(str(q, "endtime"), tz));
        int type = num(q, "type", 2);
        for (long k = kAt(ch, begin, tz), n = 0; n < 2000; k++, n++) {
            JsonObject p = program(ch, k, tz);
            long start = parse(str(p, "starttime"), tz), stop = parse(str(p, "endtime"), tz);
            if (n > 0 && start >= end) break;
            if (type != 1 || (num(ch, "istvod", 0) == 1 && stop <= now())) list.add(p);
        }
        return list;
    }

    // ---- operator sign-in service ----

    static Reply maxess(JsonObject q) {
        String op = str(q, "operation");
        JsonArray params = arr(q, "parameters");
        if (op.equals("Initialize")) {
            String key = hex(16);
            maxSessions.put(key, new MaxSess());
            return new Reply(key).type("text/plain");
        }
        MaxSess m = maxSessions.get(str(q, "sessionKey"));
        JsonObject o = new JsonObject();
        String p0 = params.size() > 0 ? params.get(0).getAsString() : "";
        boolean result = false;
        if (m == null) {
            o.addProperty("alertMessage", "Your session has expired, please try again.");
        } else if (op.equals("GeneratePin")) {
            if (operator("msisdn", p0) == null) {
                o.addProperty("alertMessage", "This number has no TV service.");
            } else {
                m.msisdn = p0;
                m.pin = String.format("%04d", RND.nextInt(10000));
                m.verified = false;
                lastPins.put(p0, m.pin);
                System.err.println("PIN for " + p0 + ": " + m.pin);
                result = true;
            }
        } else if (op.equals("VerifyPin")) {
            m.verified = m.pin != null && p0.equals(m.pin);
            if (m.verified) m.pin = null;
            else o.addProperty("alertMessage", "The PIN is not correct.");
            o.addProperty("verified", m.verified);
            result = true;
        } else if (op.equals("AuthenticateForServiceNumber") || op.equals("Authenticate")) {
            JsonObject user = op.equals("Authenticate") ? operator("username", p0) : m.verified && p0.equals(m.msisdn) ? operator("msisdn", p0) : null;
            if (user != null && op.equals("Authenticate") && !(params.size() > 1 && params.get(1).getAsString().equals(str(user, "password")))) user = null;
            if (user != null) m.user = user;
            else o.addProperty("alertMessage", "Invalid username or password.");
            o.addProperty("authenticated", user != null);
            result = user != null;
        } else if (op.equals("IPTVAccounts") && m.user != null) {
            JsonArray list = new JsonArray();
            for (JsonElement e : m.user.getAsJsonArray("accounts")) {
                JsonObject a = new JsonObject();
                a.addProperty("accountNo", e.getAsString());
                list.add(a);
            }
            o.add("ipTvAccounts", list);
            result = true;
        }
        o.addProperty("result", result);
        return new Reply(o);
    }

    static JsonObject operator(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("operatorUsers")) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    // ---- recommender and events ----

    static JsonObject recommend(String path, JsonObject q) {
        JsonObject o = new JsonObject();
        if (path.equals("/home/status")) {
            o.addProperty("status", 0);
            o.addProperty("successful", true);
            return o;
        }
        Prof p = profs.getOrDefault(str(q, "uid"), new Prof());
        Map<String, Integer> score = scores(p);
        int count = q.has("count") ? num(q, "count", 10) : 10;
        List<String> ids = new ArrayList<>(), programs = new ArrayList<>();
        String type = "VIDEO_VOD";
        String[] parts = path.split("/");
        if (path.equals("/home/livetv")) {
            ids.addAll(channels.keySet());
            type = "VIDEO_CHANNEL";
        } else if (path.equals("/home/catchup")) {
            ids.addAll(lastEnded(q));
            type = "PROGRAM";
        } else if (path.endsWith("/custom")) {
            for (JsonElement e : arr(q, "custom_ids")) ids.add(e.getAsString());
        } else if (parts.length == 4 && vods.containsKey(parts[3])) {
            JsonObject ref = vods.get(parts[3]);
            for (JsonObject v : vods.values()) {
                boolean sameKind = parts[2].equals("season") ? num(v, "vodtype", 0) == 1 && !str(v, "name").startsWith(str(ref, "_series")) : str(v, "_series").isEmpty();
                if (sameKind && !isEpisode(v) && v != ref && genres(v).stream().anyMatch(genres(ref)::contains)) ids.add(str(v, "id"));
            }
        } else {
            List<String> watched = p.bm.keySet().stream().map(BackendStandIn::owner).toList();
            for (JsonObject v : vods.values()) if (!isEpisode(v) && !watched.contains(str(v, "id"))) ids.add(str(v, "id"));
            // For you also offers the last ended programme of each catch-up channel, after the films.
            if (path.equals("/home/for-you")) {
                programs.addAll(lastEnded(q));
                ids.addAll(programs);
            }
        }
        ids.sort(Comparator.comparingInt(id -> -score.getOrDefault(id, 0)));
        JsonArray value = new JsonArray();
        for (String id : ids.subList(0, Math.min(ids.size(), count))) value.add(item(id, programs.contains(id) ? "PROGRAM" : type));
        o.add("value", value);
        return o;
    }

    // The last ended programme of each catch-up channel, in the time zone of the profile's session.
    static List<String> lastEnded(JsonObject q) {
        ZoneOffset tz = ZoneOffset.UTC;
        for (Session s : sessions.values()) if (str(q, "uid").equals(s.profileId) && !s.dead) tz = s.tz;
        List<String> ids = new ArrayList<>();
        for (JsonObject ch : channels.values()) {
            if (num(ch, "istvod", 0) == 1) ids.add(str(program(ch, kAt(ch, now(), tz) - 1, tz), "id"));
        }
        return ids;
    }

    // Interest per item: genres of liked, favourite, bookmarked and watched content; channels watched.
    static Map<String, Integer> scores(Prof p) {
        Map<String, Integer> genre = new HashMap<>(), out = new HashMap<>();
        List<String[]> seen = new ArrayList<>();
        p.fav.keySet().forEach(id -> seen.add(new String[]{id, "2"}));
        p.bm.keySet().forEach(id -> seen.add(new String[]{id, "1"}));
        for (JsonObject e : p.events) {
            String n = str(e, "name");
            seen.add(new String[]{str(e, "contentId"), n.endsWith("DISLIKE") ? "-3" : n.endsWith("LIKE") ? "3" : "1"});
            if (e.has("channelId")) seen.add(new String[]{str(e, "channelId"), "1"});
        }
        for (String[] s : seen) {
            int w = Integer.parseInt(s[1]);
            if (channels.containsKey(s[0])) out.merge(s[0], w, Integer::sum);
            if (vods.containsKey(s[0])) genres(vods.get(owner(s[0]))).forEach(g -> genre.merge(g, w, Integer::sum));
        }
        for (JsonObject v : vods.values()) out.put(str(v, "id"), genres(v).stream().mapToInt(g -> genre.getOrDefault(g, 0)).sum());
        return out;
    }

    static JsonObject events(JsonObject q) {
        JsonObject params = q.has("parameters") ? q.getAsJsonObject("parameters") : new JsonObject();
        Prof p = profs.computeIfAbsent(str(params, "profileId"), k -> new Prof());
        for (JsonElement e : arr(params, "events")) p.events.add(e.getAsJsonObject());
        return ok();
    }

    // ---- operator messages: an index of message addresses, and each message ----

    static String messageIndex() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MsgTasks>\n");
        for (JsonElement e : data.getAsJsonArray("messages")) {
            b.append("  <MsgTask><displayURL>").append(data.get("messageBase").getAsString()).append("/messages/")
                    .append(str(e.getAsJsonObject(), "id")).append(".xml</displayURL></MsgTask>\n");
        }
        return b.append("</MsgTasks>\n").toString();
    }

    static Reply message(String id) {
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "id").equals(id)) continue;
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RollMessage>");
            for (String k : new String[]{"title", "content", "send_time", "type"}) b.append('<').append(k).append('>').append(xml(str(m, k))).append("</").append(k).append('>');
            return new Reply(b.append("</RollMessage>\n").toString()).type("text/xml");
        }
        Reply r = new Reply("no such message").type("text/plain");
        r.status = 404;
        return r;
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- images and streams ----

    static byte[] makePng() throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(new Color(0x8a1538));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.fillOval(60, 25, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Only /vod/<id>.m3u8 for a known film gives a master playlist. Every other playlist is
     * generic, including the renditions that playlist points to and catch-up addresses, rather
     * than listing real media. It is either ten fixed segments ending in ENDLIST, or, for /live/
     * paths, a three-segment window whose media sequence is the wall clock divided by 6000 ms, so
     * it moves on by one segment every six seconds.
     */
    static String playlist(String path) {
        JsonObject v = path.startsWith("/vod/") ? vods.get(path.substring(5, path.length() - 5)) : null;
        if (v != null) return master(v);
        boolean live = path.contains("/live/");
        long seq = live ? now() / 6000 : 0;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        if (!live) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < (live ? 3 : 10); i++) b.append("#EXTINF:6.0,\nseg").append(seq + i).append(".ts\n");
        if (!live) b.append("#EXT-X-ENDLIST\n");
        return b.toString();
    }

    // A film's master playlist: one audio rendition per language (the first by default), one subtitle track per subtitle language.
    static String master(JsonObject v) {
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        String[][] kinds = {{"AUDIO", "languages", "aud"}, {"SUBTITLES", "subtitles", "sub"}};
        for (String[] k : kinds) {
            boolean first = true;
            for (String lang : str(v, k[1]).split(",")) {
                if (lang.isEmpty()) continue;
                b.append("#EXT-X-MEDIA:TYPE=").append(k[0]).append(",GROUP-ID=\"").append(k[2]).append("\",LANGUAGE=\"").append(lang)
                        .append("\",NAME=\"").append(lang).append("\",DEFAULT=").append(first && k[2].equals("aud") ? "YES" : "NO")
                        .append(",URI=\"").append(str(v, "id")).append("/").append(k[2]).append("-").append(lang).append(".m3u8\"\n");
                first = false;
            }
        }
        b.append("#EXT-X-STREAM-INF:BANDWIDTH=1500000,AUDIO=\"aud\",SUBTITLES=\"sub\"\n").append(str(v, "id")).append("/main.m3u8\n");
        return b.toString();
    }

    /**
     * Every .ts request gets these same 188 fixed bytes, whatever segment it names, in place of
     * the audio and video a real stream server would send.
     */
    static byte[] segment() {
        byte[] ts = new byte[188];
        Arrays.fill(ts, (byte) 0xff);
        ts[0] = 0x47;
        ts[1] = 0x1f;
        ts[3] = 0x10;
        return ts;
    }

    // ---- loading the data file ----

    static void load() {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            a.add("orders", new JsonObject());
            for (JsonElement pr : a.getAsJsonArray("profiles")) normalise(pr.getAsJsonObject(), str(a, "userid"));
            accounts.put(str(a, "userid"), a);
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            cats.put(str(c, "id"), c);
            for (JsonElement id : arr(c, "items")) catsOf.computeIfAbsent(id.getAsString(), k -> new ArrayList<>()).add(str(c, "id"));
        }
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject in = e.getAsJsonObject(), ch = item(str(in, "id"), "VIDEO_CHANNEL");
            ch.addProperty("name", str(in, "name"));
            ch.addProperty("channo", num(in, "channo", 0));
            ch.addProperty("playurl", data.get("streamBase").getAsString() + "/live/" + str(in, "id") + ".m3u8");
            ch.addProperty("istvod", num(in, "istvod", 0));
            ch.addProperty("ispltv", 0);
            ch.addProperty("issubscribed", 1);
            ch.addProperty("previewenable", 0);
            ch.addProperty("ratingid", num(in, "ratingid", 0));
            ch.add("picture", picture("channel/" + str(in, "id")));
            ch.getAsJsonObject("picture").remove("background");
            JsonObject logo = new JsonObject();
            logo.add("url", ch.getAsJsonObject("picture").get("poster"));
            ch.add("logo", logo);
            ch.add("categoryIds", in.get("categories"));
            ch.addProperty("introduce", str(in, "name") + " live.");
            ch.addProperty("_slot", num(in, "slot", 60));
            ch.add("_shows", in.get("shows"));
            ch.addProperty("_genre", str(in, "genre"));
            channels.put(str(ch, "id"), ch);
            JsonObject box = ch.deepCopy();
            box.addProperty("id", "4" + str(ch, "id"));
            boxChannels.put(str(box, "id"), box);
        }
        for (JsonElement e : data.getAsJsonArray("movies")) addVod(e.getAsJsonObject(), str(e.getAsJsonObject(), "name"), 0, 0);
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject sr = e.getAsJsonObject();
            int n = 0;
            for (JsonElement se : sr.getAsJsonArray("seasons")) {
                JsonObject in = sr.deepCopy(), season;
                in.addProperty("id", str(se.getAsJsonObject(), "id"));
                int eps = num(se.getAsJsonObject(), "episodes", 1);
                season = addVod(in, str(sr, "name") + " Season " + ++n, 1, eps);
                season.addProperty("seasonNum", n);
                season.addProperty("_series", str(sr, "name"));
                season.remove("mediafiles");
                for (int i = 1; i <= eps; i++) {
                    in.addProperty("id", String.valueOf(Integer.parseInt(str(season, "id")) + i));
                    in.addProperty("duration", 1500);
                    JsonObject ep = addVod(in, str(sr, "name") + " S" + n + " E" + i, 0, i), father = new JsonObject();
                    father.addProperty("vodid", str(season, "id"));
                    father.addProperty("name", str(season, "name"));
                    father.addProperty("seasonNum", String.valueOf(n));
                    ep.add("fathervodlist", new JsonArray());
                    ep.getAsJsonArray("fathervodlist").add(father);
                    ep.addProperty("seasonNum", n);
                    ep.addProperty("subNum", i);
                    ep.addProperty("_season", str(season, "id"));
                    ep.addProperty("_series", str(sr, "name"));
                    ep.add("categoryIds", season.get("categoryIds"));
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("products")) products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        // Bookmarks a profile starts with, shaped as BookmarkManagement keeps them.
        for (JsonObject a : accounts.values()) {
            for (JsonElement pr : a.getAsJsonArray("profiles")) {
                for (JsonElement e : arr(pr.getAsJsonObject(), "bookmarks")) {
                    String id = str(e.getAsJsonObject(), "id");
                    JsonObject b = item(id, typeOf(id));
                    b.addProperty("time", num(e.getAsJsonObject(), "time", 0));
                    b.addProperty("bookMarkType", 0);
                    b.addProperty("name", str(vods.get(id), "name"));
                    b.addProperty("ratingid", num(vods.get(id), "ratingid", 0));
                    profs.computeIfAbsent(str(pr.getAsJsonObject(), "id"), k -> new Prof()).bm.put(id, b);
                }
                pr.getAsJsonObject().remove("bookmarks");
            }
        }
    }

    static JsonObject normalise(JsonObject pr, String userid) {
        if (pr.has("pin")) pr.addProperty("password", MD5Helper.encryptMD5(pr.remove("pin").getAsString()));
        String[][] defaults = {{"lang", "1"}, {"levels", "4"}, {"profilePINEnable", "0"}, {"needSubscriberCnfmFlag", "0"},
                {"logourl", "resources/images/profile/ProfilePic_01.png"}, {"gender", "0"}, {"birthday", "19900101"},
                {"nationality", "QA"}, {"subscriberId", userid}};
        for (String[] d : defaults) if (!pr.has(d[0])) pr.addProperty(d[0], d[1]);
        return pr;
    }

    static JsonObject addVod(JsonObject in, String name, int vodtype, int sitcomnum) {
        String id = str(in, "id");
        JsonObject v = item(id, "VIDEO_VOD");
        v.addProperty("name", name);
        v.addProperty("vodtype", vodtype);
        v.addProperty("sitcomnum", sitcomnum);
        for (String k : new String[]{"genres", "languages", "subtitles"}) v.addProperty(k, str(in, k));
        v.addProperty("ratingid", num(in, "ratingid", 0));
        v.addProperty("price", num(in, "price", 0));
        if (num(in, "price", 0) > 0) v.addProperty("rentperiod", 172800);
        v.addProperty("duration", num(in, "duration", 1500));
        v.addProperty("imdbScore", num(in, "imdbScore", 6));
        v.addProperty("producedate", str(in, "year") + "-01-01");
        v.addProperty("introduce", name + ". " + str(in, "genres").replace(",", ", ") + ".");
        JsonObject cast = new JsonObject();
        cast.addProperty("director", str(in, "director"));
        cast.addProperty("actor", str(in, "actors"));
        v.add("cast", cast);
        JsonArray media = new JsonArray(), clips = new JsonArray();
        media.add(item("M" + id, null));
        media.get(0).getAsJsonObject().addProperty("elapsetime", num(in, "duration", 1500));
        clips.add(item("C" + id, null));
        if (num(in, "mediafiles", 1) > 0) v.add("mediafiles", media);
        v.add("clipfiles", clips);
        v.add("picture", picture("vod/" + id));
        JsonArray catIds = new JsonArray();
        catsOf.getOrDefault(id, List.of()).forEach(catIds::add);
        v.add("categoryIds", catIds);
        vods.put(id, v);
        return v;
    }

    static JsonObject picture(String name) {
        String base = data.get("imageBase").getAsString() + "/" + name;
        JsonObject p = new JsonObject();
        p.addProperty("poster", base + "-VM.jpg," + base + "-HB.jpg," + base + "-VB.jpg");
        p.addProperty("background", base + "-bg.jpg");
        if (name.startsWith("channel/")) p.addProperty("poster", base + ".png");
        return p;
    }

    // ---- small helpers ----

    static JsonObject profile(JsonObject acc, String id) {
        for (JsonElement e : acc.getAsJsonArray("profiles")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static String adminOf(JsonObject acc) {
        for (JsonElement e : acc.getAsJsonArray("profiles")) if (e.getAsJsonObject().get("profiletype").getAsInt() == 0) return str(e.getAsJsonObject(), "id");
        return "";
    }

    static JsonObject channel(String id) {
        return channels.containsKey(id) ? channels.get(id) : boxChannels.get(id);
    }

    static String typeOf(String id) {
        return vods.containsKey(id) ? "VIDEO_VOD" : channels.containsKey(id) ? "VIDEO_CHANNEL" : "PROGRAM";
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        return false;
    }

    static JsonObject item(String id, String type) {
        JsonObject o = new JsonObject();
        if (id != null) o.addProperty("id", id);
        if (type != null) o.addProperty("type", type);
        return o;
    }

    static JsonArray page(List<JsonElement> list, JsonObject q) {
        int offset = Math.max(num(q, "offset", 0), 0), count = num(q, "count", -1);
        JsonArray a = new JsonArray();
        for (int i = offset; i < list.size() && (count < 0 || i < offset + count); i++) a.add(list.get(i));
        return a;
    }

    static JsonObject ok() {
        return err(0);
    }

    static JsonObject err(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        return o;
    }

    static JsonObject obj(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("_array", e);
            return o;
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) {
        try {
            return Integer.parseInt(str(o, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String param(String query, String name) {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    static String cookie(String header) {
        if (header == null) return null;
        for (String c : header.split(";")) if (c.trim().startsWith("JSESSIONID=")) return c.trim().substring(11);
        return null;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static int interval() {
        return data.get("nextcallinterval").getAsInt();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(long ms, ZoneOffset tz) {
        return F.format(Instant.ofEpochMilli(ms).atOffset(tz));
    }

    static long parse(String s, ZoneOffset tz) {
        try {
            return LocalDateTime.parse(s, F).toInstant(tz).toEpochMilli();
        } catch (RuntimeException e) {
            return now();
        }
    }
}
