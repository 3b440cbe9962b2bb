/*
 * Entry screen for signing in. Account login opens the details screen directly. Register, WeChat
 * and QQ first open the country/region picker with a TYPE extra, and onActivityResult routes the
 * returned country by that TYPE. For register, the country goes to the first registration screen.
 * For a third-party sign-in, the type and country are kept and the country's domain is requested;
 * once domainGetLiveData delivers, the kept type picks which sign-in starts.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.ui.personalcenter.ActivityBindThirdAccountFirst
import com.velrivik.lidot.user.vm.LoginVM
import com.bridedex.core.entity.TSCountry

/**
 * 登录入口界面：账号登录、注册（先选国家地区）、微信和QQ登录（先选国家地区并获取其域名）。
 * 被踢下线时（"kikt"、"message"）先提示原因。
 */
class ActivityLogin : BaseActivity<LoginVM>() {

    companion object {
        /**
         * Request code of the country/region picker; the result carries TYPE back, so one code
         * serves all three buttons.
         */
        private const val REQUEST_CODE_COUNTRY_REGION = 100
        /**
         * Results under this request code are handed to the QQ platform object.
         */
        private const val QQ_REQUEST_LOGIN = 11101
    }

    /**
     * 选完国家地区后要进行的第三方登录（SelectCountryRegionActivity.COUNTRY_REGION_QQ / _WECHAT）
     */
    private var mThirdLoginType = -1

    /**
     * 选完的国家地区：未绑定账号的第三方登录带去绑定页
     */
    private var mCountryRegion: TSCountry? = null

    override fun getCenterLayoutId(): Int = R.layout.user_activity_login

    override fun initUi() {
    }

    override fun initData() {
        // 被踢下线，提示原因
        if (intent.hasExtra("kikt")) {
            val entity = DialogCommonEntity()
            entity.title = getString(R.string.common_prompt)
            // The code under "kikt" (0 when absent) and the text under "message" are turned into
            // display text by CloudErrorDes.
            entity.msg = CloudErrorDes.getErrorDes(intent.getIntExtra("kikt", 0), intent.getStringExtra("message"))
            entity.rightBtnText = getString(R.string.common_text_confirm)
            entity.rightClick = View.OnClickListener { DialogUtil.dismissDialog() }
            DialogUtil.showCommonTipDialog(this, entity)
        }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.btn_login).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_register).setOnClickListener(this)
        findViewById<View>(R.id.image_wechat_login).setOnClickListener(this)
        findViewById<View>(R.id.image_qq_login).setOnClickListener(this)

        // The domain of the chosen country is set; the third-party sign-in chosen before starts.
        vm.domainGetLiveData.observe(this) {
            if (it != null) {
                // A type other than QQ or WeChat, such as the initial -1, starts nothing.
                when (mThirdLoginType) {
                    SelectCountryRegionActivity.COUNTRY_REGION_QQ -> vm.qqLogin(this)
                    SelectCountryRegionActivity.COUNTRY_REGION_WECHAT -> vm.weChatLogin(this)
                }
            }
        }
        // A third-party sign-in that no account has yet goes on to binding one.
        vm.thirdPartyLoginResult.observe(this) {
            if (it != null) {
                // mCountryRegion is the country kept when the sign-in was chosen.
                startActivity(Intent(this, ActivityBindThirdAccountFirst::class.java)
                    .putExtra("third", it).putExtra("COUNTRY_REGION", mCountryRegion))
            }
        }
        vm.loginLiveData.observe(this) {
            if (it != null) {
                // Home is started and a toast is shown; this screen itself is not finished here.
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_login -> startActivity(Intent(this, ActivityLoginDetails::class.java))
            R.id.btn_register -> selectCountryRegion(SelectCountryRegionActivity.COUNTRY_REGION_REGISTER)
            R.id.image_wechat_login -> selectCountryRegion(SelectCountryRegionActivity.COUNTRY_REGION_WECHAT)
            R.id.image_qq_login -> selectCountryRegion(SelectCountryRegionActivity.COUNTRY_REGION_QQ)
        }
    }

    private fun selectCountryRegion(type: Int) {
        val bundle = Bundle()
        // TYPE goes into the picker and is read back from its result, which is how
        // onActivityResult tells the three flows apart.
        bundle.putInt("TYPE", type)
        RouterRuler.getInstance().startSelectCountryRegionActivity(this, REQUEST_CODE_COUNTRY_REGION, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_COUNTRY_REGION && resultCode == Activity.RESULT_OK) {
            // A cancelled pick, or a result without a country, does nothing.
            val country = data?.getParcelableExtra<TSCountry>("COUNTRY_REGION") ?: return
            // A missing or unknown TYPE (-1) matches no branch and does nothing.
            when (val type = data.getIntExtra("TYPE", -1)) {
                SelectCountryRegionActivity.COUNTRY_REGION_REGISTER ->
                    startActivity(Intent(this, ActivityRegisterFirst::class.java).putExtra("COUNTRY_REGION", country))
                SelectCountryRegionActivity.COUNTRY_REGION_QQ, SelectCountryRegionActivity.COUNTRY_REGION_WECHAT -> {
                    // Both are kept until the domain arrives: the domainGetLiveData observer needs
                    // the type, and the binding screen needs the country.
                    mThirdLoginType = type
                    mCountryRegion = country
                    vm.domainGet(country.id)
                }
            }
        }
        // QQ's answer goes to its platform, which completes the sign-in.
        if (requestCode == QQ_REQUEST_LOGIN) {
            AuthorizePlatformFactory.getQQPlatform().onActivityResult(requestCode, resultCode, data)
        }
    }
}
