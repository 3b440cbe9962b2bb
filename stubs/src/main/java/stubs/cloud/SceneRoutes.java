/*
 * Part of the cloud stand-in: scenes, linkages and device timing tasks on the device host
 * (BrideDexScene). Executing a scene sends each action's command (data points) to its device.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.util.List;

final class SceneRoutes {

    private final CloudServer cloud;
    private final State st;

    SceneRoutes(CloudServer cloud) {
        this.cloud = cloud;
        this.st = cloud.state;
    }

    void register(CloudServer.Routes r) {
        r.auth("/sceneLinkage/scene/add", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonObject s = st.insert("scenes", Json.obj("familyId", q.str("familyId"), "isLink", 0,
                    "sceneActions", new JsonArray(), "createUser", q.userId));
            edit(q, s);
            return Json.obj("id", Json.str(s, "id"));
        });
        r.auth("/sceneLinkage/scene/edit", q -> {
            edit(q, scene(q, q.need("id")));
            return new JsonObject();
        });
        r.auth("/sceneLinkage/scene/action/delete", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            List<String> ids = q.list("ids");
            for (JsonObject s : st.where("scenes", "familyId", q.str("familyId"))) {
                JsonArray kept = new JsonArray();
                for (JsonElement a : s.getAsJsonArray("sceneActions")) {
                    if (!ids.contains(Json.str(a.getAsJsonObject(), "id"))) {
                        kept.add(a);
                    }
                }
                s.add("sceneActions", kept);
            }
            return new JsonObject();
        });
        r.auth("/sceneLinkage/scene/delete", q -> {
            st.delete("scenes", Json.str(scene(q, q.need("id")), "id"));
            return new JsonObject();
        });
        r.auth("/sceneLinkage/scene/detail", q -> scene(q, q.need("id")));
        r.auth("/sceneLinkage/scene/execute", q -> {
            for (JsonElement e : scene(q, q.need("id")).getAsJsonArray("sceneActions")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject d = st.row("devices", Json.str(a, "deviceId"));
                if (d != null) {
                    LightRoutes.later(Json.num(a, "delay", 0) * 1000L, () -> cloud.devices.send(d, LightRoutes.points(Json.str(a, "command"))));
                }
            }
            return new JsonObject();
        });
        r.auth("/sceneLinkage/family/scene/list", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            return HomeRoutes.page(q, st.where("scenes", "familyId", q.str("familyId")));
        });
        r.auth("/sceneLinkage/homePage/scene/list", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            return HomeRoutes.page(q, st.where("scenes", s -> q.str("familyId").equals(Json.str(s, "familyId"))
                    && Json.num(s, "isLink", 0) == 1));
        });

        r.auth("/sceneLinkage/linkage/add", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            JsonObject l = st.insert("linkages", Json.obj("familyId", q.str("familyId"), "enable", 1,
                    "createUser", q.userId));
            linkage(q, l);
            return Json.obj("id", Json.str(l, "id"));
        });
        r.auth("/sceneLinkage/linkage/edit", q -> {
            linkage(q, linkage(q, q.need("id")));
            return new JsonObject();
        });
        r.auth("/sceneLinkage/linkage/detail", q -> linkage(q, q.need("id")));
        r.auth("/sceneLinkage/linkage/delete", q -> {
            st.delete("linkages", Json.str(linkage(q, q.need("id")), "id"));
            return new JsonObject();
        });
        r.auth("/sceneLinkage/linkage/switch", q -> {
            linkage(q, q.need("id")).addProperty("enable", q.num("enable", 1));
            return new JsonObject();
        });
        r.auth("/sceneLinkage/family/linkage/list", q -> {
            HomeRoutes.member(q, q.need("familyId"));
            return HomeRoutes.page(q, st.where("linkages", "familyId", q.str("familyId")));
        });

        r.auth("/device/task/save", q -> {
            JsonObject d = device(q, q.need("id"));
            JsonObject t = st.insert("timingTasks", Json.obj("deviceId", Json.str(d, "id"), "uid", Json.str(d, "gatewayUid"),
                    "cron", q.need("cron"), "command", q.need("command"), "enable", q.num("enable", 1)));
            return Json.obj("id", Json.str(t, "id"));
        });
        r.auth("/device/task/edit", q -> {
            JsonObject t = task(q, q.need("id"));
            Json.copy(q.body, t, "cron", "command", "enable");
            return new JsonObject();
        });
        r.auth("/device/task/list", q -> Json.array(st.where("timingTasks", "deviceId", Json.str(device(q, q.need("deviceId")), "id"))));
        r.auth("/device/task/delete", q -> {
            st.delete("timingTasks", Json.str(task(q, q.need("id")), "id"));
            return new JsonObject();
        });
    }

    private void edit(Req q, JsonObject s) {
        Json.copy(q.body, s, "sceneName", "pic", "isLink", "meshId", "meshSceneId");
        if (q.body.has("actions")) {
            JsonArray actions = new JsonArray();
            int sort = 0;
            for (JsonElement e : Json.arr(q.body, "actions")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject a = e.getAsJsonObject();
                JsonObject d = device(q, Json.str(a, "deviceId"));
                JsonObject o = Json.obj("id", st.newId(), "sceneId", Json.str(s, "id"), "deviceId", Json.str(d, "id"),
                        "uid", Json.str(d, "gatewayUid"), "extAddr", Json.str(d, "extAddr"), "command", Json.str(a, "command"),
                        "delay", Json.num(a, "delay", 0), "sort", sort++, "deviceName", Json.str(d, "deviceName"),
                        "lineType", Json.num(st.row("products", Json.str(d, "productId")), "lineType", 0));
                actions.add(o);
            }
            s.add("sceneActions", actions);
        }
    }

    private void linkage(Req q, JsonObject l) {
        if (q.str("linkageName") != null) {
            l.addProperty("linkName", q.str("linkageName"));
        }
        Json.copy(q.body, l, "pic", "conditionType");
        l.add("linkageInputs", rows(q, l, "inputs"));
        l.add("linkageActions", rows(q, l, "actions"));
    }

    /** The sent conditions or actions, each completed with its device's uid and mac. */
    private JsonArray rows(Req q, JsonObject l, String field) {
        JsonArray out = new JsonArray();
        int sort = 0;
        for (JsonElement e : Json.arr(q.body, field)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonObject d = device(q, Json.str(o, "deviceId"));
            if (!o.has("id")) {
                o.addProperty("id", st.newId());
            }
            o.addProperty("linkageId", Json.str(l, "id"));
            o.addProperty("uid", Json.str(d, "gatewayUid"));
            o.addProperty("extAddr", Json.str(d, "extAddr"));
            o.addProperty("sort", sort++);
            out.add(o);
        }
        return out;
    }

    private JsonObject scene(Req q, String id) {
        JsonObject s = st.row("scenes", id);
        if (s == null) {
            throw new Fail(200217, "scene does not exist");
        }
        HomeRoutes.member(q, Json.str(s, "familyId"));
        return s;
    }

    private JsonObject linkage(Req q, String id) {
        JsonObject l = st.row("linkages", id);
        if (l == null) {
            throw new Fail(200304, "linkage does not exist");
        }
        HomeRoutes.member(q, Json.str(l, "familyId"));
        return l;
    }

    private JsonObject task(Req q, String id) {
        JsonObject t = st.row("timingTasks", id);
        if (t == null) {
            throw new Fail(200304, "task does not exist");
        }
        device(q, Json.str(t, "deviceId"));
        return t;
    }

    private JsonObject device(Req q, String deviceId) {
        JsonObject d = st.row("devices", deviceId);
        if (d == null || !DeviceRoutes.audience(st, d).contains(q.userId)) {
            throw new Fail(200203, "device does not exist");
        }
        return d;
    }
}
