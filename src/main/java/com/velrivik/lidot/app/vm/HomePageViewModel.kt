/*
 * Backs the home page by scheduling a delayed ad-list request, renaming and unbinding devices of
 * the current family, and opening the app's system settings screen. Device requests show loading,
 * use the current family id from getFamily, and hand a live data field to HttpUICallback. init
 * must run before release for the delayed job to be cancellable. Unbinding also removes the
 * gateway uid from the comma-separated list kept in SPHelper.
 */
package com.velrivik.lidot.app.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.constant.FileConstant
import com.velrivik.base.utils.SPHelper
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSAd

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomePageViewModel : BaseViewModel() {

    private lateinit var mReactNativeDir: String
    private var job: Job? = null

    val modifyNameLiveData = MutableLiveData<JsonObject?>()
    val unbindLiveData = MutableLiveData<JsonObject?>()

    fun init(context: Context) {
        mReactNativeDir = FileConstant.getReactNativeDir(context)

        // Request the ad list once after a 30s delay
        job = GlobalScope.launch(Dispatchers.IO) {
            delay(30000)
            BrideDexOther.getInstance().adList(object : HttpUICallback<List<TSAd>>() {
                override fun onSuccess(action: IHttpAction, data: List<TSAd>?) {
                    super.onSuccess(action, data)
                }
            })
        }
    }

    fun getFamily(): TSFamily {
        return BrideDexHome.getInstance().currFamily()
    }

    /**
     * 修改设备名称
     */
    fun modifyDeviceName(tbDevice: TSDevice, deviceName: String) {
        // Loading is shown before the request, and the callback is given modifyNameLiveData.
        showLoading(true)
        BrideDexDevice.getInstance().deviceModifyName(
            getFamily().id,
            tbDevice.id,
            deviceName,
            object : HttpUICallback<JsonObject?>(modifyNameLiveData) {})
    }

    /**
     * 解绑设备
     */
    fun unBindDevice(tbDevice: TSDevice) {
        val lineType = tbDevice.lineType
        // Devices on either SIG mesh line type are skipped entirely, with no loading, no request
        // and no live data update.
        if (lineType != LineTypeEnum.BLE_SIG_MESH.value && lineType != LineTypeEnum.WIFI_BLE_SIG_MESH.value) {
            showLoading(true)
            // The unbind request is keyed by the device's gatewayUid, not by its id.
            BrideDexDevice.getInstance().unbindDevice(
                getFamily().id,
                tbDevice.gatewayUid,
                object : HttpUICallback<JsonObject?>(unbindLiveData) {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        // The stored uid list is edited before super.onSuccess runs, so anything
                        // the base callback triggers already sees the shortened list.
                        updateDeviceUid(tbDevice.gatewayUid)
                        super.onSuccess(action, data)
                    }
                })
        }
    }

    private fun updateDeviceUid(uid: String?) {
        if (null == uid) return
        var tempUid = SPHelper.getDeviceUid()
        // The uid is tried with a trailing comma, then with a leading comma, then alone, so its
        // separator is removed along with it. With "a,b,c", uid "b" gives "a,c" and uid "c" gives
        // "a,b", and a lone "a" gives an empty string.
        if (tempUid.contains("$uid,")) {
            tempUid = tempUid.replace("$uid,", "")
        } else if (tempUid.contains(",$uid")) {
            tempUid = tempUid.replace(",$uid", "")
        } else if (tempUid.contains("$uid")) {
            tempUid = tempUid.replace("$uid", "")
        }
        SPHelper.setDeviceUid(tempUid)
    }

    fun starAppSetting(activity: Activity) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + activity.packageName)
        )
        activity.startActivity(intent)
    }


    fun release() {
        job?.cancel()
    }
}
