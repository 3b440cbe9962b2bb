/*
 * Fetches the standard colour-temperature list (type 0) and posts it to lightColourListLiveData.
 * Failures are shown through CloudErrorDes and leave the LiveData unchanged.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction

class ElectricityReactionVM : BaseViewModel() {
    var lightColourListLiveData = MutableLiveData<List<ColourBean?>?>()

    /**
     * 获取标准色温列表
     */
    fun getLightColourList() {
        BrideDexLight.getInstance()
            .lightColourList(0, object : HttpFormatCallback<List<ColourBean?>?>() {
                override fun onSuccess(action: IHttpAction, data: List<ColourBean?>?) {
                    // Both the posted list and its items may be null, so observers must handle
                    // each case.
                    lightColourListLiveData.postValue(data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    CloudErrorDes.showErrorDes(code, message)
                }
            })
    }
}
