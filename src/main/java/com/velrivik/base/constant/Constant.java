/*
 * Holds fixed string constants that other code reaches by field name, so each value is defined in
 * one place. Every field is a public static String, and most texts start with
 * "com.velrivik.bridedex." followed by an "app" or "base" segment and then the field's own name.
 * The field name and the string text are separate. Renaming a field leaves the text as it was,
 * while editing the text changes the value that every reader gets.
 */
package com.velrivik.base.constant;

public class Constant {
    /**
     * Each key's text repeats its field name after the "com.velrivik.bridedex.app." prefix. Two of
     * these keys only share text if their field names match; the firmware-time key below is the
     * exception.
     */
    public static final String SP_KEY_FOR_FIRST_LAUNCH = "com.velrivik.bridedex.app.SP_KEY_FOR_FIRST_LAUNCH";
    public static final String SP_KEY_FOR_AGREE_PRIVACY = "com.velrivik.bridedex.app.SP_KEY_FOR_AGREE_PRIVACY";
    public static final String SP_KEY_FOR_IS_GRID_LAYOUT = "com.velrivik.bridedex.app.SP_KEY_FOR_IS_GRID_LAYOUT";
    public static final String SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION = "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION";
    public static final String SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION = "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION";
    public static final String SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION = "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION";
    public static final String SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION = "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION";
    public static final String SP_KEY_FOR_TEMPERATURE_TEMP_F = "com.velrivik.bridedex.app.SP_KEY_FOR_TEMPERATURE_TEMP_F"; //展示摄氏度还是华氏度
    public static final String SP_KEY_FOR_ACCOUNT = "com.velrivik.bridedex.app.SP_KEY_FOR_ACCOUNT"; //登录账号
    public static final String SP_KEY_FOR_DEFAULT_SELECT_COUNTRY = "com.velrivik.bridedex.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY"; //默认选择的国家或地区
    /**
     * This key does not carry the "com.velrivik.bridedex.app." prefix the others use; keep the text
     * as is or the last prompt time already saved is lost.
     */
    public static final String SP_KEY_FOR_LAST_SHOW_UPDATE_FIRMWARE_TIME = "com.velrivik.bridedex.last_time_show_update_firmware_time"; //上一次展示固件升级提示的时间
    /**
     * These five names are spelled "SP_KET_", and their texts carry the same spelling. Correcting
     * only the field name keeps the old text, so name and text would no longer match.
     */
    public static final String SP_KET_FOR_SENSITIVITY = "com.velrivik.bridedex.app.SP_KET_FOR_SENSITIVITY"; //灯带设备的灵敏度
    public static final String SP_KET_FOR_MUSIC_MODE = "com.velrivik.bridedex.app.SP_KET_FOR_MUSIC_MODE"; //灯带音乐模式
    public static final String SP_KET_FOR_MUSIC_BRIGHTNESS = "com.velrivik.bridedex.app.SP_KET_FOR_MUSIC_BRIGHTNESS"; //灯带音乐模式的明亮度
    public static final String SP_KET_FOR_MUSIC_COLOR = "com.velrivik.bridedex.app.SP_KET_FOR_MUSIC_COLOR"; //灯带音乐模式的颜色
    public static final String SP_KET_FOR_AUTO_COLOR = "com.velrivik.bridedex.app.SP_KET_FOR_AUTO_COLOR"; //灯带音乐模式 自动 的颜色
    public static final String SP_KEY_FOR_NEW_DEVICE_UID = "com.velrivik.bridedex.app.SP_KEY_FOR_NEW_DEVICE_UID";

    /**
     * Unlike its neighbours, the name has no "KEY_FOR" part, but its text still uses the usual app
     * prefix.
     */
    public static final String SP_DOWNLOAD_PATH = "com.velrivik.bridedex.app.SP_DOWNLOAD_PATH";

    public static String KEY_FOR_WEB_PAGE_TITLE = "com.velrivik.bridedex.app.KEY_FOR_WEB_PAGE_TITLE";
    public static String KEY_FOR_WEB_PAGE_TITLE_HINT = "com.velrivik.bridedex.app.KEY_FOR_WEB_PAGE_TITLE_HINT";
    public static String KEY_FOR_WEB_PAGE_URL = "com.velrivik.bridedex.app.KEY_FOR_WEB_PAGE_URL";

    /**
     * An opaque 32-character identifier with no prefix. It is kept as literal text and is not
     * built from any other constant here.
     */
    public static final String SMART_MINI_PAD_PRODUCT_ID = "7fcce8ec12034b989ddc875529682507";

    /**
     * Although it is named like the TAG_FOR values below, its text carries the ".app." segment
     * rather than ".base.".
     */
    public static final String TAG_FOR_UPDATE_USER_INFO = "com.velrivik.bridedex.app.TAG_FOR_UPDATE_USER_INFO";

    /**
     * From here on, the texts use the "com.velrivik.bridedex.base." prefix. Event actions and
     * list-change tags share that prefix and differ only in their final segment.
     */
    public static String EVENT_ACTION_FOR_LOGIN_OUT = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_LOGIN_OUT";
    public static String EVENT_ACTION_FOR_BLE_CHANGE = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_BLE_CHANGE";
    public static final String TAG_FOR_ROOM_LIST_CHANGE = "com.velrivik.bridedex.base.TAG_FOR_ROOM_LIST_CHANGE";
    public static final String TAG_FOR_GROUP_LIST_CHANGE = "com.velrivik.bridedex.base.TAG_FOR_GROUP_LIST_CHANGE";
    public static final String TAG_FOR_DEVICE_LIST_CHANGE = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE";
    public static final String TAG_FOR_DEVICE_LIST_LAYOUT_CHANGE = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_LAYOUT_CHANGE";
    public static final String TAG_FOR_DEVICE_LIST_SORT = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_SORT";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SHOW = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_HIDE = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SELECT = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT";
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT";
    public static String EVENT_ACTION_FOR_DIY_EDIT = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_DIY_EDIT";
    /**
     * The "EIDT" spelling in these three names is repeated inside their texts. Both have to be
     * changed together for the name and the text to stay alike.
     */
    public static String EVENT_ACTION_FOR_HOLIDAY_EIDT = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_HOLIDAY_EIDT";
    public static String EVENT_ACTION_FOR_SCHEDULE_EIDT = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_SCHEDULE_EIDT";
    public static String EVENT_ACTION_FOR_GROUP_EIDT = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_GROUP_EIDT";
    public static String EVENT_ACTION_FOR_DEVICE_LOADING = "com.velrivik.bridedex.base.EVENT_ACTION_FOR_DEVICE_LOADING";

    public static final String TAG_FOR_FAMILY_LIST_CHANGE = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE";
    public static final String TAG_FOR_FAMILY_LOCATION_CHANGE = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LOCATION_CHANGE";
    public static final String TAG_FOR_NOT_FAMILY_PERMISSIONS = "com.velrivik.bridedex.base.TAG_FOR_NOT_FAMILY_PERMISSIONS";
    public static final String TAG_FOR_NEW_MESSAGE = "com.velrivik.bridedex.base.TAG_FOR_NEW_MESSAGE";
    public static final String TAG_FOR_NEW_REPAIR = "com.velrivik.bridedex.base.TAG_FOR_NEW_REPAIR";
    public static final String TAG_FOR_UNREAD_MESSAGE = "com.velrivik.bridedex.base.TAG_FOR_UNREAD_MESSAGE";
    /**
     * "CHN" is the three-letter ISO 3166-1 country code for China, not the two-letter form "CN".
     */
    public static final String COUNTY_CODE_CHINA = "CHN";
    /**
     * Six hex digits in RRGGBB order, with no "#" and no alpha. This is the same form that
     * ColorUtil.intColorToHexRGB returns and ColorUtil.usingWhiteOrBlackText reads.
     */
    public static final String COLOR_NULL = "000000";
}
