/*
 * Stand-in for the QQ sign-in SDK's UserInfo (com.tencent.connect, not served by any registry):
 * getUserInfo asks QQ's get_user_info for the signed-in account, as the SDK does, off the main
 * thread, and answers the listener on it with the JSON (ret, msg, nickname, figureurl_qq_2 ...).
 * QQ's open API is at the URL of the setting "graph_url" in the preferences "qq_stand_in", when set
 * (the QQ stand-in, stubs.qq.QQ), else at graph.qq.com.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String graph = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE).getString("graph_url", "https://graph.qq.com");
                URL url = new URL(graph + "/user/get_user_info?access_token=" + URLEncoder.encode(token.getAccessToken(), "UTF-8")
                        + "&oauth_consumer_key=" + URLEncoder.encode(token.getAppId(), "UTF-8")
                        + "&openid=" + URLEncoder.encode(token.getOpenId(), "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                main.post(() -> listener.onComplete(json));
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(-2, e.getMessage(), null)));
            }
        }).start();
    }
}
