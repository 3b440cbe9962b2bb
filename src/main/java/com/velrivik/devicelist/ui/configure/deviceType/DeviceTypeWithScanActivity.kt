/*
 * Shows product categories loaded by the view model while the base class scans for nearby BLE
 * devices. Picking a subcategory records its id in the companion `productID` and opens
 * `BleSearchActivity` with that product. The nearby list shows at most three devices plus a "more"
 * row, which opens the same screen with every product type and every device found. When either
 * launch returns `RESULT_OK`, the loading state comes back and a new scan starts. A rotation on
 * `iv_add_scan` runs during scans and resumes from its last angle.
 */
package com.velrivik.devicelist.ui.configure.deviceType

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.bean.BleEntity
import com.velrivik.devicelist.adapter.ProductCategoryAdapter
import com.velrivik.devicelist.ui.configure.searchBleDevice.BaseSearchBleActivity
import com.velrivik.devicelist.ui.configure.searchBleDevice.BleDeviceAdapter
import com.velrivik.devicelist.ui.configure.searchBleDevice.BleSearchActivity
import com.velrivik.devicelist.vm.add.AddDviceVm
import com.velrivik.bridedex.devicelist.R
import com.bridedex.device.entity.TSProductClassify
import com.bridedex.device.entity.TSProductSubClassify

class DeviceTypeWithScanActivity :
    BaseSearchBleActivity<AddDviceVm>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_select_device_type_with_scan
    }

    private var deviceTypeAdapter: ProductCategoryAdapter? = null
    /**
     * Both launches share this launcher. Results other than `RESULT_OK` are ignored. On
     * `RESULT_OK` the views are reset and `scanDevice` runs 500 ms later on `mHandler`.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            it ?: return@registerForActivityResult
            if (it.resultCode == Activity.RESULT_OK) {
                mHandler.postDelayed({
                    findViewById<TextView>(R.id.tv_nearby_device_hint).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_loading).visibility =
                        View.VISIBLE
                    this.scanDevice()
                }, 500)
            }
        }

    override fun initData() {
        super.initData()
        // The list arrives through `productListLiveData`, which `initLiveData` observes.
        vm.getLocalProductList()
    }

    override fun initUi() {
        super.initUi()
        titleBar?.setTitleText(getString(R.string.net_choose_device_titlebar_title))
        findViewById<RecyclerView>(R.id.rcv_device_type).layoutManager = LinearLayoutManager(this)
        deviceTypeAdapter = ProductCategoryAdapter(this, mutableListOf()).apply {
            mSubProductItemClick = object : ProductCategoryAdapter.OnCategoryItemClick {
                override fun clickItem(product: TSProductSubClassify) {
                    selectProduct(product)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_device_type).adapter = deviceTypeAdapter
    }

    override fun initLiveData() {
        super.initLiveData()
        // `setProductTypes` runs before the adapter update, so `getProductTypes` in the "more"
        // click sees the same list. `checkLocationPermission` runs only once a non-empty list has
        // arrived. A null or empty list only hides the category list.
        vm.productListLiveData.observe(this) {
            if (!it.isNullOrEmpty()) {
                setProductTypes(it as ArrayList<TSProductClassify>)
                deviceTypeAdapter?.updateList(it)
                checkLocationPermission()
            } else {
                findViewById<RecyclerView>(R.id.rcv_device_type).visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * This is mutable and shared across instances. Each selection overwrites it, so the last
         * subcategory picked wins.
         */
        var productID = ""
    }

    private fun selectProduct(product: TSProductSubClassify) {
        Log.i("ProductLog", product.id.toString())
        productID = product.id.toString()
        val intent = Intent(this, BleSearchActivity::class.java)
        intent.putExtra(
            "singleDeviceType",
            product
        )
        launcher.launch(intent)
    }

    override fun initDeviceAdapter() {
        setDeviceListAdapter(BleDeviceAdapter(this, true))
        findViewById<RecyclerView>(R.id.rcv_nearby_device).adapter = deviceListAdapter
        findViewById<RecyclerView>(R.id.rcv_nearby_device).layoutManager = LinearLayoutManager(this)
        // Position 3 exists only when more than three devices were found, because the adapter is
        // built with `haveLimit = true` and caps the count at four. The extra carries the
        // adapter's whole backing list, not just the three rows shown.
        deviceListAdapter?.setOnRvItemClickListener { _, pos ->
            if (pos == 3) {
                val intent = Intent(this, BleSearchActivity::class.java)
                intent.putParcelableArrayListExtra(
                    "allDeviceTypes",
                    getProductTypes()
                )
                intent.putParcelableArrayListExtra(
                    "bleEntityList",
                    deviceListAdapter?.getData() as ArrayList<out Parcelable>
                )
                launcher.launch(intent)
            } else {
                // Every other position passes that row's bean to `toAddDevice`.
                toAddDevice(deviceListAdapter?.getItem(pos))
            }
        }
    }

    /**
     * This only hides the empty and loading views. It does not add the entity to the adapter.
     */
    override fun findNewDevice(entity: BleEntity) {
        findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.GONE


    }

    override fun scanFinish() {
        super.scanFinish()
        mRotateAnim?.cancel()
        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.GONE
        // The hint is hidden only when the scan found nothing. Otherwise it keeps whatever
        // visibility it already had.
        if (deviceListAdapter?.getData().isNullOrEmpty()) {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_nearby_device_hint).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        }

    }

    /**
     * 蓝牙未打开
     */
    override fun bluetoothIsOff() {
        findViewById<RecyclerView>(R.id.rcv_nearby_device).visibility = View.GONE
        findViewById<TextView>(R.id.bluetooth_off).visibility = View.VISIBLE
        findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.GONE
    }

    /**
     * `blue_device_empty` is left untouched here. `scanFinish` or `findNewDevice` later decides
     * whether it shows.
     */
    override fun bluetoothIsOn() {
        findViewById<RecyclerView>(R.id.rcv_nearby_device).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bluetooth_off).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // The animator is cancelled before `super.onDestroy` so it stops updating the view.
        mRotateAnim?.cancel()
        mRotateAnim = null
        super.onDestroy()
    }

    /**
     * 以下为动画
     */
    private var mRotateAnim: ObjectAnimator? = null
    /**
     * This holds the last angle the animator reported, so a restarted spin continues from there
     * instead of snapping back to 0.
     */
    private var mRotateValue: Float = 0F
    override fun startScan() {
        // A new animator is created only when none exists or the previous one was cancelled. This
        // keeps repeated `startScan` calls from stacking spins.
        if (mRotateAnim == null || mRotateAnim?.isRunning == false) {
            val view = findViewById<ImageView>(R.id.iv_add_scan)
            mRotateAnim = startRotateAnim(view, mRotateValue)
        }
    }

    private fun startRotateAnim(view: View, value: Float): ObjectAnimator {
        // The animator spans one full turn starting at `value`. For example, if it was cancelled
        // at 135°, the next run goes from 135 to 495 and keeps repeating that range.
        val animator = ObjectAnimator.ofFloat(view, "rotation", value, 360F + value)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        // One full turn takes 2000 ms. The linear interpolator keeps the speed constant.
        animator.duration = 2 * 1000L
        animator.addUpdateListener {
            mRotateValue = it.animatedValue as Float
        }
        animator.start()
        return animator
    }
}
