/*
 * Runs the first registration step. This step checks the account, passes a slide captcha, and
 * requests a registration SMS code before moving to ActivityRegisterSecond. The steps form a chain
 * through the view model's LiveData. The Get Code tap calls checkEmail, and isBtnClickable true
 * fetches a captcha image. The decoded images are shown in mSwipeCaptchaDialog, and a swipe sends
 * x to slideCodeCheck. A passed check asks for the SMS code after one second. hasSentSmsCode then
 * either navigates or loads a fresh captcha. The TSCountry from the intent decides the account
 * hint and is forwarded to the next step.
 */
package com.velrivik.lidot.user.ui.loginregister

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
import com.bridedex.core.entity.TSCountry

class ActivityRegisterFirst : BaseActivity<GetSmsCodeVM>() {
    private lateinit var mCountryEntity: TSCountry
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog

    override fun getCenterLayoutId(): Int = R.layout.user_activity_register_first

    /**
     * The dialog must be assigned here, because initLiveData registers its listener and the
     * observers use it as a lateinit.
     */
    override fun initData() {
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_register_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            getString(R.string.user_register_sub_title)


        // Without a COUNTRY_REGION extra, the activity finishes, and the return leaves initUi so
        // that mCountryEntity is never read unset.
        intent.getParcelableExtra<TSCountry>("COUNTRY_REGION")?.let {
            mCountryEntity = it
        } ?: kotlin.run {
            finish()
            return
        }

        val editEmail = findViewById<InputLayoutView>(R.id.input_layout_account)
        // Only the country code "CHN" gets the phone-or-email hint. Every other country gets the
        // email-only hint.
        if (mCountryEntity.countryCode == "CHN") {
            editEmail.setHint(getString(R.string.user_please_input_phone_or_email))
        } else {
            editEmail.setHint(getString(R.string.user_bind_input_email))
        }
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object :
            SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(x: Int) {
                vm.slideCodeCheck(x)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }

        })
        vm.slideVerificationCodeLiveData.observe(this) {
            it?.let {
                // Both captcha images arrive as Base64 text and are decoded into bitmaps. milliY
                // is then passed to the dialog along with the background and the piece.
                val bytesBg = Base64Util.decode(it.srcImage)
                val bpBg = BitmapFactory.decodeByteArray(bytesBg, 0, bytesBg.size)
                val bytesMl = Base64Util.decode(it.markImage)
                val bpMl = BitmapFactory.decodeByteArray(bytesMl, 0, bytesMl.size)
                mSwipeCaptchaDialog.show(bpBg, bpMl, it.milliY)
            }
        }

        vm.slideCheckLiveData.observe(this) {
            // The dialog is told whether the check passed, where any non-null result counts as a
            // pass. On a pass it stays visible for 1000 ms before being dismissed and the SMS code
            // is requested.
            mSwipeCaptchaDialog.verification(it != null)
            if (it != null) {
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    vm.getSmsCodeV3(
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                        VerificationCodeType.REGISTER
                    )
                }, 1 * 1000L)
            }
        }

        vm.isBtnClickable.observe(this) {
            if (it != null && it) {
                vm.slideGetImg()
            }
        }

        vm.hasSentSmsCode.observe(this) {
            // When sending fails (false or null), a new captcha image is loaded, so the user
            // retries from the slide step.
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                Intent(this, ActivityRegisterSecond::class.java).apply {
                    putExtra(
                        "account",
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText()
                            .toString()
                    )
                    putExtra(
                        "COUNTRY_REGION",
                        mCountryEntity
                    )
                }.also {
                    startActivity(it)
                }
            } else {
                vm.slideGetImg()
            }
        }
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                vm.checkEmail(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers the case where onDestroy runs before initData assigned
        // the dialog. Dismissing a dialog that is still showing keeps it from outliving the
        // activity's window.
        if (::mSwipeCaptchaDialog.isInitialized && mSwipeCaptchaDialog.isShowing) {
            mSwipeCaptchaDialog.dismiss()
        }
    }
}
