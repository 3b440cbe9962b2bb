package com.velrivik.tsmartlightlib.interfaces

import com.google.gson.JsonObject
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.LinkageInfoBean
import com.velrivik.tsmartlightlib.entity.OneClickGoBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction

/**
 * Every method here sends one request and returns a nullable IHttpAction, with the result passed
 * to the callback. groupControlList accepts a null actionType. groupControlDelGatewayDevice takes a
 * device uid rather than a group control id. The save methods carry both an id and a familyId.
 * Linkage conditions and actions are separate DeviceCmdBean lists joined by whereOperator.
 */
interface ITSmartLightGroup {
    /**
     * 群组列表
     */
    fun groupList(familyId: String, callback: HttpFormatCallback<List<GroupBean>>): IHttpAction?

    /**
     * 群组详情
     */
    fun groupDetail(id: String, callback: HttpFormatCallback<GroupBean>): IHttpAction?

    /**
     * 新增群组
     */
    fun addGroup(familyId: String, groupName: String, abstractId: String, lineType: Int, devices: List<DeviceBean>, callback: HttpFormatCallback<JsonObject?>): IHttpAction?

    /**
     * 编辑群组
     */
    fun groupEdit(id: String, groupName: String?, devices: MutableList<DeviceBean>?, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 删除整个群组
     */
    fun dissolutionGroup(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 查询群组控制列表
     */
    fun groupControlList(actionType: Int?, familyId: String, callback: HttpFormatCallback<out List<GroupControlBean>>): IHttpAction?

    /**
     * 删除某个群组控制
     */
    fun groupControlDel(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 删除群组里面的设备
     */
    fun groupControlDelDevice(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 删除网关里面的设备
     */
    fun groupControlDelGatewayDevice(uid: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 保存群组控制
     */
    fun groupControlSave(
        id: String?, familyId: String, actionName: String, actionType: Int, command: String, deviceList: MutableList<DeviceBean>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 场景群组控制详情
     */
    fun sceneGroupControlInfo(id: String, callback: HttpFormatCallback<GroupControlBean>): IHttpAction?

    /**
     * 开关机色值查询
     */
    fun onOffColorInfo(id: String, callback: HttpFormatCallback<GroupControlBean>): IHttpAction?

    /**
     * DIY保存
     */
    fun groupDiySave(
        id: String?, familyId: String, actionName: String, actionType: Int,
        command: String, deviceList: MutableList<DeviceBean>,
        diyInfoList: List<SceneInfoBean>, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 群组执行
     */
    fun groupExecute(id: String, command: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 群组控制执行
     */
    fun groupControlExecute(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 保存联动条件
     */
    fun groupControlSaveLinkage(
        id: String?, familyId: String, actionName: String,
        actionType: Int, whereOperator: Int,
        whereDeviceCmdList: MutableList<DeviceCmdBean>,
        executeDeviceCmdList: MutableList<DeviceCmdBean>, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 查询联动条件
     */
    fun groupControlLinkageInfo(id: String, callback: HttpFormatCallback<LinkageInfoBean>): IHttpAction?

    /**
     * 一键执行详情
     */
    fun oneClickExecuteInfo(id: String, callback: HttpFormatCallback<OneClickGoBean>): IHttpAction?

    /**
     * 保存一键执行
     */
    fun oneClickExecuteSave(
        id: String?, familyId: String, actionName: String, actionType: Int,
        deviceCmdList: MutableList<DeviceCmdBean>, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

}
