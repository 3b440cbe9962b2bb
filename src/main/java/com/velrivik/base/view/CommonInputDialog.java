/*
 * Builds and at once shows a centered, full-width dialog with a title, one text input and up to
 * two buttons, all set from a DialogCommonEntity. The constructor applies the entity's cancel and
 * dismiss options, lets setView fill and wire the inflated views, calls show(), and only then
 * resizes the window. Unless allowEmpty is set, the confirm button stays disabled and dimmed while
 * the trimmed input is empty. When entity.inputClick is set, both buttons hand the current input
 * text to it instead of closing the dialog.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;

/**
 * 带EditText的提示弹窗
 */
public class CommonInputDialog extends Dialog {

    private View dialogView;

    public CommonInputDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        // Inflated without a parent, so layout_width and layout_height on the root are ignored;
        // the window attributes set after show() size the dialog instead.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_input, null);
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

        // Width is forced to the screen width and height wraps the content; these are written
        // after show() so they are applied to the window as shown.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    private void setView(DialogCommonEntity entity, View dialogView) {
        TextView textTitle = dialogView.findViewById(R.id.text_title);
        InputLayoutView inputContent = dialogView.findViewById(R.id.input_content);
        TextView textCancel = dialogView.findViewById(R.id.text_cancel);
        TextView textConfirm = dialogView.findViewById(R.id.text_confirm);

        if (textTitle != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                textTitle.setText(entity.title);
            } else {
                textTitle.setVisibility(View.GONE);
            }
            // Size and color are applied only when set; the entity default of -1 keeps the
            // layout's values, and setTextSize reads the number as sp.
            if (entity.titleSize > 0)
                textTitle.setTextSize(entity.titleSize);
            if (entity.titleColor != -1)
                textTitle.setTextColor(entity.titleColor);
        }
        if (inputContent != null) {
            // Any value from 0 up is passed on, so 0 is a real limit; only the default -1 leaves
            // the view's own limit in place.
            if (entity.inputMaxLength > -1) {
                inputContent.setMaxLength(entity.inputMaxLength);
            }
            if (!TextUtils.isEmpty(entity.input)) {
                inputContent.setText(entity.input);
            }
            if (!TextUtils.isEmpty(entity.inputHint)) {
                inputContent.setHint(entity.inputHint);
            }
            if (entity.inputSize > 0)
                inputContent.setTextSize(entity.inputSize);
            if (entity.inputColor != -1)
                inputContent.setTextColor(entity.inputColor);
            if (entity.inputHintColor != -1)
                inputContent.setHintTextColor(entity.inputHintColor);
            // The watcher is attached to the inner edit field after the prefilled text is set, so
            // that setText does not fire it; the starting button state is computed separately
            // below.
            inputContent.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With allowEmpty false, confirm follows the trimmed text: typing "  " gives
                    // length 0, so the button is disabled and drawn at alpha 0.6, while typing "a"
                    // enables it at full alpha.
                    if (textConfirm != null && !entity.allowEmpty) {
                        textConfirm.setEnabled(s.toString().trim().length() > 0);
                        if (textConfirm.isEnabled()) {
                            textConfirm.setAlpha(1);
                        } else {
                            textConfirm.setAlpha(0.6f);
                        }
                    }
                }
            });
        }
        if (textCancel != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                textCancel.setText(entity.leftBtnText);
                // With inputClick set, a left click only reports the text and leaves closing to
                // the listener; without it the click goes to DialogUtil.dismissDialog() rather
                // than this dialog's own dismiss().
                if (entity.inputClick != null) {
                    textCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity.inputClick.onLeft(inputContent.getText());
                        }
                    });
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
            // A color resource id resolved through Resources, unlike titleColor, which is already
            // a color value; 0 means not set.
            if (entity.leftTextColorRes != 0)
                textCancel.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
        }

        if (textConfirm != null) {
            if (!entity.allowEmpty) {
                // Starting state, matching the watcher: a null or blank entity.input starts the
                // button disabled at alpha 0.6.
                textConfirm.setEnabled(entity.input != null && entity.input.trim().length() > 0);
                if (textConfirm.isEnabled()) {
                    textConfirm.setAlpha(1);
                } else {
                    textConfirm.setAlpha(0.6f);
                }
            }
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                textConfirm.setText(entity.rightBtnText);
                // Without a listener the right button closes this dialog through its own
                // dismiss(), unlike the left button.
                if (entity.inputClick != null) {
                    textConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity.inputClick.onRight(inputContent.getText());
                        }
                    });
                } else {
                    textConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            } else {
                textConfirm.setVisibility(View.GONE);
            }
            if (entity.rightIconRes != 0)
                textConfirm.setBackgroundResource(entity.rightIconRes);
            if (entity.rightTextColorRes != 0)
                textConfirm.setTextColor(getContext().getResources().getColor(entity.rightTextColorRes));
        }
    }
}
