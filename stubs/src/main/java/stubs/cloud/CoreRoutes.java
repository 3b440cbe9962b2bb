/*
 * Part of the cloud stand-in: the domain host and the accounts on the user host (BrideDexCore,
 * BrideDexUser): domains pointing back at this server, countries, verification codes (kept per
 * account and type, readable by a run and printed), the slide captcha, registration, logins, tokens
 * and their refresh, third-party bindings and the account's own data.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;
import stubs.push.PushChannel;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CoreRoutes {

    private final CloudServer cloud;
    private final State st;
    /** remote address → [captcha x in thousandths, passed (1) or not (0)]. */
    private final java.util.Map<String, int[]> slides = new java.util.HashMap<>();

    CoreRoutes(CloudServer cloud) {
        this.cloud = cloud;
        this.st = cloud.state;
    }

    void register(CloudServer.Routes r) {
        r.open("/domain/register/get", q -> domains(q, countryOf(q)));
        r.open("/domain/get", q -> domains(q, q.str("countryId")));
        r.open("/domain/get/thirdId", q -> {
            JsonObject u = thirdUser(q.str("thirdId"), q.num("type", -1));
            return domains(q, u == null ? null : Json.str(u, "countryId"));
        });
        r.open("/country/list", q -> Json.array(st.where("countries", c -> true)));

        r.open("/code/v2/getCode", q -> sendCode(q));
        r.open("/code/v3/getCode", q -> {
            int[] s = slides.remove(q.remote);
            if (s == null || s[1] != 1) {
                throw new Fail(200149, "slide check first");
            }
            return sendCode(q);
        });
        r.open("/code/check", q -> {
            checkCode(q, q.need("userName"), q.num("type", -1), q.need("code"), false);
            return new JsonObject();
        });
        r.open("/code/slide/getImg", q -> {
            int x = 60 + st.nextInt(Images.CAPTCHA_W - 60 - Images.PIECE);
            int y = st.nextInt(Images.CAPTCHA_H - Images.PIECE);
            byte[][] img = Images.captcha(x, y, st.nextInt(1 << 20));
            slides.put(q.remote, new int[]{x * 1000 / Images.CAPTCHA_W, 0});
            Base64.Encoder b = Base64.getEncoder();
            return Json.obj("srcImage", b.encodeToString(img[0]), "markImage", b.encodeToString(img[1]),
                    "locationY", y, "milliY", y * 1000 / Images.CAPTCHA_H);
        });
        r.open("/code/slideCode/check", q -> {
            int[] s = slides.get(q.remote);
            if (s == null || Math.abs(s[0] - q.num("point", -1000)) > 40) {
                slides.remove(q.remote);
                throw new Fail(200149, "picture code invalid");
            }
            s[1] = 1;
            return new JsonObject();
        });

        r.open("/api/account/register", q -> {
            String account = q.need("userName");
            if (account(q.str("companyId"), account) != null) {
                throw new Fail(200112, "account exists");
            }
            checkCode(q, account, 0, q.need("code"), true);
            JsonObject u = newUser(q.str("companyId"), account, q.need("password"), q.str("countryId"));
            u.addProperty("os", q.str("os"));
            return new JsonObject();
        });
        r.open("/api/account/login", q -> {
            JsonObject u = account(q.str("companyId"), q.need("userName"));
            if (u == null) {
                throw new Fail(200110, "account does not exist");
            }
            if (!q.need("password").equalsIgnoreCase(Json.str(u, "password"))) {
                throw new Fail(200109, "wrong password");
            }
            return token(u);
        });
        r.open("/api/account/quick/login/check", q -> {
            if (account(q.str("companyId"), q.need("userName")) == null) {
                throw new Fail(200110, "account does not exist");
            }
            return new JsonObject();
        });
        r.open("/api/account/quick/login", q -> {
            String account = q.need("userName");
            JsonObject u = account(q.str("companyId"), account);
            if (u == null) {
                throw new Fail(200110, "account does not exist");
            }
            checkCode(q, account, 7, q.need("code"), true);
            return token(u);
        });
        r.open("/api/account/third/login", q -> {
            JsonObject u = thirdUser(q.need("thirdId"), q.num("type", -1));
            if (u == null) {
                throw new Fail(200131, "third account not bound");
            }
            return token(u);
        });
        r.open("/api/account/thirdAccount/loginAfterBind", q -> {
            JsonObject u = account(q.str("companyId"), q.need("userName"));
            if (u == null) {
                throw new Fail(200110, "account does not exist");
            }
            checkCode(q, q.str("userName"), 7, q.need("code"), true);
            return bindThirdAndLogin(q, u);
        });
        r.open("/api/account/thirdBindAccount/loginAndCover/password", q -> {
            JsonObject u = account(q.str("companyId"), q.need("userName"));
            if (u == null || !q.need("password").equalsIgnoreCase(Json.str(u, "password"))) {
                throw new Fail(u == null ? 200110 : 200109, "account or password wrong");
            }
            return bindThirdAndLogin(q, u);
        });
        r.open("/api/account/thirdBindAccount/loginAndCover/code", q -> {
            String account = q.need("userName");
            checkCode(q, account, 7, q.need("code"), true);
            JsonObject u = account(q.str("companyId"), account);
            if (u == null) {
                u = newUser(q.str("companyId"), account, "", q.str("countryId"));
            }
            return bindThirdAndLogin(q, u);
        });
        // result: the account has no sign-in of this kind yet and takes this one; otherwise thirdName
        // names the one it has, which binding would replace.
        r.open("/api/account/thirdBindAccount/check", q -> {
            JsonObject u = account(q.str("companyId"), q.need("userName"));
            JsonObject bound = u == null ? null : third(u, q.num("type", -1));
            return Json.obj("thirdName", bound == null ? null : Json.str(bound, "thirdName"), "result", bound == null);
        });
        r.open("/api/account/token/refresh", q -> {
            State.Session s = st.byRefresh(q.header("authorization"));
            if (s == null || st.row("users", s.userId) == null) {
                throw new Fail(200124, "refresh token invalid");
            }
            st.renew(s);
            return Json.obj("token", s.token, "refreshToken", s.refreshToken, "loginMode", s.loginMode);
        });

        r.auth("/api/account/selfInfo/get", q -> self(q.user));
        r.auth("/api/account/logout", q -> {
            st.sessions.values().removeIf(s -> s.token.equals(q.header("authorization")));
            return new JsonObject();
        });
        r.auth("/push/app/init", q -> {
            q.user.add("push", Json.obj("deviceId", q.str("deviceId"), "appId", q.str("appId"), "channel", q.str("channel")));
            return new JsonObject();
        });
        r.auth("/api/account/accountInfo/edit", q -> {
            JsonObject info = q.user.getAsJsonObject("appUserInfo");
            Json.copy(q.body, info, "sex", "birthday", "height", "weight");
            if (q.str("nickName") != null) {
                q.user.addProperty("userName", q.str("nickName"));
            }
            return new JsonObject();
        });
        r.auth("/api/account/headImg/edit", q -> {
            byte[] img = Base64.getMimeDecoder().decode(q.need("headImage"));
            String url = q.base() + cloud.putFile("head-" + q.userId + "-" + st.newId() + ".png", img);
            q.user.getAsJsonObject("appUserInfo").addProperty("headImgUrl", url);
            return Json.obj("url", url);
        });
        r.auth("/api/account/address/edit", q -> {
            Json.copy(q.body, q.user, "province", "city", "prefecture");
            if (q.str("address") != null) {
                q.user.getAsJsonObject("appUserInfo").addProperty("address", q.str("address"));
            }
            return new JsonObject();
        });
        r.auth("/api/account/address/get", q -> Json.obj("province", Json.str(q.user, "province"),
                "city", Json.str(q.user, "city"), "prefecture", Json.str(q.user, "prefecture"),
                "address", Json.str(q.user.getAsJsonObject("appUserInfo"), "address")));
        r.auth("/api/account/accountNum/modify", q -> {
            String account = q.need("userName");
            if (account(Json.str(q.user, "companyId"), account) != null) {
                throw new Fail(200112, "account exists");
            }
            checkCode(q, account, 3, q.need("code"), true);
            q.user.addProperty(account.contains("@") ? "email" : "phone", account);
            return new JsonObject();
        });
        r.auth("/api/account/password/modifyByCode", q -> {
            checkCode(q, q.need("userName"), 1, q.need("code"), true);
            q.user.addProperty("password", q.need("password"));
            return new JsonObject();
        });
        r.open("/api/account/password/fetch", q -> {
            JsonObject u = account(q.str("companyId"), q.need("userName"));
            if (u == null) {
                throw new Fail(200110, "account does not exist");
            }
            checkCode(q, q.str("userName"), 2, q.need("code"), true);
            u.addProperty("password", q.need("password"));
            st.closeSessions(Json.str(u, "id"));
            return new JsonObject();
        });
        r.auth("/api/account/delete", q -> {
            q.user.addProperty("deleted", true);
            for (JsonObject m : st.where("members", "userId", q.userId)) {
                HomeRoutes.leave(st, m);
            }
            st.delete("users", q.userId);
            st.closeSessions(q.userId);
            return "deleted";
        });
        r.auth("/api/account/isDelete", q -> Json.obj("isDelete", false));
        r.auth("/api/account/loginTime/save", q -> {
            q.user.addProperty("loginTime", Json.now());
            return new JsonObject();
        });
        r.auth("/api/account/thirdAccount/info", q -> q.user.getAsJsonArray("thirds"));
        r.auth("/api/account/thirdAccount/bindAfterLogin", q -> {
            bindThird(q, q.user);
            return new JsonObject();
        });
        r.auth("/api/account/thirdAccount/unbind", q -> {
            JsonObject t = third(q.user, q.num("type", -1));
            if (t == null) {
                throw new Fail(200134, "third account not bound");
            }
            q.user.getAsJsonArray("thirds").remove(t);
            return new JsonObject();
        });
        // A TV shows a QR code with its clientId; the phone, logged in, hands it a session.
        r.auth("/appLogin/v2/tv_token/generate", q -> {
            State.Session s = st.openSession(q.userId, 0);
            st.table("tvLogins").put(q.need("clientId"), Json.obj("id", q.str("clientId"), "token", s.token,
                    "refreshToken", s.refreshToken, "loginMode", 0));
            return new JsonObject();
        });
        r.auth("/api/account/scanQR/login", q -> {
            JsonObject t = st.row("tvLogins", q.need("clientId"));
            if (t == null) {
                throw new Fail(100005, "QR code invalid");
            }
            st.delete("tvLogins", q.str("clientId"));
            return Json.obj("token", Json.str(t, "token"), "refreshToken", Json.str(t, "refreshToken"), "loginMode", 0);
        });
    }

    // ---- accounts ----

    JsonObject account(String companyId, String account) {
        for (JsonObject u : st.where("users", x -> true)) {
            if (java.util.Objects.equals(Json.str(u, "companyId"), companyId)
                    && (account.equalsIgnoreCase(String.valueOf(Json.str(u, "phone")))
                    || account.equalsIgnoreCase(String.valueOf(Json.str(u, "email"))))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject newUser(String companyId, String account, String password, String countryId) {
        JsonObject country = st.row("countries", countryId == null ? "1" : countryId);
        if (country == null) {
            country = st.row("countries", "1");
        }
        JsonObject u = st.insert("users", Json.obj("companyId", companyId, "userName", account,
                account.contains("@") ? "email" : "phone", account, "password", password,
                "countryId", Json.str(country, "id"), "country", Json.str(country, "nameEn"),
                "countryCode", Json.str(country, "countryCode"),
                "appUserInfo", Json.obj("sex", 0), "thirds", new JsonArray(),
                "messageSwitch", Json.obj("mainSwitch", 0, "sysSwitch", 0, "homeSwitch", 0)));
        u.addProperty("userId", Json.str(u, "id"));
        HomeRoutes.newFamily(st, Json.str(u, "id"), "My Home", 0, List.of("Living room", "Bedroom", "Kitchen"));
        OtherRoutes.systemMessage(st, Json.str(u, "id"), "Welcome", "Your account is ready. Add a device to start.", null);
        return u;
    }

    static JsonObject self(JsonObject u) {
        JsonObject out = Json.obj("userId", Json.str(u, "id"));
        Json.copy(u, out, "userName", "phone", "email", "companyId", "country", "province", "prefecture", "city",
                "appUserInfo");
        out.add("registryAreaInfo", Json.obj("id", Json.str(u, "countryId"), "nameEn", Json.str(u, "country"),
                "countyCode", Json.str(u, "countryCode")));
        return out;
    }

    /**
     * Pushes a message to the phone the user registered (/push/app/init), if any: its extra map holds
     * the text and the name/value pairs given (messageType, and id, msgType and url of the message).
     */
    static void push(State st, String userId, String title, String text, Object... extras) {
        JsonObject u = st.row("users", userId);
        if (u != null && u.has("push")) {
            JsonObject o = Json.obj(extras);
            o.addProperty("text", text);
            Map<String, String> map = new LinkedHashMap<>();
            o.keySet().forEach(k -> map.put(k, Json.str(o, k)));
            PushChannel.send(Json.str(u.getAsJsonObject("push"), "deviceId"), title, text, map);
        }
    }

    private JsonObject token(JsonObject u) {
        State.Session s = st.openSession(Json.str(u, "id"), 0);
        return Json.obj("token", s.token, "refreshToken", s.refreshToken, "loginMode", s.loginMode);
    }

    private String countryOf(Req q) {
        JsonObject u = account(q.str("companyId"), String.valueOf(q.str("accountNum")));
        return u == null ? null : Json.str(u, "countryId");
    }

    /** The hosts by type (0 user, 1 device, 2 cloud, 4 MQTT), all at this server. */
    private JsonArray domains(Req q, String countryId) {
        String base = q.base();
        String host = q.header("host");
        String hostName = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        String c = countryId == null ? "1" : countryId;
        JsonArray a = new JsonArray();
        a.add(Json.obj("domain", base + CloudServer.USER, "type", 0, "countryId", c, "flag", "0"));
        a.add(Json.obj("domain", base + CloudServer.DEVICE, "type", 1, "countryId", c, "flag", "0"));
        a.add(Json.obj("domain", base, "type", 2, "countryId", c, "flag", "0"));
        a.add(Json.obj("domain", hostName + ":" + cloud.mqttPort, "type", 4, "countryId", c, "flag", "0"));
        return a;
    }

    // ---- codes ----

    private Object sendCode(Req q) {
        String account = q.need("userName");
        int type = q.num("type", -1);
        boolean exists = account(q.str("companyId"), account) != null;
        if ((type == 0 || type == 3) && exists) {
            throw new Fail(account.contains("@") ? 200106 : 200105, "account registered");
        }
        // Quick-login codes (7) also go to a new account, which binding a third-party sign-in makes;
        // code login asks /api/account/quick/login/check first.
        if ((type == 1 || type == 2) && !exists) {
            throw new Fail(200110, "account does not exist");
        }
        String code = st.digits(6);
        st.codes.put(q.str("companyId") + "|" + account.toLowerCase() + "|" + type, code);
        // The code is only stored and printed to standard output, not sent to the phone or email
        // named in userName as the real service sends it, so a run must read it from the printed
        // line or from st.codes.
        System.out.println("[cloud] verification code for " + account + " (type " + type + "): " + code);
        return new JsonObject();
    }

    private void checkCode(Req q, String account, int type, String code, boolean use) {
        String key = q.str("companyId") + "|" + account.toLowerCase() + "|" + type;
        if (q.str("companyId") == null && q.user != null) {
            key = Json.str(q.user, "companyId") + "|" + account.toLowerCase() + "|" + type;
        }
        if (!code.equals(st.codes.get(key))) {
            throw new Fail(200116, "code wrong or expired");
        }
        if (use) {
            st.codes.remove(key);
        }
    }

    // ---- third-party accounts ----

    private JsonObject thirdUser(String thirdId, int type) {
        for (JsonObject u : st.where("users", x -> true)) {
            JsonObject t = third(u, type);
            if (t != null && Json.str(t, "thirdId").equals(thirdId)) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject third(JsonObject u, int type) {
        for (var e : u.getAsJsonArray("thirds")) {
            if (Json.num(e.getAsJsonObject(), "type", -2) == type) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void bindThird(Req q, JsonObject u) {
        int type = q.num("type", -1);
        JsonObject other = thirdUser(q.need("thirdId"), type);
        if (other != null && other != u) {
            throw new Fail(200132, "third account bound to another account");
        }
        if (third(u, type) != null) {
            u.getAsJsonArray("thirds").remove(third(u, type));
        }
        u.getAsJsonArray("thirds").add(Json.obj("type", type, "thirdId", q.str("thirdId"),
                "thirdName", q.str("thirdName"), "thirdHeadImg", q.str("thirdHeadImg"), "unionId", q.str("unionId")));
    }

    private JsonObject bindThirdAndLogin(Req q, JsonObject u) {
        bindThird(q, u);
        JsonObject out = self(u);
        out.add("tsToken", token(u));
        return out;
    }
}
