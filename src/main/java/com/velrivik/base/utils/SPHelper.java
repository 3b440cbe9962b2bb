/*
 * Stores small app settings in one private SharedPreferences file, read and written through static
 * methods. Each call fetches the file from BaseApplication.baseApp, so that field must be set
 * before first use. put and the typed getters work on any key, while the named pairs further down
 * wrap fixed keys. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.velrivik.base.BaseApplication;

import java.util.Map;

public class SPHelper {

    /**
     * Every method reads and writes this one file, so renaming it leaves earlier values behind in
     * the old file.
     */
    private static final String SP_NAME = "shared_data";

    private static SharedPreferences getSp() {
        return BaseApplication.baseApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Picks the editor method by runtime type and stores any other type as its toString. For
     * example, a Double 1.5 becomes the String "1.5", which must then be read with getString,
     * because getFloat on it throws ClassCastException. A null value reaches toString and throws
     * NullPointerException.
     */
    public static void put(@NonNull String key, @NonNull Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        editor.apply();
    }

    public static int getInt(@NonNull String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    /**
     * defValue is an int widened to long, so a default outside the int range cannot be given.
     */
    public static long getLong(@NonNull String key, int defValue) {
        return getSp().getLong(key, defValue);
    }

    public static String getString(@NonNull String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static boolean getBoolean(@NonNull String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static float getFloat(@NonNull String key, float defValue) {
        return getSp().getFloat(key, defValue);
    }

    public static void remove(@NonNull String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * Also wipes the fixed keys below, so afterwards isFirstLaunch reads true and isAgreePrivacy
     * reads false again.
     */
    public static void clear() {
        getSp().edit().clear().apply();
    }

    public static boolean contains(@NonNull String key) {
        return getSp().contains(key);
    }

    public static Map<String, ?> getAll() {
        return getSp().getAll();
    }

    private final static String SP_KEY_FOR_FIRST_LAUNCH = "com.velrivik.bridedex.app.SP_KEY_FOR_FIRST_LAUNCH";
    private final static String SP_KEY_FOR_AGREE_PRIVACY = "com.velrivik.bridedex.app.SP_KEY_FOR_AGREE_PRIVACY";
    private final static String SP_KEY_FOR_ACCOUNT = "com.velrivik.bridedex.app.SP_KEY_FOR_ACCOUNT";
    private final static String SP_KEY_FOR_NEW_DEVICE_UID = "com.velrivik.bridedex.app.SP_KEY_FOR_NEW_DEVICE_UID";
    private final static String SP_KEY_FOR_IS_GRID_LAYOUT = "com.velrivik.bridedex.app.SP_KEY_FOR_IS_GRID_LAYOUT";

    public static boolean isFirstLaunch() {
        // Defaults to true, so a key that was never written counts as a first launch until
        // setFirstLaunch(false) is saved.
        return getSp().getBoolean(SP_KEY_FOR_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        getSp().edit().putBoolean(SP_KEY_FOR_FIRST_LAUNCH, firstLaunch).apply();
    }

    public static boolean isAgreePrivacy() {
        return getSp().getBoolean(SP_KEY_FOR_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(boolean agreePrivacy) {
        getSp().edit().putBoolean(SP_KEY_FOR_AGREE_PRIVACY, agreePrivacy).apply();
    }

    public static String getAccount() {
        return getSp().getString(SP_KEY_FOR_ACCOUNT, "");
    }

    public static void setAccount(String account) {
        getSp().edit().putString(SP_KEY_FOR_ACCOUNT, account).apply();
    }

    public static String getDeviceUid() {
        return getSp().getString(SP_KEY_FOR_NEW_DEVICE_UID, "");
    }

    public static void setDeviceUid(String deviceUid) {
        getSp().edit().putString(SP_KEY_FOR_NEW_DEVICE_UID, deviceUid).apply();
    }

    public static boolean getGridLayout() {
        return getSp().getBoolean(SP_KEY_FOR_IS_GRID_LAYOUT, false);
    }

    public static void setGridLayout(boolean isGrid) {
        getSp().edit().putBoolean(SP_KEY_FOR_IS_GRID_LAYOUT, isGrid).apply();
    }
}
