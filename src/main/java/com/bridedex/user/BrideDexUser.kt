/*
 * Gives the app its user-account operations. Each call either hands off to BrideDexCore (login,
 * logout, token refresh, user info, login state) or builds a parameter map and posts it with the
 * inherited doPost to the user API base from BrideDexEnvironment. The calls that edit the account
 * (account number, head image, profile, address) wrap the caller's callback. On success they patch
 * the TSUser read from tsUser, push it to the subscribed observers, and only then forward
 * onSuccess; failures pass through unchanged. The observer list is the only state this class owns,
 * and getInstance hands out one lazily built shared instance.
 */
package com.bridedex.user

import android.content.Context
import com.google.gson.JsonObject
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.api.BaseApi
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSToken
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.UserVerifyUtil
import com.bridedex.user.entity.TSImageCode
import com.bridedex.user.entity.TSThirdBindInfo
import com.bridedex.user.entity.TSThirdInfo
import com.bridedex.user.interfaces.ITSmartUser
import com.bridedex.user.observer.TSUserObserver
import kotlin.LazyThreadSafetyMode

/**
 * Splits user-account work: login and session calls go through BrideDexCore, and the other account
 * endpoints are posted directly to the user API. Local changes are pushed to subscribed
 * TSUserObserver instances.
 */
class BrideDexUser : BaseApi(), ITSmartUser {

    /**
     * Left empty; no member of this class reads a Context.
     */
    override fun init(context: Context) {
    }

    /**
     * Only the observer list is cleared; login state held by BrideDexCore is left as it is.
     */
    override fun release() {
        tsUserObservers.clear()
    }

    /**
     * Observers told about local edits to the user. subscribeUserObserver rejects duplicates, so
     * each observer is held at most once; property initializers run in the constructor, so the
     * list exists before any method is called.
     */
    private val tsUserObservers = mutableListOf<TSUserObserver>()

    override fun appLogin(
        userName: String, password: String, callback: HttpFormatCallback<TSUser>
    ): IHttpAction {
        // The raw password is handed to BrideDexCore; unlike register and the password calls, it is
        // not hashed here.
        return BrideDexCore.instance.appLogin(userName, password, callback)
    }

    /**
     * Sends companyId, the user name and the numeric value of the code type to the v2 code
     * endpoint; the JSON response reaches the callback as is.
     */
    override fun getCode(
        userName: String, type: VerificationCodeType, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["companyId"] = BrideDexEnvironment.instance.companyId
        params["userName"] = userName
        params["type"] = type.type
        return doPost(BrideDexEnvironment.instance.userApi, "/code/v2/getCode", params, callback)
    }

    /**
     * Builds the same three fields as getCode; only the endpoint version differs.
     */
    override fun getCodeV3(
        userName: String, type: VerificationCodeType, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["companyId"] = BrideDexEnvironment.instance.companyId
        params["userName"] = userName
        params["type"] = type.type
        return doPost(BrideDexEnvironment.instance.userApi, "/code/v3/getCode", params, callback)
    }


    /**
     * Same fields as getCode plus the code the user entered.
     */
    override fun checkCode(
        userName: String,
        code: String,
        type: VerificationCodeType,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["companyId"] = BrideDexEnvironment.instance.companyId
        params["userName"] = userName
        params["type"] = type.type
        params["code"] = code
        return doPost(BrideDexEnvironment.instance.userApi, "/code/check", params, callback)
    }


    /**
     * The request has no fields of its own, so the map stays empty; anything else doPost adds is
     * up to BaseApi.
     */
    override fun getImageCode(callback: HttpFormatCallback<TSImageCode>): IHttpAction {
        val params = mutableMapOf<String, Any>()
        return doPost(
            BrideDexEnvironment.instance.userApi, "/code/slide/getImg", params, callback
        )
    }

    /**
     * The slider check sends only this single integer position.
     */
    override fun checkImageCode(
        point: Int, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["point"] = point
        return doPost(
            BrideDexEnvironment.instance.userApi, "/code/slideCode/check", params, callback
        )
    }

    /**
     * Delegated whole to BrideDexCore; areaCode may be null and is passed on unchanged.
     */
    override fun quickLogin(
        userName: String,
        code: String,
        areaCode: String?,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction {
        return BrideDexCore.instance.quickLogin(userName, code, areaCode, callback)
    }


    /**
     * All ten arguments go to BrideDexCore untouched, including the raw password; it is not
     * MD5-hashed here as it is in register.
     */
    override fun thirdLoginPasswordBind(
        userName: String,
        password: String,
        thirdId: String,
        thirdToken: String,
        type: Int,
        countryId: String,
        thirdName: String?,
        thirdHeadImg: String?,
        unionId: String?,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction {
        return BrideDexCore.instance.thirdLoginPasswordBind(
            userName,
            password,
            thirdId,
            thirdToken,
            type,
            countryId,
            thirdName,
            thirdHeadImg,
            unionId,
            callback
        )
    }

    /**
     * Same shape as thirdLoginPasswordBind, with a verification code in place of the password.
     */
    override fun thirdLoginCodeBind(
        userName: String,
        code: String,
        thirdId: String,
        thirdToken: String,
        type: Int,
        countryId: String,
        thirdName: String?,
        thirdHeadImg: String?,
        unionId: String?,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction {
        return BrideDexCore.instance.thirdLoginCodeBind(
            userName,
            code,
            thirdId,
            thirdToken,
            type,
            countryId,
            thirdName,
            thirdHeadImg,
            unionId,
            callback
        )
    }

    /**
     * Unlike the two bind calls above, this one takes no countryId.
     */
    override fun thirdLoginAfterBind(
        userName: String,
        code: String,
        thirdId: String,
        thirdToken: String,
        type: Int,
        thirdName: String?,
        thirdHeadImg: String?,
        unionId: String?,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction {
        return BrideDexCore.instance.thirdLoginAfterBind(
            userName,
            code,
            thirdId,
            thirdToken,
            type,
            thirdName,
            thirdHeadImg,
            unionId,
            callback
        )
    }

    /**
     * thirdName is non-null here, while the bind calls accept a null name.
     */
    override fun thirdLogin(
        thirdId: String,
        type: Int,
        thirdName: String,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction {
        return BrideDexCore.instance.thirdLogin(thirdId, type, thirdName, callback)
    }

    /**
     * Here type is sent as the raw Int it was given, whereas the code calls send
     * VerificationCodeType.type.
     */
    override fun checkThirdBindAccount(
        userName: String,
        thirdId: String,
        type: Int,
        callback: HttpFormatCallback<TSThirdBindInfo>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["companyId"] = BrideDexEnvironment.instance.companyId
        params["userName"] = userName
        params["type"] = type
        params["thirdId"] = thirdId
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/api/account/thirdBindAccount/check",
            params,
            callback
        )
    }

    /**
     * Posts only clientId; the result is typed as TSToken and handed to the callback, and this
     * method does not store it.
     */
    override fun deviceQRLogin(clientId: String, callback: HttpFormatCallback<TSToken>): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["clientId"] = clientId
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/scanQR/login", params, callback)
    }

    override fun appLogout(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // The one-argument overload passes a null device id to the two-argument form.
        return appLogout(null, callback)
    }

    override fun appLogout(
        aliTagDeviceId: String?, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        return BrideDexCore.instance.appLogout(aliTagDeviceId, callback)
    }

    override fun tokenRefresh(): IHttpAction {
        // No callback is taken; the caller sees the outcome only through the returned action.
        return BrideDexCore.instance.tokenRefresh()
    }

    override fun getUserInfo(callback: HttpFormatCallback<TSUser>): IHttpAction {
        // The observers receive the cached user from tsUser, not the response data, and are
        // notified before the caller's onSuccess; with no cached user, only the caller is
        // notified.
        return BrideDexCore.instance.getUserInfo(object : HttpFormatCallback<TSUser>() {
            override fun onSuccess(action: IHttpAction, data: TSUser?) {
                tsUser?.apply {
                    notifyUserObserver(this)
                }
                // data is forwarded even when null, after any observer notification above.
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }

        })
    }

    /**
     * Unlike the code calls, this request carries no companyId.
     */
    override fun modifyAccount(
        userName: String, code: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["userName"] = userName
        params["code"] = code
        // Wraps the caller's callback so the cached user can be updated before the caller hears of
        // success.
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/accountNum/modify", params, object :HttpFormatCallback<JsonObject>(){
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                tsUser?.apply {
                    // The new account name decides which field changes. For example, a string that
                    // passes isEmail goes to email and a mobile number goes to phone. If it is
                    // neither, no field changes, but observers are still notified.
                    if (UserVerifyUtil.isEmail(userName)) {
                        email = userName
                    } else  if (UserVerifyUtil.isMobileNumber(userName)){
                        phone = userName
                    }
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }

        })
    }

    /**
     * Empty body; the answer comes back in the JSON response.
     */
    override fun isAccountDelete(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = mutableMapOf<String, Any>()
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/isDelete", params, callback)
    }

    override fun modifyHeadImage(headImage: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = mutableMapOf<String, Any>()
        params["headImage"] = headImage
        // The stored head image URL comes from the response's "url" field, not from the headImage
        // argument.
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/headImg/edit", params, object :HttpFormatCallback<JsonObject>(){
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                tsUser?.apply {
                    data?.apply {
                        // With no "url" key, or a null appUserInfo, nothing is changed, yet
                        // observers are still called with the unchanged user.
                        if (has("url")) {
                            appUserInfo?.headImgUrl = get("url").asString
                        }
                    }
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        })
    }

    /**
     * 登录后第三方账号绑定 (登录后调用)
     * @param thirdId 第三方的id
     * @param thirdToken 第三方的token
     * @param thirdName 第三方的用户名称
     * @param thirdHeadImg 第三方头像url
     */
    override fun thirdBindAfterLogin(
        thirdId: String,
        type: Int,
        thirdToken: String,
        thirdName: String?,
        thirdHeadImg: String?,
        unionId: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Required fields are always set. Optional ones are added only when non-null, because the
        // map's value type Any cannot hold null, so an absent name, image or unionId is left out
        // of the request.
        val params = mutableMapOf<String, Any>()
        params["type"] = type
        params["thirdId"] = thirdId
        params["thirdToken"] = thirdToken
        thirdName?.apply { params["thirdName"] = this }
        thirdHeadImg?.apply { params["thirdHeadImg"] = this }
        unionId?.apply { params["unionId"] = this }
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/thirdAccount/bindAfterLogin", params, callback)
    }

    /**
     * 找回密码
     */
    override fun fetchPassword(
        userName: String,
        code: String,
        password: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // The password is MD5-hashed before sending, the same as in register and modifyPassword.
        val params = mutableMapOf<String, Any>()
        params["companyId"] = BrideDexEnvironment.instance.companyId
        params["userName"] = userName
        params["password"] = MD5.encryptMD5(password)
        params["code"] = code
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/password/fetch", params, callback)
    }

    /**
     * 获取地址信息
     */
    override fun getAddress(
        province: String,
        city: String,
        prefecture: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // All three region levels are required and sent as given.
        val params = mutableMapOf<String, Any>()
        params["province"] = province
        params["city"] = city
        params["prefecture"] = prefecture
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/address/get", params, callback)
    }

    /**
     * Empty body; the response is parsed as a list with one TSThirdInfo entry per element.
     */
    override fun getThirdAccountInfo(callback: HttpFormatCallback<List<TSThirdInfo>>): IHttpAction {
        val params = mutableMapOf<String, Any>()
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/thirdAccount/info", params, callback)
    }

    override fun editAccountInfo(
        sex: Int?,
        birthday: String?,
        nickName: String?,
        height: Double?,
        weight: Double?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Only non-null arguments are sent. For example, nickName = "Ann" with all else null sends
        // just {nickName: "Ann"}, and on success only the cached userName changes.
        val params = mutableMapOf<String, Any>()
        nickName?.apply { params["nickName"] = nickName }
        sex?.apply { params["sex"] = sex }
        birthday?.apply { params["birthday"] = birthday }
        height?.apply { params["height"] = height }
        weight?.apply { params["weight"] = weight }
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/accountInfo/edit", params, object :HttpFormatCallback<JsonObject>(){
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                tsUser?.apply {
                    // The nickname is stored in the cached user's userName field; the other fields
                    // go to appUserInfo and are skipped if it is null.
                    nickName?.apply { userName = nickName }
                    sex?.apply { appUserInfo?.sex = sex }
                    birthday?.apply { appUserInfo?.birthday = birthday }
                    height?.apply { appUserInfo?.height = height }
                    weight?.apply { appUserInfo?.weight = weight }
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        })
    }

    override fun editAccountInfo(
        address: String?,
        province: String?,
        city: String?,
        prefecture: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Partial update by the same rule as the profile edit: null arguments are neither sent nor
        // applied locally.
        val params = mutableMapOf<String, Any>()
        address?.apply { params["address"] = address }
        province?.apply { params["province"] = province }
        city?.apply { params["city"] = city }
        prefecture?.apply { params["prefecture"] = prefecture }
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/address/edit", params, object :HttpFormatCallback<JsonObject>(){
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                // The label is needed because inside each inner apply, this is the String
                // argument; this@user reaches the TSUser.
                tsUser?.apply user@{
                    // address lives on appUserInfo, while province, city and prefecture are fields
                    // of TSUser itself.
                    address?.apply { appUserInfo?.address = address }
                    province?.apply { this@user.province = province }
                    city?.apply { this@user.city = city }
                    prefecture?.apply { this@user.prefecture = prefecture }
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        })

    }

    override fun unbindThirdAccount(
        type: Int, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>()
        // Only the third-party type is sent; no thirdId is needed to unbind.
        params["type"] = type
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/thirdAccount/unbind", params, callback)
    }

    /**
     * 保存用户登录时间
     */
    override fun saveLoginTime(
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Empty body; the request itself is the signal, so no fields are sent.
        val params = mutableMapOf<String, Any>()
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/loginTime/save", params, callback)
    }

    override fun register(
        code: String,
        userName: String,
        password: String,
        countryId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // The result goes straight to the callback. register does not log in or touch the cached
        // user.
        val params = mutableMapOf<String, Any>()
        params["companyId"] = BrideDexEnvironment.instance.companyId
        params["countryId"] = countryId
        params["userName"] = userName
        // This is the same MD5 utility imported above, named in full here.
        params["password"] = com.bridedex.core.utils.MD5.encryptMD5(password)
        params["code"] = code
        // Joins the platform name and release with no space, so a device on release "13" sends
        // "Android13".
        params["os"] = "Android" + android.os.Build.VERSION.RELEASE
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/register", params, callback)
    }

    override fun accountDelete(
        callback: HttpFormatCallback<String>
    ): IHttpAction {
        // Empty body; the reply is delivered as a plain String, not JSON.
        val params = mutableMapOf<String, Any>()
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/delete", params, callback)
    }

    /**
     * 修改密码
     */
    override fun modifyPassword(
        userName: String,
        code: String,
        password: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Unlike fetchPassword, this request carries no companyId.
        val params = mutableMapOf<String, Any>()
        params["userName"] = userName
        params["password"] = MD5.encryptMD5(password)
        params["code"] = code
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/password/modifyByCode", params, callback)
    }

    override fun checkQuickLogin(
        userName: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Sends companyId and userName only; no code is involved at this step.
        val map = mutableMapOf<String, Any>()
        map["companyId"] = BrideDexEnvironment.instance.companyId
        map["userName"] = userName
        return doPost(
            BrideDexEnvironment.instance.userApi,
            "/api/account/quick/login/check",
            map,
            callback
        )
    }

    /**
     * scan to log in on a TV client
     */
    override fun scanLoginTV(
        clientId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // This endpoint sits under /appLogin/v2 rather than /api/account, unlike the other direct
        // posts.
        val params = mutableMapOf<String, Any>()
        params["clientId"] = clientId
        return doPost(BrideDexEnvironment.instance.userApi, "/appLogin/v2/tv_token/generate", params, callback)
    }

    @Synchronized
    override fun subscribeUserObserver(observer: TSUserObserver) {
        // The contains check, which uses the observer's equals, makes a repeated subscribe a
        // no-op.
        if (!tsUserObservers.contains(observer)) {
            tsUserObservers.add(observer)
        }
    }

    @Synchronized
    override fun unsubscribeUserObserver(observer: TSUserObserver) {
        // remove drops only the first match; because duplicates are rejected, that removes the
        // observer fully.
        tsUserObservers.remove(observer)
    }

    @Synchronized
    override fun notifyUserObserver(data: TSUser) {
        // Callbacks run on the calling thread while this object's lock is held. An observer must
        // not subscribe or unsubscribe from inside responseUser, because changing the list during
        // forEach throws ConcurrentModificationException.
        tsUserObservers.forEach {
            it.responseUser(data)
        }
    }

    override fun needLogin(): Boolean {
        // Answered by BrideDexCore; this class keeps no login state of its own.
        return BrideDexCore.instance.needLogin()
    }

    override fun isLogged(): Boolean {
        return BrideDexCore.instance.isLogged()
    }

    /**
     * Read from BrideDexCore on every access, so it shows whatever user the core currently holds,
     * or null when there is none.
     */
    override val tsUser: TSUser?
        get() = BrideDexCore.instance.tsUser


    companion object {
        /**
         * SYNCHRONIZED mode ensures concurrent first calls still build only one instance.
         */
        private val instanceDelegate =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BrideDexUser() }

        /**
         * Callers get the ITSmartUser interface type, not the concrete class.
         */
        fun getInstance(): ITSmartUser = instanceDelegate.value
    }
}
