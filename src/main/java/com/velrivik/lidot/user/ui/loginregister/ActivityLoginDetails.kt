/*
 * Runs the password login screen, together with its links to the user protocol and the privacy
 * policy. The Login tap goes through the policy checkbox and then to vm.checkCanLogin. When
 * canLogin reports true, the field values are sent to vm.login, and loginLiveData then saves the
 * account and opens the home screen. The forget-password flow is launched through launcher. A
 * successful result from it fills both fields and logs in straight away. The protocol and privacy
 * spans ask the view model for document lists, and their observers open the matching URL in a web
 * page.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.LoginVM

class ActivityLoginDetails : BaseActivity<LoginVM>() {

    /**
     * This is registered as a property initializer, so it exists before the activity starts. The
     * AndroidX result API requires registration before that point. A result counts only when it is
     * RESULT_OK and carries data. A missing extra becomes an empty string.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                val account = it.data?.getStringExtra("account") ?: ""
                val password =
                    it.data?.getStringExtra("password") ?: ""
                findViewById<InputLayoutView>(R.id.input_layout_account).setText(account)
                findViewById<InputLayoutView>(R.id.input_layout_password).setText(password)
                // This calls login directly with the returned credentials. It does not pass
                // through the checkbox gate or checkCanLogin.
                vm.login(account, password)
            }
        }

    override fun getCenterLayoutId(): Int = R.layout.user_activity_login_details

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_top_title)
        // This pre-fills the account saved by SPHelper.setAccount on the last successful login.
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(SPHelper.getAccount())
        val textProtocol = getString(R.string.user_login_top_title_hint_protocol)
        val spanProtocol = object : NoUnderLineSpan(textProtocol, false) {
            override fun onClick(widget: View) {
                vm.getUserProtocol()
            }
        }
        val textPrivacy = getString(R.string.user_login_top_title_hint_privacy)
        val spanPrivacy = object : NoUnderLineSpan(textPrivacy, false) {
            override fun onClick(widget: View) {
                vm.getPrivacyPolicy()
            }
        }


        // Both arrays are kept in the same order, so the protocol text pairs with spanProtocol and
        // the privacy text pairs with spanPrivacy.
        val sourceArray = arrayOf(
            getString(R.string.user_login_top_title_hint_protocol),
            getString(R.string.user_login_top_title_hint_privacy)
        )

        val spanArray = arrayOf(
            spanProtocol,
            spanPrivacy
        )
        findViewById<TextView>(R.id.text_policy).text =
            TextViewUtils.matcherSearchTitle(
                ContextCompat.getColor(this, R.color.theme_color),
                getString(R.string.user_login_top_title_hint),
                false, sourceArray, spanArray
            )
        // Without LinkMovementMethod, taps on the spans inside text_policy would not reach their
        // onClick.
        findViewById<TextView>(R.id.text_policy).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_sms_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_forget_psw).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_login).setOnClickListener(this)

        vm.canLogin.observe(this) {
            // A null or false value shows the error toast, so only an explicit true proceeds to
            // login. The field text is read again at this moment rather than taken from the Login
            // tap.
            if (it != null && it) {
                vm.login(
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                    findViewById<InputLayoutView>(R.id.input_layout_password).getText()
                )
            } else {
                playToast(R.string.user_login_account_or_password_error)
            }
        }

        vm.userProtocolLiveData.observe(this) {
            // Only entries with type 1 open a page. If several entries have type 1, each one
            // starts its own web page.
            it?.forEach { bean ->
                if (bean.type == 1) {
                    toH5Page(bean.url, R.string.user_login_top_title_hint_protocol_h5_title)
                }
            }
        }
        vm.privacyPolicyLiveData.observe(this) {
            // This works like the protocol observer, but it matches type 2.
            it?.forEach { bean ->
                if (bean.type == 2) {
                    toH5Page(bean.url, R.string.user_login_top_title_hint_privacy_h5_title)
                }
            }
        }

        vm.loginLiveData.observe(this) {
            // Any non-null login result counts as success. The account text is saved before
            // navigating, so the next visit pre-fills it.
            if (it != null) {
                SPHelper.setAccount(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.text_sms_login -> {
                startActivity(Intent(this, ActivityVerCodeLoginFist::class.java))
            }
            R.id.tv_login_forget_psw -> {
                // The current account text is passed along, so the forget-password flow can start
                // with it. Launching through launcher lets the result come back here.
                val intent = Intent(this, ActivityForgetPswFirst::class.java)
                intent.putExtra(
                    "account",
                    findViewById<InputLayoutView>(R.id.input_layout_account).getText()
                )
                launcher.launch(intent)
            }
            R.id.btn_login -> {
                // Credentials are checked only when the policy checkbox is ticked. Otherwise the
                // user is only asked to accept the policy.
                if (findViewById<CheckBox>(R.id.cb_policy).isChecked) {
                    vm.checkCanLogin(
                        findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                        findViewById<InputLayoutView>(R.id.input_layout_password).getText()
                    )
                } else {
                    playToast(getString(R.string.user_login_top_title_hint_toast))
                }
            }
        }
    }

    /**
     * The title is resolved from the string resource, and the URL is passed unchanged in the
     * intent extras.
     */
    private fun toH5Page(url: String, @StringRes title: Int) {
        Intent(this, CommonWebPageActivity::class.java).apply {
            putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
            putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        }.also {
            startActivity(it)
        }
    }

    override fun initData() {

    }
}
