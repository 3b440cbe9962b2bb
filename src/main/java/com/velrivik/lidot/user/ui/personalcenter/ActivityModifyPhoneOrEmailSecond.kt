/*
 * Handles the second step of changing the bound phone or email: the user types the code sent to
 * the account from the first screen. When entry is complete, the code is checked. A correct code
 * triggers the account change, and success returns RESULT_OK to the first screen. Resending uses
 * the same account and the MODIFY_ACCOUNT type.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.CustomSmsCode
import com.velrivik.lidot.user.vm.ModifyPhoneOrEmailVM
import com.bridedex.core.constant.VerificationCodeType

/**
 * 收到验证码后调到此界面 这页面依据来自上一页
 */
class ActivityModifyPhoneOrEmailSecond :
    BaseActivity<ModifyPhoneOrEmailVM>() {

    /**
     * 手机或邮箱
     */
    lateinit var account: String

    /**
     * 是否修改手机
     */
    private var isPhone: Boolean = true

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_second
    }

    override fun initData() {
        // A missing extra leaves the account empty, and every request on this screen then uses the
        // empty string.
        account = intent.getStringExtra("account") ?: ""
        isPhone = intent.getBooleanExtra("isPhone", true)
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(getString(R.string.user_login_ver_code_send), account)
        // The countdown starts at once because the first screen opens this one only after a code
        // was sent.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_input_ver_code)
        // The widget's own send listener and the tv_resend_sms_code click both resend to the same
        // account.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            vm.getSmsCode(
                account,
                VerificationCodeType.MODIFY_ACCOUNT
            )
        }
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            vm.checkVerificationCode(
                account,
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(),
                VerificationCodeType.MODIFY_ACCOUNT
            )
        }
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this) {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        }
        vm.isVerCodeCorrect.observe(this) {
            // After the code is confirmed, the change request reads the entered code again from
            // the widget.
            if (it == true) {
                vm.modifyPhoneOrEmail(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
            }
        }
        vm.modifyLiveData.observe(this) {
            // Any non-null result counts as success. It reports RESULT_OK, which the first screen
            // passes on under request code 102.
            if (it != null) {
                playToast(getString(R.string.user_modify_success))
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.tv_resend_sms_code) {
            vm.getSmsCode(account, VerificationCodeType.MODIFY_ACCOUNT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
