/*
 * Controls a smart light and feeds its screens through LiveData. init loads the device detail,
 * subscribes this object for pushed updates and loads scene classes, and that result then loads
 * the fixed scenes grouped by class id. Control methods build TSAttribute lists keyed by numeric
 * ids and hand them to control(). Music mode starts MusicRecordService and uses a main-looper
 * handler to guard a 500 ms start window, during which stop requests are deferred. init must run
 * before the methods that read mtsDevice, and release undoes the subscription.
 */
package com.velrivik.devicelib.vm

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.ServiceUtils
import com.velrivik.devicelib.service.MusicRecordService
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.SceneClassifyEntity
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.bridedex.core.BrideDexCore
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.entity.TSDeviceField
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.observer.TSDeviceObserver
import com.soldaren.blelib.BleDeviceManager

import java.util.ArrayList

/**
 * Implements TSDeviceObserver so that, once init subscribes it, pushed device state arrives in
 * responseDevice.
 */
open class BaseLightVM : DeviceControlVM(), TSDeviceObserver {
    var btConnected = false
    var hasRecordPermission = false
    var isAutoColor = false
    var isRecording = false
    var online = false
    /**
     * True from the moment startRecord launches the service until handler message 1 arrives 500 ms
     * later; while set, startRecord does nothing and stopRecord is deferred.
     */
    private var serviceStarting = false
    /**
     * Kept in sync by setBrightnessOnly and handed to MusicRecordService when recording starts.
     */
    open var brightness: Int = 50

    var deviceDetailLiveData = MutableLiveData<TSDevice?>()
    var responseDeviceLiveData = MutableLiveData<TSDevice>()
    var colorModeLightColourListLiveData = MutableLiveData<List<ColourBean>>()
    var warmModeLightColourListLiveData = MutableLiveData<List<ColourBean>>()
    var colourRecommendListLiveData = MutableLiveData<List<ColourBean>>()
    var colorModeLightColourAddLiveData = MutableLiveData<JsonObject>()
    var warmModeLightColourAdd = MutableLiveData<JsonObject>()
    val autoColorSwitchLiveData = MutableLiveData<Int>()
    val recalculateViewPageHeightLiveData = MutableLiveData<Boolean>()
    val requestRecordPermission = MutableLiveData<Boolean>()
    private val musicRecordPermission = MutableLiveData<Boolean>()
    private val musicBleDisableValue = MutableLiveData<Boolean>()
    val stopRecordLiveData = MutableLiveData<Boolean>()
    val diySceneBeanLV = MutableLiveData<List<SceneDetailBean?>?>()
    /**
     * Maps a scene class id to its fixed scenes; getFixScene rebuilds it and resetScene searches
     * it for cloud scene commands.
     */
    val fixSceneBean = HashMap<String?, MutableList<SceneDetailBean>>()

    /**
     * 场景集合对应在标签栏中的位置
     */
    val tabTagAndIndexMap = HashMap<String, Int>()
    val fixSceneResult = MutableLiveData<Boolean>()

    /**
     * 场景列表
     */
    var sceneClassifyList = MutableLiveData<List<SceneClassifyEntity>>()
    /**
     * musicModeColor, musicMode and sensitivity are only passed to MusicRecordService.newInstance
     * in startRecord; the colour is a hex string.
     */
    var musicModeColor = "FF0000"
    var musicMode = 1
    var sensitivity: Int = 50
    /**
     * Rebuilt from each colorModeLightColourList success as Int colour values.
     */
    val collectionColourListBean: MutableList<Int> = ArrayList()

    override fun init(context: Context, device: TSDevice) {
        super.init(context, device)
        // Set from the passed device first, then refreshed from the detail response.
        online = device.online == 1
        BrideDexDevice.getInstance().deviceDetail(device.id, object :
            HttpUICallback<TSDevice?>(deviceDetailLiveData) {
            override fun onSuccess(action: IHttpAction, data: TSDevice?) {
                super@BaseLightVM.mtsDevice?.let {
                    // A null response replaces deviceFields with an empty TSDeviceField rather
                    // than keeping the old one.
                    it.deviceFields = data?.deviceFields ?: TSDeviceField()
                }
                // Point data is taken from the cloud only when no BLE connection to this address
                // is in progress, so state read over BLE is not overwritten.
                if (!BleDeviceManager.instance.isConnectingDevice(device.extAddr)) {
                    super@BaseLightVM.mtsDevice?.pointDataMap = data?.pointDataMap
                }
                online = super@BaseLightVM.mtsDevice?.deviceFields?.online == 1
                // Called after mtsDevice has been updated, so the detail is passed on only once
                // the device state is current.
                super.onSuccess(action, data)
            }
        })
        BrideDexDevice.getInstance().subscribeDeviceObserver(device.id, this)
        BrideDexLight.getInstance().getSceneClassifyList(device.productId, object :
            HttpUICallback<List<SceneClassifyEntity>>(sceneClassifyList) {
            override fun onSuccess(action: IHttpAction, data: List<SceneClassifyEntity>?) {
                super.onSuccess(action, data)
                // Chained here because getFixScene needs the class ids as map keys before fixed
                // scenes can be grouped.
                getFixScene(device.productId, data)
            }
        })
    }

    override fun responseDevice(device: TSDevice) {
        responseDeviceLiveData.postValue(device)
    }

    override fun release(context: Context) {
        super.release(context)
        BrideDexDevice.getInstance().unsubscribeDeviceObserver(this)
    }

    /**
     * 开关
     * @param powerOn Boolean 是否打开
     */
    fun powerSwitch(powerOn: Boolean) {
        if (mtsDevice != null) {
            // Over BLE the power value uses newBoolAttribute; otherwise it uses newTSAttribute
            // with an explicit BOOL type, both on id 1.
            val attribute: TSAttribute = if (isBleConnecting()) {
                TSAttribute.newBoolAttribute(
                    1,
                    powerOn
                )
            } else {
                TSAttribute.newTSAttribute(
                    1,
                    DataTypeEnum.BOOL, powerOn
                )
            }
            control(attribute)
        }
    }

    /**
     * Unlike powerSwitch there is no device check; the value is stored and sent as a short on id
     * 7, e.g. 80 is sent as 80.
     */
    fun setBrightnessOnly(brightness: Int) {
        this.brightness = brightness
        val attribute: TSAttribute =
            TSAttribute.newByteAttribute(7, brightness.toShort())
        control(attribute)
    }

    /**
     * 设置模式
     * @param mode Int 模式id
     */
    fun setWorkMode(mode: Int) {
        mtsDevice?.let {
            val controlList = ArrayList<TSAttribute>()
            val modeAttribute: TSAttribute = TSAttribute.newByteAttribute(
                2,
                mode.toShort()
            )
            controlList.add(modeAttribute)
            // Mode 3 also resends the current scene so the light resumes it: a DIY scene when
            // cloud_scence_id is 0 and diy_id is nonzero, otherwise a cloud scene.
            if (mode == 3) {
                val diyId = it.getPointDataMap()["diy_id"]?.asSignedInt ?: 0
                val sceneId = it.getPointDataMap()["cloud_scence_id"]?.asSignedInt
                Log.i("SceneSwitchLog", "sceneId == $sceneId diyId == $diyId")
                // Example: diy_id 5 and cloud_scence_id 0 give [2=3, 23=5, 20=effects if present,
                // 22=0]. A missing cloud_scence_id fails this test and takes the else branch.
                if (sceneId == 0 && diyId != 0) {
                    val diyIdAttribute = TSAttribute.newIntAttribute(
                        23,
                        diyId.toLong()
                    )
                    controlList.add(diyIdAttribute)
                    val effects = it.pointDataMap["DIY_effects"]?.asByeArray
                    if (effects != null) {
                        controlList.add(TSAttribute.newByteArrayAttribute(20, effects))
                    }
                    val sceneIdAttribute = TSAttribute.newIntAttribute(
                        22,
                        0
                    )
                    controlList.add(sceneIdAttribute)
                } else {
                    val diyIdAttribute = TSAttribute.newIntAttribute(
                        23,
                        0
                    )
                    controlList.add(diyIdAttribute)
                    val cloudSceneId = TSAttribute.newIntAttribute(
                        22,
                        sceneId?.toLong() ?: 6
                    )
                    controlList.add(cloudSceneId)
                }
            }
            control(controlList)
        }
    }

    /**
     * 重置场景
     */
    fun resetScene() {
        mtsDevice?.let {
            val controlList = ArrayList<TSAttribute>()
            val diyId = it.getPointDataMap()["diy_id"]?.asSignedInt ?: 0
            val sceneId = it.getPointDataMap()["cloud_scence_id"]?.asSignedInt
            // Same DIY test as setWorkMode. In the cloud case nothing goes into controlList; the
            // scene is replayed through its stored command instead.
            if (sceneId == 0 && diyId != 0) {
                val diyIdAttribute = TSAttribute.newIntAttribute(23, diyId.toLong())
                controlList.add(diyIdAttribute)
                val effects = it.pointDataMap["DIY_effects"]?.asByeArray
                if (effects != null) {
                    controlList.add(TSAttribute.newByteArrayAttribute(20, effects))
                }
                val sceneIdAttribute = TSAttribute.newIntAttribute(22, 0)
                controlList.add(sceneIdAttribute)
            } else if (sceneId != null) {
                // Every fixed scene in every class whose sceneId matches and has a command is
                // executed, so a scene listed under two classes is sent twice.
                fixSceneBean.entries.forEach { mutableEntry ->
                    mutableEntry.value.forEach {
                        if (sceneId == it.sceneId && it.command != null) {
                            sendDiyExecute(it.command!!)
                        }
                    }
                }
            }
            // In the cloud branch, and when sceneId is null, this call receives an empty list.
            control(controlList)
        }
    }

    /**
     * 设置音乐颜色
     * @param color Int 颜色-rgb
     */
    fun sendMusicColorToDevice(color: Int) {
        val controlList = ArrayList<TSAttribute>()
        // The hex RGB string is prefixed with 00 and parsed base 16, so a string such as FF0000
        // becomes 00FF0000, i.e. 16711680.
        val attribute = TSAttribute.newIntAttribute(
            LightAttributeName.app_music_color.typeCmd,
            ("00" + ColorUtils.intColorToHexRGB(color)).toLong(16)
        )
        controlList.add(attribute)
        control(controlList)
    }

    /**
     * 获取灯 工作模式 - 模式值
     * @return Int 模式值
     */
    val deviceWorkMode: Int get() {
        // Falls back to mode 2 when there is no device or no work_mode point.
        return mtsDevice?.pointDataMap?.get("work_mode")?.asSignedInt
            ?: 2
    }

    /**
     * 获取灯 拾音设备 - 模式值 内置、外置拾音
     * @return Int 模式值
     */
    val musicModeType: Int get() {
        // Falls back to 1 when there is no device or no pickup_equipment point.
        return mtsDevice?.pointDataMap?.get("pickup_equipment")?.asSignedInt
            ?: 1
    }

    /**
     * 发送场景执行命令 - 云端场景
     * @param sceneId 场景id
     */
    fun sendSceneExecute(sceneId: Int) {
        // Selecting a cloud scene also sends diy id 23 as 0 so no DIY scene stays active.
        val controlList = ArrayList<TSAttribute>()
        val cloudSceneId = TSAttribute.newIntAttribute(
            22,
            sceneId.toLong()
        )
        controlList.add(cloudSceneId)
        val diyId = TSAttribute.newIntAttribute(23, 0)
        controlList.add(diyId)
        control(controlList)
    }

    /**
     * 发送场景执行命令 - 本地场景
     * @param command 命令
     */
    fun sendDiyExecute(command: String) {
        try {
            // command is a JSON array of TSAttribute. Parse errors, and a null result that makes
            // the non-null assertion throw, are caught and ignored, so nothing is sent.
            val listData: List<TSAttribute>? = BrideDexCore.buildGson().fromJson(
                command,
                object : TypeToken<List<TSAttribute>>() {}.type
            )
            control(listData!!)
        } catch (_: Exception) {
        }
    }

    /**
     * 获取灯 组件详情
     * @param index 组件
     * @return List<ComponentEntity.Value> 组件信息
     */
    fun getComponentByIndex(index: Int): List<ComponentEntity.Value>? {
        // Returns null when no device is set; otherwise the lookup is by the device's product id.
        return mtsDevice?.let { BrideDexLight.getInstance().getComponentDetailByIndex(it.productId, index) }
    }

    fun bluetoothEnable(context: Context): Boolean {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // Stores the state in the bluetoothEnable field as well as returning it; a missing manager
        // or adapter counts as disabled.
        bluetoothEnable = bluetoothManager?.adapter?.isEnabled ?: false
        Log.i("BLELogEnable", "bluetoothEnable == $bluetoothEnable")
        return bluetoothEnable
    }

    fun isBleConnecting(): Boolean {
        // Checks the device's BLE address; powerSwitch and the cloud callback in init use this to
        // pick their path.
        return BleDeviceManager.instance.isConnectingDevice(mtsDevice?.extAddr)
    }

    fun autoColorSwitch(auto: Int) {
        val controlList = ArrayList<TSAttribute>()
        // Sent on id 8 as a short, then posted right away so the UI reflects it without waiting
        // for the device.
        val autoCl = TSAttribute.newByteAttribute(8, auto.toShort())
        controlList.add(autoCl)
        control(controlList)
        autoColorSwitchLiveData.postValue(auto)
    }

    fun recalculateViewPageHeight() {
        recalculateViewPageHeightLiveData.postValue(true)
    }

    fun requestRecordPermission() {
        requestRecordPermission.postValue(true)
    }

    fun musicRecordPermissionChange(isEnable: Boolean) {
        musicRecordPermission.postValue(isEnable)
    }

    fun musicBleIsEnable(flag: Boolean) {
        musicBleDisableValue.postValue(flag)
    }

    fun startRecord(activity: Activity) {
        // Ignored while a recording runs or the service is still starting, so repeated taps start
        // at most one service.
        if (!isRecording && !serviceStarting) {
            val serviceRunning = ServiceUtils.isServiceRunning(
                activity,
                MusicRecordService::class.java.name
            )
            // If the service is already running, returns without setting isRecording or
            // serviceStarting.
            if (serviceRunning) {
                Log.i("MusicLog", "服务已经启动过了")
                return
            }
            val serviceIntent = MusicRecordService.newInstance(
                activity,
                musicModeColor,
                musicMode,
                sensitivity,
                brightness,
                isAutoColor
            )
            // From API 26 the service must be started as a foreground service; earlier versions
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(serviceIntent)
            } else {
                activity.startService(serviceIntent)
            }
            serviceStarting = true
            //等待音乐服务启动完成
            musicServiceHandler.sendEmptyMessageDelayed(1, 500)
            // Set at launch, before the service is known to have started.
            isRecording = true
        }
    }

    // 1: 音乐服务启动完成；2: 启动期间延后的停止请求
    private val musicServiceHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Message 1 ends the start window. Message 2 only posts stopRecordLiveData; the
                // service is not stopped here.
                when (msg.what) {
                    1 -> {
                        serviceStarting = false
                    }
                    2 -> {
                        stopRecordLiveData.postValue(true)
                    }
                }
            }
        }

    fun stopRecord(activity: Activity) {
        if (serviceStarting) {
            // Dropping any pending message 2 first collapses repeated stop calls during start-up
            // into one, 200 ms later.
            musicServiceHandler.removeMessages(2)
            musicServiceHandler.sendEmptyMessageDelayed(2, 200)
            return
        }
        Log.i("MusicRecordLog", "stopRecord")
        // Stops the service by class and clears isRecording, whether or not startRecord launched
        // it.
        activity.stopService(Intent(activity, MusicRecordService::class.java))
        isRecording = false
    }

    fun isExistColor(colorsList: List<ColourBean>?, color: Int): Boolean {
        colorsList?.forEach {
            // Only the low 24 RGB bits are compared, so alpha is ignored: 0xFFFF0000 matches
            // 0x00FF0000.
            if ((it.colourValue.toInt() and 0xFFFFFF) == (color and 0xFFFFFF)) {
                return true
            }
        }
        return false
    }

    fun colorModeLightColourAdd(colorsList: List<Int>, isAdd: Boolean) {
        // isAdd chooses between lightColourAdd and lightColourEdit with argument 0; both report to
        // the same LiveData.
        if (isAdd) {
            BrideDexLight.getInstance().lightColourAdd(null, colorsList, null, object :
                HttpUICallback<JsonObject>(colorModeLightColourAddLiveData) {}
            )
        } else {
            BrideDexLight.getInstance().lightColourEdit(colorsList, 0,
                object : HttpUICallback<JsonObject>(colorModeLightColourAddLiveData) {}
            )
        }
    }

    fun colourRecommendList() {
        // Failures are only shown through CloudErrorDes; the LiveData keeps its previous value.
        BrideDexLight.getInstance().colourRecommendList(object : HttpFormatCallback<List<ColourBean>>() {
            override fun onSuccess(action: IHttpAction, data: List<ColourBean>?) {
                colourRecommendListLiveData.postValue(data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                CloudErrorDes.showErrorDes(code, message)
            }
        })
    }

    fun updateColorModeLightColourList(data: List<ColourBean>) {
        colorModeLightColourListLiveData.postValue(data)
    }

    fun colorModeLightColourList() {
        BrideDexLight.getInstance().lightColourList(0, object : HttpFormatCallback<List<ColourBean>>() {
            override fun onSuccess(action: IHttpAction, data: List<ColourBean>?) {
                // Cleared before refilling so the cache matches the latest server list; a null
                // list leaves it empty.
                collectionColourListBean.clear()
                data?.forEach {
                    collectionColourListBean.add(it.colourValue.toInt())
                }
                colorModeLightColourListLiveData.postValue(data)

            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                CloudErrorDes.showErrorDes(code, message)
            }
        })
    }

    fun getDiyScene() {
        // Does nothing when there is no device or product id.
        mtsDevice?.productId?.let {
            BrideDexLight.getInstance().lightDiySceneList(it, object : HttpUICallback<List<SceneDetailBean?>?>(diySceneBeanLV) {}
            )
        }
    }

    fun getFixScene(productId: String, classifyEntityList: List<SceneClassifyEntity>?) {
        // Cleared and reseeded with one empty list per class id. Scenes whose sceneClassifyId has
        // no key are dropped by the safe call on add.
        fixSceneBean.clear()
        classifyEntityList?.forEach {
            fixSceneBean[it.id] = ArrayList()
        }
        BrideDexLight.getInstance().lightFixSceneList(
            productId, object : HttpFormatCallback<List<SceneDetailBean>>() {
                override fun onSuccess(action: IHttpAction, data: List<SceneDetailBean>?) {
                    data?.forEach {
                        fixSceneBean[it.sceneClassifyId]?.add(it)
                    }
                    fixSceneResult.postValue(true)
                }

                // On failure the lists stay empty and fixSceneResult is not posted.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {}
            }
        )
    }
}
