/*
 * Part of the cloud stand-in: homes on the user host (BrideDexHome): families, rooms, members and
 * invitations (by account and by QR code), the family's location and its weather, and family messages.
 * Member userType: 0 administrator, 1 member, 3 creator; a pending invitation shows as 2 in member
 * lists and as a family with flag 2 in the invitee's family list. Family flag 0 is the default home.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

final class HomeRoutes {

    private final State st;

    HomeRoutes(CloudServer cloud) {
        this.st = cloud.state;
    }

    void register(CloudServer.Routes r) {
        r.auth("/family/list", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : st.where("members", "userId", q.userId)) {
                JsonObject f = st.row("families", Json.str(m, "familyId"));
                JsonObject o = f.deepCopy();
                boolean pending = m.has("pending") && m.get("pending").getAsBoolean();
                o.addProperty("flag", pending ? 2 : Json.num(f, "flag", 1));
                o.addProperty("userType", Json.num(m, "userType", 1));
                o.addProperty("roomNum", st.where("rooms", "familyId", Json.str(f, "id")).size());
                o.addProperty("deviceNum", st.where("devices", "familyId", Json.str(f, "id")).size());
                if (pending) {
                    o.addProperty("inviteId", Json.str(m, "id"));
                    o.addProperty("sender", name(st.row("users", Json.str(m, "senderId"))));
                }
                out.add(o);
            }
            return out;
        });
        r.auth("/family/addFamily/2.2.1", q -> {
            List<String> rooms = new ArrayList<>();
            for (var e : Json.arr(q.body, "rooms")) {
                rooms.add(Json.str(e.getAsJsonObject(), "roomName"));
            }
            return Json.obj("id", Json.str(newFamily(st, q.userId, q.need("familyName"), 1, rooms), "id"));
        });
        r.auth("/family/editFamilyName", q -> {
            admin(q, q.need("familyId"));
            st.row("families", q.str("familyId")).addProperty("familyName", q.need("familyName"));
            return new JsonObject();
        });
        r.auth("/family/leave", q -> {
            JsonObject m = member(q, q.need("familyId"));
            if (Json.num(m, "userType", 1) == 3 && Json.num(st.row("families", q.str("familyId")), "flag", 1) == 0) {
                throw new Fail(200144, "the default home cannot be left");
            }
            leave(st, m);
            return new JsonObject();
        });
        r.auth("/family/invite/accept", q -> {
            JsonObject m = st.row("members", q.need("inviteId"));
            if (m == null || !q.userId.equals(Json.str(m, "userId")) || !m.has("pending")) {
                throw new Fail(200142, "invitation does not exist");
            }
            if (q.num("status", 0) == 1) {
                m.remove("pending");
                familyMessage(st, Json.str(m, "familyId"), "New member", name(q.user) + " joined the home");
            } else {
                st.delete("members", Json.str(m, "id"));
            }
            return new JsonObject();
        });

        r.auth("/family/addRoom", q -> {
            admin(q, q.need("familyId"));
            for (String name : q.list("roomNames")) {
                room(st, q.str("familyId"), name, null);
            }
            return new JsonObject();
        });
        r.auth("/family/roomList", q -> {
            member(q, q.need("familyId"));
            JsonArray out = new JsonArray();
            for (JsonObject room : st.where("rooms", "familyId", q.str("familyId"))) {
                JsonObject o = room.deepCopy();
                o.addProperty("deviceNum", st.where("devices", "roomId", Json.str(room, "id")).size());
                out.add(o);
            }
            return out;
        });
        r.auth("/family/editRoomName", q -> {
            JsonObject room = room(q, q.need("roomId"));
            room.addProperty("roomName", q.need("roomName"));
            return new JsonObject();
        });
        r.auth("/family/room/setting", q -> {
            admin(q, q.need("familyId"));
            JsonObject room = q.str("id") == null ? room(st, q.str("familyId"), q.need("roomName"), q.str("image"))
                    : room(q, q.str("id"));
            Json.copy(q.body, room, "roomName", "image");
            return Json.obj("id", Json.str(room, "id"));
        });
        r.auth("/family/deleteRoom", q -> {
            JsonObject room = room(q, q.need("roomId"));
            admin(q, Json.str(room, "familyId"));
            for (JsonObject d : st.where("devices", "roomId", Json.str(room, "id"))) {
                d.remove("roomId");
            }
            st.delete("rooms", Json.str(room, "id"));
            return new JsonObject();
        });

        r.auth("/family/memberList", q -> {
            member(q, q.need("familyId"));
            JsonArray out = new JsonArray();
            for (JsonObject m : st.where("members", "familyId", q.str("familyId"))) {
                JsonObject u = st.row("users", Json.str(m, "userId"));
                JsonObject o = Json.obj("id", Json.str(m, "id"), "familyId", Json.str(m, "familyId"),
                        "userId", Json.str(m, "userId"), "userType", m.has("pending") ? 2 : Json.num(m, "userType", 1),
                        "nickNameInFamily", Json.str(m, "nickNameInFamily"));
                Json.copy(u, o, "userName", "phone", "email");
                o.addProperty("headImgUrl", Json.str(u.getAsJsonObject("appUserInfo"), "headImgUrl"));
                out.add(o);
            }
            return out;
        });
        r.auth("/family/editMemberName", q -> {
            JsonObject m = target(q);
            m.addProperty("nickNameInFamily", q.need("memberName"));
            return new JsonObject();
        });
        r.auth("/family/editNameOrType", q -> {
            JsonObject m = target(q);
            if (q.str("memberName") != null) {
                m.addProperty("nickNameInFamily", q.str("memberName"));
            }
            if (q.str("userType") != null) {
                setType(q, m);
            }
            return new JsonObject();
        });
        r.auth("/family/setUserType", q -> {
            setType(q, target(q));
            return new JsonObject();
        });
        r.auth("/family/removeMember", q -> {
            JsonObject m = target(q);
            if (Json.num(m, "userType", 1) == 3) {
                throw new Fail(100004, "the creator cannot be removed");
            }
            leave(st, m);
            return new JsonObject();
        });
        r.auth("/family/acc/member/add", q -> {
            admin(q, q.need("familyId"));
            JsonObject invitee = null;
            for (JsonObject u : st.where("users", x -> true)) {
                if (q.need("accNumber").equalsIgnoreCase(String.valueOf(Json.str(u, "phone")))
                        || q.str("accNumber").equalsIgnoreCase(String.valueOf(Json.str(u, "email")))) {
                    invitee = u;
                }
            }
            if (invitee == null) {
                throw new Fail(200110, "account does not exist");
            }
            if (invitee == q.user) {
                throw new Fail(200146, "cannot invite yourself");
            }
            String inviteeId = Json.str(invitee, "id");
            if (!st.where("members", m -> inviteeId.equals(Json.str(m, "userId"))
                    && q.str("familyId").equals(Json.str(m, "familyId"))).isEmpty()) {
                throw new Fail(200145, "already invited");
            }
            JsonObject invite = st.insert("members", Json.obj("familyId", q.str("familyId"), "userId", inviteeId,
                    "userType", q.num("userType", 1), "nickNameInFamily", q.str("nickName"), "pending", true,
                    "senderId", q.userId));
            CoreRoutes.push(st, inviteeId, "Invitation", name(q.user) + " invites you to join "
                    + Json.str(st.row("families", q.str("familyId")), "familyName"), "messageType", 0,
                    "id", Json.str(invite, "id"));
            familyMessage(st, q.str("familyId"), "Invitation", name(q.user) + " invited " + name(invitee));
            return new JsonObject();
        });
        r.auth("/family/qrCode/content/get", q -> {
            admin(q, q.need("familyId"));
            return Json.str(st.insert("qrInvites", Json.obj("familyId", q.str("familyId"),
                    "userType", q.num("userType", 1), "senderId", q.userId)), "id");
        });
        r.auth("/family/qr/member/add", q -> {
            JsonObject invite = st.row("qrInvites", q.need("id"));
            if (invite == null) {
                throw new Fail(200140, "QR code invalid");
            }
            String familyId = Json.str(invite, "familyId");
            String userId = q.str("userId") == null ? q.userId : q.str("userId");
            if (!st.where("members", m -> userId.equals(Json.str(m, "userId"))
                    && familyId.equals(Json.str(m, "familyId"))).isEmpty()) {
                throw new Fail(200143, "already in this home");
            }
            st.insert("members", Json.obj("familyId", familyId, "userId", userId,
                    "userType", Json.num(invite, "userType", 1), "senderId", Json.str(invite, "senderId")));
            familyMessage(st, familyId, "New member", name(st.row("users", userId)) + " joined the home");
            return new JsonObject();
        });

        r.auth("/weather/get/familyId", q -> weather(family(q, q.need("id"))));
        r.auth("/weather/citiesAndProvinces/list", q -> Json.array(st.where("regions", "parentId",
                q.str("parentId") == null ? "0" : q.str("parentId"))));
        r.auth("/weather/family/locationId/set", q -> {
            JsonObject f = family(q, q.need("id"));
            JsonObject region = st.first("regions", "locationId", q.need("locationId"));
            f.addProperty("locationId", q.str("locationId"));
            if (region != null) {
                Json.copy(region, f, "latitude", "longitude");
                f.addProperty("city", Json.str(region, "name"));
            }
            return new JsonObject();
        });
        r.auth("/weather/family/location/get", q -> {
            JsonObject f = family(q, q.need("id"));
            JsonObject o = Json.obj("id", Json.str(f, "id"));
            Json.copy(f, o, "longitude", "latitude", "country", "city", "locationId");
            return o;
        });
        r.auth("/weather/family/location/set", q -> {
            JsonObject f = family(q, q.need("id"));
            Json.copy(q.body, f, "longitude", "latitude", "country", "city");
            return new JsonObject();
        });

        r.auth("/family/message/list", q -> {
            List<JsonObject> mine = st.where("familyMessages", m -> State.contains(m.get("to"), q.userId)
                    && !State.contains(m.get("deletedBy"), q.userId)
                    && (q.str("familyId") == null || q.str("familyId").equals(Json.str(m, "familyId")))
                    && (q.str("isRead") == null || (State.contains(m.get("readBy"), q.userId) ? 1 : 0) == q.num("isRead", 0)));
            List<JsonObject> rows = new ArrayList<>();
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject o = mine.get(i).deepCopy();
                o.addProperty("isRead", State.contains(o.get("readBy"), q.userId) ? 1 : 0);
                o.remove("to");
                o.remove("readBy");
                o.remove("deletedBy");
                rows.add(o);
            }
            return page(q, rows);
        });
        r.auth("/api/family/message/delete", q -> {
            for (String id : q.list("ids")) {
                JsonObject m = st.row("familyMessages", id);
                if (m != null) {
                    m.getAsJsonArray("deletedBy").add(q.userId);
                }
            }
            return new JsonObject();
        });
        r.auth("/family/message/all/readed", q -> {
            for (JsonObject m : st.where("familyMessages", m -> State.contains(m.get("to"), q.userId)
                    && (q.str("familyId") == null || q.str("familyId").equals(Json.str(m, "familyId"))))) {
                if (!State.contains(m.get("readBy"), q.userId)) {
                    m.getAsJsonArray("readBy").add(q.userId);
                }
            }
            return new JsonObject();
        });
    }

    // ---- shared with other areas ----

    static JsonObject newFamily(State st, String userId, String name, int flag, List<String> rooms) {
        JsonObject f = st.insert("families", Json.obj("familyName", name, "flag", flag, "creatorId", userId,
                "longitude", "", "latitude", ""));
        st.insert("members", Json.obj("familyId", Json.str(f, "id"), "userId", userId, "userType", 3));
        for (String room : rooms) {
            room(st, Json.str(f, "id"), room, null);
        }
        return f;
    }

    static JsonObject room(State st, String familyId, String name, String image) {
        int sort = st.where("rooms", "familyId", familyId).size();
        return st.insert("rooms", Json.obj("familyId", familyId, "roomName", name,
                "image", image == null ? String.valueOf(sort) : image, "sort", sort));
    }

    /** Takes a member out of a home; a creator leaving dissolves it. */
    static void leave(State st, JsonObject m) {
        String familyId = Json.str(m, "familyId");
        st.delete("members", Json.str(m, "id"));
        if (Json.num(m, "userType", 1) != 3) {
            return;
        }
        for (JsonObject other : st.where("members", "familyId", familyId)) {
            st.delete("members", Json.str(other, "id"));
        }
        for (JsonObject d : st.where("devices", "familyId", familyId)) {
            DeviceRoutes.unbind(d);
        }
        for (JsonObject room : st.where("rooms", "familyId", familyId)) {
            st.delete("rooms", Json.str(room, "id"));
        }
        st.delete("families", familyId);
    }

    /** The users who are (not merely invited) members of a home. */
    static List<String> joined(State st, String familyId) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : st.where("members", "familyId", familyId)) {
            if (!m.has("pending")) {
                out.add(Json.str(m, "userId"));
            }
        }
        return out;
    }

    static void familyMessage(State st, String familyId, String title, String text) {
        JsonArray to = new JsonArray();
        for (String userId : joined(st, familyId)) {
            JsonObject u = st.row("users", userId);
            JsonObject s = u == null ? null : u.getAsJsonObject("messageSwitch");
            if (s != null && Json.num(s, "mainSwitch", 0) == 0 && Json.num(s, "homeSwitch", 0) == 0) {
                to.add(userId);
            }
        }
        JsonObject m = st.insert("familyMessages", Json.obj("familyId", familyId, "title", title, "text", text,
                "time", Json.now(), "to", to, "readBy", new JsonArray(), "deletedBy", new JsonArray()));
        to.forEach(userId -> CoreRoutes.push(st, userId.getAsString(), title, text, "messageType", 1001,
                "id", Json.str(m, "id"), "msgType", 0));
    }

    static String name(JsonObject u) {
        if (u == null) {
            return "";
        }
        String n = Json.str(u, "userName");
        return n != null ? n : Objects.toString(Json.str(u, "phone"), Json.str(u, "email"));
    }

    static JsonObject page(Req q, List<JsonObject> rows) {
        int size = q.num("pageSize", Math.max(rows.size(), 1));
        int number = Math.max(q.num("pageNumber", 1), 1);
        int from = Math.min((number - 1) * size, rows.size());
        return Json.obj("total", rows.size(), "rows", Json.array(rows.subList(from, Math.min(from + size, rows.size()))));
    }

    // ---- checks ----

    /** The caller's joined membership of a home. */
    static JsonObject member(Req q, String familyId) {
        for (JsonObject m : q.st.where("members", "familyId", familyId)) {
            if (q.userId.equals(Json.str(m, "userId")) && !m.has("pending")) {
                return m;
            }
        }
        throw new Fail(200139, "home does not exist");
    }

    static JsonObject admin(Req q, String familyId) {
        JsonObject m = member(q, familyId);
        int type = Json.num(m, "userType", 1);
        if (type != 0 && type != 3) {
            throw new Fail(100004, "no permission");
        }
        return m;
    }

    private JsonObject family(Req q, String familyId) {
        member(q, familyId);
        return st.row("families", familyId);
    }

    private JsonObject room(Req q, String roomId) {
        JsonObject room = st.row("rooms", roomId);
        if (room == null) {
            throw new Fail(200234, "room does not exist");
        }
        member(q, Json.str(room, "familyId"));
        return room;
    }

    /** The member a call names (familyId, userId), checked against the caller's rights. */
    private JsonObject target(Req q) {
        String familyId = q.need("familyId");
        String userId = q.need("userId");
        if (!userId.equals(q.userId)) {
            admin(q, familyId);
        }
        for (JsonObject m : st.where("members", "familyId", familyId)) {
            if (userId.equals(Json.str(m, "userId"))) {
                return m;
            }
        }
        throw new Fail(200205, "user does not exist");
    }

    private void setType(Req q, JsonObject m) {
        JsonObject me = admin(q, Json.str(m, "familyId"));
        int type = q.num("userType", 1);
        if (type == 3 || Json.num(m, "userType", 1) == 3 || (Json.num(me, "userType", 1) != 3 && type == 0)) {
            throw new Fail(100004, "no permission");
        }
        m.addProperty("userType", type);
    }

    /** Weather worked out from the home's latitude and the date (there is no weather service here). */
    private static JsonObject weather(JsonObject f) {
        double lat = 30;
        try {
            lat = Double.parseDouble(Json.str(f, "latitude"));
        } catch (RuntimeException e) {
            // no location set yet
        }
        Calendar c = Calendar.getInstance();
        double season = Math.cos((c.get(Calendar.DAY_OF_YEAR) - 200) / 365.0 * 2 * Math.PI) * (lat >= 0 ? 1 : -1);
        int temperature = (int) Math.round(28 - Math.abs(lat) * 0.35 + season * 8);
        String[][] kinds = {{"0", "Sunny"}, {"4", "Cloudy"}, {"9", "Overcast"}, {"13", "Light rain"}};
        String[] kind = kinds[(c.get(Calendar.DAY_OF_YEAR) + (int) Math.abs(lat)) % kinds.length];
        JsonObject now = Json.obj("code", kind[0], "text", kind[1], "temperature", String.valueOf(temperature),
                "humidity", String.valueOf(45 + (int) Math.abs(lat) % 40));
        JsonArray results = new JsonArray();
        results.add(Json.obj("location", Json.obj("name", Json.str(f, "city")), "now", now, "last_update", Json.now()));
        return Json.obj("results", results);
    }
}
