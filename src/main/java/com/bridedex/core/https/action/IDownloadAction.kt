package com.bridedex.core.https.action

/**
 * HTTP执行动作
 */
interface IDownloadAction : IAction {
    /**
     * 提交执行
     */
    fun submit(): IDownloadAction
}
