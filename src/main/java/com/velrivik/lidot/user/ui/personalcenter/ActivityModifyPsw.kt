/*
 * Handles the first step of changing the password: a code is sent to the bound phone or email and
 * then checked. The user can switch between phone and email through the underlined hint. Every
 * request reads the account through getAccount at call time, so listeners registered once follow
 * later switches. A confirmed code opens the second password screen with the account and code. A
 * RESULT_OK from that screen, under request code 100, closes this one too.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.CustomSmsCode
import com.velrivik.lidot.user.vm.ModifyPswViewModel
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.RegistryAreaInfo
import com.bridedex.user.BrideDexUser

/**
 * 修改密码：通过手机或邮箱验证码验证
 */
class ActivityModifyPsw : BaseActivity<ModifyPswViewModel>() {

    private var phoneNumber: String = ""

    private var emailNumber: String = ""

    private var mIsModifyByPhone: Boolean = true

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_psw
    }

    private var registryAreaInfo: RegistryAreaInfo? = null

    override fun initUi() {
        // With no logged-in user or no registry area, this stays null and the switch link keeps
        // its layout visibility.
        registryAreaInfo = BrideDexUser.getInstance().tsUser?.registryAreaInfo
        phoneNumber = intent.getStringExtra("phone") ?: ""
        emailNumber = intent.getStringExtra("email") ?: ""
        // Email mode is chosen only when the phone is empty and the email is not. For example,
        // phone "" and email present gives email mode. If both are empty, phone mode is kept with
        // an empty account.
        if (TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(emailNumber)) {
            mIsModifyByPhone = false
        }
        updateClickableText()
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_personal_modify_psw_title)
        // The hint is drawn underlined because it works as the link for switching the verification
        // channel.
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.isAntiAlias = true
        findViewById<TextView>(R.id.tv_top_title_hint2).setOnClickListener(this)
        // The code is sent to whichever account getAccount returns when the send is triggered.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            vm.getSmsCode(getAccount(), VerificationCodeType.CHANGE_PASSWORD)
        }


        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            vm.checkVerificationCode(
                getAccount(),
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(),
                VerificationCodeType.CHANGE_PASSWORD
            )
        }

    }


    /**
     * 更新可点击的文本
     */
    private fun updateClickableText() {
        // In each mode, the first hint shows the account in use and the second hint offers the
        // other channel.
        if (mIsModifyByPhone) {
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                String.format(
                    getString(R.string.user_personal_current_account),
                    phoneNumber
                )
            findViewById<TextView>(R.id.tv_top_title_hint2).text =
                getString(R.string.user_personal_get_by_email)

        } else {
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                String.format(
                    getString(R.string.user_personal_current_account),
                    emailNumber
                )
            findViewById<TextView>(R.id.tv_top_title_hint2).text =
                getString(R.string.user_personal_get_by_phone)
        }
        // The switch link is shown only when the registry country code equals "CHN" and is hidden
        // for any other value.
        registryAreaInfo?.let {
            findViewById<TextView>(R.id.tv_top_title_hint2).visibility =
                if (it.countyCode == "CHN") View.VISIBLE else View.GONE
        }
    }

    override fun initData() {

    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this) {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        }
        // finishCount(true) runs on every emission, whether or not the code was correct.
        vm.isVerCodeCorrect.observe(this) {
            if (it == true) {
                val intent = Intent(this, ActivityModifyPswSecond::class.java)
                intent.putExtra(
                    "account",
                    getAccount()
                )
                intent.putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100)
            }
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        }
    }

    private fun getAccount(): String {
        return if (mIsModifyByPhone) phoneNumber else emailNumber
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.tv_top_title_hint2) {
            // Switching is refused, with a toast, when the target account is not bound. A running
            // countdown for the current account is ended before the mode flips and the texts are
            // refreshed.
            if (mIsModifyByPhone) {
                //点击获取邮箱验证码
                if (emailNumber.isEmpty()) {
                    playToast(R.string.user_personal_email_not_bind)
                    return
                }
                if (findViewById<CustomSmsCode>(R.id.custom_view_sms_code).isCountDown()) {
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(false)
                }
                mIsModifyByPhone = !mIsModifyByPhone
                updateClickableText()
            } else {
                //点击获取手机验证码
                if (phoneNumber.isEmpty()) {
                    playToast(R.string.user_personal_phone_not_bind)
                    return
                }
                if (findViewById<CustomSmsCode>(R.id.custom_view_sms_code).isCountDown()) {
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(false)
                }
                mIsModifyByPhone = !mIsModifyByPhone
                updateClickableText()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the second password screen closes this one, passing
        // RESULT_OK on to the caller.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The code widget's countdown is ended when the screen is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
