/*
 * Declares the requests for app upgrade checks, ads, feedback, network-setup help, guides,
 * protocols, system messages and repair point cities. Each request takes a callback typed to its
 * expected payload and returns an action handle, and results come back through that callback. The
 * paged message lists use HttpPageDataCallback and most others use HttpFormatCallback. Feedback
 * and download are the exceptions and take an upload or a download callback.
 */
package com.bridedex.other.interfaces

import android.content.Context
import com.google.gson.JsonObject
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.https.action.IDownloadAction
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.action.IUploadAction
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.core.https.callback.UploadCallback
import com.bridedex.other.entity.TSAd
import com.bridedex.other.entity.TSAppUpgradePackage
import com.bridedex.other.entity.TSGuide
import com.bridedex.other.entity.TSGuideClassifyDTO
import com.bridedex.other.entity.TSProtocol
import com.bridedex.other.entity.TSRepairPointCity
import com.bridedex.other.entity.TSSetupNet
import com.bridedex.other.entity.TSSystemMessage
import java.io.File

/**
 * Nullable parameters (deviceId, productId, files, pageNumber, pageSize, status, type) may be
 * passed as null, and the contract leaves their handling to the implementation. feedbackSave
 * returns an IUploadAction and downloadFile an IDownloadAction, while all the others return an
 * IHttpAction.
 */
interface ITSmartOther {

    /**
     * Setup entry that takes a Context; downloadFile is the only request that also takes one,
     * passed per call.
     */
    fun init(context: Context)

    /**
     * Teardown counterpart of init with no arguments and no result, so callers get no report of
     * its outcome.
     */
    fun release()

    /**
     * app更新
     */
    fun getAppUpgradePackage(callback: HttpFormatCallback<TSAppUpgradePackage>): IHttpAction

    /**
     * 获取广告列表
     */
    fun adList(callback: HttpFormatCallback<List<TSAd>>): IHttpAction


    /**
     * 反馈提交
     */
    fun feedbackSave(
        type: Int,
        link: String,
        feedbackTopic: String,
        describe: String,
        deviceId: String?,
        productId: String?,
        files: List<File>?,
        callback: UploadCallback
    ): IUploadAction


    /**
     * 下载文件
     */
    fun downloadFile(context: Context, baseUrl: String, callback: DownloadCallback): IDownloadAction

    /**
     * 配网帮助获取
     */
    fun setupNetHelp(productId: String, callback: HttpFormatCallback<String>): IHttpAction

    /**
     * 配网信息获取
     */
    fun setupNetInfo(productId: String, callback: HttpFormatCallback<TSSetupNet>): IHttpAction


    /**
     * 获取示教APP后台用户帮助分类列表
     */
    fun guideMyUserHelp(callback: HttpFormatCallback<List<TSGuideClassifyDTO>>): IHttpAction

    /**
     * 获取帮助列表
     */
    fun guideList(
        productId: String?,
        classifyId: String,
        callback: HttpFormatCallback<List<TSGuide>>
    ): IHttpAction

    /**
     * 帮助详情
     */
    fun guideDetail(id: String, callback: HttpFormatCallback<TSGuide>): IHttpAction

    /**
     * 协议列表
     */
    fun protocolList(callback: HttpFormatCallback<List<TSProtocol>>): IHttpAction

    /**
     * 协议详情
     */
    fun protocolDetail(id: String, callback: HttpFormatCallback<TSProtocol>): IHttpAction

    /**
     * 系统消息列表
     */
    fun systemMessageList(
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<TSSystemMessage>
    ): IHttpAction

    /**
     * 获取未读的系统消息
     */
    fun unReadSystemMessageList(
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<TSSystemMessage>
    ): IHttpAction

    /**
     * 删除系统消息
     */
    fun systemMessageDelete(
        ids: List<String>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 全部标记消息为已读
     */
    fun systemMessageMarkRead(callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 获取通知开关
     */
    fun getMessageSwitch(callback: HttpFormatCallback<Map<String, Int>>): IHttpAction

    /**
     * 设置通知开关
     */
    fun setMessageSwitch(
        status: Int?,
        type: Int?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 消息是否新消息
     */
    fun isMessageShow(callback: HttpFormatCallback<Boolean>): IHttpAction

    /**
     * 获取关联到天气的维修点
     */
    fun repairPointCityList(
        parentId: Int,
        callback: HttpFormatCallback<List<TSRepairPointCity>>
    ): IHttpAction
}
