package com.bridedex.other.constant

/**
 * 其他地址
 */
object OtherUrl {

    /**
     * 注册反馈and帮助反馈
     */
    const val FEEDBACK_SAVE_233 = "/bridedex-device-api/feedback/save/2.3.3"

    /**
     * App检查更新
     */
    const val APP_GET_UPGRADE_PACKAGE = "/panel/getUpgradePackage"

    /**
     * 广告列表
     */
    const val ADVERTISING_LIST = "/advertising/list"

    /**
     * 配网帮助获取
     */
    const val SET_NET_HELP_VIEW = "/setnet/help/view"
    /**
     * 配网信息获取
     */
    const val SET_NET_INFO_VIEW = "/setnet/info/view"

    /**
     * 帮助分类与数据-获取用户帮助示教
     */
    const val GUIDE_USER_HELP = "/guide/my/userHelp"

    /**
     * 帮助列表
     */
    const val GUIDE_LIST = "/api/guide/list"

    /**
     * 帮助详情
     */
    const val GUIDE_DETAIL = "/guide/detail"

    /**
     * 协议列表
     */
    const val PROTOCOL_LIST = "/protocol/list"

    /**
     * 协议详情
     */
    const val PROTOCOL_DETAIL = "/protocol/detail"

    /**
     * 系统消息列表
     */
    const val SYSTEM_MESSAGE_LIST = "/systemMessage/list"


    /**
     * 获取未读的系统消息列表
     */
    const val SYSTEM_MESSAGE_UNREAD_LIST = "/systemMessage/unRead/list"

    /**
     * 删除系统消息
     */
    const val SYSTEM_MESSAGE_DELETE = "/systemMessage/delete"

    /**
     * 系统消息全部标记已读
     */
    const val SYSTEM_MESSAGE_ALL_MARK_READ = "/systemMessage/allRead"

    /**
     * 通知开关状态
     */
    const val FAMILY_MESSAGE_SWITCH_GET = "/family/message/switch/get"

    /**
     * 设置通知开关状态
     */
    const val FAMILY_MESSAGE_SWITCH_SET = "/family/message/switch/set"

    /**
     * 获取消息小红点是否显示
     */
    const val SYSTEM_MESSAGE_TOTAL_POINT_IS_SHOW = "/systemMessage/totalPoint/show"


    /**
     * 获取关联到天气的维修点
     */
    const val WEATHER_REPAIR_POINT_CITY_LIST = "/weather/repairPointCity/list"
}
