/*
 * Shows an unbind confirmation for a linked third-party account passed as the "third" extra, with
 * type 1 shown as QQ and type 2 as WeChat. Confirming asks the view model to unbind, and the
 * activity returns RESULT_OK once unbindResult emits.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.widget.ImageView
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.AccountAndSafeVM
import com.bridedex.user.entity.TSThirdInfo

/**
 * 解绑qq/微信
 */
class ActivityUnbindThirdAccount : BaseActivity<AccountAndSafeVM>() {
    override fun initData() {

    }

    override fun getCenterLayoutId() = R.layout.user_activity_unbind_wechat_or_qq

    override fun initUi() {
        val thirdAccount = intent.getParcelableExtra<TSThirdInfo>("third")
        thirdAccount?.apply {
            // Any other type keeps the layout's default title, icon and text but still gets the
            // confirm listener, while a missing extra leaves the button with no listener.
            when(type) {
                1 -> {
                    mTitleBar.setTitleText(getString(R.string.user_unbind_qq_titile))
                    findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(R.drawable.personal_qq_icon)
                    findViewById<TextView>(R.id.tv_unbind_wechat).text = resources.getString(R.string.user_unbind_qq_text)
                }
                2 -> {
                    mTitleBar.setTitleText(getString(R.string.user_unbind_wechat_titlebar))
                    findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(R.drawable.personal_wechat_icon)
                    findViewById<TextView>(R.id.tv_unbind_wechat).text = resources.getString(R.string.user_unbind_wechat_text)
                }
            }
            findViewById<TextView>(R.id.tv_confirm_unbind).setOnClickListener {
                // Inside apply, this is the TSThirdInfo and not the activity, so the account
                // itself goes to the view model.
                vm.unbindThirdAccount(this)
            }
        }
    }

    override fun initLiveData() {
        // Any emission, null included, is treated as success.
        vm.unbindResult.observe(this) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
