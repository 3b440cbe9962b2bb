/*
 * Base view model for a device list screen that turns MQTT callbacks from the passage layer and
 * BLE manager listeners into LiveData for the fragment to observe. init must run first. It stores
 * the room, registers this object for online-status and attribute-update callbacks, loads the
 * cache through the subclass hook for non-shared lists, and registers both BLE listeners. release
 * removes all four registrations. Most control helpers go through control, which sends attributes
 * over BLE when BleDeviceManager reports the device's extAddr as connecting, and over MQTT
 * otherwise. The location and settings helpers only read secure settings or launch system screens.
 */
package com.velrivik.devicelist.vm.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.utils.ColorUtils
import com.velrivik.lib.mqtt.MqttSendCallback
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom
import com.bridedex.passage.BrideDexPassage
import com.bridedex.passage.mqtt.entity.DeviceOnlineStatus
import com.bridedex.passage.mqtt.entity.MqttDataRec
import com.bridedex.passage.mqtt.interfaces.AttributeUpdateCallback
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener

/**
 * 包含设备列表公共及相关功能的VM
 */
abstract class FragmentBaseDeviceListVM : BaseListViewModel<TSDevice>(), OnlineStatusCallback, AttributeUpdateCallback {
    private var mFamilyRoomEntity: TSFamilyRoom? = null//当前的房间
    /**
     * Filled with postValue from onlineStatus, so the MQTT layer may deliver the list on any
     * thread.
     */
    val onlineStatusChangeLiveData = MutableLiveData<List<DeviceOnlineStatus>>()//设备在线状态观察者
    /**
     * Filled with postValue from onDeviceAttributeUpdate, with the list passed through unchanged.
     */
    val onDeviceAttributeUpdateLiveData = MutableLiveData<List<MqttDataRec>>()//设备属性变更观察者
    val familyDeviceSortLiveData = MutableLiveData<Boolean>()//设备排序结果观察者,true成功,false失败
    /**
     * Holds the latest full attribute map from the BLE listener, keyed by String.
     */
    val attributeMapLiveData = MutableLiveData<Map<String, TSAttribute>>()

    /**
     * Only logs the BLE connection state, and no LiveData is updated from it.
     */
    private val deviceBleConnectStatusListener = object : DeviceBleConnectStatusListener {
        override fun onStatusChange(state: Int, addr: String) {
            Log.i("BLELog", "state == $state")
        }
    }


    /**
     * fragment中初始化当前房间
     * @param room 当前房间类
     */
    open fun init(room: TSFamilyRoom?, shared: Boolean) {
        // Must be set before the cache load below, because the subclass cache lookup reads
        // room?.id.
        mFamilyRoomEntity = room //设置当前room
        BrideDexPassage.getBrideDexAppMqtt().addOnlineStatusCallback(this)
        BrideDexPassage.getBrideDexAppMqtt().addAttributeUpdateCallback(this)

        // Shared lists skip the cache here, and loadDeviceListCache runs before a subclass
        // finishes its own init, so it must not depend on fields the subclass assigns after
        // super.init.
        if (!shared) {
            loadDeviceListCache()//加载缓存
        }

        registerListener()//注册监听
    }

    /**
     * 获取当前家庭 entity
     * @return TSFamily
     */
    fun getFamily(): TSFamily {
        // Returns the current family from BrideDexHome, and callers read its id for requests and
        // cache keys.
        return BrideDexHome.getInstance().currFamily()
    }

    /**
     * 获取当前房间 entity
     * @return TSFamilyRoom
     */
    val room: TSFamilyRoom?
        get() = mFamilyRoomEntity

    /**
     * 注册监听器
     */
    private fun registerListener() {
        // Both listener fields are initialized during construction, so they exist by the time init
        // reaches this call.
        BleDeviceManager.instance.registerDeviceAttributeChangeListener(deviceAttributeChangeListener)
        BleDeviceManager.instance.registerDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
    }

    /**
     * 设备状态设置
     * @param tbDevice 设备
     * @param dataPoints List<TSAttribute>
     */

    fun deviceControl(tbDevice: TSDevice, dataPoints: List<TSAttribute>) {
        // Always publishes over MQTT and skips the BLE routing in control; the callback logs a
        // fixed success message and ignores the result it receives.
        BrideDexPassage.getBrideDexAppMqtt().sendAppDataPoint(tbDevice, dataPoints, MqttSendCallback {
            Log.i("FragmentBaseDeviceListVM", "设备快捷控制成功")
        })
    }

    fun powerSwitch(device: TSDevice, powerOn: Boolean) {
        // Attribute 1 carries power. It uses the same connecting check as control, so the BLE path
        // gets newBoolAttribute and the MQTT path gets a BOOL-typed newTSAttribute.
        control(device, mutableListOf(if (BleDeviceManager.instance.isConnectingDevice(device.extAddr))
            TSAttribute.newBoolAttribute(1, powerOn)
        else TSAttribute.newTSAttribute(1, DataTypeEnum.BOOL, powerOn)))
    }

    /**
     * 统一设备控制入口
     * @param device 设备
     * @param attributes 属性 eg:TSAttribute.newBoolAttribute(1, false)
     */
    private fun control(device: TSDevice, attributes: List<TSAttribute>) {
        if (BleDeviceManager.instance.isConnectingDevice(device.extAddr)) {
            Log.i("ControlLog", "control: Ble")
            // Only the attribute list is passed, so the BLE manager applies it to the device it is
            // handling, not to device.
            BleDeviceManager.instance.updateAttribute(attributes)
        } else {
            Log.i("ControlLog", "control: AppMqtt")
            // Publishes through the shared sendDataPointCallback, which only logs the result.
            BrideDexPassage.getBrideDexAppMqtt().sendAppDataPoint(device, attributes, sendDataPointCallback)
        }
    }

    fun setBrightnessPureColor(device: TSDevice, brightness: Int, color: String) {
        // Sends brightness as attribute 7 and the color as attribute 6, with its HSV value forced
        // to 1. The color therefore keeps only hue and saturation, and brightness travels
        // separately. color must be bare hex digits, because '#' is prepended before parseColor.
        control(device, arrayListOf(
            TSAttribute.newByteAttribute(7, brightness.toShort()),
            TSAttribute.newIntAttribute(6,("00" + ColorUtils.intColorToHexRGB( Color.HSVToColor(
                FloatArray(3).apply { Color.colorToHSV(Color.parseColor("#$color"),this);this[2] = 1f })
            )).toLong(16)
        )))
    }

    fun setBrightness(device: TSDevice, brightness: Int, color: String) {
        // Brightness is folded into the color instead of attribute 7: HSV value = brightness /
        // 100f, so 0 to 100 is expected. For example, 50 with color FF0000 sends a half-intensity
        // red.
        control(device, mutableListOf(
            TSAttribute.newIntAttribute(6,
                ("00" + ColorUtils.intColorToHexRGB(Color.HSVToColor(
                    FloatArray(3).apply { Color.colorToHSV(Color.parseColor("#$color"),this);this[2] = brightness / 100f })
                )).toLong(16)
            )
        ))
    }

    fun setBrightness(device: TSDevice, brightness: Int) {
        // Sends only attribute 7 and leaves the color untouched.
        control(device, mutableListOf(
            TSAttribute.newByteAttribute(7, brightness.toShort())
        ))
    }


    /**
     * 打开地理位置
     * @param context Activity
     */
    fun openLocation(context: Activity) {
        // Request code 100 comes back to the activity's onActivityResult after the user leaves the
        // location settings screen.
        context.startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100
        )
    }

    /**
     * 检测定位是否开启
     * @param context Context
     * @return Boolean true开启,false未开启
     */
    fun isOpenLocation(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, a missing LOCATION_MODE setting counts as off, and any mode
            // other than LOCATION_MODE_OFF counts as on.
            val locationMode: Int = try {
                Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            // On older versions, location counts as on when the allowed-providers string is
            // non-empty; null also counts as off.
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * 打开系统设置应用详情界面
     * @param activity Activity
     */
    fun starAppSetting(activity: Activity) {
        activity.startActivity(Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package: URI points the details screen at this app's own package.
            data = Uri.parse("package:${activity.packageName}")
        })
    }

    /**
     * 资源释放
     */
    fun release() {
        // Mirrors init. Without this call, the MQTT callbacks and BLE listeners registered there
        // stay in place.
        BrideDexPassage.getBrideDexAppMqtt().removeOnlineStatusCallback(this)
        BrideDexPassage.getBrideDexAppMqtt().removeAttributeUpdateCallback(this)
        BleDeviceManager.instance.unregisterDeviceAttributeChangeListener(deviceAttributeChangeListener)
        BleDeviceManager.instance.unregisterDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
    }

    /**
     * 设备在线状态变化通知
     * @param list 设备在线状态列表
     */
    override fun onlineStatus(list: List<DeviceOnlineStatus>) {
        // Forwards the list unchanged, so observers receive every status batch as delivered.
        onlineStatusChangeLiveData.postValue(list)
    }

    /**
     * 设备属性变更通知
     * @param response  变更的设备属性
     */
    override fun onDeviceAttributeUpdate(response: List<MqttDataRec>) {
        onDeviceAttributeUpdateLiveData.postValue(response)
    }

    /**
     * 抽象方法：加载设备列表缓存(接口请求失败直接读取缓存)
     */
    abstract fun loadDeviceListCache()

    /**
     * Declared after the methods but initialized at construction, before init can register it.
     */
    private val deviceAttributeChangeListener = object : DeviceAttributeChangeListener {
        override fun onAttributeChange(attributeMap: Map<String, TSAttribute>) {
            attributeMapLiveData.postValue(attributeMap)
        }
    }

    /**
     * Shared by every MQTT send from control, and it only logs it.result.
     */
    private val sendDataPointCallback = MqttSendCallback {
        Log.i("MQTTSendLog", "result ${it.result} ")
    }
}
