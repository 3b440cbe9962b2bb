package com.velrivik.tsmartlightlib.entity

/**
 * 用户自定义属性
 * @param typeCmd 属性指令
 * @param typeTag 属性tag
 * @param typeName 名字
 */
data class Attribute(
    val typeCmd: Int, val typeTag: String, var typeName: String
)
