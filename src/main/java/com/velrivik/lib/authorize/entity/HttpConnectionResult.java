package com.velrivik.lib.authorize.entity;

/**
 * Status code and body (or status message) of a NetworkUtil request.
 */
public class HttpConnectionResult {
    public int code;
    public String data;

    @Override
    public String toString() {
        return "HttpConnectionResult{code=" + code + ", data=" + data + "}";
    }
}
