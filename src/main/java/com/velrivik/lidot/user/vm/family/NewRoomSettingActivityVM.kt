/*
 * Backs a room settings screen that loads the devices inside and outside tsFamilyRoom, renames or
 * deletes the room, and saves changes to which devices it holds. tsFamily and tsFamilyRoom must be
 * set before any call is made; a null id falls back to an empty string, except that loadListData
 * passes a null room id through unchanged. loadListData chains its two requests, so the
 * not-in-room list is fetched only after the in-room request succeeds. onSave likewise runs the
 * add request before the remove request and reports the outcome through
 * familyRoomDeviceChangeLiveData.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

class NewRoomSettingActivityVM : BaseViewModel() {
    var tsFamily: TSFamily? = null
    var tsFamilyRoom: TSFamilyRoom? = null

    val inRoomLiveData = MutableLiveData<List<TSDevice>>()
    val notInRoomLiveData = MutableLiveData<List<TSDevice>>()
    val editRoomNameLiveData = MutableLiveData<String>()
    val familyRoomDeviceChangeLiveData = MutableLiveData<JsonObject>()
    val deleteRoomLiveData = MutableLiveData<JsonObject>()

    fun loadListData() {
        showLoading(true)
        BrideDexDevice.getInstance().familyDeviceList(tsFamily?.id ?: "",
            tsFamilyRoom?.id, true,
            object : HttpUICallback<List<TSDevice>>(inRoomLiveData) {
                override fun onSuccess(action: IHttpAction, data: List<TSDevice>?) {
                    super.onSuccess(action, data)
                    // The in-room list is posted before the second request starts, and that
                    // request passes false where the first passed true to get the devices outside
                    // the room.
                    inRoomLiveData.postValue(data)
                    BrideDexDevice.getInstance().familyDeviceList(tsFamily?.id ?: "",
                        tsFamilyRoom?.id,
                        false,
                        object : HttpUICallback<List<TSDevice>>(notInRoomLiveData) {})
                }
            })
    }

    fun editRoomName(roomId: String, roomName: String) {
        showLoading(true)
        BrideDexHome.getInstance().editRoomName(roomName, roomId, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                editRoomNameLiveData.postValue(roomName)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                // Posting null marks a failed rename, so observers must read a null name as
                // failure rather than as a new name.
                editRoomNameLiveData.postValue(null)
            }
        })
    }

    /**
     * 保存房间选择的设备
     */
    fun onSave(addDeviceIds: List<String>, removeDeviceIds: List<String>) {
        showLoading(true)
        if (addDeviceIds.isNotEmpty()) {
            familyRoomDeviceAdd(addDeviceIds,
                object : HttpUICallback<JsonObject>(familyRoomDeviceChangeLiveData) {
                    // This override does not call super. When removals follow, only the remove
                    // callback reports. With nothing to remove, it hides loading and posts the add
                    // response itself.
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        if (removeDeviceIds.isNotEmpty()) {
                            familyRoomDeviceRemove(removeDeviceIds, object : HttpUICallback<JsonObject>(familyRoomDeviceChangeLiveData) {})
                        } else {
                            showLoading(false)
                            familyRoomDeviceChangeLiveData.postValue(data)
                        }
                    }
                })
        } else if (removeDeviceIds.isNotEmpty()) {
            // Only removals were requested, so a single remove request runs.
            familyRoomDeviceRemove(removeDeviceIds, object : HttpUICallback<JsonObject>(familyRoomDeviceChangeLiveData) {})
        }
    }

    /**
     * 房间添加设备
     */
    private fun familyRoomDeviceAdd(deviceIds: List<String>, callback: HttpUICallback<JsonObject>) {
        BrideDexDevice.getInstance().addDeviceToRoom(tsFamily?.id ?: "", tsFamilyRoom?.id ?: "", deviceIds, callback)
    }

    /**
     * 房间移除设备
     */
    fun familyRoomDeviceRemove(deviceIds: List<String>, callback: HttpUICallback<JsonObject>) {
        BrideDexDevice.getInstance().removeRoomDevice(tsFamily?.id ?: "", tsFamilyRoom?.id ?: "", deviceIds, callback)
    }

    /**
     * 移除房间
     */
    fun deleteRoom() {
        showLoading(true)
        // Deletion is keyed by room id alone, and no family id is sent.
        BrideDexHome.getInstance().deleteFamilyRoom(tsFamilyRoom?.id ?: "", object : HttpUICallback<JsonObject>(deleteRoomLiveData) {})
    }
}
