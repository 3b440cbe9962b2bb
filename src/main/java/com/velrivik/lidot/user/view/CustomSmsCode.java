package com.velrivik.lidot.user.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivik.lidot.user.R;

/**
 * SMS code input: a six-digit field and a send button that counts down 60 s after a code was sent.
 * Tapping the button asks the listener to send a code; the sixth digit calls the complete callback.
 */
public class CustomSmsCode extends LinearLayout {

    private static final int CODE_LENGTH = 6;
    private static final long COUNT_MILLIS = 60 * 1000L;

    private final EditText etSmsCode;
    private final TextView tvSendSmsCode;
    private CountDownTimer mTimer;
    private OnSendSmsCodeListener mOnSendSmsCodeListener;
    private OnCompleteCallback mOnCompleteCallback;

    public interface OnSendSmsCodeListener {
        void onSend();
    }

    public interface OnCompleteCallback {
        void onComplete();
    }

    public CustomSmsCode(Context context) {
        this(context, null);
    }

    public CustomSmsCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_view_custom_sms_code, this, true);
        etSmsCode = findViewById(R.id.et_sms_code);
        tvSendSmsCode = findViewById(R.id.tv_send_sms_code);
        tvSendSmsCode.setOnClickListener(v -> {
            if (mOnSendSmsCodeListener != null) {
                mOnSendSmsCodeListener.onSend();
            }
        });
        etSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH && mOnCompleteCallback != null) {
                    mOnCompleteCallback.onComplete();
                }
            }
        });
    }

    public void setOnSendSmsCodeListener(OnSendSmsCodeListener listener) {
        mOnSendSmsCodeListener = listener;
    }

    public void setOnCompleteCallback(OnCompleteCallback callback) {
        mOnCompleteCallback = callback;
    }

    public String getPhoneCode() {
        return etSmsCode.getText().toString();
    }

    public boolean isCountDown() {
        return mTimer != null;
    }

    /**
     * Starts the 60 s countdown; the send button stays disabled until it ends or finishCount is
     * called.
     */
    public void startCount() {
        finishCount(true);
        tvSendSmsCode.setEnabled(false);
        mTimer = new CountDownTimer(COUNT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSendSmsCode.setText(getContext().getString(R.string.user_sms_code_count_down, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTimer = null;
                tvSendSmsCode.setEnabled(true);
                tvSendSmsCode.setText(R.string.user_sms_code_resend);
            }
        }.start();
    }

    /**
     * Stops the countdown and enables the send button again: it reads "resend" when finish is true,
     * "get code" when false.
     */
    public void finishCount(boolean finish) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        tvSendSmsCode.setEnabled(true);
        tvSendSmsCode.setText(finish ? R.string.user_sms_code_resend : R.string.user_sms_code_get);
    }
}
