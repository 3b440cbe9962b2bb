/*
 * Mutable request body for one linkage action, built through setters: the target device id, the
 * command string and a delay.
 */
package com.bridedex.scene.entity;

/**
 * A linkage action as sent with /sceneLinkage/linkage/add and /edit.
 */
public class TSLinkageActionSent {

    private String deviceId;
    private String command;
    /**
     * Integer, so a delay left unset stays null rather than 0.
     */
    private Integer delay;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }
}
