/*
 * Stand-in for the cloud push SDK's CommonCallback (com.alibaba.sdk.android.push, not served by any
 * registry): the result of CloudPushService.register.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
