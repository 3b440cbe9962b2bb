package com.velrivik.devicelib.bean

import java.io.Serializable

/**
 * 设备实体类
 */
class DeviceEntity : Serializable {
    var autoColorSwitch = 0 //自动颜色变化

    /**
     * Only the value 1 counts as on; any other value is off.
     */
    fun isAutoColor() = autoColorSwitch == 1

    var workMode = 1 //灯光变化模式  1：音乐流水   2：音乐渐变     3：反复
    var colorMatch = "" //参与变色的颜色,16进制 FF0000,00FF00,0000FF
    var direction = 1 //音乐跳动或涟漪音乐涟漪模式或跳动下的变化顺序 ，1：正向，2：反向，0：无
    var sensitivity = 50 //音乐流水或音乐跳动时候的灵敏度
    var musicState = 1 //设备音乐状态 1: 音乐启动 0: 关闭
    var musicSegment = 2 //音乐涟漪模式或音乐跳动模式下的音乐段  1：高音 2：中音 3：低音
    var musicGradient = false //音乐渐变模式下是否允许音乐等级裁决渐变速度
}
