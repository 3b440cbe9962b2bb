package com.velrivik.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over an activity: the subclass gives the layout, binds its views once in initView and
 * fills them from the arguments of initPopShow in setPopView.
 */
public abstract class BasePopWindow {

    private final Activity activity;
    private final PopupWindow popupWindow;
    private int popWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int popHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BasePopWindow(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(getPopLayout(), null);
        initView(view);
        popupWindow = new PopupWindow(view, popWidth, popHeight, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract int getPopLayout();

    protected abstract void initView(View view);

    @SuppressWarnings("unchecked")
    protected abstract <D> void setPopView(OperationPopListener listener, D... d);

    protected void setPopWidth(int width) {
        popWidth = width;
        if (popupWindow != null) {
            popupWindow.setWidth(width);
        }
    }

    protected void setPopHeight(int height) {
        popHeight = height;
        if (popupWindow != null) {
            popupWindow.setHeight(height);
        }
    }

    /**
     * Fills the popup from d and shows it over the whole activity.
     */
    public <D> void initPopShow(OperationPopListener listener, D[] d) {
        setPopView(listener, d);
        if (!activity.isFinishing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    public void dismissPop() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * What the popup's buttons report; override the ones needed.
     */
    public static class OperationPopListener {
        public void onSure(Object... data) {
        }

        public void onCancel() {
        }
    }
}
