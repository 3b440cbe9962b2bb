/*
 * Handles SSID text in which bytes appear as "\x" plus two hex digits, and binds the process to a
 * chosen network. ssidToString copies plain text and hands each 12-character run of three escapes
 * to hexStringToString, which decodes the bytes as UTF-8. checkSsid only tests whether the escape
 * count is a multiple of three. The network binding picks the ConnectivityManager call that fits
 * the API level.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import java.nio.charset.StandardCharsets;

public class CommonUtil {

    public static boolean checkSsid(String ssid) {
        // split drops trailing empty strings, so "pieces − 1" equals the escape count only when
        // text follows the last escape. For example, "a\x01\x02\x03" gives 4 pieces, 3 escapes,
        // and passes. A null ssid throws NullPointerException.
        return !ssid.contains("\\x") || (ssid.split("\\\\x").length - 1) % 3 == 0;
    }

    public static String ssidToString(String symbolTextSsid) {
        try {
            if (symbolTextSsid.contains("\\x")) {
                StringBuffer stringBuffer = new StringBuffer();
                int start = 0;
                while (true) {
                    int end = symbolTextSsid.indexOf("\\x", start);
                    if (end < 0) {
                        stringBuffer.append(symbolTextSsid.substring(start));
                        break;
                    }
                    String text = symbolTextSsid.substring(start, end);
                    stringBuffer.append(text);
                    // The search from end finds the same "\x" again, so start becomes end, and the
                    // next 12 characters are treated as one group of three escapes.
                    start = symbolTextSsid.indexOf("\\x", end);
                    // If fewer than 12 characters remain, the rest is appended as literal,
                    // undecoded text.
                    if (symbolTextSsid.length() >= start + 12) {
                        String temp = symbolTextSsid.substring(start, start + 12);
                        stringBuffer.append(hexStringToString(temp));
                        start = start + 12;
                    } else {
                        stringBuffer.append(symbolTextSsid.substring(start));
                        break;
                    }
                    if (start <= -1 || start >= symbolTextSsid.length()) {
                        break;
                    }
                }
                return stringBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return symbolTextSsid;
    }

    public static String hexStringToString(String symbolTextSsid) {
        if (symbolTextSsid.contains("\\x")) {
            String s = symbolTextSsid.replace("\\x", "");
            try {
                // Removes every "\x" and reads the rest two characters at a time. An odd leftover
                // character is ignored, and a non-hex pair makes the method return its input
                // unchanged. Bytes that are not valid UTF-8 become U+FFFD replacement characters.
                byte[] baKeyword = new byte[s.length() / 2];
                for (int i = 0; i < baKeyword.length; i++) {
                    baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
                }
                return new String(baKeyword, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return symbolTextSsid;
            }
        }
        return symbolTextSsid;
    }

    /**
     * 当app有多个网络可以使用时，例如wifi和蜂窝网络连接。设置app进程使用的网络,可以往该网络发送请求
     *
     * @param context
     * @param network
     */
    public static void bindProcessToNetwork(Context context, Network network) {
        try {
            // Below API 23 the static setProcessDefaultNetwork is used, and from 23 on the
            // instance method bindProcessToNetwork replaces it. Any exception, such as one from a
            // null context, is only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ConnectivityManager.setProcessDefaultNetwork(network);
            } else {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                manager.bindProcessToNetwork(network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
