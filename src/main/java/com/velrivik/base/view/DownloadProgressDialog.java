/*
 * Reuses the connecting progress layout to show a download whose progress the caller pushes
 * through setProgress; there is no timer. This constructor neither calls show() nor sets a dismiss
 * listener, so the caller must show the dialog. setFailed swaps the bar for the failure icon and
 * leaves the status text unchanged.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.bean.DialogDownloadProgressData;
import com.velrivik.base.utils.DialogUtil;

public class DownloadProgressDialog extends Dialog {

    private View dialogView;
    private ImageView btnCancel, ivConnectStatus;
    private ArcProgressView progressBar;
    private TextView tvStatus;
    private boolean waiting = false;
    private DialogDownloadProgressData entity;

    public DownloadProgressDialog(Context context, DialogDownloadProgressData entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_connecting_progress, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        // 设置对话框的内容为一个View
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setView(entity, dialogView);
        this.entity = entity;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    private void setView(DialogDownloadProgressData entity, View dialogView) {

        btnCancel = dialogView.findViewById(R.id.btn_cancel);
        tvStatus = dialogView.findViewById(R.id.tv_status);
        ivConnectStatus = dialogView.findViewById(R.id.iv_connect_status);
        TextView tvTitle = dialogView.findViewById(R.id.tv_connect_title);

        if (!TextUtils.isEmpty(entity.title)) {
            tvTitle.setText(entity.title);
        }

        // The close button only dismisses through DialogUtil.dismissDialog(); no status is
        // reported.
        if (entity.canClose) {
            btnCancel.setOnClickListener(view -> {
                DialogUtil.dismissDialog();
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        progressBar = dialogView.findViewById(R.id.progress);
        progressBar.setProgress(0);
    }


    /**
     * Passes the value straight to the arc view; ConnectingProgressDialog drives the same view
     * with values from 0 to 100.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setFailed() {
        // The bar is hidden, not reset, so its last value stays.
        progressBar.setVisibility(View.INVISIBLE);
        ivConnectStatus.setBackgroundResource(R.drawable.add_failure_icon);
        ivConnectStatus.setVisibility(View.VISIBLE);
    }
}
