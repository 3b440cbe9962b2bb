/*
 * Wraps Paho's asynchronous MQTT client for the app. connect() builds a fresh MqttAsyncClient from
 * the current host, id and credentials, stores it in mClient and reports its outcome through
 * notifyConnect. disconnect() clears mClient first, so late results of the old client are ignored.
 * Incoming messages and lost connections reach this object because it registers itself as each
 * client's MqttCallback. publish() hands commands to a single-threaded executor that reads mClient
 * when the task runs, publishes, completes the command through complete() and then sleeps, so
 * sends are serialized and spaced.
 */
package com.velrivik.lib.mqtt;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The app's MQTT client, over Paho's MqttAsyncClient. The server host is "host:port": with a
 * socket factory it is reached over TLS (ssl://), with none over plain TCP (tcp://). Each connect
 * result and each lost connection goes to the connect callback; Paho's own reconnect stays off,
 * the owner reconnects. A deliberate disconnect() reports nothing. Commands are published one
 * after another, sendDelay ms apart, and each is completed through its own callback.
 */
public class MqttClientImpl implements MqttCallback {

    private static final String TAG = "MqttClientImpl";
    /** Result of a command published while no connection is up. */
    private static final int NOT_CONNECTED = 10002;
    /**
     * Milliseconds disconnectForcibly waits for the disconnect to finish before forcing the
     * connection shut; it is called with a quiesce time of 0.
     */
    private static final long DISCONNECT_TIMEOUT = 1000;

    private final int mConnectionTimeout;
    private final boolean mCleanSession;
    private final long mSendDelay;
    private final int mAliveInterval;
    private final boolean mLog;
    private final SocketFactory mSocketFactory;

    private String mServerHost;
    private String mClientId;
    private String mUserName;
    private String mPassword;

    /**
     * These are volatile because Paho's threads and the send thread read them while the caller's
     * thread replaces them. Readers copy each one into a local before use, so a concurrent
     * disconnect cannot null it between the check and the call.
     */
    private volatile MqttConnectCallback mConnectCallback;
    private volatile MqttReceiveCallback mReceiveCallback;
    private volatile MqttAsyncClient mClient;

    /**
     * One thread and an unbounded queue, so commands run strictly in the order publish() queued
     * them, and the sleep at the end of each task is what spaces them. Daemon threads do not keep
     * the process alive.
     */
    private final ThreadPoolExecutor mSendExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            });

    private MqttClientImpl(Builder builder) {
        mConnectionTimeout = builder.connectionTimeout;
        mCleanSession = builder.cleanSession;
        mSendDelay = builder.sendDelay;
        mAliveInterval = builder.aliveInterval;
        mLog = builder.log;
        mSocketFactory = builder.socketFactory;
        mServerHost = builder.serverHost;
        // With core time-out allowed, the idle send thread ends after 30 seconds, and a new one is
        // made for the next command.
        mSendExecutor.allowCoreThreadTimeOut(true);
    }

    public void setConnectCallback(MqttConnectCallback callback) {
        mConnectCallback = callback;
    }

    public void setReceiveCallback(MqttReceiveCallback callback) {
        mReceiveCallback = callback;
    }

    public void setServerHost(String serverHost) {
        mServerHost = serverHost;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getmPassword() {
        return mPassword;
    }

    public boolean isConnected() {
        // mClient is read once, so a disconnect on another thread between the null check and
        // isConnected() cannot cause a null dereference.
        MqttAsyncClient client = mClient;
        return client != null && client.isConnected();
    }

    /**
     * Starts connecting with the current host, client id and credentials; the result arrives
     * through the connect callback.
     */
    public synchronized void connect() {
        try {
            final MqttAsyncClient client = new MqttAsyncClient(
                    (mSocketFactory != null ? "ssl://" : "tcp://") + mServerHost, mClientId, new MemoryPersistence());
            // This routes connectionLost and messageArrived of this client to this object;
            // disconnect() removes it again before closing.
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(mUserName);
            options.setPassword(mPassword.toCharArray());
            options.setConnectionTimeout(mConnectionTimeout);
            options.setKeepAliveInterval(mAliveInterval);
            options.setCleanSession(mCleanSession);
            if (mSocketFactory != null) {
                options.setSocketFactory(mSocketFactory);
            }
            // The client is stored before connect() is called, so the listener's identity check
            // matches while this client is still the current one.
            mClient = client;
            log("connect " + mServerHost + " as " + mClientId);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    // A client replaced or disconnected meanwhile reports nothing.
                    if (client == mClient) {
                        notifyConnect(0, null);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    if (client == mClient) {
                        notifyConnect(reasonCode(e), String.valueOf(e));
                    }
                }
            });
        } catch (MqttException e) {
            // A failure while constructing or starting the connect is reported at once with Paho's
            // reason code, on the caller's thread.
            notifyConnect(e.getReasonCode(), e.toString());
        }
    }

    /**
     * Closes the connection, or a connect still under way, without telling the connect callback.
     */
    public synchronized void disconnect() {
        MqttAsyncClient client = mClient;
        // Clearing mClient first makes this client's pending connect listeners see client !=
        // mClient and stay silent, and makes queued publish tasks find no client and complete with
        // NOT_CONNECTED.
        mClient = null;
        if (client == null) {
            return;
        }
        // Dropping the callback keeps the forced close from reaching connectionLost and so the
        // connect callback.
        client.setCallback(null);
        try {
            // The DISCONNECT packet is sent only when the client is connected; a connect still
            // under way is simply torn down.
            client.disconnectForcibly(0, DISCONNECT_TIMEOUT, client.isConnected());
        } catch (MqttException e) {
            log("disconnect: " + e);
        }
        try {
            // close(true) forces the release even if the client is not in a closable state. Errors
            // are only logged because the client is already detached.
            client.close(true);
        } catch (MqttException e) {
            log("close: " + e);
        }
    }

    /**
     * Disconnects and drops both callbacks, so nothing more is reported.
     */
    public void release() {
        disconnect();
        mConnectCallback = null;
        mReceiveCallback = null;
    }

    public void subscribeTopics(Map<String, Integer> topics) {
        MqttAsyncClient client = mClient;
        if (client == null) {
            return;
        }
        // Keys and QoS levels go into parallel arrays at the same index, in the map's iteration
        // order; for example, {a=1, b=0} gives names [a, b] and qos [1, 0].
        String[] names = topics.keySet().toArray(new String[0]);
        int[] qos = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            qos[i] = topics.get(names[i]);
        }
        try {
            // No action listener is passed, so only errors thrown right here are logged; a failure
            // Paho reports later is not seen.
            client.subscribe(names, qos);
        } catch (MqttException e) {
            log("subscribe: " + e);
        }
    }

    public void unsubscribeTopic(String topic) {
        MqttAsyncClient client = mClient;
        if (client == null) {
            return;
        }
        try {
            client.unsubscribe(topic);
        } catch (MqttException e) {
            log("unsubscribe: " + e);
        }
    }

    /**
     * Queues the command; it is sent once those before it are, and completed with its result.
     */
    public void publish(final MqttCommand command) {
        mSendExecutor.execute(() -> {
            // The client is looked up when the task runs, not when it was queued, so a command
            // queued before a disconnect completes with NOT_CONNECTED.
            MqttAsyncClient client = mClient;
            if (client == null || !client.isConnected()) {
                complete(command, NOT_CONNECTED);
                return;
            }
            try {
                // Retained is false. Completion comes later on a Paho thread; the next command
                // does not wait for it, only for the sleep below.
                client.publish(command.topic, command.payload, command.qos, false, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken token) {
                        complete(command, 0);
                    }

                    @Override
                    public void onFailure(IMqttToken token, Throwable e) {
                        complete(command, reasonCode(e));
                    }
                });
            } catch (MqttException e) {
                // A failure thrown at once completes the command here, and the sleep still
                // follows.
                complete(command, e.getReasonCode());
            }
            try {
                // Sleeping inside the task holds the only thread, so the next command starts at
                // least mSendDelay ms after this one was handed to Paho; with a delay of 0 they go
                // back to back. Restoring the interrupt flag keeps the interrupt visible to the
                // executor.
                Thread.sleep(mSendDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
        // A lost connection goes through the same callback as connect results; reasonCode maps a
        // non-Paho cause to REASON_CODE_CONNECTION_LOST.
        notifyConnect(reasonCode(cause), String.valueOf(cause));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        MqttReceiveCallback callback = mReceiveCallback;
        if (callback == null) {
            return;
        }
        try {
            callback.onMqttReceive(topic, message.getPayload());
        } catch (RuntimeException e) {
            // Paho drops the connection when this method throws.
            Log.e(TAG, "receive " + topic, e);
        }
    }

    /**
     * Left empty because each publish is completed through its own action listener.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * Runs on whichever thread reported: the caller of connect() for errors thrown at once, a Paho
     * thread otherwise.
     */
    private void notifyConnect(int code, String message) {
        log("connect change " + code + " " + message);
        MqttConnectCallback callback = mConnectCallback;
        if (callback != null) {
            callback.onConnectChange(code, message);
        }
    }

    /**
     * The result is written before the callback runs, so the callback can read command.result;
     * without a callback the result is only stored.
     */
    private void complete(MqttCommand command, int result) {
        command.result = result;
        if (command.callback != null) {
            command.callback.onSendComplete(command);
        }
    }

    /**
     * Paho exceptions keep their own code, and any other throwable, null included, becomes
     * REASON_CODE_CONNECTION_LOST.
     */
    private static int reasonCode(Throwable e) {
        return e instanceof MqttException ? ((MqttException) e).getReasonCode() : MqttException.REASON_CODE_CONNECTION_LOST;
    }

    private void log(String message) {
        if (mLog) {
            Log.i(TAG, message);
        }
    }

    /**
     * Fields left unset keep Java defaults: 0 for both timeouts and the delay, clean session and
     * logging off, no socket factory (plain TCP) and a null host.
     */
    public static class Builder {
        private int connectionTimeout;
        private boolean cleanSession;
        private long sendDelay;
        private int aliveInterval;
        private boolean log;
        private SocketFactory socketFactory;
        private String serverHost;

        /** In seconds. */
        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setCleanSession(boolean cleanSession) {
            this.cleanSession = cleanSession;
            return this;
        }

        /** In milliseconds, between two published commands. */
        public Builder setSendDelay(long sendDelay) {
            this.sendDelay = sendDelay;
            return this;
        }

        /** "host:port". */
        public Builder setServerHost(String serverHost) {
            this.serverHost = serverHost;
            return this;
        }

        /** Keepalive, in seconds. */
        public Builder setAliveInterval(int aliveInterval) {
            this.aliveInterval = aliveInterval;
            return this;
        }

        public Builder openLog(boolean log) {
            this.log = log;
            return this;
        }

        /** TLS through this factory; null connects over plain TCP. */
        public Builder setSocketFactory(SocketFactory socketFactory) {
            this.socketFactory = socketFactory;
            return this;
        }

        /**
         * Client id and credentials are not part of the builder; they are set through the client's
         * setters before connect().
         */
        public MqttClientImpl build() {
            return new MqttClientImpl(this);
        }
    }
}
