/*
 * Plain holder for a bottom dialog's options: a title, two content items and a cancel item, each
 * with text, size and colour, and a click listener for each item. It also holds two cancel flags
 * and a dismiss listener. Sizes and colours start at -1 as unset markers, and both flags start
 * true. No setter validates or copies its argument.
 */
package com.velrivik.base.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Options read by CommonBottomDialog: a title, two items and a cancel item. A colour of -1 or a
 * size of 0 or less keeps the layout value.
 */
public class DialogCommonBottomEntity {
    private String title;
    /**
     * The default of -1 falls in the "0 or less" range, so by default the layout's title size is
     * kept.
     */
    private float titleSize = -1;
    /**
     * As a colour int, -1 is opaque white (0xFFFFFFFF), so passing white here reads the same as
     * leaving the colour unset.
     */
    private int titleColor = -1;

    private String contentText1;
    private float contentSize1 = -1;
    private int contentColor1 = -1;
    /**
     * This stays null unless set, so by default the first item has no click listener from this
     * object.
     */
    private View.OnClickListener contentClick1;

    /**
     * The second item mirrors the first field by field, with the same -1 defaults and a null
     * listener.
     */
    private String contentText2;
    private float contentSize2 = -1;
    private int contentColor2 = -1;
    private View.OnClickListener contentClick2;

    /**
     * The cancel item follows the same size and colour rules as the title and the content items.
     */
    private String cancel;
    private float cancelSize = -1;
    private int cancelColor = -1;
    private View.OnClickListener cancelClick;

    /**
     * Both default to true, so the dialog can be cancelled with back and by a touch outside unless
     * the caller turns that off.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * Stays null unless set; it is only stored and returned here.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getContentText1() {
        return contentText1;
    }

    public void setContentText1(String contentText1) {
        this.contentText1 = contentText1;
    }

    public float getContentSize1() {
        return contentSize1;
    }

    public void setContentSize1(float contentSize1) {
        this.contentSize1 = contentSize1;
    }

    public int getContentColor1() {
        return contentColor1;
    }

    public void setContentColor1(int contentColor1) {
        this.contentColor1 = contentColor1;
    }

    public View.OnClickListener getContentClick1() {
        return contentClick1;
    }

    public void setContentClick1(View.OnClickListener contentClick1) {
        this.contentClick1 = contentClick1;
    }

    public String getContentText2() {
        return contentText2;
    }

    public void setContentText2(String contentText2) {
        this.contentText2 = contentText2;
    }

    public float getContentSize2() {
        return contentSize2;
    }

    public void setContentSize2(float contentSize2) {
        this.contentSize2 = contentSize2;
    }

    public int getContentColor2() {
        return contentColor2;
    }

    public void setContentColor2(int contentColor2) {
        this.contentColor2 = contentColor2;
    }

    public View.OnClickListener getContentClick2() {
        return contentClick2;
    }

    public void setContentClick2(View.OnClickListener contentClick2) {
        this.contentClick2 = contentClick2;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public float getCancelSize() {
        return cancelSize;
    }

    public void setCancelSize(float cancelSize) {
        this.cancelSize = cancelSize;
    }

    public int getCancelColor() {
        return cancelColor;
    }

    public void setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
    }

    public View.OnClickListener getCancelClick() {
        return cancelClick;
    }

    public void setCancelClick(View.OnClickListener cancelClick) {
        this.cancelClick = cancelClick;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean getCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
