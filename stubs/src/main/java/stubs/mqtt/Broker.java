/*
 * The MQTT broker stand-in: the real Moquette broker from the registry, on a plain TCP port of this
 * machine, without persistence or websockets. It lets in the app (user "app/<token>", password the
 * token, checked against the cloud stand-in's sessions), the device stand-ins ("device/<uid>" with the
 * device's secret) and the cloud stand-in's own client.
 */
package stubs.mqtt;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import stubs.cloud.Json;
import stubs.cloud.State;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

public final class Broker {

    private final Server server = new Server();
    private final String cloudSecret;

    public Broker(State state, String host, int port, String cloudSecret) {
        this.cloudSecret = cloudSecret;
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        IAuthenticator auth = (clientId, user, password) -> {
            String pass = password == null ? "" : new String(password, StandardCharsets.UTF_8);
            if (user == null) {
                return false;
            }
            if (user.startsWith("app/")) {
                return user.substring(4).equals(pass) && state.validToken(pass);
            }
            if (user.startsWith("device/")) {
                var d = state.first("devices", "gatewayUid", user.substring(7));
                return d != null && pass.equals(Json.str(d, "secret"));
            }
            return user.equals("cloud") && pass.equals(cloudSecret);
        };
        try {
            server.startServer(new MemoryConfig(p), Collections.emptyList(), null, auth, new PermitAllAuthorizatorPolicy());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bound port; Moquette binds on its own thread, so this waits until it is bound (0 until then). */
    public int port() {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                int port = server.getPort();
                if (port > 0 || System.currentTimeMillis() > deadline) {
                    return port;
                }
            } catch (java.util.ConcurrentModificationException binding) {
                // Read while the acceptor records its port; asked again below.
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
    }

    public void stop() {
        server.stopServer();
    }
}
