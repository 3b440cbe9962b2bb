/*
 * Backs a screen that moves devices into a room of the current family, and it loads that family's
 * rooms as the list data. A move targets either an existing room, sent by its id, or a new room,
 * sent by name. Both move methods show loading and then build their callback around the same
 * moveToRoomLiveData, so an observer cannot tell which kind of move produced a result.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamilyRoom

class MoveToRoomActivityVM : BaseListViewModel<TSFamilyRoom>() {
    val moveToRoomLiveData = MutableLiveData<JsonObject>()

    fun getFamily() = BrideDexHome.getInstance().currFamily()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // The page index only reaches super, and this request always asks for the room list of
        // whichever family is current at call time.
        BrideDexHome.getInstance().familyRoomList(getFamily().id, object : HttpUICallback<List<TSFamilyRoom>>(listData) {})
    }

    /**
     * 移动设备到房间
     */
    fun moveToRoom(deviceIds: List<String>, room: TSFamilyRoom) {
        showLoading(true)
        BrideDexDevice.getInstance()
            .addDeviceToRoom(getFamily().id, room.id, deviceIds, object : HttpUICallback<JsonObject>(moveToRoomLiveData) {})
    }

    /**
     * 移动设备到新房间
     */
    fun moveToNewRoom(deviceIds: List<String>, roomName : String) {
        showLoading(true)
        BrideDexDevice.getInstance()
            .addDeviceToNewRoom(getFamily().id, roomName, deviceIds, object : HttpUICallback<JsonObject>(moveToRoomLiveData) {})
    }
}
