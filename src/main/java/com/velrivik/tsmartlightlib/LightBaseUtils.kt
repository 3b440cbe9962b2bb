/*
 * Maps effect codes 1 to 3 to localized effect names and back, and parses a comma-separated hex
 * color string into indexed ColourBean entries. Both effect lookups read string resources from
 * BaseApplication.baseApp on each call.
 */
package com.velrivik.tsmartlightlib

import com.velrivik.base.BaseApplication
import com.velrivik.tsmartlightlib.entity.ColourBean

object LightBaseUtils {
    /**
     * Any code other than 2 or 3 returns the fade text, so
     * getEffectByStr(getEffectStringByValue(9)) yields 1.
     */
    fun getEffectStringByValue(style: Int):String{
        return when (style) {
            (1) -> {
                BaseApplication.baseApp.getString(R.string.device_fade)
            }
            (2) -> {
                BaseApplication.baseApp.getString(R.string.device_jumping)
            }
            (3) -> {
                BaseApplication.baseApp.getString(R.string.device_twinkle)
            }
            else -> {
                BaseApplication.baseApp.getString(R.string.device_fade)
            }
        }
    }

    /**
     * For "00FF0000,00FF", "FF0000" becomes ColourBean("16711680", 0), and "00FF" stays as it is
     * (not 8 chars), giving ("255", 1). Empty parts, non-hex parts and 8-char values above
     * 7FFFFFFF without a "00" prefix throw NumberFormatException.
     */
    fun colorStrToColorBean(color1: String?):MutableList<ColourBean>{
        val colorPickParts = mutableListOf<ColourBean>()
        if (color1.isNullOrEmpty()){
            return colorPickParts
        }
        color1.split(",").forEachIndexed { index, s ->
            val colorValue  = if (s.length == 8 && s.startsWith("00")){
                s.substring(2)
            }else{
                s
            }
            colorPickParts.add(ColourBean(colorValue.toInt(16).toString(), index))
        }
        return colorPickParts
    }

    /**
     * Matching compares against the resource strings in the current locale. Unknown text gives 1,
     * and if two resources share text, the earlier branch wins.
     */
    fun getEffectByStr(str: String): Int {
        return when(str){
            BaseApplication.baseApp.getString(R.string.device_fade)  ->1
            BaseApplication.baseApp.getString(R.string.device_jumping)  ->2
            BaseApplication.baseApp.getString(R.string.device_twinkle)  ->3
            else-> 1
        }
    }
}
