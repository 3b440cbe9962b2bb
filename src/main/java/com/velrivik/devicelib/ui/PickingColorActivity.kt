/*
 * Shows the image passed in as the Intent data, asks PickingColorVM to extract colors from it, and
 * lets the user pick colors from a horizontal list before returning them to the caller. The title
 * bar's right button either takes a new photo, after the camera permission is handled, or opens
 * the gallery, depending on the "type" extra. Either result comes back through onActivityResult
 * and goes through setPicAndGetColor again, so the view model's colorListLiveData refreshes the
 * adapter. The permission dialogs use two DialogCommonEntity objects that are built in initUi, so
 * initUi has to run before any click reaches onClick.
 */
package com.velrivik.devicelib.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.FileUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.PickingColorAdapter
import com.velrivik.devicelib.bean.ColorSpaceDecoration
import com.velrivik.devicelib.vm.PickingColorVM

import java.io.File
import java.io.Serializable
import java.util.Calendar

class PickingColorActivity : BaseActivity<PickingColorVM>() {

    /**
     * The "type" extra holds one of these values, and initUi falls back to TYPE_TAKE_PICTURE when
     * the extra is missing.
     */
    companion object {
        //拍摄
        val TYPE_TAKE_PICTURE = 1

        //相册
        val TYPE_ALBUME = 2

        //获取Intent
        fun getIntent(context: Context, uri: Uri, type: Int): Intent {
            // The uri must be set, because initUi reads intent.data with !! and throws if it is
            // null.
            val intent = Intent(context, PickingColorActivity::class.java)
            intent.data = uri
            intent.putExtra("type", type)
            return intent
        }
    }

    /**
     * Set in onTakePhoto before the camera starts. onActivityResult reloads the photo from this
     * URI, because the camera result Intent is not read.
     */
    private var mFileUri: Uri? = null    //文件URI
    /**
     * Photo request codes go to startActivityForResult, while the permission callbacks use their
     * own codes 100 and 101.
     */
    private val PHOTO_REQUEST_CODE_TAKE_A_PHOTO = 1     //拍照
    private val PHOTO_REQUEST_CODE_CHOSE_A_PHOTO = 2  //打开手机相册
    private lateinit var pictureUri: Uri //获取图片uri
    private lateinit var colorAdapter: PickingColorAdapter
    private var type = TYPE_TAKE_PICTURE;
    private lateinit var cameraPermissionEntity: DialogCommonEntity// 使用相机的权限
    /**
     * Built with file-permission text, but onClick overwrites its title and msg with camera text,
     * and that text stays for every later dialog.
     */
    private lateinit var permissionEntity: DialogCommonEntity//权限提交
    /**
     * Set to true each time the view model delivers a color list.
     */
    private var pickingColorFinish: Boolean = false//取色完成


    override fun initData() {

    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_picking_color
    }


    override fun initUi() {
        //获取type
        type = intent.getIntExtra("type", TYPE_TAKE_PICTURE)
        //UI样式
        TextViewUtils.setTextViewDrawable(
            this, mTitleBar.tv_left,
            R.drawable.selector_back_press_btn_white, 0, 0, 0
        )
        // The right button's label shows what it will do: re-shoot in camera mode, or open the
        // album in gallery mode.
        if (type == TYPE_TAKE_PICTURE)
            mTitleBar.tv_right2?.setText(R.string.common_re_shot)
        else
            mTitleBar.tv_right2?.setText(R.string.common_album)
        mTitleBar.tv_right2?.setTextColor(Color.parseColor("#ffffff"))
        mTitleBar.tv_right2?.visibility = View.VISIBLE

        setStatusBarBg(R.color.transparency)
        setTitleBarBg(R.color.transparency)
        layoutBase?.setBackgroundResource(R.color.black)
        // Loads the first image right away, so colors are picked from it before the user taps
        // anything.
        setPicAndGetColor(intent.data!!)

        //点击事件
        findViewById<TextView>(R.id.btn_next).setOnClickListener(this)
        mTitleBar.tv_right2?.setOnClickListener(this)

        //取色
        colorAdapter = PickingColorAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_color).adapter = colorAdapter
        findViewById<RecyclerView>(R.id.rcv_color).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rcv_color).addItemDecoration(ColorSpaceDecoration(this))
        // Next is enabled only while at least one color is selected. For example, deselecting the
        // last color disables it again.
        colorAdapter.setOnColorSelectListener(object : PickingColorAdapter.ColorSelectListener {
            override fun onColorSelected(selectedColors: List<Int>) {
                findViewById<TextView>(R.id.btn_next).isEnabled = selectedColors.isNotEmpty()
            }
        })

        cameraPermissionEntity = DialogCommonEntity()
        cameraPermissionEntity.title = getString(R.string.user_camera_permission)
        cameraPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        cameraPermissionEntity.msg = getString(R.string.user_camera_permission_tip)
        cameraPermissionEntity.msgGravity = Gravity.CENTER
        cameraPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        cameraPermissionEntity.leftBtnText = getString(R.string.user_agree)
        cameraPermissionEntity.leftTextColorRes = R.color.theme_color
        // Agreeing dismisses the dialog and requests CAMERA with code 100. On success,
        // requestPermissionCallBack opens the camera.
        cameraPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(
                100, requestPermissionCallBack,
                android.Manifest.permission.CAMERA
            )
        }

        permissionEntity = DialogCommonEntity()
        permissionEntity.title = getString(R.string.user_file_permission2)
        permissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        permissionEntity.msg =
            String.format(
                getString(R.string.user_file_permission_tip2),
                getString(R.string.app_name_release)
            )
        permissionEntity.msgGravity = Gravity.CENTER
        permissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        permissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        permissionEntity.leftTextColorRes = R.color.color_text_hint
        permissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionEntity.rightTextColorRes = R.color.theme_color
        permissionEntity.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        // Opens this app's system settings page, where the user can grant the permission by hand.
        permissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            starAppSetting(this)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_next -> {
                // Guards against an empty selection even if the disabled state of the button is
                // bypassed.
                if (colorAdapter.selectedColors.size == 0) {
                    return
                }
                val intent = Intent()
                // The caller reads the chosen colors from the "colors" extra. The list is cast to
                // Serializable so it fits in the Intent.
                intent.putExtra("colors", colorAdapter.selectedColors as Serializable)
                setResult(RESULT_OK, intent)
                finish()
            }
            R.id.tv_right2 -> {
                // No rationale plus denied means the permission was either never asked or refused
                // for good. The SP flag tells these cases apart: true shows the explanation
                // dialog, false sends the user to settings.
                if (type == TYPE_TAKE_PICTURE) {
                    //如果权限被拒绝，则弹框提示相机权限
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)
                        && ContextCompat.checkSelfPermission(
                            this,
                            android.Manifest.permission.CAMERA
                        )
                        == PackageManager.PERMISSION_DENIED
                    ) {
                        // The default true means camera permission has not been requested yet.
                        // Both permission callbacks set it to false after the first answer.
                        if (SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", true)) {
                            DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                        } else {
                            permissionEntity.title =
                                getString(R.string.user_camera_permission2)
                            permissionEntity.msg =
                                String.format(
                                    getString(R.string.user_camera_permission_tip2),
                                    getString(R.string.app_name_release)
                                )
                            DialogUtil.showCommonTipDialog(this, permissionEntity)
                        }
                        return
                    }

                    //需要解释权限时弹框提示去设置开启
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            android.Manifest.permission.CAMERA
                        )
                    ) {
                        // When a rationale is due, the camera text replaces the shared entity's
                        // file text, and the dialog offers the settings page.
                        permissionEntity.title =
                            getString(R.string.user_camera_permission2)
                        permissionEntity.msg =
                            String.format(
                                getString(R.string.user_camera_permission_tip2),
                                getString(R.string.app_name_release)
                            )
                        DialogUtil.showCommonTipDialog(this, permissionEntity)
                    } else {
                        //未授权时弹框提示，否则直接申请相机权限
                        if (ContextCompat.checkSelfPermission(
                                this,
                                android.Manifest.permission.CAMERA
                            )
                            == PackageManager.PERMISSION_DENIED
                        ) {
                            DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                        } else {
                            // With the permission granted, this hands off to permissionsManager
                            // with code 100, and its success callback opens the camera.
                            permissionsManager?.requestPermissions(
                                100,
                                requestPermissionCallBack,
                                android.Manifest.permission.CAMERA
                            )
                        }
                    }
                } else {
                    // Gallery mode opens the picker with no permission check here.
                    onChoosePhoto()
                }
            }
        }
    }

    override fun initLiveData() {
        // Every emission replaces the adapter's colors with the newly extracted list.
        vm.colorListLiveData.observe(this) {
            pickingColorFinish = true
            colorAdapter.updateColor(it)
        }
        // An extraction error shows a toast and leaves the screen through onBackPressed.
        vm.selectErrorLiveData.observe(this) {
            playToast("Please select a photo")
            onBackPressed()
        }
    }

    //拍照
    private fun onTakePhoto() {
        //调用相机
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The photo is saved in the public Pictures directory and named with the current time in
        // milliseconds, for example 1234567890123.jpg.
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath,
            Calendar.getInstance().timeInMillis.toString() + ".jpg"
        )
        mFileUri = FileUtil.getUriForFile(this, file)
        // EXTRA_OUTPUT tells the camera app where to write the full image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri)
        startActivityForResult(intent, PHOTO_REQUEST_CODE_TAKE_A_PHOTO)
        // Closes any permission dialog that is still showing once the camera has been launched.
        DialogUtil.dismissDialog()
    }

    //相册
    private fun onChoosePhoto() {
        //打开系统相册
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // The picked image comes back as data.data in onActivityResult under
        // PHOTO_REQUEST_CODE_CHOSE_A_PHOTO.
        startActivityForResult(intent, PHOTO_REQUEST_CODE_CHOSE_A_PHOTO)
        DialogUtil.dismissDialog()
    }

    //打开权限设置界面
    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" scheme points the settings screen at this app's own details page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * Code 100 is the camera and 101 is storage. Success and failure both store false under the
     * matching SP key, so later denials count as asked-before.
     */
    private val requestPermissionCallBack =
        object : PermissionsManager.RequestPermissionCallBack {
            override fun onPermissionsSuccess(requestCode: Int) {
                //权限申请成功
                when (requestCode) {
                    100 -> {
                        onTakePhoto()
                        SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)

                    }
                    101 -> {
                        onChoosePhoto()
                        SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)

                    }
                }
            }

            // On denial, the user gets a toast naming the missing permission, and no picker is
            // opened.
            override fun onPermissionsFailure(requestCode: Int) {
                when (requestCode) {
                    100 -> {
                        playToast(getString(R.string.net_not_permission_camera))
                        SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
                    }
                    101 -> {
                        playToast(getString(R.string.net_permission_file))
                        SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)

                    }
                }
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A gallery result is used only when it is RESULT_OK with a non-null URI. Cancelling keeps
        // the current picture and colors.
        if (requestCode == PHOTO_REQUEST_CODE_CHOSE_A_PHOTO) {
            if (data != null && resultCode == RESULT_OK) {
                val uri = data.data
                if (uri != null) {
                    setPicAndGetColor(uri)
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CODE_TAKE_A_PHOTO && resultCode == RESULT_OK) {
            if (mFileUri != null)
                setPicAndGetColor(mFileUri!!)
        }
    }

    /**
     * Stores the URI, shows the image with Glide, and starts color extraction. The results arrive
     * through colorListLiveData or selectErrorLiveData.
     */
    private fun setPicAndGetColor(uri: Uri) {
        pictureUri = uri
        Glide.with(this).load(pictureUri).into(findViewById<ImageView>(R.id.picture))
        vm.pickColor(this, pictureUri)
    }
}
