/*
 * A RelativeLayout that inflates a layout with text, a small icon and a background view, and
 * applies custom XML attributes to them. The three-argument constructor reads the attributes into
 * fields, init finds the child views and applies each value that is set, and the inflated view is
 * then added to this layout. setButtonText and setSmallIconRes can change the text and icon after
 * construction.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.utils.DensityUtil;

public class ImageAndTextButton extends RelativeLayout {

    private TextView tvText;
    /**
     * -1 marks an attribute as unset; text stays "" only when no AttributeSet is given, since a
     * missing button_text attribute makes getString return null.
     */
    private String text = "";
    private float textSize = -1;
    private int iconRes = -1;
    private int backgroundRes = -1;
    private int textColor = -1;
    private ImageView smallIcon;

    private View background;

    public ImageAndTextButton(Context context) {
        this(context, null);
    }

    public ImageAndTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageAndTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (attrs != null) {
            //读取自定义属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageAndTextButton);
            text = typedArray.getString(R.styleable.ImageAndTextButton_button_text);
            // With an AttributeSet, color and size always receive a value, falling back to
            // color_text_normal and DensityUtil.sp2px(context, 14).
            textColor = typedArray.getColor(R.styleable.ImageAndTextButton_button_text_color, ContextCompat.getColor(context, R.color.color_text_normal));
            textSize = typedArray.getDimension(R.styleable.ImageAndTextButton_button_text_size, DensityUtil.sp2px(context, 14));
            iconRes = typedArray.getResourceId(R.styleable.ImageAndTextButton_small_image_res, -1);
            backgroundRes = typedArray.getResourceId(R.styleable.ImageAndTextButton_background_res, -1);
            typedArray.recycle();
        }
        // Inflated against this view but not attached, so the root's layout parameters are built
        // for a RelativeLayout; addView below attaches it with them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_image_and_text_button, this, false);
        init(view);
        addView(view);
    }

    private void init(View view) {
        tvText = view.findViewById(R.id.tv_text);
        smallIcon = view.findViewById(R.id.small_icon);
        background = view.findViewById(R.id.background);
        //设置自定义属性
        if (text != null)
            setButtonText(text);
        if (iconRes != -1)
            setSmallIconRes(iconRes);
        if (textSize != -1)
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColor != -1)
            tvText.setTextColor(textColor);
        if (backgroundRes != -1)
            background.setBackgroundResource(backgroundRes);
    }

    public void setButtonText(String text) {
        tvText.setText(text);
    }

    public void setSmallIconRes(int iconRes) {
        smallIcon.setImageResource(iconRes);
    }

}
