package com.bridedex.user.constant

/**
 * 用户相关API地址
 */
object UserUrl {

    // =====================================================================
    // 用户
    // =====================================================================
    /**
     * 手机号登录
     */
    const val ACCOUNT_QUICK_LOGIN_CHECK = "/api/account/quick/login/check"
    /**
     * 用户注册，用户信息保存
     */
    const val ACCOUNT_REGISTER = "/api/account/register"
    /**
     * 修改用户信息
     */
    const val ACCOUNT_ACCOUNT_INFO_EDIT = "/api/account/accountInfo/edit"
    /**
     * 修改头像
     */
    const val ACCOUNT_HEAD_IMG_EDIT = "/api/account/headImg/edit"
    /**
     * 注销账户
     */
    const val ACCOUNT_DELETE = "/api/account/delete"

    /**
     * 扫码登录APP生成token
     */
    const val ACCOUNT_SCAN_LOGIN = "/appLogin/v2/tv_token/generate"
    /**
     * 确认扫码登录
     */
    const val ACCOUNT_SCAN_QR_LOGIN = "/api/account/scanQR/login"
    /**
     * 账号绑定
     */
    const val ACCOUNT_ACCOUNT_NUM_MODIFY = "/api/account/accountNum/modify"
    /**
     * 通过验证码修改密码
     */
    const val ACCOUNT_PASSWORD_MODIFY_BY_CODE = "/api/account/password/modifyByCode"
    /**
     * 找回密码
     */
    const val ACCOUNT_PASSWORD_FETCH = "/api/account/password/fetch"
    /**
     * 修改地址
     */
    const val ACCOUNT_ADDRESS_EDIT = "/api/account/address/edit"
    /**
     * 获取地址信息
     */
    const val ACCOUNT_ADDRESS_GET = "/api/account/address/get"

    /**
     * 获取登录信息
     */
    const val ACCOUNT_THIRD_ACCOUNT_INFO = "/api/account/thirdAccount/info"

    /**
     * 检测第三方账号是否被绑定习
     */
    const val ACCOUNT_THIRD_BIND_ACCOUNT_CHECK = "/api/account/thirdBindAccount/check"

    /**
     * 绑定第三方账号（在登录的时候）
     */
    const val ACCOUNT_THIRD_ACCOUNT_BIND_AFTER_LOGIN = "/api/account/thirdAccount/bindAfterLogin"

    /**
     * 解绑用户信息
     */
    const val ACCOUNT_THIRD_ACCOUNT_UNBIND = "/api/account/thirdAccount/unbind"

    /**
     * 记录最后一次登录时间接口
     */
    const val ACCOUNT_LOGIN_TIME_SAVE = "/api/account/loginTime/save"

    /**
     * 判断用户是否已注销账户
     */
    const val ACCOUNT_IS_DELETE = "/api/account/isDelete"

    // =====================================================================
    // 验证码
    // =====================================================================

    /**
     * 请求验证码
     */
    const val CODE_GET_V2 = "/code/v2/getCode"

    /**
     * 注册后获取验证码
     */
    const val CODE_GET_V3 = "/code/v3/getCode"
    /**
     * 获取滑动验证码
     */
    const val CODE_SLIDE_IMG_GET = "/code/slide/getImg"
    /**
     * 检查滑动验证码
     */
    const val CODE_SLIDE_CODE_CHECK = "/code/slideCode/check"
    /**
     * 校验验证码
     */
    const val CODE_CHECK = "/code/check"
}
