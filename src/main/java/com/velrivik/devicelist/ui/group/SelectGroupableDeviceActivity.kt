/*
 * Lets the user pick devices for a new group or change the devices of an existing one. initData
 * reads an optional groupBean extra to choose the mode, asks the view model for groupable devices
 * and prepares the name dialog. initUi wires the adapter, and the adapter's selection state
 * enables or disables the confirm button. On confirm, an existing group is saved straight away
 * through editGroupBean, while a new group first asks for a name and then calls saveGroup.
 * initLiveData fills the list, preselects an edited group's devices once the list arrives, and
 * closes the screen when either save succeeds.
 */
package com.velrivik.devicelist.ui.group

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.adapter.GroupDeviceAdapter
import com.velrivik.devicelist.vm.group.SelectGroupableDeviceVM
import com.velrivik.bridedex.devicelist.R
import com.velrivik.tsmartlightlib.entity.GroupBean
import org.greenrobot.eventbus.EventBus

/**
 * @Describe 添加群组、编辑群组 设备选择界面
 *
 */
class SelectGroupableDeviceActivity : BaseActivity<SelectGroupableDeviceVM>() {

    private lateinit var groupableDeviceAdapter: GroupDeviceAdapter
    private val nameDialogEntity: DialogCommonEntity = DialogCommonEntity()
    /**
     * Null means a new group is being created, and non-null switches onClick and the device list
     * observer to edit mode. It is set in initData from the intent.
     */
    var groupBean: GroupBean? = null


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_add_device_group
    }


    override fun initData() {
        // This local value shadows the field until it is stored below. The extra is read as a
        // Parcelable under the key groupBean.
        val groupBean: GroupBean? = intent.extras?.getParcelable("groupBean")

        if (groupBean == null) {
            mTitleBar.tv_title?.text = getString(R.string.group_add_group)
            // For a new group the abstractId to query comes from its own intent extra. If that
            // extra is missing, null is passed.
            vm.getGroupableDevices(null, intent.extras?.getString("abstractId"))
        } else { //处于编辑状态 编辑设备
            mTitleBar.tv_title?.text = getString(R.string.group_device_manage)
            findViewById<TextView>(R.id.btn_confirm).text = getString(R.string.common_save)
            // Edit mode uses the group's own abstractId, so the listed devices are queried the
            // same way as for that group.
            vm.getGroupableDevices(null, groupBean.abstractId)
        }
        this.groupBean = groupBean
        nameDialogEntity.apply {
            title = getString(R.string.group_setting_group_name)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputHint = getString(R.string.device_list_input_char)
            // The dialog input caps group names at 50 characters.
            inputMaxLength = 50
            inputClick =
                object : DialogCommonEntity.OnInputClickListener {
                    override fun onLeft(text: Any?) {
                        DialogUtil.dismissDialog()
                    }

                    override fun onRight(text: Any?) {
                        // text is typed Any?, so toString turns a null into the string "null"
                        // instead of failing. Surrounding spaces are dropped before saving.
                        val groupName = text.toString().trim()
                        // The selection is read when the name is confirmed, not when the dialog
                        // was opened.
                        vm.saveGroup(groupName, groupableDeviceAdapter.getSelectedDevice())
                        DialogUtil.dismissDialog()
                    }
                }
        }
    }


    override fun initUi() {
        intent.getStringExtra("groupId")
        findViewById<TextView>(R.id.tv_add_group_tips).visibility = View.GONE
        groupableDeviceAdapter = GroupDeviceAdapter(this).apply {
            monHasSelectDevice = object : GroupDeviceAdapter.OnHasSelectDevice {
                override fun onSelectDevice(hasSelect: Boolean) {
                    // The confirm button follows the adapter's report, so it is enabled only while
                    // the adapter says something is selected.
                    findViewById<TextView>(R.id.btn_confirm).isEnabled = hasSelect
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_groupable_device_list).adapter =
            groupableDeviceAdapter
        findViewById<RecyclerView>(R.id.rcv_groupable_device_list).layoutManager =
            LinearLayoutManager(this)
        // The activity handles this click itself in onClick.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_confirm) {
            // Edit mode saves the new device set at once. Only a new group opens the name dialog,
            // and that dialog's right button calls saveGroup.
            groupBean?.let {
                vm.editGroupBean(it, groupableDeviceAdapter.getSelectedDevice())
            } ?: DialogUtil.showCommonInputDialog(this@SelectGroupableDeviceActivity, nameDialogEntity)
        }

    }


    override fun initLiveData() {
        vm.groupableDevicesDataLiveData.observe(this) {
            if (it != null) {
                groupableDeviceAdapter.updateList(it)
                // Preselection waits for the device list so the adapter has rows to mark.
                // getDeviceFormGroupBean answers through selectDevicesDataLiveData.
                groupBean?.apply {
                    vm.getDeviceFormGroupBean(it, this)
                }
            }
        }

        vm.selectDevicesDataLiveData.observe(this) {
            if (it != null) {
                groupableDeviceAdapter.setSelectedDevices(it)
            }
        }

        vm.saveGroupLD.observe(this) {
            if (it) {
                // Posts an event with this action so that listeners know the group list changed.
                EventBus.getDefault().post(XgEvent().apply {
                    action = "com.velrivik.bridedex.base.TAG_FOR_GROUP_LIST_CHANGE"
                })
                //结束前面界面
                ActivityManager.getManager()
                    .CloseActivity(GroupableDevicesActivity::class.java)
                // GroupableDevicesActivity is closed before this screen finishes, so going back
                // does not return to it.
                finish()
            }
        }
        //编辑群组设备的结果
        vm.editGroupDeviceLD.observe(this) {
            if (it){  // 编辑成功，返回结果并关闭界面
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
