/*
 * Prepares data for creating a family. loadListData reads preset rooms from string resources into
 * listData. The caller converts the chosen rooms with getRoomNames and passes them to addFamily,
 * which turns on loading and hands the result to an HttpUICallback on addFamilyLiveData.
 */
package com.velrivik.lidot.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lidot.user.R
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamilyRoom
import com.bridedex.home.entity.TSRoomSent

import java.util.ArrayList

class AddFamilyActivityVM : BaseViewModel() {

    /**
     * 房间列表
     */
    var listData = MutableLiveData<List<TSFamilyRoom>>()

    /**
     * 添加家庭返回
     */
    val addFamilyLiveData: MutableLiveData<JsonObject> = MutableLiveData<JsonObject>()

    /**
     * 加载预置房间
     */
    fun loadListData(context: Context) {
        val list: MutableList<TSFamilyRoom> = ArrayList()
        val rooms = context.resources.getStringArray(R.array.rooms)
        var index = 0
        rooms.forEach {
            val room = TSFamilyRoom().apply {
                // image holds the zero-based position as text, so the first room gets "0" and the
                // second "1"; AddRoomActivityVM numbers from "1" instead.
                image = (index++).toString()
                roomName = it
            }
            list.add(room)
        }
        // postValue lets this run off the main thread.
        listData.postValue(list)
    }

    /**
     * 添加家庭
     */
    fun addFamily(familyName:String,roomNames:List<TSRoomSent>){
        showLoading(true)
        BrideDexHome.getInstance().addFamily(familyName,roomNames,object : HttpUICallback<JsonObject>(addFamilyLiveData){})
    }

    /**
     * 将房间集合转换为接口所需要的格式
     */
    fun getRoomNames(localRooms: List<TSFamilyRoom>): List<TSRoomSent> {
        val result: MutableList<TSRoomSent> = java.util.ArrayList()
        for (tsFamilyRoom in localRooms) {
            val room = TSRoomSent()
            room.roomName = tsFamilyRoom.roomName
            result.add(room)
        }
        return result
    }
}
