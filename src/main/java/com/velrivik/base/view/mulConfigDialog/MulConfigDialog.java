/*
 * Builds a dialog that lists items from the adapter carried in a DialogMulConfigData and shows
 * itself as soon as it is constructed. The adapter's config-finish callback enables the confirm
 * button, and a click on that button runs the optional confirm callback and then dismisses the
 * dialog. Cancel behaviour, the dismiss listener and the title also come from the same data
 * object. Window attributes are applied after show(), giving a full-width, content-height window
 * with a 0.8 dim behind it.
 */
package com.velrivik.base.view.mulConfigDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.bean.DialogMulConfigData;

public class MulConfigDialog extends Dialog {

    private View dialogView;
    private TextView btnConfirm;
    private DialogMulConfigData entity;
    private RecyclerView rcvConfigDevices;

    /**
     * Constructing the dialog also shows it. The entity must be non-null and hold a non-null
     * adapter, because its fields are read without checks.
     */
    public MulConfigDialog(Context context, DialogMulConfigData entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView =
                LayoutInflater.from(context).inflate(R.layout.dialog_mul_config, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);
        // The dim, width and height are set after show(). By then the title, list and click
        // handlers are already wired by setView.
        show();
        this.entity = entity;
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
    }

    private void setView(DialogMulConfigData entity, View dialogView) {
        // The resource id is spelled as it is in the layout.
        btnConfirm = dialogView.findViewById(R.id.btn_confrim);
        rcvConfigDevices = dialogView.findViewById(R.id.rcv_config_devices);
        TextView tvConnectTitle = dialogView.findViewById(R.id.tv_connect_title);
        // A null or empty title keeps whatever text the layout gives tv_connect_title.
        if (!TextUtils.isEmpty(entity.title)) {
            tvConnectTitle.setText(entity.title);
        }
        rcvConfigDevices.setAdapter(entity.adapter);
        rcvConfigDevices.setLayoutManager(new LinearLayoutManager(getContext()));
        // This callback is the only place that enables the confirm button, and nothing here
        // disables it again.
        entity.adapter.setOnConfigFinishListener(() -> {
            btnConfirm.setEnabled(true);
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener is optional. dismiss() runs either way, which also fires
                // the entity's dismiss listener.
                if (entity.onConfirmListener != null) {
                    entity.onConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }


}
