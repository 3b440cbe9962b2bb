/*
 * Read-only record of one timing task: the ids of the task and its device, a cron string, the
 * command to run, and an int enable flag.
 */
package com.bridedex.scene.entity;

/**
 * A device timing task from /device/task/list.
 */
public class TSTimingTask {

    private String id;
    private String deviceId;
    private String cron;
    private String command;
    private int enable;

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCron() {
        return cron;
    }

    public String getCommand() {
        return command;
    }

    public int getEnable() {
        return enable;
    }
}
