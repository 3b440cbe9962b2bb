/*
 * Shows a full-width message dialog anchored to the bottom of the screen with the bottom window
 * animation, built from a DialogCommonEntity: optional title, message, left and right buttons and
 * a divider between them. The constructor sets cancel and dismiss behaviour, fills the views in
 * setView, shows the dialog, then widens the window. Each optional view is hidden when its text is
 * empty, and a size or color applies only when it differs from the entity default.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;

public class CommonTipBottomDialog extends Dialog {
    private View dialogView;

    public CommonTipBottomDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip_bottom, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
            // Gravity.BOTTOM anchors the window to the bottom edge; with width MATCH_PARENT set
            // after show(), it spans the full width there.
            getWindow().setGravity(Gravity.BOTTOM);
        }
        // 设置对话框的内容为一个View
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);
        show();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    private void setView(DialogCommonEntity entity, View dialogView) {
        TextView textTitle = dialogView.findViewById(R.id.text_title);
        TextView tvContent = dialogView.findViewById(R.id.text_content);
        TextView textCancel = dialogView.findViewById(R.id.text_cancel);
        TextView textConfirm = dialogView.findViewById(R.id.text_confirm);
        View lineView = dialogView.findViewById(R.id.line_v);

        if (textTitle != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                textTitle.setText(entity.title);
            } else {
                textTitle.setVisibility(View.GONE);
            }
            if (entity.titleSize > 0)
                textTitle.setTextSize(entity.titleSize);
            if (entity.titleColor != -1)
                textTitle.setTextColor(entity.titleColor);
        }
        if (tvContent != null) {
            // Plain msg wins over htmlMsg; the styled Spanned text is shown only when msg is
            // empty. msgGravity is applied only together with text, and its entity default 0 is
            // Gravity.NO_GRAVITY.
            if (!TextUtils.isEmpty(entity.msg)) {
                tvContent.setText(entity.msg);
                tvContent.setGravity(entity.msgGravity);
            } else if (!TextUtils.isEmpty(entity.htmlMsg)) {
                tvContent.setText(entity.htmlMsg);
                tvContent.setGravity(entity.msgGravity);
            } else {
                tvContent.setVisibility(View.GONE);
            }
            if (entity.msgSize > 0)
                tvContent.setTextSize(entity.msgSize);
            if (entity.msgColor != -1)
                tvContent.setTextColor(entity.msgColor);
        }
        if (textCancel != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                textCancel.setText(entity.leftBtnText);
                // A caller's leftClick replaces the default entirely, so it must close the dialog
                // itself if the dialog should close; the default closes through
                // DialogUtil.dismissDialog().
                if (entity.leftClick != null) {
                    textCancel.setOnClickListener(entity.leftClick);
                } else {
                    textCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                        }
                    });
                }
            } else {
                textCancel.setVisibility(View.GONE);
            }
            if (entity.leftIconRes != 0)
                textCancel.setBackgroundResource(entity.leftIconRes);
            if (entity.leftTextColorRes != 0)
                textCancel.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
        }

        if (textConfirm != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                textConfirm.setText(entity.rightBtnText);
                // rightClick is set as given; when it is null the button still shows, but a tap
                // does nothing and the dialog stays open.
                textConfirm.setOnClickListener(entity.rightClick);
            } else {
                textConfirm.setVisibility(View.GONE);
            }
            if (entity.rightIconRes != 0)
                textConfirm.setBackgroundResource(entity.rightIconRes);
            if (entity.rightTextColorRes != 0)
                textConfirm.setTextColor(getContext().getResources().getColor(entity.rightTextColorRes));
        }

        if (lineView != null) {
            // The divider appears only between two buttons: with leftBtnText "Cancel" and an empty
            // rightBtnText it is GONE, and with both texts set it is VISIBLE.
            if (TextUtils.isEmpty(entity.leftBtnText) || TextUtils.isEmpty(entity.rightBtnText)) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
