/*
 * Feeds a device list screen: init stores an optional family, and each loadListData call chooses
 * the request from it. With no family or an empty family id, every device is requested. Otherwise
 * only that family's devices are requested, with the two optional arguments left null, and the
 * results go to listData.
 */
package com.velrivik.lidot.user.vm.repair

import android.text.TextUtils
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.entity.TSFamily

class FragmentFamilyDeviceVM : BaseListViewModel<TSDevice>() {

    private var mFamilyEntity: TSFamily? = null

    fun init(family: TSFamily?) {
        mFamilyEntity = family
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        if (TextUtils.isEmpty(mFamilyEntity?.id)) {
            BrideDexDevice.getInstance().deviceAll(object : HttpUICallback<List<TSDevice>>(listData) {

            })
        } else {
            mFamilyEntity?.id?.let {
                BrideDexDevice.getInstance().familyDeviceList(
                    it,
                    null,
                    null,
                    object : HttpUICallback<List<TSDevice>>(listData) {

                    }
                )
            }
        }
    }

}
