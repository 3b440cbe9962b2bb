package com.bridedex.home.interfaces

import android.content.Context

import com.google.gson.JsonObject
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyLocation
import com.bridedex.home.entity.TSFamilyMember
import com.bridedex.home.entity.TSFamilyMessage
import com.bridedex.home.entity.TSFamilyRoom
import com.bridedex.home.entity.TSRoomSent
import com.bridedex.home.entity.TSWeather
import com.bridedex.home.entity.TSWeatherRegion
import com.bridedex.home.observer.TSFamilyObserver

/**
 * @Description 家庭小助手
 */
interface ITSmartHome {
    /**
     * Sdk初始化
     * @param context 上下文
     */
    fun init(context: Context)

    /**
     * 取消全部网络请求
     */
    fun release()

    /**
     * 添加家庭观察者
     */
    fun subscribeFamilyObserver(observer: TSFamilyObserver)

    /**
     * 移除家庭观察者
     */
    fun unsubscribeFamilyObserver(observer: TSFamilyObserver)

    /**
     * 通知家庭观察者
     */
    fun notifyFamilyObserver(data: TSFamily)

    /**
     * 获取家庭列表
     * @param callback 回调
     */
    fun familyList(callback: HttpFormatCallback<List<TSFamily>>): IHttpAction?


    /**
     * 创建家庭
     * @param familyName 家庭名称
     * @param rooms 房间集合
     * @param callback 回调
     */
    fun addFamily(familyName: String, rooms: List<TSRoomSent>? = null, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 修改家庭名称
     * @param familyName 家庭名称
     * @param familyId 家庭id
     * @param callback 回调
     */
    fun editFamilyName(familyName: String, familyId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 创建房间
     * @param roomNames 房间名称集合
     * @param familyId 家庭id
     * @param callback 回调
     */
    fun addRoom(roomNames: List<String>, familyId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 获取房间列表
     * @param familyId 家庭id
     * @param callback 回调
     */
    fun familyRoomList(familyId: String, callback: HttpFormatCallback<List<TSFamilyRoom>>): IHttpAction?

    /**
     * 修改房间名称
     * @param roomName 房间名称
     * @param roomId 房间id
     * @param callback 回调
     */
    fun editRoomName(roomName: String, roomId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 家庭房间设置
     * @param id 房间id
     * @param familyId 家庭id
     * @param roomName 房间名称
     * @param image 图片
     * @param callback 回调
     */
    fun familyRoomSetting(
        id: String? = null,
        familyId: String,
        roomName: String,
        image: String? = null,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 删除房间
     * @param roomId 房间id
     * @param callback 回调
     */
    fun deleteFamilyRoom(roomId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?


    /**
     * 通过邀请码，token分享码，二维码分享码分享加入家庭
     * @param inviteId 邀请id
     * @param status 1 接受 2 拒绝
     * @param callback 回调
     */
    fun familyInviteAccept(inviteId: String, status: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 家庭成员列表
     * @param familyId 家庭id
     * @param callback 回调
     */
    fun familyMemberList(familyId: String, callback: HttpFormatCallback<List<TSFamilyMember>>): IHttpAction?

    /**
     * 退出家庭
     * @param familyId 家庭id
     * @param callback 回调
     */
    fun leaveFamily(familyId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 修改家庭成员名字
     * @param memberName 家庭成员新名字
     * @param familyId 家庭id
     * @param userId 家庭成员id
     * @param callback 回调
     */
    fun editFamilyMemberName(
        memberName: String,
        familyId: String,
        userId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 邀请账号加入家庭
     * @param familyId 家庭id
     * @param accNumber 账号
     * @param nickName 昵称
     * @param userType 用户角色
     * @param callback 回调
     */
    fun addFamilyAccMember(
        familyId: String,
        accNumber: String,
        nickName: String,
        userType: Int,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 移除家庭成员
     * @param familyId 家庭id
     * @param userId 家庭成员id
     * @param callback 回调
     */
    fun removeFamilyMember(
        familyId: String, userId: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 扫一扫加入家庭
     * @param id 家庭二维码id
     * @param userId 用户id
     * @param callback 回调
     */
    fun familyQrCodeMemberAdd(id: String, userId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 获取家庭二维码
     * @param familyId 家庭id
     * @param userType 用户角色
     * @param callback 回调
     */
    fun familyQrCodeGet(familyId: String, userType: Int, callback: HttpFormatCallback<String>): IHttpAction?

    /**
     * 获取家庭天气
     * @param id 家庭id
     * @param callback 回调
     */
    fun getFamilyWeather(id: String, callback: HttpFormatCallback<TSWeather>): IHttpAction?

    /**
     * 获取城市列表
     * @param parentId 父id，如果查询所有传0
     * @param callback 回调
     */
    fun getWeatherRegionList(parentId: String, callback: HttpFormatCallback<List<TSWeatherRegion>>): IHttpAction?

    /**
     * 设置地址id
     * @param id 家庭id
     * @param locationId 地址id
     * @param callback 回调
     */
    fun setFamilyLocationId(id: String, locationId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 获取家庭预警信息
     * @param id 家庭id
     * @param callback 回调
     */
    fun getFamilyLocation(id: String, callback: HttpFormatCallback<TSFamilyLocation>): IHttpAction?

    /**
     * 设置家庭GPS位置
     * @param id 家庭id
     * @param longitude 经度
     * @param latitude 纬度
     * @param callback 回调
     */
    fun setFamilyGPSLocation(
        id: String,
        longitude: String,
        latitude: String,
        country: String? = null, // 国家
        city: String? = null, // 城市
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 设置家庭用户角色
     * @param userId 用户id
     * @param familyId 家庭id
     * @param userType 用户角色
     * @param callback 回调
     */
    fun setFamilyUserType(
        userId: String, familyId: String, userType: Int, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 家庭消息列表
     * @param familyId 家庭id
     * @param isRead 是否已读 0：未读 1：已读
     * @param pageNumber 页码
     * @param pageSize 每页条数
     * @param callback 回调
     */
    fun familyMessageList(familyId: String? = null, isRead: Int? = null, pageNumber: Int? = null, pageSize: Int? = null, callback: HttpPageDataCallback<TSFamilyMessage>): IHttpAction?

    /**
     * 家庭消息删除
     * @param ids 家庭消息Id集合
     * @param callback 回调
     */
    fun familyMessageDelete(ids: List<String>, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 家庭消息全部标记已读
     * @param familyId 家庭id
     * @param callback 回调
     */
    fun familyMessageMarkRead(familyId: String? = null, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 刷新在使用家庭数据，如果传递进入时，设置默认家庭没有观察者
     * */
    fun jumpFamily(family: TSFamily? = null): Boolean

    /**
     * 刷新在使用家庭数据，如果传递进入时，设置默认家庭没有观察者
     * */
    fun jumpFamily(familyId: String? = null): Boolean

    /**
     * 返回当前家庭数据
     * */
    fun currFamily(): TSFamily

    /**
     * 编辑
     * @param familyId 家庭id
     * @param userId 家庭成员id
     * @param memberName 要改的名字
     * @param userType 角色
     * @param callback 回调
     */
    fun editNameOrType(
        familyId: String,
        userId: String,
        memberName: String?,
        userType: Int?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?
}
