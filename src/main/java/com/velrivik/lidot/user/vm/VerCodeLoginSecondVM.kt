/*
 * Adds quick login with an account and code on top of SmsCodeViewModel. On success it stores the
 * account and signals the screen through loginResult, while the user object itself arrives in
 * loginLiveData through HttpUICallback.
 */
package com.velrivik.lidot.user.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.SPHelper
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.user.BrideDexUser

class VerCodeLoginSecondVM : SmsCodeViewModel() {

    var loginLiveData = MutableLiveData<TSUser>()
    var loginResult = MutableLiveData<Boolean>()

    fun quickLogin(account: String, password: String) {
        showLoading(true)
        // The third argument is always the literal "+86", whatever the user's region.
        BrideDexUser.getInstance().quickLogin(account, password, "+86",
            object : HttpUICallback<TSUser>(loginLiveData) {
                override fun onSuccess(action: IHttpAction, data: TSUser?) {
                    super.onSuccess(action, data)
                    showLoading(false)
                    // The account is saved only after a successful login.
                    SPHelper.setAccount(account)
                    loginResult.postValue(true)
                }
            })
    }
}
