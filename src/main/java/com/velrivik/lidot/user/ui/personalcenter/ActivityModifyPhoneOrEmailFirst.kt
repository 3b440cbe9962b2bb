/*
 * Handles the first step of changing the bound phone or email: the user enters the new account and
 * requests a verification code, and a slide captcha is shown when needed. The button click starts
 * a phone or email check in the view model. The LiveData observers then drive the rest: sending
 * the code, showing and checking the captcha, and opening the second screen. The `isPhone` flag
 * set in initData chooses the texts and the check used. A RESULT_OK from the second screen, under
 * request code 102, is passed up and closes this screen.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.lib.itv.Base64Util
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.GetSmsCodeVM
import com.bridedex.core.constant.VerificationCodeType

/**
 * 输入新手机或邮箱
 */
class ActivityModifyPhoneOrEmailFirst :
    BaseActivity<GetSmsCodeVM>() {

    /**
     * 是否修改手机
     */
    private var isPhone: Boolean = true

    /**
     * 滑动验证码弹窗
     */
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_first
    }

    override fun initData() {
        // A missing extra defaults to phone mode. The flag picks the title, hint and input hint
        // below, and later the validator in onClick.
        isPhone = intent.getBooleanExtra("isPhone", true)
        if (isPhone) {
            findViewById<TextView>(R.id.tv_top_title).text =
                getString(R.string.user_modify_phone_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                getString(R.string.user_modify_phone_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_modify_phone_input_new_phone))

        } else {
            findViewById<TextView>(R.id.tv_top_title).text =
                getString(R.string.user_modify_email_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                getString(R.string.user_modify_email_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_modify_email_input_new_email))

        }
        // The dialog must exist before initLiveData registers its listener. onDestroy guards
        // against the case where this line never ran.
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
    }

    override fun initLiveData() {
        // The slide offset the user reaches is forwarded to the view model for checking.
        // Cancelling the dialog is reported separately.
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object :
            SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(value: Int) {
                vm.slideCodeCheck(value)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })
        vm.slideVerificationCodeLiveData.observe(this) {
            if (it != null) {
                // Both captcha images arrive as Base64 strings and are decoded into bitmaps. They
                // are shown together with `milliY`, the vertical position passed to the dialog.
                val srcByte = Base64Util.decode(it.srcImage)
                val bitmap = BitmapFactory.decodeByteArray(
                    srcByte, 0, srcByte.size
                )
                val targetByte = Base64Util.decode(it.markImage)
                val markBitmap =
                    BitmapFactory.decodeByteArray(
                        targetByte,
                        0,
                        targetByte.size
                    )
                mSwipeCaptchaDialog.show(
                    bitmap,
                    markBitmap,
                    it.milliY
                )
            }
        }
        vm.slideCheckLiveData.observe(this) {
            // The dialog shows success for any non-null check result and failure for null.
            mSwipeCaptchaDialog.verification(it != null)
            if (it != null) {
                // Closing is delayed by 1000 ms so the success state stays visible. The code is
                // then requested for the text currently in the input.
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    vm.getSmsCode(
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                        VerificationCodeType.MODIFY_ACCOUNT
                    )
                }, 1000)
            }
        }
        vm.isBtnClickable.observe(this) {
            // Only a true emission sends the code. False or null leaves the screen waiting for a
            // new click.
            if (it == true) {
                vm.getSmsCode(
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                    VerificationCodeType.MODIFY_ACCOUNT
                )
            }
        }
        vm.hasSentSmsCode.observe(this) {
            // True opens the second screen with the trimmed-to-string account and the mode. Any
            // other value, including null, requests a new captcha image.
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                //跳转
                val intent = Intent(this, ActivityModifyPhoneOrEmailSecond::class.java)
                intent.putExtra(
                    "account",
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText().toString()
                )
                intent.putExtra("isPhone", isPhone)
                // Request code 102 must match the check in onActivityResult.
                startActivityForResult(intent, 102)
            } else {
                vm.slideGetImg()
            }
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_get_code) {
            if (isPhone) {
                // Phone mode validates the input as a phone number, otherwise as an email.
                vm.checkPhone(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
            } else {
                vm.checkEmail(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the second screen closes this one, passing RESULT_OK on to
        // the caller.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check avoids an exception if the activity is destroyed before initData
        // created the dialog.
        if (::mSwipeCaptchaDialog.isInitialized) {
            if (mSwipeCaptchaDialog.isShowing) {
                mSwipeCaptchaDialog.dismiss()
            }
        }
    }
}
