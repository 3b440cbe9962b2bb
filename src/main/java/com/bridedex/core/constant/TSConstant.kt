package com.bridedex.core.constant

/**
 *
 * @description : 常量
 *
 */
object TSConstant {

    // 首选项key
    const val SP_URL_DOMAIN = "com.bridedex.core.SP_URL_DOMAIN"
    /**
     * All preference keys share the com.bridedex.core. prefix. Changing a string leaves any value
     * already stored under the old key unread.
     */
    const val SP_URL_CLOUD = "com.bridedex.core.SP_URL_CLOUD"
    const val SP_LANGUAGE = "com.bridedex.core.SP_LANGUAGE"
    const val SP_PHONE_UUID = "com.bridedex.core.SP_PHONE_UUID"
    const val SP_URL_MQTT = "com.bridedex.core.SP_URL_MQTT"
    const val SP_URL_DEVICE = "com.bridedex.core.SP_URL_DEVICE"
    const val SP_URL_USER = "com.bridedex.core.SP_URL_USER"

    // 请求头
    const val HEAD_ACCEPT_LANGUAGE = "Accept-Language" // 语言

    // Retrofit
    // 请求头
    const val HEAD_AUTHORIZATION = "Authorization" // token

    /**
     * Only the header name is defined here. Callers supply the media type value.
     */
    const val HEAD_CONTENT_TYPE = "Content-Type"
    // 商户编号ID
    const val HEAD_COMPANY_ID = "X-Company-Id"

    // 请求头
    // 第三方注册 应用ID
    const val HEAD_APP_PROJECT_ID = "App-Project-Id"

    // 账号
    const val PARAM_UID = "uid"
    // 密码
    const val PARAM_PASSWORD = "password"
    // 类型
    const val PARAM_TYPE = "type"
    // 验证码
    const val PARAM_CODE = "code"
    // DataBaseId
    const val PARAM_ID = "id"
    /**
     * The string, not the constant name, is the key. Changing a value changes the key at every
     * place that uses it.
     */
    const val PARAM_PAGE_NUMBER = "pageNumber"
    const val PARAM_PAGE_SIZE = "pageSize"
    const val PARAM_USER_ID = "userId"
    const val PARAM_OS = "os"
    const val PARAM_ROOM_NAME = "roomName"
    const val PARAM_COMPANY_ID = "companyId"
    const val PARAM_DEVICE_IDS = "deviceIds"
    const val PARAM_IDS = "ids"
    const val PARAM_FAMILY_ID = "familyId"
    const val PARAM_DEVICE_NAME = "deviceName"
    const val PARAM_ROOM_ID = "roomId"
    const val PARAM_PRODUCT_ID = "productId"
    const val PARAM_FAMILY_NAME = "familyName"
    const val PARAM_COUNTRY_ID = "countryId"
    const val PARAM_USER_NAME = "userName"
    const val PARAM_DEVICE_ID = "deviceId"

    // 缓存
    const val FAMILY_ID_CACHE_DEVICE_LIST_ALL = "CACHE_DEVICE_LIST_ALL"       // 自己配网
    /**
     * The own-provisioned and shared device lists need distinct keys, or one cached list would
     * overwrite the other.
     */
    const val FAMILY_ID_CACHE_DEVICE_LIST_SHARE = "CACHE_DEVICE_LIST_SHARE"   // 分享配网

    // EventBus
    // 发送至设备页面处理
    // MQTT 连接丢失
    const val EVENT_TYPE_MQTT_DISCONNECT = "EVENT_TYPE_MQTT_DISCONNECT"
    // 设备属性更新
    const val EVENT_TYPE_DEVICE_ATTRIBUTE_UPDATE_INNER = "EVENT_TYPE_DEVICE_ATTRIBUTE_UPDATE_INNER"
    // 设备在线状态更新
    const val EVENT_TYPE_ONLINE_STATUS_UPDATE_INNER = "EVENT_TYPE_ONLINE_STATUS_UPDATE_INNER"
    // 全部处理
    // token 刷新
    const val EVENT_TYPE_NOTIFY_TOKEN_REFRESH = "EVENT_TYPE_NOTIFY_TOKEN_REFRESH"
    // 登出
    const val EVENT_TYPE_APP_LOGOUT = "EVENT_TYPE_APP_LOGOUT"

    const val DEFAULT = "DEFAULT"
    // 登录成功
    const val EVENT_TYPE_APP_LOGIN = "EVENT_TYPE_APP_LOGIN"

}
