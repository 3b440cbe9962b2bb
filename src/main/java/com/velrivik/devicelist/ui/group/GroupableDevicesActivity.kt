/*
 * Lists devices that can be put into a group and, on a tap, routes to a selection screen for that
 * device's abstractId. initData asks the view model for the groupable devices, initLiveData feeds
 * each non-null list into the adapter, and the adapter's click callback starts the next screen for
 * a result under request code 17.
 */
package com.velrivik.devicelist.ui.group

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.adapter.GroupableDeviceAdapter
import com.velrivik.devicelist.vm.group.SelectGroupableDeviceVM
import com.velrivik.bridedex.devicelist.R

class GroupableDevicesActivity : BaseActivity<SelectGroupableDeviceVM>() {

    /**
     * Created in initUi; the observer in initLiveData uses it, so initUi has to run before a list
     * is delivered.
     */
    private lateinit var groupableDeviceAdapter: GroupableDeviceAdapter

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_group_devices
    }

    override fun initData() {
        vm.getGroupableDevices()
    }

    override fun initUi() {
        mTitleBar.tv_title?.text = getString(R.string.group_add_group)
        groupableDeviceAdapter = GroupableDeviceAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_groupable_device_list).adapter = groupableDeviceAdapter
        findViewById<RecyclerView>(R.id.rcv_groupable_device_list).layoutManager = LinearLayoutManager(this)
        groupableDeviceAdapter.mOnItemClick = object : GroupableDeviceAdapter.onItemClick {
            override fun itemClick(abstractId: String) {
                val bundle = Bundle()
                // The target screen receives the tapped device's id under the key "abstractId".
                bundle.putString("abstractId", abstractId)
                RouterRuler.getInstance().startActivityForResult(this@GroupableDevicesActivity, 17,
                        "/device_list/SelectGroupableDeviceActivity", bundle, false)
            }
        }
    }

    override fun initLiveData() {
        vm.groupableDevicesDataLiveData.observe(this){
            // Null emissions are ignored, leaving the current list on screen.
            if (it != null) {
                groupableDeviceAdapter.updateList(it)
            }
        }
    }
}
