/*
 * Static helpers for TextView work: setting compound drawables from resource ids, checking a text
 * against a set of banned characters, building alpha and vertical translate animations that keep
 * their end state, and colouring keywords in a SpannableString. Each method stands alone, and none
 * keeps state between calls.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TextViewUtils {

    /**
     * Sets the four compound drawables of textView; a resource id of 0 or below clears that side.
     */
    public static void setTextViewDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        if (textView == null) {
            return;
        }
        // One call sets all four sides, so a side passed as 0 is cleared rather than left as it
        // was.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable(context, left), drawable(context, top),
                drawable(context, right), drawable(context, bottom));
    }

    private static Drawable drawable(Context context, int resId) {
        // An id of 0 or below never reaches getDrawable; the null it returns instead clears that
        // side.
        return resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
    }

    /**
     * True when text holds no character of illegal; with allowEmpty false an empty text fails too.
     */
    public static boolean checkLegalCharacters(String text, String illegal, boolean allowEmpty) {
        // A null or empty text returns at once, so illegal is not read in that case.
        if (text == null || text.isEmpty()) {
            return allowEmpty;
        }
        for (int i = 0; i < text.length(); i++) {
            // Each character is looked up in illegal; for example, text "a/b" with illegal "/?"
            // returns false at the slash.
            if (illegal.indexOf(text.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static Animation getAlphaAnimation(float from, float to, long duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        // setFillAfter keeps the final alpha once the animation ends, so a fade to 0 leaves the
        // view invisible instead of snapping back.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Moves vertically by fractions of the view's own height, e.g. -1 to 0 slides in from above.
     */
    public static Animation getTranslateAnimation(float fromY, float toY, long duration, Interpolator interpolator) {
        // X stays at 0 at both ends; Y is relative to the view itself, so fromY 0 to toY 1 moves
        // the view down by exactly one view height.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Colours every occurrence of keywords[i] in text and attaches spans[i] to it (matched by
     * index); bold also sets those parts in bold.
     */
    public static SpannableString matcherSearchTitle(int color, String text, boolean bold, String[] keywords, ClickableSpan[] spans) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            if (keyword == null || keyword.isEmpty()) {
                continue;
            }
            // Matching is case-sensitive, and each search resumes after the end of the last match,
            // so overlaps are skipped: keyword "aa" in "aaa" marks only 0..2.
            int start = text.indexOf(keyword);
            while (start >= 0) {
                int end = start + keyword.length();
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (bold) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A spans array shorter than keywords, or a null entry, leaves that keyword
                // coloured but without an attached span.
                if (spans != null && i < spans.length && spans[i] != null) {
                    spannable.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = text.indexOf(keyword, end);
            }
        }
        return spannable;
    }
}
