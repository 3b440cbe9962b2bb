/*
 * Loads the protocol list for two screens, showing a loading state and handing each result to its
 * own LiveData through HttpUICallback.
 */
package com.velrivik.lidot.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSProtocol

class AboutViewModel : BaseViewModel() {

    val userProtocolLiveData = MutableLiveData<List<TSProtocol>>()
    val privacyPolicyLiveData = MutableLiveData<List<TSProtocol>>()

    fun getUserProtocol() {
        showLoading(true)
        BrideDexOther.getInstance().protocolList(object : HttpUICallback<List<TSProtocol>>(userProtocolLiveData) {})
    }

    fun getPrivacyPolicy() {
        showLoading(true)
        // Same request as getUserProtocol with no distinguishing argument; only the LiveData that
        // receives the list differs.
        BrideDexOther.getInstance().protocolList(object : HttpUICallback<List<TSProtocol>>(privacyPolicyLiveData) {})
    }

}
