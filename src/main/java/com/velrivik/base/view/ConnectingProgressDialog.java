/*
 * Shows a full-width connection dialog whose arc progress fills over entity.countDownTime seconds
 * and ends in a success or failure icon. setView starts a CountDownTimer that advances the bar
 * each second and calls connectFail("") when time runs out; callers end it early with
 * connectSuccess or connectFail. Outcomes go to entity.statusListener as codes: 2 for success, 3
 * for failure, 5 when the user closes the dialog. The timer is stopped on success, on failure, by
 * the close button and by cancel().
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.bean.DialogConnectingProgressData;
import com.velrivik.base.utils.DialogUtil;

public class ConnectingProgressDialog extends Dialog {

    private View dialogView;
    private ImageView btnCancel, ivConnectStatus;
    private ArcProgressView progressBar;
    private TextView tvStatus;
    private CountDownTimer timer;
    /**
     * Becomes true on the first onTick; until then connectSuccess returns without effect, so a
     * success reported before the timer has ticked is dropped.
     */
    private boolean waiting = false;
    private DialogConnectingProgressData entity;
    /**
     * Last reason given to connectFail; the timeout path stores an empty string.
     */
    public String reason = "";

    public ConnectingProgressDialog(Context context, DialogConnectingProgressData entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_connecting_progress, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        // 设置对话框的内容为一个View
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);
        show();
        // Kept for connectSuccess and connectFail, which read the status listener and canClose
        // from this field.
        this.entity = entity;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    private void setView(DialogConnectingProgressData entity, View dialogView) {

        btnCancel = dialogView.findViewById(R.id.btn_cancel);
        tvStatus = dialogView.findViewById(R.id.tv_status);
        ivConnectStatus = dialogView.findViewById(R.id.iv_connect_status);
        TextView tvTitle = dialogView.findViewById(R.id.tv_connect_title);

        if (!TextUtils.isEmpty(entity.title)) {
            tvTitle.setText(entity.title);
        }

        if (entity.canClose) {
            btnCancel.setOnClickListener(view -> {
                DialogUtil.dismissDialog();
                timer.cancel();
                if (entity.statusListener != null) {
                    entity.statusListener.onStatusChange(5);
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        progressBar = dialogView.findViewById(R.id.progress);

        timer = new CountDownTimer(entity.countDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                waiting = true;
                Log.i("TimerLog", "waiting == " + waiting);

                // Percent of time elapsed, in integer arithmetic: with countDownTime 10 and 7000
                // ms left, 100 * 7000 / 1000 / 10 = 70, so progress is 100 - 70 = 30.
                int progress = (int) (100 - 100 * millisUntilFinished / 1000 / entity.countDownTime);
                Log.i("ConnectStatus", "progress == " + progress);
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // Running out of time counts as a failure with an empty reason, so the status text
                // is cleared.
                progressBar.setProgress(0);
                connectFail("");
            }
        };
        timer.start();
    }

    @Override
    public void cancel() {
        // Stops the countdown so that, when the dialog is cancelled by back press or an outside
        // touch, onFinish does not later report a failure.
        if (timer != null) {
            timer.cancel();
        }
        super.cancel();
    }

    public void connectSuccess() {
        connectSuccess("");
    }

    public void connectSuccess(String message) {
        if (!waiting) {
            return;
        }
        if (entity.statusListener != null) {
            entity.statusListener.onStatusChange(2);
        }
        timer.cancel();
        progressBar.setProgress(100);
        if (!TextUtils.isEmpty(message))
            tvStatus.setText(message);
        progressBar.setVisibility(View.INVISIBLE);
        ivConnectStatus.setBackgroundResource(R.drawable.add_success_icon);
        ivConnectStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(getContext().getText(R.string.net_connect_ble_success));
    }

    public void connectFail(String reason) {
        this.reason = reason;
        if (entity.statusListener != null) {
            entity.statusListener.onStatusChange(3);
        }
        // When closing was not allowed during the attempt, the close button appears after a
        // failure so the user can leave; its tap reports code 5.
        if (!entity.canClose) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(view -> {
                DialogUtil.dismissDialog();
                if (entity.statusListener != null) {
                    entity.statusListener.onStatusChange(5);
                }
            });
        }
        // Stops a pending timeout from calling connectFail again when the failure was reported by
        // the caller.
        timer.cancel();
        progressBar.setProgress(0);
        tvStatus.setText(reason);
        progressBar.setVisibility(View.INVISIBLE);
        ivConnectStatus.setBackgroundResource(R.drawable.add_failure_icon);
        ivConnectStatus.setVisibility(View.VISIBLE);
    }
}
