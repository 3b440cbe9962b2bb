/*
 * Base activity for screens that need location or Bluetooth runtime permissions. A subclass calls
 * checkLocationPermission or checkBluetoothPermission, and the request goes through
 * permissionsManager with one shared callback. That callback stores the outcome in SPHelper,
 * checks the GPS switch for location, and then calls getPermissionSuccess or getPermissionFailure.
 * A single isCheckPermissionIng flag blocks a second check until the callback or the settings
 * dialog clears it. The dialog content objects are built once on first use and then reused.
 */
package com.velrivik.base

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity

/**
 * 需要申请位置/蓝牙权限的页面基类
 * */
abstract class BaseNeedLocationActivity<T : BaseViewModel> : BaseActivity<T>() {
    protected val PERMISSION_REQUEST_CODE_LOCALTION = 99
    protected val PERMISSION_REQUEST_CODE_BLUTOOTH = 11
    /**
     * Set when either check starts. It is cleared in both callback methods and by every exit of
     * the settings dialog, so while it is true, further check calls return without doing anything.
     */
    private var isCheckPermissionIng:Boolean = false
    /**
     * These three lateinit entities are built only by their init*Data method, which returns early
     * once they exist, so each dialog's content is created once per activity.
     */
    private lateinit var locationPermissionData: DialogCommonEntity
    private lateinit var permissionData: DialogCommonEntity
    private lateinit var gpsData: DialogCommonEntity


    //是否有定位权限
    protected fun isHaveLocationPermission(): Boolean {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    //检查定位权限
    protected fun checkLocationPermission() {
        // Guards against overlapping requests, for example from a repeated tap or an onResume
        // while a request is still pending.
        if (isCheckPermissionIng) {
            return
        }
        isCheckPermissionIng = true
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        /**
         * 判断用户是否设置了拒绝该权限申请的操作行为,
         *      当用户选择 “Don't ask again” 复选框,并确认拒绝权限后,返回false
         *      之前没有请求或平台某些原因也返回false
         * */
        val rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        //上述方法返回false && 没有权限时,之前的申请未被拒绝则直接申请,否则弹窗引导去设置界面开启
        if (!rationale && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            // The stored flag defaults to true when it was never written, so the first check
            // requests directly. After a failure callback writes false, a later check where
            // rationale is false and the permission is denied shows the settings dialog instead.
            // For example, a user ticks "Don't ask again" and denies, the flag is written false,
            // and the next check opens this dialog.
            if (SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_LOCALTION, requestPermissionCallBack
                        , Manifest.permission.ACCESS_COARSE_LOCATION, permission)
            } else {
                // The message is set again on every show, even though the cached entity already
                // holds the same text.
                initPermissionDialogData()
                permissionData.msg = getString(R.string.net_open_location_permission_msg)
                DialogUtil.showCommonTipDialog(this, permissionData)
            }
        } else {
            // When rationale is true or the permission is already granted, the request goes
            // through the manager in the same way.
            permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_LOCALTION, requestPermissionCallBack
                    , Manifest.permission.ACCESS_COARSE_LOCATION, permission)
        }
    }

    //这里只弹出系统的授权弹窗,未授权的话并不做处理
    protected fun checkBluetoothPermission() {
        if (isCheckPermissionIng) {
            return
        }
        isCheckPermissionIng = true
        // All three Bluetooth permissions share one request code, and the outcome is only
        // recorded. No dialog follows a denial.
        permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_BLUTOOTH, requestPermissionCallBack
                , Manifest.permission.BLUETOOTH_SCAN
                , Manifest.permission.BLUETOOTH_CONNECT
                , Manifest.permission.BLUETOOTH_ADVERTISE)
    }

    override fun initUi() {
    }

    override fun initData() {

    }

    /**
     * Both methods clear the busy flag first, so a subclass hook can start a new check from inside
     * its own callback.
     */
    private val requestPermissionCallBack = object: PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            isCheckPermissionIng = false
            // 如果是定位权限,则需要判断用户是否打开GPS
            if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
                // Writing true here means a later denied-without-rationale state triggers a fresh
                // request instead of the settings dialog.
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)
                //android 6.0以上才需要打开定位服务
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The GPS prompt appears only on API 23 and above, and only when the manager
                    // reports GPS off. getPermissionSuccess below still runs whatever the GPS
                    // state is.
                    if (!permissionsManager?.isGPSOpen()!!) {
                        //弹出dialog提示用户打开位置信息
                        initGpsDialogData()
                        DialogUtil.showCommonTipDialog(this@BaseNeedLocationActivity, gpsData)
                    }
                }
            } else if (requestCode == PERMISSION_REQUEST_CODE_BLUTOOTH) {
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION", true)
            }
            // Called for any request code, including ones that match neither constant, for example
            // requests a subclass sends through getRequestPermissionCallBack.
            getPermissionSuccess(requestCode)
        }

        override fun onPermissionsFailure(requestCode: Int) {
            isCheckPermissionIng = false
            if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
                // A stored false makes the next checkLocationPermission open the settings dialog
                // when rationale is false.
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            } else if (requestCode == PERMISSION_REQUEST_CODE_BLUTOOTH) {
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION", false)
            }
            getPermissionFailure(requestCode)
        }
    }

    /**
     * Gives subclasses the same callback, so requests they send themselves still get the busy-flag
     * and SPHelper bookkeeping.
     */
    protected fun getRequestPermissionCallBack():PermissionsManager.RequestPermissionCallBack{
        return requestPermissionCallBack
    }

    //权限授予成功
    abstract fun getPermissionSuccess(requestCode: Int)

    /**
     * 权限拒绝
     */
    open fun getPermissionFailure(requestCode: Int){}

    /**
     * Builds a consent dialog whose agree button dismisses the dialog and requests coarse and fine
     * location under the location request code.
     */
    private fun initLocationPermissionData(){
        if (::locationPermissionData.isInitialized) {
            return
        }
        locationPermissionData = DialogCommonEntity().apply {
            title = getString(R.string.user_location_permission)
        }
        locationPermissionData.msg = String.format(getString(R.string.user_location_permission_tip), getString(R.string.app_name_release))
        locationPermissionData.msgGravity = Gravity.CENTER
        locationPermissionData.leftBtnText = getString(R.string.user_agree)
        locationPermissionData.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_LOCALTION, requestPermissionCallBack
                    , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Dialog for the case where the system prompt will not appear. Cancel, confirm and dismiss all
     * clear the busy flag so a later check can run.
     */
    private fun initPermissionDialogData(){
        if (::permissionData.isInitialized) {
            return
        }
        permissionData = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_permission_title)
        }
        permissionData.msg = getString(R.string.net_open_location_permission_msg)
        permissionData.msgGravity = Gravity.CENTER
        permissionData.leftBtnText = getString(R.string.common_string_cancel)
        permissionData.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionData.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            isCheckPermissionIng = false
        }
        permissionData.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            isCheckPermissionIng = false
            // The package URI opens this app's own details page in system settings, where the user
            // can grant the permission by hand.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:$packageName")
            intent.data = uri
            startActivity(intent)
        }
        permissionData.dismissListener = DialogInterface.OnDismissListener {
            isCheckPermissionIng = false
        }
    }

    /**
     * The GPS dialog leaves the busy flag alone because the success callback has already cleared
     * it before this dialog is shown.
     */
    private fun initGpsDialogData(){
        if (::gpsData.isInitialized) {
            return
        }
        gpsData = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_permission_title)
        }
        gpsData.msg = getString(R.string.net_open_location_permission_msg)
        gpsData.msgGravity = Gravity.CENTER
        gpsData.leftBtnText = getString(R.string.common_string_cancel)
        gpsData.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        gpsData.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        gpsData.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            //跳转到系统的GPS设置界面，以使得用户可以打开GPS
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
        }
    }
}
