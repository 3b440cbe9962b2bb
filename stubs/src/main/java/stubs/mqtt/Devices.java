/*
 * The device stand-ins: one MQTT client per device the cloud stand-in knows (lamps, the motion sensor,
 * the curtain motor, the gateway, the centre control). Each subscribes to
 * <productId>/<uid>/download/point/data, applies the command points it gets to its data points in the
 * shared State and reports the new values with method "command" on <userId>/business/response/v2 of
 * every user who sees it. The cloud's side of the link (commands from groups and scenes, "online",
 * firmware upgrades with their "upgradeProgress", mesh child events) goes through the broker from the
 * cloud's own client.
 */
package stubs.mqtt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import stubs.cloud.CloudServer;
import stubs.cloud.Json;
import stubs.cloud.State;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Devices implements CloudServer.DeviceLink {

    private final State st;
    private final String broker;
    private final Map<String, byte[]> files;
    private final MqttAsyncClient cloud;
    private final Map<String, MqttAsyncClient> clients = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "device-stand-ins");
        t.setDaemon(true);
        return t;
    });

    public Devices(State st, String host, int port, String cloudSecret, Map<String, byte[]> files) throws MqttException {
        this.st = st;
        this.files = files;
        this.broker = "tcp://" + host + ":" + port;
        cloud = new MqttAsyncClient(broker, "cloud-" + st.newId(), new MemoryPersistence());
        cloud.connect(options("cloud", cloudSecret)).waitForCompletion(10_000);
        List<JsonObject> all = st.where("devices", d -> true);
        for (JsonObject d : all) {
            added(d);
        }
        // Up and online before anyone asks for them.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline && st.where("devices", d -> Json.num(d, "online", 0) == 0).size() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void stop() {
        timer.shutdownNow();
        List<MqttAsyncClient> all = new ArrayList<>(clients.values());
        all.add(cloud);
        for (MqttAsyncClient c : all) {
            try {
                c.disconnectForcibly(100, 100);
                c.close();
            } catch (MqttException e) {
                // already gone
            }
        }
    }

    // ---- the device side ----

    /** Brings a device's stand-in up: it connects, subscribes to its command topic and is online. */
    @Override
    public void added(JsonObject d) {
        String uid = Json.str(d, "gatewayUid");
        try {
            MqttAsyncClient c = new MqttAsyncClient(broker, "device-" + uid, new MemoryPersistence());
            clients.put(uid, c);
            IMqttActionListener subscribed = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    synchronized (st) {
                        d.addProperty("online", 1);
                        online(d);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    System.out.println("[devices] " + uid + " cannot subscribe: " + e);
                }
            };
            c.connect(options("device/" + uid, Json.str(d, "secret")), null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        c.subscribe(Json.str(d, "productId") + "/" + uid + "/download/point/data", 0, null, subscribed,
                                (topic, message) -> command(d, message));
                    } catch (MqttException e) {
                        subscribed.onFailure(token, e);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    System.out.println("[devices] " + uid + " cannot connect: " + e);
                }
            });
        } catch (MqttException e) {
            System.out.println("[devices] " + uid + ": " + e);
        }
    }

    /** Connects (powers on) or disconnects (powers off) a device's stand-in. */
    public void setOnline(String uid, boolean on) throws MqttException {
        JsonObject d = st.first("devices", "gatewayUid", uid);
        MqttAsyncClient c = clients.remove(uid);
        if (c != null) {
            c.disconnectForcibly(100, 100);
            c.close();
        }
        if (on) {
            added(d);
        } else {
            synchronized (st) {
                d.addProperty("online", 0);
                online(d);
            }
        }
    }

    /** A command from the app or the cloud: apply its points, then report them. */
    private void command(JsonObject d, MqttMessage message) {
        JsonObject env;
        try {
            env = Json.parse(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            System.out.println("[devices] " + Json.str(d, "gatewayUid") + " got no JSON object: " + e);
            return;
        }
        if (!"command".equals(Json.str(env, "method"))) {
            return;
        }
        String serial = Json.str(env.getAsJsonObject("common"), "serial");
        for (JsonElement e : Json.arr(env, "data")) {
            JsonObject data = e.getAsJsonObject();
            String mac = Json.str(data, "mac");
            if (mac != null && !mac.isEmpty() && !mac.equalsIgnoreCase(Json.str(d, "extAddr"))) {
                continue;
            }
            report(d, Json.arr(data, "command"), serial, Json.num(data, "cmd", 99));
        }
    }

    /** Sets points on a device and reports them to its users, as the device does when its state changes. */
    public void report(JsonObject d, JsonArray points, String serial, int cmd) {
        synchronized (st) {
            JsonObject map = d.getAsJsonObject("pointDataMap");
            JsonObject changed = new JsonObject();
            for (JsonElement e : points) {
                JsonObject a = e.getAsJsonObject();
                JsonObject point = null;
                for (Map.Entry<String, JsonElement> p : map.entrySet()) {
                    if (Json.num(p.getValue().getAsJsonObject(), "i", -1) == Json.num(a, "i", -2)
                            || p.getKey().equals(Json.str(a, "n"))) {
                        point = p.getValue().getAsJsonObject();
                    }
                }
                if (point == null) {
                    String name = Json.str(a, "n") != null ? Json.str(a, "n") : "point_" + Json.num(a, "i", 0);
                    point = Json.obj("i", Json.num(a, "i", 0), "n", name);
                    map.add(name, point);
                }
                if (Json.num(a, "t", -1) >= 0) {
                    point.addProperty("t", Json.num(a, "t", 0));
                }
                point.addProperty("len", Json.num(a, "len", 0));
                point.add("v", a.has("v") ? a.get("v") : null);
                changed.add(Json.str(point, "n"), point.deepCopy());
            }
            JsonArray data = new JsonArray();
            data.add(Json.obj("mac", Json.str(d, "extAddr"), "cmd", cmd, "command", changed));
            tell(d, "command", data, serial);
        }
    }

    // ---- the cloud side (DeviceLink) ----

    @Override
    public void send(JsonObject d, JsonArray points) {
        JsonArray data = new JsonArray();
        data.add(Json.obj("mac", Json.str(d, "extAddr"), "cmd", 99, "command", points));
        publish(cloud, Json.str(d, "productId") + "/" + Json.str(d, "gatewayUid") + "/download/point/data",
                envelope("command", d, data, st.newId()));
    }

    @Override
    public void online(JsonObject d) {
        JsonArray data = new JsonArray();
        data.add(Json.obj("deviceId", Json.str(d, "id"), "status", Json.num(d, "online", 0)));
        tell(d, "online", data, null);
    }

    @Override
    public void event(JsonObject d, String method, JsonArray data) {
        tell(d, method, data, null);
    }

    /** The device fetches the package from the cloud, checks it, and reports its progress. */
    @Override
    public void upgrade(JsonObject d, JsonObject pkg) {
        progress(d, 1);
        // Unlike a device, which downloads the firmware, this waits a fixed second and then looks
        // the package up in the in-memory files map by the last path segment of filePath. The
        // package counts as good only if its MD5 hex equals the crc field.
        timer.schedule(() -> {
            String path = Json.str(pkg, "filePath");
            byte[] bin;
            synchronized (files) {
                bin = files.get(path.substring(path.lastIndexOf('/') + 1));
            }
            boolean ok = bin != null && md5(bin).equals(Json.str(pkg, "crc"));
            synchronized (st) {
                if (ok) {
                    d.addProperty("softwareVersion", Json.str(pkg, "name"));
                    d.addProperty("softwareVersionNum", Json.num(pkg, "versionNo", 0));
                }
                d.remove("upgradingTask");
                progress(d, ok ? 2 : -1);
            }
        }, 1, TimeUnit.SECONDS);
    }

    private void progress(JsonObject d, int status) {
        JsonArray data = new JsonArray();
        data.add(Json.obj("mac", Json.str(d, "extAddr"), "status", status));
        tell(d, "upgradeProgress", data, null);
    }

    // ---- plumbing ----

    /** Publishes to the response topic of every user who sees the device (called holding the State). */
    private void tell(JsonObject d, String method, JsonArray data, String serial) {
        MqttAsyncClient from = clients.getOrDefault(Json.str(d, "gatewayUid"), cloud);
        if (!from.isConnected()) {
            from = cloud;
        }
        String payload = envelope(method, d, data, serial == null ? st.newId() : serial);
        for (String userId : st.audience(d)) {
            publish(from, userId + "/business/response/v2", payload);
        }
    }

    private static String envelope(String method, JsonObject d, JsonArray data, String serial) {
        return Json.obj("method", method, "common", Json.obj("serial", serial, "productId", Json.str(d, "productId"),
                "uid", Json.str(d, "gatewayUid"), "timestamp", System.currentTimeMillis()), "data", data).toString();
    }

    private static void publish(MqttAsyncClient c, String topic, String payload) {
        try {
            c.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            System.out.println("[devices] cannot publish to " + topic + ": " + e);
        }
    }

    private static MqttConnectOptions options(String user, String password) {
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(user);
        o.setPassword(password.toCharArray());
        o.setCleanSession(true);
        o.setKeepAliveInterval(15);
        o.setMaxInflight(1000);
        return o;
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
