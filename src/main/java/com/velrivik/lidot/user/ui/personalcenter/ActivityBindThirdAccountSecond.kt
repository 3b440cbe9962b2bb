/*
 * Second step of linking a third-party account to an existing account: the user gets a
 * verification code sent to the account, enters it, and the screen then binds the two and logs in.
 * The inputs come from the intent extras "third", "account" and "COUNTRY_REGION", and the screen
 * closes at once if any of them is missing. A correct code starts a bind check in the view model.
 * If that check reports isResult true, the screen binds straight away. Otherwise it shows a
 * confirmation dialog whose confirm button makes the same bind call. A non-null bind result opens
 * the home screen after two seconds.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.CustomSmsCode
import com.velrivik.lidot.user.vm.BindThirdAccountVM
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSCountry

class ActivityBindThirdAccountSecond : BaseActivity<BindThirdAccountVM>() {

    /**
     * These three fields are set once in initData and read by every later callback, so each
     * callback's null guard only fails if initData has already closed the screen.
     */
    private var account: String? = null
    private var thirdInfo: IUserInfo? = null
    private var tsCountry: TSCountry? = null

    /**
     * Built only the first time a bind check returns false, then reused; only htmlMsg changes
     * between showings.
     */
    private val dialogCommonEntity: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.user_bind_third_account_title)
            titleColor = ContextCompat.getColor(this@ActivityBindThirdAccountSecond, R.color.color_text_normal)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityBindThirdAccountSecond, R.color.color_text_hint)

            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.user_bind_third_account_ok)
            rightTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                // The bind call runs only when all three fields are non-null, using the code typed
                // in the view at the moment of the click. The dialog is dismissed either way.
                account?.let {
                    thirdInfo?.let {
                        tsCountry?.let {
                            val phoneCode = findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode
                            vm.thirdPartyBindAndLoginCover(account!!, phoneCode, thirdInfo!!, tsCountry!!)
                        }
                    }
                }
                DialogUtil.dismissDialog()
            }
        }
    }

    override fun getCenterLayoutId() = R.layout.user_activity_modify_phone_or_email_second

    override fun initData() {
        // The as? cast turns a missing extra or one of the wrong type into null, which closes the
        // screen below.
        thirdInfo = intent.getSerializableExtra("third") as? IUserInfo
        // A missing account becomes "", so the single isEmpty check covers both a missing and an
        // empty account.
        account = intent.getStringExtra("account") ?: ""
        tsCountry = intent.getParcelableExtra("COUNTRY_REGION")
        if (thirdInfo == null || TextUtils.isEmpty(account) || tsCountry == null) {
            finish()
            // The return skips filling in the hint text for a screen that is already finishing.
            return
        }
        // The account is put into the "code sent" template, so the user sees where the code went.
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_login_ver_code_send), account)

    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)

        // 发送验证码
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            // Requests a code of type QUICK_LOGON, the same type that the completion callback
            // checks against.
            account?.let { vm.getSmsCode(it, VerificationCodeType.QUICK_LOGON) }
        }

        // 验证码输入完成，校验验证码
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            account?.let {
                val phoneCode = findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode
                // Runs once the code view reports that input is complete, and checks the typed
                // phoneCode for this account.
                vm.checkVerificationCode(it, phoneCode, VerificationCodeType.QUICK_LOGON)
            }
        }
    }

    override fun initLiveData() {
        // 验证码发送监听
        vm.hasSentSmsCode.observe(this) {
            // Comparing with true also ignores a null value, so only a confirmed send shows the
            // toast and starts the countdown.
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }

        }
        vm.isVerCodeCorrect.observe(this) {
            if (it == true) {
                // Only a correct code moves on to the bind check; a wrong one just ends the
                // countdown below.
                account?.let { thirdInfo?.let { vm.thirdBindAccountCheck(account!!, thirdInfo!!) } }
            }
            // The countdown is stopped after every check result, correct or not.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        }
        vm.thirdBindAccountCheckLiveData.observe(this) {
            // A null check result is ignored.
            it?.apply {
                // When isResult is true the bind goes ahead with no dialog. When it is false the
                // user has to confirm in the dialog first.
                if (isResult) account?.let {
                    thirdInfo?.let {
                        tsCountry?.let {
                            val phoneCode = findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode
                            vm.thirdPartyBindAndLoginCover(account!!, phoneCode, thirdInfo!!, tsCountry!!)
                        }
                    }
                } else {
                    // API 24 and above use the overload that takes a flags argument; older devices
                    // use the one-argument form. Both fill the template with the account first and
                    // thirdName second.
                    dialogCommonEntity.htmlMsg = if (Build.VERSION.SDK_INT >= 24) {
                        Html.fromHtml(
                            String.format(getString(R.string.user_bind_third_account_msg), account, thirdName),
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(String.format(getString(R.string.user_bind_third_account_msg), account, thirdName))
                    }
                    DialogUtil.showCommonTipDialog(this@ActivityBindThirdAccountSecond, dialogCommonEntity)
                }
            }
        }

        vm.thirdPartyBindAndLoginCoverLiveData.observe(this) {
            // Any non-null bind result opens the home screen after a 2000 ms delay posted on
            // mHandler.
            it?.let { mHandler.postDelayed({ RouterRuler.getInstance().startHomeActivity(this) }, 2000) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a bind dialog that may still be showing when the screen goes away, and stops the
        // countdown.
        DialogUtil.dismissDialog()
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }

}
