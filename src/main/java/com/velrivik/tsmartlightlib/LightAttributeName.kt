/*
 * Declares the light's attributes as shared Attribute descriptors, each built from a number, a key
 * and a Chinese display label, and offers factories that wrap one value into a TSAttribute for a
 * given attribute. Every factory reads typeCmd from its descriptor and fixes the value's wire
 * type: byte for modes, switches, brightness, direction and segment counts; short for temperature,
 * music segments and chip count; int for color and the two ids; bool for music gradient; a
 * byte-array type for string payloads. Callers pick the factory for the attribute; the factory,
 * not the caller, decides the type.
 */
package com.velrivik.tsmartlightlib

import com.velrivik.base.utils.ColorUtils
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.TSAttribute

object LightAttributeName {
    /**
     * Numbers run 1 to 28 with gaps (4, 10 and 11 are absent), then a second block from 101; the
     * key string repeats the property name exactly.
     */
    val power_onoff =
        com.velrivik.tsmartlightlib.entity.Attribute(1, "power_onoff", "开关")//开关

    val work_mode =
        com.velrivik.tsmartlightlib.entity.Attribute(2, "work_mode", "工作模式")//工作模式

    val microphone_sensitivity =
        com.velrivik.tsmartlightlib.entity.Attribute(
            3,
            "microphone_sensitivity",
            "灵敏度"
        )//麦克风灵敏度

    val general_timer =
        com.velrivik.tsmartlightlib.entity.Attribute(5, "general_timer", "定时")//定时

    val color_data =
        com.velrivik.tsmartlightlib.entity.Attribute(6, "color_data", "颜色")//颜色

    val brightness =
        com.velrivik.tsmartlightlib.entity.Attribute(7, "brightness", "亮度")//亮度

    val auto_color_switch =
        com.velrivik.tsmartlightlib.entity.Attribute(8, "auto_color_switch", "自动颜色开关")//自动颜色开关

    val music_state =
        com.velrivik.tsmartlightlib.entity.Attribute(9, "music_state", "音乐模式状态")//音乐模式状态

    val temp_value =
        com.velrivik.tsmartlightlib.entity.Attribute(12, "temp_value", "冷暖值")//冷暖值

    val pickup_equipment =
        com.velrivik.tsmartlightlib.entity.Attribute(13, "pickup_equipment", "拾音设备")//拾音设备

    val gradient =
        com.velrivik.tsmartlightlib.entity.Attribute(14, "gradient", "渐变色")//渐变色

    val color_segment =
        com.velrivik.tsmartlightlib.entity.Attribute(15, "color_segment", "颜色段")//颜色段

    val direction =
        com.velrivik.tsmartlightlib.entity.Attribute(16, "direction", "方向(音乐模式)")//方向

    val music_mode =
        com.velrivik.tsmartlightlib.entity.Attribute(17, "music_mode", "音乐模式")//音乐模式

    val music_segment =
        com.velrivik.tsmartlightlib.entity.Attribute(18, "music_segment", "音乐分段数")//音乐分段数

    val color_match =
        com.velrivik.tsmartlightlib.entity.Attribute(19, "color_match", "配色（设备拾音）")//配色（设备拾音）

    val DIY_effects =
        com.velrivik.tsmartlightlib.entity.Attribute(20, "DIY_effects", "DIY特效")//DIY特效

    val music_gradient =
        com.velrivik.tsmartlightlib.entity.Attribute(21, "music_gradient", "音乐渐变色")//音乐渐变色

    val cloud_scence_id =
        com.velrivik.tsmartlightlib.entity.Attribute(22, "cloud_scence_id", "云端场景ID")//云端场景ID

    val diy_id =
        com.velrivik.tsmartlightlib.entity.Attribute(23, "diy_id", "DIY ID")//DIY ID

    val app_music_color =
        com.velrivik.tsmartlightlib.entity.Attribute(24, "app_music_color", "app音乐颜色")//app音乐颜色

    val safe_switch =
        com.velrivik.tsmartlightlib.entity.Attribute(25, "safe_switch", "安全开关")//安全开关

    val color_mode =
        com.velrivik.tsmartlightlib.entity.Attribute(26, "color_mode", "颜色模式")//颜色模式

    val single_point_data =
        com.velrivik.tsmartlightlib.entity.Attribute(27, "single_point_data", "单点数据")//单点数据

    val music_shapes =
        com.velrivik.tsmartlightlib.entity.Attribute(28, "music_shapes", "音乐形状")//音乐形状

    /**
     * The device-level settings use numbers from 101 up, and 107 is skipped.
     */
    val device_reset =
        com.velrivik.tsmartlightlib.entity.Attribute(101, "device_reset", "设备重置")//设备重置

    val ic_number =
        com.velrivik.tsmartlightlib.entity.Attribute(102, "ic_number", "芯片个数")//芯片个数

    val ic_segment =
        com.velrivik.tsmartlightlib.entity.Attribute(103, "ic_segment", "芯片分段数")//芯片分段数

    val wakeup =
        com.velrivik.tsmartlightlib.entity.Attribute(104, "wakeup", "唤醒")//唤醒

    val sleeping =
        com.velrivik.tsmartlightlib.entity.Attribute(105, "sleeping", "睡眠")//睡眠

    val vacation_mode =
        com.velrivik.tsmartlightlib.entity.Attribute(106, "vacation_mode", "假期模式")//假期模式

    val poweron_setting =
        com.velrivik.tsmartlightlib.entity.Attribute(108, "poweron_setting", "断电记忆")//断电记忆

    /**
     * The Short is handed to newByteAttribute unchanged; how a value wider than a byte is treated
     * is decided inside TSAttribute.
     */
    fun newWorkModeAttribute(mode: Short): TSAttribute {
        return TSAttribute.newByteAttribute(work_mode.typeCmd, mode)
    }


    /**
     * Prepending "00" does not change the number that toLong(16) yields. For example, if
     * ColorUtils returns "FF8000", the string "00FF8000" parses to 16744448. Any non-hex character
     * in the returned text throws NumberFormatException.
     */
    fun newColorDataAttribute(colorValue: Int): TSAttribute {
        return TSAttribute.newIntAttribute(
            color_data.typeCmd,
            ("00" + ColorUtils.intColorToHexRGB(colorValue)).toLong(16)
        )
    }

    fun newBrightnessAttribute(light: Short): TSAttribute {
        return TSAttribute.newByteAttribute(brightness.typeCmd, light)
    }


    /**
     * The Int is sent as a short-typed attribute, so the usable range depends on TSAttribute's
     * short handling.
     */
    fun newTempAttribute(temp: Int): TSAttribute {
        return TSAttribute.newShortAttribute(
            temp_value.typeCmd,
            temp
        )
    }

    /**
     * The command string is passed through as is with BYTE_ARRAY; converting it to bytes is left
     * to newTSAttribute.
     */
    fun newDiyEffect(command: String): TSAttribute {
        return TSAttribute.newTSAttribute(
            DIY_effects.typeCmd,
            DataTypeEnum.BYTE_ARRAY,
            command
        )
    }

    /**
     * Scene and DIY ids take a Long but are sent as int-typed attributes.
     */
    fun newCloudSceneId(sceneId: Long): TSAttribute {
        return TSAttribute.newIntAttribute(
            cloud_scence_id.typeCmd,
            sceneId.toLong()
        )
    }

    fun newDiyId(diyId: Long): TSAttribute {
        return TSAttribute.newIntAttribute(diy_id.typeCmd, diyId.toLong())
    }

    /**
     * This builds the same music_mode byte attribute as newMusicMode, so the two can be used
     * interchangeably.
     */
    fun newMusicPickMode(mode: Short): TSAttribute {
        return TSAttribute.newByteAttribute(music_mode.typeCmd, mode)
    }

    fun newMusicSensitivity(mode: Short): TSAttribute {
        return TSAttribute.newByteAttribute(microphone_sensitivity.typeCmd, mode)
    }

    fun newMusicStatue(mode: Short): TSAttribute {
        return TSAttribute.newByteAttribute(music_state.typeCmd, mode)
    }

    fun newDirection(direc: Short): TSAttribute {
        return TSAttribute.newByteAttribute(direction.typeCmd, direc)
    }

    fun newMusicMode(mode: Short): TSAttribute {
        return TSAttribute.newByteAttribute(music_mode.typeCmd, mode)
    }

    /**
     * Color segment and color match payloads follow the same byte-array-from-string path as
     * newDiyEffect.
     */
    fun newColorSegment(mode: String): TSAttribute {
        return TSAttribute.newTSAttribute(color_segment.typeCmd, DataTypeEnum.BYTE_ARRAY, mode)
    }

    fun newColorMatch(mode: String): TSAttribute {
        return TSAttribute.newTSAttribute(color_match.typeCmd, DataTypeEnum.BYTE_ARRAY, mode)
    }

    /**
     * The segment count goes out as a short, while newIcSegment sends its count as a byte.
     */
    fun newMusicKeyNums(nums: Int): TSAttribute {
        return TSAttribute.newShortAttribute(music_segment.typeCmd, nums)
    }

    fun newIcSegment(nums: Short): TSAttribute {
        return TSAttribute.newByteAttribute(ic_segment.typeCmd, nums)
    }

    /**
     * The chip count is short-typed, which allows counts beyond a byte, unlike ic_segment.
     */
    fun newIcNumber(nums: Int): TSAttribute {
        return TSAttribute.newShortAttribute(ic_number.typeCmd, nums)
    }

    /**
     * This is the only factory here that sends a boolean attribute.
     */
    fun newMusicGradient(gradient: Boolean): TSAttribute {
        return TSAttribute.newBoolAttribute(music_gradient.typeCmd, gradient)
    }

    /**
     * The switch goes out as a byte, not a bool, so the caller supplies the numeric on/off value.
     */
    fun newAutoColorSwitch(auto: Short): TSAttribute {
        return TSAttribute.newByteAttribute(auto_color_switch.typeCmd, auto)
    }
}
