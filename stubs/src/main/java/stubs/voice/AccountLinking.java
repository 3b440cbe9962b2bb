/*
 * Stand-in for the voice assistant's account linking (Login with Amazon and the Alexa skill
 * enablement API), the sign-in service AlexaConnectVm talks to: the consent page hands out an
 * authorization code bound to the client and redirect it was asked for, /auth/o2/token trades that
 * code once for an access token, and /v1/users/~current/skills/{skillId}/enablement enables
 * (POST, with the account-link request), reports (GET) and disables (DELETE) a skill for the
 * token's user. A plain JDK HTTP server on a free loopback port.
 */
package stubs.voice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AccountLinking {
    private final HttpServer server;
    /** Issued codes: code -> client_id + " " + redirect_uri. */
    private final Map<String, String> codes = new HashMap<>();
    /** Access token -> the user it was issued to. */
    private final Map<String, String> tokens = new HashMap<>();
    /** userId + " " + skillId -> the enablement answered for it. */
    private final Map<String, JsonObject> enablements = new HashMap<>();

    private AccountLinking(HttpServer server) {
        this.server = server;
    }

    public static AccountLinking start() throws IOException {
        AccountLinking linking = new AccountLinking(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        linking.server.createContext("/auth/o2/token", linking::token);
        linking.server.createContext("/v1/users/~current/skills/", linking::enablement);
        linking.server.start();
        return linking;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the person does on the consent page (the Alexa app or the browser): agrees, and is sent
     * to the redirect with a new code and the state the app passed.
     */
    public synchronized String consent(String consentUrl) {
        Map<String, String> q = query(URI.create(consentUrl).getRawQuery());
        if (!"code".equals(q.get("response_type")) || q.get("client_id") == null || q.get("redirect_uri") == null) {
            throw new IllegalArgumentException("not a consent request: " + consentUrl);
        }
        String code = "ANc" + UUID.randomUUID();
        codes.put(code, q.get("client_id") + " " + q.get("redirect_uri"));
        return q.get("redirect_uri") + "?code=" + code + "&state=" + q.get("state");
    }

    private synchronized void token(HttpExchange x) throws IOException {
        Map<String, String> form = query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String issued = codes.remove(form.getOrDefault("code", ""));
        if (!"POST".equals(x.getRequestMethod()) || !"authorization_code".equals(form.get("grant_type")) || issued == null
                || !issued.equals(form.get("client_id") + " " + form.get("redirect_uri")) || form.get("client_secret") == null) {
            answer(x, 400, obj("error", "invalid_grant"));
            return;
        }
        String token = "Atza|" + UUID.randomUUID();
        tokens.put(token, "amzn1.account." + UUID.randomUUID());
        JsonObject body = obj("access_token", token);
        body.addProperty("token_type", "bearer");
        body.addProperty("expires_in", 3600);
        answer(x, 200, body);
    }

    private synchronized void enablement(HttpExchange x) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        String[] path = x.getRequestURI().getPath().split("/");
        // /v1/users/~current/skills/{skillId}/enablement
        if (path.length != 7 || !"enablement".equals(path[6])) {
            answer(x, 404, obj("message", "no such resource"));
            return;
        }
        if (user == null) {
            answer(x, 401, obj("message", "invalid token"));
            return;
        }
        String key = user + " " + path[5];
        switch (x.getRequestMethod()) {
            case "POST": {
                JsonObject body = JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject link = body.has("accountLinkRequest") ? body.getAsJsonObject("accountLinkRequest") : null;
                if (link == null || !"AUTH_CODE".equals(link.get("type").getAsString()) || link.get("authCode").getAsString().isEmpty()) {
                    answer(x, 400, obj("message", "accountLinkRequest is invalid"));
                    return;
                }
                JsonObject e = obj("status", "ENABLED");
                e.add("skill", obj("id", path[5]));
                e.getAsJsonObject("skill").addProperty("stage", body.get("stage").getAsString());
                e.add("user", obj("id", user));
                e.add("accountLink", obj("status", "LINKED"));
                enablements.put(key, e);
                answer(x, 201, e);
                break;
            }
            case "GET":
                if (enablements.containsKey(key)) answer(x, 200, enablements.get(key));
                else answer(x, 404, obj("message", "the skill is not enabled"));
                break;
            case "DELETE":
                if (enablements.remove(key) != null) answer(x, 204, null);
                else answer(x, 404, obj("message", "the skill is not enabled"));
                break;
            default:
                answer(x, 405, obj("message", "method not allowed"));
        }
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void answer(HttpExchange x, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }
}
