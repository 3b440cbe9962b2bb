/*
 * Stand-in for the cloud's storage: the in-memory state that the cloud stand-in (CloudServer and its
 * routes) and the device stand-ins (stubs.mqtt.Devices) share. Rows are JSON objects in named tables,
 * built from what the app sends; sessions and verification codes are kept beside them. Callers hold
 * the lock (synchronized on this object) while they read or change it.
 */
package stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public final class State {

    static final long TOKEN_TTL = 2 * 3600_000L;
    static final long REFRESH_TTL = 30 * 24 * 3600_000L;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();
    /** token or refresh token → session. */
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** companyId|account|type → the last code issued. */
    final Map<String, String> codes = new LinkedHashMap<>();

    static final class Session {
        final String userId;
        String token;
        String refreshToken;
        int loginMode;
        long tokenExpiry;
        long refreshExpiry;

        Session(String userId) {
            this.userId = userId;
        }
    }

    public synchronized Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public synchronized String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    synchronized String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    synchronized int nextInt(int bound) {
        return random.nextInt(bound);
    }

    /** Adds a row, giving it an id unless it has one, and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", newId());
        }
        row.addProperty("createTime", Json.now());
        table(table).put(row.get("id").getAsString(), row);
        return row;
    }

    public synchronized JsonObject row(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table).values()) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized List<JsonObject> where(String table, String field, String value) {
        return where(table, r -> Objects.equals(Json.str(r, field), value));
    }

    public synchronized JsonObject first(String table, String field, String value) {
        List<JsonObject> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized void delete(String table, String id) {
        table(table).remove(id);
    }

    /** The verification codes issued, by companyId|account|type. */
    public synchronized Map<String, String> codes() {
        return codes;
    }

    // ---- sessions ----

    synchronized Session openSession(String userId, int loginMode) {
        Session s = new Session(userId);
        s.loginMode = loginMode;
        renew(s);
        return s;
    }

    synchronized void renew(Session s) {
        sessions.remove(s.token);
        sessions.remove(s.refreshToken);
        s.token = newId();
        s.refreshToken = newId();
        long now = System.currentTimeMillis();
        s.tokenExpiry = now + TOKEN_TTL;
        s.refreshExpiry = now + REFRESH_TTL;
        sessions.put(s.token, s);
        sessions.put(s.refreshToken, s);
    }

    /** The session whose live access token this is, or null. */
    synchronized Session byToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s != null && token.equals(s.token) && s.tokenExpiry > System.currentTimeMillis() ? s : null;
    }

    synchronized Session byRefresh(String refresh) {
        Session s = refresh == null ? null : sessions.get(refresh);
        return s != null && refresh.equals(s.refreshToken) && s.refreshExpiry > System.currentTimeMillis() ? s : null;
    }

    synchronized void closeSessions(String userId) {
        sessions.values().removeIf(s -> s.userId.equals(userId));
    }

    /** Makes every access token stale, so the app's next call has to refresh. */
    public synchronized void expireTokens() {
        for (Session s : sessions.values()) {
            s.tokenExpiry = 0;
        }
    }

    public synchronized boolean validToken(String token) {
        return byToken(token) != null;
    }

    /** The users who see a device: the joined members of its home and whom it is shared with. */
    public synchronized List<String> audience(JsonObject device) {
        List<String> out = new ArrayList<>();
        String familyId = Json.str(device, "familyId");
        if (familyId != null) {
            for (JsonObject m : where("members", "familyId", familyId)) {
                if (!m.has("pending")) {
                    out.add(Json.str(m, "userId"));
                }
            }
        }
        for (String id : Json.strings(device, "sharedWith")) {
            if (!out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    // ---- small JSON helpers shared by the routes ----

    static boolean contains(JsonElement array, String value) {
        if (array == null || !array.isJsonArray()) {
            return false;
        }
        for (JsonElement e : array.getAsJsonArray()) {
            if (!e.isJsonNull() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
