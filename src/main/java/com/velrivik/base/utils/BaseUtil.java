package com.velrivik.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velrivik.lib.itv.Base64Util;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class BaseUtil {

    private static final Pattern BASE64 = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");

    /**
     * Height of the system status bar in pixels, 0 when the platform does not declare one.
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * The bitmap as JPEG, Base64 encoded without line breaks; null when it cannot be compressed.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
            return null;
        }
        return Base64Util.encodeToString(out.toByteArray());
    }

    /**
     * True for non-empty standard Base64 text whose length is a multiple of four.
     */
    public static boolean isBase64(String str) {
        return !TextUtils.isEmpty(str) && BASE64.matcher(str).matches();
    }
}
