package com.velrivik.lib.mqtt.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out the serial numbers of outgoing messages.
 */
public class MqttSerialManager {

    private static final MqttSerialManager INSTANCE = new MqttSerialManager();

    private final AtomicLong mSerial = new AtomicLong();

    public static MqttSerialManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new serial on every call: 1, 2, 3 … as decimal text.
     */
    public String getSerial() {
        return String.valueOf(mSerial.incrementAndGet());
    }
}
