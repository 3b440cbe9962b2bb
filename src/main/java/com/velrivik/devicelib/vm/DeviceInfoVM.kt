/*
 * Loads one device's details from the cloud and posts the TSDevice reply to deviceDetailLiveData.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice

/**
 * 设备管理VM
 */
class DeviceInfoVM : BaseViewModel() {

    val deviceDetailLiveData = MutableLiveData<TSDevice?>()

    fun deviceDetail(deviceId: String) {
        // The loading indicator is switched on before the request starts; the HttpUICallback bound
        // to deviceDetailLiveData receives the reply.
        showLoading(true)
        BrideDexDevice.getInstance().deviceDetail(deviceId, object : HttpUICallback<TSDevice?>(deviceDetailLiveData) {})
    }
}
