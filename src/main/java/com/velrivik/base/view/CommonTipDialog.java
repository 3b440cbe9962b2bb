/*
 * Shows a centered, full-width tip dialog with a scale animation, set from a DialogCommonEntity:
 * optional title, message, two buttons and a divider. The constructor applies cancel and dismiss
 * options, lets setView fill and wire the views, calls show(), and then sets the window to full
 * width and content height. Any view whose text is empty is hidden, and a size or color is applied
 * only when the entity holds a value other than its default.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;

/**
 * 提示弹窗(带标题)
 */
public class CommonTipDialog extends Dialog {

    private View dialogView;

    public CommonTipDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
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

        // Written after show() so the shown window takes the full screen width and only as much
        // height as its content needs.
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
            // msg takes precedence; htmlMsg keeps its spans and is used only when msg is empty.
            // With neither, the message view is GONE, and gravity is set only alongside text.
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
                // A supplied leftClick fully replaces the default, which closes through
                // DialogUtil.dismissDialog() instead of this dialog's dismiss().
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
            // Color resource ids: 0 keeps the layout's color, and a non-zero id is resolved
            // through the context's Resources.
            if (entity.leftTextColorRes != 0)
                textCancel.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
        }

        if (textConfirm != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                textConfirm.setText(entity.rightBtnText);
                // The right button has no default: a null rightClick leaves a visible button that
                // does nothing when tapped.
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
            // The divider shows only when both buttons have text; for example an empty leftBtnText
            // with rightBtnText "OK" hides it.
            if (TextUtils.isEmpty(entity.leftBtnText) || TextUtils.isEmpty(entity.rightBtnText)) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
