/*
 * Sends tagged messages to Android logcat at one of five levels and, when recording is on, also
 * appends each message to an in-memory history list. The ten convenience methods only fix a level
 * number, plus the default tag in the one-argument forms, and then delegate to log. log checks
 * isLog and isRecord independently, so a message can be printed, stored, both or neither.
 */
package com.bridedex.core.utils

import android.util.Log
import com.bridedex.core.entity.TSLogInfo

object TSLogger {
    const val DEFAULT_TAG = "T-Smart"
    /**
     * Controls only the logcat output; storing messages is switched separately by isRecord.
     */
    var isLog: Boolean = true
    /**
     * Off by default. While it is true, every call to log appends an entry to tsLogInfoList, and
     * nothing in this object removes entries.
     */
    var isRecord: Boolean = false
    // 保存历史日志
    var tsLogInfoList: MutableList<TSLogInfo> = mutableListOf()

    @JvmStatic
    fun v(message: String) {
        log(message, DEFAULT_TAG, 0)
    }

    @JvmStatic
    fun v(message: String, tag: String) {
        log(message, tag, 0)
    }

    @JvmStatic
    fun d(message: String) {
        log(message, DEFAULT_TAG, 1)
    }

    @JvmStatic
    fun d(message: String, tag: String) {
        log(message, tag, 1)
    }

    @JvmStatic
    fun i(message: String) {
        log(message, DEFAULT_TAG, 2)
    }

    @JvmStatic
    fun i(message: String, tag: String) {
        log(message, tag, 2)
    }

    @JvmStatic
    fun w(message: String) {
        log(message, DEFAULT_TAG, 3)
    }

    @JvmStatic
    fun w(message: String, tag: String) {
        log(message, tag, 3)
    }

    @JvmStatic
    fun e(message: String) {
        log(message, DEFAULT_TAG, 4)
    }

    @JvmStatic
    fun e(message: String, tag: String) {
        log(message, tag, 4)
    }

    /**
     * level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
     */
    @JvmStatic
    fun log(message: String, tag: String, level: Int = 1) {
        if (isLog) {
            when (level) {
                0 -> {
                    Log.v(tag, message)
                }
                1 -> {
                    Log.d(tag, message)
                }
                2 -> {
                    Log.i(tag, message)
                }
                3 -> {
                    Log.w(tag, message)
                }
                4 -> {
                    Log.e(tag, message)
                }
                else -> {
                    Log.d(tag, message)
                }
            }
        }
        if (isRecord) {
            val logInfo = TSLogInfo(tag, message, level)
            tsLogInfoList.add(logInfo)
        }
    }
}
