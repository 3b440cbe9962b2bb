/*
 * Wraps one private SharedPreferences file named after the SSID given to the constructor, so each
 * SSID gets its own store. put picks the typed setter from the value's runtime class and writes
 * with apply. Named getters and setters build on put and the typed getters for fixed keys: Wi-Fi
 * name and password, theme, colours, the 24-hour flag and an account list.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class DeviceSPHelper {

    private SharedPreferences sp;

    public DeviceSPHelper(Context context, String ssid) {
        sp = context.getSharedPreferences(ssid, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {


        SharedPreferences.Editor editor = sp.edit();
        // Types other than the five handled here are stored through toString(), so a Double is
        // saved as a String and has to be read back with getString. A null value reaches the last
        // branch and throws NullPointerException.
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
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the value right away.
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /**
     * The default is an int widened to long, so a default outside the int range cannot be passed.
     */
    public long getLong(String key, int defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }


    public String getWifiName(){
       return getString("wifiName","");
    }

    public void setWifiName(String wifiName){
        put("wifiName",wifiName);
    }

    public String getWifiPw(){
        return getString("wifiPw","");
    }

    public void setWifiPw(String wifiPw){
        put("wifiPw",wifiPw);
    }

    public int getThemeID(){
        // Returns -1 when no theme has been saved.
        return getInt("theme",-1);
    }

    public void setThemeID(int id){
        put("theme",id);
    }

    public void setColos(String colos){put("colors",colos);}

    public String getColors(){return getString("colors","");}

    // 删除某个键对应的值
    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    // 清空SharedPreferences中的所有数据
    public void clear() {
        sp.edit().clear().apply();
    }

    // 判断是否存在某个键
    public boolean contains(String key) {
        return sp.contains(key);
    }

    // 获取所有的键值对
    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    /**
     * 获取smartLink 路由器密码
     * @return
     */
    public String getSmartLinkPwd(String wifiName) {
        // The Wi-Fi name itself is the key in this same file, so a name equal to a fixed key such
        // as "wifiName" or "colors" shares that entry.
        return sp.getString(wifiName, "");
    }

    /**
     * 设置 smartLink 路由器密码
     * @param pwd
     */
    public void setSmartLinkPwd(String wifiName, String pwd) {
        sp.edit().putString(wifiName, pwd).apply();
    }
    /**
     * 设置12/24小时时间格式
     * @param is24Hour
     */
    public void setIs24Hour(boolean is24Hour) {
        put("is24Hour", is24Hour);
    }


    /**
     * 是否是12/24小时时间格式
     * @return
     */
    public boolean getIs24Hour() {
        return getBoolean("is24Hour", true);
    }

    public void setAccount(String account){
        String accountData = getString("accounts","");
        // Accounts are joined with no separator: adding "ann" and then "bob" stores "annbob", and
        // adding the same account twice stores it twice.
        accountData += account;
        put("accounts", accountData);
    }

    public boolean getAccountIsFirstLogin(String account){
        String accountData = getString("accounts","");
        // Returns true when the account text appears nowhere in the stored string. An empty
        // account is always found, so it returns false.
        return !accountData.contains(account);
    }
}
