/*
 * Lets the user tick mesh devices from the `AddDeviceBean` passed as "addDevice" and submit the
 * ticked keys to the view model. When the view model emits a gateway list, a dialog opens; the
 * chosen gateway's `gatewayUid` is sent through `addMeshChildDevice`. An `addChildValue` emission
 * starts the home screen, returns `RESULT_OK` and finishes.
 */
package com.velrivik.devicelist.ui.configure.searchBleDevice

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.adapter.MeshDeviceSelectAdapter
import com.velrivik.devicelist.bean.AddDeviceBean
import com.velrivik.devicelist.ui.configure.GateWaySelectDialog
import com.velrivik.devicelist.vm.add.AddDviceVm
import com.velrivik.bridedex.devicelist.R
import com.bridedex.core.entity.TSDevice

class AddMultipleMeshDeviceActivity :
    BaseActivity<AddDviceVm>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_add_multiple_mesh_devices
    }

    /**
     * Lazy creation gives `initData` and `initUi` the same adapter whichever runs first.
     */
    private val meshDeviceSelectAdapter by lazy {
        MeshDeviceSelectAdapter(this)
    }

    override fun initData() {
        // Without the extra, the list stays empty.
        intent.getParcelableExtra<AddDeviceBean>("addDevice")?.apply {
            meshDeviceSelectAdapter.updateList(deviceList)
        }
    }

    override fun initUi() {
        findViewById<RecyclerView>(R.id.recycler_device_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_device_list).adapter = meshDeviceSelectAdapter

        findViewById<TextView>(R.id.tv_multiple_add).setOnClickListener {
            val entityList = mutableListOf<String>()
            // Only keys whose value is `true` are collected. With nothing ticked, no call is made.
            meshDeviceSelectAdapter.checkMap.forEach {
                val entity = it.key
                if (it.value) {
                    entityList.add(entity)
                }
            }
            if (entityList.isNotEmpty()) {
                vm.addMeshDevices(entityList)
            }
        }
    }

    override fun initLiveData() {
        vm.gatewayListLiveData.observe(this) {
            // Each emission builds and shows a new dialog. The callback is attached after `show`.
            GateWaySelectDialog(this, it).apply {
                show()
                callback = object : GateWaySelectDialog.OnSelectDeviceCallback {
                    override fun callback(device: TSDevice) {
                        vm.addMeshChildDevice(device.gatewayUid)
                    }
                }
            }
        }

        vm.addChildValue.observe(this) {
            // Home is started before `setResult`/`finish`, so the caller still receives
            // `RESULT_OK`.
            RouterRuler.getInstance().startHomeActivity(this)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
