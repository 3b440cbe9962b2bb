/*
 * Base of each sign-in and share platform: subclasses give the platform's name, the package of its
 * app, the account, the session, sign-in and share, while this class keeps the context, app id,
 * app secret and the callback of the request in progress. The callback field is shared with
 * subclasses, which set it when a request starts (QQAuthorizePlatform does so in doAuthorize) and
 * report through it. isClientValid asks the package manager about the subclass's package.
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velrivik.lib.authorize.entity.ShareParams;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IUserInfo;

/**
 * A sign-in and share platform (WeChat, QQ): its app id and secret and the callback of the
 * request in progress.
 */
public abstract class AuthorizePlatform {

    private final Context context;
    private String appId;
    private String appSecret;
    /**
     * Only one request's callback is held: a new request replaces it, so late answers of an
     * earlier request reach the newer callback.
     */
    protected IAuthorizeLoginCallback callback;

    public AuthorizePlatform(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public abstract String getPlatformName();

    /** Package of the platform's own app. */
    protected abstract String getPackageName();

    public abstract IUserInfo getUserInfo();

    public abstract void doAuthorize(Activity activity, IAuthorizeLoginCallback callback);

    public abstract boolean isSessionValid();

    public abstract void removeAccount();

    /** Whether the platform's app is installed. */
    public boolean isClientValid() {
        try {
            // getPackageInfo throws NameNotFoundException when no package of that name is
            // installed; flags 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public abstract void shareTo(Activity activity, ShareParams params, IAuthorizeLoginCallback callback);
}
