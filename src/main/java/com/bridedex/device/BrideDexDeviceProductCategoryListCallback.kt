/*
 * Keeps the last successful big-category list in the device's bigCategoryListCache and forwards
 * results. When a request fails, a non-empty cached list is returned as success; otherwise the
 * failure passes through.
 */
package com.bridedex.device

import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.entity.TSProductCategoryBig

class BrideDexDeviceProductCategoryListCallback(
    private val callback: HttpFormatCallback<List<TSProductCategoryBig>>,
    private val device: BrideDexDevice
) : HttpFormatCallback<List<TSProductCategoryBig>>() {

    override fun onSuccess(action: IHttpAction, data: List<TSProductCategoryBig>?) {
        if (data != null) {
            // 更新数据
            device.bigCategoryListCache = data
        }
        callback.onSuccess(action, data)
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        val cacheList = device.bigCategoryListCache
        // An empty successful response also counts as no cache, so a later failure is reported
        // rather than hidden.
        if (cacheList.isEmpty()) {
            callback.onFail(action, message, code)
        } else {
            callback.onSuccess(action, cacheList)
        }
    }
}
