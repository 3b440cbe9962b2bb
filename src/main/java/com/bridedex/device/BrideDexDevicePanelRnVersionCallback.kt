/*
 * Compares a product's panel bundle version response with the locally cached version. When their
 * MD5 values differ, it downloads the new archive into the React Native directory and passes the
 * caller's callback on, so the caller hears back only after the download. A matching version, a
 * null response or a missing context replies at once, and failed requests fall back to the cached
 * version.
 */
package com.bridedex.device

import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.FileConstant
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.entity.TSRnVersion

class BrideDexDevicePanelRnVersionCallback(
    private val callback: HttpFormatCallback<TSRnVersion?>,
    private val device: BrideDexDevice,
    private val productId: String
) : HttpFormatCallback<TSRnVersion?>() {

    override fun onSuccess(action: IHttpAction, data: TSRnVersion?) {
        if (data == null) {
            callback.onSuccess(action, data)
        } else {
            // 判断是否在未下载版本和本地版本一致
            val localRNVersion = device.getRnVersionCache(productId)
            // With no local cache the left side is null, so a non-null server value always
            // triggers a download.
            if (localRNVersion?.rnVersionDetail?.mdValue != data.rnVersionDetail.mdValue) {
                // 开始下载
                val url = data.rnVersionDetail.url
                val baseUrl = url.substring(0, url.indexOf("/", url.indexOf("//") + 2))
                var endpoint = url.substring(url.indexOf("/", baseUrl.length))
                // If the context reference has been cleared, the caller still gets the new version
                // info, but no download happens.
                val context = device.mRefContext?.get() ?: return callback.onSuccess(action, data)
                val dir = FileConstant.getReactNativeDir(context)
                val fileName = "$productId.tar.gz"
                // There is one archive name per product, so each download for a product targets
                // the same path.
                val filePath = "$dir$fileName"
                // 执行下载
                device.doDownload(
                    baseUrl,
                    endpoint,
                    filePath,
                    device.getPanelRnVersionDownloadCallback(action, data, callback)
                )
            } else {
                // 一致不更新
                callback.onSuccess(action, data)
            }
        }
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        // 获取不到，使用本地
        val localRNVersion = device.getRnVersionCache(productId)
        if (localRNVersion == null) {
            callback.onFail(action, message, code)
        } else {
            callback.onSuccess(action, localRNVersion)
        }
    }
}
