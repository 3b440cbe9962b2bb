/*
 * Runs the first step of binding a phone number or email: it checks the typed account, asks for an
 * SMS code and then opens the second screen. After the view model validates the account, an
 * isBtnClickable value of true requests the code. If that request does not report success, a slide
 * captcha is fetched and shown. Passing the captcha retries the code request. When the second
 * screen returns RESULT_OK, this one returns it too and closes.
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

class ActivityBindPhoneOrEmailFirst :
    BaseActivity<GetSmsCodeVM>() {

    /**
     * Picks phone or email mode for the titles, hint and check call. It comes from the "isPhone"
     * extra and defaults to phone when that extra is absent.
     */
    private var isPhone = true

    /**
     * Created in initData and read in initLiveData and onDestroy. Reading this lateinit field
     * before initData runs throws, which is why onDestroy checks isInitialized first.
     */
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_phone_or_email_first

    override fun initData() {

        isPhone = intent.getBooleanExtra("isPhone", true)

        if (isPhone) {
            findViewById<TextView>(R.id.tv_top_title).text =
                getString(R.string.user_bind_phone_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                getString(R.string.user_bind_phone_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_bind_input_phone))
        } else {
            findViewById<TextView>(R.id.tv_top_title).text =
                getString(R.string.user_bind_email_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                getString(R.string.user_bind_email_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_bind_input_email))
        }

        // This must exist before initLiveData attaches the swipe listener.
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)

    }

    override fun initUi() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
    }

    override fun initLiveData() {

        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object :
            SwipeCaptchaDialog.OnSwipeCaptchaListener {
            // Forwards the position reported by the dialog to the view model for checking.
            override fun onSwipe(milliY: Int) {
                vm.slideCodeCheck(milliY)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }

        })

        // A null value is ignored. Otherwise both Base64 strings are decoded into bitmaps and
        // shown together with the value's milliY.
        vm.slideVerificationCodeLiveData.observe(this) {
            if (it != null) {
                val b1 = Base64Util.decode(it.srcImage)
                val bitmap1 = BitmapFactory.decodeByteArray(b1, 0, b1.size)
                val b2 = Base64Util.decode(it.markImage)
                val bitmap2 = BitmapFactory.decodeByteArray(b2, 0, b2.size)

                mSwipeCaptchaDialog.show(bitmap1, bitmap2, it.milliY)
            }
        }

        // Any non-null result counts as a pass. The dialog shows the outcome, then 1000 ms later
        // the handler closes it and repeats the SMS request with the current account text and
        // MODIFY_ACCOUNT.
        vm.slideCheckLiveData.observe(this) {
            mSwipeCaptchaDialog.verification(it != null)
            if (it != null) {
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    vm.getSmsCode(
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                        VerificationCodeType.MODIFY_ACCOUNT
                    )
                }, 1000)
            }
        }

        // A true value after checkPhone or checkEmail sends the SMS request. False or null does
        // nothing here.
        vm.isBtnClickable.observe(this) {
            if (it != null) {
                if (it) {
                    vm.getSmsCode(
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                        VerificationCodeType.MODIFY_ACCOUNT
                    )
                }
            }
        }

        // Only an explicit true moves on to the next screen. False and null both fetch a slide
        // captcha image, which starts the captcha path above.
        vm.hasSentSmsCode.observe(this) {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this, ActivityBindPhoneOrEmailSecond::class.java)
                intent.putExtra(
                    "account",
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText().toString()
                )
                intent.putExtra("isPhone", isPhone)
                // Request code 101 links this launch to the check in onActivityResult.
                startActivityForResult(intent, 101)
            } else {
                vm.slideGetImg()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_get_code) {
            if (isPhone) {
                vm.checkPhone(
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText()
                )
            } else {
                vm.checkEmail(
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText()
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the second step ends with RESULT_OK, this screen passes RESULT_OK up and closes, so
        // the caller gets one result for both steps.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers an activity destroyed before initData ran. A dialog still
        // showing is dismissed so its window does not outlive the activity.
        if (this::mSwipeCaptchaDialog.isInitialized) {
            if (mSwipeCaptchaDialog.isShowing) {
                mSwipeCaptchaDialog.dismiss()
            }
        }
    }
}
