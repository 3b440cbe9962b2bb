/*
 * Backs the schedule list and holiday-mode screens: it fetches the current family's schedules and
 * holiday settings through BrideDexSchedule and publishes them, plus switch and save outcomes,
 * through its LiveData fields. getHolidayInfo has to deliver data before switchHoliday does
 * anything, because switchHoliday works from the device ids cached in holidayBean. Both
 * switchHoliday and saveHoliday lead into sendHolidayData. That method packs a switch flag and
 * four time values into one struct attribute. It sends the struct over BLE when a device is
 * connected, and it always saves it to the server. A successful holiday save also posts an XgEvent
 * on EventBus.
 */
package com.velrivik.smartlib.vm.schedule

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.base.R
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.bridedex.core.utils.GsonUtils
import com.velrivik.smartlib.bean.HolidayTimeBean
import com.velrivik.tsmartlightlib.BrideDexSchedule
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.HolidayBean
import com.velrivik.tsmartlightlib.entity.ScheduleBean
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.soldaren.blelib.BleDeviceManager
import org.greenrobot.eventbus.EventBus

/**
 *  Description: 定时列表viewmodel
 */
class ScheduleListVM : BaseViewModel() {

    /**
     * 定时列表数据
     */
    val scheduleBeanLV = MutableLiveData<List<ScheduleBean>>()

    /**
     * 开关返回数据
     */
    val switchStatusLV = MutableLiveData<Boolean>()

    /**
     * 假日模式数据
     */
    val holidayBeanLV = MutableLiveData<HolidayBean>()

    /**
     * 假日模式保存结果
     */
    val saveResultLD = MutableLiveData<Boolean>()

    /**
     * 假日模式数据，编辑时可以获得设备列表信息
     */
    private var holidayBean: HolidayBean? = null

    /**
     * 从后台获取定时列表
     */
    fun loadListData(pageIndex: Int) {
        // Always requests page 1 with a page size of 50 for the current family. scheduleBeanLV is
        // handed to HttpPageUICallback, and this method sets no value on it itself.
        val api = BrideDexSchedule.instance
        api.scheduleList(
            BrideDexHome.getInstance().currFamily().id,
            1,
            50,
            object : HttpPageUICallback<ScheduleBean>(scheduleBeanLV) {}
        )
    }

    /**
     * 获取假日模式信息
     */
    fun getHolidayInfo() {
        val api = BrideDexSchedule.instance
        api.holidayInfo(
            BrideDexHome.getInstance().currFamily().id,
            object : HttpUICallback<HolidayBean>(holidayBeanLV) {
                // The base callback handles holidayBeanLV, and the result is also kept in
                // holidayBean for switchHoliday. A null result clears the cache, which turns
                // switchHoliday into a no-op.
                override fun onSuccess(action: IHttpAction, data: HolidayBean?) {
                    super.onSuccess(action, data)
                    holidayBean = data
                }
            }
        )
    }

    /**
     * 设置定时开关打开时
     */
    fun switchSchedule(id: String, check: Boolean) {
        val api = BrideDexSchedule.instance
        api.scheduleEnable(id,
            if (check) 1 else 0,
            object : HttpUICallback<JsonObject>() {
                // Only failure code 200206 re-fetches the list into scheduleBeanLV, while other
                // failures are left to the base callback. Success is not overridden, so the list
                // is not reloaded after it.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    if (code == 200206) {
                        loadListData(0)
                    }
                }
            }
        )
    }

    /**
     * 设置假日模式打开时
     */
    fun switchHoliday(holidayTimeBean: HolidayTimeBean, check: Boolean) {
        // Returns silently while getHolidayInfo has not yet delivered data.
        if (null != holidayBean) {
            val deviceList: MutableList<TSDevice> = mutableListOf()
            // Each cached id is resolved against BrideDexDevice, and ids that no longer resolve
            // are dropped. A null deviceList leaves the list empty.
            holidayBean!!.deviceList?.forEach { deviceId ->
                var device = BrideDexDevice.getInstance().getDeviceByDeviceId(deviceId)
                if (null != device) {
                    deviceList.add(device)
                }
            }
            // With no resolvable device, a toast is shown and switchStatusLV gets false whatever
            // check was, and no request is sent.
            if (deviceList.isEmpty()) {
                val errorStr =
                    BaseApplication.baseApp.getString(R.string.device_list_not_find_device)
                showToast(errorStr)
                switchStatusLV.postValue(false)
            } else {
                sendHolidayData(holidayTimeBean, deviceList, check)
            }
        }
    }

    /**
     * Hands the attribute list to BleDeviceManager for direct delivery over BLE.
     */
    private fun sendBleHolidayData(ttsAttributes: List<TSAttribute?>?) {
        BleDeviceManager.instance.updateAttribute(ttsAttributes as List<TSAttribute>)
    }

    /**
     * 假日模式保存
     */
    fun saveHoliday(timeBean: HolidayTimeBean, deviceList: MutableList<TSDevice>) {
        // Unlike switchHoliday, saving always sends the switch as on.
        showLoading(true)
        sendHolidayData(timeBean, deviceList, true)
    }

    private fun sendHolidayData(
        timeBean: HolidayTimeBean,
        deviceList: MutableList<TSDevice>,
        open: Boolean
    ) {
        // connectedFlag becomes true if any device has an active BLE connection. onlineFlag is
        // only checked for devices without one, and it becomes true when their registry entry has
        // online == 1.
        var onlineFlag = false
        var connectedFlag = false
        var renderSwitchStatus = open
        val devices = mutableListOf<DeviceBean>()
        deviceList.forEach { device ->
            devices.add(DeviceBean(device.id, device.extAddr, device.gatewayUid))
            if (BleDeviceManager.instance.isConnectingDevice(device.extAddr)) {
                connectedFlag = true
            } else {
                var td = BrideDexDevice.getInstance().getDeviceByDeviceId(device.id)
                if (null != td && td.online == 1) {
                    onlineFlag = true
                }
            }
        }
        // When no device is BLE-connected or online, the state to send is flipped to the opposite
        // of open and posted. The save below still goes out with the flipped value: for example,
        // open = true with every device offline sends switch value false.
        if (!onlineFlag && !connectedFlag) {
            val errorStr =
                BaseApplication.baseApp.getString(R.string.device_list_device_most_online)
            showToast(errorStr)
            renderSwitchStatus = !open
            switchStatusLV.postValue(renderSwitchStatus)
        }
        // Attribute ids 1 to 5 carry the switch and the morning and afternoon start and end times,
        // all grouped into struct attribute 106.
        val tsSwitchAttr = TSAttribute.newBoolAttribute(1, renderSwitchStatus)
        val tsAmStartAttr = TSAttribute.newShortAttribute(2, timeBean.amStartTime)
        val tsAmEndAttr = TSAttribute.newShortAttribute(3, timeBean.amEndTime)
        val tsPmStartAttr = TSAttribute.newShortAttribute(4, timeBean.pmStartTime)
        val tsPmEndAttr = TSAttribute.newShortAttribute(5, timeBean.pmEndTime)
        val attributes = mutableListOf(
            tsSwitchAttr,
            tsAmStartAttr,
            tsAmEndAttr,
            tsPmStartAttr,
            tsPmEndAttr
        )
        val tsAttribute = TSAttribute.newStructAttribute(106, attributes)
        // The server receives the struct as a one-element JSON array.
        val jsons = GsonUtils.builder().toJson(mutableListOf(tsAttribute))
        // BLE gets the same struct only when a connected device was seen, while the HTTP save
        // below happens in every case.
        if (connectedFlag) {
            sendBleHolidayData(mutableListOf(tsAttribute))
        }
        BrideDexSchedule.instance.holidaySave(
            BrideDexHome.getInstance().currFamily().id,
            if (renderSwitchStatus) 1 else 0,
            jsons,
            devices,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    // The holiday-edit event is posted before saveResultLD is set to true.
                    XgEvent().run {
                        this.action = Constant.EVENT_ACTION_FOR_HOLIDAY_EIDT
                        EventBus.getDefault().post(this)
                    }
                    saveResultLD.postValue(true)

                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    // On failure, switchStatusLV gets the state before the tap.
                    switchStatusLV.postValue(!open)
                    // saveResultLD gets false, which lets observers tell a failed save from a
                    // successful one.
                    saveResultLD.postValue(false)
                }
            }
        )
    }
}
