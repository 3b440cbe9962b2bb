/*
 * Lets the user pick a condition type. The timing option opens AddTimingConditionActivity
 * directly. The device option launches SmartSelectDeviceActivity through a result launcher, and on
 * RESULT_OK the "deviceList" parcelable list in the returned intent is logged.
 */
package com.velrivik.smartlib.ui

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.view.ItemSettingOption
import com.velrivik.smartlib.R

class ChooseConditionTypeActivity : BaseActivity<BaseViewModel>() {
    /**
     * Registered as a property initializer so that registration happens during construction,
     * before the activity reaches STARTED, as the Activity Result API requires.
     */
    private val requestDevice = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // There are no request codes
            result.data?.let {
                // The returned list is only logged; a cancelled result or a result without data is
                // ignored.
                Log.i("TAG","DEVICE NAME="+it.getParcelableArrayListExtra<Parcelable>("deviceList"))


            }
        }
    }
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_choose_condition_type
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_add_condition))
        // Both options send their clicks to this activity's onClick override.
        findViewById<ItemSettingOption>(R.id.btn_timing).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.btn_device).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun initLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.btn_timing -> startActivity(Intent(this, AddTimingConditionActivity::class.java))
            R.id.btn_device -> {
                Intent(this, SmartSelectDeviceActivity::class.java).also {
                    requestDevice.launch(it)
                }
            }
        }
    }
}
