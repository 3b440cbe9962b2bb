/*
 * Runs the last step of a code-based password reset: it takes the account and verification code
 * from the launching intent, lets the view model check the typed password, sends the reset, and
 * hands the new password back to the caller. Control moves from click to check to reset request to
 * result, and each step after the click is started by a LiveData emission rather than a direct
 * call.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.ModifyPswViewModel

class ActivityModifyPswSecond : BaseActivity<ModifyPswViewModel>() {
    lateinit var account: String
    lateinit var code: String
    override fun getCenterLayoutId() = R.layout.user_activity_forget_psw_third
    override fun initData() {
        // A missing extra becomes an empty string, so both lateinit fields are set before any
        // reset call reads them.
        account = intent.getStringExtra("account") ?: ""
        code = intent.getStringExtra("code") ?: ""
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_login_reset_psw_sub_title)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
        // Only an emitted true starts the reset, while false or null leaves the screen waiting for
        // another tap.
        vm.canClickSureBtn.observe(this) {
            if (it != null && it) {
                vm.modifyPwdByCode(
                    account,
                    findViewById<InputLayoutView>(R.id.input_layout_password).getText(),
                    code
                )
            }
        }
        vm.resetPasswordLiveData.observe(this) {
            if (it != null) {
                // The password is read from the field again here, so the caller gets whatever the
                // field holds when the reset result arrives.
                val intent = Intent().putExtra(
                    "password",
                    findViewById<InputLayoutView>(R.id.input_layout_password).getText()
                )
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_sure -> {
                vm.checkBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_password).getText())
            }
        }
    }
}
