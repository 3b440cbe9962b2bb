/*
 * Declares the schedule and holiday operations, each taking a callback and returning a nullable
 * IHttpAction for the request. scheduleList is the only paged call and reports through
 * HttpPageDataCallback using pageNumber and pageSize; the rest use HttpFormatCallback. Enable
 * flags are passed as Int, not Boolean.
 */
package com.velrivik.tsmartlightlib.interfaces

import com.google.gson.JsonObject
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.HolidayBean
import com.velrivik.tsmartlightlib.entity.ScheduleBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.bridedex.core.https.action.IHttpAction

/**
 * scheduleSave accepts a null id and null device and action lists. holidayEnable takes no
 * familyId, unlike holidayInfo and holidaySave.
 */
interface ITSmartSchedule {
    /**
     * 查询定时列表
     */
    fun scheduleList(
        familyId: String,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpPageDataCallback<ScheduleBean>
    ): IHttpAction?

    /**
     * 查询定时详情
     */
    fun scheduleInfo(id: String, callback: HttpFormatCallback<ScheduleBean>): IHttpAction?

    /**
     * 保存定时
     */
    fun scheduleSave(
        id: String?,
        familyId: String,
        scheduleName: String,
        week: Int,
        timeStr: String,
        deviceList: List<DeviceCmdBean>?,
        actionList: MutableList<String>?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     * 定时删除
     */
    fun scheduleDel(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 定时启用
     */
    fun scheduleEnable(id: String, enable: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction?

    /**
     * 查询节假日
     */
    fun holidayInfo(familyId: String, callback: HttpFormatCallback<HolidayBean>): IHttpAction?

    /**
     * 保存节假日
     */
    fun holidaySave(
        familyId: String,
        enable: Int,
        command: String,
        deviceList: MutableList<DeviceBean>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction?

    /**
     *  启动节假日
     */
    fun holidayEnable(enable: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction?
}
