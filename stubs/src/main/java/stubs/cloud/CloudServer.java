/*
 * Stand-in for the cloud HTTP API that the app's SDK calls (com.bridedex.* and the light library).
 * A plain JDK HTTP server: each area is served under the base path the SDK's stored URLs end in
 * (domain, user, device and light hosts), every answer is the {status, message, data} envelope the
 * SDK's callbacks read, and every answer is computed from the shared State and the request. Session
 * codes follow the SDK's GlobalHttpCallback: an unknown or stale token gets 200303, a bad refresh
 * token 200124. Files it hands out (firmware, panels, the app package, uploads) are served under /files/.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudServer {

    public static final String DOMAIN = "/bridedex-domain";
    public static final String USER = "/bridedex-user-api";
    public static final String DEVICE = "/bridedex-device-api";
    public static final String LIGHT = "/bridedex-light";

    /** What the cloud asks of the devices; the device stand-ins implement it. */
    public interface DeviceLink {
        /** Sends data points to a device, as the app does over MQTT. */
        void send(JsonObject device, JsonArray points);

        /** Starts a firmware upgrade to the given package. */
        void upgrade(JsonObject device, JsonObject upgradePackage);

        /** A device row was added to the cloud (its stand-in should come up). */
        void added(JsonObject device);

        /** Tells the users who see this device whether it is online. */
        void online(JsonObject device);

        /** Tells the users who see this device of an event (method and data as PROTOCOLS.md has them). */
        void event(JsonObject device, String method, JsonArray data);
    }

    interface Handler {
        Object on(Req q);
    }

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One area's paths. */
    static final class Routes {
        final Map<String, Route> map = new LinkedHashMap<>();

        void open(String path, Handler h) {
            map.put(path, new Route(false, h));
        }

        void auth(String path, Handler h) {
            map.put(path, new Route(true, h));
        }
    }

    /** A request as the routes see it. */
    static final class Req {
        final CloudServer cloud;
        final State st;
        final String path;
        final Map<String, String> headers = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String userId;
        JsonObject user;
        String remote;

        Req(CloudServer cloud, String path) {
            this.cloud = cloud;
            this.st = cloud.state;
            this.path = path;
        }

        String str(String f) {
            return Json.str(body, f);
        }

        String need(String f) {
            String v = str(f);
            if (v == null || v.isEmpty()) {
                throw new Fail(100001, "missing " + f);
            }
            return v;
        }

        int num(String f, int def) {
            return Json.num(body, f, def);
        }

        List<String> list(String f) {
            return Json.strings(body, f);
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** http://host:port as the app reached this server. */
        String base() {
            return "http://" + header("host");
        }

        String lang() {
            String l = header("accept-language");
            return l == null ? "en" : l;
        }
    }

    final State state;
    final Catalog catalog;
    DeviceLink devices;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Routes> areas = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final int mqttPort;
    final boolean log;

    public CloudServer(State state, String host, int port, int mqttPort, boolean log) throws IOException {
        this.state = state;
        this.mqttPort = mqttPort;
        this.log = log;
        this.catalog = new Catalog(this);
        Routes user = new Routes();
        Routes device = new Routes();
        Routes light = new Routes();
        new CoreRoutes(this).register(user);
        new HomeRoutes(this).register(user);
        new OtherRoutes(this).register(user, device);
        new DeviceRoutes(this).register(device);
        new SceneRoutes(this).register(device);
        new LightRoutes(this).register(light);
        areas.put(DOMAIN, user);
        areas.put(USER, user);
        areas.put(DEVICE, device);
        areas.put(LIGHT, light);
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void setDevices(DeviceLink devices) {
        this.devices = devices;
    }

    /** The files served under /files/, by name. */
    public Map<String, byte[]> files() {
        return files;
    }

    /** A device the maker made; see Catalog.addDevice. */
    public JsonObject addDevice(String productId, String mac) {
        return catalog.addDevice(productId, mac);
    }

    /** A system message to a user; see OtherRoutes.systemMessage. */
    public void systemMessage(String userId, String title, String content, String url) {
        OtherRoutes.systemMessage(state, userId, title, content, url);
    }

    /** Stores a file under /files/name and returns its path. */
    public String putFile(String name, byte[] data) {
        synchronized (files) {
            files.put(name, data);
        }
        return "/files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").trim();
        try {
            if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (files) {
                    f = files.get(path.substring("/files/".length()));
                }
                reply(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, "application/octet-stream");
                return;
            }
            Routes routes = null;
            String rest = path;
            for (Map.Entry<String, Routes> a : areas.entrySet()) {
                if (path.startsWith(a.getKey() + "/")) {
                    routes = a.getValue();
                    rest = path.substring(a.getKey().length());
                    break;
                }
            }
            if (routes == null) {
                // A path sent to a host's root rather than under its base: the device area.
                routes = areas.get(DEVICE);
            }
            rest = rest.replaceAll("/+", "/");
            Route route = routes.map.get(rest);
            if (route == null) {
                if (log) {
                    System.out.println("[cloud] 404 " + path);
                }
                reply(ex, 404, new byte[0], "text/plain");
                return;
            }
            Req q = new Req(this, rest);
            ex.getRequestHeaders().forEach((k, v) -> q.headers.put(k.toLowerCase(), v.get(0)));
            q.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            readBody(ex, q);
            JsonObject env = new JsonObject();
            try {
                Object data;
                synchronized (state) {
                    if (route.auth) {
                        authorize(q);
                    }
                    data = route.handler.on(q);
                }
                env.addProperty("status", 0);
                env.addProperty("message", "success");
                env.add("data", Json.tree(data));
            } catch (Fail f) {
                env.addProperty("status", f.status);
                env.addProperty("message", f.getMessage());
            }
            if (log) {
                System.out.println("[cloud] " + path + " -> " + env.get("status"));
            }
            reply(ex, 200, env.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private void authorize(Req q) {
        String token = q.header("authorization");
        if (token == null || token.isEmpty()) {
            throw new Fail(200114, "not logged in");
        }
        State.Session s = state.byToken(token);
        if (s == null) {
            throw new Fail(200303, "session timed out");
        }
        q.userId = s.userId;
        q.user = state.row("users", s.userId);
        if (q.user == null) {
            throw new Fail(200301, "account cancelled");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }

    private static void readBody(HttpExchange ex, Req q) throws IOException {
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            raw = b.toByteArray();
        }
        String type = q.header("content-type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), q);
            return;
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            q.body = Json.parse(text).getAsJsonObject();
        } else {
            // Form fields or a query string.
            String query = ex.getRequestURI().getRawQuery();
            for (String src : new String[]{text, query}) {
                if (src == null || src.isEmpty()) {
                    continue;
                }
                for (String pair : src.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        q.body.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                                URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
        }
    }

    /** Splits a multipart/form-data body: text parts into the body, file parts into files. */
    private static void multipart(byte[] raw, String boundary, Req q) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i + sep.length <= raw.length; i++) {
            int j = 0;
            while (j < sep.length && raw[i + j] == sep[j]) {
                j++;
            }
            if (j == sep.length) {
                marks.add(i);
                i += sep.length - 1;
            }
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + sep.length + 2;
            int end = marks.get(m + 1) - 2;
            String part = new String(raw, start, Math.max(0, end - start), StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = field(head, "name");
            String fileName = field(head, "filename");
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                q.files.put(name + "/" + fileName, content);
            } else if (q.body.has(name)) {
                JsonElement old = q.body.get(name);
                JsonArray a = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (!old.isJsonArray()) {
                    a.add(old);
                }
                a.add(new String(content, StandardCharsets.UTF_8));
                q.body.add(name, a);
            } else {
                q.body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String field(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }
}
