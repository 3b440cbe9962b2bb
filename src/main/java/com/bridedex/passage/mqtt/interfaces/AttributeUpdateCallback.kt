/*
 * Declares the callback that receives device attribute updates as MqttDataRec lists.
 */
package com.bridedex.passage.mqtt.interfaces

import com.bridedex.passage.mqtt.entity.MqttDataRec

/**
 * 设备更新属性的回调接口
 *
 */
interface AttributeUpdateCallback {
    fun onDeviceAttributeUpdate(response: List<MqttDataRec>)
}
