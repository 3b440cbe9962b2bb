/*
 * Shows why a scan or join attempt failed, using a title, tips text and a numeric code from the
 * intent extras. Three known codes replace the passed tips with fixed messages and hint texts. Any
 * other code keeps the given tips and leaves the hint empty. Closing the screen normally also
 * closes ActivityScanQr, but the re-scan button bypasses that so scanning can continue.
 */
package com.velrivik.devicelist.ui.scan

import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ActivityManager
import com.velrivik.bridedex.devicelist.R

class ActivityScanFail : BaseActivity<BaseViewModel>() {
    private var title: String = ""

    private var code: Int = -1

    private var tips = ""

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scan_fail
    }

    override fun initData() {
        title = intent.getStringExtra("title") ?: getString(R.string.net_scan_result_title)
        tips = intent.getStringExtra("tips") ?: ""
        // Defaults to -1 when no code was passed, and -1 matches no branch below.
        code = intent.getIntExtra("code", -1)
        var errorTips = ""
        when (code) {
            200140 -> {
                tips = getString(R.string.net_scan_qr_invalid)
                errorTips = getString(R.string.net_scan_qr_invalid_hint)
            }
            200143 -> {
                tips = getString(R.string.net_scan_qr_joined)
                errorTips = getString(R.string.net_scan_qr_joined_hint)
            }
            200146 -> {
                tips = getString(R.string.net_scan_can_not_invite_self)
                errorTips = getString(R.string.net_scan_can_not_invite_self_hint)
            }
        }
        titleBar?.setTitleText(title)
        findViewById<TextView>(R.id.tv_qr_error).text = tips
        findViewById<TextView>(R.id.tv_qr_error_hint).text = errorTips
    }

    override fun initUi() {
        titleBar?.setLeftDrawable(R.drawable.selector_left_cancel_btn)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_re_scan).setOnClickListener {
            // Calling super.finish skips the override below, so ActivityScanQr stays open for
            // another scan.
            super.finish()
        }
    }

    /**
     * Every exit except the re-scan button also closes ActivityScanQr.
     */
    override fun finish() {
        super.finish()
        ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
    }
}
