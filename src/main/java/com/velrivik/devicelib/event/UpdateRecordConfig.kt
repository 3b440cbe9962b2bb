package com.velrivik.devicelib.event

/**
 * color:十六进制颜色值
 * mode:0:非动态模式，1：动态模式
 * sensitivity：音乐灵敏度
 * brightness：亮度
 * autoColor：颜色是否变化
 */
class UpdateRecordConfig(
    var color: String?,
    var mode: Int?,
    var sensitivity: Int?,
    var brightness: Int?,
    var autoColor: Boolean?
)
