package com.velrivik.lidot.user.vm

import com.velrivik.base.BaseListViewModel
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome

class FeedbackSelectDeviceVM : BaseListViewModel<TSDevice>() {

    /**
     * The devices of the given product in the current family, from the device list the SDK holds.
     */
    fun getDeviceList(productId: String): List<TSDevice> =
        BrideDexDevice.getInstance().getDeviceList(BrideDexHome.getInstance().currFamily().id)
            .filter { it.productId == productId }
}
