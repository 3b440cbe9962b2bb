package com.bridedex.passage.mqtt.entity;

/**
 * One device of an upgradeProgress message: status 2 or 100 is done, -1 or 3 failed.
 */
public class FirmwareUpdateResult {

    private String mac;
    private int status;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
