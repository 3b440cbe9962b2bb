/*
 * Lets the user pick one of the devices for a product id passed in the intent and returns it as
 * the "device" result. The adapter is bound to a private deviceList, filled once from the view
 * model, rather than to the base listData, and pull-to-refresh is turned off.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.FamilyDeviceAdapter
import com.velrivik.lidot.user.vm.FeedbackSelectDeviceVM
import com.bridedex.core.entity.TSDevice

class FeedbackSelectDeviceActivity: BaseListActivity<FeedbackSelectDeviceVM, TSDevice>() {

    private val deviceList = mutableListOf<TSDevice>();

    override fun initData() {
        setTitle(getString(R.string.user_personal_feedback_device_type))
        val productId = intent.getStringExtra("productId")
        // Without a productId the list stays empty.
        productId?.let {
            deviceList.addAll(vm.getDeviceList(it))
            listAdapter.notifyDataSetChanged()
        }
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        val adapter = FamilyDeviceAdapter(this, deviceList)
        adapter.setOnRvItemClickListener { view, position ->
            val intent = Intent();
            intent.putExtra("device", adapter.getItem(position))
            setResult(RESULT_OK, intent)
            finish()
        }
        return adapter
    }

    override fun initUi() {
        super.initUi()
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The list is filled only once in initData and nothing reloads it, so refresh is switched
        // off.
        setCanRefresh(false)
        addEmptyView(R.layout.list_empty_fragment)
    }
}
