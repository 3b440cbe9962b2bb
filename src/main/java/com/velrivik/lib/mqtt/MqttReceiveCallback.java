package com.velrivik.lib.mqtt;

/**
 * Receives every message of the subscribed topics, on the MQTT client's own thread.
 */
public interface MqttReceiveCallback {
    void onMqttReceive(String topic, byte[] bytes);
}
