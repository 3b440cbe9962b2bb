/*
 * Shows the account-and-security screen: the bound phone and email, the registration country, and
 * the QQ and WeChat bindings. Each row routes to a bind, modify, unbind or password page. Phone,
 * email and area are read from the current BrideDexUser user in initUi and cached in fields.
 * Third-party bindings are requested in initData and delivered through thirdAccountResult, whose
 * observer fills the QQ and WeChat rows and keeps each TSThirdInfo for the unbind page. Child
 * pages start for a result with the companion request codes, and onActivityResult on RESULT_OK
 * either rereads the user or refetches the bindings.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.AccountAndSafeVM
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.RegistryAreaInfo
import com.bridedex.user.BrideDexUser
import com.bridedex.user.entity.TSThirdInfo

class ActivityAccountAndSafe : BaseActivity<AccountAndSafeVM>() {

    /**
     * Assigned only when a binding list contains an entry of type 1. It is read when the QQ row
     * shows something other than the not-bound string.
     */
    private lateinit var mQQAccountInfo: TSThirdInfo
    private lateinit var mWechatAccountInfo: TSThirdInfo
    /**
     * When this is null, the phone rows keep their layout visibility and the country label is not
     * set.
     */
    private var registryAreaInfo: RegistryAreaInfo? = null
    /**
     * An empty or null value counts as not bound and sends a phone-row tap to the bind page
     * instead of the modify page.
     */
    var phoneNumber: String? = ""
    var emailNumber: String? = ""

    companion object {
        /**
         * These codes let onActivityResult tell the child pages' results apart.
         */
        const val REQUEST_CODE_FORGET_PSW = 100
        const val REQUEST_CODE_BIND_ACCOUNT = 101
        const val REQUEST_CODE_MODIFY_ACCOUNT = 102
        const val REQUEST_CODE_UNBIND_THIRD = 103

        /**
         * A result with this code is handed on to the QQ platform object instead of being handled
         * here.
         */
        const val QQ_REQUEST_LOGIN = 11101
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_account_and_safe
    }

    override fun initUi() {
        registryAreaInfo= BrideDexUser.getInstance().tsUser?.registryAreaInfo
        phoneNumber= BrideDexUser.getInstance().tsUser?.phone
        emailNumber= BrideDexUser.getInstance().tsUser?.email
        val title: String = getString(R.string.user_personal_account_and_safe_title)
        mTitleBar.setTitleText(title)

        // TextUtils.isEmpty treats null and "" alike, so both show the not-bound string.
        if(TextUtils.isEmpty(phoneNumber)) {
            findViewById<TextView>(R.id.tv_account_phone_num).setText(resources.getString(R.string.user_personal_not_bind_yet))
        } else {
            findViewById<TextView>(R.id.tv_account_phone_num).setText(phoneNumber)
        }

        if(TextUtils.isEmpty(emailNumber)) {
            findViewById<TextView>(R.id.tv_account_email_num).setText(resources.getString(R.string.user_personal_not_bind_yet))
        } else {
            findViewById<TextView>(R.id.tv_account_email_num).setText(emailNumber)
        }

        // Both phone views are shown only when countyCode is "CHN" and hidden for any other area.
        // The country label uses nameZh when the app language is CHINESE and nameEn otherwise.
        registryAreaInfo?.run {
            if (countyCode == "CHN") {
                findViewById<TextView>(R.id.tv_account_phone_bg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_account_phone_num).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_account_phone_bg).visibility = View.GONE
                findViewById<TextView>(R.id.tv_account_phone_num).visibility = View.GONE
            }


            findViewById<TextView>(R.id.text_account_country_value).text =
                if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) {
                    nameZh
                } else {
                    nameEn
                }
        }
        findViewById<TextView>(R.id.tv_account_phone_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_email_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_qq_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_wechat_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_modify_psw_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_delete_account_bg).setOnClickListener(this)
    }

    override fun initData() {
        // The result arrives asynchronously through the thirdAccountResult observer registered in
        // initLiveData.
        vm.getThirdAccountInfo()
    }

    override fun initLiveData() {
        vm.thirdAccountResult.observe(this, Observer {
            // Both rows are reset before each list is applied, so a binding absent from a new
            // result stops showing its old name. Type 1 fills QQ, type 2 fills WeChat, and other
            // types are ignored.
            findViewById<TextView>(R.id.tv_account_qq_num).text = resources.getString(R.string.user_personal_not_bind_yet)
            findViewById<TextView>(R.id.tv_account_wechat_num).text = resources.getString(R.string.user_personal_not_bind_yet)
            it?.let {
                it.forEach { item ->
                    when (item.type){
                        1 -> {
                            mQQAccountInfo = item
                            findViewById<TextView>(R.id.tv_account_qq_num).text = item.thirdName
                        }
                        2 ->{
                            mWechatAccountInfo = item
                            findViewById<TextView>(R.id.tv_account_wechat_num).text = item.thirdName
                        }
                    }
                }
            }
        })

        // Only the emission matters, not its value. Each one triggers a refetch so the rows
        // reflect the new binding state.
        vm.bindResult.observe(this, Observer {
            vm.getThirdAccountInfo()
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_account_phone_bg -> {
                // A bound phone leads to the modify page and an unbound one to the bind page. Both
                // get isPhone true but different request codes, so the result handler can tell
                // them apart.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    val intent = Intent(this, ActivityModifyPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", true)
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT)
                } else {
                    val intent = Intent(this, ActivityBindPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", true)
                    startActivityForResult(intent, REQUEST_CODE_BIND_ACCOUNT)
                }
            }
            R.id.tv_account_email_bg -> {
                if (!TextUtils.isEmpty(emailNumber)) {
                    val intent = Intent(this, ActivityModifyPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", false)
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT)
                } else {
                    val intent = Intent(this, ActivityBindPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", false)
                    startActivityForResult(intent, REQUEST_CODE_BIND_ACCOUNT)
                }
            }
            R.id.tv_account_qq_bg->{
                // The row's displayed text decides the action. While it equals the not-bound
                // string, vm.qqLogin starts a binding. Otherwise the stored QQ info is passed
                // under "third" to the unbind page.
                if(findViewById<TextView>(R.id.tv_account_qq_num).text == resources.getString(R.string.user_personal_not_bind_yet)){
                    vm.qqLogin(this)
                }else{
                    var intent = Intent(this, ActivityUnbindThirdAccount::class.java)
                    intent.putExtra("third", mQQAccountInfo)
                    startActivityForResult(intent, REQUEST_CODE_UNBIND_THIRD)
                }
            }
            R.id.tv_account_wechat_bg->{
                if(findViewById<TextView>(R.id.tv_account_wechat_num).text == resources.getString(R.string.user_personal_not_bind_yet)){
                    vm.weChatLogin(this)
                }else{
                    var intent = Intent(this, ActivityUnbindThirdAccount::class.java)
                    intent.putExtra("third", mWechatAccountInfo)
                    startActivityForResult(intent, REQUEST_CODE_UNBIND_THIRD)
                }
            }
            R.id.tv_account_modify_psw_bg -> {
                // The tap does nothing unless a phone or an email is bound. Both values are
                // passed, and either may be null or empty.
                if (!TextUtils.isEmpty(phoneNumber) || !TextUtils.isEmpty(emailNumber)) {
                    val intent = Intent(this, ActivityModifyPsw::class.java)
                    intent.putExtra("phone", phoneNumber)
                    intent.putExtra("email", emailNumber)
                    startActivityForResult(intent, REQUEST_CODE_FORGET_PSW)
                }
            }
            R.id.tv_account_delete_account_bg -> {
                // This page is started without a request code, so no result from it is handled
                // here.
                startActivity(Intent(this, ActivityConfirmDeleteAccount::class.java))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            REQUEST_CODE_FORGET_PSW->{
                if (resultCode == Activity.RESULT_OK) {
                    playToast(getString(R.string.user_modify_password_success))
                }
            }
            // After binding or modifying, the values are reread from BrideDexUser rather than taken
            // from the result Intent.
            REQUEST_CODE_BIND_ACCOUNT->{
                if(resultCode == Activity.RESULT_OK){
                    updateAccountInfo()
                }
            }
            REQUEST_CODE_MODIFY_ACCOUNT->{
                if(resultCode == Activity.RESULT_OK){
                    updateAccountInfo()
                }
            }
            // A successful unbind refetches the list, which resets the row to not-bound if the
            // binding is gone.
            REQUEST_CODE_UNBIND_THIRD->{
                if(resultCode == Activity.RESULT_OK){
                    vm.getThirdAccountInfo()
                }
            }
            QQ_REQUEST_LOGIN -> {
                // Forwarded whatever the resultCode, so the QQ platform sees cancellations too.
                AuthorizePlatformFactory.getQQPlatform().onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun updateAccountInfo(){
        // keep the cached values in step so later clicks pick the right page
        phoneNumber = BrideDexUser.getInstance().tsUser?.phone
        emailNumber = BrideDexUser.getInstance().tsUser?.email
        // The values are written as they are, without the not-bound fallback that initUi applies.
        findViewById<TextView>(R.id.tv_account_phone_num).text = BrideDexUser.getInstance().tsUser?.phone
        findViewById<TextView>(R.id.tv_account_email_num).text = BrideDexUser.getInstance().tsUser?.email
    }
}
