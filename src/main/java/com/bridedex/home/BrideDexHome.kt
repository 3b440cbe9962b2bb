/*
 * Tracks which family is currently selected in the home module and wraps the family, room, member,
 * message and weather HTTP calls. Each request method builds an ordered parameter map and posts it
 * to the user API through the inherited doPost, mostly passing the caller's callback straight
 * through. familyList and editFamilyName wrap the callback so the in-memory family list and
 * selection are refreshed before the caller hears of success. Selection changes go through
 * jumpFamily, which notifies subscribed observers and saves the chosen id per user in a local
 * greenDAO table, so init can restore it later. init sets up the DAO session that these cache
 * reads and writes depend on; while the session is null they do nothing.
 */
package com.bridedex.home

import android.content.Context
import com.google.gson.JsonObject
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.api.BaseApi
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.home.dao.HomeDaoManager
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyCache
import com.bridedex.home.entity.TSFamilyCacheDao
import com.bridedex.home.entity.TSFamilyLocation
import com.bridedex.home.entity.TSFamilyMember
import com.bridedex.home.entity.TSFamilyMessage
import com.bridedex.home.entity.TSFamilyRoom
import com.bridedex.home.entity.TSRoomSent
import com.bridedex.home.entity.TSWeather
import com.bridedex.home.entity.TSWeatherRegion
import com.bridedex.home.interfaces.ITSmartHome
import com.bridedex.home.observer.TSFamilyObserver

/**
 * Shared through getInstance, and all selection state lives in this one object.
 */
class BrideDexHome : BaseApi(), ITSmartHome {

    /**
     * After init this may be a bare placeholder holding only an id. After jumpFamily it is the
     * same object as an entry in tsFamilyList, so edits to one show in the other.
     */
    private var tsFamily: TSFamily? = null

    /**
     * Holds the last result of familyList and is replaced wholesale on each successful load.
     * jumpFamily can select only families present here.
     */
    private val tsFamilyList = mutableListOf<TSFamily>()
    /**
     * Observers are kept in subscription order with no duplicates, as judged by equals.
     */
    private val tsFamilyObservers = mutableListOf<TSFamilyObserver>()

    companion object {

        // SYNCHRONIZED mode ensures that concurrent first calls still build a single instance.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BrideDexHome() }

        // Returns the interface type, so callers reach only the ITSmartHome members.
        fun getInstance(): ITSmartHome {
            return instanceLazy.value
        }

    }

    /**
     * HomeDaoManager.init runs first and unconditionally, so the DAO is ready even when no user is
     * logged in and the method returns early at the next step.
     */
    override fun init(context: Context) {
        HomeDaoManager.init(context)
        val tsUser = BrideDexCore.instance.tsUser
        val userId = tsUser?.userId ?: return
        val daoSession = HomeDaoManager.daoSession
        // Restore the family last selected by the current user
        val tsFamilyCaches = daoSession?.callInTx {
            // The query runs inside a transaction and returns the lazily loaded rows whose userId
            // equals the current user. callInTx hands that list back as tsFamilyCaches.
            HomeDaoManager.daoSession?.tsFamilyCacheDao?.queryBuilder()
                ?.where(TSFamilyCacheDao.Properties.UserId.eq(userId))?.build()
                ?.forCurrentThread()?.listLazy()
        }
        if (!tsFamilyCaches.isNullOrEmpty()) {
            // Only the id is filled in. The full family object replaces this placeholder once
            // familyList succeeds and selects a family. If several rows match, the first one
            // returned wins.
            tsFamily = TSFamily().apply {
                id = tsFamilyCaches[0].familyId
            }
        }
    }

    /**
     * Drops the selection, the loaded list and all observers, but leaves the saved cache rows, so
     * a later init restores the same family.
     */
    override fun release() {
        tsFamily = null
        tsFamilyList.clear()
        tsFamilyObservers.clear()
    }

    @Synchronized
    override fun subscribeFamilyObserver(observer: TSFamilyObserver) {
        // A duplicate subscription is ignored, so each observer receives each notification once.
        if (!tsFamilyObservers.contains(observer)) {
            tsFamilyObservers.add(observer)
        }
    }

    @Synchronized
    override fun unsubscribeFamilyObserver(observer: TSFamilyObserver) {
        tsFamilyObservers.remove(observer)
    }

    @Synchronized
    override fun notifyFamilyObserver(data: TSFamily) {
        // Observers run on the caller's thread while this object's lock is held, so a slow
        // responseFamily blocks other synchronized calls such as currFamily.
        for (observer in tsFamilyObservers) {
            observer.responseFamily(data)
        }
    }

    @Synchronized
    override fun jumpFamily(familyId: String?): Boolean {
        if (familyId == null) {
            return false
        }
        for (family in tsFamilyList) {
            // Matching is by id only and takes the first hit whose flag is not 2. An id absent
            // from the list, for example before familyList has succeeded, returns false and leaves
            // the selection unchanged.
            if (family.id == familyId && family.flag != 2) {
                // Observers are told before tsFamily is reassigned, so one that calls currFamily
                // from responseFamily still gets the previous family. The lock is reentrant, so
                // that call does not deadlock.
                notifyFamilyObserver(family)
                tsFamily = family
                // Saving after the switch lets familyList and init prefer this family next time.
                setLocalFamilyCache(familyId)
                return true
            }
        }
        return false
    }

    @Synchronized
    override fun jumpFamily(family: TSFamily?): Boolean {
        // A null family, or one with a null id, yields false without scanning the list.
        return jumpFamily(family?.id)
    }

    @Synchronized
    override fun currFamily(): TSFamily {
        // Never returns null. With no selection it hands out a fresh empty TSFamily that is not
        // stored, so changes made to it are lost.
        return tsFamily ?: TSFamily()
    }

    override fun editFamilyName(familyName: String, familyId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // linkedMapOf keeps insertion order, so parameters reach doPost in the order written here.
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["familyName"] = familyName
        return doPost(BrideDexEnvironment.instance.userApi, "/family/editFamilyName", params, object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                // The name changes and observers fire only when the renamed family is the current
                // selection. Renaming any other family updates the list silently.
                tsFamily?.run {
                    if (id == familyId) {
                        this.familyName = familyName
                        notifyFamilyObserver(this)
                    }
                }
                // Covers the case where tsFamily is the init placeholder rather than the list
                // entry, so both objects end up with the new name.
                for (family in tsFamilyList) {
                    if (family.id == familyId) {
                        family.familyName = familyName
                    }
                }
                // Local state is updated before the caller's onSuccess, so the caller already sees
                // the new name through currFamily.
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                // On failure, local state is left untouched.
                callback.onFail(action, message, code)
            }

        })
    }

    override fun deleteFamilyRoom(roomId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["roomId"] = roomId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/deleteRoom", params, callback)
    }

    override fun familyMemberList(familyId: String, callback: HttpFormatCallback<List<TSFamilyMember>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/memberList", params, callback)
    }

    override fun familyRoomList(familyId: String, callback: HttpFormatCallback<List<TSFamilyRoom>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/roomList", params, callback)
    }

    override fun familyRoomSetting(id: String?, familyId: String, roomName: String, image: String?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["roomName"] = roomName
        // Optional fields are left out of the map when null rather than sent as null. The map's
        // Any value type could not hold null anyway.
        id?.run { params["id"] = id }
        image?.run { params["image"] = image }
        return doPost(BrideDexEnvironment.instance.userApi, "/family/room/setting", params, callback)
    }

    override fun addFamily(familyName: String, rooms: List<TSRoomSent>?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyName"] = familyName
        // rooms is added as a list value only when non-null, so a family can be created with a
        // name alone.
        rooms?.run { params["rooms"] = this }
        return doPost(BrideDexEnvironment.instance.userApi, "/family/addFamily/2.2.1", params, callback)
    }

    override fun familyList(callback: HttpFormatCallback<List<TSFamily>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        return doPost(BrideDexEnvironment.instance.userApi, "/family/list", params, object : HttpFormatCallback<List<TSFamily>>() {
            override fun onSuccess(action: IHttpAction, data: List<TSFamily>?) {
                // The list is emptied before the null check, so a null body clears all loaded
                // families but keeps the current selection.
                tsFamilyList.clear()
                if (data != null) {
                    // The list must be filled before the filter below, because getLocalFamilyCache
                    // returns only ids it finds in tsFamilyList.
                    tsFamilyList.addAll(data)
                    // getLocalFamilyCache runs once per family here, and each run queries the
                    // cache table. For data [A, B] with B cached, cache is [B] and B is selected.
                    val cache = data.filter {
                        it.id == getLocalFamilyCache()
                    }
                    if (cache.isNotEmpty()) {
                        jumpFamily(cache[0])
                    } else if (tsFamilyList.isNotEmpty()) {
                        jumpFamily(data[0])
                    }
                }
                // The caller is notified after selection, so observers have already received the
                // chosen family.
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        })
    }

    override fun removeFamilyMember(familyId: String, userId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["userId"] = userId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/removeMember", params, callback)
    }

    override fun editFamilyMemberName(memberName: String, familyId: String, userId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["userId"] = userId
        params["memberName"] = memberName
        return doPost(BrideDexEnvironment.instance.userApi, "/family/editMemberName", params, callback)
    }

    override fun setFamilyUserType(userId: String, familyId: String, userType: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["userId"] = userId
        params["userType"] = userType
        return doPost(BrideDexEnvironment.instance.userApi, "/family/setUserType", params, callback)
    }

    override fun addFamilyAccMember(familyId: String, accNumber: String, nickName: String, userType: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["accNumber"] = accNumber
        params["nickName"] = nickName
        params["userType"] = userType
        return doPost(BrideDexEnvironment.instance.userApi, "/family/acc/member/add", params, callback)
    }

    override fun leaveFamily(familyId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/leave", params, callback)
    }

    override fun familyQrCodeGet(familyId: String, userType: Int, callback: HttpFormatCallback<String>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["userType"] = userType
        return doPost(BrideDexEnvironment.instance.userApi, "/family/qrCode/content/get", params, callback)
    }

    override fun familyQrCodeMemberAdd(id: String, userId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["id"] = id
        params["userId"] = userId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/qr/member/add", params, callback)
    }

    override fun familyInviteAccept(inviteId: String, status: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["inviteId"] = inviteId
        params["status"] = status
        return doPost(BrideDexEnvironment.instance.userApi, "/family/invite/accept", params, callback)
    }

    override fun editRoomName(roomName: String, roomId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["roomName"] = roomName
        params["roomId"] = roomId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/editRoomName", params, callback)
    }

    override fun addRoom(roomNames: List<String>, familyId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["roomNames"] = roomNames
        params["familyId"] = familyId
        return doPost(BrideDexEnvironment.instance.userApi, "/family/addRoom", params, callback)
    }

    override fun editNameOrType(familyId: String, userId: String, memberName: String?, userType: Int?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["familyId"] = familyId
        params["userId"] = userId
        memberName?.run { params["memberName"] = memberName }
        // memberName and userType are each optional, so either one can be omitted from the
        // request.
        userType?.run { params["userType"] = userType }
        return doPost(BrideDexEnvironment.instance.userApi, "/family/editNameOrType", params, callback)
    }

    override fun getFamilyWeather(id: String, callback: HttpFormatCallback<TSWeather>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["id"] = id
        return doPost(BrideDexEnvironment.instance.userApi, "/weather/get/familyId", params, callback)
    }

    override fun setFamilyLocationId(id: String, locationId: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["id"] = id
        params["locationId"] = locationId
        return doPost(BrideDexEnvironment.instance.userApi, "/weather/family/locationId/set", params, callback)
    }

    override fun getWeatherRegionList(parentId: String, callback: HttpFormatCallback<List<TSWeatherRegion>>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["parentId"] = parentId
        return doPost(BrideDexEnvironment.instance.userApi, "/weather/citiesAndProvinces/list", params, callback)
    }

    override fun getFamilyLocation(id: String, callback: HttpFormatCallback<TSFamilyLocation>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["id"] = id
        return doPost(BrideDexEnvironment.instance.userApi, "/weather/family/location/get", params, callback)
    }

    override fun setFamilyGPSLocation(id: String, longitude: String, latitude: String, country: String?, city: String?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["id"] = id
        params["longitude"] = longitude
        params["latitude"] = latitude
        country?.run { params["country"] = this }
        // country and city are sent only when non-null, while the coordinates are always sent.
        city?.run { params["city"] = this }
        return doPost(BrideDexEnvironment.instance.userApi, "/weather/family/location/set", params, callback)
    }

    override fun familyMessageList(familyId: String?, isRead: Int?, pageNumber: Int?, pageSize: Int?, callback: HttpPageDataCallback<TSFamilyMessage>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        // All four filters are optional and each is sent only when non-null. Results arrive
        // through the paged callback type.
        familyId?.run { params["familyId"] = this }
        pageNumber?.run { params["pageNumber"] = this }
        pageSize?.run { params["pageSize"] = this }
        isRead?.run { params["isRead"] = this }
        return doPost(BrideDexEnvironment.instance.userApi, "/family/message/list", params, callback)
    }

    override fun familyMessageDelete(ids: List<String>, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["ids"] = ids
        return doPost(BrideDexEnvironment.instance.userApi, "/api/family/message/delete", params, callback)
    }

    override fun familyMessageMarkRead(familyId: String?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        familyId?.run { params["familyId"] = this }
        return doPost(BrideDexEnvironment.instance.userApi, "family/message/all/readed", params, callback)
    }

    // Returns the cached family id of the current user if that family is still in the loaded list
    private fun getLocalFamilyCache(): String? {
        // Unlike init, this reads every cache row and filters by user in code.
        val caches = HomeDaoManager.daoSession?.callInTx {
            HomeDaoManager.daoSession?.tsFamilyCacheDao?.queryBuilder()?.build()?.forCurrentThread()?.list()
        }
        if (caches != null) {
            for (cache in caches) {
                // The current user's id may be null. In that case rows stored with a null userId
                // match, and setLocalFamilyCache writes such rows when no user is logged in.
                if (cache.userId == BrideDexCore.instance.tsUser?.userId) {
                    for (family in tsFamilyList) {
                        // The same flag 2 rule as in jumpFamily applies. A cached family that is
                        // no longer selectable therefore yields null, and familyList falls back to
                        // the first family.
                        if (family.id == cache.familyId && family.flag != 2) {
                            return family.id
                        }
                    }
                }
            }
        }
        return null
    }

    private fun setLocalFamilyCache(familyId: String) {
        // The write runs in a transaction and does nothing while the DAO session is null, for
        // example before init.
        HomeDaoManager.daoSession?.runInTx {
            val cache = TSFamilyCache()
            cache.userId = BrideDexCore.instance.tsUser?.userId
            cache.familyId = familyId
            // insertOrReplace overwrites an existing row only when it has the same key as this new
            // entity.
            HomeDaoManager.daoSession?.tsFamilyCacheDao?.insertOrReplace(cache)
        }
    }

}
