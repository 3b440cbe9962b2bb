/*
 * Relative request paths kept as compile-time constants, grouped by domain lookup, account sign-in
 * and session, country list and push setup. Each starts with a slash and carries no host, so a
 * base address has to be put in front before a request can be sent. Account paths sit under /api/
 * while the others do not.
 */
package com.bridedex.core.constant

object CoreUrl {

    // 注册码
    const val DOMAIN_REGISTER_GET = "/domain/register/get"
    // 根据第三方公司id 获取域名
    const val DOMAIN_GET_THIRD_ID = "/domain/get/thirdId"
    // 域名列表
    const val DOMAIN_GET = "/domain/get"

    // 登录
    const val ACCOUNT_LOGIN = "/api/account/login"
    // 验证码登录或免密登录
    const val ACCOUNT_QUICK_LOGIN = "/api/account/quick/login"
    // 第三方登录
    const val ACCOUNT_THIRD_LOGIN = "/api/account/third/login"
    // 第三方账号绑定后登录
    const val ACCOUNT_THIRD_ACCOUNT_LOGIN_AFTER_BIND = "/api/account/thirdAccount/loginAfterBind"
    // 登录并且覆盖密码方式绑定第三方账号
    const val ACCOUNT_THIRD_BIND_ACCOUNT_LOGIN_COVER_PASSWORD = "/api/account/thirdBindAccount/loginAndCover/password"
    // 登录并且覆盖验证码方式绑定第三方账号
    const val ACCOUNT_THIRD_BIND_ACCOUNT_LOGIN_COVER_CODE = "/api/account/thirdBindAccount/loginAndCover/code"
    // 退出登录
    const val ACCOUNT_LOGOUT = "/api/account/logout"
    // 查询自己信息
    const val ACCOUNT_SELF_INFO_GET = "/api/account/selfInfo/get"
    // 刷新访问令牌
    const val ACCOUNT_TOKEN_REFRESH = "/api/account/token/refresh"
    // 国家列表 查询国家号码
    const val COUNTRY_LIST = "/country/list"
    // APP推送初始化
    const val APP_PUSH_INIT = "/push/app/init"

}
