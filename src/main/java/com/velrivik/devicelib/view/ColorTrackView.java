/*
 * Concrete color segment that inflates layout_color_track_view, which holds a track image, a
 * selection icon and a brightness label. It implements the base class hooks by painting the
 * track's background, writing the brightness as a percentage and mirroring the checked state onto
 * the icon and label. An optional track_img attribute chooses the track drawable. A click flips
 * isChecked and notifies the listener, and setChecked in the base class reaches the same effect
 * through updateCheckView.
 */
package com.velrivik.devicelib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velrivik.base.utils.ColorUtil;
import com.velrivik.devicelib.R;

//TODO 修改为继承线性布局
public class ColorTrackView extends BaseColorSegmentView {
    private ImageView ivTrack, ivSelected;
    private TextView tvBrightness;

    private int trackImg;

    public ColorTrackView(Context context) {
        this(context, null);
    }


    public ColorTrackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorTrackView);
            // -1 marks that no track_img attribute was given, which init checks before replacing
            // the layout's image.
            trackImg = typedArray.getResourceId(R.styleable.ColorTrackView_track_img, -1);
            typedArray.recycle();
        }

        // The layout is inflated without attaching, so init can look up its children on rootView;
        // only then is it added as this view's single child.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_color_track_view, this, false);
        init(rootView);
        addView(rootView);
    }

    private void init(View rootView) {
        ivTrack = rootView.findViewById(R.id.iv_track);
        ivSelected = rootView.findViewById(R.id.iv_selected);
        tvBrightness = rootView.findViewById(R.id.tv_brightness);

        if (trackImg != -1)
            ivTrack.setImageResource(trackImg);

        // The click toggles the field directly instead of calling setChecked, repeating what
        // updateCheckView does: mirror the state to icon and label, then notify the listener.
        setOnClickListener((view) -> {
            isChecked = !isChecked;
            ivSelected.setSelected(isChecked);
            tvBrightness.setSelected(isChecked);
            if (onColorSegmentChangeListener != null) {
                onColorSegmentChangeListener.onCheckChange(ColorTrackView.this, isChecked);
            }
        });
    }


    /**
     * 设置滑条图片
     *
     * @param res 图片id
     */
    public void setTrackImg(int res) {
        ivTrack.setImageResource(res);
    }

    /**
     * 设置选择隐藏显示
     *
     * @param visible true 显示，false隐藏
     */
    public void setSelectIconVisible(boolean visible) {

        // INVISIBLE hides the icon but keeps its space, so the layout does not shift.
        ivSelected.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置亮度显示
     */
    public void setTvBrightnessVisible(boolean visible) {
        tvBrightness.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void updateSegmentColor(int strColor) {
        Log.i("TrackLog", strColor + " updateSegmentColor "+ ColorUtil.intColorToHexRGB(strColor));
        Log.i("TrackLog","ff0000 == " + Color.parseColor("#ff0000"));
        // Paints the track's background, which shows behind the track image set from track_img or
        // setTrackImg.
        ivTrack.setBackgroundColor(strColor);
    }


    @Override
    protected void updateBrightnessText(int brightness) {
        // A brightness of 75, for example, is shown as "75%".
        tvBrightness.setText(brightness + "%");
    }

    @Override
    protected void updateCheckView(boolean checked) {
        ivSelected.setSelected(checked);
        tvBrightness.setSelected(checked);
        if (onColorSegmentChangeListener != null) {
            onColorSegmentChangeListener.onCheckChange(ColorTrackView.this, checked);
        }
    }

    @Override
    protected void initDefaultOffColor() {
        // Called from the base three-argument constructor before this class's fields exist, so it
        // reads only the context's color resource.
        defaultOffColor = ContextCompat.getColor(getContext(), R.color.color_segment_off_color);
    }



}
