package com.bridedex.core.https.action

/**
 * HTTP执行动作
 */
interface IUploadAction : IAction {
    /**
     * 提交执行
     */
    fun submit(): IUploadAction
}
