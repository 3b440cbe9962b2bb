/*
 * Builds a text field for a login or registration screen. The constructor reads styled attributes
 * into fields, inflates R.layout.view_inputlayout and hands it to init, which applies those fields
 * to the inner EditText and wires up a clear icon and a password-visibility toggle. Length is
 * capped in one of two ways: by an InputFilter while typing, or, when isMaxLengthHint is set, by
 * truncating in afterTextChanged. The text watcher and the focus listener together decide whether
 * the clear icon shows. The watcher also resets right padding, which the overridden setPadding
 * sends to the EditText rather than to this container.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.velrivik.base.R;
import com.velrivik.base.utils.DensityUtil;
import com.velrivik.base.utils.TextViewUtils;

import java.lang.reflect.Field;

/**
 * @FileName: InputLayoutView
 * @Description: 用户登陆注册的输入框
 */

public class InputLayoutView extends RelativeLayout {
    /**
     * Public so callers can attach their own listeners or filters; init assigns it before any
     * other member uses it.
     */
    public EditText input;
    private TextInputLayout layoutInput;
    private ConstraintLayout llInputLayout;
    /**
     * 0 is a plain keyboard, 1 and 2 a number keyboard, 3 password and 4 text filtered character
     * by character; any other value leaves the layout's own input type. The text watcher also
     * reads it to choose the right padding.
     */
    private int inputType;
    private String iHint;
    private String iText;//默认输入内容
    /**
     * The -1 attribute default leaves the EditText's IME action unchanged; 0 maps to
     * IME_ACTION_NEXT and 1 to IME_ACTION_DONE.
     */
    private int imeOptions;//输入方式
    private float iTextSize;//字体大小
    private int iTextColor;
    private int iHintColor;
    /**
     * Read with a default of 150, and any value below 1 is reset to 150; setMaxLength can change
     * it later.
     */
    private int maxLength;//输入最大长度
    private boolean isMaxLengthHint;//为true时在文本变化后截断超长内容，否则用LengthFilter限制长度
    private int textCursorDrawable;//光标

    private Drawable deleteBackground;//删除背景
    private Drawable passwordBackground;//密码背景
    /**
     * When true, init simulates a click on the password toggle, so the field starts with its text
     * visible rather than masked.
     */
    private boolean iDefaultPWD;

    public InputLayoutView(Context context) {
        this(context, null);
    }

    public InputLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public InputLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Without attributes the fields keep their Java defaults (zero, false or null) instead of
        // the defaults passed to the getters below.
        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.InputLayoutView);
            inputType = tArray.getInt(R.styleable.InputLayoutView_inputType, 0);
            iHint = tArray.getString(R.styleable.InputLayoutView_iHint);
            iText = tArray.getString(R.styleable.InputLayoutView_iText);
            imeOptions = tArray.getInt(R.styleable.InputLayoutView_imeOptions, -1);
            iTextSize = tArray.getDimension(R.styleable
                    .InputLayoutView_iTextSize, DensityUtil.sp2px(context, 17));
            iTextColor = tArray.getColor(R.styleable
                    .InputLayoutView_iTextColor, getResources().getColor(R.color.color_text_normal));
            iHintColor = tArray.getColor(R.styleable
                    .InputLayoutView_iHintColor, getResources().getColor(R.color.color_text_hint));
            //最大输入字符
            maxLength = tArray.getInt(R.styleable
                    .InputLayoutView_iMaxLength, 150);
            isMaxLengthHint = tArray.getBoolean(R.styleable
                    .InputLayoutView_iMaxLengthHint, false);
            deleteBackground=tArray.getDrawable(R.styleable
                    .InputLayoutView_deleteBackground);
            passwordBackground=tArray.getDrawable(R.styleable
                    .InputLayoutView_passwordTogDrawable);
            iDefaultPWD=tArray.getBoolean(R.styleable
                    .InputLayoutView_iDefaultPWD, false);

            if (maxLength < 1) {
                maxLength = 150;
            }
            tArray.recycle();
        }
        // Inflated with attachToRoot false so init can configure it before addView makes it this
        // layout's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_inputlayout, this, false);
        init(view);
        addView(view);
    }

    /**
     * Password visibility state for the toggle, false meaning masked; each toggle click flips it.
     */
    private boolean isShow;

    private void init(View view) {
        input = view.findViewById(R.id.et_input);
        layoutInput = view.findViewById(R.id.layout_input_password);
        llInputLayout=view.findViewById(R.id.input_layout_ll);

        ImageView ivDelete = view.findViewById(R.id.iv_delete);
        ImageView ivPwd = view.findViewById(R.id.iv_password);

        // The hint goes on the TextInputLayout, not the EditText, and setHint below targets the
        // same view.
        layoutInput.setHint(iHint);
        input.setHintTextColor(iHintColor);
        input.setTextColor(iTextColor);
        // With isMaxLengthHint false the cap is enforced as text is typed or pasted; with it true
        // no filter is set here and the watcher truncates afterwards.
        if (!isMaxLengthHint){
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {

            }});
        }
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
        if (deleteBackground!=null)
            ivDelete.setBackground(deleteBackground);
        if (passwordBackground!=null) {
            ivPwd.setBackground(passwordBackground);
            ivPwd.setSelected(true);
        }

        //光标
        if (textCursorDrawable != 0) {
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(input, textCursorDrawable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        switch (inputType) {

            case 0://普通键盘
                break;
            case 1://数字键盘
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2://数字键盘
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3://密码输入
                // Class TEXT plus the password variation tells the keyboard this is a password,
                // and the transformation method does the masking; the toggle icon is made visible
                // only in this mode.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivPwd.setVisibility(VISIBLE);
                //强制禁止使用复制/粘贴
                input.setLongClickable(false);
                break;

            // setFilters replaces the whole array, so this drops the filter set above and installs
            // its own LengthFilter even when isMaxLengthHint is true.
            case 4:
                //逐字符校验，不合法的输入被丢弃
                input.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxLength)
                        , new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Each inserted character from start to end is checked. If any one fails,
                        // returning an empty string discards the whole inserted chunk, so pasting
                        // ten characters with one rejected inserts none. Returning null keeps the
                        // input unchanged.
                        for (int i = start; i < end; i++) {
                            if (!TextViewUtils.checkLegalCharacters(Character.toString(source.charAt(i)), "`~!@#$%^&*()_-+={}[]:;\"'\\|<>,.?/", false)) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
                });
                break;
        }

        if (imeOptions == 0) {
            input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (imeOptions == 1) {
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Set after the filters and input type so the initial text is capped and masked like typed
        // text, and before the listeners below are added, so it does not run the watcher.
        input.setText(iText);

        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher, which hides the delete icon because the length is
                // then zero.
                input.setText("");
            }
        });

        ivPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: on the first click isShow is false, so the field switches to
                // HideReturnsTransformationMethod and the text shows, the icon is marked selected
                // and isShow becomes true; the next click masks the text again.
                if (isShow) {
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPwd.setSelected(false);
                } else {
                    input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPwd.setSelected(true);
                }
                // Changing the transformation method can move the caret, so it is put back at the
                // end of the text.
                input.setSelection(input.length());
                isShow = !isShow;

            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear icon only while there is text and the field has focus; the focus
                // listener applies the same rule when focus changes.
                if (editable.length() > 0 && input.hasFocus())
                    ivDelete.setVisibility(VISIBLE);
                else
                    ivDelete.setVisibility(INVISIBLE);

                // This calls the overridden setPadding, so the right padding lands on the
                // EditText; password mode gets 88dp instead of 44dp, matching the extra toggle
                // icon shown there.
                if (inputType == 3) {
                    setPadding(0, 0, DensityUtil.dip2px(getContext(), 88), 0);
                } else {
                    setPadding(0, 0, DensityUtil.dip2px(getContext(), 44), 0);
                }

                if (isMaxLengthHint) {
                    // Example: with maxLength 150, a paste that makes 160 characters keeps the
                    // first 150 and puts the caret at 150. The setText call re-enters this
                    // watcher, but the length then equals maxLength, so it stops there.
                    if (editable.length() > maxLength) {//不能超过最大长度
                        input.setText(editable.toString().substring(0, maxLength));
                        input.setSelection(maxLength);
                    }
                }
            }
        });

        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (input.getText().length() > 0 && b) {
                    ivDelete.setVisibility(VISIBLE);
                } else {
                    ivDelete.setVisibility(INVISIBLE);
                }
            }
        });
        // Runs after the click listener is set so that performClick reaches it; starting from
        // isShow false, it leaves the text visible.
        if (iDefaultPWD){
            ivPwd.performClick();
        }
    }


    public String getText() {
        return input.getText().toString();
    }

    public void setText(String text) {
        input.setText(text);
    }

    public void setText(int text) {
        // Takes a string resource id, not a number to display.
        input.setText(text);
    }

    public void setHint(String text) {
        layoutInput.setHint(text);
    }

    public void setTextSize(float size) {
        // The size is in pixels, matching the COMPLEX_UNIT_PX used for the attribute value.
        this.iTextSize = size;
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int textColor) {
        this.iTextColor = textColor;
        input.setTextColor(iTextColor);
    }

    public void setHintTextColor(int hintColor) {
        this.iHintColor = hintColor;
        input.setHintTextColor(iHintColor);
    }

    public EditText getInput() {
        return input;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Redirects padding to the inner EditText instead of this RelativeLayout, so the container
        // itself gets no padding from this call.
        input.setPadding(left, top, right, bottom);
    }

    public void setEnable(boolean enable) {
        input.setEnabled(enable);
    }

    public void focus(){
        input.requestFocus();
    }

    /**
     * 设置输入框最大字符
     * @param maxLength
     */
    public void setMaxLength(int maxLength){
        // Only existing LengthFilter entries are swapped, and other filters keep their order. If
        // none is present, as when isMaxLengthHint is true outside mode 4, only the field changes,
        // and the watcher's truncation then uses it.
        this.maxLength=maxLength;
        InputFilter[] filters = input.getFilters();
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) {
                filters[i] = new InputFilter.LengthFilter(maxLength);
            }
        }
        input.setFilters(filters);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal pass, each child is measured again with this view's own incoming specs,
        // so the inflated layout gets the same constraints as the container.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // 把获得的宽和高传入到子view进行测量
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
