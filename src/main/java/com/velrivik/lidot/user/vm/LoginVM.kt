/*
 * Backs the login screen. It checks that account and password are filled in, logs in with a
 * password or through QQ or WeChat authorization, loads protocol lists and resolves domains for a
 * country. Password login and domainGet each chain two requests: a BrideDexUser or BrideDexCore
 * call, then BrideDexLight.getDomain. Each posts to its LiveData only after the second request
 * succeeds. Third-party login first authorizes with the platform client, then passes the returned
 * IUserInfo to thirdAccountLogin. That step either logs the user in or, for one error code, posts
 * the account info to thirdPartyLoginResult.
 */
package com.velrivik.lidot.user.vm

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.lidot.user.R
import com.velrivik.tsmartlightlib.BrideDexLight
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSDomain
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSProtocol
import com.bridedex.user.BrideDexUser

/**
 * 描述：登录VM
 */
class LoginVM : SmsCodeViewModel() {

    /**
     * 登录监听
     */
    var loginLiveData = MutableLiveData<TSUser>()


    /**
     * 是否可以登录
     */
    val canLogin = MutableLiveData<Boolean>()

    /**
     * 第三方登录回调
     */
    val thirdPartyLoginResult = MutableLiveData<IUserInfo>()

    /**
     * 用户协议
     */
    val userProtocolLiveData = MutableLiveData<List<TSProtocol>>()

    /**
     * 隐私政策
     */
    val privacyPolicyLiveData = MutableLiveData<List<TSProtocol>>()

    /**
     * 域名获取
     */
    val domainGetLiveData = MutableLiveData<MutableList<TSDomain>>()


    /**
     * 检查是否可以登录
     *
     * @param account  账号
     * @param password 密码
     */
    fun checkCanLogin(account: String, password: String) {
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        // Both fields are non-empty once the checks above pass, so only true is posted. An empty
        // field shows a toast and leaves canLogin unchanged.
        val canLogin = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
        this.canLogin.postValue(canLogin)

    }


    /**
     * 登录
     *
     * @param account  账户
     * @param password 密码
     */
    fun login(account: String, password: String) {
        showLoading(true)
        BrideDexUser.getInstance().appLogin(account, password, object : HttpUICallback<TSUser>() {
            override fun onSuccess(action: IHttpAction, tsUser: TSUser?) {
                // The user's country selects the domain through BrideDexLight. The user reaches
                // loginLiveData only after that second request succeeds, and a null user posts
                // nothing.
                tsUser?.let { user ->
                    BrideDexLight.getInstance().getDomain(user.country, object : HttpUICallback<String>() {
                        override fun onSuccess(action: IHttpAction, data: String?) {
                            super.onSuccess(action, data)
                            loginLiveData.postValue(tsUser)
                        }
                    })
                }
            }
        })
    }

    /**
     * QQ登录
     *
     * @param activity 上下文
     */
    fun qqLogin(activity: Activity) {
        // Authorization is only attempted when the QQ client is valid; otherwise a toast names the
        // missing client.
        if (!AuthorizePlatformFactory.getQQPlatform().isClientValid()) {
            showToast(activity.getString(R.string.user_third_login_not_install_client_qq))
        } else {
            AuthorizePlatformFactory.getQQPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
                override fun onComplete(userInfo: IUserInfo?) {
                    // 去登录
                    userInfo?.let { thirdAccountLogin(it) }
                }

                override fun onError(errorCode: Int, msg: String?) {
                    // An errorCode of 0 shows no toast, and a cancel does nothing at all.
                    if (errorCode != 0) {
                        showToast(activity.getString(R.string.user_third_login_failure))
                    }
                }

                override fun onCancel() {

                }
            })
        }
    }


    /**
     * 微信登录
     *
     * @param activity 上下文
     */
    fun weChatLogin(activity: Activity) {
        // Follows the same flow as qqLogin, using the WeChat platform.
        if (!AuthorizePlatformFactory.getWeChatPlatform().isClientValid()) {
            showToast(activity.getString(R.string.user_third_login_not_install_client_wechat))
        } else {
            AuthorizePlatformFactory.getWeChatPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
                override fun onComplete(userInfo: IUserInfo?) {
                    // 去登录
                    userInfo?.let { thirdAccountLogin(it) }
                }

                override fun onError(errorCode: Int, msg: String?) {
                    if (errorCode != 0) {
                        showToast(activity.getString(R.string.user_third_login_failure))
                    }
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * 第三方账号登录
     *
     * @param bean 第三方账号信息
     */
    private fun thirdAccountLogin(bean: IUserInfo) {
        showLoading(true)
        // The platform type sent is 1 for a QQUserInfo and 2 for any other IUserInfo, such as the
        // one from WeChat. The callback is bound to loginLiveData.
        BrideDexUser.getInstance().thirdLogin(bean.openId, if (bean is QQUserInfo) 1 else 2, bean.nickname, object : HttpUICallback<TSUser>(loginLiveData) {
            // For the one checked code, loading is hidden and the third-party info is posted to
            // thirdPartyLoginResult in place of the base failure handling. Any other code goes to
            // super.onFail.
            override fun onFail(action: IHttpAction, message: String?, errorCode: Int) {
                // 没有账号去添加手机号
                if (errorCode == 200131) {
                    showLoading(false)
                    thirdPartyLoginResult.postValue(bean)
                } else {
                    super.onFail(action, message, errorCode)
                }
            }
        })
    }

    /** 获取用户协议 */
    fun getUserProtocol() {
        showLoading(true)
        // Both protocol methods make the same protocolList call and differ only in which LiveData
        // the callback is bound to.
        BrideDexOther.getInstance().protocolList(object : HttpUICallback<List<TSProtocol>>(userProtocolLiveData) {})
    }

    /** 获取隐私政策 */
    fun getPrivacyPolicy() {
        showLoading(true)
        BrideDexOther.getInstance().protocolList(object : HttpUICallback<List<TSProtocol>>(privacyPolicyLiveData) {})
    }

    /**
     * 关联获取域名
     */
    fun domainGet(countryId: String) {
        showLoading(true)
        // The list from this first request is kept, and BrideDexLight.getDomain is then called
        // with the same countryId. domainGetLiveData receives that first list only after the
        // second request succeeds, and the String returned by the second request is not posted.
        BrideDexCore.instance.getDomain(countryId, object : HttpUICallback<MutableList<TSDomain>>() {
            override fun onSuccess(action: IHttpAction, tsDomains: MutableList<TSDomain>?) {
                super.onSuccess(action, tsDomains)
                BrideDexLight.getInstance().getDomain(countryId, object : HttpUICallback<String>() {
                    override fun onSuccess(action: IHttpAction, data: String?) {
                        super.onSuccess(action, data)
                        domainGetLiveData.postValue(tsDomains)
                    }
                })
            }
        })
    }
}
