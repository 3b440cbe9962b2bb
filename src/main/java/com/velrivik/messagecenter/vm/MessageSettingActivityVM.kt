/*
 * Reads and changes message notification switches. getMessageSwitchStatus fetches the current
 * states as a map from String to Int. Three setters call setMessageSwitch with the same inversion
 * of the flag and a second argument of 0, 1 or 2 that picks the switch. Each sends its response
 * through a callback built with its own LiveData, so the screen can tell which switch a result
 * belongs to.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.other.BrideDexOther

class MessageSettingActivityVM : BaseViewModel() {

    val getMessageSwitchStatusLiveData: MutableLiveData<Map<String, Int>> = MutableLiveData()
    val allSwitchLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    val sysSwitchLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    val familySwitchLiveData: MutableLiveData<JsonObject> = MutableLiveData()


    fun getMessageSwitchStatus() {
        BrideDexOther.getInstance().getMessageSwitch(object : HttpUICallback<Map<String, Int>>(getMessageSwitchStatusLiveData) {})
    }

    /**
     * The flag is inverted before it is sent: allSwitch(true) sends 0 and allSwitch(false) sends
     * 1. The second argument is 0 here, 1 in sysSwitch and 2 in familySwitch.
     */
    fun allSwitch(status: Boolean) {
        showLoading(true)
        BrideDexOther.getInstance()
            .setMessageSwitch(if (status) 0 else 1, 0, object : HttpUICallback<JsonObject>(allSwitchLiveData) {})
    }

    fun sysSwitch(status: Boolean) {
        showLoading(true)
        BrideDexOther.getInstance()
            .setMessageSwitch(if (status) 0 else 1, 1, object : HttpUICallback<JsonObject>(sysSwitchLiveData) {})
    }

    fun familySwitch(status: Boolean) {
        showLoading(true)
        BrideDexOther.getInstance()
            .setMessageSwitch(if (status) 0 else 1, 2, object : HttpUICallback<JsonObject>(familySwitchLiveData) {})
    }
}
