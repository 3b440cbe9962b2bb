/*
 * Shows nearby BLE devices for the user to pick one to add, and keeps the screen's placeholder
 * views in step with the overridden scan and Bluetooth callbacks: loading while Bluetooth is on,
 * empty when a scan ends with no items, and a Bluetooth-off view otherwise. initData reads the
 * product type(s) and mac from the launching intent before calling refresh(). A caller may pass a
 * ready-made "bleEntityList", which fills the list at once. The scan icon spins during startScan
 * and resumes from its last angle.
 */
package com.velrivik.devicelist.ui.configure.searchBleDevice

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.bean.BleEntity
import com.velrivik.devicelist.bean.AddDeviceBean
import com.velrivik.devicelist.vm.add.AddDviceVm
import com.velrivik.bridedex.devicelist.R
import com.bridedex.device.entity.TSProductSubClassify

import org.greenrobot.eventbus.EventBus

class BleSearchActivity : BaseSearchBleActivity<AddDviceVm>() {

    override fun getCenterLayoutId() = R.layout.activity_ble_search

    /**
     * Each getter calls findViewById on every access, so these views are looked up again each time
     * rather than cached.
     */
    private val blue_device_empty: View get() = findViewById(R.id.blue_device_empty)
    private val layout_loading: View get() = findViewById(R.id.layout_loading)
    private val rcv_nearby_device: RecyclerView get() = findViewById(R.id.rcv_nearby_device)
    private val bluetooth_off: View get() = findViewById(R.id.bluetooth_off)
    private val iv_add_scan: View get() = findViewById(R.id.iv_add_scan)

    /**
     * Last rotation angle the animator reported, used as the start of the next spin. For example,
     * if the spin stopped at 250f, the next one runs from 250f to 610f.
     */
    private var mRotateValue = 0f
    private var mRotateAnim: ObjectAnimator? = null

    override fun initData() {
        super.initData()
        titleBar?.setTitleText(getString(R.string.net_choose_device_titlebar_title))
        // These are read from the intent before refresh() is called below.
        productType = intent.getParcelableExtra<TSProductSubClassify>("singleDeviceType")
        productTypes = intent.getParcelableArrayListExtra("allDeviceTypes")
        mac = intent.getStringExtra("mac")
        refresh()
    }

    override fun initUi() {
        super.initUi()
        isNeedClear = false
        mTitleBar.setRight2Drawable(R.drawable.add_wifi_refresh)
        initListener()
    }

    private fun initListener() {
        titleBar?.tv_right2?.setOnClickListener {
            // Hides a stale "no device" view before the list is rescanned.
            blue_device_empty.isVisible = false
            refresh()
        }
    }

    override fun initDeviceAdapter() {
        deviceListAdapter = BleDeviceAdapter(this, false)
        rcv_nearby_device.adapter = deviceListAdapter
        rcv_nearby_device.layoutManager = LinearLayoutManager(this)
        // Tapping a row passes that row's item to toAddDevice.
        deviceListAdapter.setOnRvItemClickListener { _, position ->
            val bleDeviceEntity = deviceListAdapter.getItem(position)
            toAddDevice(bleDeviceEntity)
        }

        // An optional preloaded result list from the caller. When it is non-null, both
        // placeholders are hidden and the adapter is filled without waiting for a scan.
        val bleEntityList = intent.getParcelableArrayListExtra<AddDeviceBean>("bleEntityList")
        if (bleEntityList != null) {
            blue_device_empty.isVisible = false
            layout_loading.isVisible = false
            deviceListAdapter.updateList(bleEntityList)
        }
    }

    override fun initLiveData() {
        super.initLiveData()
    }

    override fun findNewDevice(entity: BleEntity) {
        // A found device means the list is no longer empty, so both placeholders are hidden. The
        // entity itself is not added to the list here.
        blue_device_empty.isVisible = false
        layout_loading.isVisible = false
    }

    override fun scanFinish() {
        super.scanFinish()
        // Stops the spin; mRotateValue keeps the angle at which it stopped.
        mRotateAnim?.cancel()
        layout_loading.isVisible = false
        // The empty view appears only when the finished scan left the adapter with no items.
        if (deviceListAdapter.data.isEmpty()) {
            blue_device_empty.isVisible = true
        } else {
            blue_device_empty.isVisible = false
        }
    }

    override fun bluetoothIsOff() {
        rcv_nearby_device.isVisible = false
        bluetooth_off.isVisible = true
        blue_device_empty.isVisible = false
        layout_loading.isVisible = false
    }

    /**
     * Shows the list and loading views again. The empty view is left as it was.
     */
    override fun bluetoothIsOn() {
        rcv_nearby_device.isVisible = true
        bluetooth_off.isVisible = false
        layout_loading.isVisible = true
    }

    override fun onDestroy() {
        // The animator repeats forever, so it is cancelled and dropped before teardown to stop its
        // updates.
        mRotateAnim?.cancel()
        mRotateAnim = null
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun startScan() {
        // 已经在滚了直接返回
        if (mRotateAnim?.isRunning == true) {
            return
        }
        // 开始执行动画
        mRotateAnim = startRotateAnim(iv_add_scan, mRotateValue)
    }

    /**
     * 开始旋转动画
     */
    private fun startRotateAnim(view: View, angle: Float): ObjectAnimator {
        // One full turn from angle, repeated forever at a constant rate of 2000 ms per turn.
        // Because each repeat restarts at angle, mRotateValue stays between angle and angle + 360.
        return ObjectAnimator.ofFloat(view, "rotation", angle, angle + 360f).apply {
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            duration = 2000
            addUpdateListener {
                mRotateValue = it.animatedValue as Float
            }
            start()
        }
    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK and closes, whether or not a device was chosen.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
