package com.velrivik.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

/**
 * A clickable span drawn without the link underline; bold draws its text in bold.
 */
public abstract class NoUnderLineSpan extends ClickableSpan {

    private final boolean bold;

    public NoUnderLineSpan(String text, boolean bold) {
        this.bold = bold;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(bold);
    }
}
