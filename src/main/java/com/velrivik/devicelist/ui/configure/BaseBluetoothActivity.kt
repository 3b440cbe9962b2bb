/*
 * Keeps a screen from going on until fine-location permission is granted, the system location
 * switch is on and, if needed, Bluetooth is enabled, then reports the outcome to the subclass
 * through onBluetoothPermissions. onCreate builds three dialog entities and hooks the Bluetooth
 * state receiver. onResume registers that receiver and, on first entry or when isForcePermission
 * is set, runs checkBluetoothPermissions, which either shows a dialog or goes straight to
 * requestLocationPermissions. The permission result callbacks save a persisted flag recording that
 * a request has happened and clear first, so later resumes only report the current state unless
 * prompting is forced.
 */
package com.velrivik.devicelist.ui.configure

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.BlueToothStateReceiver
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.vm.add.BaseBluetoothActivityVM
import com.velrivik.bridedex.devicelist.R

/**
 * 节点配直基类：包含位置跟蓝牙权限
 *
 */
abstract class BaseBluetoothActivity<VM : BaseBluetoothActivityVM> : BaseActivity<VM>() {

    /**
     * 蓝牙管理器
     */
    private lateinit var mBluetoothManager: BluetoothManager

    /**
     * 蓝牙状态接受器
     */
    private val blueToothStateReceiver: BlueToothStateReceiver = BlueToothStateReceiver()

    /**
     * 定位权限弹窗entity
     */
    private lateinit var locationPermissionEntity: DialogCommonEntity

    /**
     * 位置权限禁用弹窗entity
     */
    private lateinit var disableLocationPermissionEntity: DialogCommonEntity

    /**
     * 定位开关弹窗entity
     */
    private lateinit var locationSwitchEntity: DialogCommonEntity

    /**
     * 是否是强制权限获取
     */
    protected open var isForcePermission = true

    /**
     * 是否需要展示提示语
     */
    protected open var isNeedPermission = true

    /**
     * 是否需要蓝牙权限
     */
    protected open var isNeedBluetooth = true

    /**
     * 是否是首次进入
     */
    private var first = true

    /**
     * 是否有位置权限
     */
    protected var isLocationPermission = false

    /**
     * All lateinit fields are assigned here, so checkBluetoothPermissions, the result callbacks
     * and onResume rely on onCreate having run first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Shown when the system location switch is off. Cancel clears first. With
        // isForcePermission true it closes the screen; otherwise it reports the current permission
        // and Bluetooth state to the subclass.
        locationSwitchEntity = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_dialog_title)
            titleColor = ContextCompat.getColor(this@BaseBluetoothActivity, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_dialog_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@BaseBluetoothActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                first = false
                if (isForcePermission) {
                    finish()
                } else {
                    onBluetoothPermissions(isLocationPermission, mBluetoothManager.adapter.isEnabled)
                }
            }
            // Confirm leaves first unchanged, so the next onResume runs the check again and picks
            // up the new switch state.
            rightClick = View.OnClickListener {
                vm.openLocation(this@BaseBluetoothActivity)
                DialogUtil.dismissDialog()
            }
        }

        // Shown when the permission was denied or a request was already made. Confirm goes to the
        // app settings screen through vm.starAppSetting, and cancel behaves like the
        // location-switch dialog.
        disableLocationPermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_permission_title)
            titleColor = ContextCompat.getColor(this@BaseBluetoothActivity, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_permission_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@BaseBluetoothActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                first = false
                if (isForcePermission) {
                    finish()
                } else {
                    onBluetoothPermissions(isLocationPermission, mBluetoothManager.adapter.isEnabled)
                }
            }
            rightClick = View.OnClickListener {
                vm.starAppSetting(this@BaseBluetoothActivity)
                DialogUtil.dismissDialog()
            }

        }

        // Bottom consent sheet with a single agree button. Agreeing is the only way it leads into
        // requestLocationPermissions.
        locationPermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_location_permission)
            titleColor = ContextCompat.getColor(this@BaseBluetoothActivity, R.color.color_text_normal)
            msg = String.format(getString(R.string.user_location_permission_tip), getString(R.string.app_name_release))
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@BaseBluetoothActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                requestLocationPermissions()
            }
        }

        // The receiver is registered only between onResume and onPause. Bluetooth on/off changes
        // in that window are forwarded along with the last stored location-permission flag.
        blueToothStateReceiver.setOnBlueToothStateListener(object : BlueToothStateReceiver.OnBlueToothStateListener {
            override fun onState(isOpen: Boolean) {
                onBluetoothPermissions(isLocationPermission, isOpen)
            }

        })
    }

    /**
     * 检测位置权限跟蓝牙
     */
    fun checkBluetoothPermissions() {
        // Denied with no rationale means either never asked or "don't ask again". The saved flag
        // tells them apart: still true shows the consent sheet, false means a request already
        // happened, so the user is sent to app settings.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // The key defaults to true when it is absent, so the very first check shows the
            // consent sheet. Both result callbacks store false, which routes later denials to the
            // settings dialog.
            if (SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A rationale of true means the user denied once without choosing "don't ask again",
            // so the settings dialog is shown instead of asking again directly.
            DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
        } else {
            // Here the rationale is false. A denied permission still gets the consent sheet, and a
            // granted one goes on to the location-switch check.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                requestLocationPermissions()
            }
        }
    }


    /**
     * 申请位置权限为蓝牙权限
     */
    private fun requestLocationPermissions() {
        // The permission alone is not enough, so an off switch shows the switch dialog instead.
        // Setting isNeedPermission to false makes an onResume during the system request skip
        // another check.
        if (vm.isOpenLocation(this)) {
            isNeedPermission = false
            permissionsManager?.checkLocationsPermission(
                REQUEST_LOCATION_CODE,
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            DialogUtil.showCommonTipDialog(this, locationSwitchEntity)
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        // Only REQUEST_LOCATION_CODE is handled here; any other code goes to super only.
        if (requestCode == REQUEST_LOCATION_CODE) {
            isLocationPermission = true
            // When Bluetooth is needed and off, the adapter is asked to turn on, and the subclass
            // hears the result later through the receiver's onState. isNeedPermission goes back to
            // true so forced resumes check again.
            if (isNeedBluetooth && !mBluetoothManager.adapter.isEnabled) {
                isNeedPermission = true
                mBluetoothManager.adapter.enable()
            } else {
                onBluetoothPermissions(isLocationPermission, mBluetoothManager.adapter.isEnabled)
            }
            // Storing false means a later denial with no rationale opens the settings dialog
            // rather than the consent sheet.
            SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            first = false
        }
    }

    /**
     * Called from a non-forced dialog cancel, a permission success, Bluetooth state changes and
     * later resumes. The second argument is the adapter's enabled state.
     */
    protected abstract fun onBluetoothPermissions(isLocationPermission: Boolean, isBluetooth: Boolean)

    /**
     * A denial shows the settings dialog and records, as a success does, that a request has
     * happened.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        if (requestCode == REQUEST_LOCATION_CODE) {
            isLocationPermission = false
            DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            first = false
        }
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(blueToothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        // For example, with isForcePermission false and first false, the permission is re-read
        // from the system and reported without any dialog. With isForcePermission true, every
        // resume runs the check while isNeedPermission is true.
        if (first || isForcePermission) {
            if (isNeedPermission) {
                checkBluetoothPermissions()
            }
        } else {
            isLocationPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            onBluetoothPermissions(isLocationPermission, mBluetoothManager.adapter.isEnabled)
        }
    }

    /**
     * Unregistering here balances the registration in onResume.
     */
    override fun onPause() {
        unregisterReceiver(blueToothStateReceiver)
        super.onPause()
    }

    /**
     * Closes any dialog still open through DialogUtil before the activity is destroyed.
     */
    override fun onDestroy() {
        DialogUtil.dismissDialog()
        super.onDestroy()
    }

    companion object {
        /**
         * This code is passed to permissionsManager and matched in both result callbacks.
         */
        const val REQUEST_LOCATION_CODE = 100
    }

}
