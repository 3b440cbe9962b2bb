/*
 * Stand-in for the cloud push service between the cloud and the phones: the cloud hands it a push for a
 * device id (one that an install gave the cloud at /push/app/init) and it brings the push to that
 * install. In-process only: the push SDK stand-in (com.alibaba.sdk.android.push.CloudPushService) opens
 * the channel for its device id when it registers; a push to an id that no install opened is dropped.
 */
package stubs.push;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushChannel {

    /** An install that takes the pushes sent to its device id. */
    public interface Install {
        void push(String title, String summary, Map<String, String> extraMap);
    }

    private static final Map<String, Install> INSTALLS = new ConcurrentHashMap<>();

    private PushChannel() {
    }

    public static void open(String deviceId, Install install) {
        INSTALLS.put(deviceId, install);
    }

    public static void send(String deviceId, String title, String summary, Map<String, String> extraMap) {
        Install install = deviceId == null ? null : INSTALLS.get(deviceId);
        if (install != null) {
            install.push(title, summary, extraMap);
        }
    }
}
