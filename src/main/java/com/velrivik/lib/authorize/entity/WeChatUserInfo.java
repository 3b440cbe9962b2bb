/*
 * Plain holder whose getters map WeChat's own field names (openid, headimgurl, unionid) onto
 * IUserInfo, so callers read a WeChat account the same way as any other platform's.
 */
package com.velrivik.lib.authorize.entity;

import com.velrivik.lib.authorize.interfaces.IUserInfo;

/**
 * WeChat's answer to sns/userinfo, with the access token it was read with.
 */
public class WeChatUserInfo implements IUserInfo {
    public String openid;
    public String nickname;
    public String headimgurl;
    public String unionid;
    /**
     * errcode and errmsg carry WeChat's error, if any; none of the getters look at them.
     */
    public int errcode;
    public String errmsg;
    public String token;

    @Override
    public String getOpenId() {
        return openid;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getHeadImage() {
        return headimgurl;
    }

    @Override
    public String getUnionId() {
        // Unlike QQUserInfo, which always gives null, this gives whatever union id the answer
        // held, which may be null.
        return unionid;
    }
}
