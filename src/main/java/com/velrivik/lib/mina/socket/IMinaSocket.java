package com.velrivik.lib.mina.socket;

import com.velrivik.lib.mina.socket.impl.TcpClient;

import java.util.Map;

/**
 * TCP connections to devices, one per ip and port, over Apache MINA. What arrives on a connection
 * goes to the DataCallback the socket was made with, as raw bytes.
 */
public interface IMinaSocket {

    /**
     * Connects, with TLS when tls is set, waiting at most timeout milliseconds. Returns 0 when
     * connected and -3 when not (the codes of TSErrorCode SUCCESS and EXCEPTION).
     */
    int connect(String ip, int port, long timeout, boolean tls);

    void disconnect(String ip, int port);

    TcpClient getTcpClient(String ip, int port);

    /**
     * The connected clients, keyed by "ip_port".
     */
    Map<String, TcpClient> getTcpClients();

    /**
     * The callback hears when the connection to this ip and port opens and closes.
     */
    void setTcpConnectCallback(String ip, int port, TcpConnectCallback callback);

    /**
     * Closes every connection, without telling the connect callbacks.
     */
    void release();

    interface DataCallback {
        void onData(String ip, int port, byte[] data);
    }
}
