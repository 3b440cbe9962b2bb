/*
 * Handles the password reset. checkPassword validates the new password locally and signals success
 * through passwordRight. forgotPassword then sends the account, the code and the new password, and
 * the server's answer arrives in resetPasswordLiveData.
 */
package com.velrivik.lidot.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.utils.UserVerifyUtil
import com.velrivik.lidot.user.R
import com.bridedex.user.BrideDexUser

/**
 * 描述：找回密码VM
 */
class ForgetPasswordVM : BaseViewModel() {

    /**
     * 密码是否符合规则
     */
    val passwordRight = MutableLiveData<Boolean>()

    /**
     * 找回密码结果
     */
    val resetPasswordLiveData = MutableLiveData<JsonObject>()

    /**
     * 校验密码
     */
    fun checkPassword(password: String) {
        // An empty password shows a toast and posts nothing.
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        // Only true is ever posted; a failed format check shows a toast instead of posting false.
        if (UserVerifyUtil.isPassword(password)) {
            passwordRight.postValue(true)
        } else {
            showToast(R.string.user_psw_format_error)
        }
    }

    /**
     * 找回密码
     */
    fun forgotPassword(account: String, password: String, code: String) {
        showLoading(true)
        // fetchPassword takes the code before the password, the reverse of this method's
        // parameters.
        BrideDexUser.getInstance().fetchPassword(account, code, password, object : HttpUICallback<JsonObject>(resetPasswordLiveData) {})
    }
}
