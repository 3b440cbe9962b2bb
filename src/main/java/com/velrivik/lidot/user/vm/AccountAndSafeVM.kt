/*
 * Backs the account and security screen: it fetches linked third-party accounts, deletes the
 * account, and binds or unbinds external login accounts, publishing each server result on a
 * LiveData the screen observes. A bind runs in two stages. First qqLogin or weChatLogin checks the
 * client app, clears any stored platform account and authorizes. Then a completed authorization
 * hands the user info to bindLoginUser, which sends it to the server. Unbinding clears the stored
 * platform account only after the server confirms.
 */
package com.velrivik.lidot.user.vm

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.lidot.user.R
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.user.BrideDexUser
import com.bridedex.user.entity.TSThirdInfo

class AccountAndSafeVM : BaseViewModel() {

    /**
     * Each LiveData is filled by a network callback. bindResult and unbindResult only ever receive
     * true, so a failed request leaves them unchanged.
     */
    var deleteResult = MutableLiveData<String>()
    var thirdAccountResult = MutableLiveData<List<TSThirdInfo>>()
    var unbindResult = MutableLiveData<Boolean>()
    var bindResult = MutableLiveData<Boolean>()

    fun getThirdAccountInfo() {
        showLoading(true)
        BrideDexUser.getInstance().getThirdAccountInfo(object : HttpUICallback<List<TSThirdInfo>>(thirdAccountResult) {})
    }

    fun deleteAccount() {
        showLoading(true)
        BrideDexUser.getInstance().accountDelete(object : HttpUICallback<String>(deleteResult) {})
    }

    fun qqLogin(activity: Activity) {
        // Without a usable client app, the flow stops with a toast and sends no request.
        if (!AuthorizePlatformFactory.getQQPlatform().isClientValid) {
            showToast(activity.getString(R.string.user_third_login_not_install_client_qq))
            return
        }
        AuthorizePlatformFactory.getQQPlatform().removeAccount()
        AuthorizePlatformFactory.getQQPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
            override fun onComplete(userInfo: IUserInfo?) {
                // A null result is ignored, so no bind request is sent.
                userInfo?.let {
                    bindLoginUser(it)
                }
            }

            override fun onError(code: Int, msg: String?) {
                // Code 0 shows no toast; any other code reports a failure. Cancelling is silent.
                if (code != 0) {
                    showToast(activity.getString(R.string.user_third_login_failure))
                }
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Same flow as qqLogin, run against the other authorization platform.
     */
    fun weChatLogin(activity: Activity) {
        if (!AuthorizePlatformFactory.getWeChatPlatform().isClientValid) {
            showToast(activity.getString(R.string.user_third_login_not_install_client_wechat))
            return
        }
        AuthorizePlatformFactory.getWeChatPlatform().removeAccount()
        AuthorizePlatformFactory.getWeChatPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
            override fun onComplete(userInfo: IUserInfo?) {
                userInfo?.let {
                    bindLoginUser(it)
                }
            }

            override fun onError(code: Int, msg: String?) {
                if (code != 0) {
                    showToast(activity.getString(R.string.user_third_login_failure))
                }
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * 登录&绑定第三方账户成功后，调用服务端接口进行绑定
     *
     * @param bean 用户第三方信息
     */
    fun bindLoginUser(bean: IUserInfo) {
        showLoading(true)
        // Any IUserInfo other than QQUserInfo is sent as type 2.
        BrideDexUser.getInstance().thirdBindAfterLogin(thirdId = bean.openId,
            // 1 = QQ, 2 = WeChat
            type = if (bean is QQUserInfo) 1 else 2,
            thirdToken = bean.token,
            thirdName = bean.nickname,
            thirdHeadImg = bean.headImage,
            unionId = bean.unionId,
            callback = object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    // True is posted only after the base callback has handled the response.
                    // postValue lets this run off the main thread.
                    bindResult.postValue(true)
                }
            })
    }

    /**
     * Unbinds by the server-side type. On success it posts true, then clears the local account for
     * types 1 and 2; any other type only posts.
     */
    fun unbindThirdAccount(mThirdUserInfo: TSThirdInfo) {
        showLoading(true)
        BrideDexUser.getInstance().unbindThirdAccount(mThirdUserInfo.type, object : HttpUICallback<JsonObject>() {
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
