/*
 * Lists the devices of one family room and passes a tapped device to deviceSelectedListener.
 * newInstance packs the room, a device list and a product-ID filter list into arguments. initData
 * reads all three back and hands them to the view model, which fills listData. The list is
 * refreshed on every resume, and this fragment keeps no selection state.
 */
package com.velrivik.smartlib.ui

import android.os.Bundle

import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.FamilyActionDeviceAdapter
import com.velrivik.smartlib.vm.group.FragmentRoomActionDeviceVM
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamilyRoom

class FragmentActionRoomDevice : BaseListFragment<FragmentRoomActionDeviceVM, TSDevice>() {
    override fun getListAdapter(): BaseRvAdapter<*> {
        // context!! throws if the adapter is requested while the fragment is detached.
        return FamilyActionDeviceAdapter(context!!, listData)
    }

    var deviceSelectedListener: DeviceSelectedListener? = null

    var mFamilyEntity: TSFamilyRoom? = null

    override fun initData() {
        // With missing arguments or keys, nulls are passed on to vm.init.
        mFamilyEntity = arguments?.getParcelable(PARAM1)
        var deviceList: ArrayList<TSDevice>? = null
        var productIDList: ArrayList<String>? = null
        deviceList = arguments?.getParcelableArrayList(PARAM2)
        productIDList = arguments?.getStringArrayList(PARAM3)
        vm.init(mFamilyEntity, deviceList, productIDList)
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        addEmptyView(R.layout.device_fragment_family_device_empty)
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        // The position indexes listData directly; a tap is dropped when no listener is set.
        listAdapter.setOnRvItemClickListener { view, i ->
            val mDevice = listData[i]
            deviceSelectedListener?.onDeviceSelected(mDevice)
        }
    }

    companion object {
        /**
         * These keys must match the ones read in initData; FragmentRoomDevice uses the same string
         * values.
         */
        const val PARAM1 = "family"
        const val PARAM2 = "deviceList"
        const val PARAM3 = "productIDList"
        fun newInstance(
            family: TSFamilyRoom,
            listData: ArrayList<TSDevice>,
            filterProductIdList: ArrayList<String>
        ) =
            FragmentActionRoomDevice().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM1, family)
                    putParcelableArrayList(PARAM2, listData)
                    putStringArrayList(PARAM3, filterProductIdList)
                }
            }
    }

    interface DeviceSelectedListener {
        fun onDeviceSelected(device: TSDevice)
    }



}
