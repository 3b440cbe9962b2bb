package com.bridedex.passage.mqtt.entity;

/**
 * One child device of a childDeviceInNetworkEvent or childDeviceOutNetworkEvent message.
 */
public class AddDeviceResultBean {

    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
