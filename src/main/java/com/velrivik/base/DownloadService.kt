/*
 * Bound service that starts the download as soon as a client binds with a "download_url" extra,
 * and returns a binder that exposes the service itself. The client calls getService to register an
 * OnProgressListener. Library callbacks go to whichever listener is set at that moment, so
 * progress reported before registration reaches no one. When the download finishes, the service
 * builds an ACTION_VIEW intent for the file's content URI and starts the installer.
 */
package com.velrivik.base

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.bridedex.core.https.action.impl.DownloadAction
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.other.BrideDexOther
import com.velrivik.base.utils.FileUtil
import java.io.File

/**
 * Downloads the app package named by the "download_url" extra once bound, reports progress as a
 * fraction (0..1, then 2 when the file is complete, or -1 when the download fails) and opens the
 * installer for it.
 */
class DownloadService : Service() {

    private var listener: OnProgressListener? = null

    override fun onBind(intent: Intent): IBinder {
        // Without the extra no download starts, but the binder is still returned.
        intent.getStringExtra("download_url")?.let { download(it) }
        return DownloadBinder()
    }

    fun setOnProgressListener(listener: OnProgressListener) {
        this.listener = listener
    }

    private fun download(url: String) {
        BrideDexOther.getInstance().downloadFile(this, url, object : DownloadCallback {
            override fun onStart(action: DownloadAction) {}

            override fun onProgress(action: DownloadAction, progress: Int) {
                // The library reports a percentage; 45, for example, becomes 0.45.
                listener?.onProgress(progress / 100f)
            }

            override fun onFinish(action: DownloadAction, path: String) {
                listener?.onProgress(2f)
                val install = Intent(Intent.ACTION_VIEW)
                install.setDataAndType(FileUtil.getUriForFile(this@DownloadService, File(path)),
                        "application/vnd.android.package-archive")
                // NEW_TASK is needed to start an activity from a service context, and the read
                // grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(install)
            }

            override fun onFail(action: DownloadAction, message: String?, code: Int) {
                listener?.onProgress(-1f)
            }
        })
    }

    inner class DownloadBinder : Binder() {
        fun getService(): DownloadService = this@DownloadService
    }

    interface OnProgressListener {
        fun onProgress(fraction: Float)
    }
}
