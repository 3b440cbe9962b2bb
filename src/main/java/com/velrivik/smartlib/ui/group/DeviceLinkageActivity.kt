/*
 * Edits a device linkage. It has a name, a list of condition device commands and a list of action
 * device commands. With a GroupControlBean extra, the existing linkage is loaded and can be
 * deleted; without it, a new one is built. The pickers return one DeviceCmdBean each, which
 * replaces or joins the matching list. Save copies the name and both lists into linkageInfoBean
 * for the view model. A successful save or delete posts a group-edit event and closes the screen.
 */
package com.velrivik.smartlib.ui.group

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.OneExecuteDeviceListAdapter
import com.velrivik.smartlib.ui.SmartEditActionDeviceListActivity
import com.velrivik.smartlib.ui.action.SelectActionTypeActivity
import com.velrivik.smartlib.vm.group.DeviceLinkageVM
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.LinkageInfoBean

import org.greenrobot.eventbus.EventBus

/**
 * 设备联动：条件设备与执行设备
 */
class DeviceLinkageActivity : BaseActivity<DeviceLinkageVM>() {
    /**
     * Extra key for the GroupControlBean that selects edit mode.
     */
    private val PARAM = "groupDetails"

    /**
     * Holds the id from the extra until the loaded bean replaces it; save and delete use whichever
     * bean is current.
     */
    private var linkageInfoBean = LinkageInfoBean()
    private val actionDialogEntity = DialogCommonEntity()
    private val deleteDialogEntity = DialogCommonEntity()

    /**
     * Both lists are shared with their adapters and result launchers and are only changed in
     * place, so each adapter keeps seeing its own list.
     */
    private val whereCmdList = mutableListOf<DeviceCmdBean>()
    private val executeCmdList = mutableListOf<DeviceCmdBean>()
    private var whereAdapter: OneExecuteDeviceListAdapter? = null
    private var executeAdapter: OneExecuteDeviceListAdapter? = null

    override fun getCenterLayoutId(): Int = R.layout.activity_device_linkage

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_device_linkage))
        findViewById<View>(R.id.view_name).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_add_condition).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_add_action).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        mTitleBar.tv_right1?.setOnClickListener(this)
        // The adapters are created here, after construction, which is why the launchers fetch them
        // through lambdas.
        whereAdapter = initCmdList(R.id.recyclerview_condition, whereCmdList)
        executeAdapter = initCmdList(R.id.recyclerview_device, executeCmdList)
        findViewById<TextView>(R.id.tv_action_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Save is enabled only while the name has non-blank text.
                findViewById<TextView>(R.id.tv_save).isEnabled = s.toString().isNotBlank()
            }
        })
    }

    private fun initCmdList(id: Int, list: MutableList<DeviceCmdBean>): OneExecuteDeviceListAdapter {
        val adapter = OneExecuteDeviceListAdapter(this, list)
        // The row's delete icon removes that row's item through the adapter.
        adapter.setOnRvViewInItemClickListener({ _, position ->
            adapter.remove(adapter.getItem(position))
        }, R.id.iv_device_del)
        findViewById<RecyclerView>(id).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(id).adapter = adapter
        return adapter
    }

    override fun initData() {
        deleteDialogEntity.title = getString(R.string.device_list_delete_action)
        deleteDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        deleteDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        // Confirm closes the dialog first, then deletes by the current id; the outcome comes back
        // through groupDeleteLV.
        deleteDialogEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.deleteGroup(linkageInfoBean.id)
        }
        actionDialogEntity.title = getString(R.string.device_list_action_name)
        actionDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        actionDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        // The name dialog accepts at most 50 characters.
        actionDialogEntity.inputMaxLength = 50
        actionDialogEntity.inputHint = getString(R.string.device_list_input_char)
        actionDialogEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // A blank or null input keeps the old name; other input is trimmed before display.
                if (null != obj && obj.toString().isNotBlank()) {
                    findViewById<TextView>(R.id.tv_action_name).text = obj.toString().trim()
                }
                DialogUtil.dismissDialog()
            }
        }

        // Without the extra a new linkage is made; with it the linkage is loaded and can be deleted.
        intent.getParcelableExtra<GroupControlBean>(PARAM)?.let {
            linkageInfoBean.id = it.id
            findViewById<TextView>(R.id.tv_action_name).text = it.actionName
            // A null id skips loading, but the delete icon is still shown.
            it.id?.let { id -> vm.getLinkageInfo(id) }
            mTitleBar.setRight1Drawable(R.drawable.diy_delete_icon)
        }
    }

    override fun initLiveData() {
        vm.linkageInfoBeanLV.observe(this) {
            // A null value leaves the screen as it is.
            it ?: return@observe
            linkageInfoBean = it
            findViewById<TextView>(R.id.tv_action_name).text = it.actionName
            // The lists are cleared and refilled rather than reassigned, because the adapters hold
            // these same list objects.
            whereCmdList.clear()
            it.whereDeviceCmdList?.let { list -> whereCmdList.addAll(list) }
            whereAdapter?.notifyDataSetChanged()
            executeCmdList.clear()
            it.executeDeviceCmdList?.let { list -> executeCmdList.addAll(list) }
            executeAdapter?.notifyDataSetChanged()
        }
        // Any non-null result counts as a successful save.
        vm.saveLinkageResult.observe(this) {
            it ?: return@observe
            EventBus.getDefault().post(XgEvent().apply { action = Constant.EVENT_ACTION_FOR_GROUP_EIDT })
            finish()
        }
        vm.groupDeleteLV.observe(this) {
            // Only true closes the screen; false or null keeps the user here.
            if (it == true) {
                EventBus.getDefault().post(XgEvent().apply { action = Constant.EVENT_ACTION_FOR_GROUP_EIDT })
                finish()
            }
        }
    }

    /**
     * Launchers are registered as property initializers because registerForActivityResult must run
     * before the activity starts. The adapter is passed lazily since it is still null at this
     * point.
     */
    private val requestCondition = registerCmdResult(whereCmdList) { whereAdapter }
    private val requestAction = registerCmdResult(executeCmdList) { executeAdapter }

    // Replaces the command of a device already in the list, otherwise appends it
    private fun registerCmdResult(
        list: MutableList<DeviceCmdBean>,
        adapter: () -> OneExecuteDeviceListAdapter?
    ): ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled picker, or a result without "cmdBean", changes nothing.
            if (it.resultCode == Activity.RESULT_OK) {
                val cmdBean = it.data?.getParcelableExtra<DeviceCmdBean>("cmdBean") ?: return@registerForActivityResult
                // For example, with devices A and B listed, a result for B replaces index 1, while
                // a result for C is appended at index 2.
                val index = list.indexOfFirst { bean -> bean.deviceId == cmdBean.deviceId }
                if (index >= 0) list[index] = cmdBean else list.add(cmdBean)
                adapter()?.notifyDataSetChanged()
            }
        }

    override fun onClick(v: View) {
        super.onClick(v)
        // Views are matched by equality against fresh findViewById lookups on each click.
        when (v) {
            findViewById<View>(R.id.view_name) -> {
                actionDialogEntity.input = findViewById<TextView>(R.id.tv_action_name).text.toString()
                DialogUtil.showCommonInputDialog(this, actionDialogEntity)
            }
            findViewById<TextView>(R.id.iv_add_condition) -> {
                // Type 1 opens the condition screens for the picked device.
                requestCondition.launch(Intent(this, SmartEditActionDeviceListActivity::class.java).putExtra("type", 1))
            }
            findViewById<TextView>(R.id.iv_add_action) -> {
                requestAction.launch(Intent(this, SelectActionTypeActivity::class.java))
            }
            findViewById<TextView>(R.id.tv_save) -> {
                // The current text is saved even if it was never changed through the dialog.
                linkageInfoBean.actionName = findViewById<TextView>(R.id.tv_action_name).text.toString()
                linkageInfoBean.whereDeviceCmdList = whereCmdList
                linkageInfoBean.executeDeviceCmdList = executeCmdList
                vm.saveLinkageInfo(linkageInfoBean)
            }
            // tv_right1 is nullable; when it is null, this branch never matches.
            mTitleBar.tv_right1 -> {
                DialogUtil.showCommonTipDialog(this, deleteDialogEntity)
            }
        }
    }
}
