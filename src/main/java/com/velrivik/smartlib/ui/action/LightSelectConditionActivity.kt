/*
 * Builds a light condition from two optional parts, a power on/off state and a brightness
 * threshold, and returns it in a DeviceCmdBean. initUi wires each section checkbox to show or hide
 * its options and keeps the percent label in step with the seek bar. initData restores both
 * sections from the bean's attribute list and then copies the device's identity fields onto the
 * bean. On save, only checked sections become attributes, which are written as JSON into the
 * bean's command and returned under "cmdBean" with RESULT_OK.
 */
package com.velrivik.smartlib.ui.action

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.Group
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.bridedex.core.utils.GsonUtils
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice

class LightSelectConditionActivity : BaseActivity<BaseViewModel>() {

    private var tsDevice: TSDevice? = null
    private var cmdBean: DeviceCmdBean? = null

    private val PARAM = "device"
    private val PARAM1 = "cmdBean"

    val mGson = GsonUtils.builder()


    override fun getCenterLayoutId() = R.layout.activity_light_select_condition

    override fun initUi() {
        // The save button uses this activity as its listener, so its taps arrive in onClick.
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        // A checked section shows its options with the right arrow icon; unchecking hides them
        // with View.GONE and swaps to the down icon.
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ImageView>(R.id.iv_switch).setBackgroundResource(R.drawable.personal_right_icon)
                findViewById<RadioGroup>(R.id.rg_switch).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_switch).setBackgroundResource(R.drawable.personal_down_icon)
                findViewById<RadioGroup>(R.id.rg_switch).visibility = View.GONE
            }

        }
        findViewById<CheckBox>(R.id.cb_brightness).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ImageView>(R.id.iv_brightness).setBackgroundResource(R.drawable.personal_right_icon)
                findViewById<Group>(R.id.group_brightness).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_brightness).setBackgroundResource(R.drawable.personal_down_icon)
                findViewById<Group>(R.id.group_brightness).visibility = View.GONE
            }
        }
        findViewById<AppCompatSeekBar>(R.id.seekbar_light).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label mirrors the raw progress, so progress 40 shows "40%".
                findViewById<TextView>(R.id.tv_light_value).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    override fun initData() {
        mTitleBar.tv_title?.text = getString(R.string.smart_add_actions)
        tsDevice = intent.getParcelableExtra(PARAM)
        cmdBean = intent.getParcelableExtra(PARAM1)
        cmdBean?.let {
            for (attribute in it.attributeList) {
                when (attribute.i) {
                    LightAttributeName.power_onoff.typeCmd -> {
                        findViewById<CheckBox>(R.id.cb_switch).isChecked = true
                        findViewById<RadioButton>(R.id.rb_on).isChecked = attribute.getAsBool()
                        findViewById<RadioButton>(R.id.rb_off).isChecked = !attribute.getAsBool()
                    }
                    LightAttributeName.brightness.typeCmd -> {
                        findViewById<CheckBox>(R.id.cb_brightness).isChecked = true
                        // Operator 4 restores the less-than choice and any other operator restores
                        // greater-than, matching the 4 and 3 that saveAction writes.
                        findViewById<RadioButton>(if (attribute.operator == 4) R.id.rb_less_than else R.id.rb_greater_than).isChecked = true
                        findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress = attribute.getAsSignedInt()
                    }
                }
            }
        }
        // When a device is passed, the bean is created if missing and its identity fields
        // overwritten from the device; this comes after the restore above, so a bean created here
        // only serves the result.
        if (tsDevice != null) {
            if (cmdBean == null) cmdBean = DeviceCmdBean()
            cmdBean!!.deviceId = tsDevice!!.getId()
            cmdBean!!.mac = tsDevice!!.extAddr
            cmdBean!!.uid = tsDevice!!.gatewayUid
            cmdBean!!.lineType = tsDevice!!.lineType
        }

    }

    override fun initLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Only the save button is handled here, after the base class has seen the click.
        when (v) {
            findViewById<TextView>(R.id.tv_save) -> {
                saveAction()
            }
        }
    }

    private fun saveAction() {
        val list = mutableListOf<TSAttribute>()
        // Unchecked sections add nothing, so saving with both boxes cleared stores the JSON of an
        // empty list; the switch value is true only when rb_on is checked.
        if (findViewById<CheckBox>(R.id.cb_switch).isChecked) {
            val attribute = TSAttribute.newBoolAttribute(LightAttributeName.power_onoff.typeCmd, findViewById<RadioButton>(R.id.rb_on).isChecked)
            list.add(attribute)
        }
        if (findViewById<CheckBox>(R.id.cb_brightness).isChecked) {
            // Progress is narrowed to Short for the brightness attribute; for example progress 30
            // with rb_less_than checked gives a brightness attribute of 30 with operator 4,
            // otherwise operator 3.
            val attribute = LightAttributeName.newBrightnessAttribute(findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress.toShort())
                .apply { operator = if (findViewById<RadioButton>(R.id.rb_less_than).isChecked) 4 else 3 }
            list.add(attribute)
        }
        cmdBean?.command = mGson.toJson(list)
        val intent = Intent()
        intent.putExtra(PARAM1, cmdBean)
        setResult(RESULT_OK, intent)
        finish()
    }

}
