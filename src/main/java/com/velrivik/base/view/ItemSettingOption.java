/*
 * Builds one row of a settings list: a left icon and label, an optional middle text, one
 * right-hand widget chosen by rightType and an optional underline. The right-hand widget can be
 * text, an image, a switch, text without an arrow, or a two-option radio group. The constructor
 * reads styled attributes into fields, inflates R.layout.layout_item_setting_option and passes it
 * to init. init looks up the child views and applies only the attributes that were given, treating
 * null or -1 as not set. After that, the public setters and getters act on the child views
 * directly and never update the stored fields.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.utils.DensityUtil;

public class ItemSettingOption extends RelativeLayout {

    private TextView tvLeft;
    private TextView tvRight;
    private ImageView ivIcon;
    private TextView tvMid;
    private ImageView ivRight;
    private ImageView arrow;
    private SwitchCompat switchRight;
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private View underline;

    /**
     * These empty defaults last only when there are no attributes; getString returns null for a
     * missing attribute, which is why init checks each of these for null.
     */
    private String rightText = "";
    private String leftText = "";
    private String mid_text = "";
    private String optionOneText = "";
    private String optionTwoText = "";

    /**
     * -1 marks each numeric attribute as unset, and init skips any that still hold it. The color
     * fields hold color resource ids, which init resolves, not color values.
     */
    private float leftTextMarginLeft = -1;
    private float iconWidth = -1;
    private float leftTextSize = -1;
    private float rightTextSize = -1;
    private int iconRes = -1;
    private int leftTextColor = -1;
    private int rightTextColor = -1;
    private int rightImageRes = -1;
    /**
     * Selects which right-hand view init shows; a value outside the constants below leaves every
     * right-hand view as the layout declares it.
     */
    private int rightType = RIGHT_TYPE_TEXT;

    public static final int RIGHT_TYPE_TEXT = 0;
    public static final int RIGHT_TYPE_IMAGE = 1;
    public static final int RIGHT_TYPE_SWITCH = 2;
    public static final int RIGHT_TYPE_TEXT_NO_ARROW = 3;
    public static final int RIGHT_TYPE_RADIO_GROUP = 4;

    private boolean showUnderline = false;

    public ItemSettingOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingOption);
            rightText = tArray.getString(R.styleable.ItemSettingOption_right_text);
            leftText = tArray.getString(R.styleable.ItemSettingOption_left_text);
            mid_text = tArray.getString(R.styleable.ItemSettingOption_mid_text);
            iconRes = tArray.getResourceId(R.styleable.ItemSettingOption_icon, -1);
            // getResourceId returns the -1 default when the attribute is a literal color rather
            // than a reference, so such a color is ignored.
            leftTextColor = tArray.getResourceId(R.styleable.ItemSettingOption_left_text_color, -1);
            rightTextColor = tArray.getResourceId(R.styleable.ItemSettingOption_right_text_color, -1);
            rightImageRes = tArray.getResourceId(R.styleable.ItemSettingOption_right_image_res, -1);
            leftTextMarginLeft = tArray.getDimension(R.styleable.ItemSettingOption_left_text_margin_left, -1);
            // Pixel sizes come back as ints but are stored in floats, so an unset -1 still
            // compares equal to -1 in init.
            rightTextSize = tArray.getDimensionPixelSize(R.styleable.ItemSettingOption_right_text_size, -1);
            leftTextSize = tArray.getDimensionPixelSize(R.styleable.ItemSettingOption_left_text_size, -1);
            iconWidth = tArray.getDimension(R.styleable.ItemSettingOption_icon_width, -1);
            rightType = tArray.getInt(R.styleable.ItemSettingOption_right_type, RIGHT_TYPE_TEXT);
            optionOneText = tArray.getString(R.styleable.ItemSettingOption_option_one_text);
            optionTwoText = tArray.getString(R.styleable.ItemSettingOption_option_two_text);
            showUnderline = tArray.getBoolean(R.styleable.ItemSettingOption_show_underline, false);
            tArray.recycle();
        }
        // Inflated unattached so init can configure the children before addView adds the row.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_setting_option, this, false);
        init(view);
        addView(view);
    }

    public ItemSettingOption(Context context) {
        this(context, null);
    }

    public ItemSettingOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init(View view) {
        tvLeft = view.findViewById(R.id.tv_left);
        tvRight = view.findViewById(R.id.tv_right);
        ivIcon = view.findViewById(R.id.iv_icon);
        tvMid = view.findViewById(R.id.tv_mid);
        ivRight = view.findViewById(R.id.iv_right);
        switchRight = view.findViewById(R.id.switch_right);
        arrow = view.findViewById(R.id.arrow);
        underline = view.findViewById(R.id.underline);
        radioGroup = view.findViewById(R.id.radio_group);
        radioButton1 = view.findViewById(R.id.radio_button_1);
        radioButton2 = view.findViewById(R.id.radio_button_2);


        // Each text is applied only when its attribute was present; otherwise the layout's own
        // text stays.
        if (leftText != null) {
            setLeftText(leftText);
        }

        if (rightText != null) {
            setRightText(rightText);
        }

        if (mid_text != null) {
            setMidText(mid_text);
        }

        if (leftTextColor != -1) {
            // The stored resource id is resolved to a color int through ContextCompat before it
            // reaches the TextView.
            setLeftTextColor(ContextCompat.getColor(getContext(), leftTextColor));
        }

        if (rightTextColor != -1) {
            setRightTextColor(ContextCompat.getColor(getContext(), rightTextColor));
        }

        if (optionOneText != null) {
            radioButton1.setText(optionOneText);
        }

        if (optionTwoText != null) {
            radioButton2.setText(optionTwoText);
        }

        if (iconRes != -1) {
            // icon_width sets both width and height, so the icon stays square; for example, 24dp
            // gives a 24dp by 24dp box.
            if (iconWidth != -1){
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) ivIcon.getLayoutParams();
                param.width = (int) iconWidth;
                param.height = (int) iconWidth;
                ivIcon.setLayoutParams(param);
            }
            setIconResource(iconRes);
        }else {
            // With no icon, the icon is removed and the left label gets a 16dp left margin; a
            // left_text_margin_left attribute overrides this because it is applied later.
            ivIcon.setVisibility(GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvLeft.getLayoutParams();
            params.leftMargin = DensityUtil.dip2px(getContext(), 16);
            tvLeft.setLayoutParams(params);
        }


        // Each case sets the visibility of the right text, image, switch and radio group. The
        // arrow is hidden only for the switch, text-without-arrow and radio-group types; otherwise
        // it keeps its layout state.
        switch (rightType) {
            case RIGHT_TYPE_TEXT: {
                tvRight.setVisibility(VISIBLE);
                ivRight.setVisibility(GONE);
                switchRight.setVisibility(GONE);
                radioGroup.setVisibility(GONE);
                break;
            }
            case RIGHT_TYPE_IMAGE: {
                tvRight.setVisibility(GONE);
                ivRight.setVisibility(VISIBLE);
                switchRight.setVisibility(GONE);
                radioGroup.setVisibility(GONE);
                break;
            }
            case RIGHT_TYPE_SWITCH: {
                tvRight.setVisibility(GONE);
                ivRight.setVisibility(GONE);
                arrow.setVisibility(GONE);
                switchRight.setVisibility(VISIBLE);
                radioGroup.setVisibility(GONE);
                break;
            }
            case RIGHT_TYPE_TEXT_NO_ARROW: {
                tvRight.setVisibility(VISIBLE);
                ivRight.setVisibility(GONE);
                switchRight.setVisibility(GONE);
                arrow.setVisibility(GONE);
                radioGroup.setVisibility(GONE);
                // With the arrow gone, the right text gets a fixed 12dp right margin.
                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) tvRight.getLayoutParams();
                params1.rightMargin = DensityUtil.dip2px(getContext(), 12);
                tvRight.setLayoutParams(params1);
                break;
            }
            case RIGHT_TYPE_RADIO_GROUP: {
                tvRight.setVisibility(GONE);
                ivRight.setVisibility(GONE);
                arrow.setVisibility(GONE);
                switchRight.setVisibility(GONE);
                radioGroup.setVisibility(VISIBLE);
                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) tvRight.getLayoutParams();
                params1.rightMargin = DensityUtil.dip2px(getContext(), 12);
                tvRight.setLayoutParams(params1);
                break;
            }
        }


        // setRightImageRes also makes the image visible, so a right_image_res attribute shows the
        // image even when rightType hid it above.
        if (rightImageRes != -1) {
            setRightImageRes(rightImageRes);
        }

        if (leftTextMarginLeft != -1) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvLeft.getLayoutParams();
            params.leftMargin = (int) leftTextMarginLeft;
            tvLeft.setLayoutParams(params);
        }

        // The sizes were read as pixels, so they are applied with COMPLEX_UNIT_PX and are not
        // scaled a second time.
        if (leftTextSize != -1) {
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }

        if (rightTextSize != -1) {
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }

        // The default is false, so the divider stays hidden unless show_underline is set.
        if (showUnderline) {
            underline.setVisibility(VISIBLE);
        } else {
            underline.setVisibility(GONE);
        }
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public String getLeftText() {
        return tvLeft.getText().toString();
    }

    public void setLeftText(Spannable spannable) {
        // The Spannable overloads keep styling spans, which a plain String cannot carry.
        tvLeft.setText(spannable);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setRightText(Spannable spannable) {
        tvRight.setText(spannable);
    }

    public String getRightText() {
        return tvRight.getText().toString();
    }

    public void setMidText(String text) {
        tvMid.setText(text);
    }
    
    public String getMidText() {
        return tvMid.getText().toString();
    }

    public void setRightImageRes(int res) {
        // Forces the image visible whatever rightType chose; the same holds for the bitmap variant
        // below.
        ivRight.setImageResource(res);
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightImageBitmap(Bitmap res) {
        ivRight.setImageBitmap(res);
        ivRight.setVisibility(VISIBLE);
    }


    public void setIconResource(int res) {
        ivIcon.setImageResource(res);
    }

    public void setLeftTextColor(int textColor) {
        tvLeft.setTextColor(textColor);
    }

    public void setRightTextColor(int textColor) {
        tvRight.setTextColor(textColor);
    }

    public void setRightChecked(boolean isChecked) {
        // Updates the switch even when another right type has hidden it.
        switchRight.setChecked(isChecked);
    }

    public Boolean getRightChecked() {
        // Boxes the switch's primitive state, so the result is never null.
        return switchRight.isChecked();
    }

    public ImageView getRightImageView() {
        return ivRight;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The listener sees user toggles, and also calls to setRightChecked that change the state.
        switchRight.setOnCheckedChangeListener(listener);
    }

    public void setRightSwitchClickAble(boolean isClickAble) {
        // Turning clicks off stops the user from toggling the switch, while setRightChecked can
        // still change it.
        switchRight.setClickable(isClickAble);
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public RadioButton getRadioButtonRight() {
        // Returns the button labelled by option_one_text.
        return radioButton1;
    }


    public RadioButton getRadioButtonLeft() {
        // Returns the button labelled by option_two_text.
        return radioButton2;
    }
}
