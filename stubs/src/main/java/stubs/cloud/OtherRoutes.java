/*
 * Part of the cloud stand-in: the rest of BrideDexOther. On the user host: guides, ads (an ad service
 * stand-in: the ads a run puts in), protocols, repair cities, message switches and system messages.
 * On the device host: network set-up texts, feedback uploads (kept with their files) and the app's
 * upgrade package (whatever a run has published for the project, else none).
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OtherRoutes {

    private final CloudServer cloud;
    private final State st;

    OtherRoutes(CloudServer cloud) {
        this.cloud = cloud;
        this.st = cloud.state;
    }

    void register(CloudServer.Routes user, CloudServer.Routes device) {
        user.auth("/api/guide/list", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : st.where("guides", g -> java.util.Objects.equals(q.str("classifyId"), Json.str(g, "classifyId"))
                    || (q.str("productId") != null && q.str("productId").equals(Json.str(g, "productId"))))) {
                out.add(guide(q, g));
            }
            return out;
        });
        user.auth("/guide/detail", q -> {
            JsonObject g = st.row("guides", q.need("id"));
            if (g == null) {
                throw new Fail(200304, "guide does not exist");
            }
            return guide(q, g);
        });
        user.auth("/guide/my/userHelp", q -> Json.array(st.where("guideClasses", g -> true)));
        user.auth("/advertising/list", q -> Json.array(st.where("ads", a -> true)));
        user.open("/protocol/list", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : st.where("protocols", p -> true)) {
                out.add(protocol(q, p));
            }
            return out;
        });
        user.open("/protocol/detail", q -> {
            JsonObject p = st.row("protocols", q.need("id"));
            if (p == null) {
                throw new Fail(200304, "protocol does not exist");
            }
            return protocol(q, p);
        });
        user.auth("/weather/repairPointCity/list", q -> {
            String parent = q.str("parentId") == null ? "0" : q.str("parentId");
            JsonArray out = new JsonArray();
            for (JsonObject c : st.where("repairCities", c -> parent.equals(Json.str(c, "parentId")))) {
                JsonObject o = c.deepCopy();
                o.add("repairPoints", Json.array(st.where("repairPoints", "cityId", Json.str(c, "id"))));
                out.add(o);
            }
            return out;
        });
        user.auth("/family/message/switch/get", q -> q.user.getAsJsonObject("messageSwitch"));
        user.auth("/family/message/switch/set", q -> {
            JsonObject s = q.user.getAsJsonObject("messageSwitch");
            int status = q.num("status", 0);
            switch (q.num("type", 0)) {
                case 0:
                    s.addProperty("mainSwitch", status);
                    s.addProperty("sysSwitch", status);
                    s.addProperty("homeSwitch", status);
                    break;
                case 1:
                    s.addProperty("sysSwitch", status);
                    break;
                case 2:
                    s.addProperty("homeSwitch", status);
                    break;
                default:
                    throw new Fail(100002, "unknown switch type");
            }
            return new JsonObject();
        });
        user.auth("/systemMessage/totalPoint/show", q -> systemMessages(q, true).size() > 0);
        user.auth("/systemMessage/list", q -> HomeRoutes.page(q, shown(q, systemMessages(q, false))));
        user.auth("/systemMessage/unRead/list", q -> HomeRoutes.page(q, shown(q, systemMessages(q, true))));
        user.auth("/systemMessage/allRead", q -> {
            for (JsonObject m : systemMessages(q, true)) {
                m.addProperty("isRead", 1);
            }
            return new JsonObject();
        });
        user.auth("/systemMessage/delete", q -> {
            for (String id : q.list("ids")) {
                JsonObject m = st.row("systemMessages", id);
                if (m != null && q.userId.equals(Json.str(m, "userId"))) {
                    st.delete("systemMessages", id);
                }
            }
            return new JsonObject();
        });

        device.auth("/setnet/info/view", q -> {
            JsonObject p = product(q);
            return Json.obj("id", Json.str(p, "id"), "tips", "Power on the " + Json.str(p, "name") + " and keep it near the phone.",
                    "intro", "Hold the switch for 5 seconds until the light blinks fast.", "btnText", "The light is blinking");
        });
        device.auth("/setnet/help/view", q -> "If the " + Json.str(product(q), "name")
                + " does not blink fast, turn it off and on three times, then try again.");
        device.auth("/feedback/save/2.3.3", q -> {
            JsonArray files = new JsonArray();
            for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
                files.add(q.base() + cloud.putFile("feedback-" + st.newId() + "-" + f.getKey().replaceAll("[^A-Za-z0-9.]", "_"),
                        f.getValue()));
            }
            JsonObject fb = st.insert("feedback", Json.obj("userId", q.userId, "files", files));
            Json.copy(q.body, fb, "type", "link", "feedbackTopic", "describe", "deviceId", "productId");
            return Json.obj("id", Json.str(fb, "id"));
        });
        // Asked before anyone signs in: the welcome screen checks for an upgrade first.
        device.open("/panel/getUpgradePackage", q -> {
            JsonObject latest = new JsonObject();
            for (JsonObject p : st.where("appPackages", p -> java.util.Objects.equals(q.str("projectId"), Json.str(p, "projectId")))) {
                if (Json.num(p, "versionCode", 0) > Json.num(latest, "versionCode", -1)) {
                    latest = p.deepCopy();
                    latest.addProperty("apkUrl", q.base() + Json.str(p, "apkUrl"));
                }
            }
            return latest;
        });
    }

    /** A system message to a user; with a url it opens that page (jumpMode 1). */
    static void systemMessage(State st, String userId, String title, String content, String url) {
        JsonObject u = st.row("users", userId);
        JsonObject s = u == null ? null : u.getAsJsonObject("messageSwitch");
        if (s != null && (Json.num(s, "mainSwitch", 0) != 0 || Json.num(s, "sysSwitch", 0) != 0)) {
            return;
        }
        JsonObject m = st.insert("systemMessages", Json.obj("userId", userId, "title", title, "content", content,
                "time", Json.now(), "jumpMode", url == null ? "0" : "1", "jumpUrl", url, "isRead", 0));
        CoreRoutes.push(st, userId, title, content, "messageType", 1000, "id", Json.str(m, "id"),
                "msgType", url == null ? 0 : 2, "url", url);
    }

    private List<JsonObject> systemMessages(Req q, boolean unreadOnly) {
        return st.where("systemMessages", m -> q.userId.equals(Json.str(m, "userId"))
                && (!unreadOnly || Json.num(m, "isRead", 0) == 0));
    }

    private static List<JsonObject> shown(Req q, List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        java.util.Collections.reverse(out);
        return out;
    }

    private JsonObject product(Req q) {
        JsonObject p = st.row("products", q.need("productId"));
        if (p == null) {
            throw new Fail(200232, "product does not exist");
        }
        return p;
    }

    private static JsonObject guide(Req q, JsonObject g) {
        JsonObject o = g.deepCopy();
        o.addProperty("url", q.base() + Json.str(g, "url"));
        return o;
    }

    private static JsonObject protocol(Req q, JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("url", q.base() + Json.str(p, "url"));
        return o;
    }
}
