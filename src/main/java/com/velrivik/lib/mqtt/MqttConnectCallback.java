package com.velrivik.lib.mqtt;

/**
 * Told of each connect result and each lost connection: code 0 with a null message is connected,
 * any other code is the Paho reason code of the failure.
 */
public interface MqttConnectCallback {
    void onConnectChange(int code, String message);
}
