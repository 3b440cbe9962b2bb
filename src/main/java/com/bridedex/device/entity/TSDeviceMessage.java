/*
 * Mutable holder for one message: id, title, text, the time as a String and the device it
 * concerns. It has only the implicit no-argument constructor and setters, so every field is null
 * until filled, and it is not Parcelable.
 */
package com.bridedex.device.entity;

import com.bridedex.core.entity.TSDevice;

/**
 * One device message of /device/message/list/2.2.1. time is text in the list's date pattern.
 */
public class TSDeviceMessage {

    private String id;
    private String title;
    private String text;
    /**
     * Kept as text; readers parse it themselves.
     */
    private String time;
    private TSDevice device;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public TSDevice getDevice() {
        return device;
    }

    public void setDevice(TSDevice device) {
        this.device = device;
    }
}
