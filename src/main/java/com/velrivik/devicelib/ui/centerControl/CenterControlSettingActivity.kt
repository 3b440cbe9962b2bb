/*
 * Shows the settings screen for one device, where the user can rename it, open its info page or
 * unbind it. initData finds the device from the "deviceId" extra and passes it to SettingVM.
 * initLiveData sets the click listeners and watches three VM results. A rename or an unbind that
 * succeeds posts a device-list-change event over EventBus. An unbind also sets RESULT_OK and
 * closes the screen; onResume asks the VM for a version check and onDestroy closes the dialogs and
 * releases the VM.
 */
package com.velrivik.devicelib.ui.centerControl

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.DeviceInfoActivity
import com.velrivik.devicelib.vm.SettingVM
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import org.greenrobot.eventbus.EventBus

class CenterControlSettingActivity : BaseActivity<SettingVM>() {
    /**
     * Holds the bottom dialog from showBottomDialog so the view's buttons and onDestroy can cancel
     * it. It is set after the view is built, but before any button can be tapped.
     */
    private var mDialogDeviceDelete: Dialog? = null

    // Inflates a fresh delete-confirmation view on every access
    @get:SuppressLint("InflateParams")
    private val mDialogDeviceDeleteView: View
        get() = LayoutInflater.from(this).inflate(R.layout.device_dialog_device_delete, null).apply {
            findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
                // The unbind result comes back through unbindDeviceLiveData, which shows the toast
                // and closes the screen.
                vm.unbindDevice(false)
                mDialogDeviceDelete?.cancel()
            }
            findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
                mDialogDeviceDelete?.cancel()
            }
        }

    override fun getCenterLayoutId(): Int {
        return R.layout.device_activity_center_control_setting
    }

    override fun initData() {
        // A missing extra becomes an empty id. If no device matches, the screen closes before
        // vm.init, so the VM is never given a null device.
        val deviceId = intent.getStringExtra("deviceId").orEmpty()
        val mtsDevice = BrideDexDevice.getInstance().getDeviceByDeviceId(deviceId)
        if (mtsDevice == null) {
            onBackPressed()
            return
        }
        findViewById<TextView>(R.id.text_device_name_value).text = mtsDevice.getDeviceName()
        vm.init(this, mtsDevice)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_setting))
        findViewById<TextView>(R.id.text_device_name).isEnabled = true
        findViewById<TextView>(R.id.text_device_name_value).setPadding(0, 0, 0, 0)
        //设置右边布局的图片
        TextViewUtils.setTextViewDrawable(this, findViewById<TextView>(R.id.text_device_name_value), 0, 0, R.drawable.personal_right_icon, 0)
        findViewById<TextView>(R.id.text_delete_device).text = getString(R.string.device_delete_device)
        //userType 为 1 时隐藏删除设备
        findViewById<TextView>(R.id.text_delete_device).visibility = if (BrideDexHome.getInstance().currFamily().userType == 1) View.GONE else View.VISIBLE
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_device_name).setOnClickListener(this)
        findViewById<TextView>(R.id.text_device_info).setOnClickListener(this)
        findViewById<TextView>(R.id.text_delete_device).setOnClickListener(this)

        // All three observers skip null values, so only a real result updates the screen.
        vm.deviceModifyNameLiveData.observe(this) {
            if (it != null) {
                deviceListChangeEvent()
                playToast(getString(R.string.common_save_success))
            }
        }

        vm.responseDeviceLiveData.observe(this) {
            if (it != null) {
                findViewById<TextView>(R.id.text_device_name_value).text = it.getDeviceName()
            }
        }

        vm.unbindDeviceLiveData.observe(this) {
            if (it != null) {
                deviceListChangeEvent()
                playToast(getString(R.string.common_delete_success))
                setResult(Activity.RESULT_OK)
                // The close is posted 1000 ms later on mHandler, so the success toast shows while
                // the screen is still open.
                mHandler.postDelayed({ onBackPressed() }, 1000)
            }
        }
    }

    private val mNameDialogEntity: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.smart_scene_name)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputHint = getString(R.string.more_device_name_input_hint)
            // Input is capped at 50 characters.
            inputMaxLength = 50
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(`object`: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(`object`: Any?) {
                    val str: String = `object`.toString().trim()
                    // A name that is empty after trimming sends nothing and leaves the dialog
                    // open.
                    if (str.isNotEmpty()) {
                        vm.deviceModifyName(str)
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }
    }

    private fun deviceListChangeEvent() {
        // 设备列表变更
        XgEvent().apply {
            // Subscribers tell this event apart by its action string.
            action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE"
            EventBus.getDefault().post(this)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.text_device_name -> {        //修改名称
                // A null mtsDevice leaves the input field null.
                mNameDialogEntity.input = vm.mtsDevice?.getDeviceName()
                DialogUtil.showCommonInputDialog(this, mNameDialogEntity)
            }
            R.id.text_device_info -> {
                Intent(this, DeviceInfoActivity::class.java).apply {
                    putExtra("deviceId", vm.mtsDevice?.getId())
                    startActivity(this)
                }
            }
            R.id.text_delete_device -> {
                // Each read of the getter inflates a new view, so it is read once into a local.
                // The title text, the confirm text and the dialog then all use that same view.
                val dialogView = mDialogDeviceDeleteView
                dialogView.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.device_remove)
                dialogView.findViewById<TextView>(R.id.tv_dialog_confirm).text = getString(R.string.device_confirm_delete)
                mDialogDeviceDelete = DialogUtil.showBottomDialog(this, dialogView, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        vm.checkNewVersion(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the delete dialog and the shared DialogUtil dialog, so neither stays open after
        // the activity is destroyed.
        mDialogDeviceDelete?.cancel()
        DialogUtil.dismissDialog()
        vm.release(this)
    }

}
