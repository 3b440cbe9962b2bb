/*
 * Backs a schedule detail screen. It fetches a schedule into scheduleBeanLV, saves or deletes one,
 * caches the family's group-control list and turns a weekday bitmask into WeekBean items. Saving
 * reuses scene ids from copyScheduleBean before sending the request. filterListByType reads only
 * the cache that getGroupList fills, so getGroupList must have succeeded first or the result is
 * empty. Saves and deletes both report through saveResultLV.
 */
package com.velrivik.smartlib.vm.schedule

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.R
import com.velrivik.smartlib.bean.WeekBean
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.BrideDexSchedule
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.ScheduleBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.home.BrideDexHome

class ScheduleDetailVM : BaseViewModel() {
    /**
     * Filled only by a successful getGroupList; it stays empty until then and keeps its old
     * content when a later fetch fails or returns null.
     */
    var groupControlBeanList = arrayListOf<GroupControlBean>()

    /**
     * 保存定时任务
     */
    val saveResultLV = MutableLiveData<Boolean>()
    fun saveSchedule(
        schedule: ScheduleBean,
        copyScheduleBean: ScheduleBean
    ) {
        // Only non-null ids from actionList are collected; these scene ids are sent separately
        // from the device commands.
        val scenesIdList = mutableListOf<String>()
        schedule.actionList?.forEach { sceneBean ->
            sceneBean.id?.let {
                scenesIdList.add(it)
            }
        }
        // Commands are edited in place inside schedule.deviceCmdList, which is then passed to
        // scheduleSave; a null list is iterated as empty.
        for (element in schedule.deviceCmdList.orEmpty()) {
            val findOldDetailBeans =
                copyScheduleBean.deviceCmdList?.filter { it.deviceId == element.deviceId }
            // Only the first matching command in copyScheduleBean counts; a device absent there
            // keeps its own sceneId, command and sceneName.
            if (!findOldDetailBeans.isNullOrEmpty()) {
                val oldDetailBean = findOldDetailBeans[0]
                if (!element.diyInfoList.isNullOrEmpty() && !oldDetailBean.diyInfoList.isNullOrEmpty()) {
                    val sceneId = oldDetailBean.sceneId
                    if (sceneId != null) {
                        element.sceneId = sceneId
                        //替换表达式
                        var commandStr = element.command
                        // Replaces each ${sceneId} placeholder, ignoring case, with the
                        // carried-over id; here sceneName is cleared only in this branch, not for
                        // every command.
                        commandStr = commandStr?.replace(
                            oldValue = "\${sceneId}",
                            newValue = sceneId,
                            ignoreCase = true
                        )
                        element.command = commandStr
                        //清掉场景名
                        element.sceneName = null
                    }
                }
            }
        }

        // scheduleName and timeStr must be non-null or !! throws before any request; week is
        // passed as given.
        BrideDexSchedule.Companion.instance.scheduleSave(
            schedule.id,
            BrideDexHome.getInstance().currFamily().id,
            schedule.scheduleName!!,
            schedule.week,
            schedule.timeStr!!,
            schedule.deviceCmdList,
            scenesIdList,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    showToast(BaseApplication.baseApp.getString(R.string.common_save_success))
                    //保存成功
                    saveResultLV.postValue(true)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    saveResultLV.postValue(false)
                }
            })
    }

    /**
     * 获取组控（动作）列表
     */
    fun getGroupList() {
        BrideDexLightGroup.instance.groupControlList(
            null, BrideDexHome.getInstance().currFamily().id,
            object : HttpFormatCallback<List<GroupControlBean>>() {
                override fun onSuccess(action: IHttpAction, data: List<GroupControlBean>?) {
                    data?.let {
                        groupControlBeanList.clear()
                        groupControlBeanList.addAll(it)
                    }
                }

                // A failure is ignored, leaving groupControlBeanList unchanged.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                }

            })
    }


    /**
     * 根据位掩码获取星期选项的数据列表
     *
     * @param weekMask 表示选中星期选项的位掩码
     * @return 包含所有星期选项数据的列表
     */
    fun getWeekData(context: Context, weekMask: Int): List<WeekBean> {
        val weekList = mutableListOf<WeekBean>()
        // The result has one item per entry of the weeks array; bits of weekMask beyond that
        // length are ignored.
        val weekStrList = context.resources.getStringArray(R.array.weeks)

        // 星期编号从1开始
        for (i in weekStrList.indices) {
            val week = weekStrList[i]
            val mC = 1 shl i
            // The infix and and shr group left to right, so this is ((1 shl i) and weekMask) shr
            // i, which equals 1 only when bit i is set. Example: weekMask 5 (binary 101) selects i
            // = 0 and i = 2, the first and third week strings, with ids 1 and 3.
            val mask = if (mC and weekMask shr i == 1) {
                WeekBean(i + 1, true, week)
            } else {
                WeekBean(i + 1, false, week)
            }
            weekList.add(mask)
        }
        return weekList
    }

    val scheduleBeanLV = MutableLiveData<ScheduleBean>()

    /**
     * 获取定时任务详情
     */
    fun getScheduleDetails(id: String) {
        showLoading(true)
        // Delivery into scheduleBeanLV is left to HttpUICallback, which receives the LiveData
        // through its constructor.
        BrideDexSchedule.Companion.instance.scheduleInfo(
            id,
            object : HttpUICallback<ScheduleBean>(scheduleBeanLV) {})
    }

    /**
     * Success is reported through saveResultLV, the same LiveData saveSchedule uses, so observers
     * can't tell a delete from a save; a failed delete posts nothing.
     */
    fun deleteSchedule(id: String) {
        BrideDexSchedule.Companion.instance.scheduleDel(id, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                showToast(BaseApplication.baseApp.getString(R.string.common_delete_success))
                //删除成功
                saveResultLV.postValue(true)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
            }
        })
    }

    /**
     * 根据指定类型过滤列表
     *
     * 此函数用于从原始列表groupControlBeanList中筛选出actionType等于给定type的元素
     * 它通过过滤原始列表来实现，并返回一个新的列表，该列表仅包含原始列表中符合指定条件的元素
     *
     * @param type 要根据actionType进行过滤的类型值
     * @return 返回一个新的列表，其中仅包含原始列表中actionType等于给定type的元素
     */
    fun filterListByType(type: Int): List<GroupControlBean> {
        return groupControlBeanList.filter { it.actionType == type } // 过滤类型与给定type相等的元素
    }

}
