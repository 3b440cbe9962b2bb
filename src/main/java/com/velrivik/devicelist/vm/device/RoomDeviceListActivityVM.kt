/*
 * Backs a room's device list screen: it renames and unbinds devices for the current family, and
 * decides whether a device panel's RN bundle can be used from local storage or needs an update.
 * Results reach the view only through the MutableLiveData fields, which are posted from network
 * callbacks. Unbinding also prunes the comma-separated device uid string kept in SPHelper. The RN
 * check compares the server's version with the first stored TSRnVersion for the same product,
 * which getLocalRnVersion reads from the DAO session.
 */
package com.velrivik.devicelist.vm.device

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.bridedex.core.constant.FileConstant
import com.velrivik.base.utils.SPHelper
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.dao.DeviceDaoManager
import com.bridedex.device.entity.DaoSession
import com.bridedex.device.entity.TSRnVersion
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import java.io.File

class RoomDeviceListActivityVM : BaseViewModel() {

    //有需要更新的RN版本时通知，获取失败时为null
    val getPanelRnVersionLiveData = MutableLiveData<Map<String, Any?>?>()
    //RN版本可直接使用时通知（本地已是最新或没有新版本）
    val downloadRnVersionSuccessLiveData = MutableLiveData<Map<String, Any?>?>()
    //下载RN版本进度
    val downloadRnVersionProgressLiveData = MutableLiveData<Int>()
    //修改设备名称
    val modifyNameLiveData = MutableLiveData<JsonObject?>()
    //解绑设备
    val unbindLiveData = MutableLiveData<JsonObject?>()
    /**
     * Set by init; because it is lateinit, reading it before init has run throws.
     */
    private lateinit var mReactNativeDir: String

    fun init(context: Context) {
        mReactNativeDir = FileConstant.getReactNativeDir(context)
    }

    /**
     * Each request reads the current family at the moment it is sent, so switching family only
     * affects later calls.
     */
    fun getFamily(): TSFamily = BrideDexHome.getInstance().currFamily()

    /**
     * 修改设备名称
     *
     * @param tbDevice 设备信息对象
     * @param deviceName    新的设备名称
     */
    fun modifyDeviceName(tbDevice: TSDevice, deviceName: String) {
        // Loading is switched on here and is not switched off in this method; the outcome goes to
        // an HttpUICallback built on modifyNameLiveData.
        showLoading(true)
        BrideDexDevice.getInstance().deviceModifyName(
            getFamily().id,
            tbDevice.id,
            deviceName,
            object : HttpUICallback<JsonObject?>(modifyNameLiveData) {})
    }

    /**
     * 解绑设备
     *
     * @param tbDevice 设备对象
     */
    fun unBindDevice(tbDevice: TSDevice) {
        val type = tbDevice.lineType
        // Devices with line type BLE_SIG_MESH or WIFI_BLE_SIG_MESH are skipped: no request is
        // sent, no loading is shown and unbindLiveData receives nothing.
        if (type != LineTypeEnum.BLE_SIG_MESH.value && type != LineTypeEnum.WIFI_BLE_SIG_MESH.value) {
            showLoading(true)
            // The unbind request is keyed by gatewayUid, not by the device id that renaming uses.
            BrideDexDevice.getInstance().unbindDevice(getFamily().id
                , tbDevice.gatewayUid
                , object : HttpUICallback<JsonObject?>(unbindLiveData) {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        // The stored uid string is pruned first, and only then is data handed to
                        // the base success handling.
                        updateDeviceUid(tbDevice.gatewayUid)
                        super.onSuccess(action, data)
                    }
                })
        }
    }

    /**
     * 解绑这个设备，就是后台移除了这个设备，控制apk就要在Sp中移除这个，存储更新这个项目下的设备uid字段
     * @param uid   设备uid
     */
    private fun updateDeviceUid(uid: String?) {
        // A null gatewayUid leaves the stored string untouched.
        if (uid == null) return
        var deviceUid = SPHelper.getDeviceUid()
        // The branches try "uid," first, then ",uid", then the bare uid, and each replaces every
        // occurrence. For stored "a,b,c": uid b removes "b," to give "a,c"; uid c matches only
        // ",c" to give "a,b"; a lone "a" matches only the bare case and leaves an empty string.
        deviceUid = if (deviceUid.contains("$uid,")) {
            deviceUid.replace("$uid,", "")
        } else if (deviceUid.contains(",$uid")) {
            deviceUid.replace(",$uid", "")
        } else if (deviceUid.contains(uid)) {
            deviceUid.replace(uid, "")
        } else {
            deviceUid
        }
        // The value is written back even when nothing matched.
        SPHelper.setDeviceUid(deviceUid)
    }

    /**
     * 获取Panel的RN版本，本地已有同一md值的RN文件就直接使用本地版本，
     * 否则有新版本时通知更新，没有新版本时使用本地版本
     *
     * @param productId 产品Id
     * @param deviceId  设备Id
     */
    fun getPanelRnVersion(productId: String, deviceId: String) {
        showLoading(true)
        BrideDexDevice.getInstance().getPanelRnVersion(
            productId,
            object : HttpUICallback<TSRnVersion?>() {
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    // On failure, loading is switched off, the cloud error text is shown and null
                    // is posted, so observers of getPanelRnVersionLiveData see both update and
                    // failure cases.
                    showLoading(false)
                    CloudErrorDes.showErrorDes(code, message)
                    getPanelRnVersionLiveData.postValue(null)
                }

                override fun onSuccess(action: IHttpAction, t: TSRnVersion?) {
                    showLoading(false)

                    //            map中key：productId-产品Id ； deviceId-设备ID；rn-版本更新（TSRnVersion）
                    val map: MutableMap<String, Any?> = HashMap()
                    map["productId"] = productId
                    map["deviceId"] = deviceId
                    val localRnVersion =
                        getLocalRnVersion(productId)
                    //本地RN文件存在且md值与服务器一致，直接使用本地版本
                    if (!TextUtils.isEmpty(localRnVersion?.filePath) && File(localRnVersion?.filePath).exists()) {
                        // The md comparison ignores case, and Kotlin's nullable equals is also
                        // true when both values are null. For example, local "AB12" against server
                        // "ab12" posts the local version to downloadRnVersionSuccessLiveData and
                        // stops here.
                        if (t?.rnVersionDetail?.mdValue.equals(localRnVersion?.rnVersionDetail?.mdValue, true)) {
                            if (localRnVersion != null) {
                                map["rn"] = localRnVersion
                            }
                            downloadRnVersionSuccessLiveData.postValue(map)
                            return
                        }
                    }

                    // A server detail that differs from a usable local copy goes to
                    // getPanelRnVersionLiveData for download. A missing server detail falls back
                    // to the local version, and the map then has no "rn" key when nothing is
                    // stored.
                    if (t?.rnVersionDetail != null) {
                        map["rn"] = t
                        getPanelRnVersionLiveData.postValue(map)
                    } else {
                        if (localRnVersion != null) {
                            map["rn"] = localRnVersion
                        }
                        downloadRnVersionSuccessLiveData.postValue(map)
                    }
                }
            })
    }

    fun downloadRnVersion(productId: String, deviceId: String, entity: TSRnVersion) {

        val map: MutableMap<String, Any> = HashMap()
        map["productId"] = productId
        map["deviceId"] = deviceId
    }


    /**
     * 遍历数据库，获取本地产品的RN版本
     *
     * @param productId Panel的产品ID
     *
     * @return 本地该产品的RN版本，没有则为null
     */
    private fun getLocalRnVersion(productId: String): TSRnVersion? {

        // Every TSRnVersion row is loaded and the first one whose detail productId matches is
        // returned. Rows with a null detail never match, and the result is null when none do.
        val daoSession: DaoSession? = DeviceDaoManager.instance.daoSession
        val versionList = daoSession?.tsRnVersionDao?.loadAll()
        for (version in versionList!!) {
            val detail = version.rnVersionDetail
            if (detail?.productId == productId) {
                return version
            }
        }
        return null
    }

    fun release() {

    }

}
