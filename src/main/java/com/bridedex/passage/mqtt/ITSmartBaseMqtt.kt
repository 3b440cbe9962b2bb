/*
 * Base MQTT client contract whose setters return the interface, so options can be chained before
 * build(). setSSLContext alone returns a nullable type, so a chain through it needs a safe call.
 */
package com.bridedex.passage.mqtt

import android.content.Context
import com.velrivik.lib.mqtt.MqttSendCallback
import com.bridedex.passage.mqtt.interfaces.OnMqttReceiveCallback

interface ITSmartBaseMqtt {

    fun init(context: Context)

    fun build(): ITSmartBaseMqtt

    fun release()

    /**  连接状态  **/
    fun isConnect(): Boolean

    fun setAutomaticReconnect(reconnect: Boolean): ITSmartBaseMqtt

    fun setCleanSession(cleanSession: Boolean): ITSmartBaseMqtt

    fun setAutoReconnectDelay(autoReconnectDelay: Int): ITSmartBaseMqtt

    fun setAliveInterval(alive: Int): ITSmartBaseMqtt

    fun setSSLContext(ssl: Boolean): ITSmartBaseMqtt?

    fun setConnectionTimeout(timeout: Int): ITSmartBaseMqtt

    /**
     * Takes a Long, unlike the Int reconnect delay, keep-alive and timeout values, so callers pass
     * a Long literal here.
     */
    fun setSendDelay(sendDelay: Long): ITSmartBaseMqtt

    /** 发送数据 */
    fun sendMqttData(
        topic: String,
        data: ByteArray,
        serial: String,
        qos: Int,
        sendCallback: MqttSendCallback?
    )

    /**  订阅主题  **/
    fun subscribeTopic(topics: Map<String, Int>)

    /**  取消主题  **/
    fun unSubscribeTopic(topic: String)

    /**  接收数据回调  **/
    fun setOnMqttReceiveCallback(callback: OnMqttReceiveCallback)
}
