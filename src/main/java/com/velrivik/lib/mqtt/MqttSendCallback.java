package com.velrivik.lib.mqtt;

/**
 * Told once a published command is done; command.result is 0 when it was sent.
 */
public interface MqttSendCallback {
    void onSendComplete(MqttCommand command);
}
