package com.bridedex.scene.interfaces

import android.content.Context

import com.google.gson.JsonObject
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.scene.entity.TSLinkage
import com.bridedex.scene.entity.TSLinkageActionSent
import com.bridedex.scene.entity.TSLinkageConditionSent
import com.bridedex.scene.entity.TSScene
import com.bridedex.scene.entity.TSSceneActionSent
import com.bridedex.scene.entity.TSTimingTask

/**
 * 场景模块接口
 */
interface ITSmartScene {
    /**
     * 初始化 Scene 模块
     *
     * @param context Application Context
     */
    fun init(context: Context)

    /**
     * 释放接口
     */
    fun release()

    /**
     * 场景添加
     *
     * @param familyId 家庭id
     * @param sceneName 场景名称
     * @param pic 图标地址
     * @param isLink 是否执行联动
     * @param meshId mesh蓝牙meshId
     * @param meshSceneId mesh下场景Id
     * @param actions 动作列表
     * @param callback 回调
     */
    fun sceneAdd(familyId: String,
                 sceneName: String,
                 pic: String,
                 isLink: Int?,
                 meshId: String?,
                 meshSceneId: String?,
                 actions: List<TSSceneActionSent?>?,
                 callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 场景修改
     *
     * @param familyId 家庭id
     * @param id 场景id
     * @param sceneName 场景名称
     * @param isLink 执行联动
     * @param actions 动作列表
     * @param callback 回调
     */
    fun sceneEdit(familyId: String,
                  id: String,
                  sceneName: String?,
                  pic: String?,
                  isLink: Int?,
                  meshId: String?,
                  meshSceneId: String?,
                  actions: List<TSSceneActionSent?>?,
                  callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 删除情景中的设备操作
     *
     * @param familyId 家庭id
     * @param ids idList
     * @param callback 回调
     */
    fun sceneActionDelete(familyId: String, ids: List<String>, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 查询App页面的场景列表
     *
     * @param familyId 家庭id
     * @param pageNumber 页码
     * @param pageSize 每页条数
     * @param callback 回调
     */
    fun sceneList(familyId: String,
                  pageNumber: Int?,
                  pageSize: Int?,
                  callback: HttpPageDataCallback<TSScene>): IHttpAction

    /**
     * 家庭首页场景列表
     *
     * @param familyId 家庭id
     * @param pageNumber 页码
     * @param pageSize 每页条数
     * @param callback 回调
     */
    fun convenientSceneList(familyId: String,
                            pageNumber: Int?,
                            pageSize: Int?,
                            callback: HttpPageDataCallback<TSScene>): IHttpAction

    /**
     * 查询数据库里面保存的场景详情
     *
     * @param id 场景id
     * @param callback 回调
     */
    fun sceneDetail(id: String,
                    callback: HttpFormatCallback<TSScene>): IHttpAction

    /**
     * 删除场景
     *
     * @param familyId 家庭id
     * @param id 场景id
     * @param callback 回调
     */
    fun sceneDelete(familyId: String,
                    id: String,
                    callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 执行场景
     *
     * @param id 场景id
     * @param meshSend mesh分类
     * @param callback 回调
     */
    fun sceneExecute(id: String,
                     meshSend: Int,
                     callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 联动添加
     *
     * @param familyId 家庭id
     * @param linkageName 联动名称
     * @param pic 图标地址
     * @param conditionType 联动条件类型
     * @param inputs 联动条件列表
     * @param actions 联动动作列表
     * @param callback 回调
     */
    fun linkageAdd(familyId: String,
                   linkageName: String,
                   pic: String,
                   conditionType: Int,
                   inputs: List<TSLinkageConditionSent>?,
                   actions: List<TSLinkageActionSent>?,
                   callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 联动修改
     *
     * @param id 联动id
     * @param familyId 家庭id
     * @param linkageName 联动名称
     * @param pic 图标地址
     * @param conditionType 联动条件类型
     * @param inputs 联动条件列表
     * @param actions 联动动作列表
     * @param callback 回调
     */
    fun linkageEdit(id: String,
                    familyId: String,
                    linkageName: String,
                    pic: String,
                    conditionType: Int,
                    inputs: List<TSLinkageConditionSent>?,
                    actions: List<TSLinkageActionSent>?,
                    callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 联动列表
     *
     * @param familyId 家庭id
     * @param pageNumber 页码
     * @param pageSize 每页条数
     * @param callback 回调
     */
    fun linkageList(familyId: String,
                    pageNumber: Int?,
                    pageSize: Int?,
                    callback: HttpPageDataCallback<TSLinkage>): IHttpAction

    /**
     * 联动详情
     *
     * @param id 联动id
     * @param callback 回调
     */
    fun linkageDetail(id: String,
                      callback: HttpFormatCallback<TSLinkage>): IHttpAction

    /**
     * 删除联动
     *
     * @param familyId 家庭id
     * @param id 联动id
     * @param callback 回调
     */
    fun linkageDelete(familyId: String,
                      id: String,
                      callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 启用/停用联动
     *
     * @param id 联动id
     * @param enable 状态
     * @param callback 回调
     */
    fun linkageSwitch(id: String,
                      enable: Int,
                      callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 定时任务
     *
     * @param id 定时任务id
     * @param cron cron表达式
     * @param command 执行命令Id
     * @param enable 停用激活 状态
     * @param callback 回调
     */
    fun timingTaskSave(id: String,
                       cron: String,
                       command: String,
                       enable: Int?,
                       callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 定时任务修改
     *
     * @param id 定时任务id
     * @param cron cron表达式
     * @param command 执行命令Id
     * @param enable 停用激活 状态
     * @param callback 回调
     */
    fun timingTaskEdit(id: String,
                       cron: String?,
                       command: String?,
                       enable: Int?,
                       callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 定时任务列表
     *
     * @param deviceId 设备id
     * @param callback 回调
     */
    fun timingTaskList(deviceId: String,
                       callback: HttpFormatCallback<List<TSTimingTask>>): IHttpAction

    /**
     * 删除定时任务
     *
     * @param id 定时任务id
     * @param callback 回调
     */
    fun timingTaskDelete(id: String,
                         callback: HttpFormatCallback<JsonObject>): IHttpAction
}
