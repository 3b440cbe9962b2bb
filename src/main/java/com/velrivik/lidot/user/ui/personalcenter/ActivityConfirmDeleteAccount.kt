/*
 * Confirms account deletion. Tapping the confirm text asks the view model to delete the account. A
 * non-null deleteResult clears the stored login, closes all activities and opens the login screen.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.AccountAndSafeVM
import com.bridedex.core.BrideDexCore

class ActivityConfirmDeleteAccount : BaseActivity<AccountAndSafeVM>() {
    override fun getCenterLayoutId() = R.layout.user_activity_confirm_delete_account

    override fun initData() {

    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_personal_delete_account_title))
    }

    override fun initLiveData() {
        // The click is handled in onClick below, which only acts on this view's id.
        findViewById<TextView>(R.id.tv_confirm_delete_account).setOnClickListener(this)

        vm.deleteResult.observe(this) {
            // A null result is ignored, so the user stays on this screen.
            it?.let {
                playToast(R.string.user_personal_delete_account_success)
                // Login info is cleared before the activity stack is closed and the login screen
                // opened.
                BrideDexCore.instance.clearLoginInfo()
                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance()
                    .startLoginActivity(this, null)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.tv_confirm_delete_account) vm.deleteAccount()
    }

}
