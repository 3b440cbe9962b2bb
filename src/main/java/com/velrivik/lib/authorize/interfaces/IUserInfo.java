package com.velrivik.lib.authorize.interfaces;

import java.io.Serializable;

/**
 * The account a platform signed in; screens pass it on as a Serializable extra.
 */
public interface IUserInfo extends Serializable {

    String getOpenId();

    String getToken();

    String getNickname();

    String getHeadImage();

    String getUnionId();
}
