package com.bridedex.core.interfaces

import android.app.Application
import com.google.gson.JsonObject
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.Environment
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSCountry
import com.bridedex.core.entity.TSDomain
import com.bridedex.core.entity.TSToken
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.observer.TSKickObserver

/**
 * TSCore接口
 */
interface ITSmartCore {
    /**
     * 初始化
     *
     * @param application
     */
    fun init(application: Application, environment: Environment, log: Boolean)

    /**
     * 释放资源
     */
    fun release()

    /**
     * 订阅TS用户被踢下线通知观察者
     */
    fun subscribeKickObserver(observer: TSKickObserver)

    /**
     * 取消订阅TS用户被踢下线通知观察者
     */
    fun unsubscribeKickObserver(observer: TSKickObserver)

    /**
     * 是否需要重新登录
     */
    fun needLogin(): Boolean

    /**
     * 清除登录信息
     */
    fun clearLoginInfo()

    /**
     * 获取生成tsToken相关的实体
     * @return TSToken
     */
    fun getTSToken(): TSToken?

    /**
     * 获取生成tsUser相关实体数据
     * @return TSUser
     */
    val tsUser: TSUser?

    fun isLogged(): Boolean

    /**
     * app推送初始化.
     */
    fun appPushInit(
        appId: String,
        deviceId: String,
        channel: String? = null,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * app退出登陆.
     * @param aliTagDeviceId 阿里云tag需要退出登录时设备id
     */
    fun appLogout(
        aliTagDeviceId: String? = null,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 通道账号登陆.
     */
    fun appLogin(
        userName: String,
        password: String,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction

    /**
     * app账号登陆.
     */
    fun appLogin(userName: String, password: String, requestDomain: Boolean, callback: HttpFormatCallback<TSUser>): IHttpAction

    /**
     * app快捷登陆.
     */
    fun quickLogin(
        userName: String,
        code: String,
        areaCode: String?,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction

    /**
     * app第三方登陆.
     */
    fun thirdLogin(
        thirdId: String,
        type: Int,
        thirdName: String,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction

    /**
     * app验证码第三方登录绑定.
     */
    fun thirdLoginCodeBind(
        userName: String,
        code: String,
        thirdId: String,
        thirdToken: String,
        type: Int,
        countryId: String,
        thirdName: String? = null,
        thirdHeadImg: String? = null,
        unionId: String? = null,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction

    /**
     * app密码第三方登录绑定.
     */
    fun thirdLoginPasswordBind(
        userName: String,
        password: String,
        thirdId: String,
        thirdToken: String,
        type: Int,
        countryId: String,
        thirdName: String? = null,
        thirdHeadImg: String? = null,
        unionId: String? = null,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction

    /**
     * 第三方登录
     */
    fun thirdLoginAfterBind(
        userName: String,
        code: String,
        thirdId: String,
        thirdToken: String,
        type: Int,
        thirdName: String? = null,
        thirdHeadImg: String? = null,
        unionId: String? = null,
        callback: HttpFormatCallback<TSUser>
    ): IHttpAction

    /**
     * 获取用户信息.
     */
    fun getUserInfo(callback: HttpFormatCallback<TSUser>): IHttpAction

    /**
     * 刷新token.
     */
    fun tokenRefresh(): IHttpAction


    /**
     * 获取国家列表.
     */
    fun getCountryList(callback: HttpFormatCallback<MutableList<TSCountry>>): IHttpAction

    /**
     * 获取域名列表.
     * @param countryId 国家id
     */
    fun getDomain(
        countryId: String,
        callback: HttpFormatCallback<MutableList<TSDomain>>
    ): IHttpAction

    /**
     * 获取域名列表.
     * @param accountNum 手机号或邮箱
     * @param optType  参考VerificationCodeType
     */
    fun getDomainRegister(
        accountNum: String,
        optType: VerificationCodeType,
        callback: HttpFormatCallback<MutableList<TSDomain>>
    ): IHttpAction

    /**
     * 获取第三方域名列表.
     */
    fun getThirdIdDomain(
        thirdId: String,
        type: Int,
        callback: HttpFormatCallback<MutableList<TSDomain>>
    ): IHttpAction

    /**
     * 通知观察者数据
     *
     * @param message
     * @param code
     */
    fun notifyKickObserver(message: String? = null, code: Int)
}
