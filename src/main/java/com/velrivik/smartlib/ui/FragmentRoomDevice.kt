/*
 * Lists a room's devices with multi-select, keeping each device's state in selectHashMap keyed by
 * device id. Devices passed in the arguments start selected. A tap toggles one device, and
 * selectAll sets every listed device. After each change, onMapCallback learns whether all listed
 * devices are selected, and the adapter receives the map. getSelectDevice reads the map back into
 * a device list. Unlike the action fragment, the argument device list only seeds the map and is
 * not given to the view model.
 */
package com.velrivik.smartlib.ui

import android.os.Bundle

import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.FamilyDeviceAdapter
import com.velrivik.smartlib.vm.group.FragmentRoomDeviceVM
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamilyRoom

class FragmentRoomDevice : BaseListFragment<FragmentRoomDeviceVM, TSDevice>() {
    override fun getListAdapter(): BaseRvAdapter<*> {
        return FamilyDeviceAdapter(context!!, listData)
    }

    var onMapCallback: selectMapCallback? = null
    var mFamilyEntity: TSFamilyRoom? = null

    /**
     * A missing key and false both mean unselected; ids of devices no longer listed can stay in
     * the map.
     */
    private val selectHashMap = HashMap<String, Boolean>()

    override fun initData() {
        mFamilyEntity = arguments?.getParcelable(PARAM1)
        var deviceList: ArrayList<TSDevice>? = null
        var productIDList: ArrayList<String>? = null
        deviceList = arguments?.getParcelableArrayList(PARAM2)
        productIDList = arguments?.getStringArrayList(PARAM3)
        // Seeding happens in initData, before initUi hands the map to the adapter.
        deviceList?.let { getSelectMap(it) }
        vm.init(mFamilyEntity, productIDList)
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        addEmptyView(R.layout.device_fragment_family_device_empty)

        (listAdapter as FamilyDeviceAdapter).setSelect(selectHashMap)
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener { view, i ->
            val mDevice = getListData()[i]
            if (selectHashMap.containsKey(mDevice.id))
                // Flips the stored value: true becomes false and false becomes true.
                selectHashMap[mDevice.id] = selectHashMap[mDevice.id] != true
            else
                selectHashMap[mDevice.id] = true

            // The callback is told before the adapter is updated.
            onMapCallback?.mapBack(isAllSelect())

            (listAdapter as FamilyDeviceAdapter).setSelect(selectHashMap)
        }

    }

    fun getListData(): List<TSDevice> {
        return listData
    }

    /**
     * Only devices currently in listData are changed; other entries in the map keep their values.
     */
    fun selectAll(select: Boolean) {
        for (device in listData) {
            selectHashMap[device.id] = select
        }
        onMapCallback?.mapBack(isAllSelect())
        (listAdapter as FamilyDeviceAdapter).setSelect(selectHashMap)
    }

    /**
     * By default this checks the current listData; a caller can pass another list to filter it
     * against the same map.
     */
    fun getSelectDevice(list:List<TSDevice> = this.listData) : ArrayList<TSDevice> {
        var selected = ArrayList<TSDevice>()
        for (device in list) {
            if (selectHashMap.containsKey(device.id) && selectHashMap[device.id] == true) {
                selected.add(device)
            }
        }
        return selected
    }

    private fun getSelectMap(list: List<TSDevice>) {
        for (device in list) {
            selectHashMap[device.id] = true
        }
    }

    /**
     * An empty list yields true. With devices A and B and the map {A: true}, B is not true, so the
     * result is false.
     */
    private fun isAllSelect(): Boolean {
        var select = true
        for (it in listData) {
            if (selectHashMap.get(it.id) != true) {
                select = false
            }
        }
        return select
    }

    companion object {
        const val PARAM1 = "family"
        const val PARAM2 = "deviceList"
        const val PARAM3 = "productIDList"
        fun newInstance(
            family: TSFamilyRoom,
            listData: ArrayList<TSDevice>,
            filterProductIdList: ArrayList<String>
        ) =
            FragmentRoomDevice().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM1, family)
                    putParcelableArrayList(PARAM2, listData)
                    putStringArrayList(PARAM3, filterProductIdList)
                }
            }
    }

    interface selectMapCallback {
        fun mapBack(isAllSelect: Boolean)
    }

}
