/*
 * Heartbeat contract: start for a uid, stop, and count per-endpoint results.
 */
package com.bridedex.tcp.tcp.hearter;

public interface IHeartbeatManager {
    void start(String uid);

    void stop();

    boolean updateCount(String ip, int port, int type);
}
