/*
 * Sends a family room edit built from the given family and room, turns on loading, and publishes
 * the server's JsonObject reply in familyRoomSettingLiveData through HttpUICallback. The first
 * request argument is always null, and a room without an image is sent with "1".
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

class RoomSettingActivityVM : BaseViewModel() {

    /**
     * 请求家庭房间修改
     */
    fun familyRoomSetting(family: TSFamily, room: TSFamilyRoom) {
        showLoading(true)
        BrideDexHome.getInstance().familyRoomSetting(
            null,
            family.id,
            room.roomName,
            room.image ?: "1",
            object : HttpUICallback<JsonObject>(familyRoomSettingLiveData) {

            })
    }

    val familyRoomSettingLiveData = MutableLiveData<JsonObject>()

}
