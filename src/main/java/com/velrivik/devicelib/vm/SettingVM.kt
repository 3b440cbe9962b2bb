/*
 * Serves a device settings screen: it renames, unbinds or self-removes a device, sends reset,
 * wake-up, sleep, power-on reaction and safe mode commands, formats timer repeat masks and start
 * times, and checks firmware versions. Requests go through the BrideDexDevice and
 * BrideDexLightGroup singletons, and results come back through the public LiveData fields. When a
 * request method returns null, or the device or its id is missing, null is posted to that field
 * instead. init registers this object as a device observer and an MQTT online status listener, and
 * release removes those and the listeners set up by the parent, so each init should be matched by
 * a release.
 */
package com.velrivik.devicelib.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.HttpUICallback
import com.velrivik.base.constant.Constant
import com.velrivik.devicelib.R
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSFirmwareUpdateVersion
import com.bridedex.device.observer.TSDeviceObserver
import com.bridedex.home.BrideDexHome
import com.bridedex.passage.BrideDexPassage
import com.bridedex.passage.mqtt.entity.DeviceOnlineStatus
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback
import com.soldaren.blelib.BleDeviceManager
import java.util.Locale

/**
 * Gets device reports through TSDeviceObserver once init subscribes it, and stops getting them
 * after release unsubscribes it.
 */
class SettingVM : DeviceControlVM(), TSDeviceObserver {
    /**
     * Filled by responseDevice with each device the observer subscription delivers.
     */
    val responseDeviceLiveData = MutableLiveData<TSDevice>()
    /**
     * Handed to the rename callback's constructor to receive the result, or set to null when no
     * request was made.
     */
    val deviceModifyNameLiveData = MutableLiveData<JsonObject>()
    /**
     * Gets the response data or an empty JsonObject when an unbind chain ends, and null when no
     * request could be started.
     */
    val unbindDeviceLiveData = MutableLiveData<JsonObject>()
    /**
     * Posts true only when the reported status equals 1, and false for any other value.
     */
    val mqttDeviceOnlineStatusLiveData = MutableLiveData<Boolean>()
    /**
     * Posts the running result of checkNewVersion, once for each local version entry.
     */
    val hasNewVersion = MutableLiveData<Boolean>()

    /**
     * Every list entry whose deviceId matches the current device updates device.online and posts
     * once, so a batch with two matching entries posts twice. Statuses arriving while mtsDevice is
     * null are ignored.
     */
    private val deviceOnlineStatusCallback = object : OnlineStatusCallback {
        override fun onlineStatus(list: List<DeviceOnlineStatus>) {
            mtsDevice?.let { device ->
                for (deviceOnlineStatus in list) {
                    if (deviceOnlineStatus.deviceId == device.id) {
                        device.online = deviceOnlineStatus.status
                        mqttDeviceOnlineStatusLiveData.postValue(deviceOnlineStatus.status == 1)
                    }
                }
            }
        }
    }

    /**
     * The parent init runs first, and then the device id and the MQTT online callback are
     * registered; release undoes both.
     */
    override fun init(context: Context, device: TSDevice) {
        super.init(context, device)
        BrideDexDevice.getInstance().subscribeDeviceObserver(device.id, this)
        BrideDexPassage.getBrideDexAppMqtt().addOnlineStatusCallback(deviceOnlineStatusCallback)
    }

    /**
     * A request goes out only when both the device and its id are present, using the current
     * family id. A non-null return from the call ends the method, and every other path falls
     * through to post null.
     */
    fun deviceModifyName(deviceName: String) {
        mtsDevice?.apply {
            id?.let {
                showLoading(true)
                if (BrideDexDevice.getInstance().deviceModifyName(
                        BrideDexHome.getInstance().currFamily().id,
                        id,
                        deviceName,
                        object : HttpUICallback<JsonObject>(deviceModifyNameLiveData) {})!=null)return
            }
        }
        deviceModifyNameLiveData.postValue(null)
    }

    /**
     * The owner path picks one of three unbind routes by product and line type, and a shared
     * device removes only the current user's share. Each owner route ends in delDeviceAction on
     * success. For example, a device whose productId equals SMART_MINI_PAD_PRODUCT_ID is unbound
     * by gatewayUid with no reset sent.
     */
    fun unbindDevice(shared: Boolean) {
        mtsDevice?.apply {
            showLoading(true)
            if (!shared) {
                if (productId == Constant.SMART_MINI_PAD_PRODUCT_ID) {
                    if (BrideDexDevice.getInstance().unbindDevice(
                            BrideDexHome.getInstance().currFamily().id,
                            gatewayUid,
                            object : HttpUICallback<JsonObject>() {
                                override fun onSuccess(
                                    action: IHttpAction,
                                    data: JsonObject?
                                ) {
                                    delDeviceAction()
                                }
                            })!=null)return
                } else if (lineType == LineTypeEnum.BLE_SIG_MESH.value) {
                    // BLE_SIG_MESH devices are deleted as child devices by id, not unbound by
                    // gatewayUid.
                    if (BrideDexDevice.getInstance().delChildDevice(
                            id,
                            object : HttpUICallback<JsonObject>() {
                                override fun onSuccess(
                                    action: IHttpAction,
                                    data: JsonObject?
                                ) {
                                    super.onSuccess(action, data)
                                    delDeviceAction()
                                }
                            })!=null)return
                } else {
                    // The reset command is sent before the server unbind request is made, and it
                    // does not wait for that request's result.
                    resetDevice()
                    if (BrideDexDevice.getInstance().unbindDevice(
                            BrideDexHome.getInstance().currFamily().id,
                            gatewayUid,
                            object : HttpUICallback<JsonObject>() {
                                override fun onSuccess(
                                    action: IHttpAction,
                                    data: JsonObject?
                                ) {
                                    delDeviceAction()
                                }
                            })!=null)return
                }
            } else if (BrideDexDevice.getInstance().deviceShareSelfRemove(
                    id,
                    object : HttpUICallback<JsonObject>() {
                        // The share removal finishes here, posting an empty object instead of the
                        // response data and skipping delDeviceAction.
                        override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                            unbindDeviceLiveData.postValue(JsonObject())
                        }
                    }
                )!=null)return
        }
        // Reached when mtsDevice is null or the chosen request call returned null.
        unbindDeviceLiveData.postValue(null)
    }

    /**
     * Removes the device from light group control after an unbind. WIFI_BLE_SIG_MESH devices are
     * addressed by gatewayUid and all others by id. Both success and failure post a non-null
     * value, so observers see the unbind as finished either way.
     */
    fun delDeviceAction() {
        mtsDevice?.let {
            if (it.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value) {
                if (BrideDexLightGroup.instance.groupControlDelGatewayDevice(it.gatewayUid,
                        object : HttpUICallback<JsonObject>() {
                            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                                super.onSuccess(action, data)
                                unbindDeviceLiveData.postValue(data)
                            }

                            override fun onFail(
                                action: IHttpAction,
                                message: String?,
                                code: Int
                            ) {
                                super.onFail(action, message, code)
                                // A group removal failure still posts an empty object, the same
                                // value that share removal posts on success.
                                unbindDeviceLiveData.postValue(JsonObject())
                            }
                        })!=null)return

            } else {
                if (BrideDexLightGroup.instance.groupControlDelDevice(it.id,
                        object : HttpUICallback<JsonObject>() {
                            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                                super.onSuccess(action, data)
                                unbindDeviceLiveData.postValue(data)
                            }

                            override fun onFail(
                                action: IHttpAction,
                                message: String?,
                                code: Int
                            ) {
                                super.onFail(action, message, code)
                                unbindDeviceLiveData.postValue(JsonObject())
                            }
                        })!=null) return
            }
        }
        unbindDeviceLiveData.postValue(null)
    }

    //重置设备
    private fun resetDevice() {
        // The builder depends on whether BLE is currently connecting to extAddr, and both choices
        // carry device_reset set to true, sent through the parent control method.
        mtsDevice?.run {
            val attribute = if (BleDeviceManager.instance.isConnectingDevice(extAddr)) {
                TSAttribute.newBoolAttribute(LightAttributeName.device_reset.typeCmd, true)
            } else {
                TSAttribute.newTSAttribute(
                    LightAttributeName.device_reset.typeCmd,
                    DataTypeEnum.BOOL, true
                )
            }
            control(attribute)
        }
    }


    //灯光唤醒
    fun lightWakeUp(map: Map<String, TSAttribute>) {
        // The map values are wrapped, in the map's iteration order, into one struct attribute with
        // id 104. The keys are not sent.
        val attributes: MutableList<TSAttribute> = ArrayList()
        //传结构体
        if (BleDeviceManager.instance.isConnectingDevice(mtsDevice?.extAddr)) {
            val newAttribute = TSAttribute.newStructAttribute(104,map.values.toMutableList())
            attributes.add(newAttribute)
        }else{
            val newAttribute = TSAttribute.newStructAttribute(104,map.values.toMutableList())
            attributes.add(newAttribute)
        }

        control(attributes)
    }

    /**
     * Works like lightWakeUp, but the struct attribute has id 105.
     */
    fun sleeping(map: Map<String, TSAttribute>) {
        val attributes: MutableList<TSAttribute> = ArrayList()
        //传结构体
        if (BleDeviceManager.instance.isConnectingDevice(mtsDevice?.extAddr)) {
            val newAttribute = TSAttribute.newStructAttribute(105,map.values.toMutableList())
            attributes.add(newAttribute)
        }else{
            val newAttribute = TSAttribute.newStructAttribute(105,map.values.toMutableList())
            attributes.add(newAttribute)
        }
        control(attributes)
    }

    //插电反应
    fun electricityReaction(listData: ArrayList<TSAttribute>) {
        // Sends the given list as one struct attribute with id 108, keeping the list's order.
        val attributes: MutableList<TSAttribute> = ArrayList()
        val newAttribute = TSAttribute.newStructAttribute(108, listData)
        attributes.add(newAttribute)
        control(attributes)
    }

    // 安全模式
    fun safeMode(safeOn: Boolean) {
        // Sends a single bool attribute, so safeOn false turns the mode off.
        val attribute =
            TSAttribute.newBoolAttribute(LightAttributeName.safe_switch.typeCmd, safeOn)
        control(attribute)
    }


    //星期的转换
    fun convertRepeat(repeat: Int): String {
        // The checks run in order: a low byte of exactly 128 means once, and all seven low bits
        // set means every day. For example, 255 gives every day, because its low byte is not 128.
        // Any other positive mask lists the day of each set bit, with bit 0 as the first weeks
        // entry. For example, 129 yields weeks[0]. Zero and negative values mean once.
        var str = ""
        if ((repeat and 0xff) == 128) {
            str = BaseApplication.baseApp.getString(R.string.device_excute_once)
        } else if ((repeat and 127) == 127) {
            str = BaseApplication.baseApp.getString(R.string.device_list_timing_everyday)
        } else if (repeat > 0) {
            val stringBuffer = StringBuffer()
            val strArr =
                BaseApplication.baseApp.resources.getStringArray(R.array.weeks)
            for (i in 0 until 7) {
                // Bit i maps to weeks[i], and the names are joined with no separator, so 5 yields
                // weeks[0] followed by weeks[2].
                val value = 1 shl i
                if ((repeat and value) == value) {
                    // Skips bits with no matching name when the weeks array has fewer than seven
                    // entries.
                    if (i < strArr.size) {
                        stringBuffer.append(strArr[i])
                    }
                }
            }
            str = stringBuffer.toString()
        } else {
            str = BaseApplication.baseApp.getString(R.string.device_excute_once)
        }
        return str
    }

    /**
     * Treats time as minutes since midnight, so 485 gives "08:05". Values past 1439 are not
     * wrapped, so 1500 gives "25:00".
     */
    fun convertStartTime(time: Int): String {
        val hour = String.format(Locale.getDefault(), "%02d", time / 60)
        val minute = String.format(Locale.getDefault(), "%02d", time % 60)
        return "$hour:$minute"
    }

    /**
     * Uses postValue, so reports delivered on any thread reach observers on the main thread.
     */
    override fun responseDevice(device: TSDevice) {
        responseDeviceLiveData.postValue(device)
    }

    /**
     * showLoading runs even when no request is made. No value is posted if the cached device or
     * its deviceVersions is null when the response arrives.
     */
    fun checkNewVersion(loading: Boolean = false) {
        showLoading(loading)
        mtsDevice?.run {
            if (id!=null){
                // The cached device is read when the request is made, not when the response comes
                // back.
                val localDevice = BrideDexDevice.getInstance().getDeviceByDeviceId(id)
                BrideDexDevice.getInstance().getFirmwareUpgradePackage(
                        id, null, null,
                        object : HttpUICallback<List<TSFirmwareUpdateVersion>>() {
                            override fun onSuccess(
                                action: IHttpAction,
                                data: List<TSFirmwareUpdateVersion>?
                            ) {
                                super.onSuccess(action, data)
                                localDevice?.let {
                                    var hasNew = false
                                    // Posts once for each local version entry. hasNew only ever
                                    // turns from false to true, so the last value posted is true
                                    // if any entry is outdated.
                                    it.deviceVersions?.forEach { deviceVersion ->
                                        data?.filter { version->
                                            deviceVersion.type == version.upgradePackage.packageType
                                        }?.run {
                                            if (isNotEmpty()) {
                                                // Only the first package matching the entry's type
                                                // is compared. For example, versionNo 3 against
                                                // softwareVersionNum 2 sets hasNew, and a later
                                                // entry with no match posts true again.
                                                hasNew = hasNew || this[0].upgradePackage.versionNo > deviceVersion.softwareVersionNum
                                                hasNewVersion.postValue(hasNew)
                                            } else {
                                                hasNewVersion.postValue(hasNew)
                                            }
                                        } ?: hasNewVersion.postValue(hasNew)
                                    }
                                }
                            }
                        }
                    )
            }
        }
    }

    /**
     * Undoes the registrations made in init and by the parent. Clearing
     * bluetoothReceiverRegistered before unregistering means a second release does not unregister
     * the receiver again. removeMessages(1) drops any pending overtime messages.
     */
    override fun release(context: Context) {
        unregisterListener()
        BrideDexPassage.getBrideDexAppMqtt().removeOnlineStatusCallback(deviceOnlineStatusCallback)
        if (bluetoothReceiverRegistered) {
            bluetoothReceiverRegistered = false
            context.unregisterReceiver(bluetoothReceiver)
        }
        overtimeHandler.removeMessages(1)
        unRegisterBleListener()
        BrideDexPassage.getBrideDexAppMqtt()
            .removeAttributeUpdateCallback(deviceAttributeUpdateCallback)
        BrideDexDevice.getInstance().unsubscribeDeviceObserver(this)
    }
}
