/*
 * Renames a device in the current family after showing a loading indicator, and reports the
 * outcome through editResult, which is true on success and false on failure.
 */
package com.velrivik.devicelist.vm.add

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome

class EditDeviceNameVM : BaseViewModel() {

    var editResult: MutableLiveData<Boolean> = MutableLiveData()

    fun editDeviceName(deviceId: String, deviceName: String) {
        showLoading(true)
        BrideDexDevice.getInstance().deviceModifyName(BrideDexHome.getInstance().currFamily().id, deviceId, deviceName, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                // The base callback's handling runs before the result is posted, and the failure
                // path follows the same order.
                super.onSuccess(action, data)
                editResult.postValue(true)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                editResult.postValue(false)
            }
        })
    }
}
