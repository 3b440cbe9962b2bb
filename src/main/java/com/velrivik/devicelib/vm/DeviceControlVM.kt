/*
 * Binds one TSDevice to two control channels: a direct BLE link managed through BleDeviceManager
 * and BleManager, and the cloud MQTT link from BrideDexPassage. init stores the device and
 * registers BLE listeners, MQTT callbacks and a Bluetooth on/off receiver; release removes them,
 * so the two calls must be paired. Attribute updates from either channel are merged into the
 * device and posted to updatedAttributeMap, but MQTT updates are dropped while BLE is connecting
 * to this device. bleConnect scans for the device's MAC inside advertising data, connects, and
 * arms a 30 s timeout that the connect-status listener cancels. Writes through control go over BLE
 * when it is connecting to this device, otherwise over MQTT.
 */
package com.velrivik.devicelib.vm

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DeviceSPHelper
import com.soldaren.blelib.utils.NumberUtil
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.entity.ParsedUuid
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.mqtt.MqttSendCallback
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.entity.TSDeviceField
import com.bridedex.core.entity.TSDeviceVersion
import com.bridedex.passage.BrideDexPassage
import com.bridedex.passage.mqtt.entity.DeviceOnlineStatus
import com.bridedex.passage.mqtt.entity.MqttDataRec
import com.bridedex.passage.mqtt.interfaces.AttributeUpdateCallback
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BlePackage
import com.soldaren.blelib.BlePackageUtil
import com.soldaren.blelib.base.BleData
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Open so subclasses can extend init and release; each instance tracks exactly one device, and
 * that TSDevice object is mutated in place by the callbacks below.
 */
open class DeviceControlVM : BaseViewModel() {

    /**
     * Assigned only in init, keyed by the device id; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceSPHelper: DeviceSPHelper

    /**
     * Null until init; every callback and command goes through mtsDevice?.let or a safe call, so
     * events that arrive before init are ignored.
     */
    var mtsDevice: TSDevice? = null

    // 键值更新
    val updatedAttributeMap: MutableLiveData<Map<String, TSAttribute>> = MutableLiveData()

    // 设备在线情况
    val deviceOnlineLiveData: MutableLiveData<Boolean> = MutableLiveData()

    // 1：连接上  2：断开连接或连接失败
    val btConnectStatus: MutableLiveData<Int> = MutableLiveData()

    //是否可以去连接蓝牙
    val bleConnectLiveData: MutableLiveData<Boolean> = MutableLiveData()

    //蓝牙连接时获得的设备的mac地址
    private var devBleMac: String = ""

    //连接超时时间
    private val connectOvertimeLimit: Long = 30000

    //连接超时的Handler
    protected val overtimeHandler = object : Handler(Looper.getMainLooper()) {
        // Reached only if a message with what=1, queued by bleConnect 30000 ms earlier, was not
        // removed first by a successful connect, a scan error, a scan finish with no match, an
        // online-status report or release; it then reports failure (2).
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            btConnectStatus.postValue(2)
        }
    }

    /**
     * Read from the adapter in init and kept current by bluetoothReceiver; it gates every
     * bleConnectLiveData.postValue(true) after a disconnect, a connect failure or an offline
     * report.
     */
    protected var bluetoothEnable = false

    /**
     * Lets release unregister the receiver only once; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    protected var bluetoothReceiverRegistered = false

    /**
     * 监听设备属性上传事件
     */
    protected val deviceAttributeUpdateCallback = object : AttributeUpdateCallback {
        // Each record whose MAC matches extAddr ignoring case contributes its whole command map;
        // if two records carry the same key, the later one wins because it overwrites the entry in
        // updatePointMap.
        override fun onDeviceAttributeUpdate(response: List<MqttDataRec>) {
            //如果是使用蓝牙，就不用处理MQTT发过来的
            if (BleDeviceManager.instance.isConnectingDevice(mtsDevice?.extAddr)) {
                return
            }

            val updatePointMap: MutableMap<String, TSAttribute> = HashMap()

            response.forEach {
                //筛选Mac地址，看是不是需要处理的数据
                if (mtsDevice?.extAddr.equals(it.getMac(), true)) {
                    Log.i("ControlLog", "有Mac对上的属性")
                    val command = it.getCommand()
                    command.forEach { (k, v) ->
                        val ts = TSAttribute.newTSAttribute()
                        ts.i = v.i
                        ts.t = v.t
                        ts.n = k
                        // BOOL values are stored as the text "true" or "false", STRUCT values keep
                        // their nested map in structs and leave v unset, and every other type is
                        // stored via asString.
                        if (v.t == DataTypeEnum.BOOL.getValue()) {
                            ts.v = v.asBool.toString()
                        } else if (v.t == DataTypeEnum.STRUCT.getValue()) {
                            ts.structs = v.v as HashMap<String, TSAttribute>
                        } else {
                            ts.v = v.asString
                        }
                        updatePointMap[k] = ts
                    }
                }
            }

            //把更新的值存入本地
            mtsDevice?.updatePointDataMap(updatePointMap)

            updatePointMap.forEach { (k, v) ->
                Log.i("ControlLog", "有属性更新 $k $v")
            }

            // Posted even when no record matched, so observers can receive an empty map; postValue
            // may be called from any thread, and if several posts happen before the main thread
            // runs, only the last map is delivered.
            updatedAttributeMap.postValue(updatePointMap)
        }
    }

    /**
     * BLE扫描结果回调
     */
    private val bleScanCallback = object : BleScanCallback {
        // Only manufacturer data of exactly 16 bytes is considered; bytes at indexes 6 to 11 are
        // copied into mac[0..5], turned into hex, lowercased and compared with extAddr ignoring
        // case.
        override fun onBleScan(device: BleDevice?) {
            if (device != null) {
                //解析广播包看有没有包含需要蓝牙连接的设备
                val parsedUuid: ParsedUuid = BleBaseUtil.parseData(device.scanRecord)

                if (parsedUuid.manufacturer != null && parsedUuid.manufacturer.size == 16) {

                    val mac: ByteArray = ByteArray(6)
                    System.arraycopy(parsedUuid.manufacturer, 6, mac, 0, 6)

                    var macString =
                        BleBaseUtil.bytes2HexString(mac)
                            .lowercase(Locale.ROOT)

                    Log.i("BleScanCallbackLog", "mac == " + macString)
                    Log.i("BleScanCallbackLog", "mDevice?.extAddr == " + mtsDevice?.extAddr)

                    //发现目标设备
                    if (macString.equals(mtsDevice?.extAddr, true)) {

                        Log.i("BleScanCallbackLog", "找到目标mac")

                        //停止扫描
                        BleManager.instance().stopScan()
                        //获取mac,便于连接
                        devBleMac = device.mac

                        //连接ble
                        BleDeviceManager.instance.connect(
                            devBleMac,
                            macString
                        )
                    }

                }
            }
        }

        // Cancelling the timeout here stops a second failure (2) from being posted 30 s later.
        override fun onBleScanError(errorMessage: String?) {
            Log.i("BleScanCallbackLog", "onBleScanError")
            btConnectStatus.postValue(2)
            overtimeHandler.removeMessages(1)
        }

        // A finished scan counts as a failure only if no matching device set devBleMac.
        override fun onBleScanFinish() {
            Log.i("BleScanCallbackLog", "onBleScanFinish")
            if (TextUtils.isEmpty(devBleMac)) {
                btConnectStatus.postValue(2)
                overtimeHandler.removeMessages(1)
            }
        }

    }

    /**
     * 监听蓝牙连接状态
     */
    private val deviceBleConnectStatusListener = object : DeviceBleConnectStatusListener {
        // States follow the comments below: 0 not connected, 1 connected, 2 connect failed. Events
        // are ignored entirely while mtsDevice is null.
        override fun onStatusChange(state: Int, addr: String) {
            Log.i("BLELog", "state == " + state)

            //如果蓝牙是当前设备连接状态，需要广播蓝牙状态
            mtsDevice?.let { device ->
                when (state) {

                    //未连接
                    0 -> {
                        // connectedDeviceAddr is cleared for a disconnect of any address, but the
                        // status, event and reconnect request below are sent only when addr is
                        // this device's extAddr.
                        BleDeviceManager.instance.connectedDeviceAddr = ""
                        if (device.extAddr == addr) {
                            btConnectStatus.postValue(2)

                            // Subscribers get type 17 with content "1" on connect and "0" on
                            // disconnect or failure.
                            EventBus.getDefault().post(Event().apply {
                                type = 17
                                content = "0"
                            })
                            Log.i(
                                "BLELog",
                                "bluetoothEnable == " + bluetoothEnable + " mDevice.isOnline == " + device.online
                            )
                            if (bluetoothEnable) {
                                bleConnectLiveData.postValue(true)
                            }
                        }
                    }
                    //已连接
                    1 -> {
                        // The stored address is the device's extAddr, not the addr argument.
                        BleDeviceManager.instance.connectedDeviceAddr = device.extAddr
                        Log.i(
                            "GetAttributeLog",
                            "connectedDeviceAddr=" + BleDeviceManager.instance.connectedDeviceAddr
                        )
                        overtimeHandler.removeMessages(1)
                        btConnectStatus.postValue(1)
                        Log.i("GetAttributeLog", "STATE_CONNECTED")
                        Log.i("GetAttributeLog", "synchronizationTime")
                        // Both calls check isConnectingDevice for this device and do nothing if it
                        // is false; queryVersion also restarts the 2 s timer of
                        // synchronizationTimeHandler.
                        queryVersion()
                        getDeviceAttribute()

                        EventBus.getDefault().post(Event().apply {
                            type = 17
                            content = "1"
                        })
                    }

                    //连接失败
                    2 -> {
                        // Unlike state 0, this branch does not compare addr with extAddr.
                        BleDeviceManager.instance.connectedDeviceAddr = ""
                        btConnectStatus.postValue(2)
                        overtimeHandler.removeMessages(1)
                        if (bluetoothEnable) {
                            bleConnectLiveData.postValue(true)
                        }

                        EventBus.getDefault().post(Event().apply {
                            type = 17
                            content = "0"
                        })
                    }
                }
            }
        }
    }

    /**
     * 发送属性后的回调，打印发送结果
     */
    private val sendDataPointCallback =
        MqttSendCallback { result -> Log.i("MQTTSendLog", "result " + result.result + " ") }

    /**
     * 监听透传通道的属性回调
     */
    private val deviceAttributeChangeListener = object : DeviceAttributeChangeListener {
        // The device's data is always updated, but the map is posted to observers only while BLE
        // is connecting to this device.
        override fun onAttributeChange(attributeMap: Map<String, TSAttribute>) {

            attributeMap.forEach { (k, v) ->
                Log.i("ControlLog", "BLE有属性更新 $k ${v.v}")
            }

            mtsDevice?.let {
                it.updatePointDataMap(attributeMap)
                //判断当前属性回调与连接中的设备对不对号
                if (BleDeviceManager.instance.isConnectingDevice(it.extAddr)) {
                    updatedAttributeMap.postValue(attributeMap)
                }
            }
        }
    }

    //通过BLE发送当前时间，时区部分固定为FFFFFFFF
     fun synchronizationTimeOnly() {
        // Seconds since the epoch, truncated to Int, packed by NumberUtil.int2byte; the copy below
        // uses its first 4 bytes.
        val newTime = NumberUtil.int2byte((System.currentTimeMillis() / 1000).toInt())
        val timezone = NumberUtil.str2hexbyte("FFFFFFFF")

        // Payload layout: bytes 0-3 are the time, bytes 4-7 the fixed timezone bytes; it is framed
        // with command 0x87 and written to UUID_WRITE under UUID_SERVICE.
        val newData = ByteArray(8)
        System.arraycopy(newTime, 0, newData, 0, 4)
        System.arraycopy(timezone, 0, newData, 4, 4)

        val bleData = BleData()
        bleData.uuidServices = BlePackageUtil.UUID_SERVICE
        bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        bleData.data = BlePackageUtil.instance.onPacking(0x87, newData)

        BleManager.instance().send(bleData)
    }

    /**
     * 同步时间与时区，当前为空实现
     */
    fun synchronizationTimeAndTimeZone() {
    }


    /**
     * Reports are matched by deviceId against device.id; deviceFields is created if missing so
     * that online can always be stored.
     */
    private val deviceOnlineStatusCallback = object:OnlineStatusCallback{
        override fun onlineStatus(response: List<DeviceOnlineStatus>) {
            mtsDevice?.let { device ->
                response.forEach {
                    if (it.deviceId == device.id) {
                        if(device.deviceFields != null){
                            device.deviceFields.online = it.status
                        }else{
                            val field = TSDeviceField()
                            field.online = it.status
                            device.deviceFields = field
                        }
                        // Only status 1 counts as online; any other value posts false.
                        deviceOnlineLiveData.postValue(it.status == 1)
                        // Any online report for this device cancels a pending BLE timeout, so a
                        // scan started by bleConnect is no longer reported as failed after 30 s.
                        overtimeHandler.removeMessages(1)
                        //设备离线且蓝牙可用时，通知去连接蓝牙
                        if (device.deviceFields?.online == 0 && bluetoothEnable
                            && !BleDeviceManager.instance.isConnectingDevice(device.extAddr)
                        ) {
                            bleConnectLiveData.postValue(true)
                        }
                    }
                }
            }
        }
    }

    //监听蓝牙开关状态
    protected val bluetoothReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent!= null){
                when(intent.getAction()){
                    BluetoothAdapter.ACTION_STATE_CHANGED ->{
                        // A missing extra reads as 0, which is not STATE_ON, so Bluetooth counts
                        // as off. bluetoothEnable is read from the adapter in init and then
                        // follows these state broadcasts.
                        bluetoothEnable = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON
                        // Only turning Bluetooth on posts to bleConnectLiveData; turning it off
                        // posts nothing there.
                        if (bluetoothEnable){
                            bleConnectLiveData.postValue(true)
                        }
                    }
                }
            }
        }

    }
    /**
     * mtsDevice is set before any listener is registered, so callbacks fired during registration
     * already see the device.
     */
    open fun init(context: Context, device: TSDevice) {
        deviceSPHelper = DeviceSPHelper(context,device.id);
        mtsDevice = device
        registerListener()
        BrideDexPassage.getBrideDexAppMqtt().addOnlineStatusCallback(deviceOnlineStatusCallback)
        BrideDexPassage.getBrideDexAppMqtt().addAttributeUpdateCallback(deviceAttributeUpdateCallback)
        //注册蓝牙开关的监听
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothReceiver,intentFilter)
        bluetoothReceiverRegistered = true
        // Read after the receiver is registered, so a state change from then on is also seen by
        // bluetoothReceiver.
        bluetoothEnable = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
        //主要用于透传设备的
        registerBleListener()
    }

    /**
     * Removes the MQTT callbacks and BLE listeners, unregisters the receiver, stops any running
     * scan and cancels the pending timeout; mtsDevice is kept.
     */
    open fun release(context: Context) {
        unregisterListener()
        BrideDexPassage.getBrideDexAppMqtt().removeOnlineStatusCallback(deviceOnlineStatusCallback)
        if (bluetoothReceiverRegistered) {
            bluetoothReceiverRegistered = false
            context.unregisterReceiver(bluetoothReceiver)
        }
        if (BleManager.instance().isScaning()) {
            BleManager.instance().stopScan()
        }
        //取消发送消息
        overtimeHandler.removeMessages(1)
        //取消蓝牙监听
        unRegisterBleListener()
        BrideDexPassage.getBrideDexAppMqtt().removeAttributeUpdateCallback(deviceAttributeUpdateCallback)
    }

    /**
     * 开始连接蓝牙
     */
    fun bleConnect() {
        // BLE_SIG_MESH devices return here, without a scan or timeout.
        mtsDevice?.let {
            if (it.lineType == LineTypeEnum.BLE_SIG_MESH.value) {
                return
            }
        }
        // An existing BLE connection is dropped before scanning.
        if (BleManager.instance().isConnected()) {
            BleManager.instance().disconnect()
        }
        BleManager.instance().startScan(30)
        Log.i("BLELog", "BleManager.instance().startScan")

        // Queued with what=1 because every cancel path removes messages with what=1.
        overtimeHandler.sendEmptyMessageDelayed(1, connectOvertimeLimit)
    }

    /**
     * Mirrored by unregisterListener; the raw-data listener is handled apart by
     * registerBleListener and unRegisterBleListener.
     */
    private fun registerListener() {
        Log.i("ControlLog", "registerListener")
        BleDeviceManager.instance.registerDeviceAttributeChangeListener(deviceAttributeChangeListener)
        BleDeviceManager.instance.registerDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        BleDeviceManager.instance.registerBleScanCallback(bleScanCallback)
    }

    protected fun unregisterListener() {
        Log.i("ControlLog", "unregisterListener")
        BleDeviceManager.instance.unregisterDeviceAttributeChangeListener(
            deviceAttributeChangeListener
        )
        BleDeviceManager.instance.unregisterDeviceBleConnectStatusListener(
            deviceBleConnectStatusListener
        )
        BleDeviceManager.instance.unregisterBleScanCallback(bleScanCallback)
    }

    /**
     * The channel is chosen per call: BLE while it is connecting to this device, otherwise MQTT,
     * whose result is only logged by sendDataPointCallback.
     */
    fun control(attribute: TSAttribute) {
        Log.i("ControlLog", "发送属性 $attribute")
        mtsDevice?.let {
            if (BleDeviceManager.instance.isConnectingDevice(it.extAddr)) {
                Log.i("ControlLog", "control: Ble")
                BleDeviceManager.instance.updateAttribute(arrayListOf(attribute))
            } else {
                Log.i("ControlLog", "control: AppMqtt")
                BrideDexPassage.getBrideDexAppMqtt().sendAppDataPoint(
                    it,
                    arrayListOf(attribute),
                    sendDataPointCallback
                )
            }
        }
    }


    /**
     * 只通过蓝牙通道发送属性
     **/
    fun bleControl(attribute: TSAttribute,isQueue: Boolean) {
        Log.i("ControlLog", "发送属性 $attribute")
        mtsDevice?.let {
            if (BleDeviceManager.instance.isConnectingDevice(it.extAddr)) {
                Log.i("ControlLog", "control: Ble")
                BleDeviceManager.instance.updateAttribute(arrayListOf(attribute))
            }
        }
    }

    /**
     * Same routing as the single-attribute overload, with the list passed on as is.
     */
    fun control(attributes: List<TSAttribute>) {
        mtsDevice?.let {
            Log.i("ControlLog", "22 发送属性 $attributes")
            if (BleDeviceManager.instance.isConnectingDevice(it.extAddr)) {
                Log.i("ControlLog", "control: Ble")
                BleDeviceManager.instance.updateAttribute(attributes)
            } else {
                Log.i("ControlLog", "control: AppMqtt")
                BrideDexPassage.getBrideDexAppMqtt().sendAppDataPoint(
                    it,
                    attributes,
                    sendDataPointCallback
                )
            }
        }
    }

    private fun registerBleListener() {
        BleDeviceManager.instance.registerReceiveDeviceDataListener(bleDateListener)
    }

    protected fun unRegisterBleListener() {
        BleDeviceManager.instance.unregisterReceiveDeviceDataListener(bleDateListener)
    }

    /**
     * 原始数据监听
     */
    private val bleDateListener = object : ReceiveDeviceDataListener {
        // Only command 0x91, the reply to queryVersion, is handled; other commands are ignored.
        override fun onDataReceive(dataArray: BlePackage) {
            mtsDevice?.let {
                when (dataArray.cmd) {
                    0x91 -> {
                        Log.i("BLELog  == version", NumberUtil.bytesPrintString(dataArray.payload))
                        // At least 9 bytes are needed: bytes 0-3 firmware version, 4-7 hardware
                        // version, byte 8 the version type. Byte 8 is a signed Byte, so values
                        // from 0x80 up give a negative type.
                        if (dataArray.payload.size > 8) {
                            //固件版本 硬件版本
                            val firmVersion = ByteArray(4)
                            val hardVersion = ByteArray(4)

                            System.arraycopy(dataArray.payload, 0, firmVersion, 0, 4)
                            System.arraycopy(dataArray.payload, 4, hardVersion, 0, 4)

                            val firmVersionNum = NumberUtil.bs2int(firmVersion)
                            val hardVersionNum = NumberUtil.bs2int(hardVersion)

                            val firmVersionString = packageVersion(firmVersionNum)
                            val hardVersionString = packageVersion(hardVersionNum)

                            val type = dataArray.payload[8].toInt()

                            Log.i("VersionLog", "softVersion == " + firmVersionString)
                            Log.i("VersionLog", "hardVersion == " + hardVersionString)

                            Log.i("VersionLog", "num == " + type)

                            // An existing entry with the same type is updated in place and the
                            // method returns; otherwise a new entry is appended, and the list is
                            // created if it is null.
                            if (it.deviceVersions!= null) {
                                val oldItem = it.deviceVersions.filter { it.type == type }.getOrNull(0)
                                if (oldItem != null) {
                                    oldItem.softwareVersion = firmVersionString;
                                    oldItem.hardwareVersion = hardVersionString;
                                    oldItem.softwareVersionNum = firmVersionNum;
                                    oldItem.hardwareVersionNum = hardVersionNum;
                                    return
                                }
                            }
                            val newItem = TSDeviceVersion()
                            newItem.type = type
                            newItem.softwareVersion = firmVersionString
                            newItem.hardwareVersion = hardVersionString
                            newItem.softwareVersionNum = firmVersionNum
                            newItem.hardwareVersionNum = hardVersionNum
                            if(it.deviceVersions == null){
                                it.deviceVersions = mutableListOf(newItem)
                            }else{
                                it.deviceVersions.add(newItem)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 查询版本
     */
    fun queryVersion(){
        // Does nothing unless BLE is connecting to this device; the reply arrives in
        // bleDateListener.
        mtsDevice?.let {
            if(!BleDeviceManager.instance.isConnectingDevice(it.extAddr)){
                return
            }
            Log.i("VersionLog","查询版本")
            BleDeviceManager.instance.sendData(0x91, ByteArray(0))
            // Removing first leaves one pending message, so repeated calls only push the 2000 ms
            // call of synchronizationTimeAndTimeZone later.
            synchronizationTimeHandler.removeMessages(1)
            synchronizationTimeHandler.sendEmptyMessageDelayed(1, 2000)
        }
    }

    /**
     * 字节码装换成版本号
     */
    fun packageVersion(versionNumber: Int): String {
        // Named infix calls share one precedence and run left to right, so the middle part is (n
        // and 0xffff) shr 8. Example: 0x00010203 gives 1, 2, 3, so "1.2.3". The first part keeps
        // all upper bits, so 0x01020304 gives "258.3.4".
        return (versionNumber shr 16).toString() + "." + (versionNumber and (0xffff) shr 8) + "." + (versionNumber and (0xff))
    }

    /**
     * Asks the BLE manager for attributes only while BLE is connecting to this device; otherwise
     * it does nothing.
     */
    fun getDeviceAttribute(){
        mtsDevice?.let {
            if (BleDeviceManager.instance.isConnectingDevice(it.extAddr)) {
                BleDeviceManager.instance.getDeviceAttribute()
            }
        }
    }

    /**
     * Although it is declared last, it is set up when the object is constructed, before
     * queryVersion can run.
     */
    private  val synchronizationTimeHandler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message){
            super.handleMessage(msg)
            synchronizationTimeAndTimeZone()
        }
    }
}
