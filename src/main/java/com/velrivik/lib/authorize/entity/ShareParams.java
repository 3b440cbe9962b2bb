package com.velrivik.lib.authorize.entity;

/**
 * What a platform shares: title, summary, the shared url or file path, and a thumbnail file path.
 */
public abstract class ShareParams {
    public String title;
    public String summary;
    public String url;
    public String thumbData;
}
