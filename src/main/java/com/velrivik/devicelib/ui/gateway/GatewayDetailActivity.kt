/*
 * Shows a gateway device that arrives in the launching intent under "device", with only an online
 * or offline view and a settings entry. initData hands the device to DeviceControlVM and shows its
 * name and first online state, and initLiveData then follows the view model's online updates. The
 * settings icon opens DeviceSettingActivity, and this screen closes if that returns RESULT_OK.
 */
package com.velrivik.devicelib.ui.gateway

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.velrivik.base.BaseActivity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.DeviceSettingActivity
import com.velrivik.devicelib.vm.DeviceControlVM
import com.bridedex.core.entity.TSDevice

class GatewayDetailActivity : BaseActivity<DeviceControlVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_gateway_detail
    }

    override fun initData() {
        val tsDevice: TSDevice? = intent.getParcelableExtra("device")
        if (tsDevice != null) {
            // The map is made non-null before vm.init, even though this screen reads no attributes
            // itself.
            if (tsDevice.pointDataMap == null) {
                tsDevice.pointDataMap = HashMap()
            }
            vm.init(this, tsDevice)
            mTitleBar.tv_title?.text = tsDevice.deviceName
            // Only an online value of 1 counts as online.
            setOnlineView(tsDevice.online == 1)
        } else {
            finish()
        }
    }

    override fun initUi() {
        mTitleBar.setRight1Drawable(R.drawable.lampbelt_setting_dark)
        mTitleBar.tv_right1?.setOnClickListener(this)
    }

    override fun initLiveData() {
        vm.deviceOnlineLiveData.observe(this) {
            setOnlineView(it)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right1 -> {
                val intent = Intent(this, DeviceSettingActivity::class.java)
                intent.putExtra("deviceId", vm.mtsDevice?.id)
                // The device id comes from the view model, and this screen's own "shared" flag is
                // passed on, false when absent.
                intent.putExtra("shared", getIntent().getBooleanExtra("shared", false))
                launcher.launch(intent)
            }
        }
    }

    /**
     * Registered during construction, before the activity starts, as the Activity Result API
     * requires.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            finish()
        }
    }

    private fun setOnlineView(isOnline: Boolean) {
        if (!isOnline) {
            // The background is set to white only when offline, and the online branch leaves it as
            // it is.
            layoutBase?.setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<View>(R.id.layout_offline).visibility = View.VISIBLE
            findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.layout_main).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_offline).visibility = View.GONE
            findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.layout_main).visibility = View.VISIBLE
        }
    }
}
