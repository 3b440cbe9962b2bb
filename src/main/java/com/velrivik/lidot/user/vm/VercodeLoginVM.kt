/*
 * Checks whether a mobile number may use quick login, and loads protocol lists for the user
 * agreement and privacy screens. quickLoginCheck validates locally before any request and then
 * reports its outcome to the observer as an Int: 0 on success or a passed-through failure code.
 * Each protocol loader sends its result straight into its own LiveData.
 */
package com.velrivik.lidot.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.bridedex.core.utils.UserVerifyUtil
import com.velrivik.lidot.user.R
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSProtocol
import com.bridedex.user.BrideDexUser

class VercodeLoginVM : GetSmsCodeVM() {

    val quickLoginCheckLiveData = MutableLiveData<Int>()

    fun quickLoginCheck(userName: String) {
        if (TextUtils.isEmpty(userName)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        // Reaching this check means the name is non-empty, so a name that is not a mobile number
        // gets the format toast and no request is sent.
        if (TextUtils.isEmpty(userName) || !UserVerifyUtil.isMobileNumber(userName)
        ) {
            showToast(R.string.user_login_account_format_error)
            return
        }
        showLoading(true)
        BrideDexUser.getInstance().checkQuickLogin(userName, object : HttpUICallback<JsonObject>() {
            // super.onSuccess is not called, and 0 serves as the success marker for observers.
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                quickLoginCheckLiveData.postValue(0)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                // For 200110, loading is hidden and the code goes to the observer. For 200149, the
                // cloud error text is shown and hasSentSmsCode is posted false. Any other code
                // goes to the default failure handling.
                when (code) {
                    200110 -> {
                        showLoading(false)
                        quickLoginCheckLiveData.postValue(code)
                    }
                    200149 -> {
                        showLoading(false)
                        CloudErrorDes.showErrorDes(code, message)
                        hasSentSmsCode.postValue(false)
                    }
                    else -> super.onFail(action, message, code)
                }
            }
        })
    }

    val appUserProtocol = MutableLiveData<List<TSProtocol>>()
    val appPrivacyProtocol = MutableLiveData<List<TSProtocol>>()

    /**
     * This makes the same protocolList call as appPrivacyProtocol and differs only in which
     * LiveData receives the list.
     */
    fun appUserProtocol() {
        showLoading(true)
        BrideDexOther.getInstance().protocolList(object : HttpUICallback<List<TSProtocol>>(
            appUserProtocol
        ) {

        })
    }

    fun appPrivacyProtocol() {
        showLoading(true)
        BrideDexOther.getInstance().protocolList(object : HttpUICallback<List<TSProtocol>>(
            appPrivacyProtocol
        ) {

        })
    }
}
