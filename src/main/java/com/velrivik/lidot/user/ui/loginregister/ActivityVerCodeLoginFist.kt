/*
 * Drives the first step of an SMS quick login, where the account field's text must pass a slide
 * captcha, an account check and an SMS request before the second screen opens. A tap on the
 * get-code button asks the view model whether the button may act. A true answer loads the captcha
 * images, and the swipe offset is checked. A passing check leads to the account check. Code 0
 * requests the SMS code at once, while 200110 first shows a protocol prompt whose confirm button
 * requests it. Each step is driven by a LiveData result from the view model, and both popups are
 * created lazily and closed in onDestroy.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.bridedex.core.utils.UserVerifyUtil
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.lib.itv.Base64Util
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.VercodeLoginVM
import com.bridedex.core.constant.VerificationCodeType

class ActivityVerCodeLoginFist : BaseActivity<VercodeLoginVM>() {

    /**
     * The dialog is built on first use. A swipe sends its x offset to the view model for checking,
     * and a cancel tells the view model to drop the check. The verdict comes back through
     * slideCheckLiveData.
     */
    private val mSwipeCaptchaDialog by lazy {
        SwipeCaptchaDialog(this).apply {
            setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
                override fun onSwipe(x: Int) {
                    vm.slideCodeCheck(x)
                }

                override fun onCancel() {
                    vm.cancelSlideCheck()
                }
            })
        }
    }

    internal val mPopForCommonRemind by lazy {
        PopForCommonRemind(this).apply {
            setSureColor(ContextCompat.getColor(this@ActivityVerCodeLoginFist, R.color.theme_color))
        }
    }

    /**
     * Confirming the account-creation prompt requests a quick-login SMS code for the account text
     * as it reads at click time, then closes the prompt. Cancelling only closes it.
     */
    private val mOnPopClickListener by lazy {
        object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg data: Any?) {
                super.onSure(*data)
                vm.getSmsCode(
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                    VerificationCodeType.QUICK_LOGON
                )
                mPopForCommonRemind.dismissPopWindow()
            }

            override fun onCancel() {
                super.onCancel()
                mPopForCommonRemind.dismissPopWindow()
            }
        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_ver_code_login_first
    }

    override fun initData() {
        //如果用户登录过、且不是使用邮箱登录的。使用账号进行登录。
        //邮箱登录 验证码时，这里不进行填充账号。
        val phone = SPHelper.getAccount()
        if (phone != null && !UserVerifyUtil.isEmail(phone)) {
            findViewById<InputLayoutView>(R.id.input_layout_account).setText(phone)
        }
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_sms_login)
        // Clears the second title hint so only the SMS login title shows.
        findViewById<TextView>(R.id.tv_top_title_hint1).text = ""
    }

    override fun initLiveData() {
        // The click is handled in onClick below, which starts the whole chain.
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        //滑动校验码获取成功
        vm.slideVerificationCodeLiveData.observe(this, {
            // A null emission is ignored. Otherwise both Base64 images are decoded to bitmaps and
            // shown together with the y value from the same result.
            it?.apply {
                val srcByte = Base64Util.decode(getSrcImage())
                val srcImg = BitmapFactory.decodeByteArray(srcByte, 0, srcByte.size)
                val targetByte = Base64Util.decode(getMarkImage())
                val markImg = BitmapFactory.decodeByteArray(targetByte, 0, targetByte.size)
                mSwipeCaptchaDialog.show(srcImg, markImg, getMilliY())
            }
        })
        //滑动校验码校验结果返回
        vm.slideCheckLiveData.observe(this, {
            // A non-null result counts as a pass. A null result is reported to the dialog as a
            // failure, and nothing further happens here.
            mSwipeCaptchaDialog.verification(it != null)
            if (it != null) {
                // After a pass the dialog stays up for 1000 ms. The account text is read when the
                // delayed block runs, so an edit made during that second is what gets checked.
                mHandler.postDelayed({
                    //校验完成，隐藏弹窗，调用快捷登录账号校验接口
                    mSwipeCaptchaDialog.dismiss()
                    vm.quickLoginCheck(
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText()
                    )
                }, 1000)
            }
        })
        //快捷登录账号校验结果
        vm.quickLoginCheckLiveData.observe(this, {
            // Any code other than 0 or 200110 gets no response here.
            when (it) {
                0 -> {
                    //账号在APP上注册过,直接获取短信验证码
                    vm.getSmsCode(
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                        VerificationCodeType.QUICK_LOGON
                    )
                }
                200110 -> {
                    //用户还没有在APP上注册过，提示是否创建账号
                    val span1 = object :
                        NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content2), false) {
                        override fun onClick(p0: View) {
                            vm.appUserProtocol()
                        }
                    }
                    val span2 = object :
                        NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content2), false) {
                        override fun onClick(p0: View) {
                            vm.appPrivacyProtocol()
                        }
                    }
                    // The agreement and privacy phrases inside the prompt text are colored with
                    // the theme color and given span1 and span2. Their clicks ask the view model
                    // for the user agreement and privacy policy records.
                    val messageStr = TextViewUtils.matcherSearchTitle(
                        ContextCompat.getColor(this, R.color.theme_color),
                        getString(R.string.user_login_protocol_and_private_content2),
                        true,
                        arrayOf(
                            getString(R.string.user_login_top_title_hint_protocol),
                            getString(R.string.user_login_top_title_hint_privacy)
                        ),
                        arrayOf(span1, span2)
                    )
                    mPopForCommonRemind.apply {
                        setSureText(getString(R.string.common_continue))
                        setCancelText(getString(R.string.common_string_cancel))
                        initPopShow(
                            mOnPopClickListener,
                            arrayOf<CharSequence>(
                                getString(R.string.user_login_protocol_and_private_title2),
                                messageStr
                            )
                        )
                    }
                }
            }

        })
        //获取验证码按钮点击处理
        vm.isBtnClickable.observe(this, {
            // A false or null answer does nothing, so the captcha loads only when the view model
            // accepts the account.
            if (it == true) {
                vm.slideGetImg()
            }
        })
        //验证码发送成功，进入下个界面
        vm.hasSentSmsCode.observe(this, {
            // On success the second screen receives the account under the "account" extra. On
            // failure the captcha is loaded again, so the user must pass a new slide check before
            // another send.
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                startActivity(
                    Intent(this, ActivityVerCodeLoginSecond::class.java)
                        .putExtra(
                            "account",
                            findViewById<InputLayoutView>(R.id.input_layout_account).getText()
                        )
                )
            } else {
                vm.slideGetImg()
            }
        })
        //app用户协议
        vm.appUserProtocol.observe(this, { list ->
            list?.apply {
                // Each record with type 1 opens a web page, so several type-1 records would open
                // several pages. Records of other types are skipped.
                list.forEach { record ->
                    if (record.getType() == 1) {
                        toH5Page(
                            record.getUrl(),
                            R.string.user_login_top_title_hint_protocol_h5_title
                        )
                    }
                }
            }
        })
        //app隐私政策
        vm.appPrivacyProtocol.observe(this, { list ->
            list?.apply {
                // Same as the agreement list, but only records of type 2 open a page.
                list.forEach { record ->
                    if (record.getType() == 2) {
                        toH5Page(
                            record.getUrl(),
                            R.string.user_login_top_title_hint_privacy_h5_title
                        )
                    }
                }
            }
        })
    }

    /**
     * Opens the shared web page activity with the resolved title string and the URL, under the
     * keys from Constant.
     */
    private fun toH5Page(url: String, title: Int) {
        startActivity(
            Intent(this, CommonWebPageActivity::class.java)
                .putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
                .putExtra(
                    Constant.KEY_FOR_WEB_PAGE_URL,
                    url
                )
        )
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Only the get-code button is handled here; other clicks reach only the base class.
        if (v.id == R.id.btn_get_code) {
            vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any prompt or captcha dialog still open so neither outlives the activity. Reading
        // either lazy property here creates it if it was never used.
        if (mPopForCommonRemind.isShow()) {
            mPopForCommonRemind.dismissPopWindow()
        }
        if (mSwipeCaptchaDialog.isShowing()) {
            mSwipeCaptchaDialog.dismiss()
        }
    }

}
