/*
 * Resets a password with a verification code. checkBtnClickable validates the new password and can
 * enable the confirm button. modifyPwdByCode does no validation of its own and sends the account,
 * code and password, publishing the JSON reply on resetPasswordLiveData.
 */
package com.velrivik.lidot.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.bridedex.core.utils.UserVerifyUtil
import com.velrivik.lidot.user.R
import com.bridedex.user.BrideDexUser

/**
 * 忘记密码VM
 */
class ModifyPswViewModel : SmsCodeViewModel() {
    var canClickSureBtn = MutableLiveData<Boolean>()
    var resetPasswordLiveData = MutableLiveData<JsonObject>()

    /**
     * 校验密码，决定确认按钮是否可用
     */
    fun checkBtnClickable(password: String) {
        // Emptiness is checked first, so blank input gets its own message instead of the format
        // error.
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }

        if (UserVerifyUtil.isPassword(password)) {
            // Only true is ever posted: a failed check shows a toast and leaves any earlier value
            // unchanged. postValue may be called off the main thread.
            canClickSureBtn.postValue(true)
        } else {
            showToast(R.string.user_psw_format_error)
            return
        }

    }


    /**
     * 重置密码
     * 使用验证码修改密码
     */
    fun modifyPwdByCode(account: String, newPassword: String, code: String) {
        showLoading(true)
        // modifyPassword takes the code before newPassword, the reverse of this method's parameter
        // order.
        BrideDexUser.getInstance()
            .modifyPassword(
                account,
                code,
                newPassword,
                object : HttpUICallback<JsonObject>(resetPasswordLiveData) {})
    }

}
