/*
 * Runs a QR scan screen that reads codes either live from the camera or from a gallery image. Both
 * routes end in handleResult, which takes the text after the first "?", base64-decodes it into a
 * JSON QRShareBean and routes by its type to device setup, an invite success page or a
 * device-loading event. Camera results come through CaptureHelper's callback. Gallery results pass
 * a storage-permission dialog flow, then selectPhoto, onActivityResult, getRealFilePath and a
 * background decode in parsePhoto. mCaptureHelper is created in initScan and is then used by the
 * lifecycle and touch overrides. Two SPHelper flags record whether each permission has already
 * been requested.
 */
package com.velrivik.devicelist.ui.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.bertsir.zbar.utils.QRUtils
import com.google.gson.Gson
import com.king.zxing.CaptureHelper
import com.king.zxing.DecodeFormatManager
import com.king.zxing.OnCaptureCallback
import com.king.zxing.ViewfinderView
import com.king.zxing.util.CodeUtils
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.itv.Base64Util
import com.velrivik.bridedex.devicelist.R
import com.velrivik.devicelist.ui.configure.ActivityNetFirst
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.device.entity.TSProduct
import com.bridedex.home.BrideDexHome
import kotlin.text.Charsets
import org.greenrobot.eventbus.EventBus

/**
 * 扫一扫
 */
class ActivityScanQr : BaseActivity<BaseViewModel>(), OnCaptureCallback {

    private lateinit var mCaptureHelper: CaptureHelper
    private lateinit var storagePermissionEntity: DialogCommonEntity
    private lateinit var permissionEntity: DialogCommonEntity
    /**
     * Product chosen before scanning, read from the "product" extra. When it is null, addDevice
     * skips its product-match check and accepts any productId.
     */
    private var mTBProduct: TSProduct? = null

    /**
     * Distinct request codes keep the gallery pick and the two permission requests apart in
     * onActivityResult and the permission callbacks.
     */
    companion object {

        private const val REQUEST_CODE_SELECT_PHOTO: Int = 100

        private const val PERMISSION_REQUEST_STORAGE: Int = 101

        private const val PERMISSION_REQUEST_CODE_CAMERA = 102
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scan_qr
    }

    /**
     * Builds the two permission dialogs once, so onClick only chooses which one to show. The first
     * explains the storage request and asks for it on agree. The second is for a refused
     * permission and only offers cancel or opening the app settings.
     */
    override fun initData() {
        mTBProduct = intent.getParcelableExtra("product")
        storagePermissionEntity = DialogCommonEntity()
        storagePermissionEntity.title = getString(R.string.user_file_permission)
        storagePermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        val permissionTip = getString(R.string.user_file_permission_tip)
        val permissionTipStr = String.format(permissionTip, getString(R.string.app_name_release))
        storagePermissionEntity.msg = permissionTipStr
        storagePermissionEntity.msgGravity = Gravity.CENTER
        storagePermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        storagePermissionEntity.leftBtnText = getString(R.string.user_agree)
        storagePermissionEntity.leftTextColorRes = R.color.theme_color
        storagePermissionEntity.leftClick = View.OnClickListener {
            // Dismissing after the request closes the explanation dialog whatever the system
            // prompt does next.
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_STORAGE, this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            DialogUtil.dismissDialog()
        }

        permissionEntity = DialogCommonEntity()
        permissionEntity.title = getString(R.string.user_file_permission2)
        permissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        val permissionTip2 = getString(R.string.user_file_permission_tip2)
        val permissionTipStr2 = String.format(permissionTip2, getString(R.string.app_name_release))
        permissionEntity.msg = permissionTipStr2
        permissionEntity.msgGravity = Gravity.CENTER
        permissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        permissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        permissionEntity.leftTextColorRes = R.color.color_text_hint
        permissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionEntity.rightTextColorRes = R.color.theme_color
        permissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        permissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            // After dismissing, the user is sent to this app's system settings page, because a
            // refused permission cannot be asked for again in the app.
            starAppSetting(this)
        }
    }

    override fun initUi() {
        // The title's top margin is set to the status bar height so the title sits below the
        // status bar once the default top view is hidden.
        hintViewTop()
        val lp = findViewById<TextView>(R.id.text_title).layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = statusBarHeight
        initScan()
    }

    /**
     * Storage success is the only place the gallery is opened. On both success and failure the
     * matching "apply" flag is set to false, so onClick knows the permission has already been
     * asked for once.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        when (requestCode) {
            PERMISSION_REQUEST_STORAGE -> {
                selectPhoto()
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
            }
            PERMISSION_REQUEST_CODE_CAMERA -> {
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            }
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        when (requestCode) {
            PERMISSION_REQUEST_STORAGE -> {
                playToast(getString(R.string.net_permission_file))
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
            }
            PERMISSION_REQUEST_CODE_CAMERA -> {
                playToast(getString(R.string.net_not_permission_camera))
                SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            }
        }
    }

    /**
     * CaptureHelper gets the camera surface and viewfinder, and this activity is its result
     * callback. onCreate runs before the options are chained. continuousScan(false) means one code
     * is decoded and then handed to onResultCallback.
     */
    private fun initScan() {
        mCaptureHelper =
            CaptureHelper(this, findViewById<SurfaceView>(R.id.surfaceView), findViewById<ViewfinderView>(R.id.viewfinderView), null)
        //设置回调
        mCaptureHelper.setOnCaptureCallback(this)
        mCaptureHelper
            .onCreate()
        //震动
        mCaptureHelper.vibrate(true) //全屏扫描
            .fullScreenScan(true) // 只识别二维码
            .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
            .playBeep(true)
            .continuousScan(false)
    }

    override fun initLiveData() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_photo_album).setOnClickListener(this)
    }

    /**
     * Chooses a storage dialog from three inputs: whether a rationale should be shown, whether
     * permission is denied, and whether it was requested before. For example, on a first tap the
     * permission is denied, no rationale is due and the flag defaults to true, so the explanation
     * dialog appears. After a refusal the flag is false, so the settings dialog appears.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.image_back -> onBackPressed()
            R.id.tv_photo_album -> {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        if (SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", true)) {
                            DialogUtil.showCommonTipBottomDialog(this, storagePermissionEntity)
                        } else {
                            DialogUtil.showCommonTipDialog(this, permissionEntity)
                        }
                        return
                    }
                }

                // Reached only when a rationale is due or the permission is already granted. A due
                // rationale leads to the settings dialog. A granted permission goes straight to
                // the request, whose success callback opens the gallery.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DialogUtil.showCommonTipDialog(this, permissionEntity)
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        DialogUtil.showCommonTipBottomDialog(this, storagePermissionEntity)
                    } else {
                        permissionsManager?.requestPermissions(
                            PERMISSION_REQUEST_STORAGE, this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }
        }
    }

    //生命周期onResume
    override fun onResume() {
        super.onResume()
        mCaptureHelper.onResume()
    }

    //生命周期onPause
    override fun onPause() {
        super.onPause()
        mCaptureHelper.onPause()
    }

    //结果回调
    override fun onResultCallback(result: String?): Boolean {
        handleResult(result)
        return true
    }

    //生命周期onDestroy
    override fun onDestroy() {
        super.onDestroy()
        mCaptureHelper.onDestroy()
    }

    //触摸事件交给扫描器处理
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch is passed to CaptureHelper first. The return value is still the activity's
        // own default handling.
        mCaptureHelper.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * 打开相册
     */
    private fun selectPhoto() {
        // The gallery picker is launched only when external storage is mounted. Otherwise a toast
        // is shown and nothing is launched.
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            val innerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(innerIntent, REQUEST_CODE_SELECT_PHOTO)
        } else {
            playToast(getString(R.string.net_scan_sd_card_unavailable))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On a successful pick the content URI is turned into a file path, and an empty or null
        // path shows a toast. Cancelling the picker closes the whole scan screen, not just the
        // picker.
        if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    data?.apply {
                        this.data?.apply {
                            getRealFilePath(this@ActivityScanQr, this).apply {
                                if (this.isNullOrEmpty()) {
                                    playToast(getString(R.string.net_scan_get_file_path_fail))
                                } else {
                                    parsePhoto(this)
                                }
                            }
                        }
                    }
                }
                Activity.RESULT_CANCELED -> this.finish()
            }
        }
    }

    /**
     * Asks the content resolver for the DATA column of the picked image. With no cursor the URI's
     * own path is returned. With no first row or no such column the result is null, which
     * onActivityResult reports as a path failure.
     */
    private fun getRealFilePath(c: Context, uri: Uri): String? {
        val cursor = c.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
        val data: String?
        if (cursor == null) {
            data = uri.path
        } else {
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            data = if (cursor.moveToFirst() && index >= 0) cursor.getString(index) else null
            cursor.close()
        }
        return data
    }

    /**
     * Decoding runs off the main thread. CodeUtils is tried first and QRUtils only when that
     * result is empty. The result goes back to the UI thread because handleQrCode can start
     * activities.
     */
    private fun parsePhoto(path: String) {
        asyncThread(Runnable {
            var result = CodeUtils.parseCode(path)
            if (TextUtils.isEmpty(result)) {
                result = QRUtils.getInstance().decodeQRcode(path)
            }
            runOnUiThread {
                handleQrCode(result)
            }
        })
    }

    /**
     * 异步
     *
     * @param runnable
     */
    private fun asyncThread(runnable: Runnable?) {
        // Starts a new, unpooled thread for each call, with no handle kept to it.
        Thread(runnable).start()
    }

    private fun handleQrCode(text: String?) {
        // An image with no readable code goes to the failure screen with a format-error message
        // rather than the raw text.
        if (text.isNullOrEmpty()) {
            scanFail(getString(R.string.net_scan_photo_format_error))
        } else {
            handleResult(text)
        }
    }

    /**
     * A null result goes straight to scanFail. Otherwise only the text after the first "?" is
     * used, so "a?b?c" gives "b?c", and text with no "?" is used whole. Text that is not base64,
     * or that decodes to something not shaped like JSON, fails with the original scanned string.
     */
    private fun handleResult(result: String?) {
        result?.apply {
            //取出"?"后面的base64内容

            val applyStr = if (this.contains("?")) {
                this.substring(this.indexOf("?") + 1)
            } else {
                this
            }

            if (BaseUtil.isBase64(applyStr)) {
                val webByte = Base64Util.decode(applyStr)
                val str = String(webByte, Charsets.UTF_8)

                if (!isJson(str)) {
                    scanFail(this)
                    return
                }

                val qrShareBean = Gson().fromJson(str, QRShareBean::class.java)

                qrShareBean?.apply {
                    // The code is handled only when its companyId matches the current
                    // environment's. Any other company, or an unknown type, ends in scanFail with
                    // the raw result.
                    if (this.common.companyId == BrideDexEnvironment.instance.companyId) {
                        when (this.common.type) {
                            1 -> {
                                if (BrideDexHome.getInstance().currFamily().userType == 0 ||
                                    BrideDexHome.getInstance().currFamily().userType == 3
                                ) {
                                    //userType为0或3时可添加设备
                                    addDevice(this)
                                } else {
                                    //无添加权限，通知后退出
                                    val xgEvent = XgEvent()
                                    xgEvent.action = "com.velrivik.bridedex.base.TAG_FOR_NOT_FAMILY_PERMISSIONS"
                                    EventBus.getDefault().post(xgEvent)
                                    finish()
                                }
                            }
                            // Types 2 and 3 both need a non-empty payload inviteId. The whole bean
                            // is passed as the "qr" extra to the success screen, and this screen
                            // stays open.
                            2, 3 -> {
                                val inviteId = this.payload?.inviteId
                                if (inviteId.isNullOrEmpty()) {
                                    scanFail(result)
                                } else {
                                    //跳转扫描成功页面
                                    startActivity(
                                        Intent(
                                            this@ActivityScanQr,
                                            ActivityScanSuccess::class.java
                                        ).putExtra(
                                            "qr", this)
                                    )
                                }
                            }
                            // finish() is called before the event is posted, but finish only
                            // schedules closing, so the post still runs. The payload's productId
                            // is sent as the event argument.
                            4 -> {
                                //通知加载该产品Id对应的设备
                                finish()
                                val xgEvent = XgEvent()
                                xgEvent.action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
                                xgEvent.objArg = this.payload.productId
                                EventBus.getDefault().post(xgEvent)
                            }
                            else -> {
                                scanFail(result)
                            }
                        }
                    } else {
                        scanFail(result)
                    }
                } ?: run {
                    scanFail(this@apply)
                }
            } else {
                scanFail(this@apply)
            }
        } ?: run {
            scanFail(result)
        }
    }

    //添加设备
    private fun addDevice(qrShareBean: QRShareBean) {
        // When a product was preselected, a code for a different productId fails with a
        // type-mismatch message and does not reach any setup screen.
        mTBProduct?.apply {
            if (qrShareBean.payload.productId != this.id) {
                //判断选的设备种类跟二维码匹配
                scanFail(getString(R.string.net_scan_qr_type_failure))
                return
            }
        }

        //WiFi配网
        if ((qrShareBean.payload.lineType == LineTypeEnum.WIFI.value)) {
            startActivity(Intent(this, ActivityNetFirst::class.java).putExtra("productId", qrShareBean.payload.productId)
                .putExtra("lineType", qrShareBean.payload.lineType).putExtra("mac", qrShareBean.payload.mac))
            //移动联网
        } else if ((qrShareBean.payload.lineType == LineTypeEnum.HONEYCOMB.value) ||
            qrShareBean.payload.lineType == LineTypeEnum.NB.value
        ) {
            RouterRuler.getInstance().startHoneycombBindActivity(this, qrShareBean)
            //蓝牙绑定
        } else if (qrShareBean.payload.lineType == LineTypeEnum.BLUETOOTH.value ||
            qrShareBean.payload.lineType == LineTypeEnum.WIFI_BLUETOOTH.value ||
            qrShareBean.payload.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value ||
            qrShareBean.payload.lineType == LineTypeEnum.BLE_SIG_MESH.value
        ) {
            RouterRuler.getInstance().startBluetoothResetActivity(
                this,
                qrShareBean.payload.productId,
                qrShareBean.payload.productCode,
                qrShareBean.payload.mac
            )
        } else if (qrShareBean.payload.lineType == 241) {
            RouterRuler.getInstance().startJHZXBindActivity(this, qrShareBean)
        }

        // The scanner closes after any lineType, even one that matched no branch and so opened
        // nothing.
        finish()
    }

    //扫描失败
    private fun scanFail(errorStr: String? = null) {
        // Every failure path opens the shared scan-failure screen with only the message text. The
        // two remaining arguments are always null here.
        RouterRuler.getInstance().startScanFailActivity(this, errorStr, null, null)
    }

    //判断是否是JSon格式
    private fun isJson(value: String?): Boolean {
        if (value == null) {
            return false
        }
        val trimValue = value.trim()
        val start = trimValue.take(1)
        if ("{" == start) {
            val end = trimValue.substring(trimValue.length - 1)
            return "}" == end
        }
        return false
    }

    /**
     * 启动应用的设置
     */
    private fun starAppSetting(activity: Activity) {
        val mIntent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" URI with this app's package name opens this app's own details page in
        // system settings.
        mIntent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(mIntent)
    }
}
