package com.bridedex.core.interfaces

import android.app.Application
import android.content.Context
import java.util.Locale

/**
 * The system locale (getLanguage) and the app locale (appLanguage) are kept apart. The
 * supported-language list may be passed as null.
 */
interface ITSmartLanguage{
    /**
     * 设置APP支持的语言列表
     * @param languageList MutableList<Locale>?
     */
    fun setAPPSupportLanguage(languageList: List<Locale>)

    /**
     * 初始化
     * @param application Application
     */
    fun init(application: Application)

    /**
     * 释放资源
     */
    fun release()

    /**
     * 设置语言
     */
    fun setLanguage(locale: Locale)

    /**
     * 修改app语言
     * @param context Context?
     */
    fun modifyAppLanguage(context: Context)

    /**
     * 获取当前操作系统语言
     * @return Locale
     */
    fun getLanguage():Locale

    /**
     * 获取当前APP语言
     * @return Locale
     */
    val appLanguage: Locale
}
