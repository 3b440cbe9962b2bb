/*
 * Binds a device shared by QR code: the QRShareBean parcelled under "qr" supplies a payload that
 * goes straight to the view model's bindDevice. When the bind live data emits a non-null value,
 * the screen posts a family-list-change event on EventBus, shows a success toast and closes.
 * Destroying the screen cancels the view model's countdown.
 */
package com.velrivik.devicelist.ui.configure

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.XgEvent
import com.velrivik.devicelist.vm.add.JHZXBindVM
import com.velrivik.bridedex.devicelist.R

import org.greenrobot.eventbus.EventBus

class JHZXBindActivity : BaseActivity<JHZXBindVM>() {

    private var mQRShareBean: QRShareBean? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_honeycomb_bind
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        val qrBean: QRShareBean? = intent.getParcelableExtra("qr")

        mQRShareBean = qrBean
        // Without a qr extra, no bind request is made.
        qrBean?.let {
            vm.bindDevice(it.payload)
        }

        val familyLevelBean: FamilyRoomEvent? =
            EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java)
    }

    override fun initLiveData() {
        vm.familyDeviceBindLiveData.observe(this, Observer {
            it?.let {
                EventBus.getDefault().post(XgEvent().apply {
                    setAction("com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE")
                })
                playToast(getString(R.string.user_bind_success))
                finish()
            }
            // Runs for a null emission as well, so the screen closes whether or not the bind
            // produced a result.
            finish()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.cancelCountdown()
    }
}
