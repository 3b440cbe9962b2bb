/*
 * Shows a control unit with two named channels and lets a manager rename each one and set its type
 * to light or other. The "deviceId" intent extra goes to vm.init, after which the view model's
 * LiveData fills in the names, the type choices and the online state. selectL records which name
 * row was tapped, so the shared rename dialog knows which channel vm.modifyDeviceName should
 * update. Edit icons and radio groups appear only for a manager: first according to vm.isManager()
 * in initUi, and later according to each deviceOnline value, which also requires the device to be
 * online. Everyone else sees read-only type labels instead.
 */
package com.velrivik.devicelib.ui.centerControl

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.CenterControlActivityVM

class CenterControlDeviceActivity : BaseActivity<CenterControlActivityVM>() {

    /**
     * Holds the index of the channel being renamed: 0 for the first name row and 1 for the second.
     * It is set just before the dialog opens and read when confirm is pressed.
     */
    private var selectL = 0

    /**
     * Created in initUi and reused for both channels. Its input is reset to the displayed name
     * each time a row is tapped.
     */
    private lateinit var mEditDeviceNameEntity:DialogCommonEntity//对话框内容实体类

    override fun getCenterLayoutId(): Int {
        return R.layout.device_center_control_activity
    }

    override fun initData() {
        val id = intent.getStringExtra("deviceId")
        if (TextUtils.isEmpty(id)) {
            finish()
        }
        vm.init(id)
        // The title falls back to an empty string when tbDevice or its name is null.
        mTitleBar.setTitleText(vm.tbDevice?.deviceName ?: "")
    }

    override fun initUi() {
        mTitleBar.setRight1Drawable(R.drawable.lampbelt_setting_dark)
        mTitleBar.tv_right1?.setOnClickListener(this)


        // The dialog cannot be cancelled with back or an outside touch, so only its two buttons
        // close it.
        mEditDeviceNameEntity = DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.more_device_name)
            inputHint = getString(R.string.more_device_name_input_hint)
            inputColor = ContextCompat.getColor(this@CenterControlDeviceActivity,R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@CenterControlDeviceActivity,R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputMaxLength = 16
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                // Blank input returns early and leaves the dialog open. Otherwise the trimmed name
                // is sent with selectL: typing " Lamp " after tapping the second row sends
                // ("Lamp", 1), and then the dialog closes.
                override fun onRight(obj: Any?) {
                    if (obj.toString().trim().isNotEmpty()){
                        vm.modifyDeviceName(obj.toString().trim(), selectL)
                    } else {
                        return
                    }
                    DialogUtil.dismissDialog()
                }
            }
        }

        // This starting visibility depends on the manager role alone. INVISIBLE keeps the edit
        // icons' space in the layout, while GONE removes the radio groups so the read-only labels
        // take their place.
        if (vm.isManager()){
            findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.rg_l1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_l1_type).visibility = View.GONE
            findViewById<RadioGroup>(R.id.rg_l2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_l2_type).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.INVISIBLE
            findViewById<RadioGroup>(R.id.rg_l1).visibility = View.GONE
            findViewById<TextView>(R.id.tv_l1_type).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.rg_l2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_l2_type).visibility = View.VISIBLE
        }
        
    }

    override fun initLiveData() {
        vm.deviceName1.observe(this@CenterControlDeviceActivity) {
            // A null or blank name is ignored, so the previously shown text stays.
            if (!it.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_device_name1).text = it
            }
        }

        vm.deviceName2.observe(this@CenterControlDeviceActivity) {
            if (!it.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_device_name2).text = it
            }
        }

        // A value of 0 selects light and any other value selects other. The read-only label shows
        // the same choice.
        vm.deviceType1.observe(this@CenterControlDeviceActivity) {
            if (it == 0){
                // Once the listener below is registered, check() here also fires it whenever the
                // selection changes, which passes the shown type on to vm.setDeviceType.
                findViewById<RadioGroup>(R.id.rg_l1).check(findViewById<RadioButton>(R.id.rb_l1_light).id)
                findViewById<TextView>(R.id.tv_l1_type).text = getString(R.string.device_type_light)
            }else{
                findViewById<RadioGroup>(R.id.rg_l1).check(findViewById<RadioButton>(R.id.rb_l1_other).id)
                findViewById<TextView>(R.id.tv_l1_type).text = getString(R.string.device_type_other)
            }
        }
        vm.deviceType2.observe(this@CenterControlDeviceActivity) {
            if (it == 0){
                findViewById<RadioGroup>(R.id.rg_l2).check(findViewById<RadioButton>(R.id.rb_l2_light).id)
                findViewById<TextView>(R.id.tv_l2_type).text = getString(R.string.device_type_light)
            }else{
                findViewById<RadioGroup>(R.id.rg_l2).check(findViewById<RadioButton>(R.id.rb_l2_other).id)
                findViewById<TextView>(R.id.tv_l2_type).text = getString(R.string.device_type_other)
            }
        }
        // Each online update re-applies visibility. The editing controls need the device to be
        // both online and managed by this user, so an offline device is read-only even for a
        // manager, overriding what initUi set.
        vm.deviceOnline.observe(this@CenterControlDeviceActivity){
            if (it&&vm.isManager()){
                findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.VISIBLE
                findViewById<RadioGroup>(R.id.rg_l1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_l1_type).visibility = View.GONE
                findViewById<RadioGroup>(R.id.rg_l2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_l2_type).visibility = View.GONE
            }else{
                findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.INVISIBLE
                findViewById<RadioGroup>(R.id.rg_l1).visibility = View.GONE
                findViewById<TextView>(R.id.tv_l1_type).visibility = View.VISIBLE
                findViewById<RadioGroup>(R.id.rg_l2).visibility = View.GONE
                findViewById<TextView>(R.id.tv_l2_type).visibility = View.VISIBLE
            }

        }
        // The dialog is pre-filled with the name currently shown, so confirming without changes
        // sends that same name again.
        findViewById<LinearLayout>(R.id.ll_device_name1).setOnClickListener {
            selectL = 0
            mEditDeviceNameEntity.input = findViewById<TextView>(R.id.tv_device_name1).text.toString()
            DialogUtil.showCommonInputDialog(this,mEditDeviceNameEntity)
        }

        findViewById<LinearLayout>(R.id.ll_device_name2).setOnClickListener {
            selectL = 1
            mEditDeviceNameEntity.input = findViewById<TextView>(R.id.tv_device_name2).text.toString()
            DialogUtil.showCommonInputDialog(this,mEditDeviceNameEntity)
        }

        // This first group sends 104 with 0 when its light button is checked and 1 otherwise. The
        // second group below does the same with 105.
        findViewById<RadioGroup>(R.id.rg_l1).setOnCheckedChangeListener { _, checkId -> 
            if (checkId == findViewById<RadioButton>(R.id.rb_l1_light).id){
                vm.setDeviceType(104,0)
                
            }else{
                vm.setDeviceType(104,1)
            }
        }
        findViewById<RadioGroup>(R.id.rg_l2).setOnCheckedChangeListener { _, checkId -> 
            if (checkId == findViewById<RadioButton>(R.id.rb_l2_light).id){
                vm.setDeviceType(105,0)
            }else{
                vm.setDeviceType(105,1)
            }
        }

        // Opens the settings screen for the same device, passing tbDevice's id as "deviceId". A
        // view keeps only one click listener, so whichever registration runs later, this one or
        // the one in initUi, is the one that takes effect.
        mTitleBar.tv_right1?.setOnClickListener {
            val intent = Intent(this@CenterControlDeviceActivity, CenterControlSettingActivity::class.java)
            intent.putExtra("deviceId", vm.tbDevice?.id)
            startActivity(intent)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
