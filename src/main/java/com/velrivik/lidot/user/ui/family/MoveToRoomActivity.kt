/*
 * Lets the user move a set of devices into one of the current family's rooms, or into a new room
 * they name. The device ids come from the launching intent in initData and are shared by both ways
 * of moving them: tapping a list row calls vm.moveToRoom, and confirming the footer's name dialog
 * calls vm.moveToNewRoom. When moveToRoomLiveData emits a non-null value, the activity posts two
 * EventBus events and then closes.
 */
package com.velrivik.lidot.user.ui.family

import android.view.View
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.MoveToRoomAdapter
import com.velrivik.lidot.user.vm.family.MoveToRoomActivityVM
import com.bridedex.home.entity.TSFamilyRoom
import org.greenrobot.eventbus.EventBus

/**
 * @Package com.velrivik.lidot.user.ui.family
 * @Description:移动至房间
 *
 */
class MoveToRoomActivity : BaseListActivity<MoveToRoomActivityVM, TSFamilyRoom>() {
    /**
     * Inflated once with no parent. initUi adds it below the list, and its v_move_to_room view
     * opens the room-name dialog.
     */
    private val  mFooterView : View by lazy {
        layoutInflater.inflate(R.layout.user_move_to_room_footer_view,null)
    }

    /**
     * The back key and outside touches cannot close this dialog, so only the cancel and confirm
     * buttons do. Its inputClick is attached in initListener, so initListener must run before the
     * dialog is first shown.
     */
    private val mEditRoomNameEntity: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false

            title = getString(R.string.user_custom_room_name)
            inputHint = getString(R.string.user_custom_room_name_hint)
            inputColor = ContextCompat.getColor(this@MoveToRoomActivity, R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@MoveToRoomActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText= getString(R.string.common_text_confirm)
        }
    }

    /**
     * Filled once from the "deviceIds" extra and passed unchanged to both moveToRoom and
     * moveToNewRoom.
     */
    private val deviceIds = mutableListOf<String>()

    override fun initUi() {
        super.initUi()
        setTitle(vm.getFamily().familyName)
        addContentFooter(mFooterView)
    }

    override fun initData() {
        // The extra is read as a Serializable. Only a MutableList is accepted, and its elements
        // are cast to String without a check. Any other value ends the activity.
        val deviceIds =  intent.getSerializableExtra("deviceIds")
        if (deviceIds is MutableList<*>){
            this.deviceIds.addAll(deviceIds as MutableList<String>)
        }else{
            finish()
        }
        refreshList()
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return MoveToRoomAdapter(this@MoveToRoomActivity,listData)
    }

    override fun initListener() {
        super.initListener()
        mFooterView.findViewById<View>(R.id.v_move_to_room).setOnClickListener(this)
        mEditRoomNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener{
            override fun onLeft(`object`: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(`object`: Any?) {
                // Input that is empty or only whitespace is ignored and the dialog stays open. For
                // example, "  " trims to "" and nothing happens.
                val content:String? = `object`?.toString()?.trim()
                if (!content.isNullOrEmpty()){
                    vm.moveToNewRoom(deviceIds,`object`.toString().trim())
                    DialogUtil.dismissDialog()
                }
            }
        }

        // The row position indexes listData directly, so adapter rows must line up one-to-one with
        // listData.
        listAdapter.setOnRvItemClickListener { v, position ->
            vm.moveToRoom(deviceIds, listData[position])
        }

        // Null values are ignored. A non-null value posts the device-list-change action, then the
        // delete-operation-hide action, and then finishes.
        vm.moveToRoomLiveData.observe(this) {
            if (it != null) {
                var xgEvent = XgEvent().apply {
                    action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE"
                }
                EventBus.getDefault().post(xgEvent)
                xgEvent = XgEvent().apply {
                    action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                }
                EventBus.getDefault().post(xgEvent)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v?.id){
            R.id.v_move_to_room ->{
                DialogUtil.showCommonInputDialog(this,mEditRoomNameEntity)
            }
        }
    }

    /**
     * Closes any dialog that DialogUtil is still showing once this activity is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }
}
