package com.bridedex.passage.mqtt.interfaces

/**
 * mqtt收到消息回调
 *
 */
interface OnMqttReceiveCallback {
    /**
     * mqtt收到数据回调
     *
     * @param topic 消息主题
     * @param bytes 收到的消息数据
     */
    fun onMqttReceive(topic: String?, bytes: ByteArray?)
}
