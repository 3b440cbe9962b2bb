/*
 * ViewModel for a personal-center screen that sends profile edits, logout, account deletion and
 * third-party account queries to the BrideDexUser singleton, each with a callback built around one
 * of the LiveData fields the UI observes. The avatar path starts with crop or cropImageUri2. Each
 * launches a system crop activity that writes into a fixed file whose Uri is kept in mUriTempFile.
 * modifyAvatar then decodes an image file, Base64-encodes it and uploads it. weChatLogin
 * authorizes against the third-party platform and hands the result to bindLoginUser.
 * unbindThirdAccount clears the local platform account only after the server reports success.
 */
package com.velrivik.lidot.user.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings

import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.FileUtil
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.utils.MiPictureHelper
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.push.BrideDexPush
import com.bridedex.user.BrideDexUser
import com.bridedex.user.entity.TSThirdInfo

import java.io.File


class PersonalCenterVM : BaseViewModel() {
    /**
     * Most request methods below pass exactly one of these fields to their HttpUICallback.
     * saveFileResult goes to FileUtil.save, and bindResult and unbindResult are set to true by
     * hand in onSuccess overrides.
     */
    val modifyAvatarResult = MutableLiveData<JsonObject>()
    val modifyNicknameResult = MutableLiveData<JsonObject>()
    val refreshSelfInfoLiveData = MutableLiveData<TSUser>()
    var saveFileResult = MutableLiveData<String>()
    var logoutResult = MutableLiveData<JsonObject>()
    /**
     * This field is private and can be changed only through getLoginData; observers read it
     * through loginDataResult.
     */
    private val loginDataLiveData = MutableLiveData<TSUser>()
    var deleteResult = MutableLiveData<String>()
    var thirdAccountResult = MutableLiveData<List<TSThirdInfo>>()
    var unbindResult = MutableLiveData<Boolean>()
    var bindResult = MutableLiveData<Boolean>()
    /**
     * Each call to crop or cropImageUri2 replaces this value, and it stays null until one of them
     * runs.
     */
    var mUriTempFile: Uri? = null

    val loginDataResult: LiveData<TSUser> get() = loginDataLiveData
    /**
     * If the file is missing, cannot be decoded, or cannot be encoded to Base64, no request is
     * sent.
     */
    fun modifyAvatar(imgPath: String) {
        showLoading(true)
        val file = File(imgPath)
        if (file.exists()) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            if (bitmap != null) {
                val picBase64 = BaseUtil.bitmapToBase64(bitmap)
                if (picBase64 != null) {
                    BrideDexUser.getInstance().modifyHeadImage(
                        picBase64,
                        object : HttpUICallback<JsonObject>(modifyAvatarResult) {})
                }
            }
        }
    }

    /**
     * Only the third argument carries a value; the other four are passed as null.
     */
    fun modifyNikeName(nickname: String) {
        showLoading(true)
        BrideDexUser.getInstance().editAccountInfo(null, null, nickname, null,
            null, object : HttpUICallback<JsonObject>(modifyNicknameResult) {})
    }

    fun getSelfInfo() {
        //刷新用户信息
        BrideDexUser.getInstance()
            .getUserInfo(object : HttpUICallback<TSUser>(refreshSelfInfoLiveData) {})
    }

    /**
     * This reads the user cached in BrideDexUser synchronously without a network call. Because it
     * assigns value, it must run on the main thread.
     */
    fun getLoginData() {
        loginDataLiveData.value = BrideDexUser.getInstance().tsUser as TSUser
    }

    /**
     * The push SDK's device id is sent with the logout request.
     */
    fun logOut() {
        showLoading(true)
        BrideDexUser.getInstance().appLogout(
            BrideDexPush.instance.getDeviceId(),
            object : HttpUICallback<JsonObject>(logoutResult) {})
    }

    //裁剪照片
    fun crop(activity: Activity, uri: Uri?) {
        // This asks for a square 1:1 crop scaled to 250 by 250.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("crop", "true") // 发送裁剪信号
        intent.putExtra("aspectX", 1) // X方向上的比例
        intent.putExtra("aspectY", 1) // Y方向上的比例
        intent.putExtra("outputX", 250) // 裁剪区的宽
        intent.putExtra("outputY", 250) // 裁剪区的高
        // The putExtra for the same key further down replaces this string.
        intent.putExtra("outputFormat", "JPEG") // 图片输出格式
        intent.putExtra("noFaceDetection", true) // 取消人脸识别功能
        // The output file is created before the crop starts, and its Uri is stored so the result
        // handler can read the cropped image from it.
        mUriTempFile = getFileUri(activity)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTempFile)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // The crop result comes back through the activity's onActivityResult with request code 3.
        activity.startActivityForResult(intent, 3)
    }

    /**
     * This works like crop but outputs 150 by 150 and can wrap the source Uri for API 24 and
     * above.
     */
    fun cropImageUri2(activity: Activity, uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        var finalUri: Uri = uri
        // From API 24 the source is re-wrapped as a FileProvider content Uri with authority
        // "<package>.fileprovider". If MiPictureHelper cannot resolve a file path for the Uri,
        // nothing is cropped. The grant flags are added only on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            finalUri = FileProvider.getUriForFile(
                activity, activity.packageName + ".fileprovider", File(
                    MiPictureHelper.getPath(activity, uri) ?: return
                )
            )
        }
        intent.setDataAndType(
            finalUri,
            "image/*"
        )
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 150)
        intent.putExtra("outputY", 150)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        mUriTempFile = getFileUri(activity)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTempFile)
        activity.startActivityForResult(intent, 3)
    }


    /**
     * A null bitmap is ignored, and saveFileResult is left unchanged.
     */
    fun saveFile(
        context: Context,
        fileName: String,
        bitmap: Bitmap?
    ) {
        //保存在本地的文件名
        if (bitmap != null) {
            FileUtil.save(context, fileName, bitmap, saveFileResult)
        }
    }

    // 创建裁剪输出文件并返回其 Uri
    private fun getFileUri(context: Activity): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above the shared public Pictures directory is used, and
            // FileUtil.getUriForFile builds the Uri.
            val s = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
            val fileDir = File(s)
            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }
            val file = File(s, "litdot.jpg")
            if (!file.isFile) {
                file.createNewFile()
            }
            uri = FileUtil.getUriForFile(context, file)
        } else {
            // Below API 24 the app-specific external Pictures directory is used with a plain file
            // Uri. If getExternalFilesDir returns null, the !! on the next line throws a
            // NullPointerException.
            val file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val fileDir = File(file!!.absolutePath)
            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }
            val file2 = File(file.absolutePath, "litdot.jpg")
            if (!file2.isFile) {
                file2.createNewFile()
            }
            uri = Uri.fromFile(file2)
        }
        return uri
    }

    /**
     *  跳转应用权限设置页面
     */
    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package scheme Uri makes the settings screen open this app's detail page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    fun getThirdAccountInfo() {
        showLoading(true)
        BrideDexUser.getInstance().getThirdAccountInfo(
            object : HttpUICallback<List<TSThirdInfo>>(thirdAccountResult) {})
    }

    fun deleteAccount() {
        showLoading(true)
        BrideDexUser.getInstance()
            .accountDelete(object : HttpUICallback<String>(deleteResult) {})
    }

    fun weChatLogin(
        activity: Activity
    ) {
        // If isClientValid is false, only a toast is shown and no authorization starts.
        if (!AuthorizePlatformFactory.getWeChatPlatform().isClientValid) {
            showToast(activity.getString(R.string.user_third_login_not_install_client_wechat))
        } else {
            // Any account already stored on the platform is removed before authorizing again.
            AuthorizePlatformFactory.getWeChatPlatform().removeAccount()
            AuthorizePlatformFactory.getWeChatPlatform().doAuthorize(
                activity,
                object : IAuthorizeLoginCallback {
                    override fun onComplete(userInfo: IUserInfo?) {
                        if (userInfo != null) {
                            bindLoginUser(userInfo)
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        // An error with code 0 shows no toast, and cancelling does nothing.
                        if (code != 0) {
                            showToast(activity.getString(R.string.user_third_login_failure))
                        }
                    }

                    override fun onCancel() {

                    }
                })
        }
    }

    fun bindLoginUser(
        bean: IUserInfo
    ) {
        showLoading(true)
        // The platform type is 1 for QQUserInfo and 2 for any other user info. These values match
        // the ones unbindThirdAccount checks, so a QQ bind is later unbound as type 1.
        BrideDexUser.getInstance()
            .thirdBindAfterLogin(bean.openId, if (bean is QQUserInfo) 1 else 2,
                bean.token,
                bean.nickname,
                bean.headImage,
                bean.unionId, object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        super.onSuccess(action, data)
                        // postValue can be called off the main thread, and the value is delivered
                        // to observers on it.
                        bindResult.postValue(true)
                    }
                })
    }

    fun unbindThirdAccount(
        mThirdUserInfo: TSThirdInfo
    ) {
        showLoading(true)
        // On success, type 1 clears the QQ platform account and type 2 clears the one from
        // getWeChatPlatform. Any other type clears nothing locally.
        BrideDexUser.getInstance().unbindThirdAccount(mThirdUserInfo.type,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    unbindResult.postValue(true)
                    if (mThirdUserInfo.type == 1) {
                        AuthorizePlatformFactory.getQQPlatform().removeAccount()
                    } else if (mThirdUserInfo.type == 2) {
                        AuthorizePlatformFactory.getWeChatPlatform().removeAccount()
                    }
                }
            })
    }
}
