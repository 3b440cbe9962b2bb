/*
 * Loads the current family's room list; getRoomListLiveData is handed to the HttpUICallback
 * constructor, and this class never posts to it itself.
 */
package com.velrivik.smartlib.vm.group

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamilyRoom

class  SmartSelectDeviceVM: BaseViewModel() {
    val getRoomListLiveData = MutableLiveData<List<TSFamilyRoom>>()
    fun getRoomList() {
        showLoading(true)
        BrideDexHome.getInstance().familyRoomList(
            familyId = BrideDexHome.getInstance().currFamily().id,
            callback = object : HttpUICallback<List<TSFamilyRoom>>(getRoomListLiveData) {})
    }
}
