package com.bridedex.core.https.action

import com.bridedex.core.https.builder.IActionBuilder

/**
 * HTTP执行动作
 */
interface IAction {
    /**
     * 获取 URL
     */
    val url: String?

    /**
     * 获取状态码
     */
    val code: Int

    /**
     * 获取内容
     */
    val content: String?

    /**
     * 取消请求
     */
    fun cancel()

    /**
     * 是否已经执行
     */
    fun isExecuted(): Boolean

    /**
     * 是否被主动取消
     */
    fun isCanceled(): Boolean

    /**
     * 获取请求封装类
     */
    fun getActionBuilder(): IActionBuilder
}
