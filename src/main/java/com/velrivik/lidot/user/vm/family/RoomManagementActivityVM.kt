/*
 * Backs the room management screen: loadListData fetches the rooms of tsFamily into listData, and
 * addRoom sends one new room name, showing loading until the reply reaches addRoomLiveData. Set
 * tsFamily first, because while it is null both requests go out with an empty family id.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

class RoomManagementActivityVM : BaseListViewModel<TSFamilyRoom>() {

    var tsFamily: TSFamily? = null


    fun addRoom(roomName: String) {
        showLoading(true)
        BrideDexHome.getInstance().addRoom(
            arrayListOf(roomName),
            tsFamily?.id ?: "",
            object : HttpUICallback<JsonObject>(addRoomLiveData) {

            })
    }

    //添加房间的结果监听
    val addRoomLiveData = MutableLiveData<JsonObject>()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        BrideDexHome.getInstance().familyRoomList(
            tsFamily?.id ?: "",
            object : HttpUICallback<List<TSFamilyRoom>>(listData) {

            })
    }


}
