/*
 * Settings for a multi-device config dialog: title, dismiss behavior, the adapter supplying its
 * list and a confirm callback; it starts non-cancelable.
 */
package com.velrivik.base.bean;

import android.content.DialogInterface;

import com.velrivik.base.view.mulConfigDialog.BaseMulDeviceConfigAdapter;

public class DialogMulConfigData {
    public String title;
    public boolean cancelable = false;
    public boolean canceledOnTouchOutside = false;
    public DialogInterface.OnDismissListener dismissListener;
    public BaseMulDeviceConfigAdapter adapter;
    public ConfirmListener onConfirmListener;

    public interface ConfirmListener {
        void onConfirm();
    }
}
