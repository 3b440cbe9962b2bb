/*
 * Stand-in for the cloud push SDK's CloudPushService (com.alibaba.sdk.android.push, not served by
 * any registry). register gives this install a device id, kept in its own preferences so it stays
 * the same across starts, opens the push channel for it (stubs.push.PushChannel) and reports success.
 * A push on the channel shows as a notification, and tapping it sends the opened broadcast that
 * MessageReceiver reads, with the extra map as JSON.
 */
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import stubs.push.PushChannel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private Context app;
    private int shown;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("cloud_push_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
        app = context.getApplicationContext();
        PushChannel.open(id, (title, summary, extraMap) ->
                new Handler(Looper.getMainLooper()).post(() -> show(title, summary, extraMap)));
        callback.onSuccess("success");
    }

    /** Shows a push on the app's notification channel; its tap is the opened broadcast. */
    private void show(String title, String summary, Map<String, String> extraMap) {
        Intent opened = new Intent(MessageReceiver.ACTION_OPENED).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, title).putExtra(MessageReceiver.EXTRA_SUMMARY, summary)
                .putExtra(MessageReceiver.EXTRA_MAP, new JSONObject(extraMap).toString());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<NotificationChannel> channels = manager.getNotificationChannels();
        int id = ++shown;
        manager.notify(id, new Notification.Builder(app, channels.isEmpty() ? "push" : channels.get(0).getId())
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(summary)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, id, opened, PendingIntent.FLAG_IMMUTABLE)).build());
    }

    /** The id given by register, or null before it. */
    public String getDeviceId() {
        return deviceId;
    }
}
