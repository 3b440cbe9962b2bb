package com.velrivik.devicelib.bean

import com.velrivik.tsmartlightlib.entity.ColourBean

/**
 * 音乐涟漪控制面板部分数据临时保存
 */
data class MusicRipplingTempDataBean(
    var sensitive: Int,
    var form: Int,
    var direction: Int,
    var colorList: List<ColourBean>
)
