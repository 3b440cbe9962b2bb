/*
 * Serves as an open base for verification-code screens. It asks the server to send a code and
 * checks a code the user typed. Results go out through LiveData fields that subclasses such as
 * VerCodeLoginSecondVM inherit and observe.
 */
package com.velrivik.lidot.user.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.user.BrideDexUser

open class SmsCodeViewModel : BaseViewModel() {

    /**
     * Posted true after a code is sent successfully, and nothing in this class posts false.
     */
    val hasSentSmsCode = MutableLiveData<Boolean>()

    var sendVerificationCodeLiveData = MutableLiveData<JsonObject>()
    var checkVerificationCodeLiveData = MutableLiveData<JsonObject>()
    var isVerCodeCorrect = MutableLiveData<Boolean>()

    /**
     * Differs from getSmsCodeV3 only in which BrideDexUser request it makes. Both report through
     * sendVerificationCodeLiveData and set hasSentSmsCode true on success.
     */
    fun getSmsCode(account: String, type: VerificationCodeType) {
        showLoading(true)
        BrideDexUser.getInstance()
            .getCode(account, type, object : HttpUICallback<JsonObject>(sendVerificationCodeLiveData) {
                override fun onSuccess(action: IHttpAction, jsonObject: JsonObject?) {
                    super.onSuccess(action, jsonObject)
                    hasSentSmsCode.postValue(true)
                }

                // This only delegates to super, so failure handling is whatever HttpUICallback
                // does by default.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                }
            })
    }

    /**
     * Sends the request through getCodeV3 instead of getCode and reports through the same fields.
     */
    fun getSmsCodeV3(account: String, type: VerificationCodeType) {
        showLoading(true)
        BrideDexUser.getInstance()
            .getCodeV3(account, type, object : HttpUICallback<JsonObject>(sendVerificationCodeLiveData) {
                override fun onSuccess(action: IHttpAction, jsonObject: JsonObject?) {
                    super.onSuccess(action, jsonObject)
                    hasSentSmsCode.postValue(true)
                }

                // This also only delegates to super.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                }
            })
    }

    fun checkVerificationCode(
        account: String,
        code: String,
        type: VerificationCodeType
    ) {
        showLoading(true)
        BrideDexUser.getInstance()
            .checkCode(account, code, type, object :
                HttpUICallback<JsonObject>(checkVerificationCodeLiveData) {
                // super.onSuccess is not called, so HttpUICallback's own success handling for
                // checkVerificationCodeLiveData is skipped. The loading indicator is hidden here
                // by hand, and only isVerCodeCorrect true is posted.
                override fun onSuccess(action: IHttpAction, jsonObject: JsonObject?) {
                    showLoading(false)
                    isVerCodeCorrect.postValue(true)
                }
            })
    }
}
