/*
 * Shows the first-launch guide as a carousel of three page layouts and leaves it when the
 * experience button is tapped. initUi finds the carousel fragment and builds the pages from
 * viewRes. It then wires every button with id btn_immediate_experience to this activity's onClick.
 * onClick clears the first-launch flag, then goes home if a refresh token is saved, and otherwise
 * finishes.
 */
package com.velrivik.lidot.app.ui

import android.text.TextUtils
import android.view.View
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.carousel.ViewCycleInitialize
import com.velrivik.base.view.carousel.ViewCycleViewPager
import com.velrivik.lidot.app.R
import com.bridedex.user.BrideDexUser

class GuideActivity :BaseActivity<BaseViewModel>() {

    private var mCycleViewPager: ViewCycleViewPager? = null
    /**
     * Page layouts in display order; any of them may contain the btn_immediate_experience button.
     */
    private val viewRes = intArrayOf(R.layout.activity_layout_guide_1,
                                     R.layout.activity_layout_guide_2,
                                     R.layout.activity_layout_guide_3)

    override fun getCenterLayoutId(): Int = R.layout.activity_guide

    override fun initData() {

    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
        // The cast is nullable, so a missing fragment leaves mCycleViewPager null, and the
        // releaseHeight call below is then skipped.
        mCycleViewPager = supportFragmentManager.findFragmentById(R.id.fgt_carousel) as ViewCycleViewPager?
        val cycleViewInitialize = ViewCycleInitialize(this, viewRes, mCycleViewPager, true)
        cycleViewInitialize.initialize(false)
        val allViewsToShow = cycleViewInitialize.allViewsToShow
        // Every built view is searched, so the button works on whichever page holds it; pages
        // without it are skipped by the safe call.
        for (view in allViewsToShow) {
            val mClickBtn = view.findViewById<View>(R.id.btn_immediate_experience)
            mClickBtn?.setOnClickListener(this)
        }
        mCycleViewPager?.releaseHeight()
    }

    override fun initLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        if(v.id == R.id.btn_immediate_experience){
            // The flag is cleared first, on both branches.
            SPHelper.setFirstLaunch(false)
            val tsUser = BrideDexUser.getInstance().tsUser
            val refreshToken = tsUser?.tsToken?.refreshToken
            if(!TextUtils.isEmpty(refreshToken)){
                RouterRuler.getInstance().startHomeActivity(this)
            }
            else{
                // Without a refresh token the guide only finishes; no login screen is started
                // here.
                finish()
            }
        }
    }
}
