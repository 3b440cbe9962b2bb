/*
 * Edits an action for a device with two on/off rows, stored as bool attributes 100 (device_l1) and
 * 101 (device_l2) in a DeviceCmdBean. initData takes the "device" and "cmdBean" extras, copies the
 * device's id, address, gateway uid and line type onto the bean, then checks the radios that match
 * the bean's existing attributes. The save button calls saveAction, which reads the radios back
 * into a new attribute list, writes it as JSON into the bean's command and returns the bean to the
 * caller with RESULT_OK.
 */
package com.velrivik.smartlib.ui.action

import android.content.Intent
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.bridedex.core.utils.GsonUtils
import com.velrivik.base.view.ItemSettingOption
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice

class CenterControlActionActivity : BaseActivity<BaseViewModel>() {

    private var tsDevice: TSDevice? = null
    private var cmdBean: DeviceCmdBean? = null

    /**
     * Intent extra keys; the result reuses PARAM1, so the caller reads the edited bean under the
     * same key it sent.
     */
    private val PARAM = "device"
    private val PARAM1 = "cmdBean"

    val mGson = GsonUtils.builder()

    override fun getCenterLayoutId() = R.layout.activity_center_control_action

    override fun initUi() {
        mTitleBar.tv_title?.text = getString(R.string.smart_add_actions)

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            saveAction()
        }
    }

    override fun initData() {
        tsDevice = intent.getParcelableExtra(PARAM)
        cmdBean = intent.getParcelableExtra(PARAM1)
        // With a device, a missing bean is created and the identity fields are always overwritten
        // from the device; with no device, the incoming bean is kept as it is.
        if(tsDevice != null){
            if (cmdBean == null) cmdBean = DeviceCmdBean()
            cmdBean!!.deviceId = tsDevice!!.getId()
            cmdBean!!.mac = tsDevice!!.extAddr
            cmdBean!!.uid = tsDevice!!.gatewayUid
            cmdBean!!.lineType = tsDevice!!.lineType
        }
        cmdBean?.let {
            for (attr in it.attributeList){
                // Right radio means true and left means false; for example attribute 101 holding
                // true checks the right button of device_l2. Other ids are skipped.
                when(attr.i){
                    100 ->{
                        findViewById<ItemSettingOption>(R.id.device_l1).radioButtonRight.isChecked = attr.getAsBool()
                        findViewById<ItemSettingOption>(R.id.device_l1).radioButtonLeft.isChecked = !attr.getAsBool()
                    }
                    101 ->{
                        findViewById<ItemSettingOption>(R.id.device_l2).radioButtonRight.isChecked = attr.getAsBool()
                        findViewById<ItemSettingOption>(R.id.device_l2).radioButtonLeft.isChecked = !attr.getAsBool()
                    }
                }
            }
        }
    }

    private fun saveAction(){
        val list = mutableListOf<TSAttribute>()

        // Each row adds at most one attribute, and none when neither radio is checked, so checking
        // only the right radio of device_l1 gives a one-item list holding (100, true).
        if(findViewById<ItemSettingOption>(R.id.device_l1).radioGroup.checkedRadioButtonId == findViewById<ItemSettingOption>(R.id.device_l1).radioButtonRight.id){
            val attribute = TSAttribute.newBoolAttribute(100, true)
            list.add(attribute)
        }
        if(findViewById<ItemSettingOption>(R.id.device_l1).radioGroup.checkedRadioButtonId == findViewById<ItemSettingOption>(R.id.device_l1).radioButtonLeft.id){
            val attribute = TSAttribute.newBoolAttribute(100, false)
            list.add(attribute)
        }

        if(findViewById<ItemSettingOption>(R.id.device_l2).radioGroup.checkedRadioButtonId == findViewById<ItemSettingOption>(R.id.device_l2).radioButtonRight.id){
            val attribute = TSAttribute.newBoolAttribute(101, true)
            list.add(attribute)
        }
        if(findViewById<ItemSettingOption>(R.id.device_l2).radioGroup.checkedRadioButtonId == findViewById<ItemSettingOption>(R.id.device_l2).radioButtonLeft.id){
            val attribute = TSAttribute.newBoolAttribute(101, false)
            list.add(attribute)
        }

        // The command is replaced, not merged; if there was neither a device nor a bean, nothing
        // is set and the result extra is null.
        cmdBean?.command = mGson.toJson(list)
        val intent = Intent()
        intent.putExtra(PARAM1, cmdBean)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun initLiveData() {

    }

}
