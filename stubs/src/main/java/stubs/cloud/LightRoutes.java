/*
 * Part of the cloud stand-in: the light host (BrideDexLight, BrideDexLightGroup, BrideDexSchedule):
 * light components, work models, fixed and DIY scenes, colours, light groups, group controls (with
 * one-tap actions and light linkages), schedules and holidays. Executing a group, a group control or a
 * one-tap action sends its command (data points, or a scene id standing for a fixed or DIY scene) to
 * each of its devices.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class LightRoutes {

    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-stand-in-later");
        t.setDaemon(true);
        return t;
    });

    private final CloudServer cloud;
    private final State st;

    LightRoutes(CloudServer cloud) {
        this.cloud = cloud;
        this.st = cloud.state;
    }

    void register(CloudServer.Routes r) {
        // Asked before login too (the login screen picks the region first).
        r.open("/domain/get", q -> q.base() + CloudServer.LIGHT + "/");
        r.auth("/product_component/info", q -> {
            JsonObject c = st.first("components", "productId", q.need("productId"));
            if (c == null) {
                throw new Fail(200232, "product does not exist");
            }
            return c;
        });
        r.auth("/workmodel/list", q -> Json.array(st.where("workModels", m -> true)));
        r.auth("/style_parm/list", q -> {
            JsonArray one = new JsonArray();
            one.add(Json.obj("styleList", Json.array(st.where("workModels", m -> true)),
                    "parmList", Json.array(st.where("workModels", m -> Json.num(m, "value", 0) > 0))));
            return one;
        });
        r.auth("/scene_classify/list", q -> Json.array(st.where("sceneClasses", c -> true)));
        r.auth("/scene_diy/fixList", q -> Json.array(st.where("fixScenes", s -> true)));
        r.auth("/scene_diy/diyList", q -> Json.array(st.where("diyScenes", "userId", q.userId)));
        r.auth("/scene_diy/list", q -> Json.obj("fixList", Json.array(st.where("fixScenes", s -> true)),
                "diyList", Json.array(st.where("diyScenes", "userId", q.userId))));
        r.auth("/diy/save", q -> {
            JsonObject s = q.str("id") == null ? null : st.row("diyScenes", q.str("id"));
            if (s == null) {
                s = st.insert("diyScenes", Json.obj("userId", q.userId, "sceneId", 1000 + st.table("diyScenes").size(),
                        "sceneClassifyId", null, "imgUrl", null));
            } else if (!q.userId.equals(Json.str(s, "userId"))) {
                throw new Fail(100004, "no permission");
            }
            Json.copy(q.body, s, "sceneName", "command", "sceneInfoList");
            // A new scene's command holds the placeholder ${sceneId} for its diy_id: the saved scene's id fills it.
            String command = Json.str(s, "command");
            if (command != null) {
                s.addProperty("command", command.replace("${sceneId}", Json.str(s, "sceneId")));
            }
            s.addProperty("enName", q.str("sceneName"));
            return Json.num(s, "sceneId", 0);
        });
        r.auth("/diy/del", q -> {
            JsonObject s = st.row("diyScenes", q.need("id"));
            if (s != null && q.userId.equals(Json.str(s, "userId"))) {
                st.delete("diyScenes", Json.str(s, "id"));
            }
            return new JsonObject();
        });

        r.auth("/colour/list", q -> colours(q, q.num("colourType", 0)));
        r.auth("/colour/recommendList", q -> Json.array(st.where("recommendColours", c -> true)));
        r.auth("/colour/edit", q -> {
            int type = q.num("colourType", 0);
            for (JsonObject c : colours(q, type)) {
                st.delete("colours", Json.str(c, "id"));
            }
            addColours(q, type, q.list("colorList"));
            return new JsonObject();
        });
        r.auth("/colour/add", q -> {
            addColours(q, 0, q.list("colorList"));
            addColours(q, 1, q.list("whileList"));
            if (q.str("colourfulValue") != null) {
                addColours(q, 2, List.of(q.str("colourfulValue")));
            }
            return new JsonObject();
        });
        r.auth("/colourful/edit", q -> {
            List<String> order = q.list("sortList");
            for (JsonObject c : colours(q, 2)) {
                if (order.contains(Json.str(c, "id"))) {
                    c.addProperty("colourSort", order.indexOf(Json.str(c, "id")));
                } else {
                    st.delete("colours", Json.str(c, "id"));
                }
            }
            return new JsonObject();
        });

        groups(r);
        groupControls(r);
        schedules(r);
        r.auth("/device/bind/after", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonObject d = q.str("deviceId") != null ? st.row("devices", q.str("deviceId"))
                    : st.first("devices", "gatewayUid", q.str("uid"));
            if (d == null || !q.str("familyId").equals(Json.str(d, "familyId"))) {
                throw new Fail(200203, "device does not exist");
            }
            d.addProperty("activated", Json.now());
            return new JsonObject();
        });
    }

    private void groups(CloudServer.Routes r) {
        r.auth("/group/list", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonArray out = new JsonArray();
            for (JsonObject g : st.where("groups", "familyId", q.str("familyId"))) {
                out.add(group(g));
            }
            return out;
        });
        r.auth("/group/detail", q -> group(group(q, q.need("id"))));
        r.auth("/group/add", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonObject g = st.insert("groups", Json.obj("familyId", q.str("familyId")));
            Json.copy(q.body, g, "groupName", "abstractId", "lineType");
            g.add("deviceIds", deviceIds(q, Json.arr(q.body, "devices")));
            return Json.obj("id", Json.str(g, "id"));
        });
        r.auth("/group/edit", q -> {
            JsonObject g = group(q, q.need("id"));
            Json.copy(q.body, g, "groupName");
            if (q.body.has("devices")) {
                g.add("deviceIds", deviceIds(q, Json.arr(q.body, "devices")));
            }
            return new JsonObject();
        });
        r.auth("/group/dissolution", q -> {
            st.delete("groups", Json.str(group(q, q.need("id")), "id"));
            return new JsonObject();
        });
        r.auth("/group/execute", q -> {
            DeviceRoutes.sendToGroup(st, cloud, group(q, q.need("id")), commandPoints(q.need("command")));
            return new JsonObject();
        });
    }

    private void groupControls(CloudServer.Routes r) {
        r.auth("/group_control/list", q -> {
            // The group tab asks before a family is chosen too, with an empty id: no family, no controls.
            if ("".equals(q.str("familyId"))) {
                return new JsonArray();
            }
            HomeRoutes.member(q, q.need("familyId"));
            JsonArray out = new JsonArray();
            for (JsonObject c : st.where("groupControls", c -> q.str("familyId").equals(Json.str(c, "familyId"))
                    && (q.str("actionType") == null || Json.num(c, "actionType", 0) == q.num("actionType", 0)))) {
                out.add(control(c));
            }
            return out;
        });
        CloudServer.Handler save = q -> {
            JsonObject c = saveTarget(q);
            Json.copy(q.body, c, "actionName", "actionType", "command", "diyInfoList");
            c.add("deviceList", deviceIds(q, Json.arr(q.body, "deviceList")));
            return Json.obj("id", Json.str(c, "id"));
        };
        r.auth("/group_control/save", save);
        r.auth("/group_control/diySave", save);
        r.auth("/group_control/del", q -> {
            st.delete("groupControls", Json.str(control(q, q.need("id")), "id"));
            return new JsonObject();
        });
        r.auth("/group_control/delDevice", q -> {
            forgetDevices(List.of(q.need("id")));
            return new JsonObject();
        });
        r.auth("/group_control/delGatewayDevice", q -> {
            List<String> ids = new ArrayList<>();
            for (JsonObject d : st.where("devices", d -> q.need("uid").equals(Json.str(d, "gatewayUid"))
                    || q.str("uid").equals(Json.str(d, "parentUid")))) {
                ids.add(Json.str(d, "id"));
            }
            forgetDevices(ids);
            return new JsonObject();
        });
        r.auth("/group_control/execute", q -> {
            execute(q, control(q, q.need("id")));
            return new JsonObject();
        });
        r.auth("/scene_group_control/info", q -> control(control(q, q.need("id"))));
        r.auth("/on_off_color/info", q -> control(control(q, q.need("id"))));
        r.auth("/one_click_execute/info", q -> {
            JsonObject c = control(q, q.need("id"));
            JsonObject o = Json.obj("deviceCmdList", c.has("deviceCmdList") ? c.get("deviceCmdList") : new JsonArray());
            Json.copy(c, o, "id", "actionName", "actionType");
            return o;
        });
        r.auth("/one_click_execute/save", q -> {
            JsonObject c = saveTarget(q);
            Json.copy(q.body, c, "actionName", "actionType", "deviceCmdList");
            return Json.obj("id", Json.str(c, "id"));
        });
        r.auth("/group_control/linkage/info", q -> {
            JsonObject c = control(q, q.need("id"));
            JsonObject o = Json.obj("whereDeviceCmdList", new JsonArray(), "executeDeviceCmdList", new JsonArray());
            Json.copy(c, o, "id", "actionName", "actionType", "whereOperator", "whereDeviceCmdList", "executeDeviceCmdList");
            return o;
        });
        r.auth("/group_control/linkage/save", q -> {
            JsonObject c = saveTarget(q);
            Json.copy(q.body, c, "actionName", "actionType", "whereOperator", "whereDeviceCmdList", "executeDeviceCmdList");
            c.addProperty("enable", 1);
            return Json.obj("id", Json.str(c, "id"));
        });
    }

    private void schedules(CloudServer.Routes r) {
        r.auth("/schedule/list", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : st.where("schedules", "familyId", q.str("familyId"))) {
                rows.add(schedule(s));
            }
            return HomeRoutes.page(q, rows);
        });
        r.auth("/schedule/save", q -> {
            JsonObject s;
            if (q.str("id") != null) {
                s = schedule(q, q.str("id"));
            } else {
                HomeRoutes.member(q, q.need("familyId"));
                s = st.insert("schedules", Json.obj("familyId", q.str("familyId"), "enable", 1));
            }
            Json.copy(q.body, s, "scheduleName", "week", "timeZone", "timeStr");
            s.add("deviceCmdList", Json.arr(q.body, "deviceCmdList"));
            s.add("actionList", Json.arr(q.body, "actionList"));
            return Json.obj("id", Json.str(s, "id"));
        });
        r.auth("/schedule/info", q -> schedule(schedule(q, q.need("id"))));
        r.auth("/schedule/del", q -> {
            st.delete("schedules", Json.str(schedule(q, q.need("id")), "id"));
            return new JsonObject();
        });
        r.auth("/schedule/enable", q -> {
            schedule(q, q.need("id")).addProperty("enable", q.num("enable", 1));
            return new JsonObject();
        });
        r.auth("/holiday/save", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonObject h = st.first("holidays", "familyId", q.str("familyId"));
            if (h == null) {
                h = st.insert("holidays", Json.obj("familyId", q.str("familyId")));
            }
            h.addProperty("userId", q.userId);
            Json.copy(q.body, h, "enable", "command");
            h.add("deviceList", deviceIds(q, Json.arr(q.body, "deviceList")));
            return new JsonObject();
        });
        r.auth("/holiday/enable", q -> {
            for (JsonObject h : st.where("holidays", "userId", q.userId)) {
                h.addProperty("enable", q.num("enable", 0));
            }
            return new JsonObject();
        });
        r.auth("/holiday/info", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonObject h = st.first("holidays", "familyId", q.str("familyId"));
            JsonObject o = Json.obj("deviceList", new JsonArray(), "enable", 0);
            if (h != null) {
                Json.copy(h, o, "deviceList", "command", "enable");
            }
            return o;
        });
    }

    // ---- answers ----

    private JsonObject group(JsonObject g) {
        JsonObject o = Json.obj("lineType", 0);
        Json.copy(g, o, "id", "groupName", "abstractId", "familyId", "lineType");
        JsonArray devices = new JsonArray();
        for (String id : Json.strings(g, "deviceIds")) {
            JsonObject d = st.row("devices", id);
            if (d != null) {
                devices.add(Json.obj("deviceId", id, "mac", Json.str(d, "extAddr"), "uid", Json.str(d, "gatewayUid"),
                        "lineType", Json.num(st.row("products", Json.str(d, "productId")), "lineType", 0)));
            }
        }
        o.add("devices", devices);
        return o;
    }

    /** A group control in the shape of GroupControlBean. */
    private JsonObject control(JsonObject c) {
        JsonObject o = Json.obj("deviceList", new JsonArray(), "enName", "");
        Json.copy(c, o, "id", "actionName", "actionType", "command", "deviceList", "diyInfoList");
        o.addProperty("deviceNum", c.has("deviceCmdList") ? c.getAsJsonArray("deviceCmdList").size()
                : c.has("executeDeviceCmdList") ? c.getAsJsonArray("executeDeviceCmdList").size()
                : Json.arr(c, "deviceList").size());
        JsonObject scene = scene(Json.str(c, "command"));
        if (scene != null) {
            o.addProperty("sceneName", Json.str(scene, "sceneName"));
            o.addProperty("enName", Json.str(scene, "enName"));
        }
        JsonArray styles = new JsonArray();
        for (JsonElement info : Json.arr(c, "diyInfoList")) {
            styles.add(Json.num(info.getAsJsonObject(), "style", 0));
        }
        o.add("styleList", styles);
        return o;
    }

    private JsonObject schedule(JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonArray actions = new JsonArray();
        for (String id : Json.strings(s, "actionList")) {
            JsonObject c = st.row("groupControls", id);
            if (c != null) {
                actions.add(control(c));
            }
        }
        o.add("actionList", actions);
        return o;
    }

    // ---- execution ----

    private void execute(Req q, JsonObject c) {
        for (String id : Json.strings(c, "deviceList")) {
            send(id, Json.str(c, "command"));
        }
        List<JsonElement> cmds = new ArrayList<>();
        Json.arr(c, "deviceCmdList").forEach(cmds::add);
        Json.arr(c, "executeDeviceCmdList").forEach(cmds::add);
        for (JsonElement e : cmds) {
            JsonObject cmd = e.getAsJsonObject();
            send(Json.str(cmd, "deviceId"), Json.str(cmd, "command"));
        }
    }

    private void send(String deviceId, String command) {
        JsonObject d = st.row("devices", deviceId);
        if (d != null && command != null) {
            cloud.devices.send(d, commandPoints(command));
        }
    }

    /** The data points a command stands for: points as JSON, or the id of a fixed or DIY scene. */
    static JsonArray points(String command) {
        if (command == null) {
            return new JsonArray();
        }
        try {
            JsonElement e = Json.parse(command);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        } catch (RuntimeException notJson) {
            // a scene id
        }
        return new JsonArray();
    }

    private JsonArray commandPoints(String command) {
        JsonObject scene = scene(command);
        return scene != null ? points(Json.str(scene, "command")) : points(command);
    }

    private JsonObject scene(String command) {
        if (command == null || !command.matches("\\d+")) {
            return null;
        }
        for (String table : new String[]{"fixScenes", "diyScenes"}) {
            for (JsonObject s : st.where(table, s -> command.equals(Json.str(s, "sceneId")))) {
                return s;
            }
        }
        return null;
    }

    static JsonArray attrs(JsonObject... points) {
        JsonArray a = new JsonArray();
        for (JsonObject p : points) {
            a.add(p);
        }
        return a;
    }

    static void later(long ms, Runnable r) {
        LATER.schedule(r, ms, TimeUnit.MILLISECONDS);
    }

    // ---- lookups ----

    private JsonArray deviceIds(Req q, JsonArray deviceBeans) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : deviceBeans) {
            String id = e.isJsonObject() ? Json.str(e.getAsJsonObject(), "deviceId") : e.getAsString();
            JsonObject d = st.row("devices", id);
            if (d == null || !DeviceRoutes.audience(st, d).contains(q.userId)) {
                throw new Fail(200203, "device does not exist");
            }
            ids.add(id);
        }
        return ids;
    }

    private void forgetDevices(List<String> ids) {
        for (JsonObject c : st.where("groupControls", c -> true)) {
            JsonArray kept = new JsonArray();
            for (String id : Json.strings(c, "deviceList")) {
                if (!ids.contains(id)) {
                    kept.add(id);
                }
            }
            c.add("deviceList", kept);
        }
    }

    private List<JsonObject> colours(Req q, int type) {
        List<JsonObject> l = st.where("colours", c -> q.userId.equals(Json.str(c, "userId")) && Json.num(c, "colourType", 0) == type);
        l.sort(java.util.Comparator.comparingInt(c -> Json.num(c, "colourSort", 0)));
        return l;
    }

    private void addColours(Req q, int type, List<String> values) {
        int sort = colours(q, type).size();
        for (String v : values) {
            st.insert("colours", Json.obj("userId", q.userId, "colourType", type, "colourValue", v, "colourSort", sort++));
        }
    }

    private JsonObject group(Req q, String id) {
        JsonObject g = st.row("groups", id);
        if (g == null) {
            throw new Fail(200203, "group does not exist");
        }
        HomeRoutes.member(q, Json.str(g, "familyId"));
        return g;
    }

    /** The group control a save names by id, or a new one when it names none. */
    private JsonObject saveTarget(Req q) {
        String id = q.str("id");
        if (id == null || id.isEmpty()) {
            HomeRoutes.member(q, q.need("familyId"));
            return st.insert("groupControls", Json.obj("familyId", q.str("familyId")));
        }
        return control(q, id);
    }

    private JsonObject control(Req q, String id) {
        JsonObject c = st.row("groupControls", id);
        if (c == null) {
            throw new Fail(200304, "does not exist");
        }
        HomeRoutes.member(q, Json.str(c, "familyId"));
        return c;
    }

    private JsonObject schedule(Req q, String id) {
        JsonObject s = st.row("schedules", id);
        if (s == null) {
            throw new Fail(200304, "schedule does not exist");
        }
        HomeRoutes.member(q, Json.str(s, "familyId"));
        return s;
    }
}
