/*
 * Keeps the share-user list for one device and lets the UI add or remove shared accounts. init
 * must run first, because with no device id, loads, shares and removals all do nothing. After a
 * share or a removal succeeds, the list is fetched again from page 0.
 */
package com.velrivik.devicelib.vm

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSDeviceShareUserBean

class ShareDeviceListVM : BaseListViewModel<TSDeviceShareUserBean>() {

    private var deviceId: String? = null
    fun init(id: String) {
        this.deviceId = id
    }

    /**
     * Calls the base first, then asks for this device's share users. The request carries only the
     * device id, so pageIndex reaches only the base class.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        deviceId?.let { id ->
            BrideDexDevice.getInstance().deviceShareUserList(id, object : HttpUICallback<List<TSDeviceShareUserBean>>(listData) {})
        }
    }

    fun addShareUserDevice(account: String) {
        deviceId?.let { id ->
            BrideDexDevice.getInstance().deviceShare(id, account, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    loadListData(0)
                }
            })
        }
    }

    fun deleteShareUserDevice(account: String) {
        deviceId?.let { id ->
            BrideDexDevice.getInstance().deviceShareAdminRemove(id, account, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    loadListData(0)
                }
            })
        }
    }

}
