/*
 * Keeps the app's account session and calls the account and domain servers for it. init prepares
 * the environment, the local database, the HTTP layer and the event bus, then loads a cached user
 * from the database. The login methods post credentials and pass the returned token to
 * getLoginCallback. That callback stores the token on tsUser and fetches the profile, which
 * saveLoginData then writes to the database before posting a login event. Domain lookups save
 * service URLs into SPHelper by type. Token refresh and MQTT disconnect events reach this object
 * through onEvent.
 */
package com.bridedex.core

import android.app.Application
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.bridedex.core.api.BaseApi
import com.bridedex.core.callback.GlobalHttpCallback
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.Environment
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.dao.CoreDaoManager
import com.bridedex.core.entity.AppUserInfo
import com.bridedex.core.entity.RegistryAreaInfo
import com.bridedex.core.entity.TSCountry
import com.bridedex.core.entity.TSDomain
import com.bridedex.core.entity.TSToken
import com.bridedex.core.entity.TSUser
import com.bridedex.core.event.TSEvent
import com.bridedex.core.event.TSEventBus
import com.bridedex.core.event.TSEventObserver
import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.interfaces.ITSmartCore
import com.bridedex.core.observer.TSKickObserver
import com.bridedex.core.utils.ITVGsonTypeAdapter
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.SPHelper

class BrideDexCore : BaseApi(), ITSmartCore, TSEventObserver {

    companion object {
        /**
         * Created lazily under a lock and typed as ITSmartCore, so callers only see the interface
         * methods.
         */
        val instance: ITSmartCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexCore()
        }

        /**
         * Builds a new Gson on each call, with the ITVGsonTypeAdapter factory registered.
         */
        fun buildGson(): Gson {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapterFactory(ITVGsonTypeAdapter.FACTORY)
            return gsonBuilder.create()
        }
    }

    /**
     * Set to true only inside saveLoginData and back to false in clearLoginInfo. Loading a cached
     * user in init does not set it, so it stays false after a restart until user info has been
     * fetched again.
     */
    private var isLogged = false
    override var tsUser: TSUser? = null
        private set
    /**
     * Holds the token refresh that is still running. Both of its callbacks set it back to null, so
     * the next tokenRefresh call starts a new request.
     */
    private var tokenRefreshActioning: IHttpAction? = null

    private val tsKickObservers = mutableListOf<TSKickObserver>()
    private val globalHttpCallback = GlobalHttpCallback()

    override fun init(application: Application, environment: Environment, log: Boolean) {
        BrideDexEnvironment.instance.init(application, environment, log)
        CoreDaoManager.instance.init(application)
        // This callback is released again in release.
        BrideDexHttpManager.instance.setHttpGlobalCallback(globalHttpCallback)
        TSEventBus.default.init()
        // Subscribes to the two event types that onEvent handles.
        TSEventBus.default.register("EVENT_TYPE_NOTIFY_TOKEN_REFRESH", this)
        TSEventBus.default.register("EVENT_TYPE_MQTT_DISCONNECT", this)

        // 获取缓存的用户信息
        val userList: MutableList<TSUser>? = CoreDaoManager.instance.daoSession?.callInTx {
            CoreDaoManager.instance.daoSession?.tsUserDao?.queryBuilder()?.build()?.forCurrentThread()?.listLazy()
        }
        // userList is null only when there is no daoSession. An empty table gives a blank TSUser,
        // and otherwise the first stored row is used; saveLoginData keeps at most one row.
        val user: TSUser? = userList?.let {
            if (it.isEmpty()) TSUser() else it[0]
        }
        user?.let {
            // 存在 token 才认为是用户已经登录
            if (!TextUtils.isEmpty(it.tsToken?.token)) {
                // Only a stored non-empty token counts as logged in, so a blank or token-less user
                // posts no login event.
                TSEventBus.default.post(TSEvent("EVENT_TYPE_APP_LOGIN", user))
            }
        }
        // When the table is empty, tsUser becomes a blank TSUser rather than null; needLogin still
        // returns true because there is no refresh token.
        if (userList != null) {
            tsUser = user
        }
    }

    override fun release() {
        CoreDaoManager.instance.release()
        globalHttpCallback.release()
        tsKickObservers.clear()
        TSEventBus.default.release()
    }

    @Synchronized
    override fun subscribeKickObserver(observer: TSKickObserver) {
        // Ignores an observer that is already registered, so each observer is called at most once
        // per kick.
        if (!tsKickObservers.contains(observer)) {
            tsKickObservers.add(observer)
        }
    }

    @Synchronized
    override fun unsubscribeKickObserver(observer: TSKickObserver) {
        tsKickObservers.remove(observer)
    }

    /**
     * Loops over the live list while holding the lock. A responseKick that subscribes or
     * unsubscribes on the same thread changes the list during the loop, which throws
     * ConcurrentModificationException.
     */
    @Synchronized
    override fun notifyKickObserver(message: String?, code: Int) {
        for (observer in tsKickObservers) {
            observer.responseKick(message, code)
        }
    }

    /**
     * The domains are looked up through domainApi. getDomainCallback caches them in SPHelper
     * before the caller's callback runs.
     */
    override fun getDomain(countryId: String, callback: HttpFormatCallback<MutableList<TSDomain>>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["countryId"] = countryId
        return doPost(BrideDexEnvironment.instance.domainApi, "/domain/get",
                requestBody, getDomainCallback(callback))
    }

    override fun getThirdIdDomain(thirdId: String, type: Int,
                                  callback: HttpFormatCallback<MutableList<TSDomain>>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["type"] = type
        requestBody["thirdId"] = thirdId
        return doPost(BrideDexEnvironment.instance.domainApi, "/domain/get/thirdId",
                requestBody, getDomainCallback(callback))
    }

    /**
     * Sends an empty body, and its result is passed on without being cached.
     */
    override fun getCountryList(callback: HttpFormatCallback<MutableList<TSCountry>>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        return doPost(BrideDexEnvironment.instance.domainApi, "/country/list",
                requestBody, callback)
    }

    /**
     * Sends the environment's companyId, and the numeric optType.type value rather than the enum.
     */
    override fun getDomainRegister(accountNum: String, optType: VerificationCodeType,
                                   callback: HttpFormatCallback<MutableList<TSDomain>>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["companyId"] = BrideDexEnvironment.instance.companyId
        requestBody["accountNum"] = accountNum
        requestBody["optType"] = optType.type
        return doPost(BrideDexEnvironment.instance.domainApi, "/domain/register/get",
                requestBody, getDomainCallback(callback))
    }

    /**
     * Works in two steps: the LOGIN domain lookup caches URLs, then tsLogin runs. The returned
     * action belongs to the domain request, not to the later login request. A failed lookup calls
     * callback.onFail, and tsLogin is never reached.
     */
    override fun appLogin(userName: String, password: String, callback: HttpFormatCallback<TSUser>): IHttpAction {
        return getDomainRegister(userName, VerificationCodeType.LOGIN, object : HttpFormatCallback<MutableList<TSDomain>>() {
            override fun onSuccess(action: IHttpAction, data: MutableList<TSDomain>?) {
                tsLogin(userName, password, callback)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        })
    }

    override fun appLogin(userName: String, password: String, requestDomain: Boolean,
                          callback: HttpFormatCallback<TSUser>): IHttpAction {
        // Passing false skips the domain lookup and logs in against whatever userApi currently
        // gives.
        return if (requestDomain) {
            appLogin(userName, password, callback)
        } else {
            tsLogin(userName, password, callback)
        }
    }

    override fun quickLogin(userName: String, code: String, areaCode: String?,
                            callback: HttpFormatCallback<TSUser>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["companyId"] = BrideDexEnvironment.instance.companyId
        requestBody["userName"] = userName
        requestBody["code"] = code
        // The areaCode key is left out of the body when it is null, not sent as null.
        areaCode?.apply {
            requestBody["areaCode"] = this
        }
        // getLoginCallback stores the token and then fetches the profile, so the caller hears
        // success only after the user has been saved.
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/quick/login",
                requestBody, getLoginCallback(callback))
    }

    override fun thirdLoginPasswordBind(userName: String, password: String,
                                        thirdId: String, thirdToken: String, type: Int,
                                        countryId: String, thirdName: String?,
                                        thirdHeadImg: String?, unionId: String?,
                                        callback: HttpFormatCallback<TSUser>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["companyId"] = BrideDexEnvironment.instance.companyId
        requestBody["countryId"] = countryId
        requestBody["userName"] = userName
        // Hashed the same way as in tsLogin, so the server receives an MD5 digest and never the
        // plain password.
        requestBody["password"] = MD5.encryptMD5(password)
        requestBody["type"] = type
        requestBody["thirdId"] = thirdId
        requestBody["thirdToken"] = thirdToken
        thirdName?.apply {
            requestBody["thirdName"] = this
        }
        thirdHeadImg?.apply {
            requestBody["thirdHeadImg"] = this
        }
        unionId?.apply {
            requestBody["unionId"] = this
        }
        // The caller's callback gets the raw response. Nothing in this class stores a token or
        // user from this call.
        return doPost(BrideDexEnvironment.instance.domainApi, "/api/account/thirdBindAccount/loginAndCover/password",
                requestBody, callback)
    }

    override fun thirdLoginCodeBind(userName: String, code: String,
                                    thirdId: String, thirdToken: String, type: Int,
                                    countryId: String, thirdName: String?,
                                    thirdHeadImg: String?, unionId: String?,
                                    callback: HttpFormatCallback<TSUser>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["companyId"] = BrideDexEnvironment.instance.companyId
        requestBody["countryId"] = countryId
        requestBody["userName"] = userName
        requestBody["type"] = type
        requestBody["code"] = code
        requestBody["thirdId"] = thirdId
        requestBody["thirdToken"] = thirdToken
        thirdName?.apply {
            requestBody["thirdName"] = this
        }
        thirdHeadImg?.apply {
            requestBody["thirdHeadImg"] = this
        }
        unionId?.apply {
            requestBody["unionId"] = this
        }
        // Like the password variant, but a verification code replaces the password and the result
        // is not stored here.
        return doPost(BrideDexEnvironment.instance.domainApi, "/api/account/thirdBindAccount/loginAndCover/code",
                requestBody, callback)
    }

    override fun thirdLoginAfterBind(userName: String, code: String,
                                     thirdId: String, thirdToken: String, type: Int,
                                     thirdName: String?,
                                     thirdHeadImg: String?, unionId: String?,
                                     callback: HttpFormatCallback<TSUser>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["companyId"] = BrideDexEnvironment.instance.companyId
        requestBody["userName"] = userName
        requestBody["type"] = type
        requestBody["code"] = code
        requestBody["thirdId"] = thirdId
        requestBody["thirdToken"] = thirdToken
        thirdName?.apply {
            requestBody["thirdName"] = this
        }
        thirdHeadImg?.apply {
            requestBody["thirdHeadImg"] = this
        }
        unionId?.apply {
            requestBody["unionId"] = this
        }
        // Unlike the two bind calls, no countryId is sent; the response goes straight to the
        // caller.
        return doPost(BrideDexEnvironment.instance.domainApi, "/api/account/thirdAccount/loginAfterBind",
                requestBody, callback)
    }

    override fun thirdLogin(thirdId: String, type: Int,
                            thirdName: String, callback: HttpFormatCallback<TSUser>): IHttpAction {
        return tsThirdLogin(thirdId, type, thirdName, callback)
    }

    override fun appLogout(aliTagDeviceId: String?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        aliTagDeviceId?.apply {
            requestBody["aliTagDeviceId"] = this
        }
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/logout",
                requestBody, getLogoutCallback(callback))
    }

    /**
     * Removes duplicate refreshes. A second call made before the first request answers returns the
     * same action and sends nothing new.
     */
    override fun tokenRefresh(): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        var action = tokenRefreshActioning
        if (null == action) {
            action = doPost(BrideDexEnvironment.instance.userApi, "/api/account/token/refresh",
                    null, requestBody, true,
                    object : HttpFormatCallback<TSToken>() {
                        override fun onSuccess(action: IHttpAction, data: TSToken?) {
                            tokenRefreshActioning = null
                            // The new token replaces the old one on the current user. If tsUser is
                            // null, nothing is saved, yet a login event is still posted with a
                            // null user.
                            tsUser?.tsToken = data
                            tsUser?.let { user ->
                                CoreDaoManager.instance.daoSession?.runInTx {
                                    CoreDaoManager.instance.daoSession?.tsUserDao?.insertOrReplace(user)
                                }
                            }
                            TSEventBus.default.post(TSEvent("EVENT_TYPE_APP_LOGIN", tsUser))
                        }

                        override fun onFail(action: IHttpAction, message: String?, code: Int) {
                            tokenRefreshActioning = null
                        }
                    })
            tokenRefreshActioning = action
        }
        return action
    }

    override fun getUserInfo(callback: HttpFormatCallback<TSUser>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/selfInfo/get",
                requestBody, getUserCallback(callback))
    }

    override fun appPushInit(appId: String, deviceId: String,
                             channel: String?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["deviceId"] = deviceId
        requestBody["appId"] = appId
        channel?.apply {
            requestBody["channel"] = channel
        }
        requestBody["appType"] = 0
        return doPost(BrideDexEnvironment.instance.userApi, "/push/app/init",
                requestBody, callback)
    }

    override fun onEvent(event: TSEvent) {
        // Token refresh notices go to tokenRefresh, which merges them into one running request.
        if (event.eventType == "EVENT_TYPE_NOTIFY_TOKEN_REFRESH") {
            tokenRefresh()
        } else if (event.eventType == "EVENT_TYPE_MQTT_DISCONNECT") {
            // MQTT 断开后重新获取用户信息
            getUserInfo(object : HttpFormatCallback<TSUser>() {
                // Left empty because getUserCallback already saves the profile through
                // saveLoginData before these callbacks run.
                override fun onSuccess(action: IHttpAction, data: TSUser?) {
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                }
            })
        }
    }

    /**
     * Checks the refresh token, not the access token. A null user, a null token, or a null or
     * empty refreshToken all return true.
     */
    override fun needLogin(): Boolean {
        val currentRefreshToken = tsUser?.tsToken?.refreshToken
        return currentRefreshToken == null || currentRefreshToken.isEmpty()
    }

    override fun isLogged() = isLogged

    override fun getTSToken(): TSToken? = tsUser?.tsToken

    /**
     * Clears the in-memory user, the login flag and every stored user row, then posts a logout
     * event.
     */
    override fun clearLoginInfo() {
        tsUser = null
        isLogged = false

        CoreDaoManager.instance.daoSession?.runInTx {
            CoreDaoManager.instance.daoSession?.tsUserDao?.deleteAll()
        }

        TSEventBus.default.post(TSEvent("EVENT_TYPE_APP_LOGOUT"))
    }

    /**
     * Merges the server profile into the current tsUser, so any token stored earlier by
     * getLoginCallback is kept. A missing appUserInfo or registryAreaInfo becomes an empty object.
     */
    private fun saveLoginData(userFromNet: TSUser) {
        CoreDaoManager.instance.daoSession?.runInTx {
            isLogged = true
            val user = tsUser ?: TSUser()
            user.userId = userFromNet.userId
            user.userName = userFromNet.userName
            user.phone = userFromNet.phone
            user.email = userFromNet.email
            user.companyId = userFromNet.companyId
            user.country = userFromNet.country
            user.province = userFromNet.province
            user.prefecture = userFromNet.prefecture
            user.city = userFromNet.city
            user.appUserInfo = userFromNet.appUserInfo ?: AppUserInfo()
            user.registryAreaInfo = userFromNet.registryAreaInfo ?: RegistryAreaInfo()
            tsUser = user
            // Deleting before inserting leaves exactly one row, which is the row init reads back
            // as it[0].
            CoreDaoManager.instance.daoSession?.tsUserDao?.deleteAll()
            CoreDaoManager.instance.daoSession?.tsUserDao?.insertOrReplace(tsUser)
            // A profile fetched without a token is saved, but no login event is posted for it.
            if (tsUser?.tsToken?.token != null) {
                TSEventBus.default.post(TSEvent("EVENT_TYPE_APP_LOGIN", tsUser))
            }
        }
    }

    private fun getLoginCallback(callback: HttpFormatCallback<TSUser>): HttpFormatCallback<TSToken> {
        return object : HttpFormatCallback<TSToken>() {
            override fun onSuccess(action: IHttpAction, data: TSToken?) {
                // The token is stored before the profile arrives, so the profile request can use
                // it. Only the token is set on a blank user here.
                val user = tsUser ?: TSUser()
                user.tsToken = data
                tsUser = user
                // 登录成功后，获取用户信息
                getUserInfo(callback)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        }
    }

    private fun getUserCallback(callback: HttpFormatCallback<TSUser>?): HttpFormatCallback<TSUser> {
        return object : HttpFormatCallback<TSUser>() {
            override fun onSuccess(action: IHttpAction, data: TSUser?) {
                // A null body saves a blank TSUser, but the caller still receives the original
                // null data.
                saveLoginData(data ?: TSUser())
                callback?.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback?.onFail(action, message, code)
            }
        }
    }

    private fun getLogoutCallback(callback: HttpFormatCallback<JsonObject>?): HttpFormatCallback<JsonObject> {
        return object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                // Local login data is cleared only after the server accepts the logout; a failed
                // logout keeps it.
                clearLoginInfo()
                callback?.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback?.onFail(action, message, code)
            }
        }
    }

    private fun getDomainCallback(callback: HttpFormatCallback<MutableList<TSDomain>>): HttpFormatCallback<MutableList<TSDomain>> {
        return object : HttpFormatCallback<MutableList<TSDomain>>() {

            override fun onSuccess(action: IHttpAction, data: MutableList<TSDomain>?) {
                // The URLs are cached before the caller's callback runs, so code in that callback
                // already sees the new addresses.
                cacheDomain(data)
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        }
    }

    /**
     * Shared by both appLogin paths; the password is MD5-hashed before sending.
     */
    private fun tsLogin(userName: String, password: String, callback: HttpFormatCallback<TSUser>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["companyId"] = BrideDexEnvironment.instance.companyId
        requestBody["userName"] = userName
        requestBody["password"] = MD5.encryptMD5(password)
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/login",
                requestBody, getLoginCallback(callback))
    }

    private fun tsThirdLogin(thirdId: String, thirdType: Int,
                             thirdName: String, callback: HttpFormatCallback<TSUser>): IHttpAction {
        val requestBody = mutableMapOf<String, Any>()
        requestBody["companyId"] = BrideDexEnvironment.instance.companyId
        requestBody["type"] = thirdType
        requestBody["thirdId"] = thirdId
        requestBody["thirdName"] = thirdName
        // This goes through getLoginCallback, unlike the bind calls, so a success stores the token
        // and loads the profile.
        return doPost(BrideDexEnvironment.instance.userApi, "/api/account/third/login",
                requestBody, getLoginCallback(callback))
    }

    private fun cacheDomain(data: List<TSDomain>?) {
        data?.forEach {
            // Type 0 maps to the user service, 1 to devices, 2 to cloud and 4 to MQTT; every other
            // type is skipped. An entry with a null domain is also skipped. When one type appears
            // twice, the later entry wins; for example, two type 1 entries leave the second one's
            // domain cached.
            when (it.type) {
                0 -> {
                    // 用户服务接口域名缓存
                    it.domain?.apply {
                        SPHelper.instance.setUserUrl(this)
                    }
                }
                1 -> {
                    // 设备接口域名缓存
                    it.domain?.apply {
                        SPHelper.instance.setDeviceUrl(this)
                    }
                }
                2 -> {
                    // 云端服务接口域名缓存
                    it.domain?.apply {
                        SPHelper.instance.setCloudUrl(this)
                    }
                }
                4 -> {
                    // mqtt服务器地址缓存
                    it.domain?.apply {
                        SPHelper.instance.setMqttUrl(this)
                    }
                }
            }
        }
    }
}
