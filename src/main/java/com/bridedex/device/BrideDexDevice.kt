/*
 * Serves as the SDK's device API as one shared instance, reached through getInstance. It keeps
 * devices in memory, grouped by family, and stores device lists, product catalogs and panel
 * versions through DeviceDaoManager's session. Device, room, sharing, firmware, message and group
 * requests each go out through doPost. Requests that change local state wrap the caller's
 * callback, so the cache is updated before the caller hears back. Once init registers for events,
 * pushed attribute and online-status updates arrive at onEvent, which changes the cached TSDevice
 * and passes it to observers. release undoes init and clears the device map and the device
 * observers.
 */
package com.bridedex.device

import android.content.Context
import android.text.TextUtils

import com.google.gson.JsonObject
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.api.BaseApi
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.entity.TSDeviceField
import com.bridedex.core.event.TSEvent
import com.bridedex.core.event.TSEventBus
import com.bridedex.core.event.TSEventObserver
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.device.dao.DeviceDaoManager
import com.bridedex.device.entity.TSDeviceGroup
import com.bridedex.device.entity.TSDeviceListCache
import com.bridedex.device.entity.TSDeviceListCacheDao
import com.bridedex.device.entity.TSDeviceMessage
import com.bridedex.device.entity.TSDeviceShareUserBean
import com.bridedex.device.entity.TSFirmwareUpdatePackage
import com.bridedex.device.entity.TSFirmwareUpdateVersion
import com.bridedex.device.entity.TSGroupableDevice
import com.bridedex.device.entity.TSPanelInfo
import com.bridedex.device.entity.TSProductCategoryBig
import com.bridedex.device.entity.TSProductClassify
import com.bridedex.device.entity.TSRnVersion
import com.bridedex.device.interfaces.DeviceListCallback
import com.bridedex.device.interfaces.ITSmartDevice
import com.bridedex.device.observer.TSDeviceObserver
import com.bridedex.device.observer.TSPointDataObserver

import java.io.File
import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

/**
 * Combines BaseApi's doPost, the ITSmartDevice contract and TSEventObserver, so one object sends
 * requests, holds the device cache and receives bus events.
 */
class BrideDexDevice internal constructor(): BaseApi(), ITSmartDevice, TSEventObserver {
    companion object {
        /**
         * A SYNCHRONIZED lazy creates exactly one instance even when first reached from several
         * threads. The internal constructor leaves instance as the only way in from outside the
         * SDK.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BrideDexDevice() }
        /**
         * The return type is the interface, so callers using this accessor see only ITSmartDevice
         * members, not public helpers such as notifyDeviceObserver.
         */
        fun getInstance(): ITSmartDevice = instanceLazy.value
    }

    /**
     * Holds at most one listener; each call to setDeviceListCallback replaces the one before.
     */
    var deviceListChangeCallback : DeviceListCallback? = null
    /**
     * A weak reference lets the long-lived singleton point at the Context without keeping it from
     * being collected; release clears and nulls it.
     */
    var mRefContext: WeakReference<Context>? = null

    //device list
    val tsDeviceMap = mutableMapOf<String, MutableMap<String, TSDevice>>()
    private val tsDeviceObservers = mutableMapOf<String, MutableList<TSDeviceObserver>>()
    /**
     * Maps each point-data observer to the devices it watches and the point names it wants for
     * each one. An empty name list means every point, as notifyPointDataObserver treats it.
     */
    private val tsPointDataObservers = mutableMapOf<TSPointDataObserver, MutableMap<String, List<String>>>()
    /**
     * Opens the DAO layer with the context before registering for events, so the cache methods
     * have a session when updates start to arrive.
     */
    override fun init(context: Context) {
        mRefContext = WeakReference<Context>(context)
        DeviceDaoManager.instance.init(context)
        // Attribute and online-status updates arrive through onEvent once these registrations are
        // made.
        TSEventBus.default.register("EVENT_TYPE_DEVICE_ATTRIBUTE_UPDATE_INNER", this)
        TSEventBus.default.register("EVENT_TYPE_ONLINE_STATUS_UPDATE_INNER", this)
    }

    /**
     * Undoes init: the DAO is released, the context is dropped, the cached devices and device
     * observers are cleared, and unregister removes this observer from every event type it
     * registered for.
     */
    override fun release() {
        DeviceDaoManager.instance.release()
        mRefContext?.clear()
        mRefContext = null
        tsDeviceMap.clear()
        tsDeviceObservers.clear()
        TSEventBus.default.unregister(this)
    }

    /**
     * Adds observer to the list for deviceId and creates the list on first use; subscribing the
     * same observer again for the same device changes nothing.
     */
    @Synchronized
    override fun subscribeDeviceObserver(
        deviceId: String,
        observer: TSDeviceObserver
    ) {
        val oList = tsDeviceObservers.get(deviceId)
        val list = oList ?: mutableListOf()
        if (!list.contains(observer)) list.add(observer)
        tsDeviceObservers[deviceId] = list
    }

    @Synchronized
    override fun unsubscribeDeviceObserver(deviceId: String) {
        // Drops every observer of this device at once, together with its key.
        tsDeviceObservers.remove(deviceId)
    }

    @Synchronized
    override fun unsubscribeDeviceObserver(observer: TSDeviceObserver) {
        // Removes the observer from every device's list. Device ids whose lists end up empty stay
        // as keys, which notifyDeviceObserver handles by looping over nothing.
        tsDeviceObservers.values.forEach {
            it.removeAll(it.filter {
                it == observer
            })
        }
    }

    @Synchronized
    override fun subscribePointDataObserver(
        observer: TSPointDataObserver,
        deviceId: String,
        pointNameList: List<String>?
    ) {
        // Subscribing again for the same device replaces its earlier name list. A null
        // pointNameList is stored as an empty list, which later means all points, e.g. null for
        // "d1" makes the observer get every attribute of "d1".
        val map = tsPointDataObservers.get(observer) ?: mutableMapOf()
        map[deviceId] = pointNameList ?: mutableListOf()
        tsPointDataObservers[observer] = map
    }

    @Synchronized
    override fun unsubscribePointDataObserver(deviceId: String) {
        // Removes the device's entry from every observer, but keeps the observers, even those now
        // watching nothing.
        tsPointDataObservers.values.forEach {
            it.remove(deviceId)
        }
    }

    @Synchronized
    override fun unsubscribePointDataObserver(observer: TSPointDataObserver) {
        // Removes all of this observer's device subscriptions in one step.
        tsPointDataObservers.remove(observer)
    }

    @Synchronized
    override fun getDeviceList(familyId: String): List<TSDevice> {
        // Returns a fresh list built from the cached devices of familyId, so callers may change it
        // without touching tsDeviceMap. A family with no cached devices gives an empty list.
        tsDeviceMap[familyId]?.values?.toMutableList()?.apply {
            return this
        }
        return mutableListOf()
    }

    @Synchronized
    override fun getDeviceByDeviceId(deviceId: String): TSDevice? {
        // Searches the families in map order and returns the first device found under deviceId.
        // The lambda parameter shadows the field name and stands for one family's inner map.
        tsDeviceMap.forEach { (_,tsDeviceMap) ->
            if (tsDeviceMap.containsKey(deviceId)) {
                return tsDeviceMap[deviceId];
            }
        }
        return null
    }

    @Synchronized
    override fun getDeviceByDeviceUid(uid: String): TSDevice? {
        // Keeps only devices whose gatewayUid equals uid and returns the first match from the
        // first family that has one. With two families both holding uid "u1", the family that
        // comes first in iteration wins.
        tsDeviceMap.forEach { (_,tsDeviceMap) ->
            tsDeviceMap.map { (_,tsDevice) ->
                if (tsDevice.gatewayUid == uid) tsDevice else null
            }.filter { it != null }.apply {
                if (isNotEmpty()) return this[0]
            }
        }
        return null
    }

    @Synchronized
    override fun getDeviceByMac(mac: String): TSDevice? {
        // Same search as getDeviceByDeviceUid, but it matches on extAddr; onEvent uses this lookup
        // to find the cached device for an attribute update.
        tsDeviceMap.forEach { (_, tsDeviceMap) ->
            tsDeviceMap.map { (_, tsDevice) ->
                if (tsDevice.extAddr == mac) tsDevice else null
            }.filter { it != null }.apply {
                if (isNotEmpty()) return this[0]
            }
        }
        return null
    }

    override fun setDeviceListCache(
        userId: String,
        familyId: String,
        list: List<TSDevice>
    ) {
        // With no DAO session this method writes nothing. Otherwise one cache row keyed by userId
        // and familyId is written with insertOrReplace, so a later call for the same pair
        // overwrites the stored list.
        val daoSession = DeviceDaoManager.instance.daoSession ?: return
        daoSession.runInTx {
            val cache = TSDeviceListCache()
            cache.userId = userId
            cache.familyId = familyId
            cache.list = list
            DeviceDaoManager.instance.daoSession?.tsDeviceListCacheDao?.insertOrReplace(cache)
        }
    }

    override fun getDeviceListCache(userId: String, familyId: String, roomId: String?): List<TSDevice> {
        val out = mutableListOf<TSDevice>()
        // Returns an empty list when there is no session or no cached row. Only the first matching
        // row is read, and a null or empty roomId returns the whole list.
        val daoSession = DeviceDaoManager.instance.daoSession ?: return out
        daoSession
            .callInTx {
                return@callInTx DeviceDaoManager.instance.daoSession?.tsDeviceListCacheDao?.queryBuilder()
                    ?.where(
                        TSDeviceListCacheDao.Properties.UserId.eq(userId),
                        TSDeviceListCacheDao.Properties.FamilyId.eq(familyId)
                    )?.build()?.forCurrentThread()?.listLazy()
            }?.let {
                // With roomId "r2", only cached devices whose roomId equals "r2" are copied into
                // out; the stored list itself is not changed.
                if (!it.isEmpty()) {
                    if (roomId.isNullOrEmpty()) {
                        out.addAll(it[0].list)
                    } else {
                        out.addAll(it[0].list.filter { it.roomId == roomId })
                    }
                }
            }
        return out
    }

    /**
     * The setter writes the whole list inside a transaction; rows whose keys already exist are
     * replaced, not duplicated.
     */
    override var bigCategoryListCache: List<TSProductCategoryBig>
    set(list) {
        val daoSession = DeviceDaoManager.instance.daoSession ?: return
        daoSession.runInTx {
            DeviceDaoManager.instance.daoSession?.tsProductCategoryBigDao?.insertOrReplaceInTx(list)
        }
    }

    get() {
        // The getter returns the query result, which is loaded lazily, or an empty list when there
        // is no session or the query yields null.
        DeviceDaoManager.instance.daoSession?.let {
            val list = it.callInTx {
                return@callInTx DeviceDaoManager.instance.daoSession?.tsProductCategoryBigDao?.queryBuilder()
                    ?.build()?.forCurrentThread()?.listLazy()
            }
            if (list != null) {
                return list
            }
        }
        return mutableListOf()
    }

    /**
     * Writes the list with insertOrReplaceInTx, and silently does nothing when there is no DAO
     * session.
     */
    override var productListCache: List<TSProductClassify>
    set(list) {
        DeviceDaoManager.instance.daoSession ?: return
        DeviceDaoManager.instance.daoSession?.tsProductClassifyDao?.insertOrReplaceInTx(list)
    }

    get() {
        // Reads every stored product classification inside callInTx, and falls back to an empty
        // list when there is no session or no result.
        DeviceDaoManager.instance.daoSession?.let {
            val list = it
                .callInTx {
                    return@callInTx DeviceDaoManager.instance.daoSession
                        ?.tsProductClassifyDao
                        ?.queryBuilder()
                        ?.build()
                        ?.forCurrentThread()
                        ?.listLazy()
                }

            if (list != null) {
                return list
            }
        }
        return mutableListOf()
    }

    /**
     * Stores or replaces one panel version row, and does nothing without a session.
     */
    override fun setRnVersionCache(tsRnVersion: TSRnVersion) {
        DeviceDaoManager.instance.daoSession ?: return
        DeviceDaoManager.instance.daoSession?.tsRnVersionDao?.insertOrReplaceInTx(tsRnVersion)
    }

    /**
     * Loads every stored version and scans them in order. The first row whose rnVersionDetail has
     * this productId is returned; null comes back when nothing matches or there is no session.
     */
    override fun getRnVersionCache(productId: String): TSRnVersion? {
        val list = DeviceDaoManager.instance.daoSession?.callInTx {
            return@callInTx DeviceDaoManager.instance.daoSession?.tsRnVersionDao?.queryBuilder()
                ?.build()?.forCurrentThread()?.list()
        }
        list?.forEach {
            if (it.rnVersionDetail?.productId == productId) {
                return it
            }
        }
        return null
    }

    /**
     * Deletes the version's directory on disk when the path names an existing directory, then
     * deletes its database row.
     */
    override fun cleanRnVersionCache(tsRnVersion: TSRnVersion) {
        DeviceDaoManager.instance.daoSession ?: return
        val file = File(tsRnVersion.filePath)
        if (file.exists() && file.isDirectory) file.delete()
        DeviceDaoManager.instance.daoSession?.tsRnVersionDao?.delete(tsRnVersion)
    }

    override fun deviceUnitedProductCategoryList(callback: HttpFormatCallback<List<TSProductCategoryBig>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        // The company id comes from BrideDexEnvironment at call time, not from the caller.
        params["companyId"] = BrideDexEnvironment.instance.companyId
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/unitedProductCatalog/list", params, getProductCategoryListCallback(callback))
    }

    /**
     * The result goes through BrideDexDeviceProductListCallback, which is built with this
     * instance, before it reaches the caller.
     */
    override fun getAllProductAllClassifyList(callback: HttpFormatCallback<List<TSProductClassify>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/product/allClassify/list", params, getProductListCallback(callback))
    }

    /**
     * Sends the rename. Only after the server accepts it does the cached device take the new name.
     */
    override fun deviceModifyName(familyId: String, deviceId: String, deviceName: String, callback: HttpFormatCallback<JsonObject?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId,
            "deviceId" to deviceId,
            "deviceName" to deviceName
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/name/modify", params, object:
            HttpFormatCallback<JsonObject?>() {
            // When the device is cached, its name is set and its device observers are told before
            // the caller's callback runs. An uncached device just forwards the result.
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                getDeviceByDeviceId(deviceId)?.apply {
                    this.deviceName = deviceName
                    notifyDeviceObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        })
    }

    /**
     * roomId and flag are sent only when not null, so leaving them out asks for the family's list
     * without those filters.
     */
    override fun familyDeviceList(familyId: String, roomId: String?, flag: Boolean?, callback: HttpFormatCallback<List<TSDevice>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId
        )
        roomId?.apply {
            params["roomId"] = this
        }
        flag?.apply {
            params["flag"] = this
        }
        // The caller's callback is wrapped with familyId and roomId, so the list handler knows
        // which family and room the result belongs to.
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/family/device/list", params, getDeviceListCallback(callback, familyId, roomId))
    }

    override fun familyDeviceSort(
        familyId: String,
        roomId: String?,
        deviceIds: MutableList<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId
        )
        roomId?.apply {
            params["roomId"] = this
        }
        // deviceIds is sent as a list; its order is the order the caller passes.
        params["deviceIds"] = deviceIds
        return doPost(BrideDexEnvironment.instance.deviceApi, "/family/device/sort", params, callback)
    }

    /**
     * Posts the family, room and device ids as given and forwards the raw result; the in-memory
     * map is not touched here.
     */
    override fun addDeviceToRoom(familyId: String, roomId: String, deviceIds: List<String>, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId,
            "roomId" to roomId,
            "deviceIds" to deviceIds
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/family/room/device/add", params, callback)
    }

    override fun deviceAll(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        // The fixed string takes the familyId slot of the list callback, so this list is handled
        // under that key, not under a real family id.
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/all", params, getDeviceListCallback(callback, "CACHE_DEVICE_LIST_ALL", null))
    }

    /**
     * Like addDeviceToRoom, but it names a room by roomName and not by id, and it posts to a
     * different path.
     */
    override fun addDeviceToNewRoom(
        familyId: String,
        roomName: String,
        deviceIds: List<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId,
            "roomName" to roomName,
            "deviceIds" to deviceIds
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/family/device/moveToNewRoom", params, callback)
    }

    /**
     * Posts the removal and forwards the result unchanged; cached devices keep their roomId until
     * a later list request.
     */
    override fun removeRoomDevice(
        familyId: String,
        roomId: String,
        deviceIds: List<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId,
            "roomId" to roomId,
            "deviceIds" to deviceIds
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/family/room/device/remove", params, callback)
    }

    /**
     * longitude, latitude and roomId are left out when null, but checkOnline is always sent
     * because it is not nullable here.
     */
    override fun bindDevice(familyId: String, roomId: String?,
        uid: String,
        longitude: Double?,
        latitude: Double?,
        checkOnline : Int
    , callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId
        )
        roomId?.apply {
            params["roomId"] = this
        }
        params["uid"] = uid
        longitude?.apply {
            params["longitude"] = this
        }
        latitude?.apply {
            params["latitude"] = this
        }
        params["checkOnline"] = checkOnline
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/family/device/bind", params, callback)
    }

    /**
     * Same parameters as bindDevice, except that checkOnline is optional too and is sent only when
     * given.
     */
    override fun bindDeviceV2(
        familyId: String,
        roomId: String?,
        uid: String,
        longitude: Double?,
        latitude: Double?,
        checkOnline: Int?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId
        )
        roomId?.apply {
            params["roomId"] = this
        }
        params["uid"] = uid
        longitude?.apply {
            params["longitude"] = this
        }
        latitude?.apply {
            params["latitude"] = this
        }
        checkOnline?.apply {
            params["checkOnline"] = this
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/family/device/bind/v2", params, callback)
    }

    /**
     * Posts an empty body and passes the caller's callback straight to doPost, so the result does
     * not touch tsDeviceMap.
     */
    override fun gatewayDeviceList(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/gatewayDevices/list", params, callback)
    }

    /**
     * The gateway uid is the only parameter; the sub-device list goes to the caller without
     * passing through the cache.
     */
    override fun subDeviceList(uid: String, callback: HttpFormatCallback<List<TSDevice>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "uid" to uid
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/subDevice/list", params, callback)
    }

    override fun deviceDataPointList(id: String, callback: HttpFormatCallback<Map<String, TSAttribute>?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "id" to id
        )
        // The wrapper gets this instance and the queried id, so the point-list result can be tied
        // back to that device.
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/dataPoint/list", params, BrideDexDeviceDataPointListCallback(callback, this, id))
    }

    override fun unbindDevice(familyId: String, uid: String, callback: HttpFormatCallback<JsonObject?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId,
            "uid" to uid
        )
        // uid is passed on as the gateway uid, so on success every cached device of familyId with
        // that gatewayUid is removed.
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/family/device/unbind", params, getRemoveDeviceCallback(callback, familyId, uid))
    }

    /**
     * type is sent with deviceId exactly as given; the JSON result is forwarded unchanged.
     */
    override fun deviceDataPointDetail(deviceId: String, type:Int, callback: HttpFormatCallback<JsonObject?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId,
            "type" to type
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/dataPoint/detail", params, callback)
    }

    override fun deviceDetail(deviceId: String, callback: HttpFormatCallback<TSDevice?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId
        )
        // The detail result goes through BrideDexDeviceDetailCallback, built with this instance,
        // before it reaches the caller.
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/detail", params, BrideDexDeviceDetailCallback(callback, this))
    }

    /**
     * Sends the device id and task id together; the result goes back to the caller unwrapped.
     */
    override fun firmwareUpgrade(
        deviceId: String,
        taskId: String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId,
            "taskId" to taskId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/firmware/upgrade", params,callback)
    }

    /**
     * Asks for packages by product id and file name, and forwards the list unchanged.
     */
    override fun firmwareUpgradePackageDownload(
        productId: String,
        originalFileName: String,
        callback: HttpFormatCallback<List<TSFirmwareUpdatePackage>?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "productId" to productId,
            "originalFileName" to originalFileName
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/firmware/upgradePackage/download", params,callback)
    }

    /**
     * Returns one package for the product; the V2 variant below returns a list and takes an
     * optional package type.
     */
    override fun firmwareProductUpgradePackage(
        productId: String,
        callback: HttpFormatCallback<TSFirmwareUpdatePackage?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "productId" to productId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/firmware/product/upgradePackage/get", params,callback)
    }

    override fun firmwareProductUpgradePackageV2(
        productId: String,
        packageType: Int?,
        callback: HttpFormatCallback<List<TSFirmwareUpdatePackage>?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "productId" to productId
        )
        // packageType is added only when it is not null, so a null asks with productId alone.
        packageType?.let {
            params["packageType"] = it
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/firmware/product/upgradePackage/get/2.0", params,callback)
    }

    /**
     * All five values are required and are sent as the caller gives them, with no local state
     * change.
     */
    override fun firmwareUpgradeStatusUpdate(
        deviceId: String,
        taskId: String,
        index: Int,
        type: Int,
        status: Int,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId,
            "type" to type,
            "taskId" to taskId,
            "index" to index,
            "status" to status
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/firmware/upgradestatus/update", params,callback)
    }

    /**
     * type and version are optional and are each sent only when given.
     */
    override fun getFirmwareUpgradePackage(
        deviceId: String,
        version: String?,
        type: Int?,
        callback: HttpFormatCallback<List<TSFirmwareUpdateVersion>>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId
        )
        type?.apply {
            params["type"] = this
        }
        version?.apply {
            params["version"] = this
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/firmware/upgradePackage/get", params,callback)
    }

    override fun getPanelRnVersion(
        productId: String,
        callback: HttpFormatCallback<TSRnVersion?>
    ): IHttpAction {
        // flag is always sent as 0. The wrapper holds productId so the result can be matched to
        // the product's stored version.
        val params = mutableMapOf<String, Any>(
            "productId" to productId,
            "flag" to 0
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/panel/rnVersion/get", params,getPanelRnVersionCallback(productId, callback))
    }

    /**
     * Posts only productId and hands back the panel info unchanged; getPanelSelectedInfo below
     * sends the same body to a different path.
     */
    override fun getPanelSelectedInfoNonPreview(
        productId: String,
        callback: HttpFormatCallback<TSPanelInfo?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "productId" to productId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/panel/selectedInfo/nonPreview/get", params,callback)
    }

    /**
     * Same request body as getPanelSelectedInfoNonPreview; only the path differs.
     */
    override fun getPanelSelectedInfo(
        productId: String,
        callback: HttpFormatCallback<TSPanelInfo?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "productId" to productId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/panel/selectedInfo/get", params,callback)
    }

    /**
     * The ids are sent as one list; an empty list is posted as it stands.
     */
    override fun deleteDeviceMessage(
        ids: MutableList<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "ids" to ids
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/message/delete", params, callback)
    }

    /**
     * Posts an empty body; the result is a nullable Boolean passed straight to the caller.
     */
    override fun deviceMessageHasUnRead(callback: HttpFormatCallback<Boolean?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/message/hasUnRead", params, callback)
    }

    override fun deviceMessageMarkRead(
        deviceId: String?,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        // Without a deviceId the request carries no device filter.
        deviceId?.apply {
            params["deviceId"] = this
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/message/all/readed", params, callback)
    }

    /**
     * Each paging and filter value is sent only when not null, so all-null arguments post an empty
     * body.
     */
    override fun deviceMessageList(
        pageNumber: Int?,
        pageSize: Int?,
        isRead: Int?,
        deviceId: String?,
        callback: HttpPageDataCallback<TSDeviceMessage>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        pageNumber?.apply {
            params["pageNumber"] = this
        }
        pageSize?.apply {
            params["pageSize"] = this
        }
        isRead?.apply {
            params["isRead"] = this
        }
        deviceId?.apply {
            params["deviceId"] = this
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/message/list/2.2.1", params, callback)
    }

    override fun getShareDeviceList(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        // Uses the same fixed key string that the share-removal callbacks use, so share lists and
        // share removals act on the same tsDeviceMap entry.
        return doPost(BrideDexEnvironment.instance.deviceApi, "api/device/shareDevice/list", params,getDeviceListCallback(callback, "CACHE_DEVICE_LIST_SHARE", null))
    }

    /**
     * Sends the gateway uid with the Wi-Fi name; nothing is cached here.
     */
    override fun uploadDeviceWifiName(uid: String, wifiName: String, callback: HttpFormatCallback<JsonObject?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "uid" to uid,
            "wifiName" to wifiName
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/wifiName/upload", params, callback)
    }

    /**
     * roomId is optional; without it only familyId is sent.
     */
    override fun familyDeviceCount(familyId: String, roomId: String?, callback: HttpFormatCallback<Int?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId
        )
        roomId?.apply {
            params["roomId"] = this
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/family/device/count", params, callback)
    }

    /**
     * Posts the shared-device ids in the order given; the result is forwarded unchanged.
     */
    override fun shareDeviceSort(deviceIds: List<String>, callback: HttpFormatCallback<JsonObject?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceIds" to deviceIds
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/share/sort", params, callback)
    }

    /**
     * Lists the users a device is shared with, by device id, with no caching.
     */
    override fun deviceShareUserList(
        deviceId: String,
        callback: HttpFormatCallback<List<TSDeviceShareUserBean>?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/shareUser/list", params, callback)
    }

    //管理员移除
    override fun deviceShareAdminRemove(
        deviceId: String,
        userId:String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        // No uid is passed, so the removal callback matches cached devices by id under the
        // share-list key.
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId,
            "userId" to userId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/share/admin/remove", params,getRemoveDeviceCallback(callback,
            "CACHE_DEVICE_LIST_SHARE", deviceId = deviceId))
    }

    //用户移除
    override fun deviceShareSelfRemove(
        deviceId: String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        // Same local removal as the admin variant, keyed by deviceId under the share-list key.
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/share/self/remove", params,getRemoveDeviceCallback(callback,
            "CACHE_DEVICE_LIST_SHARE", deviceId = deviceId))
    }


    /**
     * The account goes out under the "accountNo" key; the JSON result is forwarded unchanged.
     */
    override fun deviceShare(
        deviceId: String,
        account: String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId,
            "accountNo" to account
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/device/share", params, callback)
    }

    /**
     * Replaces any listener set before.
     */
    override fun setDeviceListCallback(changeCallback: DeviceListCallback) {
       deviceListChangeCallback = changeCallback
    }

    override fun createOrUpdateDeviceGroup(
        groupId: String?,
        abstractId: String,
        groupName: String,
        deviceIds: MutableList<String>,
        familyId: String,
        meshId: String?,
        meshGroupAddr: String?,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(

        )
        // A null or blank groupId sends no "id" key; meshId and meshGroupAddr follow the same
        // rule.
        if (!groupId.isNullOrBlank()) {
            params["id"] = groupId
        }
        params["abstractId"] = abstractId
        params["groupName"] = groupName
        params["deviceIds"] = deviceIds
        params["familyId"] = familyId
        if (!meshId.isNullOrBlank()) {
            params["meshId"] = meshId
        }
        if (!meshGroupAddr.isNullOrBlank()) {
            params["meshGroupAddr"] = meshGroupAddr
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/group/createOrUpdate", params, callback)
    }

    /**
     * Sends the group id under "id" with the new name; nothing local is updated.
     */
    override fun editDeviceGroupName(
        groupId: String,
        groupName: String,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "id" to groupId,
            "groupName" to groupName,
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/group/name/edit", params, callback)
    }

    /**
     * groupId and abstractId are each sent only when not null and not blank.
     */
    override fun getGroupableDeviceList(
        familyId: String,
        groupId: String?,
        abstractId: String?,
        callback: HttpFormatCallback<MutableList<TSGroupableDevice>?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId,
        )
        if (!groupId.isNullOrBlank()) {
            params["groupId"] = groupId
        }
        if (!abstractId.isNullOrBlank()) {
            params["abstractId"] = abstractId
        }
        return doPost(BrideDexEnvironment.instance.deviceApi, "/group/groupAbleDevice/list", params, callback)
    }

    /**
     * Posts familyId alone; groups are not cached in this class.
     */
    override fun getDeviceGroupList(
        familyId: String,
        callback: HttpFormatCallback<List<TSDeviceGroup?>>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "familyId" to familyId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/group/list", params, callback)
    }

    /**
     * onoff is sent as a Boolean, unlike groupControl, which sends meshSend as 1 or 0.
     */
    override fun groupOnOffControl(
        groupId: String,
        onoff: Boolean,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "id" to groupId,
            "onoff" to onoff
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/group/shortcut/onoff", params, callback)
    }

    @Throws(JSONException::class)
    override fun groupControl(
        groupId: String,
        attributes: List<TSAttribute>,
        meshSend: Boolean,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        // meshSend becomes 1 for true and 0 for false.
        val params = mutableMapOf<String, Any>(
            "id" to groupId,
            "meshSend" to if (meshSend) 1 else 0
        )
        // Each attribute becomes one key of a JSON object, with n as key and v as value. A name
        // that repeats keeps its last value, e.g. onoff=1 then onoff=0 sends {"onoff":0}.
        val attributesObject = JSONObject()
        attributes.forEach {
            attributesObject.put(it.n,it.v)
        }
        // The attributes travel as one JSON string inside params, not as a nested map.
        params["attributes"] = attributesObject.toString()
        return doPost(BrideDexEnvironment.instance.deviceApi, "/group/device/control", params, callback)
    }

    /**
     * Posts the group id under "id"; the result is forwarded unchanged.
     */
    override fun deleteGroup(groupId: String, callback: HttpFormatCallback<JsonObject?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "id" to groupId,
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/group/dissolve", params, callback)
    }

    /**
     * Sends the gateway uid with the list of MAC addresses to add under it.
     */
    override fun addChildDevices(
        uid: String,
        mac: MutableList<String>,
        callback: HttpFormatCallback<JsonObject?>
    ): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "uid" to uid,
            "mac" to mac
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/network/add/childs", params, callback)
    }

    /**
     * Removes one child by its device id; the local cache is not changed here.
     */
    override fun delChildDevice(deviceId: String, callback: HttpFormatCallback<JsonObject?>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceId
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/network/del/child", params, callback)
    }

    /**
     * Same path and empty body as gatewayDeviceList.
     */
    override fun getGatewayDevices(callback: HttpFormatCallback<List<TSDevice>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/gatewayDevices/list", params, callback)
    }

    /**
     * Same path and body as subDeviceList.
     */
    override fun getSubDevices(uid: String, callback: HttpFormatCallback<List<TSDevice>>): IHttpAction {
        val params = mutableMapOf<String, Any>(
            "uid" to uid
        )
        return doPost(BrideDexEnvironment.instance.deviceApi, "/api/device/subDevice/list", params, callback)
    }


    private fun getDeviceListCallback(callback: HttpFormatCallback<List<TSDevice>>, familyId: String, roomId: String?) : HttpFormatCallback<List<TSDevice>> {
        // Hands the caller's callback, roomId, this instance and familyId to
        // BrideDexDeviceDeviceListCallback; familyId may be a fixed cache key instead of a real
        // family id.
        return BrideDexDeviceDeviceListCallback(callback, roomId, this, familyId)
    }

    private fun getRemoveDeviceCallback(callback: HttpFormatCallback<JsonObject?>, familyId: String, uid: String? = null, deviceId: String? = null) : HttpFormatCallback<JsonObject?> {
        return object: HttpFormatCallback<JsonObject?>() {
            /**
             * Runs only on success. It removes the matching devices from familyId's entry, then
             * writes what is left to the persistent cache for the logged-in user before the
             * caller's callback runs.
             */
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                // removed devices are matched by gateway uid, or by device id when no uid is given
                val map = tsDeviceMap.get(familyId)?.filterValues {
                    // An empty or null uid switches matching to the device id. For example,
                    // deviceShareSelfRemove with deviceId "d7" removes only the entry whose id is
                    // "d7".
                    if (TextUtils.isEmpty(uid)) {
                        return@filterValues it.id == deviceId
                    }
                    return@filterValues it.gatewayUid == uid
                }

                // Removing keys through the keys view changes the family's map itself; if the
                // family has no entry, nothing happens.
                tsDeviceMap.get(familyId)?.keys?.removeAll(map?.keys ?: mutableSetOf())

                // The cache is written only when the family entry exists and a user is logged in,
                // so the stored list matches what remains in memory.
                tsDeviceMap.get(familyId)?.values?.toMutableList()?.apply {
                    BrideDexCore.instance.tsUser?.let {
                        setDeviceListCache(it.userId, familyId, this)
                    }
                }

                // The caller is told of success even when no cached device matched.
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        }
    }

    /**
     * Wraps the category result with this instance before it reaches the caller.
     */
    private fun getProductCategoryListCallback(callback: HttpFormatCallback<List<TSProductCategoryBig>>): HttpFormatCallback<List<TSProductCategoryBig>> {
        return BrideDexDeviceProductCategoryListCallback(callback, this)
    }

    /**
     * Wraps the product list result with this instance before it reaches the caller.
     */
    private fun getProductListCallback(callback: HttpFormatCallback<List<TSProductClassify>>): HttpFormatCallback<List<TSProductClassify>> {
        return BrideDexDeviceProductListCallback(callback, this)
    }

    private fun getPanelRnVersionCallback(
        productId: String,
        callback: HttpFormatCallback<TSRnVersion?>
    ): HttpFormatCallback<TSRnVersion?> {
        // productId travels with the wrapper so the returned version can be tied to that product.
        return BrideDexDevicePanelRnVersionCallback(callback, this, productId)
    }

    fun getPanelRnVersionDownloadCallback(
        iHttpAction: IHttpAction,
        data: TSRnVersion,
        callback: HttpFormatCallback<TSRnVersion?>
    ): DownloadCallback {
        // Public, unlike the other callback builders. It bundles the fetched version, this
        // instance, the caller's callback and the action that started the download.
        return BrideDexDevicePanelRnVersionDownloadCallback(data, this, callback, iHttpAction)
    }

    @Synchronized
    fun notifyDeviceObserver(data: TSDevice) {
        // Checks every device id and calls responseDevice on each observer whose key equals
        // data.id, in subscription order.
        tsDeviceObservers.forEach{ (key,list) ->
            // 根据识别码查找指定观察者
            if (key == data.id) {
                list.forEach {
                    it.responseDevice(data)
                }
            }
        }
    }

    @Synchronized
    private fun notifyPointDataObserver(deviceId: String, map: Map<String, TSAttribute>) {
        // Each observer gets either the full map or only the points it asked for. When its name
        // list for this device is missing or empty, the whole map is delivered.
        tsPointDataObservers.forEach{ (key, deviceMap) ->
            val pointNames = deviceMap[deviceId]
            val newMap = mutableMapOf<String, TSAttribute>()
            if (pointNames.isNullOrEmpty()) {
                key.responsePointData(deviceId, map)
            } else {
                // With names ["power"] and an update holding power and temp, only power is
                // delivered. If none of the names is present, that observer is skipped.
                pointNames.forEach { name ->
                    if (null != map[name]) newMap[name] = map[name]!!
                }
                if (newMap.isNotEmpty()) key.responsePointData(deviceId, newMap)
            }

        }
    }

    /**
     * Events whose data is not a TSDevice, or whose device is not cached, are ignored. Only the
     * cached instance is changed and passed on to observers.
     */
    override fun onEvent(event: TSEvent) {
        if (event.eventType == "EVENT_TYPE_DEVICE_ATTRIBUTE_UPDATE_INNER") {
            val data = event.data
            val device = if (data is TSDevice) data else null
            device?.let{
                // Attribute updates are matched by extAddr, not by id. The point data feeds both
                // the point map and the quick-switch config before any observer is called.
                val tsDevice = getDeviceByMac(it.extAddr)
                tsDevice?.let {
                    it.updatePointDataMap(device.pointDataMap)
                    it.updateQuickSwitchConfigDataMap(device.pointDataMap)
                    notifyDeviceObserver(it)
                    // Point-data observers get the raw pushed map, not the merged one, keyed by
                    // the cached device's id.
                    notifyPointDataObserver(it.id, device.pointDataMap)
                }
            }
        } else if (event.eventType == "EVENT_TYPE_ONLINE_STATUS_UPDATE_INNER") {
            val data = event.data
            val device = if (data is TSDevice) data else null
            device?.let{
                // Online updates are matched by device id, and they set the flag on the device and
                // on its deviceFields.
                val tsDevice = getDeviceByDeviceId(it.id)
                tsDevice?.let {
                    it.online = device.online
                    // A device without deviceFields gets a new TSDeviceField that holds only the
                    // online flag, so deviceFields is not null once this runs.
                    if (it.deviceFields != null) {
                        it.deviceFields?.online = device.online
                    } else {
                        val deviceField = TSDeviceField()
                        deviceField.online = device.online
                        it.deviceFields = deviceField
                    }
                    notifyDeviceObserver(it)
                }
            }
        }
    }
}
