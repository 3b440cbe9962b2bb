/*
 * A splash screen that waits for WelcomeVM to signal it is ready. It then routes to login or home
 * depending on whether a refresh token is saved. An upgrade package posted by the view model opens
 * UpgradeActivity with that package. toNext records that routing happened; if the activity is
 * destroyed without it, the application's cloud modules are released.
 */
package com.velrivik.lidot.app.ui

import android.content.Intent
import android.text.TextUtils
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lidot.app.R
import com.velrivik.lidot.app.vm.WelcomeVM
import com.velrivik.lidot.user.ui.personalcenter.UpgradeActivity
import com.bridedex.user.BrideDexUser

class WelcomeActivity : BaseActivity<WelcomeVM>() {
    /**
     * Set when initLiveData fires and read in onDestroy.
     */
    private var toNext=false

    override fun getCenterLayoutId(): Int =R.layout.activity_main

    override fun initData() {
        vm.init(this)
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
    }

    override fun initLiveData() {
        vm.initLiveData.observe(this){
            toNext=true
            val tsUser = BrideDexUser.getInstance().tsUser
            val refreshToken = tsUser?.tsToken?.refreshToken
            // A null user, a null token or an empty string all lead to login.
            if(TextUtils.isEmpty(refreshToken)){
                RouterRuler.getInstance().startLoginActivity(this,null)
            }
            else{
                RouterRuler.getInstance().startHomeActivity(this)
            }
        }
        vm.appUpgradePackageLV.observe(this){
            val upgrade = Intent(this, UpgradeActivity::class.java)
            upgrade.putExtra("upgradePackage",it)
            startActivity(upgrade)
        }
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the closing transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving before readiness was signalled, for example with back, releases the modules
        // started in MyApp.initCloud.
        if (!toNext) {
            BaseApplication.baseApp.releaseCloud()
        }
    }
}
