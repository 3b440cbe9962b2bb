/*
 * Shows a decoded QR share and acts on it according to its common.type. Type 2 logs in on a TV
 * with the payload's inviteId, type 3 joins a family, and type 1 changes nothing on screen while
 * its button does nothing. Results come back through the view model's LiveData. A success shows a
 * toast and closes the flow, while a failure hands its code, or for joinFamilyFailLiveData2 its
 * message, to ActivityScanFail. Every finish of this screen also closes ActivityScanQr.
 */
package com.velrivik.devicelist.ui.scan

import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.vm.scan.ScanSuccessViewModel
import com.velrivik.bridedex.devicelist.R
import org.greenrobot.eventbus.EventBus

class ActivityScanSuccess : BaseActivity<ScanSuccessViewModel>() {

    private lateinit var qrBean: QRShareBean

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scan_success
    }

    override fun initData() {
        val qr = intent.getParcelableExtra<QRShareBean>("qr")
        // Without a QR bean the screen goes straight to the failure page with code 0 and an empty
        // title. It returns before qrBean is set.
        if (qr == null) {
            startScanFailActivity(0, "")
            return
        }
        qrBean = qr

        when (qrBean.common.type) {
            1 -> {
            }
            2 -> {
                //手机扫描TV的二维码登陆TV
                findViewById<Button>(R.id.btn_login_on_tv).text =
                    resources.getString(R.string.user_login_top_title)

            }
            3 -> {
                //手机扫描手机二维码，加入家庭
                findViewById<TextView>(R.id.tv_login_on_tv).text =
                    String.format(
                        getString(R.string.net_scan_result_invite),
                        qrBean.payload.inviteName ?: "",
                        qrBean.payload.familyName ?: ""
                    )
                findViewById<Button>(R.id.btn_login_on_tv).text =
                    resources.getString(R.string.net_scan_join_family)
            }
        }

    }

    override fun initUi() {
        titleBar?.setLeftDrawable(R.drawable.selector_left_cancel_btn)
        titleBar?.setTitleText(R.string.net_scan_result_title)

    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_login_on_tv).setOnClickListener {
            if (qrBean.common.type == 2) {
                vm.scanLoginTV(qrBean.payload.inviteId)
            } else if (qrBean.common.type == 3) {
                vm.scanJoinFamily(qrBean.payload.inviteId)
            }
        }

        vm.loginTvResultLiveData.observe(this) {
            playToast(R.string.net_scan_login_tv_success)
            ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
            finish()
        }

        // A null result is ignored. A non-null result posts the family list change event so that
        // listeners can reload.
        vm.joinFamilyResultLiveData.observe(this) {
            if (it != null) {
                EventBus.getDefault().post(XgEvent().apply {
                    action = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE"
                })
                playToast(R.string.net_scan_join_family_success)
                ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
                finish()
            }

        }

        vm.joinFamilyFailLiveData.observe(this) {
            if (it != null)
                startScanFailActivity(it, getString(R.string.net_join_family_result_title))
        }
        vm.joinFamilyFailLiveData2.observe(this) {
            if (it != null)
                // This stream carries text instead of a code, so the text is passed as tips with
                // code 0, and ActivityScanFail maps code 0 to no fixed message.
                startScanFailActivity(0, getString(R.string.net_join_family_result_title), it)
        }

        vm.loginTvFailLiveData.observe(this) {
            if (it != null) {


                startScanFailActivity(it, getString(R.string.net_login_tv_result_title))
            }
        }
    }

    private fun startScanFailActivity(errorCode: Int, title: String, tips: String = "") {
        RouterRuler.getInstance().startScanFailActivity(this@ActivityScanSuccess, tips, errorCode, title)
        // Calls the overridden finish, so opening the failure page also closes ActivityScanQr.
        this.finish()
    }

    override fun finish() {
        super.finish()
        ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
    }

}
