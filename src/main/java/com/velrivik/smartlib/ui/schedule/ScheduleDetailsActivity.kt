/*
 * Edits a schedule or creates one: its name, time of day, weekday bitmask, device commands and
 * group actions. When the intent carries a ScheduleBean, the view model fetches its details, and
 * scheduleBeanLV fills the command and action lists and stores the snapshot copyScheduleBean.
 * Dialogs and the result launcher write the user's edits into scheduleBean and the two lists, and
 * checkSave is rerun after each change. Save runs parseData and passes the edited bean and the
 * snapshot to saveSchedule; saveResultLV then posts an event and closes on success. Back press
 * compares the two beans' string forms to decide whether to confirm before leaving.
 */
package com.velrivik.smartlib.ui.schedule

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.OneExecuteDeviceListAdapter
import com.velrivik.smartlib.adapter.ScheduleActionAdapter
import com.velrivik.smartlib.dialog.ScheduleSelectActionDialog
import com.velrivik.smartlib.dialog.TimeSelectDialog
import com.velrivik.smartlib.ui.action.LightSelectActionActivity
import com.velrivik.smartlib.vm.schedule.ScheduleDetailVM
import com.velrivik.tsmartlightlib.adapter.WeekSelectAdapter
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.ScheduleBean
import com.bridedex.device.BrideDexDevice
import kotlinx.android.synthetic.main.activity_schedule_details.*
import org.greenrobot.eventbus.EventBus

class ScheduleDetailsActivity : BaseActivity<ScheduleDetailVM>() {
    private val deleteDialogEntity: DialogCommonEntity = DialogCommonEntity()
    private val exitDialogEntity: DialogCommonEntity = DialogCommonEntity()
    /**
     * Working copy that the dialogs and parseData write into; for an existing schedule, the name,
     * time and week shown come from the intent extra, not from the fetched details.
     */
    private var scheduleBean: ScheduleBean = ScheduleBean()
    /**
     * Snapshot used by onBackPressed to detect unsaved edits and passed to saveSchedule beside the
     * edited bean; it is taken from the fetched details for an existing schedule.
     */
    private var copyScheduleBean: ScheduleBean = ScheduleBean()

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_schedule_details
    }

    private val actionDialogEntity = DialogCommonEntity()


    override fun initData() {
        // The delete icon is shown whenever the extra exists, but details are requested only when
        // its id is non-null.
        intent.getParcelableExtra<ScheduleBean>("scheduleBean")
            ?.let { it.id?.let { id -> vm.getScheduleDetails(id) }
            mTitleBar.setRight1Drawable(R.drawable.diy_delete_icon)}
        intent.getParcelableExtra<ScheduleBean>("scheduleBean")?.let { scheduleBean = it }
        // A new schedule defaults to the current HH:mm, and the snapshot is taken after that, so
        // the default time alone does not count as an unsaved change.
        if (intent.getParcelableExtra<ScheduleBean>("scheduleBean") == null) {
            scheduleBean.timeStr = TimeUtils.timeStampToString(System.currentTimeMillis(),"HH:mm")
            copyScheduleBean = scheduleBean.copy()
        }
        setScheduleView(scheduleBean)
        vm.getGroupList()

        mTitleBar.setTitleText(getString(com.velrivik.smartlib.R.string.device_list_add_schedule))

        actionDialogEntity.title = getString(com.velrivik.smartlib.R.string.device_list_action_name)
        actionDialogEntity.leftBtnText = getString(com.velrivik.smartlib.R.string.common_string_cancel)
        actionDialogEntity.rightBtnText = getString(com.velrivik.smartlib.R.string.common_text_confirm)
        actionDialogEntity.inputHint = getString(com.velrivik.smartlib.R.string.device_list_input_char)
        actionDialogEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            // Setting the label text also fires the TextWatcher from initListener, which reruns
            // checkSave.
            override fun onRight(content: Any?) {
                tv_action_name.text = content.toString().trim()
                scheduleBean.scheduleName = tv_action_name.text.toString()
                DialogUtil.dismissDialog()
            }
        }

        //删除弹窗
        deleteDialogEntity.title = getString(R.string.device_list_delete_schedule_tips)
        deleteDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        deleteDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        deleteDialogEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            // A schedule without an id is not sent for deletion; the dialog just closes.
            scheduleBean.id?.let { vm.deleteSchedule(it) }
        }

        exitDialogEntity.title = getString(R.string.device_list_exit_group_edit_tips)
        exitDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        exitDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        exitDialogEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            // Confirming the exit dialog drops all edits by finishing without saving.
            finish()
        }

        // The picker opens at minutes since midnight; "07:30" gives 7*60+30 = 450, and a time that
        // does not split into two parts falls back to 360 (06:00). timeStr must be non-null here.
        var selectMin = 6 * 60
        val nows = scheduleBean.timeStr!!.split(":")
        if (nows.size == 2) {
            selectMin = nows[0].toInt() * 60 + nows[1].toInt()
        }
        selectTimeDialog = TimeSelectDialog(this,2, selectMin)
        selectTimeDialog?.setOnClickConfirmLister(object : TimeSelectDialog.OnClickConfirmLister{
            override fun onConfirm(hour: Int, min: Int) {
                executeTime = hour * 60 + min
                tv_time_value.text = getTimeStr(hour, min)
                // The time is saved through this formatted string, not through executeTime.
                scheduleBean.timeStr = tv_time_value.text.toString()
                selectTimeDialog?.dismiss()
            }
        })
        recycler_time.layoutManager = GridLayoutManager(this,7)
        // Bit i of week marks the weekday at index i of the weeks array; week = 5 (binary 101)
        // selects indices 0 and 2.
        weeks.forEachIndexed { index, _ ->
            if ((scheduleBean.week and (1 shl index)) == (1 shl index)) {
                map[weeks[index]] = true
            }
        }
        weekAdapter = WeekSelectAdapter(this, list, map)
        weekAdapter!!.setOnRvViewInItemClickListener({ _, pos ->
            weekAdapter!!.map[list[pos]] = !(weekAdapter!!.map[list[pos]]?:false)
            weekAdapter!!.notifyItemChanged(pos)
            tv_time_select_all.text = getString(
                if ((weekAdapter!!.selectInt and 0x7F) == 0x7F)
                    R.string.device_text_for_unselect_all
                else
                    R.string.device_text_for_select_all
            )
        }, R.id.text_week)
        recycler_time.adapter = weekAdapter!!

        rcy_device_list.layoutManager = LinearLayoutManager(this)
        oneExecuteAdapter = OneExecuteDeviceListAdapter(this, listCmdBean)
        oneExecuteAdapter!!.setOnRvViewInItemClickListener({ _, pos ->
            oneExecuteAdapter!!.remove(oneExecuteAdapter!!.getItem(pos))
            changeAction = true
            checkSave()
        }, R.id.iv_device_del)
        rcy_device_list.adapter = oneExecuteAdapter
        oneExecuteAdapter!!.setOnRvItemClickListener { view, position ->
            val intent = Intent(this, LightSelectActionActivity::class.java)
            intent.putExtra("cmdBean", listCmdBean[position])
            requestDevice.launch(intent)
        }

        rcy_action_list.layoutManager = LinearLayoutManager(this)
        actionAdapter = ScheduleActionAdapter(this, selectActionList)
        actionAdapter!!.setOnRvViewInItemClickListener({ _, pos ->
            actionAdapter!!.remove(actionAdapter!!.getItem(pos))
            changeAction = true
            checkSave()
        }, R.id.iv_device_del)
        rcy_action_list.adapter = actionAdapter
        actionAdapter!!.setOnRvItemClickListener { view, position ->
            val groupControlBean = selectActionList[position]
            val selectGroup = mutableListOf<String>()
            groupControlBean.id?.let { selectGroup.add(it) }
            editAction = groupControlBean
            selectDialog.setDataList(vm.filterListByType(groupControlBean.actionType), selectGroup)
            selectDialog.show()
        }
    }

    override fun initUi() {
        initListener()
        selectDialog = ScheduleSelectActionDialog(this)
        selectDialog.setOnClickConfirmLister(object : ScheduleSelectActionDialog.onClickConfirmLister{
            override fun onConfirm(beanList: MutableList<String>) {
                // Swaps the edited action: if A was being edited and the user picks B, A is
                // removed here and B is appended by updateActionList.
                editAction?.let { action ->
                    if (!beanList.contains(action.id)) selectActionList.remove(action)
                }
                editAction = null
                changeAction = true
                updateActionList(beanList)
                checkSave()
            }
        })
    }

    override fun initLiveData() {
        vm.scheduleBeanLV.observe(this, Observer {
            // Both lists are replaced from the fetched details before the snapshot is copied, so
            // the back-press comparison starts equal.
            if (it != null) {
                listCmdBean.clear()
                it.deviceCmdList?.let { cmdList ->
                    listCmdBean.addAll(cmdList)
                }
                if (listCmdBean.size > 0) {
                    oneExecuteAdapter?.notifyDataSetChanged()
                }
                selectActionList.clear()
                it.actionList?.let { actions ->
                    selectActionList.addAll(actions)
                }
                if (selectActionList.size > 0) {
                    actionAdapter?.notifyDataSetChanged()
                }
                copyScheduleBean = it.copy()
                checkSave()
            }
        })
        vm.saveResultLV.observe(this, Observer {
            // Loading ends and save is re-enabled on every result; only true posts the edit event
            // and closes the screen.
            tv_save.isEnabled = true
            dismissLoading()
            if (it != null && it) {
                EventBus.getDefault().post(XgEvent().also { event ->
                    event.action = Constant.EVENT_ACTION_FOR_SCHEDULE_EIDT
                })
                finish()
            }
        })
    }

    private fun initListener() {
        view_name.setOnClickListener(this)
        view_time.setOnClickListener(this)
        iv_add_action.setOnClickListener(this)
        tv_time_select_all.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        // tv_right1 is looked up with a safe call, so the delete listener is set only when that
        // view exists.
        mTitleBar.tv_right1?.setOnClickListener(this)
        tv_action_name.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                checkSave()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v === view_name) {
            actionDialogEntity.input = tv_action_name.text.toString()
            DialogUtil.showCommonInputDialog(this, actionDialogEntity)
        } else if (v === view_time) {
            selectTimeDialog?.show()
        } else if (v === iv_add_action) {
            val intent = Intent(this, ScheduleSelectActionActivity::class.java)
            intent.putParcelableArrayListExtra("groupList", vm.groupControlBeanList)
            requestDevice.launch(intent)
        } else if (v === tv_time_select_all) {
            weekAdapter!!.apply {
                // Compares selectInt to 0x7F exactly, while the item click masks it first.
                tv_time_select_all.text = if (selectInt == 0x7F) {
                    unselectAll()
                    getString(R.string.device_text_for_select_all)
                } else {
                    selectAll()
                    getString(R.string.device_text_for_unselect_all)
                }
            }
        } else if (v === tv_save) {
            showLoading()
            // Save stays disabled until saveResultLV reports, so repeated taps cannot send a
            // second request.
            tv_save.isEnabled = false
            parseData()
            // parseData must run first so that scheduleBean carries the current week mask,
            // commands and actions.
            vm.saveSchedule(scheduleBean, copyScheduleBean)
        } else if (v === mTitleBar.tv_right1) {
            DialogUtil.showCommonTipDialog(this, deleteDialogEntity)
        }
    }

    private fun parseData() {
        // Keeps only the seven weekday bits.
        scheduleBean.week = weekAdapter!!.selectInt and 0x7F
        listCmdBean.forEach {
            // Each command's mac and uid are refreshed from the device found by its deviceId,
            // which must be non-null; commands whose device is not found keep their previous
            // values.
            BrideDexDevice.getInstance().getDeviceByDeviceId(it.deviceId!!)?.apply {
                it.mac = extAddr
                it.uid = gatewayUid
            }
        }
        scheduleBean.deviceCmdList = listCmdBean
        scheduleBean.actionList = selectActionList
    }

    // Adds the chosen actions that are not already in the list
    @SuppressLint("NotifyDataSetChanged")
    private fun updateActionList(actionIdList: MutableList<String>) {
        // Ids already in selectActionList are skipped; with A in the list and ids [A, B], only B
        // is appended, in the order of vm.groupControlBeanList.
        val selectActionListTemp = mutableListOf<GroupControlBean>()
        vm.groupControlBeanList.filter { actionIdList.contains(it.id) }.forEach {
            if (selectActionList.firstOrNull { action -> action.id == it.id} == null) {
                selectActionListTemp.add(it)
            }
        }
        selectActionList.addAll(selectActionListTemp)
        actionAdapter?.notifyDataSetChanged()
    }

    private fun checkSave() {
        // Save needs a non-blank name and at least one command or action.
        tv_save.isEnabled = tv_action_name.text.toString().trim().isNotEmpty() &&
                (listCmdBean.isNotEmpty() || selectActionList.isNotEmpty())
    }

    private fun setScheduleView(data: ScheduleBean) {
        tv_action_name.text = data.scheduleName
        tv_time_value.text = data.timeStr
        tv_time_select_all.text = getString(
            if (data.week == 0x7F)
                R.string.device_text_for_unselect_all
            else
                R.string.device_text_for_select_all
        )
    }

    override fun onBackPressed() {
        // Running parseData first puts the current week, commands and actions into scheduleBean
        // before the comparison; equality rests on ScheduleBean.toString.
        parseData()
        Log.i("devgroupDetailsBean", scheduleBean.toString())
        Log.i("devparamDetailBean", copyScheduleBean.toString())
        if (scheduleBean.toString() == copyScheduleBean.toString()) {
            finish()
        } else {
            DialogUtil.showCommonTipDialog(this, exitDialogEntity)
        }
    }

    private var changeAction = false
    var oneExecuteAdapter: OneExecuteDeviceListAdapter? = null
    private var actionAdapter: ScheduleActionAdapter? = null
    private var weekAdapter: WeekSelectAdapter? = null
    private var selectTimeDialog: TimeSelectDialog? = null
    private lateinit var selectDialog: ScheduleSelectActionDialog
    private var editAction: GroupControlBean? = null
    private var executeTime = 6 * 60 // minutes since midnight

    private val selectActionList = mutableListOf<GroupControlBean>()
    private val listCmdBean = arrayListOf<DeviceCmdBean>()
    /**
     * Lazy because resources are only usable once the activity is created; list is the adapter's
     * mutable copy of the labels, and map holds the selection keyed by label.
     */
    private val weeks by lazy {resources.getStringArray(R.array.weeks)}
    private val list by lazy {weeks.toMutableList()}
    private val map = mutableMapOf<String, Boolean>()

    private fun getTimeStr(hour: Int, min: Int): String {
        // Zero-pads both parts: (7, 5) gives "07:05" and (14, 30) gives "14:30".
        val sbTime = StringBuffer()
        if (hour < 10) {
            sbTime.append("0")
        }
        sbTime.append(hour)
        sbTime.append(":")
        if (min < 10) {
            sbTime.append("0")
        }
        sbTime.append(min)
        return sbTime.toString()
    }

    /**
     * Receives the device command or the action ids picked in the selection screens.
     */
    private val requestDevice =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.run {
                    changeAction = true
                    val cmdBean = getParcelableExtra<DeviceCmdBean>("cmdBean")
                    cmdBean?.let { cmd ->
                        val index = listCmdBean.indexOfFirst { bean -> bean.deviceId == cmd.deviceId }
                        // A command for a device not yet listed is appended; one with a known
                        // deviceId replaces the old entry at its index.
                        if (index == -1) {
                            listCmdBean.add(cmd)
                            oneExecuteAdapter?.notifyDataSetChanged()
                        } else {
                            listCmdBean[index] = cmd
                            oneExecuteAdapter?.notifyItemChanged(index)
                        }
                    }
                    getStringArrayListExtra("actionList")?.let {
                        updateActionList(it)
                    }
                    checkSave()
                }
            }
        }
}
