package com.bridedex.user.interfaces

import android.content.Context

import com.google.gson.JsonObject
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSToken
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.user.entity.TSImageCode
import com.bridedex.user.entity.TSThirdBindInfo
import com.bridedex.user.entity.TSThirdInfo
import com.bridedex.user.observer.TSUserObserver

/**
 * 用户模块接口
 */
interface ITSmartUser {
    /**
     * 初始化 User 模块
     *
     * @param context Application Context
     */
    fun init(context: Context)

    /**
     * 释放接口
     */
    fun release()

    /**
     * 是否已经登录
     */
    fun isLogged(): Boolean

    /**
     * 获取登录用户实体类
     */
    val tsUser: TSUser?

    /**
     * 是否需要登录
     */
    fun needLogin(): Boolean

    /**
     * 获取滑动验证码
     *
     * @param callback 回调
     */
    fun getImageCode(callback: HttpFormatCallback<TSImageCode>): IHttpAction

    /**
     * 检查滑动验证码
     *
     * @param point 检查点数
     * @param callback 回调
     */
    fun checkImageCode(point: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 校验验证码
     *
     * @param code 验证码
     * @param type 验证类型
     * @param userName 账号(邮箱)/手机号
     * @param callback 回调
     */
    fun checkCode(userName: String, code: String, type: VerificationCodeType, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 请求验证码
     *
     * @param userName 邮箱/手机号
     * @param type 验证码类型
     * @param callback 回调
     */
    fun getCode(userName: String, type: VerificationCodeType, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 注册后获取验证码校验
     *
     * @param userName 邮箱/手机号
     * @param type 验证码类型
     * @param callback 回调
     */
    fun getCodeV3(userName: String, type: VerificationCodeType, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 用户注册，用户信息保存
     *
     * @param code 验证码
     * @param userName 账号名称【邮箱/手机号】
     * @param password 密码
     * @param countryId 国家Id
     * @param callback 回调
     */
    fun register(code: String, userName: String, password: String, countryId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 加载用户信息
     *
     * @param callback 回调
     */
    fun getUserInfo(callback: HttpFormatCallback<TSUser>): IHttpAction

    /**
     * 修改用户信息（性别、出生日期、昵称、身高、体重）
     *
     * @param sex 性别
     * @param birthday 出生日期
     * @param nickName 昵称
     * @param height 身高
     * @param weight 体重
     * @param callback 回调
     */
    fun editAccountInfo(sex: Int? = null,
                        birthday: String? = null,
                        nickName: String? = null,
                        height: Double? = null,
                        weight: Double? = null,
                        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 修改用户地址信息（省份、市县、区）
     *
     * @param address 地址
     * @param province 省份
     * @param city 市县
     * @param prefecture 区
     * @param callback 回调
     */
    fun editAccountInfo(address: String? = null,
                        province: String? = null,
                        city: String? = null,
                        prefecture: String? = null,
                        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 修改用户头像
     *
     * @param headImage 头像地址
     * @param callback 回调
     */
    fun modifyHeadImage(headImage: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * App登出
     *
     * @param callback 回调
     */
    fun appLogout(callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * App登出
     *
     * @param aliTagDeviceId 设备id
     * @param callback 回调
     */
    fun appLogout(aliTagDeviceId: String? = null, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 注销账户
     *
     * @param callback 回调
     */
    fun accountDelete(callback: HttpFormatCallback<String>): IHttpAction

    /**
     * 扫码登录APP生成token
     *
     * @param clientId tvClientID用于唯一标识请求
     * @param callback 回调
     */
    fun scanLoginTV(clientId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 确认扫码登录
     *
     * @param clientId 用户账户ID
     * @param callback 回调
     */
    fun deviceQRLogin(clientId: String, callback: HttpFormatCallback<TSToken>): IHttpAction

    /**
     * 账号绑定
     *
     * @param userName 邮箱/手机号
     * @param code 验证码
     * @param callback 回调
     */
    fun modifyAccount(userName: String, code: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 通过验证码修改密码
     *
     * @param userName 邮箱/手机号
     * @param code 验证码
     * @param password 新密码
     * @param callback 回调
     */
    fun modifyPassword(userName: String, code: String, password: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 找回密码
     *
     * @param password 新密码
     * @param code 验证码
     * @param userName 邮箱/手机号
     * @param callback 回调
     */
    fun fetchPassword(userName: String, code: String, password: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 获取地址信息
     *
     * @param province 省份Id
     * @param city 市县Id
     * @param prefecture 区Id
     * @param callback 回调
     */
    fun getAddress(province: String, city: String, prefecture: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 手机号登录
     *
     * @param userName 登录账号
     * @param code 验证码
     * @param areaCode 手机区号
     * @param callback 回调
     */
    fun quickLogin(userName: String, code: String, areaCode: String? = null, callback: HttpFormatCallback<TSUser>): IHttpAction

    /**
     * app账号登录
     *
     * @param userName 登录账号
     * @param password 密码
     * @param callback 回调
     */
    fun appLogin(userName: String, password: String, callback: HttpFormatCallback<TSUser>): IHttpAction

    /**
     * 第三方登录
     *
     * @param thirdId 第三方Id
     * @param type 第三方登录类型
     * @param thirdName 第三方登录昵称
     * @param callback 回调
     */
    fun thirdLogin(thirdId: String, type: Int, thirdName: String, callback: HttpFormatCallback<TSUser>): IHttpAction

    /**
     * 第三方登录后绑定手机号
     *
     * @param userName 登录账号
     * @param code 验证码
     * @param thirdId 第三方登录账号Id
     * @param thirdToken 第三方登录完成后获得的access
     * @param type 第三方登录类型
     * @param callback 回调
     */
    fun thirdLoginCodeBind(userName: String,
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
     * 第三方登录后绑定手机号
     *
     * @param userName 登录账号
     * @param password 登录密码
     * @param thirdId 第三方登录账号Id
     * @param thirdToken 第三方登录完成后获得的access
     * @param type 第三方登录类型
     * @param callback 回调
     */
    fun thirdLoginPasswordBind(userName: String,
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
     * 第三方登录账号绑定原有账号
     *
     * @param userName 登录账号
     * @param code 验证码
     * @param thirdId 第三方登录账号Id
     * @param thirdToken 第三方登录完成后获得的access
     * @param type 第三方登录类型
     * @param callback 回调
     */
    fun thirdLoginAfterBind(userName: String,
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
     * 检测第三方账号是否被绑定习
     *
     * @param userName 登录账号
     * @param thirdId 第三方Id
     * @param type 第三方登录类型
     * @param callback 回调
     */
    fun checkThirdBindAccount(userName: String, thirdId: String, type: Int, callback: HttpFormatCallback<TSThirdBindInfo>): IHttpAction

    /**
     * 绑定第三方账号（在登录的时候）
     *
     * @param thirdId 第三方Id
     * @param type 第三方登录类型
     * @param thirdHeadImg 第三方头像地址
     * @param thirdName 第三方昵称
     * @param unionId 当第三方平台为微信时需要传该参数用以统一账号
     * @param thirdToken 第三方登录token
     * @param callback 回调
     */
    fun thirdBindAfterLogin(thirdId: String,
                            type: Int,
                            thirdToken: String,
                            thirdName: String? = null,
                            thirdHeadImg: String? = null,
                            unionId: String? = null,
                            callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 解绑第三方账号
     *
     * @param type 第三方登录类型
     * @param callback 回调
     */
    fun unbindThirdAccount(type: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 获取登录信息
     *
     * @param callback 回调
     */
    fun getThirdAccountInfo(callback: HttpFormatCallback<List<TSThirdInfo>>): IHttpAction

    /**
     * 快速登录检测用户是否已经登录
     *
     * @param userName 登录账号
     * @param callback 回调
     */
    fun checkQuickLogin(userName: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * Mobile 记录最后一次登录时间接口
     *
     * @param callback 回调
     */
    fun saveLoginTime(callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 判断用户是否已注销账户
     *
     * @param callback 回调
     */
    fun isAccountDelete(callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 更新 Token
     */
    fun tokenRefresh(): IHttpAction

    /**
     * 通知观察者
     */
    fun notifyUserObserver(data: TSUser)

    /**
     * 订阅观察者
     */
    fun subscribeUserObserver(observer: TSUserObserver)

    /**
     * 取消订阅
     */
    fun unsubscribeUserObserver(observer: TSUserObserver)
}
