/*
 * Control screen for a human body sensor device: it takes a TSDevice from the "device" intent
 * extra, hands it to DeviceControlVM, shows its name as the title and keeps a circle image
 * spinning. The title bar's right button opens DeviceSettingActivity with the device id and the
 * "shared" flag, and this screen also closes when that one returns RESULT_OK. initLiveData watches
 * the VM's attribute updates for the "man_check" key. setIsLightDark switches the background,
 * title bar, text and sensor rows between a fixed dark style with white text and icons and a white
 * style with normal text colours, and setOnlineView swaps the offline layout with the main one.
 */
package com.velrivik.devicelib.ui.humanBodySensor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.ItemSettingOption
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.DeviceSettingActivity
import com.velrivik.devicelib.vm.DeviceControlVM
import com.bridedex.core.entity.TSDevice
import java.util.HashMap

class HumanBodySensorActivity : BaseActivity<DeviceControlVM>() {
    /**
     * Created as a field initializer so registration happens before the activity starts; any
     * result other than RESULT_OK leaves this screen open.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK){
            finish()
        }
    }
    override fun getCenterLayoutId(): Int  = R.layout.activity_human_body_sensor

    override fun initData() {
        // The let lambda ends in an assignment and returns Unit, so finish() runs only when the
        // "device" extra is missing.
        intent.getParcelableExtra<TSDevice>("device")?.let {
            // An empty map is set here so vm.init never receives a device whose pointDataMap is
            // null.
            if (it.pointDataMap == null) {
                it.pointDataMap = HashMap()
            }
            vm.init(this, it)
            mTitleBar.tv_title?.text = it.deviceName
        } ?: finish()
    }

    override fun initUi() {
        mTitleBar.tv_right1?.setOnClickListener(this)
        // The linear interpolator keeps the rotation at a constant speed through each cycle rather
        // than easing at the ends.
        val animation = AnimationUtils.loadAnimation(this, R.anim.anim_human_body_rotate)
        var interpolator: Interpolator = LinearInterpolator()
        animation.setInterpolator(interpolator)
        findViewById<ImageView>(R.id.iv_circle).setAnimation(animation)
        findViewById<ImageView>(R.id.iv_circle).startAnimation(animation)
        // The dark style is applied at every start; the white branch runs only if setIsLightDark
        // is called with false.
        setIsLightDark(true)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right1 ->{
                val intent =Intent(this, DeviceSettingActivity::class.java)
                // If the VM holds no device, the id extra is null. The "shared" flag is passed on
                // from this activity's own intent and defaults to false.
                intent.putExtra("deviceId",vm.mtsDevice?.id)
                intent.putExtra("shared",getIntent().getBooleanExtra("shared",false))
                launcher.launch(intent)
            }
        }
    }

    override fun initLiveData() {
        // If updatedAttributeMap is null, no observer is attached. Only updates that contain
        // "man_check" are handled, and its value is read with asBool.
        vm.updatedAttributeMap?.observe(this) { attributeMap ->
            when{
                attributeMap.containsKey("man_check")-> {
                    val isOnLive = attributeMap["man_check"]?.asBool
                }
            }
        }
    }

    /**
     * The offline branch paints only layoutBase white. The online branch toggles visibility only
     * and leaves the background as it was.
     */
    private fun setOnlineView(boolean: Boolean) {
        if (!boolean) {
            layoutBase?.setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<View>(R.id.layout_offline).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_main).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_offline).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_main).visibility = View.VISIBLE
        }
    }

    private fun setIsLightDark(boolean: Boolean) {
        // Dark style: the three layout areas get the same fixed colour, and the title icons,
        // clock, status texts and both sensor rows switch to white colours and white icons.
        if (boolean) {
            layoutBase?.setBackgroundColor(Color.parseColor("#3a3f59"))
            layoutCenter?.setBackgroundColor(Color.parseColor("#3a3f59"))
            layoutTitle?.setBackgroundColor(Color.parseColor("#3a3f59"))
            mTitleBar.setRight1Drawable(R.drawable.lampbelt_setting_white)
            mTitleBar.setLeftDrawable(R.drawable.login_backwhite_icon_normal)
            mTitleBar.setTitleTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<TextClock>(R.id.tv_time).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<TextView>(R.id.tv_move_status).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<TextView>(R.id.tv_light_status).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<TextClock>(R.id.tv_time).setTextColor(ContextCompat.getColor(this, R.color.white))
            findViewById<ItemSettingOption>(R.id.item_human_body_induction).setLeftTextColor(
                ContextCompat.getColor(this, R.color.white))
            findViewById<ItemSettingOption>(R.id.item_human_body_induction).setIconResource(R.drawable.sensor_personal_icon_white)

            findViewById<ItemSettingOption>(R.id.item_light_induction).setLeftTextColor(
                ContextCompat.getColor(this, R.color.white)
            )
            findViewById<ItemSettingOption>(R.id.item_light_induction).setIconResource(
                R.drawable.sensor_brightness_icon_white
            )
        } else {
            // Light style: mirrors the dark branch with a white background, dark icon variants and
            // color_text_normal for every text.
            layoutBase?.setBackgroundColor(Color.parseColor("#ffffff"))
            layoutCenter?.setBackgroundColor(Color.parseColor("#ffffff"))
            layoutTitle?.setBackgroundColor(Color.parseColor("#ffffff"))
            mTitleBar.setRight1Drawable(R.drawable.lampbelt_setting_dark)
            mTitleBar.setLeftDrawable(R.drawable.login_back_icon_normal)
            mTitleBar.setTitleTextColor(ContextCompat.getColor(this,R.color.color_text_normal))
            findViewById<TextClock>(R.id.tv_time).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_normal
                )
            )
            findViewById<TextView>(R.id.tv_move_status).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_normal
                )
            )
            findViewById<TextView>(R.id.tv_light_status).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_normal
                )
            )
            findViewById<ItemSettingOption>(R.id.item_human_body_induction).setLeftTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_normal
                )
            )
            findViewById<ItemSettingOption>(R.id.item_human_body_induction).setIconResource(
                R.drawable.sensor_personal_icon_black
            )
            findViewById<ItemSettingOption>(R.id.item_light_induction).setLeftTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_normal
                )
            )
            findViewById<ItemSettingOption>(R.id.item_light_induction).setIconResource(
                R.drawable.sensor_brightness_icon_black
            )

        }


    }


}
