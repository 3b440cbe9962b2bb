/*
 * Drives the screen that requests a verification code. It fetches a slide-puzzle image, submits
 * the slide offset for checking, validates an account, phone number or email before enabling the
 * send button, and looks up registered domains for an account. Each request gets an HttpUICallback
 * bound to one of the public MutableLiveData fields, and showLoading(true) is called before the
 * image and domain requests. The slide check keeps its IHttpAction so that cancelSlideCheck can
 * abort it. hasSentSmsCode, showLoading and showToast come from SmsCodeViewModel.
 */
package com.velrivik.lidot.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.bridedex.core.utils.UserVerifyUtil
import com.velrivik.lidot.user.R
import com.bridedex.core.BrideDexCore
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSDomain
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.user.BrideDexUser
import com.bridedex.user.entity.TSImageCode

/**
 * 描述：获取短信验证码
 */
open class GetSmsCodeVM : SmsCodeViewModel() {

    /**
     * 滑动验证获取图片LiveData
     */
    var slideVerificationCodeLiveData = MutableLiveData<TSImageCode>()

    /**
     * 滑动验证结果LiveData
     */
    var slideCheckLiveData = MutableLiveData<JsonObject>()

    /**
     * 是否可以点击获取验证码
     */
    var isBtnClickable = MutableLiveData<Boolean>()

    /**
     * Receives the list of registered domains for an account from domainRegisterGet.
     */
    var domainRegisterGetLiveData = MutableLiveData<MutableList<TSDomain>>()

    /**
     * Holds the latest slide-check request. Each slideCodeCheck call replaces it, so
     * cancelSlideCheck only reaches the most recent one, and calling it before the first check
     * does nothing.
     */
    private var mSlideCheckHttpTask: IHttpAction? = null


    /** 发送滑动验证码 */
    fun slideGetImg() {
        // 展示网络请求弹窗
        showLoading(true)
        BrideDexUser.getInstance().getImageCode(object : HttpUICallback<TSImageCode>(slideVerificationCodeLiveData) {})
    }


    /** 滑动验证码结果检查*/
    fun slideCodeCheck(x: Int) {
        mSlideCheckHttpTask = BrideDexUser.getInstance().checkImageCode(x, object : HttpUICallback<JsonObject>(slideCheckLiveData) {
            override fun onFail(action: IHttpAction, message: String?, errorCode: Int) {
                super.onFail(action, message, errorCode)
                // The base failure handling has already run at this point. For this code the error
                // description is shown and hasSentSmsCode is reset to false. Every other code
                // posts null to slideCheckLiveData, so its observers still get a value when the
                // check fails.
                if (errorCode == 200149) {
                    CloudErrorDes.showErrorDes(errorCode, message)
                    hasSentSmsCode.postValue(false)
                } else {
                    slideCheckLiveData.postValue(null)
                }
            }
        })
    }

    /**
     * 取消滑动代码验证
     */
    fun cancelSlideCheck() {
        mSlideCheckHttpTask?.cancel()
    }


    /**
     * 检查是否可以获取验证码
     *
     * @param account 账号
     */
    fun checkVerCodeBtnClickable(account: String) {
        // 检查获取短信验证码按钮是否可点击
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        val click = !TextUtils.isEmpty(account)
        if (!click) {
            showToast(R.string.user_login_account_format_error)
        }
        // Any account that reaches this line is non-empty, so this posts true. No format rule is
        // applied here, unlike the phone and email checks.
        isBtnClickable.postValue(click)
    }

    /**
     * 检查是否可以获取验证码
     *
     * @param phone 手机号
     */
    fun checkPhone(phone: String) {
        // 检查获取短信验证码按钮是否可点击
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        val click = if (TextUtils.isEmpty(phone) || !UserVerifyUtil.isMobileNumber(phone)) {
            false
        } else {
            true
        }
        // An invalid number shows a toast and returns without posting, so isBtnClickable only ever
        // receives true from this method.
        if (!click) {
            showToast(R.string.user_login_phone_format_error)
            return
        }
        isBtnClickable.postValue(click)
    }

    /**
     * 检查是否可以获取验证码
     *
     * @param email 邮箱
     */
    fun checkEmail(email: String) {
        // 检查获取短信验证码按钮是否可点击
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        val click = if (TextUtils.isEmpty(email) || !UserVerifyUtil.isEmail(email)) {
            false
        } else {
            true
        }
        if (!click) {
            showToast(R.string.user_login_email_format_error)
            return
        }
        isBtnClickable.postValue(click)
    }

    fun domainRegisterGet(account: String) {
        showLoading(true)
        // The lookup always uses VerificationCodeType.FORGET_PASSWORD, whatever the caller.
        BrideDexCore.instance.getDomainRegister(account,VerificationCodeType.FORGET_PASSWORD,object:HttpUICallback<MutableList<TSDomain>>(domainRegisterGetLiveData){})
    }
}
