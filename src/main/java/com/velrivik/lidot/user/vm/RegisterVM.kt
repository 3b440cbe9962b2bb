/*
 * Backs a registration screen with three jobs: checking the password to enable a confirm button,
 * submitting the registration, and logging in. Results reach the screen through the LiveData
 * fields. The register response goes straight into registerLiveData through HttpUICallback, while
 * login chains two requests before it publishes the user.
 */
package com.velrivik.lidot.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.utils.UserVerifyUtil
import com.velrivik.lidot.user.R
import com.velrivik.tsmartlightlib.BrideDexLight
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSCountry
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.user.BrideDexUser

class RegisterVM : BaseViewModel() {

    var registerLiveData = MutableLiveData<JsonObject>()
    var loginLiveData = MutableLiveData<TSUser?>()
    var canClickSureBtn = MutableLiveData<Boolean>()

    /**
     * An empty password shows one toast, and a non-empty password that fails isPassword shows
     * another. Only a valid password posts a value, and nothing in this class ever posts false.
     */
    fun checkBtnClickable(password: String) {
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        if (UserVerifyUtil.isPassword(password)) {
            canClickSureBtn.postValue(true)
        } else {
            showToast(R.string.user_psw_format_error)
        }
    }

    fun register(
        account: String,
        password: String,
        code: String,
        countryEntity: TSCountry
    ) {
        showLoading(true)
        // The argument order is code, account, password, country id, which differs from this
        // method's parameter order.
        BrideDexUser.getInstance().register(
            code,
            account,
            password,
            countryEntity.id,
            object :
                HttpUICallback<JsonObject>(registerLiveData) {})
    }

    fun login(countryId: String, account: String, password: String) {
        showLoading(true)
        // loginLiveData is posted only after both appLogin and getDomain succeed. If getDomain
        // fails, no user is published even though the login went through. countryId is used only
        // for the domain lookup.
        BrideDexCore.instance
            .appLogin(account, password, false, object : HttpUICallback<TSUser>() {
                override fun onSuccess(action: IHttpAction, tsUser: TSUser?) {
                    super.onSuccess(action, tsUser)
                    BrideDexLight.getInstance()
                        .getDomain(countryId, object : HttpUICallback<String>() {
                            override fun onSuccess(action: IHttpAction, data: String?) {
                                super.onSuccess(action, data)
                                loginLiveData.postValue(tsUser)
                            }
                        })
                }
            })
    }
}
