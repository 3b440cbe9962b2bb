/*
 * Public-field options for a connecting-progress dialog, with defaults kept until a caller
 * overwrites them: countdown 120, leftImage -1, cancel, retry and close allowed, outside touch
 * off. Status codes 1 to 5 are what ConnectStatusListener.onStatusChange receives.
 */
package com.velrivik.base.bean;

import android.content.DialogInterface;

public class DialogConnectingProgressData {
    public String title;
    public boolean cancelable = true;
    public boolean canRetry = true;
    public boolean canClose = true;
    public boolean canceledOnTouchOutside = false;
    public int countDownTime = 120;
    public int leftImage = -1;

    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_RETRY = 4;
    public static final int STATUS_CANCEL = 5;

    public interface ConnectStatusListener {
        void onStatusChange(int status);
    }

    public DialogInterface.OnDismissListener dismissListener;
    public ConnectStatusListener statusListener;

}
