/*
 * Starts the stand-ins for the hosts the app talks to, on this machine: the cloud HTTP API
 * (stubs.cloud.CloudServer), the MQTT broker (stubs.mqtt.Broker, Moquette) and the MQTT devices
 * (stubs.mqtt.Devices), all over one shared in-memory State, and QQ's sign-in (stubs.qq.QQ). Tests
 * start them in-process with start(...); the README's command runs main(), which prints the
 * settings that point the app at them.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer;
import stubs.cloud.Json;
import stubs.cloud.State;
import stubs.mqtt.Broker;
import stubs.mqtt.Devices;
import stubs.qq.QQ;

import java.util.Map;

public final class StandIns implements AutoCloseable {

    public static final String HOST = "127.0.0.1";

    private final State state = new State();
    private final Broker broker;
    private final CloudServer cloud;
    private final Devices devices;
    private final QQ qq;

    private StandIns(int httpPort, int mqttPort, boolean log) throws Exception {
        String secret = state.newId();
        broker = new Broker(state, HOST, mqttPort, secret);
        cloud = new CloudServer(state, HOST, httpPort, broker.port(), log);
        devices = new Devices(state, HOST, broker.port(), secret, cloud.files());
        cloud.setDevices(devices);
        qq = new QQ(HOST);
    }

    /** Starts all stand-ins; a port of 0 takes a free one. */
    public static StandIns start(int httpPort, int mqttPort) throws Exception {
        return new StandIns(httpPort, mqttPort, false);
    }

    public int httpPort() {
        return cloud.port();
    }

    public int mqttPort() {
        return broker.port();
    }

    /** The URLs for SPHelper's setDomainUrl, setUserUrl, setDeviceUrl, setCloudUrl and SP_URL_LIGHT. */
    public String domainUrl() {
        return root() + CloudServer.DOMAIN;
    }

    public String userUrl() {
        return root() + CloudServer.USER;
    }

    public String deviceUrl() {
        return root() + CloudServer.DEVICE;
    }

    public String cloudUrl() {
        return root();
    }

    public String lightUrl() {
        return root() + CloudServer.LIGHT + "/";
    }

    /** For SPHelper's setMqttUrl ("host:port"; the app's MQTT client runs with its SSL switch off). */
    public String mqttUrl() {
        return HOST + ":" + mqttPort();
    }

    /** For the QQ SDK's setting "graph_url" (preferences "qq_stand_in"): QQ's open API. */
    public String qqUrl() {
        return qq.url();
    }

    /** What the QQ app hands back when the QQ account [nickname] approves app [appId]'s sign-in (its "key_response"). */
    public String qqSignIn(String appId, String nickname) {
        return qq.signIn(appId, nickname);
    }

    private String root() {
        return "http://" + HOST + ":" + httpPort();
    }

    /** The last verification code sent to an account for a code type (0 register, 7 quick login …), or null. */
    public String code(String account, int type) {
        synchronized (state) {
            for (Map.Entry<String, String> e : state.codes().entrySet()) {
                if (e.getKey().endsWith("|" + account.toLowerCase() + "|" + type)) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    /** A device the maker made (uid = md5(productId + mac)); its stand-in comes online. */
    public JsonObject addDevice(String productId, String mac) {
        synchronized (state) {
            return cloud.addDevice(productId, mac);
        }
    }

    /** Powers a device's stand-in on or off. */
    public void setOnline(String uid, boolean online) throws Exception {
        devices.setOnline(uid, online);
    }

    /** Makes a device report new values of its points on its own (a sensor that sees motion, say). */
    public void report(String uid, JsonArray points) {
        devices.report(state.first("devices", "gatewayUid", uid), points, state.newId(), 99);
    }

    /** Publishes an app package for a project, which /panel/getUpgradePackage then offers. */
    public void publishApp(String projectId, int versionCode, String versionName, int upgradeType, String remark) {
        synchronized (state) {
            state.insert("appPackages", Json.obj("projectId", projectId, "versionCode", versionCode,
                    "versionName", versionName, "upgradeType", upgradeType, "issueRemark", remark,
                    "apkUrl", cloud.putFile("app-" + versionCode + ".apk", ("package " + versionName).getBytes())));
        }
    }

    /** Puts an ad in (the ad service stand-in lists what it holds). */
    public void putAd(String title, String imageUrl, String link) {
        state.insert("ads", Json.obj("title", title, "imageUrl", imageUrl, "link", link));
    }

    /** Sends a user a system message, as the maker's operators do; with a url, the message opens that page. */
    public void systemMessage(String userId, String title, String content, String url) {
        synchronized (state) {
            cloud.systemMessage(userId, title, content, url);
        }
    }

    /** Makes every access token stale, so the app's next call goes through its token refresh. */
    public void expireTokens() {
        state.expireTokens();
    }

    public State state() {
        return state;
    }

    public void stop() {
        devices.stop();
        qq.stop();
        cloud.stop();
        broker.stop();
    }

    @Override
    public void close() {
        stop();
    }

    /** Arguments: [http port] [mqtt port] (default 8090 and 1883). Runs until stopped. */
    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standins.http", 8090);
        int mqtt = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standins.mqtt", 1883);
        StandIns s = new StandIns(http, mqtt, true);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-ins running. Point the app at them:");
        System.out.println("  SPHelper.instance.setDomainUrl(\"" + s.domainUrl() + "\")");
        System.out.println("  SPHelper.instance.setUserUrl(\"" + s.userUrl() + "\")");
        System.out.println("  SPHelper.instance.setDeviceUrl(\"" + s.deviceUrl() + "\")");
        System.out.println("  SPHelper.instance.setCloudUrl(\"" + s.cloudUrl() + "\")");
        System.out.println("  SPHelper.instance.setMqttUrl(\"" + s.mqttUrl() + "\")");
        System.out.println("  SPHelper.instance.put(\"com.bridedex.core.SP_URL_LIGHT\", \"" + s.lightUrl() + "\")");
        System.out.println("  BrideDexPassage.brideDexAppMqtt.setSSLContext(false)?.build()");
        System.out.println("  getSharedPreferences(\"qq_stand_in\", 0).edit().putString(\"graph_url\", \"" + s.qqUrl() + "\").apply()");
        synchronized (s.state) {
            for (JsonObject d : s.state.where("devices", d -> true)) {
                System.out.println("  device " + Json.str(d, "productId") + " mac " + Json.str(d, "extAddr")
                        + " uid " + Json.str(d, "gatewayUid"));
            }
        }
        Thread.currentThread().join();
    }
}
