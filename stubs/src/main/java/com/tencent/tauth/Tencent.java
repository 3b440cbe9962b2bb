/*
 * Stand-in for the QQ sign-in SDK's Tencent (com.tencent.tauth, not served by any registry).
 * Sign-in is the QQ app's: login starts it for a result (request code 11101) and
 * onActivityResultData reads its answer, the JSON in the extra "key_response" (openid,
 * access_token, expires_in; a non-zero "ret" is an error). The session is the QQToken the caller
 * fills from that answer.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts the QQ app's sign-in; without the app the listener gets an error. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (intent == null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        intent.putExtra("client_id", token.getAppId()).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** Hands the QQ app's answer to the listener; false when the result is not a sign-in's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String answer = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK || answer == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject(answer);
            int ret = json.optInt("ret", 0);
            if (ret == 0) {
                listener.onComplete(json);
            } else {
                listener.onError(new UiError(ret, json.optString("msg"), answer));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), answer));
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }
}
