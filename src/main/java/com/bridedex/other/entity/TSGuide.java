package com.bridedex.other.entity;

/**
 * A help page: its title and the URL that shows it.
 */
public class TSGuide {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
