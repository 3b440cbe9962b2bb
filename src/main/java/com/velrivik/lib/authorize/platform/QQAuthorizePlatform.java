/*
 * Signs in to QQ and reads the account. doAuthorize keeps the callback, then either calls
 * get_user_info at once, when the SDK still holds a valid session, or starts login in the QQ app.
 * The login answer arrives only through onActivityResult, which the calling activity must forward;
 * loginListener then stores the openid and token in the Tencent instance and calls
 * refreshUserInfo, which builds the QQUserInfo and passes it to the callback. Errors and cancels
 * of both steps go to the same callback through Listener, and sharing is refused with code -1.
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velrivik.lib.authorize.entity.QQUserInfo;
import com.velrivik.lib.authorize.entity.ShareParams;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IUserInfo;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ SDK: login in the QQ app, whose answer comes back through the
 * calling activity's onActivityResult, then get_user_info, then the callback.
 */
public class QQAuthorizePlatform extends AuthorizePlatform {

    /**
     * Made with the app id; it holds the session (openid and token) that isSessionValid, login,
     * logout and get_user_info all use.
     */
    private final Tencent tencent;
    /**
     * Null until a get_user_info answer with ret 0 arrives.
     */
    private QQUserInfo userInfo;

    public QQAuthorizePlatform(Context context, String appId) {
        super(context);
        setAppId(appId);
        tencent = Tencent.createInstance(appId, context);
    }

    @Override
    public String getPlatformName() {
        return "QQ";
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mobileqq";
    }

    @Override
    public IUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        this.callback = callback;
        // With a valid session the QQ app is not opened: only get_user_info runs, with the token
        // already held.
        if (isSessionValid()) {
            refreshUserInfo();
        } else {
            // "all" is the scope asked for; the answer reaches loginListener only once
            // onActivityResult is forwarded.
            tencent.login(activity, "all", loginListener);
        }
    }

    /** The activity that called doAuthorize hands its results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this call loginListener never hears of the login and the callback is never told
        // anything.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    @Override
    public boolean isSessionValid() {
        return tencent.isSessionValid();
    }

    @Override
    public void removeAccount() {
        tencent.logout(getContext());
    }

    @Override
    public void shareTo(Activity activity, ShareParams params, IAuthorizeLoginCallback callback) {
        // Answers at once, on the calling thread, with -1 and no share.
        if (callback != null) {
            callback.onError(-1, "QQ sharing is not supported");
        }
    }

    private void refreshUserInfo() {
        new UserInfo(getContext(), tencent.getQQToken()).getUserInfo(new Listener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                // ret defaults to -1, so an answer without ret counts as a failure; only 0 is
                // success.
                int ret = json.optInt("ret", -1);
                if (ret != 0) {
                    // Goes through Listener.onError, so the callback gets ret as its code and msg
                    // as its message.
                    onError(new UiError(ret, json.optString("msg"), null));
                    return;
                }
                // openid and access token come from the SDK's token, set either by loginListener
                // or by the earlier session.
                userInfo = new QQUserInfo(tencent.getQQToken().getOpenId(), tencent.getQQToken().getAccessToken(),
                        json.optString("nickname"), json.optString("figureurl_qq_2"));
                if (callback != null) {
                    callback.onComplete(userInfo);
                }
            }
        });
    }

    /**
     * A field rather than a local so that onActivityResult hands the SDK the same listener login
     * was started with.
     */
    private final IUiListener loginListener = new Listener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            tencent.setOpenId(json.optString("openid"));
            // expires_in is passed on as text, "0" when the answer lacks it.
            tencent.setAccessToken(json.optString("access_token"), json.optString("expires_in", "0"));
            refreshUserInfo();
        }
    };

    /** Errors and cancels go to the callback as they come. */
    private abstract class Listener implements IUiListener {
        @Override
        public void onError(UiError error) {
            // callback is null when doAuthorize was given none; then the error is dropped.
            if (callback != null) {
                callback.onError(error.errorCode, error.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
