package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;

import javax.net.ssl.SSLContext;

/**
 * Holds the one socket of the process.
 */
public class MinaSocketFactory {

    private static IMinaSocket minaSocket;

    /**
     * sslContext serves connections opened with TLS; callback gets what arrives on every
     * connection.
     */
    public static IMinaSocket createMinaSocket(SSLContext sslContext, IMinaSocket.DataCallback callback) {
        minaSocket = new MinaSocket(sslContext, callback);
        return minaSocket;
    }

    /**
     * Null before createMinaSocket and after release.
     */
    public static IMinaSocket getMinaSocket() {
        return minaSocket;
    }

    public static void release() {
        if (minaSocket != null) {
            minaSocket.release();
            minaSocket = null;
        }
    }
}
