/*
 * Stand-in for QQ, the host behind the QQ sign-in SDK (com.tencent.*): what the QQ app hands back
 * when a person approves an app's sign-in (signIn: the account's openid for that app, a new access
 * token and its lifetime, as the SDK's "key_response" JSON), and QQ's open API get_user_info, which
 * answers a token it issued with the account's nickname and picture (ret, msg, nickname,
 * figureurl_qq_2) and any other token with QQ's error. The pictures are served under /figure/.
 * A plain JDK HTTP server on this machine; the SDK's UserInfo reaches it through its setting.
 */
package stubs.qq;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.cloud.Json;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class QQ {
    private final HttpServer server;
    /** app id + " " + nickname -> the account's openid for that app. */
    private final Map<String, String> openIds = new HashMap<>();
    /** Access token -> the account it was issued to (openid, app id, nickname). */
    private final Map<String, JsonObject> tokens = new HashMap<>();

    public QQ(String host) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, 0), 0);
        server.createContext("/user/get_user_info", this::userInfo);
        server.createContext("/figure/", this::figure);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The QQ app's answer when the account [nickname] approves the sign-in of app [appId]. */
    public synchronized String signIn(String appId, String nickname) {
        String openId = openIds.computeIfAbsent(appId + " " + nickname, k -> UUID.randomUUID().toString().replace("-", "").toUpperCase());
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tokens.put(token, Json.obj("openid", openId, "appId", appId, "nickname", nickname));
        return Json.obj("ret", 0, "openid", openId, "access_token", token, "expires_in", 7776000).toString();
    }

    private synchronized void userInfo(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(x.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject account = tokens.get(q.getOrDefault("access_token", ""));
        JsonObject body = account == null || !Json.str(account, "openid").equals(q.get("openid"))
                || !Json.str(account, "appId").equals(q.get("oauth_consumer_key"))
                ? Json.obj("ret", 100016, "msg", "access token check failed")
                : Json.obj("ret", 0, "msg", "", "nickname", Json.str(account, "nickname"),
                        "figureurl_qq_2", url() + "/figure/" + Json.str(account, "openid"));
        answer(x, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An account's picture: one solid square. */
    private void figure(HttpExchange x) throws IOException {
        BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 100, 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        answer(x, "image/png", png.toByteArray());
    }

    private static void answer(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
