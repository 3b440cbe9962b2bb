/*
 * Sends schedule and holiday requests through doPostWithCompanyId, with one endpoint per method.
 * Each method builds a fresh key map from its arguments and returns the resulting IHttpAction.
 * scheduleSave is the only method that adds a value the caller did not supply: the device's
 * current UTC offset in whole hours. Paged lists come back through HttpPageDataCallback, and
 * single records through HttpFormatCallback typed to ScheduleBean or HolidayBean.
 */
package com.velrivik.tsmartlightlib

import android.util.Log
import com.google.gson.JsonObject
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.HolidayBean
import com.velrivik.tsmartlightlib.entity.ScheduleBean
import com.velrivik.tsmartlightlib.interfaces.ITSmartSchedule
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.https.action.IHttpAction
import java.util.TimeZone

/**
 * Describe：定时与假日 Api
 */
class BrideDexSchedule : BaseLightApi(), ITSmartSchedule {

    companion object {
        /**
         * Same lazily created, lock-guarded singleton as BrideDexLightGroup.instance.
         */
        val instance: BrideDexSchedule by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexSchedule()
        }
    }

    /**
     * pageNumber and pageSize go into the body exactly as given; this method applies no range
     * checks or defaults.
     */
    override fun scheduleList(
        familyId: String,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpPageDataCallback<ScheduleBean>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["familyId"] = familyId
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doPostWithCompanyId(getLightApi(), "/schedule/list", map, callback)
    }

    override fun holidaySave(
        familyId: String,
        enable: Int,
        command: String,
        deviceList: MutableList<DeviceBean>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["familyId"] = familyId
        map["enable"] = enable
        map["command"] = command
        map["deviceList"] = deviceList
        return doPostWithCompanyId(getLightApi(), "/holiday/save", map, callback)
    }

    /**
     * Sends only the enable flag, with no familyId or id, unlike holidaySave and holidayInfo.
     */
    override fun holidayEnable(enable: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["enable"] = enable
        return doPostWithCompanyId(getLightApi(), "/holiday/enable", map, callback)
    }

    override fun scheduleEnable(
        id: String,
        enable: Int,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        map["enable"] = enable
        return doPostWithCompanyId(getLightApi(), "/schedule/enable", map, callback)
    }

    /**
     * A null or empty id is left out of the body. deviceList and actionList are likewise optional.
     */
    override fun scheduleSave(
        id: String?,
        familyId: String,
        scheduleName: String,
        week: Int,
        timeStr: String,
        deviceList: List<DeviceCmdBean>?,
        actionList: MutableList<String>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        id?.let {
            if (it.isNotEmpty()) map["id"] = it
        }
        map["familyId"] = familyId
        val timeZone = TimeZone.getDefault()

        // getOffset includes any daylight-saving shift in force at this moment and returns
        // milliseconds, which integer division turns into whole hours truncated toward zero. For
        // example, UTC+8 gives 28,800,000 / 3,600,000 = 8, UTC+5:30 gives 19,800,000 / 3,600,000 =
        // 5, and UTC-3:30 gives -3.
        val i = timeZone.getOffset(System.currentTimeMillis()) / (1000 * 60 * 60)
        Log.i("TAG", "timeZone.displayName==${i}")
        map["scheduleName"] = scheduleName
        map["week"] = week
        map["timeZone"] = i
        map["timeStr"] = timeStr

        // The list goes under the key deviceCmdList, not deviceList, and is sent only when it is
        // non-null and has at least one entry.
        deviceList?.run {
            if (isNotEmpty()) {
                map["deviceCmdList"] = this
            }
        }
        // actionList follows the same rule: both null and empty leave the key out.
        actionList?.run {
            if (isNotEmpty()) {
                map["actionList"] = this
            }
        }
        return doPostWithCompanyId(getLightApi(), "/schedule/save", map, callback)
    }

    override fun scheduleDel(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/schedule/del", map, callback)
    }

    override fun scheduleInfo(
        id: String,
        callback: HttpFormatCallback<ScheduleBean>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = id
        return doPostWithCompanyId(getLightApi(), "/schedule/info", map, callback)
    }

    /**
     * Looks up holiday settings by familyId, not by record id.
     */
    override fun holidayInfo(
        familyId: String,
        callback: HttpFormatCallback<HolidayBean>
    ): IHttpAction {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["familyId"] = familyId
        return doPostWithCompanyId(getLightApi(), "/holiday/info", map, callback)
    }
}
