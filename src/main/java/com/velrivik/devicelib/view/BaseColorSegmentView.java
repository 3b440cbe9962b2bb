/*
 * Abstract RelativeLayout base for a color segment that keeps one color in two forms: a hex string
 * with brightness applied (currentColor) and an int without brightness, alongside a 0 to 100
 * brightness. The public setters recompute these fields through ColorUtil and ColorUtils. They
 * then hand results to a subclass through the abstract hooks that paint the segment, write the
 * brightness label and show the checked state. A color int of zero means the light is off, and the
 * segment is then painted with defaultOffColor.
 */
package com.velrivik.devicelib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrivik.base.utils.ColorUtil;
import com.velrivik.base.utils.ColorUtils;

public abstract class BaseColorSegmentView extends RelativeLayout {
    // 当前的View和颜色
    //是否选中
    protected boolean isChecked = false;
    //颜色-包含亮度
    protected String currentColor = "#00000000";
    //颜色-不包含亮度
    protected int colorWithoutBrightness = 0;

    /**
     * Held for subclasses, which decide when to call it; ColorTrackView notifies onCheckChange
     * from its click handler and from updateCheckView.
     */
    protected OnColorSegmentChangeListener onColorSegmentChangeListener;

    // 亮度 0 ~ 100
    public int brightness = 100;

    // 关闭时的颜色值
    protected int defaultOffColor = Color.parseColor("#e6e6e6");


    /**
     * Unlike the three-argument constructor, this one does not call initDefaultOffColor, so
     * defaultOffColor stays #e6e6e6 unless a subclass chains to the three-argument form.
     */
    public BaseColorSegmentView(Context context) {
        super(context);
    }

    public BaseColorSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BaseColorSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during the base constructor, before the subclass's own fields are initialized, so
        // an override may rely only on things such as getContext().
        initDefaultOffColor();

    }


    /**
     * 设置亮度
     *
     * @param brightness 亮度 0 ~ 100
     */
    public void setBrightness(int brightness) {
        Log.i("TrackLog", "setBrightness brightness == " + brightness);
        // While the off marker "#000000" is set, brightness changes are ignored entirely,
        // including the label update.
        if (!currentColor.equalsIgnoreCase("#000000")) {
            // Brightness is scaled to a fraction, for example 40 becomes 0.4f. Only currentColor
            // and the label change here, because updateSegmentColor is not called and the segment
            // keeps showing the color without brightness.
            int strColor = ColorUtil.rgbAndLightToHsv(colorWithoutBrightness, (float) brightness / 100.0f);
            currentColor = "#" + ColorUtils.INSTANCE.intColorToHexRGB(strColor);
            this.brightness = brightness;
            updateBrightnessText(brightness);
        }
    }

    /**
     * 设置基于HSV颜色，通过判断colorWithoutBrightness==0的位置来设置默认的值
     *
     * @param colorWithoutBrightness 颜色原值HSV不包含亮度
     */
    public void setColorWithoutBrightness(int colorWithoutBrightness) {
        // 这是就是基于颜色值来设置的，所以basic类型来设置回显的时候，只能用值来
        // 去除亮度
        this.colorWithoutBrightness = colorWithoutBrightness;

        Log.i("TrackLog", "colorWithoutBrightness == " + colorWithoutBrightness);
        // 设置原始颜色
        if (colorWithoutBrightness == 0) {
            // 灯光关闭
            brightness = 0;
            // Marks the segment as off, so a later setBrightness call is skipped until a non-zero
            // color is set.
            currentColor = "#000000";
            updateSegmentColor(defaultOffColor);
        } else {
            // 亮度默认100
            if (brightness == 0){
                // When coming back from off, brightness is restored to 100 so the recomputed color
                // is not forced to zero brightness.
                brightness = 100;
            }
            // 换算Hsv值
            int strColor = ColorUtil.rgbAndLightToHsv(colorWithoutBrightness, (float) brightness / 100.0f);
            currentColor = "#" + ColorUtils.INSTANCE.intColorToHexRGB(strColor);
            // The segment is painted with the color without brightness; only currentColor carries
            // the brightness.
            updateSegmentColor(Color.parseColor("#" + ColorUtil.intColorToHexRGB(ColorUtils.INSTANCE.getRgbColor(colorWithoutBrightness))));
        }
    }

    /**
     * 设置颜色设备发回的-value里面计算的包含亮度
     *
     * @param color 包含亮度
     */
    public void setColorWithBrightness(int color) {
        Log.i("TrackLog", "setColorWithBrightness color == " + color);
        // 保持颜色原汁原味
        currentColor = "#" + ColorUtils.INSTANCE.intColorToHexRGB(color);
        // Brightness is derived from the incoming color, not taken from the current field.
        brightness = ColorUtils.INSTANCE.getRgbBrightness(color);
        Log.i("TrackLog", "setColorWithBrightness brightness == " + brightness);
        // 去亮度的颜色值
        // TODO 目前只判断输入的亮度是否为100
        if (brightness == 100) {
            // At full brightness the incoming color is already the color without brightness;
            // otherwise ColorUtils.getRgbColor removes the brightness from it.
            colorWithoutBrightness = color;
        } else {
            colorWithoutBrightness = ColorUtils.INSTANCE.getRgbColor(color);
        }
        Log.i("TrackLog", "setColorWithBrightness colorWithoutBrightness == " + colorWithoutBrightness);
        // A zero color paints the off color, but the brightness label below is still updated with
        // the derived value.
        if (color == 0) {
            // 灯光关闭
            updateSegmentColor(defaultOffColor);
        } else {
            // 换算Hsv值
            updateSegmentColor(Color.parseColor("#" + ColorUtil.intColorToHexRGB(ColorUtils.INSTANCE.getRgbColor(color))));
        }
        updateBrightnessText(brightness);
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        // The flag is set before updateCheckView so the subclass hook and any listener it calls
        // see the new state.
        isChecked = checked;
        updateCheckView(isChecked);
    }

    public void setOnColorSegmentChangeListener(OnColorSegmentChangeListener onColorSegmentChangeListener) {
        this.onColorSegmentChangeListener = onColorSegmentChangeListener;
    }

    protected abstract void updateSegmentColor(int strColor);

    protected abstract void updateBrightnessText(int brightness);

    protected abstract void updateCheckView(boolean checked);

    protected abstract void initDefaultOffColor();


    public String getCurrentColor() {
        return currentColor;
    }

    public int getColorWithoutBrightness() {
        return colorWithoutBrightness;
    }

    public String getWithoutBrightnessColor() {
        // 判断是否为关闭
        if (colorWithoutBrightness == 0) {
            // Returns the literal string "Null", not a null reference, when the segment is off.
            return "Null";
        }
        return "#" + ColorUtils.INSTANCE.intColorToHexRGB(colorWithoutBrightness);
    }

    public interface OnColorSegmentChangeListener {
        void onCheckChange(View view, Boolean isCheck);

        void onBrightnessChange(View view, int brightness); // brightness 亮度 0 ~ 100
    }

}
