package com.bridedex.other.entity;

/**
 * A protocol page from /protocol/list: type 1 is the user agreement, 2 the privacy policy.
 */
public class TSProtocol {

    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
