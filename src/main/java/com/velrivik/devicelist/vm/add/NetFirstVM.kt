/*
 * Supports the Wi-Fi step of network setup: it finds the chosen network in a fresh scan and
 * decides whether the connect button may be used. startScanWifiList shows loading, starts a scan
 * through the BrideDex AP module and stops it again once results arrive. It posts the matching 2.4
 * GHz entry, or null, to currentWifiLiveData.
 */
package com.velrivik.devicelist.vm.add

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.bridedex.tcp.interfaces.ScanWifiListCallback
import com.bridedex.tcp.interfaces.BrideDexTcp
import com.bridedex.tcp.tcp.entity.ApWifiInfo

class NetFirstVM : BaseNetViewModel() {

    val currentWifiLiveData: MutableLiveData<ApWifiInfo?> = MutableLiveData()

    // 连接按钮是否可点击
    val isConnectBtnClickable = MutableLiveData<Boolean>()

    // 检查密码输入框是否正确，控制连接启动按钮是否可点击
    fun checkConnectBtnClickable(apWifiInfo: ApWifiInfo) {
        // The button is enabled only with a non-empty SSID plus either a typed password or a
        // network flagged as passwordless; e.g. ssid "Home", pwd "" and isEmptyPassword false
        // gives false.
        val flag = !TextUtils.isEmpty(apWifiInfo.ssid) && (!TextUtils.isEmpty(apWifiInfo.pwd) || apWifiInfo.isEmptyPassword)
        isConnectBtnClickable.postValue(flag)
    }

    fun startScanWifiList(entity: ApWifiInfo) {
        showLoading(true)
        BrideDexTcp.getBrideDexAP().startScanWifiList2(object : ScanWifiListCallback {
            override fun scanWifiResult(list: List<ApWifiInfo>) {
                showLoading(false)
                // Scanning stops after the first result list, so each call delivers at most one
                // result.
                stopScanWifi()
                // The match needs a 2.4 GHz entry with both the same SSID and the same BSSID as
                // the given entry. Observers get null both when nothing matches and when the scan
                // fails.
                currentWifiLiveData.postValue(list.firstOrNull {
                    it.is24GHz() && entity.ssid == it.ssid && entity.bssid == it.bssid
                })
            }

            override fun scanWifiFailed(code: Int, msg: String) {
                showLoading(false)
                currentWifiLiveData.postValue(null)
            }

        })
    }

    fun stopScanWifi() {
        BrideDexTcp.getBrideDexAP().stopScanWifi2()
    }
}
