/*
 * A process-wide singleton that sits between the BleManager transport and the app's listeners.
 * init wires everything. Connection changes enable notifications and sync the clock on connect,
 * then reach the status listeners. Raw incoming bytes go to the BlePackageUtil parser, and its
 * package callback sends acks, forwards every package and turns attribute commands into a keyed
 * change map and an MqttDataRec report. Each outgoing method builds a BleData aimed at
 * UUID_SERVICE/UUID_WRITE whose bytes come from onPacking with a command number. release undoes
 * init, so init must run first.
 */
package com.soldaren.blelib

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.soldaren.blelib.utils.NumberUtil
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.itv.ITVTools
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.utils.TSLogger
import com.bridedex.passage.mqtt.entity.MqttDataRec
import com.bridedex.passage.mqtt.interfaces.AttributeUpdateCallback
import com.soldaren.blelib.base.BleData
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import com.soldaren.blelib.utils.AttributeUtils
import java.util.GregorianCalendar
import java.util.UUID
import kotlin.LazyThreadSafetyMode
import kotlin.collections.ArrayList
import kotlin.collections.HashMap

class BleDeviceManager {
    /**
     * Every listener list is filled by its register method, which skips an entry already present
     * by equals, and is only read by forEach fan-outs in this class.
     */
    private val deviceConnectStatusLists = ArrayList<DeviceBleConnectStatusListener>()
    private val deviceAttributeChangeListeners = ArrayList<DeviceAttributeChangeListener>()
    private val deviceAttributeUpdateListeners = ArrayList<AttributeUpdateCallback>()
    private val receiveDeviceDataListeners = ArrayList<ReceiveDeviceDataListener>()
    private val bleScanCallbackListener = ArrayList<BleScanCallback>()
    /**
     * Read by isConnectingDevice and copied into each MqttDataRec; this class itself only ever
     * resets it to "".
     */
    var connectedDeviceAddr = ""
    /**
     * Passed unchanged as the last argument of BleManager.connect.
     */
    private var connectTimeOut = 30
    /**
     * Registered at the end of init and unregistered in release.
     */
    private val mStatusReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The default of 0 can never equal STATE_OFF, so an intent without the extra
                    // is ignored.
                    val btStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    // Turning the adapter off is reported to listeners as STATE_DISCONNECT.
                    if (btStatus == BluetoothAdapter.STATE_OFF) {
                        // The address is captured before clearing, so listeners receive the device
                        // that was connected rather than "".
                        val addr = connectedDeviceAddr
                        deviceConnectStatusLists.forEach {
                            it.onStatusChange(BleDeviceManager.STATE_DISCONNECT, addr)
                        }
                        connectedDeviceAddr = ""
                    }
                }
            }
        }
    }


    /**
     * Returns null when the GATT has no such service or the service lacks the characteristic;
     * UUID.fromString throws IllegalArgumentException on a malformed UUID string.
     */
    fun getCharacteristic(
        gatt: BluetoothGatt,
        serviceUuid: String,
        characteristicUuid: String
    ): BluetoothGattCharacteristic? {
        val service = gatt.getService(UUID.fromString(serviceUuid))
        return service?.getCharacteristic(UUID.fromString(characteristicUuid))
    }

    /**
     * BleManager is initialised before any of its callbacks are set.
     */
    fun init(context: Context) {
        BleManager.instance().init(context)
        BleManager.instance().setBleConnectChangeCallback { state, addr ->
            Log.i("BLELog", "state == $state addr ==$addr")
            when (state) {
                // Notifications are enabled before the time is synced.
                // If the notify characteristic is missing, the time is not synced at all.
                STATE_CONNECTED -> {
                    BleManager.instance().getGattCharacteristic(
                        BlePackageUtil.UUID_SERVICE,
                        BlePackageUtil.UUID_NOTIFY
                    )?.let {
                        BleManager.instance().setCharacteristicNotification(it, true, true)
                        syncTime()
                    }

                }

            }
            // Every state, including STATE_CONNECTED, is passed on unchanged after the notify and
            // time-sync step above has run.
            deviceConnectStatusLists.forEach {
                it.onStatusChange(state, addr)
            }
        }
        BleManager.instance().setBleReceiveDataCallback {
            // A null data callback is ignored; each non-null chunk is handed to the parser, whose
            // packages arrive at the package callback registered below.
            it?.let {
                Log.i("BLEData", "${BleBaseUtil.bytes2HexString(it.data)} <---")
                BlePackageUtil.instance.onParsePackage(it.data)
            }
        }
        BlePackageUtil.instance.registerBlePackageCallback(object :
            BlePackageUtil.BlePackageCallback {
            override fun onPackage(blePackage: BlePackage) {
                Log.i("BLEDataLog", "blePackage.cmd == ${blePackage.cmd}")
                Log.i("BLEGet", "blePackage.cmd == ${BleBaseUtil.bytes2HexString(blePackage.payload)}")
                // 回复特定指令
                if (blePackage.flag == 128 && blePackage.cmd != 224 && blePackage.cmd != 225) {
                    val data = BleData()
                    data.uuidServices = BlePackageUtil.UUID_SERVICE
                    data.uuidCharacteristic = BlePackageUtil.UUID_WRITE
                    data.data = BlePackageUtil.instance.onPackingAck(blePackage)
                    BleManager.instance().send(data)
                    Log.i("ControlLog", "收到属性回复")
                }
                //有数据过来都需要发送给UI页面
                receiveDeviceDataListeners.forEach { it.onDataReceive(blePackage) }
                // Command 9 triggers a time sync, 129–131 carry attributes and 135 triggers an
                // attribute request (command 130). Any other command only reaches the data
                // listeners above.
                when (blePackage.cmd) {
                    9 -> {
                        syncTime()
                    }
                    129, 130, 131 -> {
                        //透传数据
                        val pointList: MutableList<TSAttribute> =
                            ITVTools.getPoints(blePackage.payload)
                        val changeMap: MutableMap<String, TSAttribute> = HashMap()
                        val reportCommand: MutableMap<String, TSAttribute> = HashMap()
                        for (p: TSAttribute in pointList) {
                            // Points whose index has no key are dropped from both maps. When two
                            // points share a key, the later one overwrites the earlier.
                            AttributeUtils.getKeyByIndex(p.i)?.let {
                                val tsAttribute: TSAttribute = TSAttribute.newTSAttribute()
                                tsAttribute.i = p.i
                                tsAttribute.t = p.t
                                tsAttribute.n = it
                                // BOOL values become the strings "true"/"false". STRUCT values
                                // stay a List, or null if v is not a List. Everything else goes
                                // through asString.
                                tsAttribute.v = if (p.t == DataTypeEnum.BOOL.getValue()) {
                                    p.asBool.toString()
                                } else if(p.t == DataTypeEnum.STRUCT.getValue()){
                                    p.v as? List<*>
                                }else{
                                    p.asString
                                }
                                changeMap[it] = tsAttribute
                                // The report keeps the original point, while change listeners get
                                // the converted copy with n set to the key.
                                reportCommand[it] = p
                            }

                        }

                        // Change listeners are called even when no point mapped to a key, in which
                        // case they receive an empty map.
                        deviceAttributeChangeListeners.forEach {
                            it.onAttributeChange(changeMap)
                        }
                        var dataRec: MqttDataRec = MqttDataRec()
                        // Takes whatever connectedDeviceAddr holds at this moment, which may be
                        // "".
                        dataRec.mac = "${connectedDeviceAddr}"
                        dataRec.command = reportCommand
                        deviceAttributeUpdateListeners.forEach{
                            // Each update listener gets its own one-element list, but all of them
                            // share the same dataRec instance.
                            it.onDeviceAttributeUpdate(arrayListOf(dataRec))
                        }
                    }
                    135 -> {
                        Log.i("GetAttributeLog", "get 87")
                        getDeviceAttribute()
                    }
                }
            }
        })

        // Scan results, errors and the finish signal are relayed to every registered scan callback
        // in registration order.
        BleManager.instance().setBleScanCallback(object : BleScanCallback {
            override fun onBleScan(device: BleDevice?) {
                bleScanCallbackListener.forEach{
                    it.onBleScan(device)
                }
            }

            override fun onBleScanError(error: String?) {
                bleScanCallbackListener.forEach{
                    it.onBleScanError(error)
                }
            }

            override fun onBleScanFinish() {
                bleScanCallbackListener.forEach{
                    it.onBleScanFinish()
                }
            }

        })
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(mStatusReceive, intentFilter)
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * so this requires a prior init with the same kind of Context.
     */
    fun release(context: Context) {
        context.unregisterReceiver(mStatusReceive)
        BleManager.instance().release()
    }

    fun isConnected(): Boolean {
        return BleManager.instance().isConnected
    }

    /**
     * Returns true only when addr is non-empty, BleManager reports a connection, it has a
     * bluetoothDevice, and addr equals connectedDeviceAddr ignoring case, so "aa:bb" matches
     * "AA:BB". Every other case returns false.
     */
    fun isConnectingDevice(addr: String?): Boolean {
        if (addr.isNullOrEmpty())
            return false
        if (!BleManager.instance().isConnected)
            return false
        BleManager.instance().bluetoothDevice?.let {
            return connectedDeviceAddr.equals(addr, true)
        }
        return false
    }

    /**
     * An existing connection is dropped first; mac, wifiMac and connectTimeOut are then passed
     * straight to BleManager.connect.
     */
    fun connect(mac: String, wifiMac: String) {
        Log.i("BLELog", "BleDeviceManager connect")

        if (BleManager.instance().isConnected)
            BleManager.instance().disconnect()
        BleManager.instance().connect(true, mac, wifiMac, connectTimeOut)
    }

    /**
     * command and data are framed together by onPacking, and the send callback only logs the bytes
     * it is given.
     */
    fun sendData(command: Int, data: ByteArray) {
        Log.i("BLELog", "sendData")
        val sendData = BleData()
        sendData.uuidServices = BlePackageUtil.UUID_SERVICE
        sendData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        sendData.data = BlePackageUtil.instance.onPacking(command, data)
        sendData.setCallback {
            Log.i("BLELog", "BleSendDate==" + NumberUtil.bytesPrintString(it.data))
        }
        BleManager.instance().send(sendData)
    }

    fun disconnect() {
        Log.i("BLELog", "BleDeviceManager disconnect")
        BleManager.instance().disconnect()
    }

    /**
     * Asks the device for its attributes using command 130 with an empty payload. The reply is
     * expected through the 129–131 branch of the package callback.
     */
    fun getDeviceAttribute() {
        Log.i("GetAttributeLog", "get getDeviceAttribute")

        val data = BleData()
        data.uuidServices = BlePackageUtil.UUID_SERVICE
        data.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        data.data = BlePackageUtil.instance.onPacking(
            130,
            byteArrayOf()
        )
        data.setCallback {
            TSLogger.i("BleSendDate==" + NumberUtil.bytesPrintString(it.data))
        }
        BleManager.instance().send(data)
    }

    /**
     * Called on connect and whenever command 9 arrives. It sends command 135 with an 8-byte
     * payload.
     */
    fun syncTime() {
        val data = BleData()
        data.uuidServices = BlePackageUtil.UUID_SERVICE
        data.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        // 获取时间戳
        val timestamp = System.currentTimeMillis() / 1000

        // The zone offset includes daylight saving at the current instant. For example, UTC+8
        // gives 28800.
        val timeZoneOffsetSeconds =
            GregorianCalendar().timeZone.getOffset(System.currentTimeMillis()) / 1000
        // Bytes 0–3 hold the Unix time in seconds cut to Int, and bytes 4–7 hold the zone offset,
        // both in the byte form produced by NumberUtil.int2byte. arraycopy throws if int2byte
        // returns fewer than 4 bytes. For example, UTC-5 puts -18000 in bytes 4–7.
        val timeUtcByte = ByteArray(8)
        System.arraycopy(NumberUtil.int2byte(timestamp.toInt()), 0, timeUtcByte, 0, 4)
        System.arraycopy(NumberUtil.int2byte(timeZoneOffsetSeconds), 0, timeUtcByte, 4, 4)
        data.data = BlePackageUtil.instance.onPacking(135, timeUtcByte)
        BleManager.instance().send(data)
    }

    /**
     * Sends command 150 with the int2byte encoding of type as the whole payload.
     */
    fun resetDevice(type: Int) {
        val data = BleData()
        data.uuidServices = BlePackageUtil.UUID_SERVICE
        data.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        val buf = BlePackageUtil.instance.onPacking(150, NumberUtil.int2byte(type))
        data.data = buf
        data.setCallback { TSLogger.i("BleSendDate==" + NumberUtil.bytesPrintString(it.data)) }
        BleManager.instance().send(data)

    }

    /**
     * An empty list returns without sending anything. Otherwise the attributes are serialised by
     * ITVTools.parseByteArray and sent as command 131.
     */
    fun updateAttribute(attributes: List<TSAttribute>) {
        //将属性重传给设备
        Log.i("ControlLog", "22 发送属性 " + attributes)
        if (attributes.isEmpty()) return
        val data = BleData()
        data.uuidServices = BlePackageUtil.UUID_SERVICE
        data.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        data.data =
            BlePackageUtil.instance.onPacking(131, ITVTools.parseByteArray(attributes))
        BleManager.instance().send(data)
    }

    fun updateAttribute(attributes: List<TSAttribute>, isQueue: Boolean) {
        //将属性重传给设备
        Log.i("ControlLog", "22 发送属性 " + attributes)
        if (attributes.isEmpty()) return
        val data = BleData()
        data.uuidServices = BlePackageUtil.UUID_SERVICE
        data.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        data.data =
            BlePackageUtil.instance.onPacking(131, ITVTools.parseByteArray(attributes))
        BleManager.instance().send(data)
    }

    /**
     * Register methods ignore duplicates, and unregister methods ignore listeners that are not
     * present, so repeated calls are harmless.
     */
    fun registerDeviceBleConnectStatusListener(listener: DeviceBleConnectStatusListener) {
        if (!deviceConnectStatusLists.contains(listener))
            deviceConnectStatusLists.add(listener)
    }

    fun unregisterDeviceBleConnectStatusListener(listener: DeviceBleConnectStatusListener) {
        if (deviceConnectStatusLists.contains(listener))
            deviceConnectStatusLists.remove(listener)
    }

    fun registerReceiveDeviceDataListener(listener: ReceiveDeviceDataListener) {
        if (!receiveDeviceDataListeners.contains(listener)) {
            receiveDeviceDataListeners.add(listener)
        }
    }

    fun unregisterReceiveDeviceDataListener(listener: ReceiveDeviceDataListener) {
        if (receiveDeviceDataListeners.contains(listener))
            receiveDeviceDataListeners.remove(listener)
    }

    fun registerBleScanCallback(listener: BleScanCallback) {
        if (!bleScanCallbackListener.contains(listener)) {
            bleScanCallbackListener.add(listener)
        }
    }

    fun unregisterBleScanCallback(listener: BleScanCallback) {
        if (bleScanCallbackListener.contains(listener)) {
            bleScanCallbackListener.remove(listener)
        }
    }

    fun registerDeviceAttributeChangeListener(listener: DeviceAttributeChangeListener) {
        if (!deviceAttributeChangeListeners.contains(listener)) {
            deviceAttributeChangeListeners.add(listener)
        }
    }

    fun unregisterDeviceAttributeChangeListener(listener: DeviceAttributeChangeListener) {
        if (deviceAttributeChangeListeners.contains(listener)) {
            deviceAttributeChangeListeners.remove(listener)
        }
    }

    fun registerDeviceAttributeUpdateListener(listener: AttributeUpdateCallback) {
        if (!deviceAttributeUpdateListeners.contains(listener)) {
            deviceAttributeUpdateListeners.add(listener)
        }
    }

    fun unRegisterDeviceAttributeUpdateListener(listener: AttributeUpdateCallback) {
        if (deviceAttributeUpdateListeners.contains(listener)) {
            deviceAttributeUpdateListeners.remove(listener)
        }
    }


    /**
     * These state values reach status listeners unchanged from the BleManager callback.
     * STATE_DISCONNECT is also emitted by the adapter-off receiver.
     */
    companion object {
        const val STATE_UNKNOW = 0
        const val STATE_CONNECTED = 1
        const val STATE_DISCONNECT = 2
        const val STATE_CONNECTING = 3

        /**
         * Created on first access under a lock, so all threads share one instance.
         */
        @JvmStatic
        val instance: BleDeviceManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { BleDeviceManager() }
    }
}
