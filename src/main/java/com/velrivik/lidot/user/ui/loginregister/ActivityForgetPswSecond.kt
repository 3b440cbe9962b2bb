/*
 * Second step: shows the account the code went to and checks the code the user enters, using type
 * FORGET_PASSWORD. When the code view reports its input complete, the code is verified. A correct
 * code opens the third step, carrying the account and the code. A password returned from the third
 * step with RESULT_OK is passed back to the first step, which adds the account itself.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.CustomSmsCode
import com.velrivik.lidot.user.vm.LoginVM
import com.bridedex.core.constant.VerificationCodeType

class ActivityForgetPswSecond : BaseActivity<LoginVM>() {
    lateinit var account: String
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_forget_psw_second
    }

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(getString(R.string.user_login_ver_code_send), account)
        // The countdown starts at once, because the first step has already sent a code.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            // A resend calls getSmsCode for the account from the intent directly, with no captcha.
            vm.getSmsCode(account, VerificationCodeType.FORGET_PASSWORD)
        }
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode().apply {
                vm.checkVerificationCode(
                    account,
                    this,
                    VerificationCodeType.FORGET_PASSWORD
                )
            }
        }
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this) {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                // The countdown restarts only after the view model reports the code as sent.
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        }
        vm.isVerCodeCorrect.observe(this) {
            if (it != null && it) {
                startActivityForResult(Intent(this@ActivityForgetPswSecond, ActivityForgetPswThird::class.java).apply {
                    putExtra("account", account)
                    // The code is read again from the view when the third step is launched.
                    putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
                }, 100)
            }
            // This runs on every emission, whether the code was correct, wrong or null.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                val psw = getStringExtra("password")
                // Only the password is forwarded. If data is null, this activity stays open.
                setResult(Activity.RESULT_OK, Intent().putExtra("password", psw))
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the activity is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }

}
