/*
 * Lets the user create or edit a group's one-click action, which is a name plus a list of
 * per-device commands. initData sets up three dialog configs and reads the GroupControlBean from
 * the intent; if the bean is present, it asks the view model for the stored action, and
 * initLiveData copies that action's commands into listCmdBean. The adapter shows listCmdBean
 * itself, so edits change that list and then notify the adapter. Picking a device or editing a
 * command opens another screen through requestDevice, and saving or deleting go through the view
 * model, which posts an EventBus event and closes the screen on success.
 */
package com.velrivik.smartlib.ui.group

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.bridedex.core.utils.GsonUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.OneExecuteDeviceListAdapter
import com.velrivik.smartlib.ui.SmartEditActionDeviceListActivity
import com.velrivik.smartlib.ui.action.LightSelectActionActivity
import com.velrivik.smartlib.vm.group.OneExecuteVM
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.OneClickGoBean

import org.greenrobot.eventbus.EventBus

class GroupOneExecuteActivity : BaseActivity<OneExecuteVM>() {
    private val PARAM = "groupDetails"

    /**
     * Null until initData runs; it is replaced with a fresh bean when the intent carries none, so
     * later code reads it with !!.
     */
    private var groupDetailsBean: GroupControlBean? = null
    private val actionDialogEntity = DialogCommonEntity()
    private val exitDialogEntity = DialogCommonEntity()
    private val deleteDialogEntity = DialogCommonEntity()

    /**
     * Baseline for the action as last loaded: onBackPressed compares against it and saveOneExecute
     * receives it. A new action starts with an empty name and an empty command list.
     */
    private var paramDetailBean = OneClickGoBean()

    var oneExecuteAdapter: OneExecuteDeviceListAdapter? = null
    /**
     * The same instance is handed to the adapter, so the code clears and refills it rather than
     * reassigning it.
     */
    private var listCmdBean = mutableListOf<DeviceCmdBean>()

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_group_one_execute
    }

    override fun initData() {
        exitDialogEntity.title = getString(R.string.device_list_exit_group_edit_tips)
        exitDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        exitDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        exitDialogEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }
        deleteDialogEntity.title = getString(R.string.device_list_delete_action)
        deleteDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        deleteDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        deleteDialogEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            // The outcome arrives on groupDeleteLV, observed in initLiveData.
            vm.deleteGroup(groupDetailsBean?.id)
        }
        actionDialogEntity.title = getString(R.string.device_list_action_name)
        actionDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        actionDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        actionDialogEntity.inputMaxLength = 50
        actionDialogEntity.inputHint = getString(R.string.device_list_input_char)
        actionDialogEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // A null or blank entry leaves the current name unchanged, but the dialog still
                // closes.
                if (null != obj && obj.toString().isNotBlank()) {
                    findViewById<TextView>(R.id.tv_action_name).text = obj.toString()
                    // Keeps the bean's name in step with the label, because onBackPressed and the
                    // save call read the bean, not the view.
                    groupDetailsBean?.actionName =
                        findViewById<TextView>(R.id.tv_action_name).text.toString()
                }
                DialogUtil.dismissDialog()
            }
        }

        groupDetailsBean = intent.getParcelableExtra(PARAM)
        if (null == groupDetailsBean) {
            groupDetailsBean = GroupControlBean()
            // A new action has no stored record, so it fetches nothing and gets no delete icon in
            // the title bar.
            groupDetailsBean!!.actionType = 3
            paramDetailBean.actionName = ""
            paramDetailBean.deviceCmdList = mutableListOf()
        } else {
            groupDetailsBean!!.let {
                findViewById<TextView>(R.id.tv_action_name).text = it.actionName
                // Pre-fills the input dialog with the existing name.
                actionDialogEntity.input = it.actionName
                vm.getOneExecuteInfo(it.id)
                // This icon is shown only for an existing action; tapping tv_right1 opens the
                // delete confirmation in onClick.
                mTitleBar.setRight1Drawable(R.drawable.diy_delete_icon)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview_device).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview_device)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Adds a 7dp gap above every row.
                    outRect.top = resources.getDimensionPixelOffset(com.velrivik.base.R.dimen.dp7)
                }
            })
        oneExecuteAdapter = OneExecuteDeviceListAdapter(this, listCmdBean)
        // A tap on a row's iv_device_del icon removes that row through the adapter.
        oneExecuteAdapter!!.setOnRvViewInItemClickListener(
            { view, position ->
                oneExecuteAdapter!!.remove(oneExecuteAdapter!!.getItem(position))
            }, R.id.iv_device_del
        )
        findViewById<RecyclerView>(R.id.recyclerview_device).adapter = oneExecuteAdapter
        oneExecuteAdapter!!.setOnRvItemClickListener { view, position ->
            val intent =
                Intent(this@GroupOneExecuteActivity, LightSelectActionActivity::class.java)
            // Sends the current command so it can be edited; the returned bean comes back through
            // requestDevice, which replaces the entry matched by deviceId.
            intent.putExtra("cmdBean", listCmdBean[position])
            requestDevice.launch(intent)
        }
    }

    // Replaces the command of a device already in the list, otherwise appends it
    private val requestDevice =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it?.data?.let { data ->
                    Log.i("TAG", "DEVICE NAME=" + data.getParcelableExtra<DeviceCmdBean>("cmdBean"))
                    val cmdBean = data.getParcelableExtra<DeviceCmdBean>("cmdBean")
                    cmdBean ?: return@let
                    // Example: with deviceIds [A, B], a result for B gives index 1, which is
                    // replaced and refreshed alone; a result for C gives -1, so it is appended and
                    // the whole list refreshes.
                    val index = listCmdBean.indexOfFirst { it.deviceId == cmdBean.deviceId }
                    if (index >= 0) {
                        listCmdBean[index] = cmdBean
                        oneExecuteAdapter?.notifyItemChanged(index)
                    } else {
                        listCmdBean.add(cmdBean)
                        oneExecuteAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_one_click))
        findViewById<View>(R.id.view_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        mTitleBar.tv_right1?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add_action).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action_name)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The watcher runs on every label change, keeping save disabled while the name
                    // is empty.
                    findViewById<TextView>(R.id.tv_save).isEnabled = s.toString().isNotEmpty()
                }

            })
    }

    override fun initLiveData() {
        vm.oneClickGoBeanLV.observe(this ) {
            // Null emissions are ignored, so the previous state stays.
            it ?: return@observe
            paramDetailBean = it
            // Clearing and refilling keeps the adapter's list instance while fully replacing its
            // contents.
            listCmdBean.clear()
            it.deviceCmdList?.let { deviceCmdList ->
                listCmdBean.addAll(deviceCmdList)
            }
            oneExecuteAdapter?.notifyDataSetChanged()
        }
        vm.groupDeleteLV.observe(this) {
            it ?: return@observe
            if (it) {
                val event = XgEvent()
                // Tells EventBus subscribers the group action changed, then closes the screen.
                event.action = Constant.EVENT_ACTION_FOR_GROUP_EIDT
                EventBus.getDefault().post(event)
                finish()
            }
        }
        vm.saveResult.observe(this) {
            // Re-enabled whatever the result, so a failed save can be retried; this pairs with the
            // disable on click, which blocks double submits while a save is pending.
            findViewById<TextView>(R.id.tv_save).isEnabled = true
            if (it) {
                val event = XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_GROUP_EIDT
                EventBus.getDefault().post(event)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Each branch looks its view up again and matches by equality with the clicked view.
        when (v) {
            findViewById<ImageView>(R.id.iv_add_action) -> {
                val intent =
                    Intent(this@GroupOneExecuteActivity, SmartEditActionDeviceListActivity::class.java)
                requestDevice.launch(intent)
            }
            findViewById<View>(R.id.view_name) -> {
                // Seeds the dialog with the label's current text so the user edits the visible
                // name.
                actionDialogEntity.input = findViewById<TextView>(R.id.tv_action_name).text.toString()
                DialogUtil.showCommonInputDialog(this, actionDialogEntity)
            }
            findViewById<TextView>(R.id.tv_save) -> {
                findViewById<TextView>(R.id.tv_save).isEnabled = false
                // groupDetailsBean is assigned in both branches of initData, so it is non-null by
                // the time the user can click.
                vm.saveOneExecute(groupDetailsBean!!, paramDetailBean, listCmdBean)
            }
            mTitleBar.tv_right1 -> {
                DialogUtil.showCommonTipDialog(this, deleteDialogEntity)
            }
        }
    }

    override fun onBackPressed() {
        // Commands are compared as Gson JSON strings, so the check is by content and order, not
        // identity. Adding, removing, reordering or editing a command, or renaming the action,
        // leads to the exit confirmation.
        val gson = GsonUtils.builder()
        if (groupDetailsBean?.actionName == paramDetailBean.actionName &&
            gson.toJson(paramDetailBean.deviceCmdList) == gson.toJson(listCmdBean)
        ) {
            finish()
        } else {
            // Confirming in this dialog finishes the screen without saving.
            DialogUtil.showCommonTipDialog(this, exitDialogEntity)
        }
    }
}
