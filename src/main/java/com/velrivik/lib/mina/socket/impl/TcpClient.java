/*
 * Wraps one connector and the session it opened: MinaSocket makes it with the connector, sets the
 * session once connected, and closes it by disposing the connector. send wraps the bytes in an
 * IoBuffer and waits for the write to finish.
 */
package com.velrivik.lib.mina.socket.impl;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * One connection to a device, at the ip and port it was opened with.
 */
public class TcpClient {

    private final String ip;
    private final int port;
    private final NioSocketConnector connector;
    /**
     * volatile because setSession runs on the connecting thread while send and isConnect may run
     * on others; null until connect succeeds.
     */
    private volatile IoSession session;

    TcpClient(String ip, int port, NioSocketConnector connector) {
        this.ip = ip;
        this.port = port;
        this.connector = connector;
    }

    void setSession(IoSession session) {
        this.session = session;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isConnect() {
        return session != null && session.isConnected();
    }

    /**
     * True once the bytes are written, waiting at most timeout milliseconds.
     */
    public boolean send(byte[] data, int timeout) {
        if (data == null || !isConnect()) {
            return false;
        }
        WriteFuture future = session.write(IoBuffer.wrap(data));
        // False both when the wait times out and when the write fails; a timed-out write is not
        // cancelled.
        return future.awaitUninterruptibly(timeout) && future.isWritten();
    }

    void close() {
        // dispose(false) does not wait for the connector's threads, so close does not block when
        // sessionClosed calls it on the I/O thread.
        if (!connector.isDisposing()) {
            connector.dispose(false);
        }
    }
}
