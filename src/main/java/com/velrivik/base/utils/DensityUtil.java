package com.velrivik.base.utils;

import android.content.Context;

/**
 * dp and sp to pixels, by the display metrics of the given context.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dip2fpx(context, dpValue) + 0.5f);
    }

    public static float dip2fpx(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
