/*
 * Saves a device's light settings by packing the given attributes into one struct attribute and
 * handing it to the inherited control method. It then signals the save through
 * lightSettingSaveLiveData.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.bridedex.core.entity.TSAttribute
import com.soldaren.blelib.BleDeviceManager

class LightSettingVM : DeviceControlVM() {

    val lightSettingSaveLiveData = MutableLiveData<Boolean>()//设备灯设置回调

    /**
     * 灯设置属性保存并应用
     * @param type 渐变模式
     */
    fun lightSettingSave(type: Int, map: Map<String, TSAttribute>) {
        val command = ArrayList<TSAttribute>()
        // Both branches build the same struct: type 0 selects id 0x68 and any other type selects
        // 0x69. The fields follow the map's iteration order.
        if (BleDeviceManager.instance.isConnectingDevice(mtsDevice?.extAddr)) {
            command.add(
                TSAttribute.newStructAttribute(
                    if (type == 0) {
                        0x68
                    } else {
                        0x69
                    },
                    map.values.toMutableList()
                )
            )
        } else {
            command.add(
                TSAttribute.newStructAttribute(
                    if (type == 0) {
                        0x68
                    } else {
                        0x69
                    },
                    map.values.toMutableList()
                )
            )
        }
        control(command)
        // Posted as soon as control returns, without waiting for any outcome of the command.
        lightSettingSaveLiveData.postValue(true)
    }
}
