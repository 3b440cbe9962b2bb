package com.velrivik.devicelib.bean

/**
 * 音乐律动控制面板部分数据临时保存
 */
data class MusicRhythmTempDataBean(
    var sensitivity: Int,
    var autoColorSwitch: Int,
    var selectColor: Int,
    var musicState: Int
)
