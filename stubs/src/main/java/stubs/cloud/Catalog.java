/*
 * Part of the cloud stand-in: what the cloud holds before any app talks to it, as a maker's cloud
 * would: its countries, the products (with their data points and light components) and one factory
 * device of each, the product classes, guides, protocols, firmware packages, the light library's
 * fixed scenes and recommended colours, weather regions and repair cities. All of it goes into the
 * State's tables, where the routes read it and the app's calls change it.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Catalog {

    /** The component ids the app's device list opens each kind of screen for. */
    static final String RGBCW = "5aaa7078eae911ed9f1b005056b95f9f";
    static final String RGBICCW = "18648fb9be1411ed9f1b005056b95f9f";
    static final String SPLICE = "d6a6739efba911ed86d7005056b95f9f";
    static final String SENSOR = "0455ea53eaec11ed9f1b005056b95f9f";
    static final String CENTER = "0dc4f1e9eaec11ed9f1b005056b95f9f";
    static final String GATEWAY = "540fc0cdeae911ed9f1b005056b95f9f";
    static final String CURTAIN = "e613bc1beaeb11ed9f1b005056b95f9f";

    // Data point type codes (PROTOCOLS.md).
    static final int VARCHAR = 0, BYTE = 1, SHORT = 4, INT = 5, BYTE_ARRAY = 8, BOOL = 9;

    private final CloudServer cloud;
    private final State st;
    private int seq = 1000;

    Catalog(CloudServer cloud) {
        this.cloud = cloud;
        this.st = cloud.state;
        countries();
        products();
        classes();
        guidesAndProtocols();
        lightFixtures();
        regions();
    }

    private void countries() {
        country("1", "China", "中国", "CHN", "CN", 86, "zh", "Asia/Shanghai");
        country("2", "United States", "美国", "USA", "US", 1, "en", "America/New_York");
        country("3", "United Kingdom", "英国", "GBR", "GB", 44, "en", "Europe/London");
        country("4", "Germany", "德国", "DEU", "DE", 49, "de", "Europe/Berlin");
        country("5", "Russia", "俄罗斯", "RUS", "RU", 7, "ru", "Europe/Moscow");
    }

    /** The country code has three letters (the app compares it with "CHN"), the abbreviation two. */
    private void country(String id, String en, String zh, String code, String abbr, int phone, String lang, String tz) {
        st.insert("countries", Json.obj("id", id, "nameEn", en, "nameZh", zh, "countryCode", code,
                "countryPhoneCode", phone, "nameInternationalAbbr", abbr, "language", lang, "zone", tz,
                "timeZone", tz, "word", en.substring(0, 1)));
    }

    /**
     * Catalogue rows get numeric ids: the SDK may keep some of them (product classes among them) in
     * greenDAO tables whose keys are numbers, and a numeric text reads as a number or a string alike.
     */
    private JsonObject row(String table, JsonObject o) {
        o.addProperty("id", String.valueOf(++seq));
        return st.insert(table, o);
    }

    // ---- products ----

    private void products() {
        JsonArray lamp = lampPoints();
        product("lamp_rgbcw", "RGBCW Bulb", "TB-A19", 10, 0, RGBCW, "Bulb", lamp, "a4c138000001");
        product("lamp_rgbiccw", "RGBIC Strip", "TB-S60", 10, 0, RGBICCW, "Light strip", lamp, "a4c138000002");
        product("lamp_splice", "Splice Lamp", "TB-H6", 10, 0, SPLICE, "Splice lamp", lamp, "a4c138000003");
        product("sensor_body", "Motion Sensor", "TB-PIR", 12, 1, SENSOR, "Sensor",
                points(p(4, "man_check", BOOL, false), p(100, "light_check", BOOL, false), p(101, "battery", BYTE, 100)),
                "a4c138000004");
        product("curtain", "Curtain Motor", "TB-CM", 0, 0, CURTAIN, "Curtain",
                points(p(1, "onoff", BOOL, false), p(2, "open_percentage", BYTE, 0)), "a4c138000005");
        product("gateway", "Mesh Gateway", "TB-GW", 11, 0, GATEWAY, "Gateway", new JsonArray(), "a4c138000006");
        product("center_control", "Center Control", "TB-CC", 0, 0, CENTER, "Center control",
                points(p(100, "Switch1", BOOL, false), p(101, "Switch2", BOOL, false), p(102, "Name1", VARCHAR, "Light 1"),
                        p(103, "Name2", VARCHAR, "Light 2"), p(104, "TypeL1", SHORT, 0), p(105, "TypeL2", SHORT, 0)),
                "a4c138000007");
    }

    private static JsonArray lampPoints() {
        return points(p(1, "power_onoff", BOOL, false), p(2, "work_mode", BYTE, 0), p(3, "microphone_sensitivity", BYTE, 50),
                p(6, "color_data", INT, 16711680), p(7, "brightness", BYTE, 100), p(8, "auto_color_switch", BYTE, 0),
                p(9, "music_state", BYTE, 0), p(12, "temp_value", SHORT, 500), p(13, "pickup_equipment", BYTE, 0),
                p(15, "color_segment", BYTE_ARRAY, ""), p(16, "direction", BYTE, 0), p(17, "music_mode", BYTE, 0),
                p(18, "music_segment", SHORT, 0), p(19, "color_match", BYTE_ARRAY, ""), p(20, "DIY_effects", BYTE_ARRAY, ""),
                p(21, "music_gradient", BOOL, false), p(22, "cloud_scence_id", INT, 0), p(23, "diy_id", INT, 0),
                p(24, "app_music_color", INT, 8388608),
                p(26, "color_mode", BYTE, 0), p(102, "ic_number", SHORT, 60), p(103, "ic_segment", BYTE, 10),
                p(108, "poweron_setting", BYTE, 0));
    }

    private static JsonObject p(int i, String n, int t, Object v) {
        return Json.obj("i", i, "n", n, "t", t, "len", t == VARCHAR ? String.valueOf(v).length() : 0, "v", v);
    }

    private static JsonArray points(JsonObject... ps) {
        JsonArray a = new JsonArray();
        for (JsonObject x : ps) {
            a.add(x);
        }
        return a;
    }

    private void product(String id, String name, String model, int lineType, int deviceType, String componentId,
                         String component, JsonArray points, String factoryMac) {
        String image = cloud.putFile(id + ".png", Images.card(id));
        st.insert("products", Json.obj("id", id, "name", name, "model", model, "lineType", lineType,
                "deviceType", deviceType, "abstractId", id, "componentId", componentId, "imagePath", image,
                "points", points));
        st.insert("components", Json.obj("id", componentId, "productId", id, "componentName", component,
                "featureList", componentId.equals(RGBCW) || componentId.equals(RGBICCW) || componentId.equals(SPLICE)
                        ? effects() : new JsonArray()));
        // The firmware a device of this product runs and the newer package the cloud offers.
        JsonObject pkg = row("firmwarePackages", Json.obj("name", "V1.1.0", "versionNo", 110, "hardwareVersion", 1,
                "productId", id, "packageType", 0, "remarks", "Stability fixes", "packageMode", 0));
        byte[] bin = ("firmware " + id + " 1.1.0").getBytes(StandardCharsets.UTF_8);
        pkg.addProperty("originalFileName", id + "-1.1.0.bin");
        pkg.addProperty("filePath", cloud.putFile(id + "-1.1.0.bin", bin));
        pkg.addProperty("fileSize", bin.length);
        pkg.addProperty("crc", md5(bin));
        row("firmwareTasks", Json.obj("upgradePackageId", Json.str(pkg, "id"), "startVersion", "V1.0.0",
                "startVersionNo", 100, "endVersion", "V1.1.0", "endVersionNo", 110, "upgradeType", 0, "upgradeMode", 0,
                "productId", id, "packageType", 0, "status", 1, "taskIndex", 0));
        // Its panel bundle, which the SDK fetches by /panel/rnVersion/get and checks by MD5.
        byte[] panel = tarGz("index.android.bundle", ("/* panel for " + id + " */").getBytes(StandardCharsets.UTF_8));
        row("rnPanels", Json.obj("productId", id, "rnVersionDetail", Json.obj("productId", id,
                "versionName", "1.0.0", "url", cloud.putFile(id + "-panel.tar.gz", panel), "mdValue", md5(panel))));
        addDevice(id, factoryMac);
    }

    /** A gzipped tar holding one file. */
    static byte[] tarGz(String name, byte[] content) {
        byte[] header = new byte[512];
        put(header, 0, name);
        put(header, 100, "0000644");
        put(header, 108, "0000000");
        put(header, 116, "0000000");
        put(header, 124, String.format("%011o", content.length));
        put(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        java.util.Arrays.fill(header, 148, 156, (byte) ' ');
        header[156] = '0';
        put(header, 257, "ustar");
        put(header, 263, "00");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        put(header, 148, String.format("%06o", sum));
        header[154] = 0;
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(out)) {
                gz.write(header);
                gz.write(content);
                gz.write(new byte[(512 - content.length % 512) % 512 + 1024]);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void put(byte[] b, int at, String s) {
        byte[] x = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(x, 0, b, at, x.length);
    }

    /** A device made by the maker: known to the cloud, bound to nobody yet. uid = md5(productId + mac). */
    JsonObject addDevice(String productId, String mac) {
        JsonObject product = st.row("products", productId);
        if (product == null) {
            throw new IllegalArgumentException("no product " + productId);
        }
        String uid = md5(productId.toLowerCase() + mac.toLowerCase());
        JsonObject old = st.first("devices", "gatewayUid", uid);
        if (old != null) {
            return old;
        }
        JsonObject map = new JsonObject();
        for (var e : product.getAsJsonArray("points")) {
            JsonObject point = e.getAsJsonObject().deepCopy();
            map.add(Json.str(point, "n"), point);
        }
        JsonObject d = st.insert("devices", Json.obj("deviceNo", mac.toUpperCase(), "productId", productId,
                "gatewayUid", uid, "extAddr", mac.toLowerCase(), "deviceName", Json.str(product, "name"),
                "secret", st.newId(), "online", 0, "softwareVersion", "V1.0.0", "softwareVersionNum", 100,
                "pointDataMap", map, "sharedWith", new JsonArray()));
        if (cloud.devices != null) {
            cloud.devices.added(d);
        }
        return d;
    }

    /** Light components: the DIY effects (point 20) with their parameters and directions, and the mode features. */
    private static JsonArray effects() {
        JsonArray directions = new JsonArray();
        directions.add(value(0, "Left", "左"));
        directions.add(value(1, "Right", "右"));
        JsonObject direction = value(0, "Direction", "direction");
        direction.add("subValue", directions);
        JsonArray flowParams = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject parm = value(i, "Flow " + i, "流水" + i);
            JsonArray sub = new JsonArray();
            sub.add(direction.deepCopy());
            parm.add("subValue", sub);
            flowParams.add(parm);
        }
        JsonArray list = new JsonArray();
        list.add(value(1, "Static", "静态"));
        list.add(value(2, "Breath", "呼吸"));
        list.add(value(3, "Flash", "闪烁"));
        JsonObject flow = value(19, "Flow", "流水");
        flow.add("subValue", flowParams);
        list.add(flow);
        JsonObject feature = Json.obj("pointIndex", 20, "structIndex", 1);
        feature.add("valueList", list);
        JsonArray features = new JsonArray();
        features.add(feature);
        // The lamp screens' tabs (work mode, point 2), music styles (point 17) and music directions (point 16).
        features.add(feature(2, value(2, "Colour", "彩光"), value(4, "White", "白光"), value(3, "Scene", "情景"),
                value(1, "Music", "音乐")));
        features.add(feature(17, value(1, "Rhythm", "律动"), value(3, "Fountain", "喷泉"), value(4, "Piano", "钢琴"),
                value(5, "Energy", "能量")));
        features.add(feature(16, value(1, "Forward", "正向"), value(2, "Backward", "反向"), value(3, "Both", "双向")));
        return features;
    }

    private static JsonObject feature(int pointIndex, JsonObject... values) {
        JsonArray list = new JsonArray();
        for (JsonObject v : values) list.add(v);
        JsonObject feature = Json.obj("pointIndex", pointIndex, "structIndex", 0);
        feature.add("valueList", list);
        return feature;
    }

    private static JsonObject value(int v, String en, String cn) {
        return Json.obj("value", v, "valueEn", en, "valueCn", cn);
    }

    // ---- classes, guides, protocols ----

    private void classes() {
        productClass("Lighting", "照明", "lamp_rgbcw", "lamp_rgbiccw", "lamp_splice");
        productClass("Sensors and control", "传感与控制", "sensor_body", "curtain", "center_control");
        productClass("Gateways", "网关", "gateway");
    }

    private void productClass(String name, String nameZh, String... productIds) {
        JsonObject c = row("productClasses", Json.obj("classifyName", name, "classifyNameZh", nameZh));
        int sort = 0;
        for (String id : productIds) {
            JsonObject product = st.row("products", id);
            row("productSubClasses", Json.obj("classId", Json.str(c, "id"), "productId", id,
                    "classifyName", Json.str(product, "name"), "imagePath", Json.str(product, "imagePath"), "sort", sort++));
        }
    }

    private void guidesAndProtocols() {
        JsonObject start = row("guideClasses", Json.obj("classifyName", "Getting started"));
        JsonObject network = row("guideClasses", Json.obj("classifyName", "Network and devices"));
        guide(Json.str(start, "id"), null, "Create an account and a home",
                "Register with your phone or e-mail, then add rooms to your home.");
        guide(Json.str(network, "id"), null, "Add a device",
                "Power the device on, open Add device and follow the pairing steps.");
        for (JsonObject sub : st.where("productSubClasses", r -> true)) {
            guide(Json.str(sub, "id"), Json.str(sub, "productId"), "Using the " + Json.str(sub, "classifyName"),
                    "Turn it on and off, set colours and scenes from its page.");
        }
        protocol(1, "User agreement", "By using the app you agree to these terms.");
        protocol(2, "Privacy policy", "The app stores your account, homes and devices to run them.");
    }

    private void guide(String classId, String productId, String title, String text) {
        JsonObject g = row("guides", Json.obj("classifyId", classId, "productId", productId, "title", title,
                "content", text));
        g.addProperty("url", cloud.putFile("guide-" + Json.str(g, "id") + ".html", html(title, text)));
    }

    private void protocol(int type, String title, String text) {
        JsonObject p = row("protocols", Json.obj("type", type, "title", title, "content", text));
        p.addProperty("url", cloud.putFile("protocol-" + type + ".html", html(title, text)));
    }

    static byte[] html(String title, String text) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- light library fixtures ----

    private void lightFixtures() {
        String[][] classes = {{"Life", "生活"}, {"Festival", "节日"}, {"Mood", "心情"}};
        int sceneId = 1;
        for (String[] c : classes) {
            JsonObject cls = row("sceneClasses", Json.obj("enName", c[0], "cnName", c[1]));
            for (int k = 1; k <= 3; k++, sceneId++) {
                JsonArray command = new JsonArray();
                command.add(Json.obj("i", 2, "t", BYTE, "len", 0, "v", 2));
                command.add(Json.obj("i", 22, "t", INT, "len", 0, "v", sceneId));
                JsonArray info = new JsonArray();
                info.add(Json.obj("speed", 50, "style", k, "parm", 1, "color1Number", 1, "color1", "00FF0000",
                        "color2Number", 1, "color2", "000000FF", "tempValue", 0, "direction", 0, "shape", 1));
                row("fixScenes", Json.obj("sceneClassifyId", Json.str(cls, "id"), "sceneName", c[1] + k,
                        "enName", c[0] + " " + k, "imgUrl", null, "sceneId", sceneId, "command", command.toString(),
                        "sceneInfoList", info));
            }
        }
        int[] recommended = {16711680, 16744448, 16776960, 65280, 65535, 255, 8388736};
        for (int i = 0; i < recommended.length; i++) {
            row("recommendColours", Json.obj("colourValue", String.valueOf(recommended[i]), "colourSort", i));
        }
        String[] modes = {"White", "Colour", "Scene", "DIY", "Music"};
        for (int i = 0; i < modes.length; i++) {
            row("workModels", Json.obj("name", modes[i], "value", i, "sort", i));
        }
    }

    private void regions() {
        JsonObject cn = row("regions", Json.obj("name", "Guangdong", "parentId", "0", "locationId", "GD"));
        row("regions", Json.obj("name", "Shenzhen", "parentId", Json.str(cn, "id"), "locationId", "WS10730EM8EV",
                "latitude", "22.54", "longitude", "114.06"));
        row("regions", Json.obj("name", "Guangzhou", "parentId", Json.str(cn, "id"), "locationId", "WS0E9D8WN298",
                "latitude", "23.13", "longitude", "113.26"));
        JsonObject be = row("regions", Json.obj("name", "Berlin", "parentId", "0", "locationId", "BE"));
        row("regions", Json.obj("name", "Berlin", "parentId", Json.str(be, "id"), "locationId", "u33dc0cppjs7",
                "latitude", "52.52", "longitude", "13.40"));
        JsonObject city = row("repairCities", Json.obj("name", "Shenzhen", "parentId", 0));
        row("repairPoints", Json.obj("cityId", Json.str(city, "id"), "name", "Futian service point",
                "address", "Futian District", "phone", "0755-00000000"));
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                out.append(String.format("%02x", x));
            }
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
