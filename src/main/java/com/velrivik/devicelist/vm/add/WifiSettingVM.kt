/*
 * Drives Bluetooth provisioning of a device and reports its progress through LiveData.
 * registerListener must run first: it stores the target device and hooks up the MQTT
 * online-status, BLE data, BLE connection-state and BLE scan listeners, which unRegisterListener
 * removes again. bleConnect scans for an advertisement whose manufacturer data carries the
 * device's extAddr, then connects. After that, sendWifiMessage and sendWifiMessageToDevice push
 * credentials and the MQTT address. Connection progress goes to btConnectStatus as the STATE_
 * codes. Online status comes either from a BLE reply or from MQTT.
 */
package com.velrivik.devicelist.vm.add

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.utils.SPHelper
import com.bridedex.device.BrideDexDevice
import com.bridedex.passage.BrideDexPassage
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback
import com.bridedex.tcp.tcp.entity.ApWifiInfo
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BlePackage
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener

class WifiSettingVM : BaseViewModel(), ReceiveDeviceDataListener {
    /**
     * Set by registerListener; the scan, connection-state and online-status callbacks all compare
     * against this device.
     */
    var tbDevice: TSDevice? = null
    var onlineStatus = MutableLiveData<Boolean>()//设备是否在线
    val btConnectStatus: MutableLiveData<Int> = MutableLiveData()
    val bleConnectLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val scanFinishAndNoResult: MutableLiveData<Boolean> = MutableLiveData()
    val isConnectBtnClickable = MutableLiveData<Boolean>() //连接按钮是否可点击
    /**
     * The BLE address of the matched device, empty until a scan finds it; once set, bleConnect
     * connects to it directly instead of scanning again.
     */
    private var devBleMac = ""

    /////////////////////// 获取SSID
    fun getSSID(context: Context): String? {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        // Null when there is no connection info or SSID, in which case null is returned.
        var curSSID: String? = info?.ssid
        if (curSSID != null) {
            try {
                Log.i("SSIDLog", "ssid == $curSSID")
                Log.i("SSIDLog", "ssid.take(1) == ${curSSID.take(1)}")
                Log.i("SSIDLog", "ssid.takeLast(1) == ${curSSID.takeLast(1)}")
                // Android reports UTF-8 SSIDs wrapped in double quotes; only a value quoted at
                // both ends is stripped, e.g. "\"Home\"" (6 chars) becomes substring(1, 5) =
                // "Home".
                if (curSSID.take(1) == "\"" && curSSID.takeLast(1) =="\"") {
                    curSSID = curSSID.substring(1, info.ssid.length - 1)
                }
            } catch (e: StringIndexOutOfBoundsException) {
                e.printStackTrace()
                // A lone quote character passes both checks, and substring(1, 0) throws, so the
                // result falls back to empty.
                curSSID = ""
            }
        }
        // Android returns this placeholder when the SSID cannot be read; it is treated like no
        // SSID.
        if (curSSID == "<unknown ssid>") {
            curSSID = ""
        }
        return curSSID
    }

    /**
     * These codes are posted to btConnectStatus.
     */
    val STATE_CONNECTING = 1
    val STATE_CONNECTED = 2
    val STATE_DISCONNECT = 3
    val STATE_CLOSE = 4

    /**
     * 上传wifi名称
     */
    fun uploadWifiName(wifiName: String) {
        val gwUid = tbDevice?.gatewayUid
        // Nothing is uploaded when the device has no gateway uid.
        if (gwUid != null)
            BrideDexDevice.getInstance().uploadDeviceWifiName(gwUid, wifiName,
                    object : HttpUICallback<JsonObject>() {

                    })
    }

    /////////////////////// 连接提示/////////////////////////////////
    // 注册、反注册
    fun unRegisterListener() {
        BleDeviceManager.instance.unregisterReceiveDeviceDataListener(this)
        BrideDexPassage.getBrideDexAppMqtt().removeOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.instance.unregisterDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        BleDeviceManager.instance.unregisterBleScanCallback(bleScanCallback)
    }

    fun registerListener(device: TSDevice) {
        tbDevice = device
        BrideDexPassage.getBrideDexAppMqtt().addOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.instance.registerReceiveDeviceDataListener(this)
        BleDeviceManager.instance.registerDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        BleDeviceManager.instance.registerBleScanCallback(bleScanCallback)
        // When the manager already reports this address, connected is posted at once instead of
        // waiting for a status change.
        if (BleDeviceManager.instance.isConnectingDevice(device.extAddr)) {
            btConnectStatus.postValue(STATE_CONNECTED)
        }
    }

    /**
     * 发送mqtt地址给设备
     */
    fun sendWifiMessageToDevice() {
        // The stored MQTT URL goes out as UTF-8 bytes under command 13; nothing is sent when none
        // is stored.
        SPHelper.instance.getMqttUrl()?.let {
            val mqttUrl = it.toByteArray(Charsets.UTF_8)
            BleDeviceManager.instance.sendData(13, mqttUrl)
        }
    }

    // 数据格式：ssid长度 + ssid + 密码长度 + 密码
    fun sendWifiMessage(ssid: String, password: String) {
        val ssidBytes = ssid.toByteArray(Charsets.UTF_8)
        val pwdBytes = password.toByteArray(Charsets.UTF_8)
        // Layout example: ssid "Home" and password "12345678" give 4+1+8+1 = 14 bytes: [4, H, o,
        // m, e, 8, 1…8]. Each length takes one byte, and the frame is sent under command 121.
        var bytes = ByteArray(ssidBytes.size + 1 + pwdBytes.size + 1)
        bytes[0] = ssidBytes.size.toByte()
        System.arraycopy(ssidBytes, 0, bytes, 1, ssidBytes.size)
        bytes[ssidBytes.size + 1] = pwdBytes.size.toByte()
        System.arraycopy(pwdBytes, 0, bytes, ssidBytes.size + 1 + 1, pwdBytes.size)
        BleDeviceManager.instance.sendData(121, bytes)
    }

    /**
     * 注册监听设备想mqtt推送的状态
     */
    private val deviceOnlineStatusCallback = OnlineStatusCallback {
        it.forEach { status ->
            if (status.deviceId == tbDevice!!.id)
                onlineStatus.postValue(status.status == 1)
        }
    }

    /**
     * 连接提示：设备返回已入网
     */
    override fun onDataReceive(data: BlePackage) {
        // Only command 2 with first payload byte 0x04 counts as joined; this path only ever posts
        // true.
        if (data.cmd == 2) {
            val payload = data.payload
            if (payload?.isNotEmpty() == true) {
                if (payload[0] == 0x04.toByte()) {
                    this.onlineStatus.postValue(true)
                }
            }
        }
    }

    /**
     * 连接提示：以下为关联蓝牙操作所有代码
     */
    // 记录设备的蓝牙连接状态（连接成功、连接失败）
    private val deviceBleConnectStatusListener = object : DeviceBleConnectStatusListener {
        override fun onStatusChange(state: Int, addr: String) {
            Log.i("BLEStatusLog", "state == $state")
            when (state) {
                // State 1 means connected: the device's extAddr is recorded as the connected
                // address.
                1 -> {
                    // 连接成功
                    tbDevice?.let {
                        BleDeviceManager.instance.connectedDeviceAddr = it.extAddr
                        btConnectStatus.postValue(STATE_CONNECTED)
                    }
                }

                0 -> {
                    // 连接失败
                    BleDeviceManager.instance.connectedDeviceAddr = ""
                    tbDevice?.let {
                        // After a failure the connected address is always cleared, but disconnect
                        // is reported only when the failing address is this device's.
                        if (it.extAddr == addr)
                            btConnectStatus.postValue(STATE_DISCONNECT)
                    }
                }

                2 -> {
                    // 断开蓝牙连接
                    BleDeviceManager.instance.connectedDeviceAddr = ""
                    // State 2 reports disconnect without checking which address dropped.
                    btConnectStatus.postValue(STATE_DISCONNECT)
                }
            }
        }
    }

    /**
     * 扫描回调：获取蓝牙MAC地址、连接蓝牙
     */
    private val bleScanCallback = object : BleScanCallback {
        override fun onBleScan(data: BleDevice?) {
            data?.let {
                val parsedUuid = BleBaseUtil.parseData(it.scanRecord)
                // Only 16-byte manufacturer data is examined. Bytes 6–11 form the MAC, which is
                // hex-encoded, lowercased and compared case-insensitively with extAddr.
                if (parsedUuid?.manufacturer != null && parsedUuid.manufacturer.size == 16) {
                    val mBytes = ByteArray(6) { 0x00 }
                    System.arraycopy(parsedUuid.manufacturer, 6, mBytes, 0, 6)
                    val mac = BleBaseUtil.bytes2HexString(mBytes).lowercase()
                    Log.i("BleScanCallbackLog", "mac == $mac")
                    if (mac.equals(tbDevice?.extAddr, true)) {
                        Log.i("BleScanCallbackLog", "找到目标mac")
                        // Scanning stops on the first match. The BLE address is kept for later
                        // reconnects, and the connection uses both the BLE address and the MAC.
                        BleManager.instance().stopScan()
                        devBleMac = it.mac
                        BleDeviceManager.instance.connect(devBleMac, mac)
                    }
                }
            }
        }

        override fun onBleScanError(message: String?) {
            Log.i("BleScanCallbackLog", "onBleScanError")
            btConnectStatus.postValue(STATE_DISCONNECT)

        }

        override fun onBleScanFinish() {
            Log.i("BleScanCallbackLog", "onBleScanFinish")
            // A scan that ends without a match posts disconnect and flags the empty result. After
            // a match devBleMac is set, so nothing is posted.
            if (TextUtils.isEmpty(devBleMac)) {
                btConnectStatus.postValue(STATE_DISCONNECT)
                scanFinishAndNoResult.postValue(true)
            }
        }
    }

    fun bleConnect() {
        BleManager.instance().apply {
            // Nothing happens when a BLE connection already exists. With Bluetooth off, CLOSE is
            // posted and enabling is requested without scanning.
            if (!isConnected) {
                if (!bleSwitch) {
                    btConnectStatus.postValue(STATE_CLOSE)
                    openBluetooth(BaseApplication.baseApp)
                } else {
                    btConnectStatus.postValue(STATE_CONNECTING)
                    // With no known device address, a scan starts (argument 10). Otherwise the
                    // known address is connected directly.
                    if (TextUtils.isEmpty(devBleMac)) {
                        if (isConnected) {
                            disconnect()
                        }
                        startScan(10)
                    } else {
                        BleDeviceManager.instance.connect(devBleMac, tbDevice?.extAddr.toString())
                    }
                }
            }
        }
    }

    // 检查密码输入框是否正确，控制连接启动按钮是否可点击
    fun checkConnectBtnClickable(apWifiInfo: ApWifiInfo) {
        // Same rule as in NetFirstVM: a non-empty SSID plus a password, or a network marked
        // passwordless.
        val flag = !TextUtils.isEmpty(apWifiInfo.ssid) && (!TextUtils.isEmpty(apWifiInfo.pwd) || apWifiInfo.isEmptyPassword)
        isConnectBtnClickable.postValue(flag)
    }
}
