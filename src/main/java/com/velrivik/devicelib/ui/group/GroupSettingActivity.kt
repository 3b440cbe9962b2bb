/*
 * Shows settings for one group, received as the Parcelable extra "groupBean", and lets the user
 * rename it, dissolve it or open a device picker, each action handed to GroupDetailVM. initData
 * seeds the view model and prepares the rename dialog, and initUi wires the three click targets.
 * initLiveData turns the view model's results into UI updates and an EventBus notice, and after a
 * delete it sets a result and finishes with a delay. Returning from the picker with request code
 * 17 reloads the group details.
 */
package com.velrivik.devicelib.ui.group

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.ItemSettingOption
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.GroupDetailVM
import com.velrivik.tsmartlightlib.entity.GroupBean
import org.greenrobot.eventbus.EventBus

class GroupSettingActivity : BaseActivity<GroupDetailVM>() {

    //删除设备dialog
    private var mDialogDeviceDelete: Dialog? = null

    /**
     * Inflates a fresh view on each call. Both buttons cancel whatever dialog mDialogDeviceDelete
     * holds when clicked, which is the one initUi stores after showing this view; confirm calls
     * vm.deleteGroup first.
     */
    private fun getMDialogDeviceDeleteView(): View {
        val mDialogDeviceDeleteView =
            LayoutInflater.from(this).inflate(R.layout.device_dialog_device_delete, null)
        mDialogDeviceDeleteView.findViewById<TextView>(R.id.tv_dialog_confirm)
            .setOnClickListener {
                vm.deleteGroup()
                mDialogDeviceDelete?.cancel()
            }

        mDialogDeviceDeleteView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            mDialogDeviceDelete?.cancel()
        }
        return mDialogDeviceDeleteView
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_group_setting
    }

    override fun initData() {
        // Without the extra nothing is initialized and the name row stays unset; a group with a
        // null id still shows its name but skips vm.init.
        val groupBean = intent.getParcelableExtra<GroupBean>("groupBean")
        if (groupBean != null) {
            groupBean.id?.let { vm.init(this, it, groupBean.abstractId) }
            findViewById<ItemSettingOption>(R.id.iso_group_name).rightText = groupBean.groupName
        }

        nameDialogEntity.title = getString(R.string.group_setting_group_name)
        nameDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        nameDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        nameDialogEntity.inputHint = getString(R.string.device_list_input_char)
        nameDialogEntity.inputMaxLength = 50
        nameDialogEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            // Surrounding spaces are trimmed, so "  Kitchen " is sent as "Kitchen"; the row itself
            // changes only when modifDeviceName emits.
            override fun onRight(obj: Any?) {
                vm.modifGroupName(obj.toString().trim())
                DialogUtil.dismissDialog()
            }

        }
    }

    override fun initUi() {
        val deviceSetting: String = getString(R.string.device_setting)
        mTitleBar.setTitleText(deviceSetting)

        // Reuses the device-delete layout for dissolving the group by swapping the title, hiding
        // the content text and relabeling confirm.
        findViewById<TextView>(R.id.text_delete_group).setOnClickListener {
            //弹窗二次确认

            val mDialogDeviceDeleteView = getMDialogDeviceDeleteView()

            var tvTitle = mDialogDeviceDeleteView.findViewById<TextView>(R.id.tv_dialog_title)
            tvTitle.text = getString(R.string.group_dissolution_group_hint)

            val tvDialogContent = mDialogDeviceDeleteView.findViewById<TextView>(R.id.tv_dialog_content)
            tvDialogContent.visibility = View.GONE

            val tvDialogConfirm = mDialogDeviceDeleteView.findViewById<TextView>(R.id.tv_dialog_confirm)
            tvDialogConfirm.text = getString(R.string.common_text_confirm)
            mDialogDeviceDelete = DialogUtil.showBottomDialog(
                this,
                mDialogDeviceDeleteView,
                true
            )
        }
        findViewById<ItemSettingOption>(R.id.iso_group_name).setOnClickListener {
            nameDialogEntity.input = findViewById<ItemSettingOption>(R.id.iso_group_name).rightText
            DialogUtil.showCommonInputDialog(this, nameDialogEntity)
        }

        findViewById<ItemSettingOption>(R.id.iso_group_devices).setOnClickListener {
            val bundle = Bundle()
            // Sends the view model's group, not the launch extra; request code 17 must match the
            // check in onActivityResult.
            bundle.putParcelable("groupBean", vm.groupBean)
            RouterRuler.getInstance()
                .startActivityForResult(
                    this,
                    17,
                    "/device_list/SelectGroupableDeviceActivity",
                    bundle,
                    false
                )
        }
    }

    override fun initLiveData() {
        // Null values are ignored. Otherwise other screens are notified, the caller gets RESULT_OK
        // with deleteAction "delete", and finish runs one second later through mHandler.
        vm.unbindDeviceLiveData.observe(this) {
            if (it != null) {
                groupListChange()
                playToast(getString(R.string.common_delete_success))
                val intent = Intent()
                intent.putExtra("deleteAction", "delete")
                setResult(Activity.RESULT_OK, intent)
                mHandler.postDelayed({ finish() }, 1000)
            }
        }

        vm.modifDeviceName.observe(this) {
            groupListChange()
            findViewById<ItemSettingOption>(R.id.iso_group_name).rightText = it
            playToast(getString(R.string.common_modify_success))
        }

        vm.groupBeanLD.observe(this) {
            if (it != null) {
                findViewById<ItemSettingOption>(R.id.iso_group_name).rightText = it.groupName
            }
        }
    }

    /**
     * Posts an XgEvent carrying only this action on the default EventBus, after both a delete and
     * a rename.
     */
    private fun groupListChange() {
        val xgEvent = XgEvent()
        xgEvent.setAction("com.velrivik.bridedex.base.TAG_FOR_GROUP_LIST_CHANGE")
        EventBus.getDefault().post(xgEvent)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceling the picker, or any other request code, leaves the shown data as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 17) {
                vm.getGroupDetails(vm.groupId)
            }
        }
    }

    /**
     * initData fills in its fixed texts, length limit and callbacks; the name row's click handler
     * sets input to the shown name before each show.
     */
    private val nameDialogEntity = DialogCommonEntity()

    /**
     * Always returns RESULT_OK with the shown name under "deviceName" and finishes without calling
     * super. This replaces any earlier result, including the delete one if back is pressed during
     * the one-second wait.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(
            "deviceName",
            findViewById<ItemSettingOption>(R.id.iso_group_name).rightText
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
