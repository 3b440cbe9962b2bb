package com.velrivik.base.utils;

import android.content.Context;
import android.text.TextUtils;

public class TranslateUtils {

    /**
     * A name that is also the name of a string resource (a default name the cloud stores as a key)
     * is shown in the app language; any other text is returned as it is, and null as "".
     */
    public static String parseString(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int resId = context.getResources().getIdentifier(text, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : text;
    }
}
