package com.bridedex.core.https.callback

import com.bridedex.core.https.action.impl.UploadAction

/**
 * Unlike onFail, onSuccess receives no UploadAction, only the nullable result content.
 */
interface UploadCallback{

    /**
     * 上传回调
     * @param content String? 结果
     */
    fun onSuccess(content: String?)

    /**
     * 上传失败
     * @param action UploadAction
     * @param message String
     * @param code Int 错误码
     */
    fun onFail(action: UploadAction, message: String?, code: Int)
}
