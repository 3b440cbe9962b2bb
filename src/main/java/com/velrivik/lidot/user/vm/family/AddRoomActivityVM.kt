/*
 * Builds the preset room list for an add-room screen from the rooms string array and publishes it
 * through listData.
 */
package com.velrivik.lidot.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.lidot.user.R
import com.bridedex.home.entity.TSFamilyRoom

import java.util.ArrayList

class AddRoomActivityVM : BaseViewModel() {

    /**
     * 房间列表
     */
    var listData = MutableLiveData<List<TSFamilyRoom>>()

    /**
     * 加载预置房间
     */
    fun loadListData(context: Context) {
        val rooms = context.resources.getStringArray(R.array.rooms)
        val list: MutableList<TSFamilyRoom> = ArrayList()
        rooms.forEachIndexed { index, s ->
            val room = TSFamilyRoom().apply {
                roomName = s
                // image is the one-based position as text, so the first room gets "1" and the
                // third "3".
                image = (index + 1).toString()
            }
            list.add(room)
        }
        listData.postValue(list)
    }
}
