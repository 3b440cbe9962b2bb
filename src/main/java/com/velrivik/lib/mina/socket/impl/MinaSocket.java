/*
 * Keeps one NioSocketConnector, and so one TcpClient, per ip and port in a concurrent map keyed
 * "ip_port". connect first drops any old connection to the address, tags the new session with its
 * TcpClient before it opens, and stores the client once connected. As the handler of every
 * connector, this object reads that tag to know which ip and port sessionOpened, sessionClosed and
 * messageReceived are about; connect callbacks sit in a second map under the same key.
 */
package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.TcpConnectCallback;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * IMinaSocket with one MINA connector per connection; the connection's TcpClient rides on its
 * session, so the handler knows the ip and port it was opened with.
 */
class MinaSocket extends IoHandlerAdapter implements IMinaSocket {

    /**
     * Session attribute under which each session carries its TcpClient.
     */
    private static final String CLIENT = "client";

    private final SSLContext sslContext;
    private final DataCallback dataCallback;
    private final Map<String, TcpClient> clients = new ConcurrentHashMap<>();
    /**
     * Kept apart from clients, so a callback set before connect stays for that address across
     * reconnects, until release.
     */
    private final Map<String, TcpConnectCallback> connectCallbacks = new ConcurrentHashMap<>();

    MinaSocket(SSLContext sslContext, DataCallback dataCallback) {
        this.sslContext = sslContext;
        this.dataCallback = dataCallback;
    }

    private static String key(String ip, int port) {
        return ip + "_" + port;
    }

    @Override
    public int connect(String ip, int port, long timeout, boolean tls) {
        // The old client leaves the map here, so its later sessionClosed removes nothing:
        // remove(key, client) only matches that same client.
        disconnect(ip, port);
        NioSocketConnector connector = new NioSocketConnector();
        // The timeout bounds both MINA's connect attempt and the wait on its future below.
        connector.setConnectTimeoutMillis(timeout);
        if (tls) {
            SslFilter sslFilter = new SslFilter(sslContext);
            // Client mode makes this side start the TLS handshake.
            sslFilter.setUseClientMode(true);
            connector.getFilterChain().addLast("ssl", sslFilter);
        }
        connector.setHandler(this);
        final TcpClient client = new TcpClient(ip, port, connector);
        ConnectFuture future = connector.connect(new InetSocketAddress(ip, port),
                (session, connectFuture) -> session.setAttribute(CLIENT, client));
        // A timed-out wait and a failed connect end alike: connector disposed, -3 returned,
        // nothing stored.
        if (!future.awaitUninterruptibly(timeout) || !future.isConnected()) {
            connector.dispose();
            return -3;
        }
        client.setSession(future.getSession());
        clients.put(key(ip, port), client);
        return 0;
    }

    @Override
    public void disconnect(String ip, int port) {
        TcpClient client = clients.remove(key(ip, port));
        if (client != null) {
            client.close();
        }
    }

    @Override
    public TcpClient getTcpClient(String ip, int port) {
        return clients.get(key(ip, port));
    }

    @Override
    public Map<String, TcpClient> getTcpClients() {
        // The live map itself, so changes through it change the socket's own state.
        return clients;
    }

    @Override
    public void setTcpConnectCallback(String ip, int port, TcpConnectCallback callback) {
        connectCallbacks.put(key(ip, port), callback);
    }

    @Override
    public void release() {
        // Cleared first, so the sessionClosed calls that closing brings about find no callback to
        // tell.
        connectCallbacks.clear();
        for (TcpClient client : clients.values()) {
            client.close();
        }
        clients.clear();
    }

    @Override
    public void sessionOpened(IoSession session) {
        // No null check: every session of these connectors gets the attribute in connect.
        TcpClient client = (TcpClient) session.getAttribute(CLIENT);
        TcpConnectCallback callback = connectCallbacks.get(key(client.getIp(), client.getPort()));
        if (callback != null) {
            callback.onTcpConnect(client.getIp(), client.getPort());
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        TcpClient client = (TcpClient) session.getAttribute(CLIENT);
        // A newer connection to the same address may have taken the place already.
        clients.remove(key(client.getIp(), client.getPort()), client);
        // close does nothing when the connector is already disposing, as after disconnect or
        // release.
        client.close();
        TcpConnectCallback callback = connectCallbacks.get(key(client.getIp(), client.getPort()));
        if (callback != null) {
            callback.onTcpDisConnect(client.getIp(), client.getPort());
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        TcpClient client = (TcpClient) session.getAttribute(CLIENT);
        IoBuffer buffer = (IoBuffer) message;
        // Copies just the remaining bytes into a new array, so the callback gets data apart from
        // the IoBuffer.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        dataCallback.onData(client.getIp(), client.getPort(), data);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        // Any error closes the session at once; sessionClosed then drops the client and tells the
        // connect callback.
        session.closeNow();
    }
}
