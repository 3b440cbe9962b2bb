/*
 * Mirrors the category callback for product classifications. Successful non-null lists replace
 * productListCache before being forwarded, and failures fall back to that cache when it has
 * entries.
 */
package com.bridedex.device

import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.entity.TSProductClassify

class BrideDexDeviceProductListCallback(
    private val callback: HttpFormatCallback<List<TSProductClassify>>,
    private val device: BrideDexDevice
) : HttpFormatCallback<List<TSProductClassify>>() {

    override fun onSuccess(action: IHttpAction, data: List<TSProductClassify>?) {
        // A null response leaves the previous cache intact but is still forwarded as null.
        if (data != null) {
            // 更新数据
            device.productListCache = data
        }
        callback.onSuccess(action, data)
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        val cacheList = device.productListCache
        if (cacheList.isEmpty()) {
            callback.onFail(action, message, code)
        } else {
            callback.onSuccess(action, cacheList)
        }
    }
}
