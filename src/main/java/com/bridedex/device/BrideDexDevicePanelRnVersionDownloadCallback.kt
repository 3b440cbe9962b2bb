/*
 * Completes a panel bundle download started by the version callback. It reports to the original
 * request's callback through the stored iHttpAction rather than the download action, and only logs
 * start and progress. On finish, the archive's MD5 must match the server's value, ignoring case.
 * The old cached bundle is then cleaned, the archive unpacked and deleted, and the new version
 * cached with its unpacked path before success is reported. A mismatch or a download failure
 * reports failure and leaves the existing cache in place.
 */
package com.bridedex.device

import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.TSErrorCode
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.action.impl.DownloadAction
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.core.utils.CompressUtil
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.TSLogger
import com.bridedex.device.entity.TSRnVersion
import java.io.File

class BrideDexDevicePanelRnVersionDownloadCallback(
    private val data: TSRnVersion,
    private val device: BrideDexDevice,
    private val callback: HttpFormatCallback<TSRnVersion?>,
    private val iHttpAction: IHttpAction
) : DownloadCallback {

    override fun onStart(action: DownloadAction) {
        TSLogger.i("--getPanelRnVersionDownload------------onStart")
    }

    override fun onProgress(action: DownloadAction, progress: Int) {
        TSLogger.i("--getPanelRnVersionDownload------------onProgress--$progress")
    }

    override fun onFinish(action: DownloadAction, path: String) {
        TSLogger.i("--getPanelRnVersionDownload------------onProgress--$path")
        path.let {
            // The old bundle is cleaned only after the checksum passes, so a bad download never
            // removes the working bundle. filePath is set before setRnVersionCache so the stored
            // version points at the unpacked files.
            val file = File(it)
            // md5校验下载文件，一致更新本地md5
            if (data.rnVersionDetail.mdValue.equals(MD5.getFileMd5(file), true)) {
                // 删除原缓存文件
                device.getRnVersionCache(data.rnVersionDetail.productId)?.let { device.cleanRnVersionCache(it) }
                // 解压
                data.filePath = CompressUtil.unCompressArchiveGz(file.absolutePath)
                // 删除压缩包
                if (file.exists() && file.isFile) {
                    file.delete()
                }
                // 更新本地md5
                device.setRnVersionCache(data)
                callback.onSuccess(iHttpAction, data)
            } else {
                // Uses the generic exception code, so callers cannot tell a checksum mismatch from
                // other exceptions by code alone.
                val code = TSErrorCode.EXCEPTION.code
                val msg = "Incomplete data."
                TSLogger.e("--getPanelRnVersionDownload------------onFail--$msg--$code")
                callback.onFail(iHttpAction, msg, code)
            }
        }
    }

    override fun onFail(action: DownloadAction, message: String?, code: Int) {
        TSLogger.e("--getPanelRnVersionDownload------------onFail--$message--$code")
        callback.onFail(iHttpAction, message, code)
    }
}
