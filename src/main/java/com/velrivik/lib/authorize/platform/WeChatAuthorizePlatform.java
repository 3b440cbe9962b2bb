/*
 * Implements WeChat login and sharing on top of the WeChat open SDK. Login reuses a valid token
 * and fetches the profile on a new thread, or else sends an auth request to the WeChat app. The
 * app's reply reaches onResp, which stores the code and exchanges it for a token on a worker
 * thread, then fetches the profile through NetworkUtil. Token, code and userInfo are fields shared
 * by these threads, and every outcome reaches the caller's callback on the main thread through
 * mHandler. Sharing builds a media message from WeChatShareParams and sends it in one call.
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrivik.lib.authorize.NetworkUtil;
import com.velrivik.lib.authorize.StreamUtil;
import com.velrivik.lib.authorize.entity.HttpConnectionResult;
import com.velrivik.lib.authorize.entity.ShareParams;
import com.velrivik.lib.authorize.entity.WeChatShareParams;
import com.velrivik.lib.authorize.entity.WeChatToken;
import com.velrivik.lib.authorize.entity.WeChatUserInfo;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IUserInfo;

import java.io.File;

public class WeChatAuthorizePlatform extends AuthorizePlatform {

    /**
     * Created in the constructor for this app id; every request, intent and install check goes
     * through it.
     */
    private IWXAPI api;
    /**
     * Set by tokenRunnable from the token response and cleared by removeAccount; isSessionValid
     * and refreshUserInfo read it.
     */
    private WeChatToken token;
    private WeChatUserInfo userInfo;
    /**
     * Authorization code from the last auth response, written in onResp and read on the token
     * thread.
     */
    private String code;
    /**
     * Bound to the main looper, so callback calls run on the main thread whichever thread produced
     * the result.
     */
    private Handler mHandler;

    public WeChatAuthorizePlatform(Context context, String appId, String appSecret) {
        super(context);
        mHandler = new Handler(Looper.getMainLooper());

        setAppId(appId);
        setAppSecret(appSecret);

        // The last argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(getContext(), appId, true);
    }

    @Override
    public String getPlatformName() {
        return "WeChat";
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mm";
    }

    @Override
    public IUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        // Kept in a field so that onResp and the worker threads can report to it later; a later
        // doAuthorize replaces it.
        this.callback = callback;
        if (this.isSessionValid()) {
            new Thread(userInfoRunnable).start();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the profile scope, which refreshUserInfo needs to read the user's details.
            req.scope = "snsapi_userinfo";
            req.state = "none";
            api.sendReq(req);
        }
    }

    @Override
    public boolean isSessionValid() {
        return token != null && token.isSessionValid();
    }

    @Override
    public void removeAccount() {
        token = null;
    }

    @Override
    public boolean isClientValid() {
        return api.isWXAppInstalled();
    }

    @Override
    public void shareTo(Activity activity, ShareParams params, IAuthorizeLoginCallback callback) {

        if (params instanceof WeChatShareParams) {
            WeChatShareParams p = (WeChatShareParams) params;
            WXMediaMessage msg = new WXMediaMessage();
            WXMediaMessage.IMediaObject mediaObject = null;
            String transaction = "";
            // Any type other than 1 to 5 leaves mediaObject null and ends in the error below.
            switch (p.type) {
                case 1: // text
                    mediaObject = this.getWXTextObject(p);
                    transaction = "text";
                    break;

                case 2: // image
                    // For images, url is a local file path. It is checked before the object is
                    // built, so a missing file is reported through the callback instead of being
                    // sent.
                    File file = new File(p.url);
                    if (!file.exists()) {
                        if (callback != null) {
                            callback.onError(-1, "The image file does not exist!!");
                        }
                        return;
                    }
                    mediaObject = this.getWXImageObject(p);
                    transaction = "img";
                    break;

                case 3: // web page
                    mediaObject = this.getWXWebpageObject(p);
                    transaction = "webpage";
                    break;

                case 4: // video
                    mediaObject = this.getWXVideoObject(p);
                    transaction = "video";
                    break;

                case 5: // music
                    mediaObject = this.getWXMusicObject(p);
                    transaction = "music";
                    break;
            }

            if (mediaObject == null) {
                if (callback != null) {
                    callback.onError(-1, "Could not fail type, please use WeChatShareParams.TYPE_xxx");
                }
                return;
            }

            // The thumbnail is optional: an unreadable path gives a null bitmap and the message
            // goes out without thumbData. A decoded bitmap is scaled to 150 by 150 pixels and the
            // source is then recycled.
            Bitmap bitmap = BitmapFactory.decodeFile(p.thumbData);
            Bitmap thumb = null;
            if (bitmap != null) {
                thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                if (thumb != null) {
                    msg.thumbData = StreamUtil.bmpToByteArray(thumb, true);
                }

                bitmap.recycle();
            }

            msg.title = p.title;
            msg.description = p.summary;
            msg.mediaTagName = p.tagName;
            msg.mediaObject = mediaObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives the transaction as the type name followed by the current time in milliseconds,
            // such as img followed by digits.
            req.transaction = buildTransaction(transaction);
            req.message = msg;
            req.scene = p.targetScene;
            api.sendReq(req);
        } else {
            if (callback != null) {
                callback.onError(-1, "params instanceof WeChatShareParams!!");
            }
        }
    }

    private WXMediaMessage.IMediaObject getWXMusicObject(WeChatShareParams params) {
        WXMusicObject object = new WXMusicObject();
        object.musicUrl = params.url;
        return object;
    }

    private WXMediaMessage.IMediaObject getWXVideoObject(WeChatShareParams params) {
        WXVideoObject object = new WXVideoObject();
        object.videoUrl = params.url;
        return object;
    }

    private WXMediaMessage.IMediaObject getWXTextObject(WeChatShareParams params) {
        WXTextObject object = new WXTextObject();
        object.text = params.summary;
        return object;
    }

    private WXMediaMessage.IMediaObject getWXWebpageObject(WeChatShareParams params) {
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = params.url;
        return object;
    }

    private WXMediaMessage.IMediaObject getWXImageObject(WeChatShareParams params) {
        WXImageObject object = new WXImageObject();
        object.setImagePath(params.url);
        return object;
    }

    /**
     * A null type gives just the milliseconds; shareTo never passes null, since every case that
     * reaches here has set the transaction type.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    void onReq(BaseReq req) {
        Logger.i("onReq:" + req);
    }

    /**
     * Type 1 is handled as the auth response and cast to SendAuth.Resp; every other type, share
     * results included, is only logged.
     */
    void onResp(BaseResp resp) {
        Logger.i("onResp:type=" + resp.getType() + ",errCode=" + resp.errCode);
        int type = resp.getType();
        switch (type) {
            case 1:
                if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
                    onCancel();
                    return;
                }

                if (BaseResp.ErrCode.ERR_AUTH_DENIED == resp.errCode) {
                    this.onError(BaseResp.ErrCode.ERR_AUTH_DENIED, "");
                    return;
                }

                // Only cancel and denial are handled before the code is read; the token exchange
                // then runs on its own thread.
                code = ((SendAuth.Resp)resp).code;
                getToken();
                break;

            default:
                break;
        }
    }

    /**
     * onComplete, onError and onCancel read callback only when the posted task runs, so they
     * report to whichever callback doAuthorize set last.
     */
    private void onComplete(final IUserInfo userInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(userInfo);
                }
            }
        });
    }

    private void onError(final int errCode, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    private void onCancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Passes an intent received from WeChat to the SDK, which dispatches it to the given handler.
     */
    public void handleIntent(Intent data, IWXAPIEventHandler handler) {
        api.handleIntent(data, handler);
    }

    private Runnable userInfoRunnable = new Runnable() {

        @Override
        public void run() {
            refreshUserInfo();
        }
    };

    /**
     * Runs on a worker thread and fetches the profile for the stored token's access_token and
     * openid. On success it copies the access token into userInfo, and a non-zero errcode or a
     * non-200 status goes to onError.
     */
    private void refreshUserInfo() {
        HttpConnectionResult result = NetworkUtil.get(String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", this.token.access_token, this.token.openid));
        Logger.i(result.toString());
        if (200 == result.code) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            userInfo = gson.fromJson(result.data, WeChatUserInfo.class);
            // A 200 status can still carry an error in the body, so errcode decides success.
            if (userInfo.errcode == 0) {
                userInfo.token = token.access_token;
                onComplete(userInfo);
            } else {
                onError(userInfo.errcode, userInfo.errmsg);
            }
        } else {
            // For a non-200 status, data holds the response message that NetworkUtil.get stored.
            onError(result.code, result.data);
        }
    }

    private void getToken() {
        new Thread(tokenRunnable).start();
    }

    /**
     * Exchanges the code for a token, then calls refreshUserInfo on the same thread so that the
     * profile fetch uses the token just stored.
     */
    private Runnable tokenRunnable = new Runnable() {

        @Override
        public void run() {
            HttpConnectionResult result = NetworkUtil.get(String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", getAppId(),getAppSecret(),code));
            Logger.i(result.toString());
            if (200 == result.code) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                token = gson.fromJson(result.data, WeChatToken.class);
                if (token.errcode == 0) {
                    refreshUserInfo();
                } else {
                    onError(token.errcode, token.errmsg);
                }
            } else {
                onError(result.code, result.data);
            }
        }
    };
}
