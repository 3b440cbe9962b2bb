/*
 * Second registration step, where the user enters the verification code sent to their account.
 * initData reads the account and country from the intent, shows the "code sent" hint and starts
 * the resend countdown. The CustomSmsCode view's two callbacks drive the SmsCodeViewModel: one
 * requests a new code, the other checks the entered code. The view model's LiveData results
 * restart or stop the countdown, and a correct code forwards the account, the code and the country
 * to ActivityRegisterThird.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.CustomSmsCode
import com.velrivik.lidot.user.vm.SmsCodeViewModel
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSCountry

/**
 * 注册验证码输入界面
 */
class ActivityRegisterSecond : BaseActivity<SmsCodeViewModel>() {

    /**
     * Filled only by initData, then reused for resending, verifying and forwarding.
     */
    private lateinit var account: String
    private lateinit var mCountryEntity: TSCountry

    override fun getCenterLayoutId(): Int = R.layout.user_activity_register_second

    override fun initData() {
        val account = intent.getStringExtra("account") ?: ""
        val countryRegion = intent.getParcelableExtra<TSCountry>("COUNTRY_REGION")
        // Either missing extra finishes the screen and returns before the lateinit fields are
        // assigned.
        if (TextUtils.isEmpty(account) || countryRegion == null) {
            finish()
            return
        }
        this.account = account
        this.mCountryEntity = countryRegion

        // The account is substituted into the format placeholder of the hint string.
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_login_ver_code_send), this.account)
        // 启动发送验证码倒计时
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)

        // Resend request; the countdown restarts only after hasSentSmsCode reports true.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            // 重新发送验证码时，调用发送接口
            vm.getSmsCode(this.account, VerificationCodeType.REGISTER)
        }

        // The code is read from the view when input completes.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            // 输入完成时，调用验证校验验证码接口
            vm.checkVerificationCode(this.account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(), VerificationCodeType.REGISTER)
        }
    }

    override fun initLiveData() {
        // Only true shows the toast and restarts the countdown; false or null does nothing.
        vm.hasSentSmsCode.observe(this, Observer<Boolean?> {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })

        // The countdown is stopped on every emitted value, including false or null, but only true
        // navigates.
        vm.isVerCodeCorrect.observe(this, Observer<Boolean?> {
            if (it == true) {
                val intent = Intent(this, ActivityRegisterThird::class.java)
                intent.putExtra("account", this.account)
                // The code is read from the view again here.
                intent.putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
                intent.putExtra("COUNTRY_REGION", this.mCountryEntity)
                startActivity(intent)
            }
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the screen is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
