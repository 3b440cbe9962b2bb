/*
 * Shows the details of one device. initData sends the "deviceId" extra to the view model's
 * deviceDetail request. The observer in initLiveData then fills the name, model and Wi-Fi views
 * from the TSDevice it receives, and picks a signal icon from the reported strength.
 */
package com.velrivik.devicelib.ui

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.DeviceInfoVM
import com.bridedex.core.entity.TSDevice

/**
 * 设备信息
 */
class DeviceInfoActivity : BaseActivity<DeviceInfoVM>() {

    /**
     * Reads the extra again on every access. When it is null or empty, this calls onBackPressed
     * but still returns the value, so callers must handle null themselves.
     */
    private val deviceId: String?
        get() {
            val id = intent.getStringExtra("deviceId")
            if (TextUtils.isEmpty(id)) {
                onBackPressed()
            }
            return id
        }

    override fun getCenterLayoutId(): Int {
        return R.layout.device_activity_device_info
    }

    override fun initData() {
        // A null id skips the request, so nothing is observed and the views keep their layout
        // defaults.
        deviceId?.let { vm.deviceDetail(it) }
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_device_info))
    }

    override fun initLiveData() {
        vm.deviceDetailLiveData.observe(this, { tsDevice: TSDevice? ->
            tsDevice?.let {
                findViewById<TextView>(R.id.text_device_name_value).text =
                    it.extAddr ?: ""
                findViewById<TextView>(R.id.text_product_model_value).text =
                    it.model ?: ""
                // Stays the weakest icon when deviceFields is null, so a device with no field data
                // shows a weak signal.
                var res = R.drawable.add_wifi_1
                it.deviceFields?.let { deviceFields ->
                    findViewById<TextView>(R.id.text_wifi_name_value).text =
                        deviceFields.wifiName
                    // Worked examples: a signal of -55 gives the strong icon and -65 gives the
                    // medium one. Exactly -60 also gives medium, because the first test is
                    // strictly greater and the range includes both ends. -75 gives the weak icon.
                    res = if (deviceFields.signal > -60) {//强
                        R.drawable.add_wifi_3
                    } else if (deviceFields.signal in -70..-60) {//中
                        R.drawable.add_wifi_2
                    } else {//弱
                        R.drawable.add_wifi_1
                    }
                }

                findViewById<ImageView>(R.id.image_signal_intensity_value).setImageResource(res)
            }
        })
    }
}
