/*
 * Turns a Wi-Fi scan-results broadcast into a sorted list of access points, one per non-empty
 * SSID, and hands it to the registered callback. Each ScanResult becomes an ApWifiInfo with BSSID,
 * SSID, signal level, a coarse auth label, frequency and, from API 23, channel width. When an SSID
 * repeats, the stronger signal is kept in the slot of its first sighting. Without a callback, the
 * broadcast is only logged.
 */
package com.bridedex.tcp.tcp.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.bridedex.tcp.interfaces.ScanWifiListCallback;
import com.bridedex.tcp.tcp.entity.ApWifiInfo;
import com.bridedex.tcp.utils.MyLogger;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public class WifiScanResultReceiver extends BroadcastReceiver {
    private ScanWifiListCallback mScanWifiListCallback;

    public void setScanWifiListCallback(ScanWifiListCallback scanWifiListCallback) {
        mScanWifiListCallback = scanWifiListCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String action = intent.getAction();
        // Any other action is ignored.
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            List<ScanResult> list = wifiManager.getScanResults();
            if (list == null) {
                return;
            }
            MyLogger.debugLog().d("results size: "+list.size());
            if (mScanWifiListCallback != null) {
                List<ApWifiInfo> scanResults = new ArrayList<>();
                for (ScanResult r : list) {
                    ApWifiInfo info = new ApWifiInfo();
                    info.setBssid(r.BSSID);
                    info.setSsid(r.SSID);
                    info.setRssi(r.level);
                    // An empty capabilities string is labelled WPA, not OPEN. A string that has
                    // both WPA and WEP is labelled WPA, because WPA is tested first.
                    if (TextUtils.isEmpty(r.capabilities)) {
                        info.setAuth("WPA");
                    } else {
                        if (r.capabilities.contains("WPA") || r.capabilities.contains("wpa")) {
                            info.setAuth("WPA");
                        } else if (r.capabilities.contains("WEP") || r.capabilities.contains("wep")) {
                            info.setAuth("WEP");
                        } else {
                            info.setAuth("OPEN");
                        }
                    }
                    info.setFrequency(r.frequency);
                    // Before API 23, the channel keeps ApWifiInfo's default value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        info.setChannel(r.channelWidth);
                    }
                    // Entries with an empty SSID are dropped and never reach the callback.
                    if (!TextUtils.isEmpty(info.getSsid())) {
                        int position = getItemPosition(scanResults, r);
                        if (position != -1) {
                            // Example: an SSID first seen at -70 and then at -55 gives -70 < -55,
                            // so the later entry replaces the earlier one at the same index; equal
                            // levels keep the first one.
                            if (scanResults.get(position).getRssi() < r.level) {
                                scanResults.remove(position);
                                scanResults.add(position, info);
                            }
                        } else {
                            scanResults.add(info);
                        }
                    }
                }
                // The order comes from ApWifiInfo's own comparison.
                Collections.sort(scanResults);
                mScanWifiListCallback.scanWifiResult(scanResults);
            }
        }
    }

    /**
     * Linear search by exact SSID that returns -1 when absent, so removing duplicates costs time
     * quadratic in the number of results.
     */
    private int getItemPosition(List<ApWifiInfo> list, ScanResult info) {
        for (int i = 0; i < list.size(); i++) {
            ApWifiInfo tem = list.get(i);
            if (info.SSID.equals(tem.getSsid())) {
                return i;
            }
        }
        return -1;
    }

    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /**
     * Classifies a saved configuration: PSK is checked first, then EAP or 802.1X, then WEP if the
     * first WEP key slot is set, otherwise none.
     */
    private int getSecurity(WifiConfiguration config) {
        BitSet allowedKeyManagement = config.allowedKeyManagement;
        if (allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

}
