package com.velrivik.devicelist.ui.configure

import android.content.Intent
import android.view.View

import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.ui.configure.searchBleDevice.BleSearchActivity
import com.velrivik.devicelist.vm.add.AddDviceVm
import com.velrivik.bridedex.devicelist.R
import com.bridedex.device.entity.TSProductSubClassify

/**
 * Opened by a scanned Bluetooth device's code: asks the user to reset the device, then searches for
 * the code's product nearby as the type list does, only the device of the scanned mac listed.
 */
class BluetoothResetActivity : BaseActivity<AddDviceVm>() {

    private var mProduct: TSProductSubClassify? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_bluetooth_reset
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        findViewById<View>(R.id.text_next).setOnClickListener(this)
    }

    override fun initData() {
        vm.getLocalProductList()
    }

    override fun initLiveData() {
        // Next stays off until the code's product is in the product list.
        vm.productListLiveData.observe(this) { list ->
            mProduct = list.flatMap { it.subClassifies }.firstOrNull { it.productId == intent.getStringExtra("productId") }
            findViewById<View>(R.id.text_next).isEnabled = mProduct != null
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.text_next) {
            startActivity(Intent(this, BleSearchActivity::class.java).putExtra("singleDeviceType", mProduct)
                .putExtra("mac", intent.getStringExtra("mac")))
            finish()
        }
    }
}
