/*
 * Shows a device's current firmware and any newer package, starts the upgrade and reports how it
 * ends. initData loads the device through the view model with the "deviceId" extra, then shows its
 * image and version. initLiveData wires the buttons, observes the view model's check, start,
 * result, offline and download-failure streams, and subscribes to MQTT firmware reports. Results
 * from the view model and from MQTT both go through firmwareUpdateUI. That method switches between
 * the upgrading panel and the new-version panel on failure, and leaves through onBackPressed on
 * success.
 */
package com.velrivik.devicelib.ui

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.FirmwareUpdateVM
import com.bridedex.core.utils.TSLogger
import com.bridedex.passage.BrideDexPassage
import com.bridedex.passage.mqtt.entity.FirmwareUpdateResult
import com.bridedex.passage.mqtt.interfaces.FirmwareUpdateCallback

class FirmwareUpdateActivity : BaseActivity<FirmwareUpdateVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_firmware_upgrade
    }

    override fun initData() {
        vm.init(intent.getStringExtra("deviceId"))
        vm.mTBDevice?.apply {
            // If the image path is missing or fails to load, the same picture stands in for both
            // cases.
            val options: RequestOptions = RequestOptions()
                .placeholder(R.drawable.add_device_picture1) //添加占位图
                .error(R.drawable.add_device_picture1) //添加加载失败图
            Glide.with(this@FirmwareUpdateActivity)
                .load(imagePath)
                .apply(options)
                .into(findViewById<ImageView>(R.id.iv_icon))
        }
        findViewById<TextView>(R.id.tv_current_version).text = vm.currentVersion
    }

    override fun initUi() {
        mTitleBar.setTitleText(resources.getString(R.string.more_device_update))
        val lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottieAnim)
        lottieAnimationView.playAnimation()
    }

    override fun initLiveData() {
        val clUpdate = findViewById<TextView>(R.id.cl_update)
        clUpdate.setOnClickListener(this)
        val tvUpgradeTryAgain = findViewById<TextView>(R.id.tv_upgrade_try_again)
        tvUpgradeTryAgain.setOnClickListener(this)

        vm.checkUpgradePackageLiveData.observe(this){
            if(!it.isNullOrEmpty()){
                // Each entry that carries an upgradeTask overwrites vm.firmwareUpdateTask and the
                // panels, so the last such entry in the list decides what is shown.
                for (v in it){
                    val firmwareUpdateTask = v.upgradeTask
                    if (firmwareUpdateTask != null) {
                        vm.firmwareUpdateTask = firmwareUpdateTask
                        val status = v.updateStatus
                        // An updateStatus of 1 means an upgrade is already running and shows the
                        // upgrading panel. A null status or any other value, such as 0, shows the
                        // new-version panel.
                        if (status == null || status.toInt() != 1) {
                            findViewById<ConstraintLayout>(R.id.cl_upgrading).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_upgrading).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.tv_version_tips).text = v.upgradePackage.remarks
                        // Only a strictly newer versionNo shows the package name, the arrow after
                        // the current version and the update tips and button. An equal or older
                        // package leaves them as they were.
                        if (v.upgradePackage.versionNo > vm.currentVersionNo) {
                            findViewById<TextView>(R.id.tv_new_version).text =
                                "${v.upgradePackage.name}"
                            findViewById<TextView>(R.id.tv_current_version).text =
                                vm.currentVersion + "→"
                            findViewById<TextView>(R.id.tv_current_version).setTextColor(
                                ActivityCompat.getColor(
                                    this,
                                    R.color.color_text_normal
                                )
                            )
                            findViewById<TextView>(R.id.tv_update_tips).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.cl_update).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        vm.firmwareUpdateLiveData.observe(this){
            // Any non-null start response switches to the upgrading panel without inspecting its
            // contents.
            if (it != null){
                findViewById<ConstraintLayout>(R.id.cl_upgrading).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility = View.GONE
            }
        }

        vm.upgradeResultLiveData.observe(this){
            it?.let {
                // A true result is mapped to 100 and a false result to 3, so the view model shares
                // the same success and failure paths as MQTT status codes.
                if (it) {
                    firmwareUpdateUI(100)
                } else {
                    firmwareUpdateUI(3)
                }
            }
        }

        vm.deviceOfflineLiveData.observe(this){
            playToast(R.string.device_text_for_status_off_line)
        }

        vm.downloadUpgradePackageFail.observe(this){
            firmwareUpdateUI(3)
        }
        // Registered on every initLiveData call. It is removed in onBackPressed and onDestroy.
        BrideDexPassage.getBrideDexAppMqtt()
            .addFirmwareUpdateCallback(mFirmwareUpdateCallback)
    }

    private fun firmwareUpdateUI(status: Int) {
        when (status) {
            -1, 3 -> {
                playToast(getString(R.string.device_list_more_update_fail))
                findViewById<ConstraintLayout>(R.id.cl_upgrading).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility = View.VISIBLE
            }
            // On success, onBackPressed sets RESULT_OK, drops the MQTT callback and closes the
            // screen. Any other status, such as an in-progress value, is ignored.
            2, 100 -> {
                playToast(getString(R.string.device_list_more_update_sucess))
                onBackPressed()
            }
            else -> {}
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.cl_update ->{
                val device = vm.mTBDevice
                device?.let {
                    // An upgrade is requested only when online equals 1. If the device is null,
                    // nothing happens.
                    if (device.deviceFields.online == 1) {
                        vm.firmwareUpdate()
                    } else {
                        playToast(getString(R.string.device_list_more_update_toast))
                    }
                }
            }
            R.id.tv_upgrade_try_again ->{
                // This only switches panels back and does not restart the upgrade.
                findViewById<ConstraintLayout>(R.id.cl_upgrading).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    private var mFirmwareUpdateCallback: FirmwareUpdateCallback = object : FirmwareUpdateCallback {
        override fun onFirmwareUpdate(list: List<FirmwareUpdateResult>) {
            for (v in list) {
                val mac = v.mac
                val device = vm.mTBDevice
                // Reports for other devices are skipped by a case-insensitive MAC match. If the
                // device is null, nothing matches.
                if (mac.equals(device?.extAddr, ignoreCase = true)) {
                    TSLogger.d("升级状态:" + v.status)
                    // MQTT reports arrive on the client's own thread; the panels and toast belong to the UI thread.
                    runOnUiThread { firmwareUpdateUI(v.status) }
                }
            }
        }
    }


    override fun onBackPressed() {
        // RESULT_OK is set on every back exit, including one after a failed upgrade.
        setResult(Activity.RESULT_OK)
        BrideDexPassage.getBrideDexAppMqtt().removeFirmwareUpdateCallback(mFirmwareUpdateCallback)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // A destroy that did not come through onBackPressed still drops the callback here.
        BrideDexPassage.getBrideDexAppMqtt().removeFirmwareUpdateCallback(mFirmwareUpdateCallback)
        super.onDestroy()
    }
}
