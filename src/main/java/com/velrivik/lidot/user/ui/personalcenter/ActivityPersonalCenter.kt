/*
 * Shows the signed-in user and lets them change the avatar and nickname or log out, with the view
 * model doing the network work. For the avatar, the photo dialog either asks for the camera
 * permission and shoots into mPhotoUri, or opens the album. onActivityResult hands the picture to
 * the view model to crop; the cropped image, decoded from vm.mUriTempFile, is saved and uploaded
 * through modifyAvatar, and getSelfInfo follows. A nickname change ends in the same refresh, and
 * each refresh redraws the screen and posts a user-update event. Logout posts a logout event,
 * calls closeAllActivity and opens login.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.FileUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.view.ClickListener
import com.velrivik.lidot.user.view.PhotoSelectDialog
import com.velrivik.lidot.user.vm.PersonalCenterVM
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSUser
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 个人信息: avatar (camera or album, cropped, then uploaded), nickname, account and security,
 * and logout.
 */
class ActivityPersonalCenter : BaseActivity<PersonalCenterVM>() {

    companion object {
        /**
         * Request codes for the camera and album results.
         */
        private const val REQUEST_TAKE_PHOTO = 1
        private const val REQUEST_CHOOSE_PHOTO = 2
        // The view model starts both crops with request code 3.
        private const val REQUEST_CROP = 3
        /**
         * Passed to permissionsManager with the camera request.
         */
        private const val PERMISSION_CAMERA = 100
    }

    /** Where the camera writes the photo it takes. */
    private var mPhotoUri: Uri? = null

    private val photoSelectDialog: PhotoSelectDialog by lazy {
        PhotoSelectDialog(this, R.style.dialog_NoTitle, object : ClickListener {
            override fun onTakePhotoClick() {
                // The dialog is closed first so it is not left on screen when the user comes back.
                photoSelectDialog.dismiss()
                // If permissionsManager is null, nothing happens.
                permissionsManager?.requestPermissions(PERMISSION_CAMERA, cameraPermission, Manifest.permission.CAMERA)
            }

            override fun onChoosePhotoClick() {
                photoSelectDialog.dismiss()
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CHOOSE_PHOTO)
            }
        })
    }

    private val cameraPermission = object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestcode: Int) {
            // The file name is fixed, so each new photo overwrites the last one. The URI is kept
            // in mPhotoUri for cropping after REQUEST_TAKE_PHOTO.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "avatar_photo.jpg")
            mPhotoUri = FileUtil.getUriForFile(this@ActivityPersonalCenter, file)
            // With EXTRA_OUTPUT the camera writes the image to that URI, which is why
            // onActivityResult crops mPhotoUri rather than reading data.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri), REQUEST_TAKE_PHOTO)
        }

        override fun onPermissionsFailure(requestcode: Int) {
            // Without the camera permission the app's settings page is offered.
            DialogUtil.showCommonTipDialog(this@ActivityPersonalCenter, DialogCommonEntity().apply {
                title = getString(R.string.user_personal_camera_permission)
                leftBtnText = getString(R.string.common_string_cancel)
                rightBtnText = getString(R.string.common_text_confirm)
                leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
                rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    vm.starAppSetting(this@ActivityPersonalCenter)
                }
            })
        }
    }

    private val nicknameEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.user_personal_nick_name)
            // Nicknames are limited to 20 characters of input.
            inputMaxLength = 20
            inputHint = getString(R.string.user_personal_set_nick_name)
            inputColor = ContextCompat.getColor(this@ActivityPersonalCenter, R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@ActivityPersonalCenter, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any?) {
                    // A blank nickname is refused and the dialog stays open.
                    val nickname = obj?.toString()?.trim() ?: ""
                    if (nickname.isEmpty()) {
                        playToast(R.string.user_personal_nick_name_empty)
                        return
                    }
                    DialogUtil.dismissDialog()
                    // modifyNicknameResult then triggers getSelfInfo.
                    vm.modifyNikeName(nickname)
                }
            }
        }
    }

    private val logoutEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.common_prompt)
            msg = getString(R.string.user_personal_logout_tip)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                // The cleanup runs in the logoutResult observer once the view model reports back.
                vm.logOut()
            }
        }
    }

    override fun getCenterLayoutId() = R.layout.user_activity_personal_center

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_center_title)
        findViewById<View>(R.id.cl_personal_avatar).setOnClickListener(this)
        findViewById<View>(R.id.cl_personal_nickname).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_account_and_safe).setOnClickListener(this)
        findViewById<View>(R.id.tv_personal_logout).setOnClickListener(this)
    }

    override fun initData() {
        // loginDataResult delivers the user shown when the screen opens.
        vm.getLoginData()
    }

    override fun initLiveData() {
        vm.loginDataResult.observe(this) { showUser(it) }
        vm.refreshSelfInfoLiveData.observe(this) {
            it?.let {
                showUser(it)
                // The mine page shows the same user.
                EventBus.getDefault().post(XgEvent().apply { action = Constant.TAG_FOR_UPDATE_USER_INFO })
            }
        }
        // The cropped picture is saved, then uploaded, then the user is read again.
        vm.saveFileResult.observe(this) { it?.let { path -> vm.modifyAvatar(path) } }
        // Both edits end in getSelfInfo, whose result redraws the screen and posts the update
        // event.
        vm.modifyAvatarResult.observe(this) { it?.let { vm.getSelfInfo() } }
        vm.modifyNicknameResult.observe(this) { it?.let { vm.getSelfInfo() } }
        vm.logoutResult.observe(this) {
            it?.let {
                EventBus.getDefault().post(XgEvent().apply { action = Constant.EVENT_ACTION_FOR_LOGIN_OUT })
                // Open screens are closed through ActivityManager before login is started with no
                // extras.
                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance().startLoginActivity(this, null)
            }
        }
    }

    private fun showUser(user: TSUser?) {
        // A null user leaves the screen as it is.
        user ?: return
        // Glide crops the avatar round, and the default icon shows while loading and when the URL
        // is null or the load fails.
        Glide.with(this).load(user.appUserInfo?.headImgUrl)
            .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.image_personal_avatar))
        // An empty name shows the prompt to set one. The account line prefers the phone and falls
        // back to the email: no phone and email "a@b" shows "a@b".
        findViewById<TextView>(R.id.text_personal_nickname).text =
            if (user.userName.isNullOrEmpty()) getString(R.string.user_personal_set_nick_name) else user.userName
        findViewById<TextView>(R.id.text_personal_account).text = if (!user.phone.isNullOrEmpty()) user.phone else user.email
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.cl_personal_avatar -> photoSelectDialog.show()
            R.id.cl_personal_nickname -> DialogUtil.showCommonInputDialog(this, nicknameEntity)
            R.id.tv_personal_account_and_safe -> startActivity(Intent(this, ActivityAccountAndSafe::class.java))
            R.id.tv_personal_logout -> DialogUtil.showCommonTipDialog(this, logoutEntity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled step at any point ends the avatar flow here.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // The camera result carries no picture, so the URI saved before shooting is cropped.
            REQUEST_TAKE_PHOTO -> vm.crop(this, mPhotoUri)
            // The album returns the picture's content URI in data, and cropImageUri2 crops it.
            REQUEST_CHOOSE_PHOTO -> data?.data?.let { vm.cropImageUri2(this, it) }
            // The bitmap is decoded from the crop's output URI and saved under the user id, or
            // "avatar" when no user is stored; saveFileResult then starts the upload.
            REQUEST_CROP -> vm.mUriTempFile?.let { uri ->
                val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                vm.saveFile(this, BrideDexCore.instance.tsUser?.userId ?: "avatar", bitmap)
            }
        }
    }
}
