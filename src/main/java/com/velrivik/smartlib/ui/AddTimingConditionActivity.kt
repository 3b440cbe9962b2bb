/*
 * Timing-condition screen that only supplies its layout and sets the title bar text, with no data
 * or live-data setup.
 */
package com.velrivik.smartlib.ui

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.smartlib.R

class AddTimingConditionActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_timing_condition
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_timing))
    }

    override fun initData() {

    }

    override fun initLiveData() {
    }
}
