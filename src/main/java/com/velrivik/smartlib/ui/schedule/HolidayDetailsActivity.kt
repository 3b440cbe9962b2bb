/*
 * Edits one holiday schedule, made of a morning and an afternoon time range plus a list of
 * devices, and saves it through the view model. `initUi` loads the `HolidayTimeBean` and device
 * ids from the intent, resolves the ids to devices and fills the list view. `onClick` then sends
 * each tap to a time picker, the device picker or save. `holidayTimeBean` holds the four times as
 * minutes of the day and `deviceList` holds the chosen devices, both updated in place until save.
 * The save button is enabled only while at least one device is chosen, and a true save result
 * closes the screen.
 */
package com.velrivik.smartlib.ui.schedule

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.GroupDetailDeviceListAdapter
import com.velrivik.smartlib.bean.HolidayTimeBean
import com.velrivik.smartlib.dialog.TimeSelectDialog
import com.velrivik.smartlib.ui.SmartSelectDeviceActivity
import com.velrivik.smartlib.vm.schedule.ScheduleListVM
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice
import kotlin.math.abs

class HolidayDetailsActivity : BaseActivity<ScheduleListVM>() {
    /**
     * One reference serves all four time pickers and is replaced by a new dialog on each tap.
     */
    private var selectAmTimeDialog: TimeSelectDialog? = null
    /**
     * Filled from intent ids in `initUi` and replaced wholesale by the device picker result.
     */
    protected val deviceList = ArrayList<TSDevice>()
    /**
     * Defaults stay in use when no `holidayTime` extra arrives. Every time field is minutes since
     * midnight.
     */
    private var holidayTimeBean = HolidayTimeBean()

    override fun initUi() {
        mTitleBar.setTitleText(R.string.device_list_holiday_module)
        initListener()
        intent.getParcelableExtra<HolidayTimeBean>("holidayTime")?.let {
            holidayTimeBean = it
        }
        // The extra carries device id strings. Ids that `getDeviceByDeviceId` cannot resolve are
        // dropped without notice. `checkSave` runs only when this extra exists, so otherwise the
        // save button keeps its layout state.
        intent.getStringArrayListExtra("deviceList")?.let {
            deviceList.clear()
            it.forEach { host ->
                val device: TSDevice? =
                    BrideDexDevice.getInstance().getDeviceByDeviceId(host)
                device?.let { d ->
                    deviceList.add(d)
                }
            }
            checkSave()
        }
        findViewById<RecyclerView>(R.id.rcy_device_list).layoutManager =
            LinearLayoutManager(this)
        val listAdapter = GroupDetailDeviceListAdapter(
            this,
            deviceList
        )
        // A tap on a row's delete icon removes that row's item and then re-checks whether save may
        // stay enabled.
        listAdapter.setOnRvViewInItemClickListener(
            { _: View, i ->
                listAdapter.remove(listAdapter.getItem(i))
                checkSave()
            }, R.id.iv_device_del
        )
        findViewById<RecyclerView>(R.id.rcy_device_list).adapter = listAdapter
        // Runs after the bean is loaded, so the labels show the incoming times rather than the
        // defaults.
        showTime()
    }

    /**
     * The activity itself is the click listener for these views, and `onClick` tells them apart.
     */
    fun initListener() {
        findViewById<TextView>(R.id.tv_am_start_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_am_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pm_end_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pm_start_time).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add_action).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)

        // Only a true result finishes the activity. False leaves the screen open for another try.
        vm.saveResultLD.observe(this) {
            if (it) {
                finish()
            }
        }
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val requestDevice = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                Log.i(
                    "TAG",
                    "DEVICE NAME=${
                        data.getParcelableArrayListExtra<TSDevice>(
                            "deviceList"
                        )
                    }"
                )
                // The picker result replaces the list rather than merging into it. If the result
                // lacks `deviceList`, the list ends empty and save is disabled.
                deviceList.clear()
                data.getParcelableArrayListExtra<TSDevice>("deviceList")?.let {
                    deviceList.addAll(it)
                }
                checkSave()
                // The whole list may have changed, so the entire adapter is refreshed.
                findViewById<RecyclerView>(R.id.rcy_device_list).adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initLiveData() {
    }

    override fun initData() {
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_holiday_details
    }

    /**
     * Matches the tapped view by identity against each looked-up view.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById(R.id.tv_am_start_time)) {
            selectAmTimeDialog = TimeSelectDialog(this, 0, holidayTimeBean.amStartTime)
            selectAmTimeDialog?.let {
                it.setOnClickConfirmLister(object :
                    TimeSelectDialog.OnClickConfirmLister {
                    override fun onConfirm(hour: Int, min: Int) {
                        // Times are kept as minutes of the day
                        val time = hour * 60 + min
                        // The start may not be after the current end. For example, with the end at
                        // 12:00 (720), 12:10 (730) is rejected here.
                        if (time > holidayTimeBean.amEndTime) {
                            playToast(getString(R.string.device_list_start_before_end))
                            return
                        }
                        // After the check above, the start is at most the end, so this measures
                        // end minus start. With the end at 720, 11:45 (705) gives 15 and is
                        // rejected, while 11:30 (690) gives exactly 30 and is accepted.
                        if (abs(time - holidayTimeBean.amEndTime) < 30) {
                            playToast(getString(R.string.device_list_select_time_most_30))
                            return
                        }
                        // Reached only by a valid pick, since rejected picks return after their
                        // toast.
                        DialogUtil.dismissDialog()
                        findViewById<TextView>(R.id.tv_am_start_time_value).text =
                            getTimeStr(hour, min)
                        // The label changes first, then the bean. Both change only for a valid
                        // pick, so they stay in step.
                        holidayTimeBean.amStartTime = time
                    }
                })

                it.show()
            }
        } else if (v == findViewById(R.id.tv_am_end_time)) {
            selectAmTimeDialog = TimeSelectDialog(this, 0, holidayTimeBean.amEndTime)
            selectAmTimeDialog?.setTitle(getString(R.string.device_list_end_time))

            selectAmTimeDialog?.let {
                it.setOnClickConfirmLister(object :
                    TimeSelectDialog.OnClickConfirmLister {
                    override fun onConfirm(hour: Int, min: Int) {
                        val time = hour * 60 + min
                        // Mirrors the start rule. With the start at 9:00 (540), an end of 8:50
                        // (530) is rejected here and 9:20 (560) fails the 30 minute gap below.
                        if (holidayTimeBean.amStartTime > time) {
                            playToast(getString(R.string.device_list_start_before_end))
                            return
                        }
                        if (abs(holidayTimeBean.amStartTime - time) < 30) {
                            playToast(getString(R.string.device_list_select_time_most_30))
                            return
                        }
                        DialogUtil.dismissDialog()
                        findViewById<TextView>(R.id.tv_am_end_time_value).text =
                            getTimeStr(hour, min)
                        // Only this field changes, so the stored range always keeps start at least
                        // 30 minutes before end, as long as it did so when loaded.
                        holidayTimeBean.amEndTime = time
                    }
                })
                it.show()
            }
        } else if (v == findViewById(R.id.tv_pm_start_time)) {
            selectAmTimeDialog = TimeSelectDialog(this, 1, holidayTimeBean.pmStartTime)
            selectAmTimeDialog?.let {
                it.setOnClickConfirmLister(object :
                    TimeSelectDialog.OnClickConfirmLister {
                    override fun onConfirm(hour: Int, min: Int) {
                        val time = hour * 60 + min
                        // The afternoon range follows the same rules as the morning one but is
                        // checked only against the afternoon end. Nothing checks it against the
                        // morning times.
                        if (time > holidayTimeBean.pmEndTime) {
                            playToast(getString(R.string.device_list_start_before_end))
                            return
                        }
                        if (abs(time - holidayTimeBean.pmEndTime) < 30) {
                            playToast(getString(R.string.device_list_select_time_most_30))
                            return
                        }
                        DialogUtil.dismissDialog()
                        findViewById<TextView>(R.id.tv_pm_start_time_value).text =
                            getTimeStr(hour, min)
                        holidayTimeBean.pmStartTime = time
                    }
                })
                it.show()
            }
        } else if (v == findViewById(R.id.tv_pm_end_time)) {
            selectAmTimeDialog = TimeSelectDialog(this, 1, holidayTimeBean.pmEndTime)
            selectAmTimeDialog?.setTitle(getString(R.string.device_list_end_time))
            selectAmTimeDialog?.let {
                it.setOnClickConfirmLister(object :
                    TimeSelectDialog.OnClickConfirmLister {
                    override fun onConfirm(hour: Int, min: Int) {
                        val time = hour * 60 + min
                        // End rule for the afternoon. For example, with the start at 14:00 (840),
                        // an end of 14:20 (860) is rejected for the gap.
                        if (holidayTimeBean.pmStartTime > time) {
                            playToast(getString(R.string.device_list_start_before_end))
                            return
                        }
                        if (abs(holidayTimeBean.pmStartTime - time) < 30) {
                            playToast(getString(R.string.device_list_select_time_most_30))
                            return
                        }
                        DialogUtil.dismissDialog()
                        findViewById<TextView>(R.id.tv_pm_end_time_value).text =
                            getTimeStr(hour, min)
                        holidayTimeBean.pmEndTime = time
                    }
                })
                it.show()
            }
        } else if (v == findViewById(R.id.iv_add_action)) {
            val intent = Intent(this, SmartSelectDeviceActivity::class.java)
            // Sends the current selection under the same `deviceList` key that the result handler
            // reads back.
            intent.putParcelableArrayListExtra("deviceList", deviceList)
            requestDevice.launch(intent)
        } else if (v == findViewById<TextView>(R.id.tv_save)) {
            // Sends the bean and the devices to the view model. Closing happens only through
            // `saveResultLD` in `initListener`.
            vm.saveHoliday(holidayTimeBean, deviceList)
        }
    }

    private fun checkSave() {
        // Enabled when at least one device is chosen, and disabled when the list is empty.
        findViewById<TextView>(R.id.tv_save).isEnabled = deviceList.size > 0
    }

    /**
     * Splits each minute count into hour and minute. For example, 510 gives 510 / 60 = 8 and 510 %
     * 60 = 30, shown as "08:30".
     */
    private fun showTime() {
        findViewById<TextView>(R.id.tv_am_start_time_value).text = getTimeStr(
            holidayTimeBean.amStartTime / 60, holidayTimeBean.amStartTime % 60
        )
        findViewById<TextView>(R.id.tv_am_end_time_value).text = getTimeStr(
            holidayTimeBean.amEndTime / 60, holidayTimeBean.amEndTime % 60
        )
        findViewById<TextView>(R.id.tv_pm_start_time_value).text = getTimeStr(
            holidayTimeBean.pmStartTime / 60, holidayTimeBean.pmStartTime % 60
        )
        findViewById<TextView>(R.id.tv_pm_end_time_value).text = getTimeStr(
            holidayTimeBean.pmEndTime / 60, holidayTimeBean.pmEndTime % 60
        )
    }

    // Formats as HH:mm with zero padding
    private fun getTimeStr(hour: Int, min: Int): String {
        // Pads each part to two digits when it is below 10. For example, (7, 5) gives "07:05" and
        // (13, 45) gives "13:45".
        val buffer = StringBuffer()
        if (hour < 10) {
            buffer.append("0")
        }
        buffer.append(hour)
        buffer.append(":")
        if (min < 10) {
            buffer.append("0")
        }
        buffer.append(min)
        return buffer.toString()
    }
}
