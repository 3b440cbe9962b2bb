package com.bridedex.device.constant

/**
 * Relative request paths, not full URLs. The HTTP verb in each comment is only a note, since
 * nothing here enforces it. Because these are const val, Kotlin copies each value into every
 * caller when it compiles, so callers must be rebuilt after a path changes. Suffixes such as
 * "/2.2.1" and "/2.0" are part of the path string itself. GATEWAY_GET_LIST holds the same string
 * as DEVICE_GATEWAY_DEVICE_LIST. GATEWAY_GET_SUB_DEVICE_LIST holds the same string as
 * DEVICE_SUB_DEVICE_LIST. If one of these paths moves, both constants have to be edited together.
 * Some paths start with "/api/" and others do not, so copy each value exactly when adding or
 * moving an endpoint.
 */
object DeviceUrl{

    /** GET/设备 全部设备列表 */
    const val DEVICE_ALL = "/api/device/all"

    /** GET/设备 全部共享设备列表 */
    const val DEVICE_SHARE_DEVICE_LIST = "api/device/shareDevice/list"

    /** GET/设备 子设备列表 */
    const val DEVICE_SUB_DEVICE_LIST = "/api/device/subDevice/list"

    /** PUT/设备 上传wifi名 */
    const val DEVICE_UPLOAD_WIFI_NAME = "/api/device/wifiName/upload"

    /** GET/设备 网关设备列表 */
    const val DEVICE_GATEWAY_DEVICE_LIST = "/api/device/gatewayDevices/list"

    /** GET/设备 设备详情 */
    const val DEVICE_DETAIL = "/api/device/detail"

    /** GET/设备 设备数据点列表 */
    const val DEVICE_DATA_POINT_LIST = "/api/device/dataPoint/list"

    /** GET/设备 设备数据点详情 */
    const val DEVICE_DATA_POINT_DETAIL = "/api/device/dataPoint/detail"

    /** PUT/设备 修改设备昵称 */
    const val DEVICE_NAME_MODIFY = "/device/name/modify"

    /** POST/设备 添加共享账号 */
    const val DEVICE_SHARE = "/device/share"

    /** GET/设备 共享账号列表 */
    const val DEVICE_SHARE_USER_LIST = "/device/shareUser/list"

    /** POST/设备 删除共享账号 管理员 */
    const val DEVICE_SHARE_ADMIN_REMOVE = "/device/share/admin/remove"

    /** POST/设备 删除共享账号 被共享者 */
    const val DEVICE_SHARE_SELF_REMOVE = "/device/share/self/remove"

    /** PUT/设备 设备共享排序 */
    const val DEVICE_SHARE_SORT = "/device/share/sort"

    /** GET/设备 产品大分类列表 */
    const val DEVICE_UNITED_PRODUCT_CATEGORY_LIST = "/device/unitedProductCatalog/list"

    /** GET/设备 所有设备分类 */
    const val PRODUCT_ALLCLASSIFY_LIST = "/product/allClassify/list"

    /** GET/设备 家庭设备列表 */
    const val FAMILY_DEVICE_LIST = "/api/family/device/list"

    /** PUT/设备 绑定设备 */
    const val FAMILY_DEVICE_BIND = "/api/family/device/bind"

    /** POST/设备 绑定设备 */
    const val FAMILY_DEVICE_BIND_V2 = "/family/device/bind/v2"

    /** POST/设备 设备移动至新房间 */
    const val FAMILY_DEVICE_NEW_ROOM_MOVE = "/family/device/moveToNewRoom"

    /** PUT/设备 解绑设备 */
    const val FAMILY_DEVICE_UNBIND = "/api/family/device/unbind"

    /** PUT/设备 添加房间设备 */
    const val FAMILY_ROOM_DEVICE_ADD = "/api/family/room/device/add"

    /** PUT/设备 移除房间设备 */
    const val FAMILY_ROOM_DEVICE_REMOVE = "/api/family/room/device/remove"

    /** POST/设备 删除子设备 */
    const val CHILD_DEL_DEVICE = "/api/device/network/del/child"

    /** POST/设备 批量添加子设备 */
    const val CHILD_ADD_DEVICES = "/api/device/network/add/childs"

    /** PUT/设备 固件升级 */
    const val FIRMWARE_UPGRADE = "/firmware/upgrade"

    /** GET/设备 固件版本升级包详情 */
    const val FIRMWARE_UPGRADE_PACKAGE_GET = "/firmware/upgradePackage/get"

    /** GET/设备 下载产品升级包 */
    const val FIRMWARE_UPGRADE_PACKAGE_DOWNLOAD = "/firmware/upgradePackage/download"

    /** PUT/设备 更新固件升级状态 */
    const val FIRMWARE_UPGRADE_STATUS_UPDATE = "/firmware/upgradestatus/update"

    /** GET/设备 查询产品的升级包 */
    const val FIRMWARE_PRODUCT_UPGRADE_PACKAGE_GET = "/firmware/product/upgradePackage/get"

    /** 查询产品的升级包 V2 */
    const val FIRMWARE_PRODUCT_UPGRADE_PACKAGE_GET_v2 = "/firmware/product/upgradePackage/get/2.0"

    /** 获取网关数据  */
    const val GATEWAY_GET_LIST = "/api/device/gatewayDevices/list"

    /** 获取网关子设备数据  */
    const val GATEWAY_GET_SUB_DEVICE_LIST = "/api/device/subDevice/list"

    /** 设备分组 获取所有分组 */
    const val GROUP_GET_GROUP_LIST = "/group/list"

    /** 设备分组 获取可分组设备 */
    const val GROUP_GET_GROUPABLE_DEVICES = "/group/groupAbleDevice/list"

    /** 设备分组 创建/修改分组 */
    const val GROUP_CREATE_OR_UPDATE_GROUP = "/group/createOrUpdate"

    /** 设备分组 修改分组名 */
    const val GROUP_EDIT_GROUP_NAME = "/group/name/edit"

    /** 设备分组 解散分组 */
    const val GROUP_DELETE_GROUP = "/group/dissolve"

    /** 设备分组 整组控制 */
    const val GROUP_CONTROL = "/group/device/control"

    /** 设备分组 修改群控快捷键 */
    const val GROUP_ON_OFF_CONTROL = "/group/shortcut/onoff"

    /** 消息 消息列表 */
    const val DEVICE_MESSAGE_LIST = "/device/message/list/2.2.1"

    /** 消息 设备是否有未读消息 */
    const val DEVICE_MESSAGE_HAS_UNREAD = "/device/message/hasUnRead"

    /** 消息 全部消息标记为已读 */
    const val DEVICE_MESSAGE_ALL_READ = "/device/message/all/readed"

    /** 消息 删除消息 */
    const val DEVICE_MESSAGE_DELETE = "/device/message/delete"

    /** GET/设备 获取面板信息 */
    const val PANEL_SELECTED_INFO_GET = "/panel/selectedInfo/get"

    /** GET/设备 RN端版本 */
    const val PANEL_RN_VERSION_GET = "/panel/rnVersion/get"

    /** GET/设备 获取面板 */
    const val PANEL_SELECTED_INFO_NON_PREVIEW_GET = "/panel/selectedInfo/nonPreview/get"

    /** 家庭设备排序 */
    const val FAMILY_DEVICE_SORT = "/family/device/sort"

    /** GET/设备 家庭设备数量 */
    const val FAMILY_DEVICE_COUNT = "/family/device/count"
}
