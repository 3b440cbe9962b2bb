/*
 * Concrete device list view model. It loads either the user's shared devices or the current
 * family's devices, optionally narrowed to a room, and posts them to listData with total set to
 * the list size. It falls back to the per-user cache when a request fails. The shared flag fixed
 * in init selects the list endpoint, the cache key and the sort endpoint. After a whole-family
 * load, it also checks whether the connected BLE lamp belongs to the family. Sort outcomes go to
 * familyDeviceSortLiveData, and product component info goes to deviceComponentLV.
 */
package com.velrivik.devicelist.vm.device

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.entity.TSFamilyRoom
import com.soldaren.blelib.BleDeviceManager

/**
 * 家庭设备列表VM
 */
class FragmentFamilyDeviceListVM : FragmentBaseDeviceListVM() {

    /**
     * Assigned only after super.init returns, and read by every later load, cache and sort call.
     */
    private var shared = false  // 是否为分享设备
    fun isShared() = shared
    var deviceComponentLV = MutableLiveData<ComponentEntity>()

    override fun init(room: TSFamilyRoom?, shared: Boolean) {
        // The base init runs while shared still holds its previous value, but it only loads the
        // cache when the passed shared is false, which matches.
        super.init(room, shared)
        this.shared = shared
    }

    /**
     * 加载指定页面的数据
     * @param pageIndex 分页index
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        if (shared) {  // 分享设备
            BrideDexDevice.getInstance().getShareDeviceList(object : HttpUICallback<List<TSDevice>>() {
                override fun onSuccess(action: IHttpAction, data: List<TSDevice>?) {
                    super.onSuccess(action, data)
                    // A null body posts nothing and leaves total unchanged.
                    data?.run {
                        // The whole list arrives in one response, so total equals its size and
                        // pageIndex does not reach the request.
                        total = size
                        listData.postValue(this)
                    }
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    // A failed request falls back to the cached shared list keyed by the fixed
                    // shared cache id.
                    loadDeviceListCache()
                }
            })
        } else {  // 家庭设备
            // Until the family list has loaded there is no current family, and nothing to load.
            BrideDexDevice.getInstance().familyDeviceList(getFamily().id ?: return, room?.id, null,
                object : HttpUICallback<List<TSDevice>>() {
                    override fun onSuccess(action: IHttpAction, data: List<TSDevice>?) {
                        super.onSuccess(action, data)
                        data?.run {
                            total = size
                            listData.postValue(this)
                            // The BLE check runs only for the unfiltered family list, because a
                            // room subset could omit the connected device.
                            if(room == null) {
                                if(BleDeviceManager.instance.isConnected()) {
                                    // 已连接的蓝牙设备不属于当前家庭时断开连接
                                    var isOwn = false
                                    // Scans every device without stopping early, and isOwn becomes
                                    // true if any extAddr equals the connected address.
                                    data?.forEach {
                                        if(it.extAddr == BleDeviceManager.instance.connectedDeviceAddr){
                                            isOwn= true
                                        }
                                    }
                                    if(isOwn){
                                        // Asks the connected lamp for its attributes again.
                                        BleDeviceManager.instance.getDeviceAttribute()
                                    }else {
                                        // The connected lamp is not in the loaded family list, so
                                        // the BLE link is dropped.
                                        BleDeviceManager.instance.disconnect()
                                    }
                                }
                            }
                        }

                    }

                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        super.onFail(action, message, code)
                        loadDeviceListCache()
                    }
                })
        }
    }

    override fun loadDeviceListCache() {
        val user = BrideDexCore.instance.tsUser
        if (user != null) {
            // Shared lists use a fixed key in place of the family id. A family without an id
            // returns without posting, and a null user also posts nothing.
            val familyId = if (shared) "CACHE_DEVICE_LIST_SHARE" else getFamily().id ?: return
            listData.postValue(BrideDexDevice.getInstance().getDeviceListCache(user.userId, familyId, room?.id))
        }
    }

    /**
     * 设备排序
     * @param deviceIds 排序后设备所在位置的顺序
     */
    fun deviceSort(deviceIds: MutableList<String>) {
        // An empty id list sends no request, shows no loading and posts no result.
        if (deviceIds.isNotEmpty()) {
            showLoading(true)
            if (shared) {
                BrideDexDevice.getInstance().shareDeviceSort(deviceIds, object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        super.onSuccess(action, data)
                        showLoading(false)
                        familyDeviceSortLiveData.postValue(true)
                    }

                    // Unlike onSuccess, super.onFail is not called. The cached list is reposted
                    // and false is reported.
                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        showLoading(false)
                        loadDeviceListCache()
                        familyDeviceSortLiveData.postValue(false)
                    }
                })
            } else {
                // room?.id is null for the whole-family list, so the order applies to the family
                // level in that case.
                BrideDexDevice.getInstance().familyDeviceSort(getFamily().id, room?.id, deviceIds, object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        super.onSuccess(action, data)
                        showLoading(false)
                        familyDeviceSortLiveData.postValue(true)
                    }

                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        showLoading(false)
                        loadDeviceListCache()
                        familyDeviceSortLiveData.postValue(false)
                    }
                })
            }
        }
    }

    fun getDeviceComponent(productId: String) {
        // The empty anonymous callback receives deviceComponentLV as its target, so all result
        // handling is left to HttpUICallback.
        showLoading(true)
        BrideDexLight.getInstance().getProductComponentInfo(productId,
            object : HttpUICallback<ComponentEntity>(deviceComponentLV) {})
    }
}
