/*
 * Keeps one WeChat and one QQ platform in static fields. init builds both from the application
 * context and the manifest meta-data, and the getters return them. Before init, or after release,
 * the getters return null.
 */
package com.velrivik.lib.authorize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velrivik.lib.authorize.platform.QQAuthorizePlatform;
import com.velrivik.lib.authorize.platform.WeChatAuthorizePlatform;

/**
 * The app's sign-in platforms, made at init from the app ids in the manifest's meta-data
 * ("com.velrivik.authorize.wechat.appid", ".wechat.appsecret", ".qq.appid").
 */
public class AuthorizePlatformFactory {

    private static WeChatAuthorizePlatform weChatPlatform;
    private static QQAuthorizePlatform qqPlatform;

    /** debug: the flag the app passes; the platforms log through Logger either way. */
    public static void init(Context context, boolean debug) {
        // The application context is stored, so the platforms hold no reference to the caller's
        // activity.
        Context app = context.getApplicationContext();
        weChatPlatform = new WeChatAuthorizePlatform(app, metaData(app, "com.velrivik.authorize.wechat.appid"),
                metaData(app, "com.velrivik.authorize.wechat.appsecret"));
        qqPlatform = new QQAuthorizePlatform(app, metaData(app, "com.velrivik.authorize.qq.appid"));
    }

    public static void release() {
        // This only drops the references; the getters return platforms again only after init runs.
        weChatPlatform = null;
        qqPlatform = null;
    }

    public static WeChatAuthorizePlatform getWeChatPlatform() {
        return weChatPlatform;
    }

    public static QQAuthorizePlatform getQQPlatform() {
        return qqPlatform;
    }

    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // A missing bundle, a missing key or an unknown package gives an empty string, never
            // null; a numeric value such as 12345 comes back as "12345" through toString.
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
