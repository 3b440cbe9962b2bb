/*
 * Sends a reply to a family invitation, made of an inviteId and an integer status, after showing
 * loading. The response goes through a callback built with the familyInviteAccept LiveData.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome

class MessageTransferActivityVM : BaseViewModel() {
    /**
     * A property and a function share this name, which Kotlin allows because one is a property and
     * the other a function.
     */
    val familyInviteAccept = MutableLiveData<JsonObject>()

    fun familyInviteAccept(inviteId: String, status: Int) {
        showLoading(true)
        BrideDexHome.getInstance().familyInviteAccept(inviteId, status, object : HttpUICallback<JsonObject>(familyInviteAccept) {})
    }
}
