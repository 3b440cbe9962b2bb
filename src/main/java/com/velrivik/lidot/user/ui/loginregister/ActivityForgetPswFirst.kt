/*
 * Starts a password reset for the account passed in the intent, and puts a slide captcha in front
 * of the SMS code request. A tap on the get-code button asks the view model whether the button may
 * act. If so, the account's domain registration is looked up, and a captcha image is fetched
 * unless the first entry's flag is "CN". A passed captcha sends an SMS code after a one-second
 * pause, which then opens the second step for a result. A RESULT_OK that carries a password is
 * passed back to this activity's caller together with the account.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.app.Activity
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

class ActivityForgetPswFirst : BaseActivity<GetSmsCodeVM>() {
    /**
     * Set in initData. It is lateinit, so onDestroy checks isInitialized before touching it.
     */
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog
    lateinit var account: String
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_forget_psw_first
    }

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(account)
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_forget_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).visibility = View.GONE
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(x: Int) {
                vm.slideCodeCheck(x)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })
        vm.slideVerificationCodeLiveData.observe(this) {
            it?.apply {
                // Both images arrive as Base64 strings. Each is decoded once for the bytes and
                // again for the length, then turned into a bitmap and shown with milliY.
                val srcImageBitmap = BitmapFactory.decodeByteArray(Base64Util.decode(it.srcImage), 0, Base64Util.decode(it.srcImage).size)
                val markBitmap = BitmapFactory.decodeByteArray(Base64Util.decode(it.markImage), 0, Base64Util.decode(it.markImage).size)
                mSwipeCaptchaDialog.show(srcImageBitmap, markBitmap, it.milliY)
            }
        }
        vm.slideCheckLiveData.observe(this) {
            // A non-null check result counts as a pass and null as a failure. On failure the
            // dialog stays open and no code is requested.
            mSwipeCaptchaDialog.verification(it != null)
            if (it != null) {
                // Leave the verification result visible briefly before requesting the SMS code
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    // The account is read again from the input field, not from the account
                    // property, so any edit the user made is used.
                    vm.getSmsCodeV3(findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.FORGET_PASSWORD)
                }, 1000)
            }
        }
        vm.isBtnClickable.observe(this) {
            // Only true starts the domain lookup. False or null does nothing.
            if (it != null && it) {
                vm.domainRegisterGet(findViewById<InputLayoutView>(R.id.input_layout_account).text)
            }
        }
        vm.domainRegisterGetLiveData.observe(this) {
            it?.apply {
                // An empty list, or a first entry flagged "CN", fetches no captcha, so the flow
                // stops here with nothing shown.
                if (isNotEmpty() && get(0).flag != "CN")
                    vm.slideGetImg()
            }
        }
        vm.hasSentSmsCode.observe(this) {
            // True opens step two. False or null falls to the else branch, which fetches a fresh
            // captcha for another try.
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                // Request code 100 is what onActivityResult matches to pick up the new password.
                startActivityForResult(
                    Intent(
                        this@ActivityForgetPswFirst,
                        ActivityForgetPswSecond::class.java
                    ).apply {
                        putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                    }, 100
                )
            } else
                vm.slideGetImg()

        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).text)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If data is null, nothing is returned and this activity stays open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                val psw = getStringExtra("password")
                setResult(
                    Activity.RESULT_OK, Intent()
                        .putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                        .putExtra("password", psw)
                )
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (this::mSwipeCaptchaDialog.isInitialized && mSwipeCaptchaDialog.isShowing)
            mSwipeCaptchaDialog.dismiss()
    }
}
