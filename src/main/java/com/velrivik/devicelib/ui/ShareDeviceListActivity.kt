/*
 * Lists the users a device is shared with, using data from ShareDeviceListVM, and lets the viewer
 * invite or remove them. The device id comes from the "deviceId" intent extra and goes to vm.init
 * before page 0 is loaded. The title-bar right button and the empty view's button both open one
 * lazily built input dialog, whose confirm sends the trimmed phone or email to
 * vm.addShareUserDevice. Deleting goes through the adapter's callback, which asks for confirmation
 * in a bottom dialog before calling vm.deleteShareUserDevice.
 */
package com.velrivik.devicelib.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible

import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.ShareDeviceUserAdapter
import com.velrivik.devicelib.vm.ShareDeviceListVM
import com.bridedex.device.entity.TSDeviceShareUserBean

class ShareDeviceListActivity : BaseListActivity<ShareDeviceListVM, TSDeviceShareUserBean>() {

    /**
     * Built on first use and shared by both invite entry points, so a field changed here affects
     * every later showing.
     */
    private val mAddShareUserDialog by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.device_invite_user)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputHint = getString(R.string.device_input_share_phone_email)
            inputMaxLength = 50
            canceledOnTouchOutside = false
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any?) {
                    if (obj.toString().trim().isNotEmpty()){
                        vm.addShareUserDevice(obj.toString().trim())
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }
    }

    override fun initUi() {
        super.initUi()
        tvTitle.text = getString(R.string.device_share_device)
    }

    override fun initData() {
        tvRight1.visibility = View.VISIBLE
        // If the extra is missing, vm.init is skipped, but the list is still asked to load page 0.
        intent.getStringExtra("deviceId")?.let { vm.init(it) }
        vm.loadListData(0)
        tvRight1.setOnClickListener(this)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return ShareDeviceUserAdapter(this, listData).apply {
            mDeleteUserInterface = object :ShareDeviceUserAdapter.DeleteUserInterface{
                override fun deleteUser(userId: String) {
                    // Each delete request inflates a fresh confirm view. Confirm closes the dialog
                    // before asking the view model to remove that userId, and cancel only closes
                    // it.
                    val view = LayoutInflater.from(this@ShareDeviceListActivity).inflate(R.layout.dialog_delete_share_confirm,null)
                    val dialog = DialogUtil.showBottomDialog(this@ShareDeviceListActivity,view,true)
                    view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
                        dialog.cancel()
                        vm.deleteShareUserDevice(userId)
                    }
                    view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
                        dialog.cancel()
                    }
                    dialog.show()
                }
            }
        }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The shared empty layout is relabelled for inviting. Its add button is made visible and
        // opens the same invite dialog as the title bar.
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_view, null)
        emptyView.findViewById<TextView>(R.id.text_empty_data).text =
            getString(R.string.device_invite_user_tips)
        val addBtn = emptyView.findViewById<TextView>(R.id.text_add_device)
        addBtn?.let {
            it.text = it.context.getString(R.string.device_invite_user)
            it.isVisible = true
            it.setOnClickListener {
                DialogUtil.showCommonInputDialog(this,mAddShareUserDialog)
            }
        }
        addEmptyView(emptyView)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // The base class handles the click first, and only the right title button is handled here.
        if (v == tvRight1){
            DialogUtil.showCommonInputDialog(this,mAddShareUserDialog)
        }
    }

}
