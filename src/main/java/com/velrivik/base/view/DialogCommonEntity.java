/*
 * Mutable options read by the tip, bottom tip and input dialogs; callers fill the public fields,
 * then pass the object to a dialog constructor. A color or size of -1 and a resource id of 0 keep
 * the layout's own value.
 */
package com.velrivik.base.view;

import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;

public class DialogCommonEntity {
    public String title, msg, inputHint;
    public Spanned htmlMsg;

    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public DialogInterface.OnDismissListener dismissListener;

    public View.OnClickListener leftClick, rightClick;

    public int titleColor = -1;
    public int titleSize = -1;
    public int msgColor = -1;
    public int msgSize = -1;
    public int msgGravity;

    public String leftBtnText, rightBtnText;
    public boolean allowEmpty = false;
    public int leftIconRes;
    public int rightIconRes;
    public int leftTextColorRes;
    public int rightTextColorRes;

    public String input;
    public int inputColor = -1;
    public int inputHintColor = -1;
    public int inputSize = -1;
    public int inputMaxLength = -1;
    public OnInputClickListener inputClick;

    /**
     * Receives inputContent.getText(), typed as Object, when an input dialog button is tapped.
     */
    public interface OnInputClickListener {
        void onLeft(Object inputText);

        void onRight(Object inputText);
    }
}
