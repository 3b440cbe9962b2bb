package com.bridedex.core.https.callback

import com.bridedex.core.https.action.impl.DownloadAction

/**
 * Callback set for one DownloadAction; every method is passed the action, so one listener can
 * serve several downloads at once.
 */
interface DownloadCallback {
    /**
     * 下载回调
     * @param action DownloadAction 执行的下载Action
     * @param progress Int 下载进度
     */
    fun onProgress(action: DownloadAction, progress: Int)

    /**
     * 下载成功回调
     * @param action DownloadAction
     * @param path String
     */
    fun onFinish(action: DownloadAction, path: String)

    /**
     * 下载失败回调
     * @param action DownloadAction
     * @param message String
     * @param code Int
     */
    fun onFail(action: DownloadAction, message: String?, code: Int)

    /**
     * 下载开始回调
     * @param action DownloadAction
     */
    fun onStart(action: DownloadAction)
}
