/*
 * Stand-in for the cloud push SDK's CloudPushService (com.alibaba.sdk.android.push, not served by
 * any registry). There is no push channel here: register gives this install a device id, kept in
 * its own preferences so it stays the same across starts, and reports success. Pushes reach the
 * app as the broadcasts that MessageReceiver reads.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("cloud_push_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
        callback.onSuccess("success");
    }

    /** The id given by register, or null before it. */
    public String getDeviceId() {
        return deviceId;
    }
}
