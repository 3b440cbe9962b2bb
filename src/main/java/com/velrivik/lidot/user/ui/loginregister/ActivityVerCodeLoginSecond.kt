/*
 * Second step of code-based login: it reads the account from the launching intent, shows it in the
 * hint text and starts the code view's countdown. The resend listener asks the view model for a
 * new quick-logon code, and the completion callback submits the account with the typed code. The
 * observers restart the countdown after a resend, open the home screen on success and end the
 * countdown after any login result.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.CustomSmsCode
import com.velrivik.lidot.user.vm.VerCodeLoginSecondVM
import com.bridedex.core.constant.VerificationCodeType

/**
 * 验证码登录第二界面。
 */
class ActivityVerCodeLoginSecond : BaseActivity<VerCodeLoginSecondVM>() {

    /**
     * 账号。
     */
    private var account: String? = null

    override fun getCenterLayoutId(): Int = R.layout.user_activity_ver_code_login_second

    override fun initData() {
        // Without an "account" extra, the hint keeps its layout text and the screen finishes
        // below.
        intent?.getStringExtra("account")?.let {
            account = it
            this.findViewById<TextView>(R.id.tv_top_title_hint1).text =
                String.format(getString(R.string.user_login_ver_code_send), it)
        }
        if (null == account) {
            finish()
        }
        // This runs even after finish() has been called, so the countdown starts on every entry.
        this.findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        this.findViewById<TextView>(R.id.tv_top_title)
            .text = getString(R.string.user_login_input_ver_code)
        this.findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
            .setOnSendSmsCodeListener {
                // No request is made while account is null.
                account?.let { vm.getSmsCode(it, VerificationCodeType.QUICK_LOGON) }
            }
        this.findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
            .setOnCompleteCallback {
                account?.let {
                    vm.quickLogin(
                        it,
                        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode()
                    )
                }
            }
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this) {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                this.findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        }
        vm.loginResult.observe(this) {
            if (it == true) {
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
            // This runs on both success and failure, so a failed login also ends the countdown.
            this.findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the countdown when the screen is torn down.
        this.findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
