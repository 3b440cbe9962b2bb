package com.velrivik.lib.mqtt;

/**
 * One message to publish and, once it is done, its result: 0 sent, 10002 not connected, or the
 * Paho reason code of the failure. ack is carried with the command; the client completes every
 * command when the broker has taken it.
 */
public class MqttCommand {
    public boolean ack;
    public String topic;
    public int qos;
    public String serial;
    public byte[] payload;
    public MqttSendCallback callback;
    public int result;
}
