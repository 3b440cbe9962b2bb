/*
 * Shows and controls a curtain device that arrives in the launching intent under "device".
 * initData hands the device to DeviceControlVM and draws the title, online state and open
 * percentage, and initLiveData keeps the online view and seek bar in step with the view model's
 * later updates. Dragging the seek bar redraws the cloth images live but sends a percentage
 * command only on release. The two buttons send a boolean command, and the settings icon opens
 * DeviceSettingActivity, closing this screen if that returns RESULT_OK.
 */
package com.velrivik.devicelib.ui.curtain

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.ImageAndTextButton
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.DeviceSettingActivity
import com.velrivik.devicelib.vm.DeviceControlVM
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice

class CurtainDetailActivity : BaseActivity<DeviceControlVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_curtain_detail
    }

    override fun initData() {
        // A missing extra gives null, and the else branch then closes the screen instead of
        // starting the view model with no device.
        val tsDevice: TSDevice? = intent.getParcelableExtra("device")
        if (tsDevice != null) {
            // An empty map is put in so that vm.init and attributeUpdate below never get a null
            // map.
            if (tsDevice.pointDataMap == null) {
                tsDevice.pointDataMap = HashMap()
            }
            vm.init(this, tsDevice)
            mTitleBar.tv_title?.text = tsDevice.deviceName
            // The device reports online as an integer, and only 1 counts as online.
            setOnlineView(tsDevice.online == 1)
            // Applies the attributes carried in the intent, so the seek bar starts at the last
            // known open percentage before any live update arrives.
            attributeUpdate(tsDevice.pointDataMap)
        } else {
            finish()
        }
    }

    override fun initUi() {
        mTitleBar.setRight1Drawable(R.drawable.lampbelt_setting_dark)
        mTitleBar.tv_right1?.setOnClickListener(this)
        findViewById<ImageAndTextButton>(R.id.btn_all_on).setOnClickListener(this)
        findViewById<ImageAndTextButton>(R.id.btn_all_off).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.seekbar_percent).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_percent_value).text = "$progress%"
                // Shrink both curtain cloths towards their outer edges as the open percentage grows
                findViewById<ImageView>(R.id.iv_cloth_left).pivotX = 0F
                findViewById<ImageView>(R.id.iv_cloth_left).scaleX = ((100 - progress) / 100F)
                // A pivot at 0 keeps the left cloth's left edge fixed, and a pivot at the view
                // width keeps the right cloth's right edge fixed, so the cloths pull apart from
                // the middle.
                findViewById<ImageView>(R.id.iv_cloth_right).pivotX = findViewById<ImageView>(R.id.iv_cloth_right).width.toFloat()
                // For example, progress 30 gives scaleX 0.7 for both cloths, 100 collapses them to
                // zero width and 0 shows them at full width.
                findViewById<ImageView>(R.id.iv_cloth_right).scaleX = ((100 - progress) / 100F)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Progress set by attributeUpdate still fires onProgressChanged but not this callback,
            // so device updates redraw the screen without sending a command back.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    control(it.progress)
                }

            }

        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.btn_all_on -> {
                controlOnOff(false)
            }
            R.id.btn_all_off -> {
                controlOnOff(true)
            }
            R.id.tv_right1 -> {
                val intent = Intent(this, DeviceSettingActivity::class.java)
                intent.putExtra("deviceId", vm.mtsDevice?.id)
                intent.putExtra("shared", getIntent().getBooleanExtra("shared", false))
                launcher.launch(intent)
            }
        }
    }

    private fun control(percent: Int) {
        // The seek bar value goes out unchanged as a byte attribute with id 2.
        vm.control(TSAttribute.newByteAttribute(2, percent.toShort()))
    }

    private fun controlOnOff(onoff: Boolean) {
        vm.control(TSAttribute.newBoolAttribute(1, onoff))
    }

    /**
     * As a property initializer this is registered while the activity is constructed, before it
     * starts, which the Activity Result API requires.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if(it.resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun initLiveData() {
        vm.deviceOnlineLiveData.observe(this) {
            setOnlineView(it)
        }
        vm.updatedAttributeMap.observe(this) {
            attributeUpdate(it)
        }
    }

    private fun attributeUpdate(map: Map<String, TSAttribute>) {
        if (map.containsKey("open_percentage")) {
            // A null value leaves the seek bar unchanged. Setting progress runs onProgressChanged,
            // which updates the label and the cloth scale.
            map["open_percentage"]?.asSignedInt?.let {
                findViewById<AppCompatSeekBar>(R.id.seekbar_percent).progress = it
            }
        }
    }

    private fun setOnlineView(isOnline: Boolean) {
        if (!isOnline) {
            // Only the offline branch changes the background, and the online branch does not reset
            // it.
            layoutBase?.setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<View>(R.id.layout_offline).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_main).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_offline).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_main).visibility = View.VISIBLE
        }
    }

}
