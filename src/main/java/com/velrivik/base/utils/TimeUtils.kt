/*
 * Time and weekday-mask helpers for timers. Minutes-based methods split the input into minutes /
 * 60 and minutes % 60, set those on a Calendar for today, and read hours or format them with an
 * English-locale SimpleDateFormat. Repeat masks are decoded bit by bit into localized names from
 * R.array.weeks, and durations and epoch timestamps are formatted as text.
 */
package com.velrivik.base.utils

import android.content.Context
import android.util.Log
import com.velrivik.base.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.JvmStatic

object TimeUtils {
    /**
     * Other Calendar fields keep today's values, and only hour and minute reach the output, e.g.
     * (13, 5, false) gives "01:05 PM" and (13, 5, true) gives "13:05".
     */
    fun hourAndMinToTime(hour: Int, min: Int, is24Hour: Boolean): String {
        val pattern = if (is24Hour) "HH:mm" else "hh:mm a"
        val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        return sdf.format(cal.time)
    }

    /**
     * 半日制小时转24小时制小时
     * @param hour 12小时制小时
     * @param isAM true-AM false-PM
     */
    @JvmStatic
    fun halfDayHourToHour(hour: Int, isAM: Boolean): Int {
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR, hour)
        cal.set(Calendar.AM_PM, if (isAM) Calendar.AM else Calendar.PM)
        var result = cal[Calendar.HOUR_OF_DAY]
        // Calendar treats hour 12 as 0 plus 12, so 12 AM reads back 12 and becomes 0, and 12 PM
        // rolls to 0 and becomes 12; hour 0 with AM also becomes 12, and 3 PM returns 15
        // unchanged.
        when (result) {
            0 -> {
                result = 12
            }
            12 -> {
                result = 0
            }
        }
        return result
    }

    /**
     * 分钟转上午or下午
     * @param minutes 分钟
     * @return true-上午 false-下午
     */
    @JvmStatic
    fun minutesToAmOrPm(minutes: Int): Boolean {
        val hour: Int = minutes / 60
        val min: Int = minutes % 60
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        return cal[Calendar.AM_PM] == Calendar.AM
    }

    /**
     * 分钟转12小时制小时
     * @param minutes 分钟
     */
    @JvmStatic
    fun minutesToHalfHour(minutes: Int): Int {
        val hour: Int = minutes / 60
        val min: Int = minutes % 60
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        val pattern = "hh"
        val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
        return sdf.format(cal.time).toInt()
    }

    /**
     * 分钟转12小时制
     * @param minutes 分钟
     */
    @JvmStatic
    fun minutesToHalfDayTime(minutes: Int): String {
        val hour: Int = minutes / 60
        val min: Int = minutes % 60
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        val pattern = "hh:mm a"
        val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
        return sdf.format(cal.time)
    }

    /**
     * 分钟转距当前时间的秒数
     * @param minutes 分钟
     */
    @JvmStatic
    fun minutesToNearMinute(minutes: Int): Int {
        val hour: Int = minutes / 60
        val min: Int = minutes % 60
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        return ((cal.timeInMillis - System.currentTimeMillis()) / 1000).toInt()
    }

    @JvmStatic
    fun minutesToTime(minutes: Int): String {
        val hour: Int = minutes / 60
        val hourStr = if (hour < 10) {
            "0$hour"
        } else {
            "$hour"
        }

        val min: Int = minutes % 60
        val minStr = if (min < 10) {
            "0$min"
        } else {
            "$min"
        }
        val timeStr = "$hourStr:${minStr}"
        return timeStr
    }


    /**
     * Only the low byte counts; string index i holds bit 7-i. The loop reads bits 0 to 5 as
     * week[1] to week[6] and bit 6 as week[0], never reads bit 7, and joins names with "、", e.g. 3
     * gives week[1]、week[2].
     */
    fun getRepeatStr(context: Context, timerRepeat: Int): String {
        val binary = ("00000000" + timerRepeat.toString(2)).takeLast(8)
        val sb = StringBuffer()
        for (i in 7 downTo 1) {
            Log.i("binaryLog", "index) == $i")
            Log.i("binaryLog", "binary.substring(index, index + 1) == ${binary.substring(i, i + 1)}")
            if (binary.substring(i, i + 1).toInt() == 1) {
                val week = context.resources.getStringArray(R.array.weeks)
                when (i) {
                    1 -> sb.append(week[0])
                    2 -> sb.append(week[6])
                    3 -> sb.append(week[5])
                    4 -> sb.append(week[4])
                    5 -> sb.append(week[3])
                    6 -> sb.append(week[2])
                    7 -> sb.append(week[1])
                }
                sb.append("、")
            }
        }
        if (sb.isNotEmpty()) {
            // Removes the separator left after the last appended day.
            sb.deleteCharAt(sb.lastIndexOf("、"))
        }
        return sb.toString()
    }

    @JvmStatic
    fun getRepeatString(context: Context, repeat: Int): String {
        val weekArray = context.resources.getStringArray(R.array.weeks)
        var repeatStr = ""
        if (repeat and 0x02 == 0x02) {
            repeatStr += weekArray[1]
        }
        if (repeat and 0x04 == 0x04) {
            if (repeatStr.isEmpty()) {
                repeatStr += weekArray[2]
            } else {
                repeatStr += ",${weekArray[2]}"
            }

        }
        if (repeat and 0x08 == 0x08) {
            if (repeatStr.isEmpty()) {
                repeatStr += weekArray[3]
            } else {
                repeatStr += ",${weekArray[3]}"
            }
        }
        if (repeat and 0x10 == 0x10) {
            if (repeatStr.isEmpty()) {
                repeatStr += weekArray[4]
            } else {
                repeatStr += ",${weekArray[4]}"
            }
        }
        if (repeat and 0x20 == 0x20) {
            if (repeatStr.isEmpty()) {
                repeatStr += weekArray[5]
            } else {
                repeatStr += ",${weekArray[5]}"
            }
        }
        if (repeat and 0x40 == 0x40) {
            if (repeatStr.isEmpty()) {
                repeatStr += weekArray[6]
            } else {
                repeatStr += ",${weekArray[6]}"
            }
        }
        if (repeat and 0x01 == 0x01) {
            if (repeatStr.isEmpty()) {
                repeatStr += weekArray[0]
            } else {
                repeatStr += ",${weekArray[0]}"
            }
        }

        when {
            // These checks replace the joined names: a low byte of exactly 0x80 gives the once
            // label, 62 (bits 1–5) the workday label, 65 (bits 0 and 6) the weekend label, and all
            // seven low bits the everyday label, e.g. 127. The 62 and 65 checks compare the whole
            // value, so any extra bit skips them.
            repeat and 0xff == 0x80 -> {
                repeatStr = context.getString(R.string.device_excute_once)
            }
            repeat == 62 -> {
                repeatStr = context.getString(R.string.device_list_timing_workday)
            }
            repeat == 65 -> {
                repeatStr = context.getString(R.string.device_list_timing_weekend)
            }
            repeat and 0x7f == 0x7f -> {
                repeatStr = context.getString(R.string.device_list_timing_everyday)
            }
        }
        return repeatStr
    }

    /**
     * Walks the eight-character binary from the high bit: indexes 0 to 6 add 6 - index and index 7
     * (bit 0) adds 6, e.g. 0x03 gives [0, 6].
     */
    fun getRepeatArray(timerRepeat: Int): ArrayList<Int> {
        val binary = ("00000000" + timerRepeat.toString(2)).takeLast(8)
        var index = 0
        val repeatList = ArrayList<Int>()
        binary.forEach {
            if (index == 7) {
                if (it.toString().toInt() == 1) repeatList.add(6)
            } else {
                if (it.toString().toInt() == 1) repeatList.add(6 - index)
            }
            index++
        }
        return repeatList
    }

    /**
     * 将秒转换成时间字符串
     */
    fun secondToTimeString(second: Int): String {
        // Negative input gives an empty string.
        if (second < 0) return ""
        val minute = second / 60
        val hour = minute / 60
        val min = minute % 60
        val hourUnit = if (hour > 1) "hrs" else "hr"
        val minUnit = if (min > 1) "mins" else "min"
        val timeStr: String = when {
            hour == 0 && min != 0 -> {
                "$min $minUnit"
            }
            hour != 0 && min == 0 -> {
                "$hour $hourUnit"
            }
            hour != 0 && min != 0 -> {
                "$hour $hourUnit $min $minUnit"
            }
            else -> {
                // Reached only when second is below 60: a partial minute shows as "1 min" and 0
                // gives an empty string. Other results drop leftover seconds, e.g. 3720 gives "1
                // hr 2 mins" and 7200 gives "2 hrs".
                if (second % 60 != 0) {
                    "1 $minUnit"
                } else ""
            }
        }
        return timeStr
    }

    @JvmStatic
    fun timeStampToString(stamp: Long, format: String): String {
        //yyyy-MM-dd HH:mm:ss SSS
        return SimpleDateFormat(format).format(stamp)
    }
}
