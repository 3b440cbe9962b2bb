/*
 * Read-only view of a system message: its id, title, content, time, and jump mode and URL, all
 * strings with getters only.
 */
package com.bridedex.other.entity;

/**
 * One row of the system message page. jumpMode "1" or "2" opens jumpUrl.
 */
public class TSSystemMessage {

    private String id;
    private String title;
    private String content;
    private String time;
    /**
     * jumpMode is a String, so its values "1" and "2" are text, not ints.
     */
    private String jumpMode;
    private String jumpUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getJumpMode() {
        return jumpMode;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
