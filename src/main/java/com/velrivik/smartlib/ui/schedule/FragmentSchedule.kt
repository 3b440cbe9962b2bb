/*
 * Shows the family's schedules and the holiday-mode switch, both filled from ScheduleListVM's
 * LiveData. The sticky FamilyEvent triggers the first loadListData(1) and getHolidayInfo.
 * Pull-to-refresh and the two XgEvent edit actions repeat those same calls. The observers write
 * into scheduleList, which the adapter reads, and into holidayBean and holidayTimeBean, which
 * onClick and the holiday switch hand on. EventBus registration lasts from initData until
 * onDestroy.
 */
package com.velrivik.smartlib.ui.schedule

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.utils.GsonUtils
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velrivik.base.BaseFragment
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.ScheduleAdapter
import com.velrivik.smartlib.bean.HolidayTimeBean
import com.velrivik.smartlib.vm.schedule.ScheduleListVM
import com.velrivik.tsmartlightlib.entity.HolidayBean
import com.velrivik.tsmartlightlib.entity.ScheduleBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 定时界面：定时列表与假日模式
 */
class FragmentSchedule : BaseFragment<ScheduleListVM>() {

    private var scheduleAdapter: ScheduleAdapter? = null
    /**
     * The same list object is handed to ScheduleAdapter, so results are copied into it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private val scheduleList: MutableList<ScheduleBean> = mutableListOf()
    private var holidayBean: HolidayBean? = null
    /**
     * Starts as an empty bean, so the switch and the holiday click have a value before any
     * holidayBeanLV result. It is replaced on each result.
     */
    private var holidayTimeBean = HolidayTimeBean()

    override fun getLayoutId(): Int = R.layout.fragment_schedule

    override fun initData() {
        // The lists load once a family is chosen: the sticky FamilyEvent arrives on registering if it was posted already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initUi() {
        requireView().findViewById<TextView>(R.id.text_title).text = getString(R.string.home_tab_schedule)
        (requireView().findViewById<ConstraintLayout>(R.id.title_bar)?.layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight
        requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).layoutManager = LinearLayoutManager(activity)
        // The cast throws when the fragment has no context.
        scheduleAdapter = ScheduleAdapter(context as Context, scheduleList)
        requireView().findViewById<RecyclerView>(R.id.schedule_recyclerview).adapter = scheduleAdapter
        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container).setOnRefreshListener {
            // finishRefresh is called only in the scheduleBeanLV observer, so the refresh
            // indicator keeps spinning until a non-null list arrives.
            vm.loadListData(1)
            vm.getHolidayInfo()
        }
        //空view
        val emptyView = LayoutInflater.from(context).inflate(R.layout.device_list_device_empty_view, null)
        // This frame is shown or hidden by the scheduleBeanLV observer, according to whether the
        // list is empty.
        requireView().findViewById<FrameLayout>(R.id.frame_empty_view).addView(emptyView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        emptyView.findViewById<TextView>(R.id.text_empty_data).text = getString(R.string.device_list_schedule_data_empty)
        emptyView.findViewById<TextView>(R.id.text_add_device).text = getString(R.string.device_list_add_schedule)
        // Shares onClick with image_add, so both open ScheduleDetailsActivity with no schedule
        // extra.
        emptyView.findViewById<TextView>(R.id.text_add_device).setOnClickListener(this)
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.image_add).setOnClickListener(this)
        requireView().findViewById<View>(R.id.view_holiday).setOnClickListener(this)
        // Index i points into scheduleList, the list the adapter shows, and the bean at that index
        // goes out under "scheduleBean".
        scheduleAdapter?.setOnRvItemClickListener { _, i ->
            startActivity(Intent(context, ScheduleDetailsActivity::class.java).putExtra("scheduleBean", scheduleList[i]))
        }
        scheduleAdapter?.monCheckListener = object : ScheduleAdapter.OnCheckListener {
            override fun onCheck(id: String, check: Boolean) {
                // Only the request is sent here; the local list is not changed, and it updates on
                // the next scheduleBeanLV result.
                vm.switchSchedule(id, check)
            }
        }
        // Only a tap switches the holiday mode; values set from the cloud don't.
        requireView().findViewById<SwitchCompat>(R.id.switch_holiday).setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                // Sends the times last parsed from the cloud command, or an empty bean if holiday
                // info has not arrived yet.
                vm.switchHoliday(holidayTimeBean, isChecked)
            }
        }
    }

    override fun initLiveData() {
        vm.scheduleBeanLV.observe(viewLifecycleOwner) {
            // A null value leaves the list, the empty view and the refresh indicator as they were.
            it ?: return@observe
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container).finishRefresh()
            scheduleList.clear()
            scheduleList.addAll(it)
            requireView().findViewById<FrameLayout>(R.id.frame_empty_view).visibility =
                if (it.isEmpty()) View.VISIBLE else View.GONE
            scheduleAdapter?.notifyDataSetChanged()
        }
        vm.holidayBeanLV.observe(viewLifecycleOwner) {
            it ?: return@observe
            holidayBean = it
            // Rebuilt from the command on every result, so stale times never outlive a new holiday
            // bean.
            holidayTimeBean = getHolidayTime(it.command)
            // Only enable == 1 checks the switch; any other value unchecks it.
            requireView().findViewById<SwitchCompat>(R.id.switch_holiday).isChecked = it.enable == 1
        }
        vm.switchStatusLV.observe(viewLifecycleOwner) {
            // Only true checks the switch; false or null unchecks it.
            requireView().findViewById<SwitchCompat>(R.id.switch_holiday).isChecked = it == true
        }
    }

    /**
     * The holiday command is the struct attribute 106 that ScheduleListVM sends: 2 to 5 are the am
     * and pm start and end times in minutes of the day.
     */
    private fun getHolidayTime(command: String?): HolidayTimeBean {
        val timeBean = HolidayTimeBean()
        // A null or empty command gives a bean with only HolidayTimeBean's default values.
        if (command.isNullOrEmpty()) return timeBean
        val gson = GsonUtils.builder()
        val type = object : TypeToken<List<TSAttribute>>() {}.type
        // The command is read as a list of TSAttribute, and only the first entry with i == 106 is
        // used. Its v is turned back into JSON and read again as a typed list. Malformed JSON
        // makes fromJson throw out of this method.
        gson.fromJson<List<TSAttribute>>(command, type).firstOrNull { it.i == 106 }?.let { struct ->
            gson.fromJson<List<TSAttribute>>(gson.toJson(struct.v), type).forEach {
                // Read back as numbers of any form, e.g. 480.0 gives 480.
                when (it.i) {
                    // Other ids are ignored, and ids that are missing keep their defaults. toInt
                    // truncates, so 480.9 gives 480.
                    2 -> timeBean.amStartTime = it.asFloat.toInt()
                    3 -> timeBean.amEndTime = it.asFloat.toInt()
                    4 -> timeBean.pmStartTime = it.asFloat.toInt()
                    5 -> timeBean.pmEndTime = it.asFloat.toInt()
                }
            }
        }
        return timeBean
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Opening ScheduleDetailsActivity without "scheduleBean" differs from the item click,
        // which passes the tapped schedule.
        if (view.id == R.id.image_add || view.id == R.id.text_add_device) {
            startActivity(Intent(context, ScheduleDetailsActivity::class.java))
        } else if (view.id == R.id.view_holiday) {
            val intent = Intent(context, HolidayDetailsActivity::class.java)
            intent.putExtra("holidayTime", holidayTimeBean)
            // The extra is added only when holiday info has arrived with a device list. The list
            // is copied into an ArrayList because putStringArrayListExtra takes only that type.
            holidayBean?.deviceList?.let { intent.putStringArrayListExtra("deviceList", ArrayList(it)) }
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Actions other than these two are ignored.
        when (event.action) {
            Constant.EVENT_ACTION_FOR_SCHEDULE_EIDT -> vm.loadListData(1)
            Constant.EVENT_ACTION_FOR_HOLIDAY_EIDT -> vm.getHolidayInfo()
        }
    }

    /**
     *切换家庭后，重新更新定时列表和假日模式
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        vm.loadListData(1)
        vm.getHolidayInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check keeps unregister from being called when initData never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
