package com.velrivik.devicelib.bean

import com.velrivik.tsmartlightlib.entity.ColourBean

/**
 * 音乐喷泉控制面板部分数据临时保存
 */
data class MusicFountainTempDataBean(
    var sensitive: Int, //灵敏度
    var colorList: List<ColourBean> //已有颜色列表
)
