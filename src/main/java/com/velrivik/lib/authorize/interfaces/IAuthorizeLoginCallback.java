package com.velrivik.lib.authorize.interfaces;

/**
 * Answer of a platform's sign-in or share request.
 */
public interface IAuthorizeLoginCallback {

    void onComplete(IUserInfo userInfo);

    void onError(int errorCode, String msg);

    void onCancel();
}
