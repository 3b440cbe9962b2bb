/*
 * Joins the phone to a given Wi-Fi network through the platform WifiManager. It turns Wi-Fi on and
 * reuses a saved configuration with the same SSID, or adds a new one built from the security type.
 * It then disconnects, enables that network and reconnects. Reading saved networks needs the fine
 * location permission; without it isExist returns null, so a new configuration is added every
 * time.
 */
package com.velrivik.devicelist.vm.add;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;

import com.velrivik.base.utils.DialogUtil;

import java.util.List;

public class BaseNetViewModel extends BaseBluetoothActivityVM {

    public void connectWifi(Context currentContext, String wifiSSID, String password, String capa, boolean loading) {
        // Loading is shown only when no loading dialog is already open, so an open one is left as
        // it is.
        if (!DialogUtil.isLoading()) {
            showLoading(loading);
        }
        onDialogCancel(currentContext);

        // WifiConfiguration keeps SSIDs and keys in double quotes, so MyNet becomes "MyNet"; this
        // quoted form is also what isExist compares against.
        String wifiSSIDString = "\"" + wifiSSID + "\"";
        String wifiPwd = "\"" + password + "\"";

        WifiManager wifiManager = (WifiManager) currentContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        openWifi(wifiManager);
        int netID;
        WifiConfiguration exist = isExist(currentContext, wifiManager, wifiSSIDString);
        // A saved network with the same SSID is reused as it is, so the password passed in is not
        // applied to it. Otherwise addNetwork registers a new configuration and returns its id.
        if (null == exist) {
            netID = wifiManager.addNetwork(createWifiConfiguration(capa, wifiSSIDString, wifiPwd));
        } else {
            netID = exist.networkId;
        }

        // Disconnecting first and enabling with disableOthers set to true makes the chosen network
        // the one the system tries next; reconnect then starts the attempt.
        wifiManager.disconnect();
        wifiManager.enableNetwork(netID, true);
        wifiManager.reconnect();
    }

    /**
     * Maps the security type text to key settings. OPEN sets no key management, WPA sets only the
     * pre-shared key, and WEP sets the password as key 0 with WEP40 group ciphers.
     */
    private WifiConfiguration createWifiConfiguration(String type, String SSID, String passWord) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = SSID;
        switch (type) {
            case "OPEN":
                //无锁
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case "WEP":
            default:
                //wep加密 (also used for any unrecognised type)
                configuration.wepKeys[0] = passWord;
                configuration.wepTxKeyIndex = 0;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            // Only preSharedKey is set for WPA; key management and ciphers keep their defaults.
            case "WPA":
                configuration.preSharedKey = passWord;
                break;

        }

        return configuration;
    }

    /**
     * Returns the saved configuration whose SSID equals the given quoted SSID. It returns null
     * when none matches, when the permission is missing, when the list is null, or when the lookup
     * throws a RuntimeException.
     */
    private WifiConfiguration isExist(Context currentContext, WifiManager wifiManager, String SSID) {
        try {
            if (ActivityCompat.checkSelfPermission(currentContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
                if (existingConfigs != null) {

                    if (existingConfigs.size() > 0) {
                        for (WifiConfiguration existingConfig : existingConfigs) {
                            if (existingConfig.SSID != null) {
                                if (existingConfig.SSID.equals(SSID)) {
                                    return existingConfig;
                                }
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * Returns true when Wi-Fi is already on; otherwise it returns the result of asking the system
     * to turn it on, which connectWifi does not check.
     */
    public boolean openWifi(WifiManager wifiManager) {
        boolean bRet = true;
        if (!wifiManager.isWifiEnabled()) {
            bRet = wifiManager.setWifiEnabled(true);
        }
        return bRet;
    }

}
