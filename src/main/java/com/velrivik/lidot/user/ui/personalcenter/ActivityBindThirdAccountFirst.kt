/*
 * Walks a user through the first step of binding a third-party account: entering a phone or email,
 * passing a slide captcha, and requesting an SMS code. Tapping the get-code button asks
 * GetSmsCodeVM whether the input is acceptable. If so, the activity fetches captcha images and
 * shows them in a dialog, and the user's swipe offset is sent back for checking. A passed check
 * triggers the SMS request. A sent code opens the second step, carrying the account, the
 * third-party info and the country region. A failed send fetches a fresh captcha instead.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.lib.itv.Base64Util
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.GetSmsCodeVM
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSCountry
import java.io.Serializable

class ActivityBindThirdAccountFirst : BaseActivity<GetSmsCodeVM>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_first
    }

    override fun initData() {
        val title = findViewById<TextView>(R.id.tv_top_title)
        title.setText(getString(R.string.user_bind_account))

        val topTitleHint = findViewById<TextView>(R.id.tv_top_title_hint1)
        topTitleHint.setText(getString(R.string.user_bind_account_hint))

        // The hint is only changed when a country region was passed in; the "CHN" code accepts
        // phone or email, and every other code asks for email.
        val countryRegion: TSCountry? = intent.getParcelableExtra("COUNTRY_REGION")
        if (countryRegion != null) {
            val inputView = findViewById<InputLayoutView>(R.id.input_layout_account)
            inputView.setHint(if (countryRegion.countryCode == "CHN") {
                getString(R.string.user_please_input_phone_or_email)
            } else {
                getString(R.string.user_bind_input_email)
            })
        }
    }

    override fun initUi() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
    }

    override fun initLiveData() {
        vm.slideVerificationCodeLiveData.observe(this) {
            it?.let {
                // Both captcha images arrive as Base64 strings; milliY is handed to the dialog
                // unchanged alongside the two bitmaps.
                val decode = Base64Util.decode(it.srcImage)
                val bitmap1 = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                val decodeMark = Base64Util.decode(it.markImage)
                val bitmap2 = BitmapFactory.decodeByteArray(decodeMark, 0, decodeMark.size)
                mSwipeCaptchaDialog.show(bitmap1, bitmap2, it.milliY)
            }
        }
        vm.slideCheckLiveData.observe(this) {
            // Any non-null value counts as a passed check; null marks the swipe as failed, and no
            // SMS request follows.
            mSwipeCaptchaDialog.verification(it != null)
            it?.let {
                // The dialog stays open for 1000 ms after being marked verified before it is
                // dismissed and the code is requested.
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    // The account is read from the input when the delay ends, so edits made during
                    // the captcha are what get sent.
                    vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.QUICK_LOGON)
                }, 1000)
            }
        }
        vm.isBtnClickable.observe(this) {
            // Null is treated like false, so a rejected or missing answer leaves the captcha
            // unopened.
            if (it != null && it) {
                vm.slideGetImg()
            }
        }
        vm.hasSentSmsCode.observe(this) {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this, ActivityBindThirdAccountSecond::class.java)
                intent.putExtra(
                    "account",
                    findViewById<InputLayoutView>(R.id.input_layout_account).text
                )
                intent.putExtra(
                    "third",
                    (this@ActivityBindThirdAccountFirst.intent.getSerializableExtra("third") as? IUserInfo) as Serializable?
                )
                intent.putExtra(
                    "COUNTRY_REGION",
                    this@ActivityBindThirdAccountFirst.intent.getParcelableExtra<Parcelable>("COUNTRY_REGION")
                )
                startActivity(intent)
            } else {
                // A false or null send result restarts the captcha step with new images.
                vm.slideGetImg()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_get_code) {
            vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).text)
        }
    }

    /**
     * super is not called, so back never closes the screen directly; only the popup's cancel
     * action finishes it.
     */
    override fun onBackPressed() {
        mPopForCommonRemind.setCancelText(getString(R.string.user_bind_third_account_dialog_cancel))
        mPopForCommonRemind.setSureText(getString(R.string.user_bind_third_account_dialog_sure))
        mPopForCommonRemind.initPopShow(
            mOnPopClickListener,
            arrayOf(
                getString(R.string.common_prompt),
                getString(R.string.user_bind_third_account_dialog_promt)
            )
        )
    }

    /**
     * Both overlays are closed only if currently visible, so none is left attached after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mSwipeCaptchaDialog.isShowing) {
            mSwipeCaptchaDialog.dismiss()
        }

        if (mPopForCommonRemind.isShow()) {
            mPopForCommonRemind.dismissPop()
        }
    }

    /**
     * Built on first use; swipes go to slideCodeCheck, whose answer returns through
     * slideCheckLiveData.
     */
    private val mSwipeCaptchaDialog by lazy {
        SwipeCaptchaDialog(this).apply {
            setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
                override fun onSwipe(offset: Int) {
                    vm.slideCodeCheck(offset)
                }

                override fun onCancel() {
                    vm.cancelSlideCheck()
                }

            })
        }
    }

    private val mPopForCommonRemind by lazy { PopForCommonRemind(this) }

    /**
     * Cancel dismisses the popup and finishes the activity; onSure adds nothing beyond the base
     * listener.
     */
    private val mOnPopClickListener by lazy {
        object : BasePopWindow.OperationPopListener() {
            override fun onCancel() {
                super.onCancel()
                mPopForCommonRemind.dismissPop()
                finish()
            }

            override fun onSure(vararg objects: Any?) {
                super.onSure(*objects)
            }
        }
    }
}
