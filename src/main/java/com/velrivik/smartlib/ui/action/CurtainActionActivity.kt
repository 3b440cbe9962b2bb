/*
 * Edits a curtain action for a device as a single bool attribute with id 1 inside a DeviceCmdBean.
 * initData reads the "device" and "cmdBean" extras, copies the device's identity fields onto the
 * bean (creating it if absent), then checks the radio matching any existing attribute 1. Saving
 * turns the checked radio into a new attribute list, stores it as JSON in the bean's command and
 * returns the bean under "cmdBean" with RESULT_OK.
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

class CurtainActionActivity: BaseActivity<BaseViewModel>() {

    private var tsDevice: TSDevice? = null
    private var cmdBean: DeviceCmdBean? = null

    private val PARAM = "device"
    private val PARAM1 = "cmdBean"

    val mGson = GsonUtils.builder()

    override fun getCenterLayoutId() = R.layout.activity_curtain_action

    override fun initUi() {
        mTitleBar.tv_title?.text = getString(R.string.smart_add_actions)

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            saveAction()
        }
    }

    override fun initData() {
        tsDevice = intent.getParcelableExtra(PARAM)
        cmdBean = intent.getParcelableExtra(PARAM1)
        // Identity fields are overwritten whenever a device is passed; without one, the incoming
        // bean is used unchanged.
        if(tsDevice != null){
            if (cmdBean == null) cmdBean = DeviceCmdBean()
            cmdBean!!.deviceId = tsDevice!!.getId()
            cmdBean!!.mac = tsDevice!!.extAddr
            cmdBean!!.uid = tsDevice!!.gatewayUid
            cmdBean!!.lineType = tsDevice!!.lineType
        }
        cmdBean?.let {
            for (attr in it.attributeList){
                // Right radio is true and left is false; attributes with other ids are ignored.
                if(attr.i == 1){
                    findViewById<ItemSettingOption>(R.id.curtain).radioButtonRight.isChecked = attr.getAsBool()
                    findViewById<ItemSettingOption>(R.id.curtain).radioButtonLeft.isChecked = !attr.getAsBool()
                }
            }
        }
    }

    private fun saveAction(){
        val list = mutableListOf<TSAttribute>()

        // If neither radio is checked the list stays empty and the command becomes the JSON of an
        // empty list.
        if(findViewById<ItemSettingOption>(R.id.curtain).radioGroup.checkedRadioButtonId == findViewById<ItemSettingOption>(R.id.curtain).radioButtonRight.id){
            val attribute = TSAttribute.newBoolAttribute(1, true)
            list.add(attribute)
        }
        if(findViewById<ItemSettingOption>(R.id.curtain).radioGroup.checkedRadioButtonId == findViewById<ItemSettingOption>(R.id.curtain).radioButtonLeft.id){
            val attribute = TSAttribute.newBoolAttribute(1, false)
            list.add(attribute)
        }
        // If cmdBean is still null because neither a device nor a bean was passed, command is not
        // set and a null extra is returned.
        cmdBean?.command = mGson.toJson(list)
        val intent = Intent()
        intent.putExtra(PARAM1, cmdBean)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun initLiveData() {
        
    }


}
