/*
 * Turns the rooms string-array resource into selectable LocalRoomEntity items and sends the chosen
 * room names to the server for a given family id. getRoomNames reduces the list to the names whose
 * selector flag is set, and its output has the shape addRoom expects for roomNames.
 */
package com.velrivik.lidot.user.vm.family

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.entity.LocalRoomEntity
import com.bridedex.home.BrideDexHome

class NewAddRoomActivityVM : BaseViewModel() {
    var listData: MutableLiveData<List<LocalRoomEntity>> = MutableLiveData()

    val addRoomLiveData = MutableLiveData<JsonObject>()

    fun loadListData(context: Context) {
        val resources = context.resources
        val list = resources.getStringArray(R.array.rooms)
        val list2 = list.map {
            return@map LocalRoomEntity().apply {
                this.roomName = it
            }
        }
        // Because postValue is used, this may run off the main thread, and observers receive the
        // list asynchronously.
        listData.postValue(list2)
    }

    fun addRoom(familyId: String, roomNames: List<String>) {
        showLoading(true)
        BrideDexHome.getInstance().addRoom(roomNames, familyId, object : HttpUICallback<JsonObject>(addRoomLiveData) {})
    }

    fun getRoomNames(localRooms: List<LocalRoomEntity>): List<String> {
        var rooms = mutableListOf<String>()
        localRooms.forEach {
            // The resource order is kept, so if only the second of three entries is selected, the
            // result is a one-item list holding that name.
            if (it.selector) rooms.add(it.roomName)
        }
        return rooms
    }

}
