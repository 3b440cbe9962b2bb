package com.velrivik.lib.authorize.entity;

import com.velrivik.lib.authorize.interfaces.IUserInfo;

/**
 * A QQ account: the openid and access token of the sign-in, the nickname and avatar of
 * get_user_info. QQ gives no union id here.
 */
public class QQUserInfo implements IUserInfo {
    private final String openId;
    private final String token;
    private final String nickname;
    private final String headImage;

    public QQUserInfo(String openId, String token, String nickname, String headImage) {
        this.openId = openId;
        this.token = token;
        this.nickname = nickname;
        this.headImage = headImage;
    }

    @Override
    public String getOpenId() {
        return openId;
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
        return headImage;
    }

    @Override
    public String getUnionId() {
        return null;
    }
}
