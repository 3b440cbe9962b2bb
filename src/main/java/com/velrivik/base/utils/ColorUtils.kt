/*
 * Color helpers built on android.graphics.Color and HSV conversion: they choose text contrast from
 * luminance, format RGB as six hex digits, and split a color into its HSV brightness (value) and
 * its full-brightness color. The two brightness-to-alpha methods reuse intColorToHexRGB to build
 * an #AARRGGBB string, moving the value channel into alpha.
 */
package com.velrivik.base.utils

import android.graphics.Color
import android.util.Log
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

object ColorUtils {

    /**
     * 判断背景颜色的亮度
     * @param colorRGB string - colorRGB （十六进制R,G,B）
     * @returns boolean - true: 亮度 >= 0.5 / false: 亮度 < 0.5
     */
    fun usingWhiteOrBlackText(colorRGB: String): Boolean {
        // colorRGB must be hex digits without '#', since '#' is prepended here; Color.parseColor
        // throws IllegalArgumentException on text it cannot parse.
        val red: Int = Color.red(Color.parseColor("#$colorRGB")) //0-255
        val green: Int = Color.green(Color.parseColor("#$colorRGB"))
        val blue: Int = Color.blue(Color.parseColor("#$colorRGB"))

        //计算该颜色亮度
        val color: Int = Color.rgb(red, green, blue)
        // calculateLuminance gives 0..1, so white yields true and black false.
        val a = androidx.core.graphics.ColorUtils.calculateLuminance(color)
        return a >= 0.5
    }

    /**
     * Color.rgb rebuilds the color with alpha forced to 0xFF, so any alpha in the input is
     * ignored.
     */
    fun usingWhiteOrBlackText(colorRGB: Int): Boolean {
        val color: Int = Color.rgb(
            Color.red(colorRGB), Color.green(colorRGB),
            Color.blue(colorRGB)
        )
        val a = androidx.core.graphics.ColorUtils.calculateLuminance(color)
        return a >= 0.5
    }

    /**
     * 颜色转十六进制RGB
     */
    fun intColorToHexRGB(color: Int): String {
        // Each channel is left-padded to two lowercase hex digits and alpha is dropped, e.g.
        // 0xFF0A0B0C gives "0a0b0c".
        return (if (Color.red(color) < 16) "0" + Integer.toHexString(Color.red(color)) else Integer.toHexString(
            Color.red(color)
        )) +
                (if (Color.green(color) < 16) "0" + Integer.toHexString(Color.green(color)) else Integer.toHexString(
                    Color.green(color)
                )) +
                        (if (Color.blue(color) < 16) "0" + Integer.toHexString(Color.blue(color)) else Integer.toHexString(
                            Color.blue(color)
                        ))
    }

    /**
     * Sets HSV value to 1 to get the full-brightness color. HSVToColor returns an opaque color,
     * negative as an Int, so the hex round trip leaves originColor and 0xffffff, e.g. 0xFF336699
     * becomes 0x336699.
     */
    fun getRgbColor(colorWithLight: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(colorWithLight, hsv)
        hsv[2] = 1f
        val originColor = Color.HSVToColor(hsv)
        return if (originColor < 0) Integer.parseInt(
            Integer.toHexString(
                originColor and 0xffffff
            ), 16
        ) else originColor
    }

    /**
     * 获取rgb颜色的亮度值
     *
     * @param colorWithLight 带亮度的rgb颜色
     * @return 亮度（0~100）
     */
    fun getRgbBrightness(colorWithLight: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(colorWithLight, hsv)
        var value = hsv[2].toDouble()
        // Rounds value to two decimals half-up before scaling, e.g. 0.504 becomes 0.5 and returns
        // 50.
        value = BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        hsv[2] = 1f
        return (value * 100).toInt()
    }

    /**
     * 将rgb颜色的亮度转为透明度
     *
     * @param color 带亮度的rgb颜色
     * @return 以亮度作为透明度的颜色
     */
    @JvmStatic
    fun changeRgbBrightnessToAlpha(color: Int): Int {
        // HSV value becomes alpha and the full-brightness color supplies RGB: value 0.5 gives
        // (0.5*255).toInt() = 127 = "7f", so the result is #7f followed by six RGB digits.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val value = hsv[2]
        hsv[2] = 1f
        val originColor = Color.HSVToColor(hsv)
        val rgbStr = intColorToHexRGB(originColor)
        var hexStr = Integer.toHexString((value * 255).toInt())
        // Pads a one-digit alpha; value 0.04 gives 10, hex "a", which without padding would leave
        // parseColor seven digits.
        if (hexStr.length == 1) {
            hexStr = "0$hexStr"
        }
        Log.i("AlphaColor", "#$hexStr$rgbStr")
        // Color.parseColor reads the eight-digit form as #AARRGGBB.
        return Color.parseColor("#$hexStr$rgbStr")
    }

    /**
     * 将rgb颜色的亮度转为透明度
     *
     * @param color 带亮度的rgb颜色
     * @return 以亮度作为透明度的颜色字符串（#AARRGGBB）
     */
    @JvmStatic
    fun changeRgbBrightnessToAlphaStr(color: Int): String {
        // Same construction as changeRgbBrightnessToAlpha, returning the string instead of parsing
        // it.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val value = hsv[2]
        hsv[2] = 1f
        val originColor = Color.HSVToColor(hsv)
        val rgbStr = intColorToHexRGB(originColor)
        var hexStr = Integer.toHexString((value * 255).toInt())
        if (hexStr.length == 1) {
            hexStr = "0$hexStr"
        }
        return "#$hexStr$rgbStr"
    }
}
