package com.bridedex.core.https.callback

import com.bridedex.core.https.action.IHttpAction

/**
 * 请求回调
 */
interface HttpCallback{
    /**
     * 格式化response数据
     * @param action IHttpAction
     * @param data String
     */
    fun onFormatData(action: IHttpAction, data: String?)

    /**
     * 失败
     * @param action IHttpAction
     * @param message String?
     * @param code Int
     */
    fun onFail(action: IHttpAction, message: String?, code: Int)
}
