/*
 * Final registration step, where the user sets a password for the account verified on the previous
 * screen. The account, code and country arrive through the intent, and the step finishes without
 * them. The flow is a chain of observers: pressing the button asks RegisterVM to validate the
 * password, a true result triggers register, a non-null register result triggers login with the
 * same password, and a non-null login result saves the account, closes the three registration
 * screens and opens home.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.RegisterVM
import com.bridedex.core.entity.TSCountry

class ActivityRegisterThird : BaseActivity<RegisterVM>() {

    /**
     * The account, code and country are all copied from the intent extras in initData.
     */
    private lateinit var account: String
    private lateinit var code: String
    private lateinit var mCountryEntity: TSCountry

    override fun getCenterLayoutId(): Int = R.layout.user_activity_register_third

    override fun initData() {
        val parAccount = intent.getStringExtra("account") ?: ""
        val parCode = intent.getStringExtra("code") ?: ""
        val countryRegion = intent.getParcelableExtra<TSCountry>("COUNTRY_REGION")

        // An empty account or code, or a missing country, ends the screen before any field is set.
        if (TextUtils.isEmpty(parAccount) || TextUtils.isEmpty(parCode) || countryRegion == null) {
            finish()
            return
        }

        this.account = parAccount
        this.code = parCode
        this.mCountryEntity = countryRegion
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_register_set_psw_sub_title)

        // The activity itself handles the click in onClick below.
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)

    }

    override fun initLiveData() {
        // This fires after checkBtnClickable; the password is read again from the input when
        // registering.
        vm.canClickSureBtn.observe(this, androidx.lifecycle.Observer { canClick ->
            if (canClick == true) {
                // 注册
                vm.register(this.account, findViewById<InputLayoutView>(R.id.input_layout_password).getText(), this.code, this.mCountryEntity)
            }
        })

        vm.registerLiveData.observe(this, androidx.lifecycle.Observer {
            // 注册成功,直接调接口登录
            if (it != null) {
                playToast(getString(R.string.user_register_success))
                // 直接调接口登录
                vm.login(this.mCountryEntity.id, this.account, findViewById<InputLayoutView>(R.id.input_layout_password).getText())
            }

        })


        vm.loginLiveData.observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                // The account is saved before the registration screens are closed and home is
                // opened.
                SPHelper.setAccount(account)
                // The screens are closed by class through ActivityManager, starting with this one.
                ActivityManager.getManager().CloseActivity(ActivityRegisterThird::class.java)
                ActivityManager.getManager().CloseActivity(ActivityRegisterSecond::class.java)
                ActivityManager.getManager().CloseActivity(ActivityRegisterFirst::class.java)
                RouterRuler.getInstance().startHomeActivity(this)
            }
        })

    }

    override fun onClick(v: View) {
        // The base handler runs first, and the button is then dispatched by its view id.
        super.onClick(v)
        when (v.id) {
            R.id.btn_sure -> vm.checkBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_password).getText())
        }
    }
}
