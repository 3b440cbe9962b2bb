/*
 * Network helpers built on Android system services. ConnectivityManager reports whether the active
 * network is available, connected, mobile or Wi-Fi. WifiManager supplies a gateway guess plus the
 * SSID, BSSID and frequency of the current Wi-Fi link, and a shell ping command tests whether a
 * host can be reached. The methods are static and hold no state; ping is the only method that
 * relies on another member, the private append helper.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.bridedex.tcp.tcp.entity.ApWifiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 网络工具类
 */
public class NetWorkUtil {

    /**
     * Derives a gateway address from the device's DHCP-assigned IPv4 address by replacing its last
     * octet with 1, so a.b.c.23 becomes a.b.c.1. It does not read the DHCP gateway field, and it
     * returns an empty string only when the Wi-Fi service is missing.
     */
    public static String getHostIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // formatIpAddress turns the packed int into dotted IPv4 text, which the substring step
            // then cuts at the last dot.
            String ip = Formatter.formatIpAddress(dhcpInfo.ipAddress);
            return ip.substring(0, ip.lastIndexOf(".")) + ".1";
        }
        return "";
    }

    /**
     * Runs the system ping binary with -c count and copies each output line into stringBuffer when
     * one is given. It returns true only when the process exits with status 0, and it blocks until
     * ping finishes, so it must run off the main thread.
     */
    public static boolean ping(String ip, int count, StringBuffer stringBuffer) {
        Process p = null;
        BufferedReader buf = null;
        boolean ret = false;
        try {
            String command = "ping -c " + count + " " + ip;
            p = Runtime.getRuntime().exec(command);
            if (p == null) {
                append(stringBuffer, "ping fail:process is null.");
                return ret;
            }
            buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = null;
            // Output is drained before waitFor so the child cannot stall on a full pipe; the loop
            // ends when ping closes its stdout.
            while ((str = buf.readLine()) != null) {
                append(stringBuffer, str);
                Log.e("ping", "readLine");
            }
            int status = p.waitFor();
            // Any non-zero exit status is reported as a failure and leaves the result false.
            if (status == 0) {
                Log.i("ping", "exec cmd success:" + command);
                append(stringBuffer, "exec cmd success:" + command);
                ret = true;
            } else {
                Log.e("ping", "exec cmd fail.");
                append(stringBuffer, "exec cmd fail.");
            }
            append(stringBuffer, "exec finished.");
        } catch (IOException e) {
            // Exceptions are only logged and leave the result false.
            Log.e("ping", e.getLocalizedMessage());
        } catch (InterruptedException e) {
            Log.e("ping", e.getLocalizedMessage());
        } finally {
            Log.i("ping", "ping exit.");
            if (p != null) {
                // destroy() runs on every path, so a ping still running after an exception is
                // killed.
                p.destroy();
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    Log.e("ping", e.getLocalizedMessage());
                }
            }
        }
        return ret;
    }

    /**
     * A null buffer is ignored, and every appended line ends with a newline.
     */
    private static void append(StringBuffer sb, String str) {
        if (sb != null) {
            sb.append(str + "\n");
        }
    }

    /**
     * 判断当前是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception from the service lookup yields false instead of propagating.
        boolean isAvailable = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no default network, which is treated as
            // unavailable.
            if (null != manager && null != manager.getActiveNetworkInfo()) {
                isAvailable = manager.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }


    /**
     * WiFi网络和数据网络只要有一个为可用则返回true
     */
    public static boolean isWifiEnabled(Context context) {
        // Returns true when the active network is in the CONNECTED state, whatever its type. With
        // no active network it returns false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null
                && (connectivity.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED);
    }


    /** 判断是否是移动数据网络 */
    public static boolean is3rd(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the active network has the mobile type; Wi-Fi or no network gives false.
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo != null
                && networkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }


    /**
     * 判断WIFI网络是否可用
     */
    public static boolean IsWiFiConnected(Context context) {
        // A null context returns false instead of throwing.
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo != null
                && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前连接WiFi的SSID、BSSID和频率
     */
    public static ApWifiInfo getApWifiInfo(Context mContext) {
        // Fields stay unset when Wi-Fi info is unavailable or the SSID is hidden, so callers get
        // an empty object rather than null.
        ApWifiInfo apWifiInfo = new ApWifiInfo();
        WifiManager wifimanage = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifimanage != null) {
            WifiInfo wifiInfo = wifimanage.getConnectionInfo();
            if (wifiInfo != null) {
                if (wifiInfo.getHiddenSSID()) {
                    return apWifiInfo;
                }
                if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                    // Android reports a decodable SSID wrapped in double quotes, so every quote is
                    // stripped to store the bare name.
                    apWifiInfo.setSsid(wifiInfo.getSSID().replaceAll("\"", ""));
                }

                if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                    apWifiInfo.setBssid(wifiInfo.getBSSID().replaceAll("\"", ""));
                }
                // WifiInfo reports the frequency in MHz.
                apWifiInfo.setFrequency(wifiInfo.getFrequency());
            }
        }
        return apWifiInfo;
    }

    /**
     * 获取SSID
     */
    public static String getSSID(Context mContext) {
        WifiManager wifimanage = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifimanage != null) {
            WifiInfo wifiInfo = wifimanage.getConnectionInfo();
            if (wifiInfo != null) {
                // A hidden SSID yields a fixed placeholder text rather than an empty string.
                if (wifiInfo.getHiddenSSID()) {
                    return String.format("Unkonw WiFi");
                }
                if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                    return wifiInfo.getSSID().replaceAll("\"", "");
                }
            }
        }
        return "";
    }

    /**
     * 获取BSSID
     */
    public static String getBSSID(Context mContext) {
        WifiManager wifimanage = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifimanage != null) {
            WifiInfo wifiInfo = wifimanage.getConnectionInfo();
            if (wifiInfo != null) {
                // The BSSID is withheld too when the SSID is hidden, and the method returns the
                // same placeholder as getSSID.
                if (wifiInfo.getHiddenSSID()) {
                    return String.format("Unkonw WiFi");
                }
                if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                    return wifiInfo.getBSSID().replaceAll("\"", "");
                }
            }
        }
        return "";
    }

    /**
     * 跳转到系统设置界面
     */
    public static void startWiFiSetting(Context mContext) {
        // Every SDK level above 10 opens the general settings screen; only older levels open the
        // Wi-Fi settings page directly. The intent carries no FLAG_ACTIVITY_NEW_TASK, so the
        // context passed in should be an Activity.
        if (Build.VERSION.SDK_INT > 10) {
            mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } else {
            mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }
    }

    public interface PingResult {
        void onPingResult(boolean result, String ip);
    }
}
