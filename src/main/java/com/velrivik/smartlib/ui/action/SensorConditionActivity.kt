/*
 * Lets the user choose a boolean state for two rows and returns the choice as a device command.
 * initData reads a TSDevice and an optional DeviceCmdBean from the launching intent, copies the
 * device's identifiers onto the bean, and checks each row's radio buttons from saved attributes 4
 * and 100. Save rebuilds the attribute list from the checked buttons, stores it as JSON in the
 * bean's command, and returns the bean with RESULT_OK before finishing.
 */
package com.velrivik.smartlib.ui.action

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.bridedex.core.utils.GsonUtils
import com.velrivik.base.view.ItemSettingOption
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice

class SensorConditionActivity : BaseActivity<BaseViewModel>() {

    /**
     * PARAM is only read, while PARAM1 is both read on entry and written into the result, so the
     * caller gets the bean back under the same key it passed it in.
     */
    private val PARAM = "device"
    private val PARAM1 = "cmdBean"
    private var tsDevice: TSDevice? = null
    val mGson: Gson = GsonUtils.builder()
    private var cmdBean: DeviceCmdBean? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_sensor_condition
    }

    override fun initData() {
        tsDevice = intent.getParcelableExtra(PARAM)
        cmdBean = intent.getParcelableExtra<DeviceCmdBean>(PARAM1)
        // A new bean is created only when a device was passed; with neither a device nor a bean,
        // cmdBean stays null, nothing is restored and save returns a null extra.
        tsDevice?.apply {
            if (cmdBean == null) {
                cmdBean = DeviceCmdBean()
            }
            cmdBean?.deviceId = id
            cmdBean?.mac = extAddr
            cmdBean?.uid = gatewayUid
            cmdBean?.lineType = lineType
        }
        // Only attributes 4 and 100 affect the buttons; any other id in the saved list is skipped.
        cmdBean?.attributeList?.forEach {
            when (it.i) {
                4 -> {
                    findViewById<ItemSettingOption>(R.id.device_l1).radioButtonRight.isChecked =
                        it.asBool
                    findViewById<ItemSettingOption>(R.id.device_l1).radioButtonLeft.isChecked =
                        !it.asBool
                }
                100 -> {
                    findViewById<ItemSettingOption>(R.id.device_l2).radioButtonRight.isChecked =
                        it.asBool
                    findViewById<ItemSettingOption>(R.id.device_l2).radioButtonLeft.isChecked =
                        !it.asBool
                }
            }
        }
    }

    override fun initUi() {
        mTitleBar.tv_title?.text = getString(R.string.smart_add_actions)
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            saveAction()
        }
    }

    private fun saveAction() {
        val list = arrayListOf<TSAttribute>()
        val deviceL1 = findViewById<ItemSettingOption>(R.id.device_l1)
        val deviceL2 = findViewById<ItemSettingOption>(R.id.device_l2)
        // Each row adds at most one attribute, because a RadioGroup has one checked id; a row with
        // nothing checked adds none, so two unset rows give the JSON "[]".
        if (deviceL1.radioGroup.checkedRadioButtonId == deviceL1.radioButtonRight.id) {
            list.add(TSAttribute.newBoolAttribute(4, true))
        }
        if (deviceL1.radioGroup.checkedRadioButtonId == deviceL1.radioButtonLeft.id) {
            list.add(TSAttribute.newBoolAttribute(4, false))
        }
        if (deviceL2.radioGroup.checkedRadioButtonId == deviceL2.radioButtonRight.id) {
            list.add(TSAttribute.newBoolAttribute(100, true))
        }
        if (deviceL2.radioGroup.checkedRadioButtonId == deviceL2.radioButtonLeft.id) {
            list.add(TSAttribute.newBoolAttribute(100, false))
        }
        cmdBean?.command = mGson.toJson(list)
        val intent = Intent()
        intent.putExtra(PARAM1, cmdBean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initLiveData() {
    }
}
