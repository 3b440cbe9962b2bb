/*
 * Turns a device's colorMatch hex string into ColourBean entries that hold decimal colour strings,
 * or returns a fixed default list when the string is empty.
 */
package com.velrivik.devicelib.utils

import android.text.TextUtils
import com.velrivik.devicelib.bean.DeviceEntity
import com.velrivik.tsmartlightlib.entity.ColourBean

/**
 * @description 解析颜色匹配
 */
object ColorMatchUtils {
    fun parseSelectColor(entity: DeviceEntity): List<ColourBean> {
        val colorList = ArrayList<ColourBean>()
        if (!TextUtils.isEmpty(entity.colorMatch)) {
            var pos = 0
            var temp: String
            // Every 8 hex characters hold one colour; the last 6 are the RGB value
            while (entity.colorMatch.length >= 8 * (pos + 1)) {
                temp = entity.colorMatch.substring(pos * 8, (pos + 1) * 8)
                temp = temp.substring(2, 8)
                val color = temp.toInt(16)
                colorList.add(ColourBean(color.toString(), 0))
                pos++
            }
        } else {
            colorList.clear()
            colorList.addAll(getDefaultColorList())
        }
        return colorList
    }

    fun getDefaultColorList(): List<ColourBean> {
        val list = arrayListOf<ColourBean>()
        list.apply {
            add(ColourBean("16734552", 0))
            add(ColourBean("16752154", 0))
            add(ColourBean("16776985", 0))
            add(ColourBean("5439235", 0))
            add(ColourBean("2478079", 0))
            add(ColourBean("5081087", 0))
            add(ColourBean("12799487", 0))
        }
        return list
    }
}
