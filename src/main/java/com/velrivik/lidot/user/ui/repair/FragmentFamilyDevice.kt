/*
 * Lists the devices of one family and hands the tapped device back to the hosting activity.
 * newInstance stores the family under the "family" argument. initData reads it back and passes it
 * to the view model, and onResume reloads the list every time the screen becomes visible. A tap
 * sets RESULT_OK with "deviceId" and "deviceName" extras and finishes the activity, so the caller
 * gets the choice as an activity result.
 */
package com.velrivik.lidot.user.ui.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.FamilyDeviceAdapter
import com.velrivik.lidot.user.vm.repair.FragmentFamilyDeviceVM
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamily

class FragmentFamilyDevice : BaseListFragment<FragmentFamilyDeviceVM, TSDevice>() {

    companion object {
        fun newInstance(family: TSFamily): Fragment = FragmentFamilyDevice().apply {
            arguments = Bundle().apply {
                putParcelable("family", family)
            }
        }
    }

    var mFamilyEntity: TSFamily? = null

    /**
     * The cast needs the fragment to be attached, because a null context throws here.
     */
    override fun getListAdapter(): BaseRvAdapter<*> = FamilyDeviceAdapter(context as Context, listData)

    override fun initData() {
        mFamilyEntity = arguments?.getParcelable("family")
        vm.init(mFamilyEntity)
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        addEmptyView(R.layout.user_fragment_family_device_empty)
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener { view, position ->
            if (position in 0 until listData.size) {
                val device = listData[position]
                val intent = Intent().apply {
                    putExtra("deviceId", device.id)
                    putExtra("deviceName", device.deviceName)
                }
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
    }
}
