/*
 * Final step: takes the account and the verification code from the intent and checks the new
 * password with checkPassword. If that check passes, it calls forgotPassword with the account, the
 * password and the code. Any non-null reset result shows a toast and returns the password as
 * RESULT_OK.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.ForgetPasswordVM

class ActivityForgetPswThird : BaseActivity<ForgetPasswordVM>() {
    lateinit var account: String
    lateinit var code: String
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_forget_psw_third
    }

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        // If either extra is missing, the value becomes an empty string and is still sent to
        // forgotPassword.
        code = intent.getStringExtra("code") ?: ""
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_login_reset_psw_sub_title)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
        vm.passwordRight.observe(this) {
            if (it != null && it) {
                // The password is read from the field when the check emits, not when the button is
                // tapped.
                vm.forgotPassword(account, findViewById<InputLayoutView>(R.id.input_layout_password).text, code)
            }
        }
        vm.resetPasswordLiveData.observe(this) {
            // A null result does nothing, so the screen stays open.
            it?.apply {
                playToast(getString(R.string.user_reset_password_success))
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("password", findViewById<InputLayoutView>(R.id.input_layout_password).text)
                )
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_sure ->
                vm.checkPassword(findViewById<InputLayoutView>(R.id.input_layout_password).text)
        }
    }

}
