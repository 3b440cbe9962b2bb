package com.bridedex.core.https.action

import com.bridedex.core.https.callback.HttpCallback

/**
 * HTTP执行动作
 */
interface IHttpAction : IAction {
    /**
     * 获取 Callback
     */
    fun getCallback(): HttpCallback?

    /**
     * 提交执行
     */
    fun submit(): IHttpAction
}
