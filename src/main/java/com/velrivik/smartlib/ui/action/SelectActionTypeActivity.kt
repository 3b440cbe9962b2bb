/*
 * Offers a choice of action types and, for the device type, opens the device list and passes that
 * screen's result straight back to its own caller.
 */
package com.velrivik.smartlib.ui.action

import android.content.Intent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.view.ItemSettingOption
import com.velrivik.smartlib.R
import com.velrivik.smartlib.ui.SmartEditActionDeviceListActivity

/**
 *  选择动作类型
 */
class SelectActionTypeActivity : BaseActivity<BaseViewModel>() {

    /**
     * Registered as a property so it exists before the activity starts, as the activity result API
     * requires; on RESULT_OK the returned intent is forwarded unchanged and this screen closes,
     * while any other result leaves it open.
     */
    private val requestDevice = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            setResult(RESULT_OK, it.data)
            finish()
        }
    }

    override fun getCenterLayoutId() = R.layout.activity_select_action_type

    override fun initUi() {
        mTitleBar.tv_title?.text = getString(R.string.smart_add_actions)
        findViewById<ItemSettingOption>(R.id.type_device).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.type_all_on_off).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.type_color_control).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.type_scene_control).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun initLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Only type_device starts another screen, through requestDevice.
        when (v.id) {
            R.id.type_device -> {
                val intent = Intent(this, SmartEditActionDeviceListActivity::class.java)
                requestDevice.launch(intent)
            }
            R.id.type_all_on_off -> {

            }
            R.id.type_color_control -> {

            }
            R.id.type_scene_control -> {

            }
        }
    }

}
