/*
 * Shows a full-screen reminder popup with a title, a message and one or two buttons. The base
 * class inflates the layout returned by getPopLayout, and initView caches the widgets in a holder.
 * setPopView then fills the title and message from its arguments and applies button text, colour
 * and single-button mode. The chained setters only store values that setPopView reads while it
 * runs, so they must be called before it. Both buttons report to the optional listener and then
 * dismiss the popup.
 */
package com.velrivik.base.view;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivik.base.R;

/**
 * 描述：公共提醒弹窗
 */
public class PopForCommonRemind extends BasePopWindow {

    /**
     * Created once in initView and reused after that; setPopView dereferences it without a check.
     */
    private ViewHolder holder;
    /**
     * An empty or null value keeps the button text from the layout, because TextUtils.isEmpty is
     * true for both.
     */
    private String cancelText = "";
    private String sureText = "";
    //确定按钮的颜色
    private int sureColor;
    //是否只有一个操作按钮
    private boolean onOneOperationBtn = false;

    public PopForCommonRemind(Activity context) {
        super(context);
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_common_remind;
    }

    @Override
    protected void initView(View view) {
        if (holder == null) {
            holder = new ViewHolder(view);
        }
        setPopWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setPopHeight(LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * d[0] must be the title String, and d[1] either a SpannableString or a String. A bad cast or
     * fewer than two arguments lands in the catch, which skips the rest of the text and colour
     * setup. Button visibility and click handling below still run, because they sit outside the
     * try.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <D> void setPopView(final OperationPopListener listener, D... d) {
        try {
            String title = (String) d[0];
            holder.tvPopTitleForCommonRemind.setText(title);
            if (d[1] instanceof SpannableString) {
                SpannableString remindSpan = (SpannableString)  d[1];
                holder.tvRemindForCommonRemind.setText(remindSpan);
                // LinkMovementMethod lets ClickableSpans in the message respond to taps; plain
                // strings don't need it.
                holder.tvRemindForCommonRemind.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                String remind = (String) d[1];
                holder.tvRemindForCommonRemind.setText(remind);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                holder.tvCancelBtnForCommonRemind.setText(cancelText);
            }
            if (!TextUtils.isEmpty(sureText)) {
                holder.tvSureBtnForCommonRemind.setText(sureText);
            }
            // A colour of 0 means none was set, so the layout's colour stays.
            if (sureColor != 0) {
                holder.tvSureBtnForCommonRemind.setTextColor(sureColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Single-button mode hides both the cancel button and the divider, leaving only the
        // confirm button. The flag is never cleared once set.
        if (onOneOperationBtn) {
            holder.tvCancelBtnForCommonRemind.setVisibility(View.GONE);
            holder.vOperationDivider.setVisibility(View.GONE);
        }
        // The listener may be null; either way the click dismisses the popup afterwards.
        holder.tvCancelBtnForCommonRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismissPop();
            }
        });
        holder.tvSureBtnForCommonRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSure();
                }
                dismissPop();
            }
        });
    }

    private class ViewHolder {

        TextView tvPopTitleForCommonRemind; //标题
        TextView tvRemindForCommonRemind; //提醒文本
        TextView tvCancelBtnForCommonRemind; //取消
        View vOperationDivider; //操作按钮间分隔线
        TextView tvSureBtnForCommonRemind; //确定

        ViewHolder(View v) {
            tvPopTitleForCommonRemind = v.findViewById(R.id.tv_pop_title_for_common_remind);
            tvRemindForCommonRemind = v.findViewById(R.id.tv_remind_for_common_remind);
            tvCancelBtnForCommonRemind = v.findViewById(R.id.tv_cancel_btn_for_common_remind);
            vOperationDivider = v.findViewById(R.id.v_btn_divider_for_common_remind);
            tvSureBtnForCommonRemind = v.findViewById(R.id.tv_sure_btn_for_common_remind);
        }
    }

    /**
     * Returns this so configuration can be chained before the popup is shown.
     */
    public PopForCommonRemind setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PopForCommonRemind setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public PopForCommonRemind setSureColor(int sureColor) {
        this.sureColor = sureColor;
        return this;
    }

    public PopForCommonRemind setOneOperationBtn() {
        this.onOneOperationBtn = true;
        return this;
    }

    /**
     * Public way to close the popup from outside, since dismissPop is called here through the base
     * class.
     */
    public void dismissPopWindow() {
        dismissPop();
    }

}
