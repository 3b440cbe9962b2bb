package com.velrivik.lib.itv;

import android.util.Base64;

/**
 * Base64 text to bytes and back, without line breaks.
 */
public class Base64Util {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
