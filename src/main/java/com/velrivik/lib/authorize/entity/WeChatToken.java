package com.velrivik.lib.authorize.entity;

import android.text.TextUtils;

/**
 * WeChat's answer to the code-for-token request (sns/oauth2/access_token).
 */
public class WeChatToken {
    public String access_token;
    public long expires_in;
    public String openid;
    public int errcode;
    public String errmsg;

    /** When the answer was read; expires_in counts from here. */
    private transient long receivedAt = System.currentTimeMillis();

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(access_token) && System.currentTimeMillis() < receivedAt + expires_in * 1000;
    }
}
