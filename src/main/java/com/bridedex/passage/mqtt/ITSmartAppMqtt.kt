package com.bridedex.passage.mqtt

import com.velrivik.lib.mqtt.MqttSendCallback
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.passage.mqtt.entity.MqttData
import com.bridedex.passage.mqtt.interfaces.AttributeUpdateCallback
import com.bridedex.passage.mqtt.interfaces.ChildAddDelCallback
import com.bridedex.passage.mqtt.interfaces.FirmwareUpdateCallback
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback

/**
 * Adds cloud connection, data-point sending and callback registration on top of ITSmartBaseMqtt.
 * The sendAppDataPoint overloads differ by target: a product id with uid and mac, a uid with raw
 * MqttData, or a TSDevice. The send callback defaults to null in each. Every
 * add...Callback has a matching remove...Callback that takes the same callback type.
 */
interface ITSmartAppMqtt : ITSmartBaseMqtt {

    /** --------------------------连接mqtt云平台 开始--------------------------- **/

    /**
     * 连接到Mqtt云平台
     */
    fun connectCloud(clientId: String, token: String)

    /**
     * 从Mqtt云平台断开连接
     */
    fun disconnectCloud()

    /**
     * 增加Mqtt云平台在线状态回调
     */
    fun addOnlineStatusCallback(callback: OnlineStatusCallback)

    /**
     * 移除Mqtt云平台在线状态回调
     */
    fun removeOnlineStatusCallback(callback: OnlineStatusCallback)

    /** --------------------------连接mqtt云平台 结束--------------------------- **/

    /** --------------------------发送数据点 开始--------------------------- **/

    /**
     * 发送控制数据点
     * @param productId 产品id
     * @param uid 设备id
     * @param mac 设备mac
     * @param list 数据点
     * @param callback 发送回调
     */
    fun sendAppDataPoint(
        productId: String,
        uid: String,
        mac: String,
        list: List<TSAttribute>,
        callback: MqttSendCallback? = null
    )

    /**
     * 发送控制数据点
     * @param productId 产品id
     * @param uid 设备id
     * @param list 数据点
     * @param callback 发送回调
     */
    fun sendAppDataPoint(
        productId: String,
        uid: String,
        list: List<MqttData>,
        callback: MqttSendCallback? = null
    )

    /**
     * 下发设备对象数据点
     * @param tbDevice 设备
     * @param list 数据点
     * @param callback 下发回调
     */
    fun sendAppDataPoint(
        tbDevice: TSDevice,
        list: List<TSAttribute>,
        callback: MqttSendCallback? = null
    )

    /** --------------------------发送数据点 结束--------------------------- **/

    /** --------------------------固件升级 开始--------------------------- **/

    /**
     * 增加固件升级回调
     */
    fun addFirmwareUpdateCallback(callback: com.bridedex.passage.mqtt.interfaces.FirmwareUpdateCallback)

    /**
     * 移除固件升级回调
     */
    fun removeFirmwareUpdateCallback(callback: com.bridedex.passage.mqtt.interfaces.FirmwareUpdateCallback)

    /** --------------------------固件升级 结束--------------------------- **/

    /** --------------------------子节点增加/删除 开始--------------------------- **/

    /**
     * 增加子节点增加/删除回调
     */
    fun addChildAddDelCallback(callback: com.bridedex.passage.mqtt.interfaces.ChildAddDelCallback)

    /**
     * 移除子节点增加/删除回调
     */
    fun removeChildAddDelCallback(callback: com.bridedex.passage.mqtt.interfaces.ChildAddDelCallback)

    /** --------------------------子节点增加/删除 结束--------------------------- **/

    /** --------------------------数据点变化 开始--------------------------- **/

    /**
     * 增加数据点变化回调
     */
    fun addAttributeUpdateCallback(callback: com.bridedex.passage.mqtt.interfaces.AttributeUpdateCallback)

    /**
     * 移除数据点变化回调
     */
    fun removeAttributeUpdateCallback(callback: com.bridedex.passage.mqtt.interfaces.AttributeUpdateCallback)

    /** --------------------------数据点变化 结束--------------------------- **/
}
