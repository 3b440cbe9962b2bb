/*
 * Read-only holder for one message row's id, title, text and time, all kept as strings; the shown
 * code never assigns them.
 */
package com.bridedex.home.entity;

/**
 * One row of the family message page.
 */
public class TSFamilyMessage {

    private String id;
    private String title;
    private String text;
    private String time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
