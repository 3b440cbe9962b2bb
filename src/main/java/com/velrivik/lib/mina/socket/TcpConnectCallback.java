package com.velrivik.lib.mina.socket;

/**
 * Told when the connection to a device opens or closes, from the socket's I/O thread.
 */
public interface TcpConnectCallback {

    void onTcpConnect(String ip, int port);

    void onTcpDisConnect(String ip, int port);
}
