/*
 * Shows a scanned Wi-Fi list, lets the user pick one network and hands it back to the calling
 * screen. A network passed in under "WIFI_INFO" starts out selected in the adapter, and the scan
 * starts when the UI is built. Each scan result replaces the list. A tapped row, or the one passed
 * in, goes back with RESULT_CODE when the screen closes, and closing the screen stops the scan.
 */
package com.velrivik.devicelist.ui.configure

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.adapter.WifiListAdapter
import com.velrivik.devicelist.vm.add.ScanWifiVM
import com.velrivik.bridedex.devicelist.R
import com.bridedex.tcp.tcp.entity.ApWifiInfo

class ActivityScanWifi : BaseActivity<ScanWifiVM>() {

    /**
     * The network chosen so far: the one passed in, or the last tapped row. Null means no result
     * is set.
     */
    private var mApWifiInfo: ApWifiInfo? = null

    private lateinit var mWifiListAdapter: WifiListAdapter

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_wifi_list
    }

    override fun initData() {
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
    }

    override fun initUi() {
        mTitleBar.setRight2Drawable(R.drawable.add_wifi_refresh)
        mTitleBar.setTitleText(getString(R.string.net_wifi_scan_title_bar_title))
        mWifiListAdapter = WifiListAdapter()
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_wifi_list).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_wifi_list).adapter = mWifiListAdapter
        findViewById<RecyclerView>(R.id.rv_wifi_list).itemAnimator = DefaultItemAnimator()
        mWifiListAdapter.setSelect(mApWifiInfo)

        // Refresh button in the title bar restarts the scan
        mTitleBar.tv_right2?.setOnClickListener(this)

        vm.startScanWifiList()
    }

    override fun initLiveData() {
        vm.scanWifiResult.observe(this) {
            mWifiListAdapter.replaceData(it)
        }
        mWifiListAdapter.setOnItemClickListener { _, pos ->
            mApWifiInfo = mWifiListAdapter.list[pos]
            mWifiListAdapter.setSelect(mApWifiInfo)
            // Closes the screen through the same path as the back key, so the choice is sent back.
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // With nothing passed in or picked, no result is set.
        if (mApWifiInfo != null) {
            val data = Intent()
            data.putExtra("WIFI_INFO", mApWifiInfo)
            setResult(RESULT_CODE, data)
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right2 -> {
                // replaceData keeps the old results when a scan finds none, so refresh(null) runs
                // before the new scan starts.
                mWifiListAdapter.refresh(null)
                vm.startScanWifiList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's scan once the screen is gone.
        vm.stopScanWifi()
    }

    companion object {
        const val RESULT_CODE = 100
    }
}
