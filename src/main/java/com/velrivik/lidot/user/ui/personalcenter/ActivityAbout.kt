/*
 * Shows the about screen, where tapping the user-agreement or privacy-policy label asks the view
 * model for the protocol list. The matching LiveData observer then opens a web page for each entry
 * of the expected type. Taps only start the request, and navigation happens in the observers, so
 * both are wired together in initLiveData.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.AboutViewModel

/**
 * 这是关于页面
 * 功能列表:
 * 1. 用户协议
 * 2. 隐私政策
 */
class ActivityAbout : BaseActivity<AboutViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_about
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_about)
    }

    override fun initData() {
    }

    override fun initLiveData() {
        // The activity itself is the click listener, so these taps arrive in onClick below.
        findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        
        // A null list opens nothing, and only entries with type 1 open a page. The page title is
        // the label's current text, not a value from the entry.
        vm.userProtocolLiveData.observe(this, {
            it?.forEach { protocol ->
                if (protocol.type == 1) {
                    toH5Page(protocol.url, findViewById<TextView>(R.id.tv_user_protocol).text.toString())
                }
            }
        })

        // Same as above for the privacy policy, except that the entries with type 2 are used.
        vm.privacyPolicyLiveData.observe(this, {
            it?.forEach { protocol ->
                if (protocol.type == 2) {
                    toH5Page(protocol.url, findViewById<TextView>(R.id.tv_privacy_policy).text.toString())
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_user_protocol -> {
                vm.getUserProtocol()
            }
            R.id.tv_privacy_policy -> {
                vm.getPrivacyPolicy()
            }
        }
    }

    /**
     * Passes the title and URL as extras under the Constant keys to CommonWebPageActivity.
     */
    private fun toH5Page(url: String, title: String) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }
}
