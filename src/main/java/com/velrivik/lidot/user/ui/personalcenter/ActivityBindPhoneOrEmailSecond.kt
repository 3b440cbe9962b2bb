/*
 * Runs the second step of binding. The user types the SMS code sent to the account, the code is
 * checked, and only then is the account bound. The screen returns RESULT_OK, which the first
 * screen waits for under request 101.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.CustomSmsCode
import com.velrivik.lidot.user.vm.ModifyPhoneOrEmailVM
import com.bridedex.core.constant.VerificationCodeType

class ActivityBindPhoneOrEmailSecond : BaseActivity<ModifyPhoneOrEmailVM>() {
    private var isPhone = false
    lateinit var account: String

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_phone_or_email_second

    override fun initData() {
        // A missing extra becomes an empty string, which is still shown and sent to the view
        // model.
        account = intent.getStringExtra("account") ?: ""
        isPhone = intent.getBooleanExtra("isPhone", true)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_login_ver_code_send), account)
        // The countdown starts at once because the first screen has already sent a code.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_input_ver_code)

        // A resend uses the same account and MODIFY_ACCOUNT type as the first request.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            vm.getSmsCode(account, VerificationCodeType.MODIFY_ACCOUNT)
        }

        // When the entry is complete, the code is only checked here. Binding waits for
        // isVerCodeCorrect.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            vm.checkVerificationCode(account,  findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(), VerificationCodeType.MODIFY_ACCOUNT)
        }
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this){
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        }

        vm.isVerCodeCorrect.observe(this){
            // On true, the same entered code is submitted to bind the account. The countdown is
            // finished below whether or not the code matched.
            if (it!=null&&it){
                vm.modifyPhoneOrEmail(account,  findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
            }
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        }

        vm.modifyLiveData.observe(this){
            // Any non-null result is treated as success, and RESULT_OK lets the first screen
            // finish as well.
            if (it!=null){
                playToast(getString(R.string.user_bind_success))
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown started in initData or on resend.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
