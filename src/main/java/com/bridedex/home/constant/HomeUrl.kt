package com.bridedex.home.constant

/**
 * @Description 家庭小助手接口
 */
object HomeUrl {
    /**
     * 获取家庭列表
     */
    const val FAMILY_LIST = "/family/list"

    /**
     * 通过邀请码，token分享码，二维码分享码分享加入家庭
     */
    const val FAMILY_INVITE_ACCEPT = "/family/invite/accept"

    /**
     * 创建家庭（家庭名字）
     */
    const val FAMILY_ADD = "/family/addFamily/2.2.1"

    /**
     * 退出家庭
     */
    const val FAMILY_LEAVE = "/family/leave"

    /**
     * 修改家庭名
     */
    const val FAMILY_NAME_EDIT = "/family/editFamilyName"

    /**
     * 创建房间
     */
    const val FAMILY_ADD_ROOM = "/family/addRoom"

    /**
     * 获取房间列表
     */
    const val FAMILY_ROOM_LIST = "/family/roomList"

    /**
     * 修改房间名
     */
    const val FAMILY_EDIT_ROOM_NAME = "/family/editRoomName"

    /**
     * 家庭房间设置（删除时传空）图片
     */
    const val FAMILY_ROOM_SETTING = "/family/room/setting"

    /**
     * 删除家庭房间
     */
    const val FAMILY_ROOM_DELETE = "/family/deleteRoom"

    /**
     * 家庭成员列表
     */
    const val FAMILY_MEMBER_LIST = "/family/memberList"

    /**
     * 修改家庭成员名字
     */
    const val FAMILY_MEMBER_NAME_EDIT = "/family/editMemberName"

    /**
     * 修改家庭成员名字，角色
     */
    const val FAMILY_EDIT_NAME_OR_TYPE = "/family/editNameOrType"

    /**
     * 移除家庭成员
     */
    const val FAMILY_MEMBER_REMOVE = "/family/removeMember"

    /**
     * 邀请账号加入家庭
     */
    const val FAMILY_ACC_MEMBER_ADD = "/family/acc/member/add"

    /**
     * (扫一扫加入) 邀请扫码加入家庭
     */
    const val FAMILY_QR_MEMBER_ADD = "/family/qr/member/add"

    /**
     * 获取家庭二维码内容
     */
    const val FAMILY_QRCODE_CONTENT_GET = "/family/qrCode/content/get"

    /**
     * 获取家庭id
     */
    const val WEATHER_GET_FAMILY_ID = "/weather/get/familyId"

    /**
     * 获取省市列表
     */
    const val WEATHER_CITIES_AND_PROVINCES_LIST = "/weather/citiesAndProvinces/list"

    /**
     * 设置家庭预警地址id
     */
    const val WEATHER_FAMILY_LOCATION_ID_SET = "/weather/family/locationId/set"

    /**
     * 获取家庭预警地址id
     */
    const val WEATHER_FAMILY_LOCATION_GET = "/weather/family/location/get"

    /**
     *  设置家庭GPS位置
     */
    const val WEATHER_FAMILY_LOCATION_SET = "/weather/family/location/set"

    /**
     * 设置家庭用户角色
     */
    const val FAMILY_USER_TYPE_SET = "/family/setUserType"

    /**
     * 家庭消息列表
     */
    const val FAMILY_MESSAGE_LIST = "/family/message/list"

    /**
     * 家庭消息删除
     */
    const val FAMILY_MESSAGE_DELETE = "/api/family/message/delete"

    /**
     * 家庭消息全部标记已读
     */
    const val FAMILY_MESSAGE_ALL_MARK_READED = "family/message/all/readed"

}
