package com.velrivik.base.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose three steps do nothing, so a listener overrides only what it needs.
 */
public class CommonTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
