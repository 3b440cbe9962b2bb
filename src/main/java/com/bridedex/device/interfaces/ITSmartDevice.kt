package com.bridedex.device.interfaces

import android.content.Context

import com.google.gson.JsonObject
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.entity.TSDeviceGroup
import com.bridedex.device.entity.TSDeviceMessage
import com.bridedex.device.entity.TSDeviceShareUserBean
import com.bridedex.device.entity.TSFirmwareUpdatePackage
import com.bridedex.device.entity.TSFirmwareUpdateVersion
import com.bridedex.device.entity.TSGroupableDevice
import com.bridedex.device.entity.TSPanelInfo
import com.bridedex.device.entity.TSProductCategoryBig
import com.bridedex.device.entity.TSProductClassify
import com.bridedex.device.entity.TSRnVersion
import com.bridedex.device.observer.TSDeviceObserver
import com.bridedex.device.observer.TSPointDataObserver

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

import org.json.JSONException

interface ITSmartDevice {

    /**
     * 初始化TSmart设备模块
     *
     * @param context
     */
    fun init(context: Context)

    /**
     * 释放TSmart设备模块
     *
     */
    fun release()

    /**
     * 设置获取设备缓存数据
     *
     * @param userId
     * @param familyId
     * @param list
     */
    fun setDeviceListCache(userId: String, familyId: String, list: List<TSDevice>)

    /**
     * 获取设备缓存数据
     *
     * @param userId
     * @param familyId
     * @param roomId
     * @return
     */
    fun getDeviceListCache(
        userId: String,
        familyId: String,
        roomId: String? = null
    ): List<TSDevice>

    /**
     * 设备列表信息更新变化回调
     *
     * @param changeCallback
     */
    fun setDeviceListCallback(changeCallback: DeviceListCallback)

    /**
     * 获取/设置产品分类列表缓存数据
     *
     * @return productList
     */
    var productListCache: List<TSProductClassify>

    /**
     * 获取/设置产品大分类列表缓存数据
     *
     * @return bigCategoryList
     */
    var bigCategoryListCache: List<TSProductCategoryBig>

    /**
     * 获取当前家庭设备列表
     *
     * @param familyId
     * @return
     */
    fun getDeviceList(familyId: String): List<TSDevice>

    /**
     * 根据设备id获取设备详细信息
     *
     * @param deviceId
     * @return
     */
    fun getDeviceByDeviceId(deviceId: String): TSDevice?

    /**
     * 根据设备mac获取设备详细信息
     *
     * @param mac
     * @return
     */
    fun getDeviceByMac(mac: String): TSDevice?

    /**
     * 根据设备uid获取设备详细信息
     *
     * @param uid
     * @return
     */
    fun getDeviceByDeviceUid(uid: String): TSDevice?

    /**
     * 缓存设备RN版本信息
     *
     * @param tsRnVersion
     * @return
     */
    fun setRnVersionCache(tsRnVersion: TSRnVersion)

    /**
     * 获取缓存设备RN版本信息
     *
     * @param productId
     * @return
     */
    fun getRnVersionCache(productId: String): TSRnVersion?

    /**
     * 清空异常缓存设备RN版本信息
     * @param tsRnVersion
     * @return
     */
    fun cleanRnVersionCache(tsRnVersion: TSRnVersion)

    /**
     * 订阅指定设备消息
     *
     * @param deviceId
     */
    fun subscribeDeviceObserver(deviceId: String, observer: TSDeviceObserver)

    /**
     * 退订指定设备消息
     *
     * @param observer
     */
    fun unsubscribeDeviceObserver(observer: TSDeviceObserver)

    /**
     * Overload keyed by device id instead of observer.
     */
    fun unsubscribeDeviceObserver(deviceId: String)

    /**
     * 设备属性点数据订阅
     *
     * @param deviceId 设备id
     * @param list     订阅属性点名称,null为订阅所有
     */
    fun subscribePointDataObserver(
        observer: TSPointDataObserver,
        deviceId: String,
        list: List<String>? = null
    )

    /**
     * 设备属性点数据退订
     *
     */
    fun unsubscribePointDataObserver(observer: TSPointDataObserver)

    /**
     * Same overload pairing as unsubscribeDeviceObserver, keyed by device id.
     */
    fun unsubscribePointDataObserver(deviceId: String)

    /**
     * 获取全部设备
     *
     * @param callback
     *
     * @return IHttpAction
     */
    fun deviceAll(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction?

    /**
     * 获取共享设备列表
     *
     * @return IHttpAction?
     */
    fun getShareDeviceList(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction?
    /**
     * 获取网关下子设备列表
     *
     * @param uid 网关id
     * @return IHttpAction?
     */
    fun getSubDevices(
        uid: String,
        callback: HttpFormatCallback<List<TSDevice>>
    ): IHttpAction?

    /**
     * @param uid      网关id
     * @param mac      新设备的mac地址
     * @param callback
     *
     * @return IHttpAction
     */
    fun addChildDevices(
        uid: String, mac: MutableList<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction?

    /**
     * 获取网关设备列表
     *
     * @param callback 回调
     *
     * @return IHttpAction
     */
    fun getGatewayDevices(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction?

    /**
     * 获取网关设备列表
     *
     * @param callback 回调
     */
    fun gatewayDeviceList(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction?

    /**
     * 获取网关下子设备列表
     *
     * @param uid      网关id
     * @param callback 回调
     */
    fun subDeviceList(uid: String, callback: HttpFormatCallback<List<TSDevice>>): IHttpAction?

    /**
     * 设备详情
     *
     * @param deviceId 设备id
     * @param callback 回调
     * @return IHttpAction
     */
    fun deviceDetail(deviceId: String, callback: HttpFormatCallback<TSDevice?>): IHttpAction?


    /**
     * 获取面板信息
     *
     * @param productId
     * @param callback
     *
     * @return IHttpAction
     */
    fun getPanelSelectedInfo(
        productId: String,
        callback: HttpFormatCallback<TSPanelInfo?>
    ): IHttpAction?

    /**
     * 获取面板信息
     *
     * @param productId
     * @param callback
     *
     * @return IHttpAction
     */
    fun getPanelSelectedInfoNonPreview(
        productId: String,
        callback: HttpFormatCallback<TSPanelInfo?>
    ): IHttpAction?
    /**
     * 获取面板RN版本信息
     *
     * @param productId
     * @param callback
     *
     * @return IHttpAction
     */
    fun getPanelRnVersion(
        productId: String,
        callback: HttpFormatCallback<TSRnVersion?>
    ): IHttpAction?

    /**
     * 设备数据点列表
     *
     * @param id
     * @param callback
     * @return IHttpAction
     */
    fun deviceDataPointList(
        id: String,
        callback: HttpFormatCallback<Map<String, TSAttribute>?>
    )
            : IHttpAction?

    /**
     * 修改设备昵称
     *
     * @param deviceId     设备id
     * @param deviceName   设备昵称
     * @return IHttpAction
     */
    fun deviceModifyName(
        familyId: String,
        deviceId: String,
        deviceName: String,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 添加共享账号
     *
     * @param deviceId     设备id
     * @param account      共享账号
     * @return IHttpAction
     */
    fun deviceShare(
        deviceId: String, account: String,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 共享设备账号删除
     *
     * @param deviceId 设备id
     * @param userId   共享账号id
     * @return IHttpAction
     */
    fun deviceShareAdminRemove(
        deviceId: String,
        userId: String,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 被共享账号删除设备
     *
     * @param deviceId 设备id
     * @return IHttpAction
     */
    fun deviceShareSelfRemove(
        deviceId: String,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 共享账号列表
     *
     * @param deviceId 设备id
     * @return IHttpAction
     */
    fun deviceShareUserList(
        deviceId: String,
        callback: HttpFormatCallback<List<TSDeviceShareUserBean>?>
    )
            : IHttpAction?

    /**
     * 共享设备排序
     *
     * @param deviceIds     设备id列表
     * @return IHttpAction
     */
    fun shareDeviceSort(
        deviceIds: List<String>,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 设备数据点详情
     *
     * @param deviceId 设备id
     * @param type
     * @param callback 回调
     * @return IHttpAction
     */
    fun deviceDataPointDetail(
        deviceId: String,
        type: Int,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 设备相关商品分类列表
     *
     * @param callback 回调
     * @return IHttpAction
     */
    fun deviceUnitedProductCategoryList(
        callback: HttpFormatCallback<List<TSProductCategoryBig>>
    ): IHttpAction?


    /**
     * 获取所有商品的所有分类
     *
     * @param callback 回调
     * @return IHttpAction
     */
    fun getAllProductAllClassifyList(callback: HttpFormatCallback<List<TSProductClassify>>)
            : IHttpAction?

    /**
     * 获取当前家庭下分组列表
     *
     * @param familyId
     * @return IHttpAction
     */
    fun getDeviceGroupList(
        familyId: String,
        callback: HttpFormatCallback<List<TSDeviceGroup?>>
    ): IHttpAction?

    /** 获取分组可分组设备列表 */

    fun getGroupableDeviceList(
        familyId: String, groupId: String? = null, abstractId: String? = null,
        callback: HttpFormatCallback<MutableList<TSGroupableDevice>?>
    )
            : IHttpAction?


    /** 解散分组 */

    fun deleteGroup(
        groupId: String, callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction?


    /** 修改分组名 */

    fun editDeviceGroupName(
        groupId: String, groupName: String,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /** 批量控制分组 */

    @Throws(JSONException::class)
    fun groupControl(
        groupId: String, attributes: List<TSAttribute>,
        meshSend: Boolean,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 创建/修改分组
     *
     * @param groupId
     * @param abstractId
     * @param groupName
     * @param deviceIds
     * @param familyId
     * @param meshId
     * @param meshGroupAddr
     * @param callback
     * @return IHttpAction?
     */
    fun createOrUpdateDeviceGroup(
        groupId: String? = null,
        abstractId: String,
        groupName: String,
        deviceIds: MutableList<String>,
        familyId: String,
        meshId: String? = null,
        meshGroupAddr: String? = null,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 修改分组快捷控制的开关
     *
     * @param groupId
     * @param onoff
     * @param callback
     * @return IHttpAction?
     */
    fun groupOnOffControl(
        groupId: String, onoff: Boolean,
        callback: HttpFormatCallback<JsonObject?>
    )
            : IHttpAction?

    /**
     * 家庭设备列表
     *
     * @param familyId
     * @param flag 只返回主设备，该字段为false时，不返回
     * @param callback
     * @return IHttpAction?
     */
    fun familyDeviceList(
        familyId: String,
        roomId: String? = null,
        flag: Boolean? = null,
        callback: HttpFormatCallback<List<TSDevice>>
    )
            : IHttpAction?

    /**
     * 获取可升级版本相关信息 V2
     *
     * @param productId
     * @param packageType
     * @param callback
     * @return IHttpAction?
     */
    fun firmwareProductUpgradePackageV2(
        productId: String,
        packageType: Int?,
        callback: HttpFormatCallback<List<TSFirmwareUpdatePackage>?>
    ): IHttpAction

    /**
     * 获取可升级版本相关信息
     *
     * @param productId
     * @param callback
     * @return IHttpAction?
     */
    @Deprecated(
        "There are some bugs.Version 1.0.8 is no longer used",
        replaceWith = ReplaceWith("firmwareProductUpgradePackageV2"), level = DeprecationLevel.ERROR
    )
    /**
     * DeprecationLevel.ERROR makes any Kotlin call to this method a compile error, yet every
     * implementation still has to override it because it is abstract. Java callers see only a
     * deprecation warning. The replacement, firmwareProductUpgradePackageV2, also takes
     * packageType. It delivers a list of TSFirmwareUpdatePackage instead of a single one and
     * returns a non-null IHttpAction, so callers switching over must change their callback type as
     * well.
     */
    fun firmwareProductUpgradePackage(
        productId: String,
        callback: HttpFormatCallback<TSFirmwareUpdatePackage?>
    ): IHttpAction?

    /**
     * 获取升级包相关的信息
     *
     * @param productId        产品id
     * @param originalFileName 文件名称
     * @return IHttpAction?
     */
    fun firmwareUpgradePackageDownload(
        productId: String, originalFileName: String, callback: HttpFormatCallback<List<TSFirmwareUpdatePackage>?>
    ): IHttpAction?

    /**
     * 更新升级状态
     *
     * @param deviceId
     * @param taskId
     * @param index
     * @param type
     * @param status
     * @param callback
     * @return IHttpAction?
     */
    fun firmwareUpgradeStatusUpdate(
        deviceId: String,
        taskId: String,
        index: Int,
        type: Int,
        status: Int,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction?

    /**
     * 设备升级
     *
     * @param deviceId
     * @param taskId
     * @param callback
     * @return IHttpAction?
     */
    fun firmwareUpgrade(
        deviceId: String, taskId: String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction?

    /**
     * 获取升级包相关的信息
     *
     * @param deviceId     设备id
     * @param version      固件版本(选填，如果有该参数 强制升级该版本包)
     * @return IHttpAction?
     */
    fun getFirmwareUpgradePackage(
        deviceId: String, version: String? = null,
        type: Int? = null,
        callback: HttpFormatCallback<List<TSFirmwareUpdateVersion>>
    ): IHttpAction?


    /**
     * 家庭房间移除设备
     *
     * @param callback
     * @return IHttpAction
     */
    fun removeRoomDevice(
        familyId: String,
        roomId: String,
        deviceIds: List<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction?

    /**
     * 家庭房间添加设备
     *
     * @param callback
     * @return IHttpAction
     */
    fun addDeviceToRoom(
        familyId: String,
        roomId: String,
        deviceIds: List<String>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?


    /**
     * 绑定设备
     *
     * @param familyId 家庭id
     * @param roomId 房间id
     * @param uid 设备的id
     * @param longitude 经度
     * @param latitude 纬度
     * @param checkOnline
     * @param callback 回调方法
     * @return 网络Action
     */
    fun bindDevice(
        familyId: String,
        roomId: String? = null,
        uid: String,
        longitude: Double? = null,
        latitude: Double? = null,
        checkOnline: Int,
        callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 绑定设备
     *
     * @param familyId 家庭id
     * @param roomId 房间id
     * @param uid 设备的id
     * @param longitude 经度
     * @param latitude 纬度
     * @param checkOnline
     * @param callback 回调方法
     * @return 网络Action
     */
    fun bindDeviceV2(
        familyId: String,
        roomId: String? = null,
        uid: String,
        longitude: Double? = null,
        latitude: Double? = null,
        checkOnline: Int? = null,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 解绑设备
     *
     * @param familyId
     * @param uid
     * @param callback
     * @return IHttpAction
     */
    fun unbindDevice(
        familyId: String,
        uid: String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction?

    /**
     * 删除子设备
     *
     * @param deviceId
     * @param callback
     * @return IHttpAction
     */
    fun delChildDevice(deviceId: String, callback: HttpFormatCallback<JsonObject?>): IHttpAction?

    /**
     * 获取消息列表
     *
     * @param pageNumber 页数
     * @param pageSize 每页数量
     * @param isRead 是否已读
     * @param deviceId 消息源
     * @param callback
     * @return IHttpAction
     */
    fun deviceMessageList(
        pageNumber: Int? = null,
        pageSize: Int? = null,
        isRead: Int? = null,
        deviceId: String? = null,
        callback: HttpPageDataCallback<TSDeviceMessage>
    ): IHttpAction

    /**
     * 是否有未读消息
     *
     * @param callback
     * @return IHttpAction
     */
    fun deviceMessageHasUnRead(callback: HttpFormatCallback<Boolean?>): IHttpAction

    /**
     * 标记已读
     *
     * @param deviceId 消息源 空为批量
     * @param callback
     * @return IHttpAction
     */
    fun deviceMessageMarkRead(
        deviceId: String? = null,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction

    /**
     * 删除消息
     *
     * @param ids
     * @param callback
     * @return IHttpAction
     */
    fun deleteDeviceMessage(
        ids: MutableList<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction

    /**
     * 设备移动到新房间
     *
     * @param familyId
     * @param roomName
     * @param deviceIds
     * @param callback
     * @return IHttpAction
     */
    fun addDeviceToNewRoom(
        familyId: String, roomName: String,
        deviceIds: List<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction

    /**
     * 家庭设备排序
     *
     * @param familyId
     * @param roomId 房间ID
     * @param deviceIds 家庭设备Id列表
     * @param callback
     * @return IHttpAction
     */
    fun familyDeviceSort(
        familyId: String,
        roomId: String? = null,
        deviceIds: MutableList<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction

    /**
     * 获取家庭设备数量
     *
     * @param familyId
     * @param roomId
     * @param callback
     * @return IHttpAction
     */
    fun familyDeviceCount(
        familyId: String,
        roomId: String? = null,
        callback: HttpFormatCallback<Int?>
    ): IHttpAction


    /**
     * 上传wifi名称
     *
     * @param uid
     * @param wifiName
     * @param callback
     * @return IHttpAction
     */
    fun uploadDeviceWifiName(
        uid: String,
        wifiName: String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction
}
