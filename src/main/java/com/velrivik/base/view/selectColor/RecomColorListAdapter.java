/*
 * Shows a list of colour values as circles, each with a check box, ticks the row equal to the
 * current value and reports taps to a single listener. With colorType 0 each item is an ARGB
 * colour drawn directly. With any other type the item is a percentage that is turned into a warm
 * colour for display, and a tap reports the raw percentage. setCurrentColor rebinds every row so
 * that the tick moves.
 */
package com.velrivik.base.view.selectColor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.utils.ColorUtil;
import com.velrivik.base.view.CircleView;

import java.util.ArrayList;
import java.util.List;

//颜色列表
class RecomColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 treats items as colours; any other value treats them as percentages.
     */
    private int colorType = 0;
    private List<Integer> items = new ArrayList<>();
    private int currentColor;
    private Context context;
    private OnItemColorSelectListener listener;

    public RecomColorListAdapter(Context context, List<Integer> list, int colorType) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show up after
        // a notify.
        this.items = list;
        this.context = context;
        this.colorType = colorType;
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new ColorHolder(inflater.inflate(R.layout.dialog_color_list_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        int intColor = items.get(position);
        if (colorType == 0) {
            String hexRGB = ColorUtil.intColorToHexRGB(intColor);
            ((ColorHolder) holder).colorView.setCircleBackGroundColor(Color.parseColor("#" + hexRGB));
        } else {
            // Example: an item of 30 is passed on as 0.3f.
            int temp = ColorUtil.getWarmColor(intColor / 100f);
            String hexRGB = ColorUtil.intColorToHexRGB(temp);
            ((ColorHolder) holder).colorView.setCircleBackGroundColor(Color.parseColor("#" + hexRGB));
        }
        initCheckBoxHookColor(((ColorHolder) holder).checkBox, intColor);
        ((ColorHolder) holder).checkBox.setChecked(intColor == currentColor);
        ((ColorHolder) holder).colorView.setOnClickListener(v -> {
            // Taps select only when a listener is set; without one the tick does not move.
            if (listener != null) {
                if (colorType == 0) {
                    // For colours, the value reported is the one the circle holds, read back from
                    // the view.
                    listener.onSelect(((ColorHolder) holder).colorView.getColor());
                    setCurrentColor(((ColorHolder) holder).colorView.getColor());
                } else {
                    // position is captured at bind time. setCurrentColor rebinds every row, which
                    // renews each row's click listener.
                    listener.onSelect(items.get(position));
                    setCurrentColor(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ColorHolder extends RecyclerView.ViewHolder {
        CircleView colorView;
        CheckBox checkBox;

        public ColorHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
            checkBox = itemView.findViewById(R.id.cb_color);
        }
    }

    public void setListener(OnItemColorSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentColor(int mCurrentColor) {
        currentColor = mCurrentColor;
        // Rebinds every row. If the list holds the same value twice, both rows are ticked.
        notifyDataSetChanged();
    }

    /**
     * 根据颜色亮度为CheckBox选择黑色或白色的勾选背景
     *
     * @param checkBox  对应的CheckBox对象
     * @param mainColor 用于计算亮度的颜色
     */
    private void initCheckBoxHookColor(CheckBox checkBox, int mainColor) {
        // calculateLuminance returns a value from 0 to 1. White gives 1.0 and a black hook; pure
        // blue gives about 0.07 and a white hook.
        if (ColorUtils.calculateLuminance(mainColor) >= 0.5) {
            checkBox.setBackgroundResource(R.drawable.selector_for_color_choose_black);
        } else {
            checkBox.setBackgroundResource(R.drawable.selector_for_color_choose_white);
        }
    }

    public interface OnItemColorSelectListener {
        void onSelect(int color);
    }
}
