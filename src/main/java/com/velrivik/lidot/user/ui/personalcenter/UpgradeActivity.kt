/*
 * Shows an upgrade prompt for the package passed as "upgradePackage" and, if the user accepts,
 * binds DownloadService with the package's APK URL while a progress dialog tracks the download.
 * Once the service is bound, the connection attaches a progress listener that drives the dialog
 * and marks failure. Without the extra, only the bare layout is shown.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.velrivik.base.DownloadService
import com.velrivik.base.bean.DialogDownloadProgressData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.DownloadProgressDialog
import com.velrivik.lidot.user.R
import com.bridedex.other.entity.TSAppUpgradePackage

class UpgradeActivity : AppCompatActivity() {

    private var downloadDialog: DownloadProgressDialog? = null
    /**
     * Lazy, so getString runs only after the activity has a context. onCreate then overwrites the
     * message and buttons for each package.
     */
    private val dialogUpgrade: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.user_find_new_version)
            leftBtnText = getString(R.string.user_upgrade_withhold)
            rightBtnText = getString(R.string.device_list_more_update_right_now)
        }
    }
    private val downloadEntity: DialogDownloadProgressData by lazy {
        DialogDownloadProgressData().apply {
            cancelable = false
            canClose = false
            canceledOnTouchOutside = false
            title = getString(com.velrivik.base.R.string.download_app)
        }
    }
    /**
     * Holds the value returned by bindService, and the listener clears it when it sees a fraction
     * of exactly 2.
     */
    private var isBindService = false
    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            (service as DownloadService.DownloadBinder).getService().apply {
                setOnProgressListener(object : DownloadService.OnProgressListener {
                    override fun onProgress(fraction: Float) {
                        Log.i("UpgradeActivity", "fraction==$fraction")
                        // The fraction is scaled to a percent, so 0.42 shows as 42, and negative
                        // values are passed through before the failure check.
                        downloadDialog?.setProgress((fraction * 100).toInt())
                        if (fraction == 2F && isBindService) {
                            isBindService = false
                        }
                        // A failure comes from the network thread.
                        if (fraction < 0) runOnUiThread { downloadDialog?.setFailed() }
                    }
                })
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)
        downloadDialog = DownloadProgressDialog(this, downloadEntity)
        intent.getParcelableExtra<TSAppUpgradePackage>("upgradePackage")?.let { entity ->
            dialogUpgrade.apply {
                msg = entity.issueRemark
                // Upgrade type 1 clears the decline button text and makes the prompt neither
                // cancelable nor cancelled by outside touches.
                if (entity.upgradeType == 1) {
                    leftBtnText = ""
                    canceledOnTouchOutside = false
                    cancelable = false
                }
                rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    val intent = Intent(this@UpgradeActivity, DownloadService::class.java)
                    intent.putExtra(
                        "download_url",
                        entity.apkUrl
                    )
                    // The progress listener is attached only in onServiceConnected, so the dialog
                    // gets progress only after binding succeeds.
                    isBindService = bindService(intent, conn, BIND_AUTO_CREATE)
                    downloadDialog?.show()
                }
                // Declining dismisses the prompt and finishes the activity without starting any
                // download.
                leftClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    finish()
                }
            }
            DialogUtil.showCommonTipDialog(this, dialogUpgrade)
        }
    }
}
