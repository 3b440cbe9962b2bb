/*
 * Public-field settings for a download-progress dialog, set directly after construction.
 */
package com.velrivik.base.bean;

public class DialogDownloadProgressData {
    public String title;
    public boolean cancelable = true;
    public boolean canRetry = true;
    public boolean canClose = true;
    public boolean canceledOnTouchOutside = false;
    public int progress = 120;
}
