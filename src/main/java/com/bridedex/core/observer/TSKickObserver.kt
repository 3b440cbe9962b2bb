package com.bridedex.core.observer

/**
 * token过期通知观察者
 */
interface TSKickObserver {
    /**
     * 响应数据
     *
     * @param message
     * @param code
     */
    fun responseKick(message: String?, code: Int)
}
