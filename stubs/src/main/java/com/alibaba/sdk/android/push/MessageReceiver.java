/*
 * Stand-in for the cloud push SDK's MessageReceiver (com.alibaba.sdk.android.push, not served by any
 * registry): a BroadcastReceiver that hands each push broadcast to the callback its action names.
 * Whoever delivers a push (a test, a stand-in push channel) sends one of the ACTION_* intents with
 * the EXTRA_* values; unset extras arrive as null.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    /** A message or a notification; EXTRA_TYPE "message" or "inApp" picks the callback. */
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    /** A tapped notification; EXTRA_TYPE "noAction" when it has nothing to open. */
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_TITLE = "title";
    /** The notification summary, or the message content. */
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_TRACE_INFO = "traceInfo";
    /** A Bundle of strings for a received notification, a string for an opened one. */
    public static final String EXTRA_MAP = "extraMap";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String type = intent.getStringExtra(EXTRA_TYPE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        if (ACTION_RECEIVE.equals(action)) {
            if ("message".equals(type)) {
                onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                        intent.getStringExtra(EXTRA_APP_ID), title, summary, intent.getStringExtra(EXTRA_TRACE_INFO)));
            } else if ("inApp".equals(type)) {
                onNotificationReceivedInApp(context, title, summary, toMap(intent.getBundleExtra(EXTRA_MAP)),
                        intent.getIntExtra(EXTRA_OPEN_TYPE, 0), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                        intent.getStringExtra(EXTRA_OPEN_URL));
            } else {
                onNotification(context, title, summary, toMap(intent.getBundleExtra(EXTRA_MAP)));
            }
        } else if (ACTION_OPENED.equals(action)) {
            if ("noAction".equals(type)) {
                onNotificationClickedWithNoAction(context, title, summary, intent.getStringExtra(EXTRA_MAP));
            } else {
                onNotificationOpened(context, title, summary, intent.getStringExtra(EXTRA_MAP));
            }
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    private static Map<String, String> toMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.getString(key));
            }
        }
        return map;
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
