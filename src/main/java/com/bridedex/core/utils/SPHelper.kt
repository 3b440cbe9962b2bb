/*
 * Keeps app settings in one private SharedPreferences file and reads them back. The file is opened
 * by init, and every other member goes through the sp field, so init must run first. The generic
 * put and the typed getters work with caller-chosen keys. The URL, language and phone-UUID
 * accessors use fixed keys. The companion's instance gives one shared helper, so one init call
 * serves the whole process.
 */
package com.bridedex.core.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class SPHelper {

    /**
     * Set only by init; reading any other member before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Picks the typed putter from the runtime type of obj; any other type is stored as its
     * toString text, so a Double 1.5 is saved as the string "1.5" and must be read back with
     * getString.
     */
    fun put(key: String?, obj: Any) {
        val editor: SharedPreferences.Editor = sp.edit()

        when (obj) {
            is String -> {
                editor.putString(key, obj)
            }
            is Int -> {
                editor.putInt(key, obj)
            }
            is Boolean -> {
                editor.putBoolean(key, obj)
            }
            is Float -> {
                editor.putFloat(key, obj)
            }
            is Long -> {
                editor.putLong(key, obj)
            }
            else -> {
                editor.putString(key, obj.toString())
            }
        }

        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the value but no write failure is reported.
        editor.apply()
    }

    fun getInt(key: String, defaultVal: Int): Int {
        return sp.getInt(key, defaultVal)
    }

    /**
     * The Int default is widened to Long, so a default of 5 comes back as 5L when the key is
     * absent.
     */
    fun getLong(key: String, defaultVal: Int): Long {
        return sp.getLong(key, defaultVal.toLong())
    }

    fun getString(key: String, defaultVal: String?): String? {
        return sp.getString(key, defaultVal)
    }

    fun getBoolean(key: String, defaultVal: Boolean): Boolean {
        return sp.getBoolean(key, defaultVal)
    }

    fun getFloat(key: String, defaultVal: Float): Float {
        return sp.getFloat(key, defaultVal)
    }

    fun remove(key: String?) {
        sp.edit().remove(key).apply()
    }

    fun clear() {
        sp.edit().clear().apply()
    }

    operator fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    val all: Map<String, *>
        get() = sp.all


    fun setDomainUrl(url: String) {
        sp.edit().putString("com.bridedex.core.SP_URL_DOMAIN", url).apply()
    }
    fun getDomainUrl(): String? {
        return sp.getString("com.bridedex.core.SP_URL_DOMAIN", null)
    }

    fun setUserUrl(url: String) {
        sp.edit().putString("com.bridedex.core.SP_URL_USER", url).apply()
    }
    fun getUserUrl(): String? {
        return sp.getString("com.bridedex.core.SP_URL_USER", null)
    }

    fun setDeviceUrl(url: String) {
        sp.edit().putString("com.bridedex.core.SP_URL_DEVICE", url).apply()
    }
    fun getDeviceUrl(): String? {
        return sp.getString("com.bridedex.core.SP_URL_DEVICE", null)
    }

    fun setMqttUrl(url: String) {
        sp.edit().putString("com.bridedex.core.SP_URL_MQTT", url).apply()
    }
    fun getMqttUrl(): String? {
        return sp.getString("com.bridedex.core.SP_URL_MQTT", null)
    }

    fun setCloudUrl(url: String) {
        sp.edit().putString("com.bridedex.core.SP_URL_CLOUD", url).apply()
    }
    fun getCloudUrl(): String? {
        return sp.getString("com.bridedex.core.SP_URL_CLOUD", null)
    }

    fun setLanguage(language: String) {
        sp.edit().putString("com.bridedex.core.SP_LANGUAGE", language).apply()
    }
    /**
     * A null default is turned into an empty string, so this returns "" rather than null when no
     * language was saved.
     */
    fun getLanguage(s: String?): String? {
        return sp.getString("com.bridedex.core.SP_LANGUAGE", s ?: "")
    }

    fun setPhoneUUID(language: String) {
        sp.edit().putString("com.bridedex.core.SP_PHONE_UUID", language).apply()
    }
    /**
     * A fresh random UUID with dashes removed (32 hex characters) is made on each call but only
     * used when nothing is stored. Writing the result back makes the first call's value the one
     * every later call returns.
     */
    fun getPhoneUUID(): String {
        val temp = UUID.randomUUID().toString().replace("-", "")
        var uuid = sp.getString("com.bridedex.core.SP_PHONE_UUID", temp)
        uuid = uuid ?: temp
        setPhoneUUID(uuid)
        return uuid
    }

    companion object {

        private const val SP_NAME = "bridedex_core_shared_data"

        /**
         * SYNCHRONIZED makes concurrent first accesses build a single SPHelper.
         */
        val instance: SPHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SPHelper()
        }
    }

}
