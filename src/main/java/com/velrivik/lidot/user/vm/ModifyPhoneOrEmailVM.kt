/*
 * Extends SmsCodeViewModel with one request that sends a new phone number or email together with
 * its verification code, exposing the JSON reply through modifyLiveData.
 */
package com.velrivik.lidot.user.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.bridedex.user.BrideDexUser

/**
 * 修改账号VM
 */
class ModifyPhoneOrEmailVM : SmsCodeViewModel() {
    var modifyLiveData = MutableLiveData<JsonObject>()

    /**
     * 手机|邮箱修改
     * modify phone or email
     */
    fun modifyPhoneOrEmail(account: String, code: String) {
        // Loading is shown before the request is sent.
        showLoading(true)
        BrideDexUser.getInstance().modifyAccount(
            account,
            code,
            object : HttpUICallback<JsonObject>(modifyLiveData) {}
        )
    }

}
