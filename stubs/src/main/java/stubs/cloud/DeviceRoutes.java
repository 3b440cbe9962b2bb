/*
 * Part of the cloud stand-in: devices on the device host (BrideDexDevice): the product catalogue,
 * binding devices (known to the cloud by uid = md5(productId + mac)) to homes and rooms, their data
 * points, sharing, mesh children under a gateway, device groups and their control, firmware packages
 * and upgrades, panels and device messages. Commands and upgrades go to the devices through the
 * DeviceLink (the MQTT device stand-ins).
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class DeviceRoutes {

    private final CloudServer cloud;
    private final State st;

    DeviceRoutes(CloudServer cloud) {
        this.cloud = cloud;
        this.st = cloud.state;
    }

    void register(CloudServer.Routes r) {
        r.auth("/api/device/all", q -> list(q, visible(q)));
        r.auth("/api/device/shareDevice/list", q -> {
            List<JsonObject> shared = st.where("devices", d -> State.contains(d.get("sharedWith"), q.userId));
            List<String> order = Json.strings(q.user, "shareSort");
            shared.sort(Comparator.comparingInt(d -> order.indexOf(Json.str(d, "id"))));
            return list(q, shared);
        });
        r.auth("/api/device/subDevice/list", q -> list(q, st.where("devices", "parentUid", q.need("uid"))));
        r.auth("/api/device/gatewayDevices/list", q -> {
            List<JsonObject> gateways = new ArrayList<>();
            for (JsonObject d : visible(q)) {
                if (Json.num(product(d), "lineType", 0) == 11) {
                    gateways.add(d);
                }
            }
            return list(q, gateways);
        });
        r.auth("/api/device/wifiName/upload", q -> {
            byUid(q, q.need("uid")).addProperty("wifiName", q.str("wifiName"));
            return new JsonObject();
        });
        r.auth("/api/device/detail", q -> device(q, see(q, q.need("deviceId"))));
        r.auth("/api/device/dataPoint/list", q -> points(see(q, q.need("id"))));
        r.auth("/api/device/dataPoint/detail", q -> {
            JsonObject d = see(q, q.need("deviceId"));
            JsonObject points = new JsonObject();
            for (JsonElement e : product(d).getAsJsonArray("points")) {
                JsonObject p = e.getAsJsonObject();
                points.add(Json.str(p, "n"), Json.obj("pointIndex", Json.num(p, "i", 0), "pointName", Json.str(p, "n"),
                        "dataType", Json.num(p, "t", 0), "readType", 0));
            }
            JsonObject o = Json.obj("id", Json.str(d, "id"), "pointMap", points, "dataPointEnums", new JsonArray());
            Json.copy(d, o, "extAddr", "gatewayUid", "deviceName", "productId");
            o.addProperty("deviceType", Json.num(product(d), "deviceType", 0));
            o.addProperty("model", Json.str(product(d), "model"));
            return o;
        });
        r.auth("/device/name/modify", q -> {
            own(q, q.need("deviceId")).addProperty("deviceName", q.need("deviceName"));
            return new JsonObject();
        });
        r.auth("/family/device/sort", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            int i = 0;
            for (String id : q.list("deviceIds")) {
                JsonObject d = st.row("devices", id);
                if (d != null && q.str("familyId").equals(Json.str(d, "familyId"))) {
                    d.addProperty("sort", i++);
                }
            }
            return new JsonObject();
        });
        r.auth("/family/device/count", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            return inFamily(q.str("familyId"), q.str("roomId")).size();
        });
        r.auth("/api/family/device/list", q -> {
            // The device tab asks before a family is chosen too, with an empty id: no family, no devices.
            if ("".equals(q.str("familyId"))) {
                return new JsonArray();
            }
            HomeRoutes.member(q, q.need("familyId"));
            // flag false with a room: the devices outside that room, as the room settings list them.
            String roomId = q.str("roomId");
            boolean outside = "false".equals(q.str("flag")) && roomId != null && !roomId.isEmpty();
            List<JsonObject> l = inFamily(q.str("familyId"), outside ? null : roomId);
            if (outside) {
                l.removeIf(d -> roomId.equals(Json.str(d, "roomId")));
            }
            // flag true: main devices only, not the children under a gateway.
            if ("true".equals(q.str("flag"))) {
                l.removeIf(d -> Json.str(d, "parentUid") != null);
            }
            return list(q, l);
        });
        r.auth("/api/family/device/bind", this::bind);
        r.auth("/family/device/bind/v2", this::bind);
        r.auth("/api/family/device/unbind", q -> {
            JsonObject d = byUid(q, q.need("uid"));
            if (!q.need("familyId").equals(Json.str(d, "familyId"))) {
                throw new Fail(200227, "not a device of this home");
            }
            HomeRoutes.admin(q, q.str("familyId"));
            for (JsonObject child : st.where("devices", "parentUid", Json.str(d, "gatewayUid"))) {
                unbind(child);
            }
            deviceMessage(st, d, "Device removed", Json.str(d, "deviceName") + " was removed from the home");
            unbind(d);
            return new JsonObject();
        });
        r.auth("/family/device/moveToNewRoom", q -> {
            HomeRoutes.admin(q, q.need("familyId"));
            JsonObject room = HomeRoutes.room(st, q.str("familyId"), q.need("roomName"), null);
            move(q, q.list("deviceIds"), Json.str(room, "id"));
            return Json.obj("id", Json.str(room, "id"));
        });
        r.auth("/api/family/room/device/add", q -> {
            HomeRoutes.admin(q, q.need("familyId"));
            JsonObject room = st.row("rooms", q.need("roomId"));
            if (room == null || !q.str("familyId").equals(Json.str(room, "familyId"))) {
                throw new Fail(200234, "room does not exist");
            }
            move(q, q.list("deviceIds"), q.str("roomId"));
            return new JsonObject();
        });
        r.auth("/api/family/room/device/remove", q -> {
            HomeRoutes.admin(q, q.need("familyId"));
            move(q, q.list("deviceIds"), null);
            return new JsonObject();
        });

        r.auth("/device/share", q -> {
            JsonObject d = own(q, q.need("deviceId"));
            JsonObject to = null;
            for (JsonObject u : st.where("users", x -> true)) {
                if (q.need("accountNo").equalsIgnoreCase(String.valueOf(Json.str(u, "phone")))
                        || q.str("accountNo").equalsIgnoreCase(String.valueOf(Json.str(u, "email")))) {
                    to = u;
                }
            }
            if (to == null) {
                throw new Fail(200205, "user does not exist");
            }
            String toId = Json.str(to, "id");
            if (toId.equals(q.userId)) {
                throw new Fail(200207, "cannot share with yourself");
            }
            if (State.contains(d.get("sharedWith"), toId) || HomeRoutes.joined(st, Json.str(d, "familyId")).contains(toId)) {
                throw new Fail(200208, "already shared");
            }
            d.getAsJsonArray("sharedWith").add(toId);
            deviceMessage(st, d, "Device shared", HomeRoutes.name(q.user) + " shared " + Json.str(d, "deviceName")
                    + " with " + HomeRoutes.name(to));
            return new JsonObject();
        });
        r.auth("/device/shareUser/list", q -> {
            JsonObject d = own(q, q.need("deviceId"));
            JsonArray out = new JsonArray();
            for (String userId : Json.strings(d, "sharedWith")) {
                JsonObject u = st.row("users", userId);
                if (u != null) {
                    out.add(Json.obj("userId", userId, "userName", Json.str(u, "userName"),
                            "headImage", Json.str(u.getAsJsonObject("appUserInfo"), "headImgUrl"),
                            "accountNo", Json.str(u, u.has("phone") ? "phone" : "email")));
                }
            }
            return out;
        });
        r.auth("/device/share/admin/remove", q -> {
            unshare(own(q, q.need("deviceId")), q.need("userId"));
            return new JsonObject();
        });
        r.auth("/device/share/self/remove", q -> {
            JsonObject d = st.row("devices", q.need("deviceId"));
            if (d == null || !State.contains(d.get("sharedWith"), q.userId)) {
                throw new Fail(200203, "device does not exist");
            }
            unshare(d, q.userId);
            return new JsonObject();
        });
        r.auth("/device/share/sort", q -> {
            q.user.add("shareSort", Json.tree(q.list("deviceIds")));
            return new JsonObject();
        });

        r.auth("/device/unitedProductCatalog/list", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.where("productClasses", x -> true)) {
                JsonObject o = Json.obj("id", Json.str(c, "id"), "name", Json.str(c, "classifyName"),
                        "categoryName", Json.str(c, "classifyName"));
                o.add("products", subClasses(q, Json.str(c, "id")));
                out.add(o);
            }
            return out;
        });
        r.auth("/product/allClassify/list", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.where("productClasses", x -> true)) {
                JsonObject o = Json.obj("id", Json.str(c, "id"), "classifyName",
                        q.lang().startsWith("zh") ? Json.str(c, "classifyNameZh") : Json.str(c, "classifyName"));
                o.add("subClassifies", subClasses(q, Json.str(c, "id")));
                out.add(o);
            }
            return out;
        });

        r.auth("/api/device/network/add/childs", q -> {
            JsonObject gateway = byUid(q, q.need("uid"));
            List<JsonObject> added = new ArrayList<>();
            for (String mac : q.list("mac")) {
                JsonObject child = st.first("devices", "extAddr", mac.toLowerCase());
                if (child != null && child != gateway && Json.str(child, "familyId") == null) {
                    child.addProperty("parentUid", Json.str(gateway, "gatewayUid"));
                    bindTo(child, Json.str(gateway, "familyId"), Json.str(gateway, "roomId"), Json.str(gateway, "ownerId"));
                    added.add(child);
                }
            }
            for (JsonObject child : added) {
                cloud.devices.online(child);
            }
            if (!added.isEmpty()) {
                cloud.devices.event(gateway, "childDeviceInNetworkEvent", children(added));
            }
            return new JsonObject();
        });
        r.auth("/api/device/network/del/child", q -> {
            JsonObject d = own(q, q.need("deviceId"));
            if (Json.str(d, "parentUid") == null) {
                throw new Fail(200238, "not a child device");
            }
            JsonObject gateway = st.first("devices", "gatewayUid", Json.str(d, "parentUid"));
            cloud.devices.event(gateway == null ? d : gateway, "childDeviceOutNetworkEvent", children(List.of(d)));
            unbind(d);
            return new JsonObject();
        });

        firmware(r);
        groups(r);
        messages(r);
        r.auth("/panel/selectedInfo/get", this::panel);
        r.auth("/panel/selectedInfo/nonPreview/get", this::panel);
        r.auth("/panel/rnVersion/get", q -> {
            JsonObject panel = st.first("rnPanels", "productId", q.need("productId"));
            if (panel == null) {
                throw new Fail(200232, "product does not exist");
            }
            JsonObject o = panel.deepCopy();
            JsonObject detail = o.getAsJsonObject("rnVersionDetail");
            detail.addProperty("url", q.base() + Json.str(detail, "url"));
            return o;
        });
    }

    private void firmware(CloudServer.Routes r) {
        r.auth("/firmware/upgradePackage/get", q -> {
            JsonObject d = see(q, q.need("deviceId"));
            JsonArray out = new JsonArray();
            for (JsonObject task : st.where("firmwareTasks", "productId", Json.str(d, "productId"))) {
                JsonObject pkg = st.row("firmwarePackages", Json.str(task, "upgradePackageId"));
                if (Json.num(pkg, "versionNo", 0) > Json.num(d, "softwareVersionNum", 0)) {
                    out.add(Json.obj("updateStatus", task.get("id").getAsString().equals(Json.str(d, "upgradingTask")) ? 1 : 0,
                            "upgradePackage", pkg(q, pkg), "upgradeTask", task));
                }
            }
            return out;
        });
        r.auth("/firmware/upgrade", q -> {
            JsonObject d = own(q, q.need("deviceId"));
            JsonObject task = st.row("firmwareTasks", q.need("taskId"));
            if (task == null || !Json.str(task, "productId").equals(Json.str(d, "productId"))) {
                throw new Fail(200203, "upgrade task does not exist");
            }
            if (Json.num(d, "online", 0) != 1) {
                throw new Fail(200221, "device not online");
            }
            d.addProperty("upgradingTask", Json.str(task, "id"));
            cloud.devices.upgrade(d, st.row("firmwarePackages", Json.str(task, "upgradePackageId")));
            return new JsonObject();
        });
        r.auth("/firmware/upgradestatus/update", q -> {
            JsonObject d = own(q, q.need("deviceId"));
            JsonObject task = st.row("firmwareTasks", q.need("taskId"));
            d.add("upgradeStatus", Json.obj("taskId", q.str("taskId"), "index", q.num("index", 0),
                    "type", q.num("type", 0), "status", q.num("status", 0)));
            if (task != null && q.num("status", 0) == 2) {
                upgraded(d, st.row("firmwarePackages", Json.str(task, "upgradePackageId")));
            }
            return new JsonObject();
        });
        r.auth("/firmware/upgradePackage/download", q -> packages(q, p -> q.need("productId").equals(Json.str(p, "productId"))
                && (q.str("originalFileName") == null || q.str("originalFileName").equals(Json.str(p, "originalFileName")))));
        r.auth("/firmware/product/upgradePackage/get", q -> {
            JsonArray all = packages(q, p -> q.need("productId").equals(Json.str(p, "productId")));
            return all.size() == 0 ? new JsonObject() : all.get(all.size() - 1);
        });
        r.auth("/firmware/product/upgradePackage/get/2.0", q -> packages(q, p -> q.need("productId").equals(Json.str(p, "productId"))
                && (q.str("packageType") == null || q.num("packageType", 0) == Json.num(p, "packageType", 0))));
    }

    private void groups(CloudServer.Routes r) {
        r.auth("/group/list", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonArray out = new JsonArray();
            for (JsonObject g : st.where("groups", "familyId", q.str("familyId"))) {
                JsonObject o = Json.obj("supportGroup", 1);
                Json.copy(g, o, "id", "groupName", "meshId", "meshGroupAddr", "abstractId");
                o.addProperty("onoff", groupOn(g));
                out.add(o);
            }
            return out;
        });
        r.auth("/group/groupAbleDevice/list", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonArray out = new JsonArray();
            for (JsonObject d : inFamily(q.str("familyId"), null)) {
                JsonObject p = product(d);
                if (Json.num(p, "lineType", 0) == 11 || p.getAsJsonArray("points").size() == 0
                        || (q.str("abstractId") != null && !q.str("abstractId").equals(Json.str(p, "abstractId")))) {
                    continue;
                }
                JsonObject o = device(q, d);
                o.addProperty("abstractId", Json.str(p, "abstractId"));
                o.addProperty("groupId", groupOf(d));
                out.add(o);
            }
            return out;
        });
        r.auth("/group/createOrUpdate", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonObject g = q.str("id") == null ? st.insert("groups", Json.obj("familyId", q.str("familyId"))) : group(q, q.str("id"));
            Json.copy(q.body, g, "abstractId", "groupName", "meshId", "meshGroupAddr");
            g.add("deviceIds", Json.tree(q.list("deviceIds")));
            return Json.obj("id", Json.str(g, "id"));
        });
        r.auth("/group/name/edit", q -> {
            group(q, q.need("id")).addProperty("groupName", q.need("groupName"));
            return new JsonObject();
        });
        r.auth("/group/dissolve", q -> {
            st.delete("groups", Json.str(group(q, q.need("id")), "id"));
            return new JsonObject();
        });
        r.auth("/group/device/control", q -> {
            JsonObject g = group(q, q.need("id"));
            JsonObject byName = Json.parse(q.need("attributes")).getAsJsonObject();
            for (String id : Json.strings(g, "deviceIds")) {
                JsonObject d = st.row("devices", id);
                if (d == null) {
                    continue;
                }
                JsonArray points = new JsonArray();
                for (Map.Entry<String, JsonElement> e : byName.entrySet()) {
                    JsonObject p = d.getAsJsonObject("pointDataMap").getAsJsonObject(e.getKey());
                    if (p != null) {
                        points.add(Json.obj("i", Json.num(p, "i", 0), "t", Json.num(p, "t", 0), "n", e.getKey(), "v", e.getValue()));
                    }
                }
                cloud.devices.send(d, points);
            }
            return new JsonObject();
        });
        r.auth("/group/shortcut/onoff", q -> {
            JsonObject g = group(q, q.need("id"));
            boolean on = q.body.get("onoff").getAsBoolean();
            sendToGroup(st, cloud, g, LightRoutes.attrs(Json.obj("i", 1, "t", Catalog.BOOL, "v", on)));
            return new JsonObject();
        });
    }

    private void messages(CloudServer.Routes r) {
        r.auth("/device/message/list/2.2.1", q -> {
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> mine = myMessages(q);
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject m = mine.get(i);
                boolean read = State.contains(m.get("readBy"), q.userId);
                if (q.str("isRead") != null && (read ? 1 : 0) != q.num("isRead", 0)) {
                    continue;
                }
                JsonObject o = Json.obj("id", Json.str(m, "id"), "deviceId", Json.str(m, "deviceId"),
                        "title", Json.str(m, "title"), "text", Json.str(m, "text"), "time", Json.str(m, "time"),
                        "isRead", read ? 1 : 0);
                JsonObject d = st.row("devices", Json.str(m, "deviceId"));
                o.add("device", d == null ? Json.obj("deviceName", Json.str(m, "deviceName")) : device(q, d));
                rows.add(o);
            }
            return HomeRoutes.page(q, rows);
        });
        r.auth("/device/message/hasUnRead", q -> myMessages(q).stream().anyMatch(m -> !State.contains(m.get("readBy"), q.userId)));
        r.auth("/device/message/all/readed", q -> {
            for (JsonObject m : myMessages(q)) {
                if (!State.contains(m.get("readBy"), q.userId)) {
                    m.getAsJsonArray("readBy").add(q.userId);
                }
            }
            return new JsonObject();
        });
        r.auth("/device/message/delete", q -> {
            for (String id : q.list("ids")) {
                JsonObject m = st.row("deviceMessages", id);
                if (m != null) {
                    m.getAsJsonArray("deletedBy").add(q.userId);
                }
            }
            return new JsonObject();
        });
    }

    private List<JsonObject> myMessages(Req q) {
        return st.where("deviceMessages", m -> State.contains(m.get("to"), q.userId)
                && !State.contains(m.get("deletedBy"), q.userId)
                && (q.str("deviceId") == null || q.str("deviceId").equals(Json.str(m, "deviceId"))));
    }

    private Object panel(Req q) {
        JsonObject p = st.row("products", q.need("productId"));
        if (p == null) {
            throw new Fail(200232, "product does not exist");
        }
        JsonArray styles = new JsonArray();
        int sort = 0;
        for (JsonElement e : p.getAsJsonArray("points")) {
            JsonObject point = e.getAsJsonObject();
            styles.add(Json.obj("pointId", Json.str(point, "n"), "showName", Json.str(point, "n"), "sort", sort++,
                    "point", Json.obj("pointIndex", Json.num(point, "i", 0), "pointName", Json.str(point, "n"),
                            "dataType", Json.num(point, "t", 0), "readType", 0, "enumList", new JsonArray())));
        }
        return Json.obj("productId", Json.str(p, "id"), "productName", Json.str(p, "name"), "attributeStyles", styles);
    }

    // ---- binding ----

    private Object bind(Req q) {
        HomeRoutes.member(q, q.need("familyId"));
        JsonObject d = st.first("devices", "gatewayUid", q.need("uid"));
        if (d == null) {
            throw new Fail(200203, "device does not exist");
        }
        if (Json.str(d, "familyId") != null) {
            throw new Fail(200215, "device already bound");
        }
        if (q.num("checkOnline", 0) == 1 && Json.num(d, "online", 0) != 1) {
            throw new Fail(200216, "device offline");
        }
        String roomId = q.str("roomId");
        if (roomId != null && st.row("rooms", roomId) == null) {
            throw new Fail(200234, "room does not exist");
        }
        bindTo(d, q.str("familyId"), roomId, q.userId);
        Json.copy(q.body, d, "longitude", "latitude");
        deviceMessage(st, d, "Device added", Json.str(d, "deviceName") + " was added to the home");
        cloud.devices.online(d);
        return Json.obj("id", Json.str(d, "id"));
    }

    private void bindTo(JsonObject d, String familyId, String roomId, String ownerId) {
        d.addProperty("familyId", familyId);
        d.addProperty("ownerId", ownerId);
        d.addProperty("sort", st.where("devices", "familyId", familyId).size());
        if (roomId != null) {
            d.addProperty("roomId", roomId);
        }
    }

    /** Back to the factory state: in no home, shared with nobody. */
    static void unbind(JsonObject d) {
        for (String f : new String[]{"familyId", "roomId", "ownerId", "parentUid", "sort", "upgradingTask"}) {
            d.remove(f);
        }
        d.add("sharedWith", new JsonArray());
    }

    private void unshare(JsonObject d, String userId) {
        JsonArray left = new JsonArray();
        for (String id : Json.strings(d, "sharedWith")) {
            if (!id.equals(userId)) {
                left.add(id);
            }
        }
        d.add("sharedWith", left);
    }

    private void move(Req q, List<String> deviceIds, String roomId) {
        for (String id : deviceIds) {
            JsonObject d = st.row("devices", id);
            if (d != null && q.str("familyId").equals(Json.str(d, "familyId"))) {
                if (roomId == null) {
                    d.remove("roomId");
                } else {
                    d.addProperty("roomId", roomId);
                }
            }
        }
    }

    // ---- lookups ----

    JsonObject product(JsonObject d) {
        return st.row("products", Json.str(d, "productId"));
    }

    /** The users a device's reports go to: its home's members and whom it is shared with. */
    static List<String> audience(State st, JsonObject d) {
        return st.audience(d);
    }

    private List<JsonObject> visible(Req q) {
        return st.where("devices", d -> audience(st, d).contains(q.userId));
    }

    private List<JsonObject> inFamily(String familyId, String roomId) {
        List<JsonObject> l = st.where("devices", d -> familyId.equals(Json.str(d, "familyId"))
                && (roomId == null || roomId.isEmpty() || roomId.equals(Json.str(d, "roomId"))));
        l.sort(Comparator.comparingInt(d -> Json.num(d, "sort", 0)));
        return l;
    }

    private JsonObject see(Req q, String deviceId) {
        JsonObject d = st.row("devices", deviceId);
        if (d == null || !audience(st, d).contains(q.userId)) {
            throw new Fail(200203, "device does not exist");
        }
        return d;
    }

    /** A device the caller may manage: in a home where the caller is a member. */
    private JsonObject own(Req q, String deviceId) {
        JsonObject d = see(q, deviceId);
        if (Json.str(d, "familyId") == null || !HomeRoutes.joined(st, Json.str(d, "familyId")).contains(q.userId)) {
            throw new Fail(100004, "no permission");
        }
        return d;
    }

    private JsonObject byUid(Req q, String uid) {
        JsonObject d = st.first("devices", "gatewayUid", uid);
        if (d == null) {
            throw new Fail(200203, "device does not exist");
        }
        return own(q, Json.str(d, "id"));
    }

    private JsonObject group(Req q, String id) {
        JsonObject g = st.row("groups", id);
        if (g == null) {
            throw new Fail(200203, "group does not exist");
        }
        HomeRoutes.member(q, Json.str(g, "familyId"));
        return g;
    }

    private String groupOf(JsonObject d) {
        for (JsonObject g : st.where("groups", "familyId", Json.str(d, "familyId"))) {
            if (State.contains(g.get("deviceIds"), Json.str(d, "id"))) {
                return Json.str(g, "id");
            }
        }
        return null;
    }

    private boolean groupOn(JsonObject g) {
        for (String id : Json.strings(g, "deviceIds")) {
            JsonObject d = st.row("devices", id);
            if (d != null && power(d)) {
                return true;
            }
        }
        return false;
    }

    static boolean power(JsonObject d) {
        JsonObject p = d.getAsJsonObject("pointDataMap").getAsJsonObject("power_onoff");
        if (p == null) {
            p = d.getAsJsonObject("pointDataMap").getAsJsonObject("onoff");
        }
        String v = p == null ? null : Json.str(p, "v");
        return "true".equals(v) || "1".equals(v);
    }

    static void sendToGroup(State st, CloudServer cloud, JsonObject g, JsonArray points) {
        for (String id : Json.strings(g, "deviceIds")) {
            JsonObject d = st.row("devices", id);
            if (d != null) {
                cloud.devices.send(d, points);
            }
        }
    }

    // ---- answers ----

    private JsonArray list(Req q, List<JsonObject> devices) {
        JsonArray out = new JsonArray();
        for (JsonObject d : devices) {
            out.add(device(q, d));
        }
        return out;
    }

    /** A device in the shape of TSDevice. */
    JsonObject device(Req q, JsonObject d) {
        JsonObject p = product(d);
        JsonObject o = new JsonObject();
        Json.copy(d, o, "id", "deviceNo", "deviceName", "gatewayUid", "productId", "extAddr", "online", "roomId");
        o.add("pointDataMap", points(d));
        o.addProperty("deviceType", Json.num(p, "deviceType", 0));
        o.addProperty("model", Json.str(p, "model"));
        o.addProperty("lineType", Json.num(p, "lineType", 0));
        o.addProperty("imagePath", q.base() + Json.str(p, "imagePath"));
        o.addProperty("companyId", Json.str(q.user, "companyId"));
        o.addProperty("onoff", power(d));
        JsonObject room = st.row("rooms", Json.str(d, "roomId"));
        o.addProperty("roomName", room == null ? null : Json.str(room, "roomName"));
        JsonObject fields = Json.obj("online", Json.num(d, "online", 0), "resetFlag", 0, "signal", 100,
                "electricity", "100");
        Json.copy(d, fields, "wifiName", "longitude", "latitude");
        o.add("deviceFields", fields);
        JsonArray versions = new JsonArray();
        versions.add(Json.obj("id", Json.str(d, "id") + "-fw", "deviceId", Json.str(d, "id"),
                "gatewayUid", Json.str(d, "gatewayUid"), "productId", Json.str(d, "productId"), "type", 0,
                "softwareVersion", Json.str(d, "softwareVersion"), "softwareVersionNum", Json.num(d, "softwareVersionNum", 0),
                "hardwareVersion", "V1.0.0", "hardwareVersionNum", 100, "classType", 0));
        o.add("deviceVersions", versions);
        return o;
    }

    /**
     * A device's points for an HTTP answer. The SDK reads these with plain Gson, which would make every
     * number a Double, and TSAttribute reads values from their text, so values go out as text ("100").
     */
    private static JsonObject points(JsonObject d) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("pointDataMap").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject().deepCopy();
            JsonElement v = p.get("v");
            if (v != null && v.isJsonPrimitive()) {
                p.addProperty("v", v.getAsString());
            }
            out.add(e.getKey(), p);
        }
        return out;
    }

    private JsonArray subClasses(Req q, String classId) {
        JsonArray out = new JsonArray();
        for (JsonObject s : st.where("productSubClasses", "classId", classId)) {
            JsonObject p = st.row("products", Json.str(s, "productId"));
            JsonObject o = s.deepCopy();
            o.addProperty("imagePath", q.base() + Json.str(s, "imagePath"));
            o.add("product", Json.obj("id", Json.str(p, "id"), "model", Json.str(p, "model"), "name", Json.str(p, "name"),
                    "lineType", Json.num(p, "lineType", 0), "imagePath", q.base() + Json.str(p, "imagePath")));
            out.add(o);
        }
        return out;
    }

    private JsonObject pkg(Req q, JsonObject pkg) {
        JsonObject o = pkg.deepCopy();
        o.addProperty("filePath", q.base() + Json.str(pkg, "filePath"));
        return o;
    }

    private JsonArray packages(Req q, java.util.function.Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonObject p : st.where("firmwarePackages", which)) {
            out.add(pkg(q, p));
        }
        return out;
    }

    private static JsonArray children(List<JsonObject> devices) {
        JsonArray a = new JsonArray();
        for (JsonObject d : devices) {
            a.add(Json.obj("mac", Json.str(d, "extAddr"), "uid", Json.str(d, "gatewayUid"), "deviceId", Json.str(d, "id")));
        }
        return a;
    }

    /** A finished upgrade: the device now runs the package's version. */
    static void upgraded(JsonObject d, JsonObject pkg) {
        d.addProperty("softwareVersion", Json.str(pkg, "name"));
        d.addProperty("softwareVersionNum", Json.num(pkg, "versionNo", 0));
        d.remove("upgradingTask");
    }

    static void deviceMessage(State st, JsonObject d, String title, String text) {
        JsonArray to = new JsonArray();
        for (String userId : audience(st, d)) {
            JsonObject u = st.row("users", userId);
            JsonObject s = u == null ? null : u.getAsJsonObject("messageSwitch");
            if (s != null && Json.num(s, "mainSwitch", 0) == 0) {
                to.add(userId);
            }
        }
        st.insert("deviceMessages", Json.obj("deviceId", Json.str(d, "id"), "deviceName", Json.str(d, "deviceName"),
                "title", title, "text", text, "time", Json.now(), "to", to, "readBy", new JsonArray(),
                "deletedBy", new JsonArray()));
        to.forEach(userId -> CoreRoutes.push(st, userId.getAsString(), title, text, "messageType", 1002,
                "id", Json.str(d, "id"), "msgType", 1));
    }
}
