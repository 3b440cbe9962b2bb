/*
 * Handles a device-list response for a family, optionally filtered by room. The caller receives
 * the results first. Only whole-family lists (blank roomId) then refresh the persisted cache, the
 * list-change listener and the family's entry in tsDeviceMap. On failure, the persisted cache for
 * the same user, family and room stands in when it has entries.
 */
package com.bridedex.device

import com.bridedex.core.BrideDexCore
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction

class BrideDexDeviceDeviceListCallback(
    private val callback: HttpFormatCallback<List<TSDevice>>,
    private val roomId: String?,
    private val device: BrideDexDevice,
    private val familyId: String
) : HttpFormatCallback<List<TSDevice>>() {

    override fun onSuccess(action: IHttpAction, data: List<TSDevice>?) {
        // 更新数据
        callback.onSuccess(action, data)
        if (roomId.isNullOrBlank()) {
            // roomId为null时，空 或者 "" 全屋设备
            val allRoomDeviceMap = device.tsDeviceMap
            val familyIdCache = familyId
            // Keyed by device id, so duplicate ids keep the last device. A null list becomes an
            // empty map, which clears the family's cached devices below.
            val familyDeviceCache = data?.associateBy { it.id }?.toMutableMap() ?: mutableMapOf()
            // 数据缓存，存入本地
            BrideDexCore.instance.tsUser?.let {
                // Skipped when tsUser is null, though the in-memory map is still replaced below.
                device.setDeviceListCache(it.userId, familyIdCache, familyDeviceCache.values.toMutableList())
            }
            device.deviceListChangeCallback?.onDeviceList(data)
            allRoomDeviceMap[familyIdCache] = familyDeviceCache
        }
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        // 读取缓存
        val tsUser = BrideDexCore.instance.tsUser
        var cacheDeviceList: List<TSDevice>? = null
        tsUser?.let {
            cacheDeviceList = device.getDeviceListCache(it.userId, familyId, roomId)
        }
        // A null tsUser and an empty cache both report the original failure.
        if (cacheDeviceList.isNullOrEmpty()) {
            callback.onFail(action, message, code)
        } else {
            callback.onSuccess(action, cacheDeviceList)
        }
    }
}
