/*
 * Shows and tracks app dialogs through two static slots: one for the loading or toast-style
 * overlay and one for every other dialog. Each show method builds an android.app.Dialog or a
 * project dialog subclass, stores it in a slot and returns it. Later calls to dismissDialog or
 * dismissLoading act on whatever was stored last in that slot. Some show methods dismiss the
 * slot's previous occupant first, and others only overwrite the reference. Dismissal checks the
 * owning Activity, so a dialog is not dismissed against a finishing or destroyed Activity. All
 * state is static and unsynchronized, so every call belongs on the UI thread, as the Dialog API
 * already requires.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.bean.DialogConnectingProgressData;
import com.velrivik.base.bean.DialogDownloadProgressData;
import com.velrivik.base.view.CommonBottomDialog;
import com.velrivik.base.view.CommonInputDialog;
import com.velrivik.base.view.CommonTipBottomDialog;
import com.velrivik.base.view.CommonTipDialog;
import com.velrivik.base.view.ConnectingProgressDialog;
import com.velrivik.base.view.DialogCommonBottomEntity;
import com.velrivik.base.view.DialogCommonEntity;
import com.velrivik.base.view.DownloadProgressDialog;

public class DialogUtil {

    /**
     * Slot read by dismissDialog and isShowing. It is written by the general, bottom and Common*
     * show methods, and dismissDialog always resets it to null.
     */
    private static Dialog dialog;

    /**
     * Slot shared by the loading overlay and the text toast dialog. Both dismiss the current
     * occupant before replacing it, so only one of them is tracked at a time.
     */
    private static Dialog loading;

    /**
     * The overlay can be cancelled by the back key or an outside touch, and it has no dismiss
     * listener.
     */
    public static Dialog showLoading(Context context, String hint) {
        return showLoading(context, hint, true);
    }

    public static Dialog showLoading(Context context, String hint, boolean touchClose) {
        return showLoading(context, hint, touchClose, null);
    }

    public static Dialog showLoading(Context context, String hint, boolean touchClose, DialogInterface.OnDismissListener dismiss) {
        // Closes any loading or text dialog already in the slot, so at most one tracked overlay
        // stays on screen.
        dismissLoading();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        TextView textHint = view.findViewById(R.id.text_msg);
        // A null or empty hint hides the message view, so the overlay shows without text.
        if (TextUtils.isEmpty(hint)) {
            textHint.setVisibility(View.GONE);
        } else {
            textHint.setVisibility(View.VISIBLE);
            textHint.setText(hint);
        }
        // Uses the shared centered builder with the scale animation and stores the result so
        // dismissLoading can find it.
        loading = showDialog2(context, view, R.style.Dialog_Anim_Scale_center, touchClose, dismiss);
        return loading;
    }

    public static Dialog showDialog(Context context, View view, int animation, boolean touchClose) {
        return showDialog(context, view, animation, touchClose, null);
    }

    /**
     * Unlike the overloads further down, this one does not call dismissDialog. A dialog already in
     * the slot stays on screen and is only replaced as the tracked reference.
     */
    public static Dialog showDialog(Context context, View view, int animation, boolean touchClose, DialogInterface.OnDismissListener dismiss) {
        dialog = showDialog2(context, view, animation, touchClose, dismiss);
        return dialog;
    }

    /**
     * Builds and shows a centered dialog and returns it without touching either static slot; the
     * caller decides which slot holds it. touchClose drives both back-key cancel and outside-touch
     * cancel.
     */
    private static Dialog showDialog2(Context context, View view, int animation, boolean touchClose, DialogInterface.OnDismissListener dismiss) {
        Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle2);
        dialog.setContentView(view);
        dialog.setCancelable(touchClose);
        dialog.setCanceledOnTouchOutside(touchClose);
        dialog.setOnDismissListener(dismiss);
        // Window attributes are adjusted only after show(). Alpha 1.0 keeps the dialog opaque,
        // while dimAmount 0.6 darkens the content behind it.
        dialog.show();
        // getWindow() is checked for null here, so a missing window still returns a shown dialog,
        // just without the sizing and animation.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.alpha = 1.0f;
            params.dimAmount = 0.6f;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setWindowAnimations(animation);
        }
        return dialog;
    }

    public static Dialog showDialog(Context context, View view, boolean touchClose) {
        return showDialog(context, view, touchClose, null);
    }

    /**
     * Replaces the tracked dialog: the old one is dismissed first, and the animation is set before
     * show() so it applies to the entry. After showing, the window is sized to wrap its content.
     */
    public static Dialog showDialog(Context context, View view, boolean touchClose, DialogInterface.OnDismissListener dismiss) {
        dismissDialog();
        dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        dialog.setContentView(view);
        dialog.setCancelable(touchClose);
        dialog.setCanceledOnTouchOutside(touchClose);
        dialog.setOnDismissListener(dismiss);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * Follows the same sequence as the four-argument showDialog, but the window spans the full
     * screen width. It differs from the private showDialog2 by its parameter list.
     */
    public static Dialog showDialog2(Context context, View view, boolean touchClose, DialogInterface.OnDismissListener dismiss) {
        dismissDialog();
        dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        dialog.setContentView(view);
        dialog.setCancelable(touchClose);
        dialog.setCanceledOnTouchOutside(touchClose);
        dialog.setOnDismissListener(dismiss);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * 显示TOAST简单弹框
     */
    public static Dialog showTextDialog(Context context, String msg) {
        // Uses the loading slot, so it replaces any current loading overlay and is closed by
        // dismissLoading rather than dismissDialog.
        dismissLoading();
        View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);

        TextView textHint = view.findViewById(R.id.tv_common_toast_msg);
        textHint.setText(msg);
        // Always cancelable by back key and outside touch, with no dismiss listener.
        loading = showDialog2(context, view, R.style.Dialog_Anim_Scale_center, true, null);
        return loading;
    }

    /**
     * 显示CommonTipDialog弹框
     */
    public static Dialog showCommonTipDialog(Context context, DialogCommonEntity data) {
        // When data is null, nothing is dismissed or created, and the method returns whatever
        // dialog is already in the slot, which may be null.
        if (data != null) {
            dismissDialog();
            dialog = new CommonTipDialog(context, data);
        }
        return dialog;
    }

    /**
     * 显示CommonInputDialog弹框
     */
    public static Dialog showCommonInputDialog(Context context, DialogCommonEntity data) {
        // Follows the same null rule: a null entity leaves the current slot and its dialog
        // untouched.
        if (data != null) {
            dismissDialog();
            dialog = new CommonInputDialog(context, data);
        }
        return dialog;
    }

    /**
     * 显示CommonTipBottomDialog弹框
     */
    public static Dialog showCommonTipBottomDialog(Context context, DialogCommonEntity data) {
        if (data != null) {
            dismissDialog();
            dialog = new CommonTipBottomDialog(context, data);
        }
        return dialog;
    }


    /**
     * 显示CommonBottomDialog弹框
     */
    public static Dialog showCommonBottomDialog(Context context, DialogCommonBottomEntity data) {
        // A null entity returns the existing slot value unchanged rather than a new dialog.
        if(data != null) {
            dismissDialog();
            dialog = new CommonBottomDialog(context, data);
        }
        return dialog;
    }

    /**
     * 显示底部弹框
     */
    public static Dialog showBottomDialog(Context context, View view, boolean touchClose) {
        return showBottomDialog(context, view, touchClose, null);
    }

    public static Dialog showBottomDialog(Context context, View view, boolean touchClose, DialogInterface.OnDismissListener dismiss) {
        // There is no dismissDialog call here, so an already tracked dialog stays shown while the
        // slot moves to this new one.
        dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(view);
        dialog.setCancelable(touchClose);
        dialog.setCanceledOnTouchOutside(touchClose);
        dialog.setOnDismissListener(dismiss);
        dialog.show();
        // Full width, bottom gravity and the bottom animation style are applied after show(),
        // which anchors the dialog to the screen's lower edge.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
        return dialog;
    }

    /**
     * 显示ConnectingProgressDialog弹框
     */
    public static Dialog showConnectingProgressDialog(Context context, DialogConnectingProgressData data) {
        // A null data object skips both the dismiss and the creation and returns the current slot
        // value.
        if (data != null) {
            dismissDialog();
            dialog = new ConnectingProgressDialog(context, data);
        }
        return dialog;
    }

    /**
     * 显示DownloadProgressDialog弹框
     */
    public static Dialog showDownloadProgressDialog(Context context, DialogDownloadProgressData data) {
        if (data != null) {
            dismissDialog();
            dialog = new DownloadProgressDialog(context, data);
        }
        return dialog;
    }

    /**
     * May return a dialog that is no longer showing, because dismissLoading clears the slot only
     * while the dialog is still visible.
     */
    public static Dialog getLoading() {
        return loading;
    }

    public static void dismissDialog() {
        // isShowing is null-safe, so an empty slot or an already hidden dialog goes straight to
        // clearing the reference.
        if (isShowing()) {
            // Unwraps the dialog's context by one level, which assumes it is a ContextWrapper; a
            // themed Dialog wraps the context it was given. The base context reached this way is
            // the one passed at creation.
            Context innerContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (innerContext instanceof Activity) {
                Activity activity = (Activity) innerContext;
                // Dismissal is skipped while the Activity is finishing or destroyed; the slot is
                // still cleared below.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        }
        // Runs even when nothing was showing, so the slot is empty after every call.
        dialog = null;
    }

    public static void dismissLoading() {
        // Unlike dismissDialog, the slot is cleared only inside this branch. A loading dialog that
        // was already closed stays referenced until the next showLoading or showTextDialog
        // overwrites it.
        if (isLoading()) {
            Context innerContext = ((ContextWrapper) loading.getContext()).getBaseContext();
            if (innerContext instanceof Activity) {
                Activity activity = (Activity) innerContext;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    loading.dismiss();
                }
            } else {
                loading.dismiss();
            }
            loading = null;
        }
    }

    /**
     * Returns false for an empty slot instead of throwing.
     */
    public static boolean isShowing() {
        return (null != dialog) && (dialog.isShowing());
    }

    /**
     * Returns false when no overlay is stored or the stored one is hidden.
     */
    public static boolean isLoading() {
        return (null != loading) && (loading.isShowing());
    }
}
