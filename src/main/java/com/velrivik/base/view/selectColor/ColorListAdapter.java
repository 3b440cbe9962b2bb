/*
 * Shows one group of colour swatches in a RecyclerView, each a CircleView with a CheckBox hook
 * that is checked when the item equals currentColor. Items are either colour ints (colorType 0) or
 * numbers turned into colours through ColorUtil.getWarmColor. A tap reports a colour to the
 * listener and then makes it current, which rebinds every item so the check mark moves.
 */
package com.velrivik.base.view.selectColor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.utils.ColorUtil;
import com.velrivik.base.view.CircleView;

import java.util.ArrayList;
import java.util.List;

class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<Integer> items = new ArrayList<>();
    private OnItemColorSelectListener listener;
    /**
     * 0: items are colour ints; any other value: items are divided by 100 and converted with
     * getWarmColor, e.g. 5600 becomes 56.0f.
     */
    private int colorType=0;
    /**
     * Starts at 0, so an item equal to 0 is checked until setCurrentColor is called.
     */
    private int currentColor; //当前颜色

    public ColorListAdapter(Context context, List<Integer> items,int colorType){
        // Keeps the caller's list rather than a copy, so its changes show after a notify call.
        this.items = items;
        this.context = context;
        this.colorType=colorType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return new ColorHolder(layoutInflater.inflate(R.layout.dialog_color_list_content,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemColor=items.get(position);
        // In both branches the colour passes through intColorToHexRGB and Color.parseColor before
        // reaching the CircleView.
        if(colorType==0){
            ((ColorHolder) holder).colorView.setCircleBackGroundColor(Color.parseColor("#"+ColorUtil.intColorToHexRGB(itemColor)));
        }else{
            ((ColorHolder) holder).colorView.setCircleBackGroundColor(Color.parseColor("#"+ColorUtil.intColorToHexRGB(ColorUtil.getWarmColor(((float) itemColor)/100))));
        }
        // Hook contrast and the checked test both use the raw item value as passed in.
        initCheckBoxHookColor(((ColorHolder) holder).checkBox,itemColor);
        // Both states are set because holders are recycled and may still show a previous item's
        // check.
        if(itemColor==currentColor){
            ((ColorHolder) holder).checkBox.setChecked(true);
        }else{
            ((ColorHolder) holder).checkBox.setChecked(false);
        }
        ((ColorHolder) holder).colorView.setOnClickListener(v -> {
            // With no listener a tap does nothing, not even update currentColor.
            if(listener!=null){
                // RGB mode reports the colour held by the CircleView; the other mode reports the
                // raw item value, which is what the checked test compares.
                if(colorType==0){
                    listener.onSelect(((ColorHolder) holder).colorView.getColor());
                    setCurrentColor(((ColorHolder) holder).colorView.getColor());
                }else{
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

    public void setListener(OnItemColorSelectListener listener) {
        this.listener = listener;
    }

    private class ColorHolder extends RecyclerView.ViewHolder{

        CircleView colorView;
        CheckBox checkBox;
        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            colorView=itemView.findViewById(R.id.color);
            checkBox=itemView.findViewById(R.id.cb_color);
        }
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
        // A full rebind, since the previously checked swatch may be anywhere in the list.
        notifyDataSetChanged();
    }

    private void initCheckBoxHookColor(CheckBox checkBox,int bgColor){
        // 根据颜色亮度选择黑色或白色的勾选背景
        double bgLuminance = ColorUtils.calculateLuminance(bgColor);
        // calculateLuminance returns 0 to 1; at 0.5 or above the swatch counts as light and gets
        // the black hook, e.g. white (1.0) gets black, pure red (about 0.21) gets white.
        if (bgLuminance >= 0.5) {
            checkBox.setBackgroundResource(R.drawable.selector_for_color_choose_black);
        } else {
            checkBox.setBackgroundResource(R.drawable.selector_for_color_choose_white);
        }
    }

    public interface OnItemColorSelectListener{
        void onSelect(int color);
    }

}
