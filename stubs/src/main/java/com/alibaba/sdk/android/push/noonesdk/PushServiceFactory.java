/*
 * Stand-in for the cloud push SDK's PushServiceFactory (com.alibaba.sdk.android.push, not served by
 * any registry): holds the one CloudPushService of the process.
 */
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
