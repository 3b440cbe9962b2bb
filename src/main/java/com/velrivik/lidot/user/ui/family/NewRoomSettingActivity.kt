/*
 * Edits one family room: it shows the devices in the room and the devices not in it, and for
 * userType 0 or 3 it lets the user move devices between the two lists, rename the room, delete it
 * and save. initData passes the family and room from the intent to the view model and asks it to
 * load. The two list observers then fill the working lists and their snapshot copies, and redraw
 * through updateUI. Moving a device changes only the working lists. onSave and onBackPressed
 * compare them with the snapshots, so the view model hears of moves only on Save. After each
 * successful operation the activity posts an XgEvent on EventBus and sets RESULT_OK.
 */
package com.velrivik.lidot.user.ui.family

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.RoomDeviceAdapter
import com.velrivik.lidot.user.vm.family.NewRoomSettingActivityVM
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

import org.greenrobot.eventbus.EventBus

/**
 * 新的房间设置
 */
class NewRoomSettingActivity : BaseActivity<NewRoomSettingActivityVM>(),
    RoomDeviceAdapter.OnRoomDeviceOperationListener {

    /**
     * Working list of devices shown as in the room. onAddDevice and onRemoveDevice change it
     * directly.
     */
    private val mInRoomList = mutableListOf<TSDevice>()
    private val mNotInRoomList = mutableListOf<TSDevice>()
    /**
     * Snapshot of the in-room list as the view model last delivered it. Moves never touch it, so
     * it holds the saved state that onSave and onBackPressed compare against.
     */
    private val mTempInRoomList = mutableListOf<TSDevice>()
    private val mTempNotInRoomList = mutableListOf<TSDevice>()

    /**
     * Built lazily over mInRoomList. After changing that list, the activity calls
     * notifyDataSetChanged itself.
     */
    private val mInRoomAdapter by lazy {
        RoomDeviceAdapter(
            this,
            mInRoomList,
            0
        )
    }

    private val mNotInRoomAdapter by lazy {
        RoomDeviceAdapter(
            this,
            mNotInRoomList,
            1
        )
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_room_setting_new
    }

    /**
     * The delete icon is made visible here for every user; updateUI hides it again for user types
     * other than 0 and 3.
     */
    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_edit_room))

        val rightTv2 = mTitleBar.tv_right2
        if (rightTv2 != null) {
            rightTv2.visibility = View.VISIBLE
            rightTv2.setBackgroundResource(R.drawable.diy_delete_icon)
            rightTv2.setOnClickListener(this)
        }
        mInRoomAdapter.setOnRoomDeviceOperationListener(this)
        findViewById<RecyclerView>(R.id.rv_in_room_device).adapter = mInRoomAdapter
        findViewById<RecyclerView>(R.id.rv_in_room_device).layoutManager = LinearLayoutManager(this)

        mNotInRoomAdapter.setOnRoomDeviceOperationListener(this)
        findViewById<RecyclerView>(R.id.rv_not_in_room_device).adapter = mNotInRoomAdapter
        findViewById<RecyclerView>(R.id.rv_not_in_room_device).layoutManager =
            LinearLayoutManager(this)
    }

    /**
     * If either extra is missing, the method returns before the view model is set up, so nothing
     * loads and both lists stay empty.
     */
    override fun initData() {
        val family = intent.getParcelableExtra<TSFamily>("family") ?: return
        val room = intent.getParcelableExtra<TSFamilyRoom>("room") ?: return
        vm.tsFamily = family
        vm.tsFamilyRoom = room
        vm.loadListData()

        // This first call runs before the lists arrive, so the in-room section starts hidden as
        // empty; the list observers call updateUI again once data comes.
        updateUI(family, room)
    }

    /**
     * Puts the screen in editable mode for userType 0 or 3 and in read-only mode for any other
     * value, then hands the family and room to both adapters and refreshes them.
     */
    private fun updateUI(family: TSFamily, room: TSFamilyRoom) {
        findViewById<TextView>(R.id.tv_room_name_value).text = room.roomName

        if (family.userType == 0 || family.userType == 3) {
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_room_name_value),
                0, 0, R.drawable.personal_right_icon, 0
            )
            findViewById<TextView>(R.id.tv_room_name_value).setPadding(0, 0, 0, 0)

            findViewById<TextView>(R.id.tv_room_name).isEnabled = true
            val rightTv2 = mTitleBar.tv_right2
            rightTv2?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_save).visibility = View.VISIBLE

            // The not-in-room section is hidden when there is nothing to add, so an empty header
            // is never shown.
            findViewById<LinearLayout>(R.id.ll_not_in_room_device).visibility =
                if (mNotInRoomList.isEmpty()) View.GONE else View.VISIBLE
        } else {
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_room_name_value),
                0, 0, 0, 0
            )
            // Without the arrow drawable, a dp4 right padding is applied to the value text
            // instead.
            findViewById<TextView>(R.id.tv_room_name_value).setPadding(
                0, 0,
                resources.getDimensionPixelOffset(R.dimen.dp4), 0
            )

            // A disabled name row does not deliver taps, so the rename dialog in onClick cannot be
            // opened in this mode.
            findViewById<TextView>(R.id.tv_room_name).isEnabled = false
            val rightTv2 = mTitleBar.tv_right2
            rightTv2?.visibility = View.GONE
            findViewById<TextView>(R.id.text_save).visibility = View.GONE

            // For other user types, the not-in-room section is always hidden, so there is nothing
            // they can add.
            findViewById<LinearLayout>(R.id.ll_not_in_room_device).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_in_room_device).visibility =
            if (mInRoomList.isEmpty()) View.GONE else View.VISIBLE

        mInRoomAdapter.tsFamily = family
        mNotInRoomAdapter.tsFamily = family

        mInRoomAdapter.tsFamilyRoom = room
        mNotInRoomAdapter.tsFamilyRoom = room

        mInRoomAdapter.notifyDataSetChanged()
        mNotInRoomAdapter.notifyDataSetChanged()
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_room_name).setOnClickListener(this)
        findViewById<TextView>(R.id.text_save).setOnClickListener(this)

        // Each emission replaces both the working list and its snapshot, which drops any moves
        // that were not saved.
        vm.inRoomLiveData.observe(this) {
            if (it != null) {
                mInRoomList.clear()
                mInRoomList.addAll(it)

                mTempInRoomList.clear()
                mTempInRoomList.addAll(it)

                mInRoomAdapter.notifyDataSetChanged()

                // Redraws only once initData has set both the family and the room on the view
                // model.
                vm.tsFamily?.let { family ->
                    vm.tsFamilyRoom?.let { room ->
                        updateUI(family, room)
                    }
                }
            }
        }

        vm.notInRoomLiveData.observe(this) {
            if (it != null) {
                mNotInRoomList.clear()
                mNotInRoomList.addAll(it)

                mTempNotInRoomList.clear()
                mTempNotInRoomList.addAll(it)

                mNotInRoomAdapter.notifyDataSetChanged()

                vm.tsFamily?.let { family ->
                    vm.tsFamilyRoom?.let { room ->
                        updateUI(family, room)
                    }
                }
            }
        }

        // 修改房间名称成功
        vm.editRoomNameLiveData.observe(this) {
            // A rename updates the cached room and the label but leaves the screen open; RESULT_OK
            // still tells the caller that something changed.
            if (it != null) {
                vm.tsFamilyRoom?.roomName = it
                findViewById<TextView>(R.id.tv_room_name_value).text = it

                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(xgEvent)

                setResult(Activity.RESULT_OK)

                playToast(getString(R.string.common_modify_success))
            }
        }

        // 保存房间设备关系成功
        vm.familyRoomDeviceChangeLiveData.observe(this) {
            // Saving the device assignment is final: the activity notifies the device list,
            // reports success and closes.
            if (it != null) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(xgEvent)

                playToast(getString(R.string.common_save_success))

                setResult(Activity.RESULT_OK)

                finish()
            }
        }

        // 删除房间成功
        vm.deleteRoomLiveData.observe(this) {
            if (it != null) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.bridedex.base.TAG_FOR_ROOM_LIST_CHANGE"
                // The room-list event carries the family id, so listeners can tell which family's
                // rooms changed.
                xgEvent.strArg = vm.tsFamily?.id
                EventBus.getDefault().post(xgEvent)

                playToast(getString(R.string.user_delete_room_success))

                setResult(Activity.RESULT_OK)

                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id

        // If tv_right2 is null, its id comparison is null and never matches, so the delete dialog
        // cannot open.
        if (id == mTitleBar.tv_right2?.id) {
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        } else if (id == R.id.tv_room_name) {
            // Fills the input with the current room name, or leaves it empty when the room or its
            // name is missing.
            mEditRoomNameEntity.input = vm.tsFamilyRoom?.roomName ?: ""
            DialogUtil.showCommonInputDialog(this, mEditRoomNameEntity)
        } else if (id == R.id.text_save) {
            onSave()
        }
    }

    /**
     * The dialog entities are lazy because getString and ContextCompat.getColor need the
     * activity's resources, which are not ready at construction. They are built on the first tap
     * instead.
     */
    private val mDialogCommonBottomEntity: DialogCommonBottomEntity by lazy {
        DialogCommonBottomEntity().apply {
            setTitle(getString(R.string.user_delete_room_hint))
            setContentText2(getString(R.string.common_text_confirm))
            setContentColor2(ContextCompat.getColor(this@NewRoomSettingActivity, R.color.color_error_warn))
            setContentClick2 {
                DialogUtil.dismissDialog()
                // The dialog is dismissed before the delete request goes out; success arrives
                // through deleteRoomLiveData.
                vm.deleteRoom()
            }
            setCancelClick {
                DialogUtil.dismissDialog()
            }
        }
    }

    /**
     * Shown by onBackPressed only when there are unsaved moves. Confirming finishes the activity
     * and discards them.
     */
    private val mBackPromptEntity: DialogCommonBottomEntity by lazy {
        DialogCommonBottomEntity().apply {
            setTitle(getString(R.string.device_list_exit_group_edit_tips))
            setContentText2(getString(R.string.user_confirm_abandon))
            setContentColor2(ContextCompat.getColor(this@NewRoomSettingActivity, R.color.color_error_warn))
            setContentClick2 {
                DialogUtil.dismissDialog()
                finish()
            }
            setCancelClick {
                DialogUtil.dismissDialog()
            }
        }
    }

    private val mEditRoomNameEntity: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.user_edit_room_name)
            inputHint = getString(com.velrivik.lidot.user.R.string.user_custom_room_name_hint)
            inputColor = ContextCompat.getColor(this@NewRoomSettingActivity, R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@NewRoomSettingActivity, R.color.color_text_hint)
            leftBtnText = getString(com.velrivik.lidot.user.R.string.common_string_cancel)
            rightBtnText = getString(com.velrivik.lidot.user.R.string.common_text_confirm)
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(`object`: Any?) {
                    DialogUtil.dismissDialog()
                }
                override fun onRight(`object`: Any?) {
                    // The input is trimmed. A blank name sends nothing and keeps the dialog open.
                    val room = `object`.toString().trim()
                    if (room.isNotEmpty()) {
                        // If the room has no id, the dialog closes without a request. The new name
                        // is shown only once editRoomNameLiveData reports success.
                        vm.tsFamilyRoom?.id?.let { roomId -> vm.editRoomName(roomId, room) }
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }
    }

    private fun onSave() {
        // The union with the snapshot followed by subtracting it leaves the devices that are in
        // the room now but were not at load. Example: load in-room [A,B] and not-in [C]; the user
        // adds C and removes A. Then in-room becomes [B,C], so inRoom = {C}, and not-in becomes
        // [A], so notInRoom = {A}. vm.onSave receives [C.id] and [A.id].
        val inRoom = (mInRoomList union mTempInRoomList).subtract(mTempInRoomList.toSet())
        val inRoomIds = inRoom.map { it.id }.toMutableList()

        val notInRoom = (mNotInRoomList union mTempNotInRoomList).subtract(mTempNotInRoomList.toSet())
        val notInRoomIds = notInRoom.map { it.id }.toMutableList()

        // A device moved and then moved back leaves both differences empty, so the screen closes
        // without a request.
        if (inRoomIds.isEmpty() && notInRoomIds.isEmpty()) {
            finish()
        } else {
            vm.onSave(inRoomIds, notInRoomIds)
        }
    }

    override fun onAddDevice(position: Int) {
        // position indexes mNotInRoomList; the device is appended to the end of the in-room list.
        mInRoomList.add(mNotInRoomList.removeAt(position))
        mInRoomAdapter.notifyDataSetChanged()
        mNotInRoomAdapter.notifyDataSetChanged()

        // Follows the same rule as updateUI: only editable user types have their section
        // visibility recomputed after a move.
        if (vm.tsFamily?.userType == 0 || vm.tsFamily?.userType == 3) {
            findViewById<LinearLayout>(R.id.ll_in_room_device).visibility =
                if (mInRoomList.isEmpty()) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_not_in_room_device).visibility =
                if (mNotInRoomList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The reverse of onAddDevice: position indexes mInRoomList, and the device is appended to the
     * not-in-room list.
     */
    override fun onRemoveDevice(position: Int) {
        mNotInRoomList.add(mInRoomList.removeAt(position))
        mInRoomAdapter.notifyDataSetChanged()
        mNotInRoomAdapter.notifyDataSetChanged()

        if (vm.tsFamily?.userType == 0 || vm.tsFamily?.userType == 3) {
            findViewById<LinearLayout>(R.id.ll_in_room_device).visibility =
                if (mInRoomList.isEmpty()) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_not_in_room_device).visibility =
                if (mNotInRoomList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // The same snapshot difference as onSave. Any moved device counts as an unsaved change and
        // triggers the discard prompt.
        val inRoom = (mInRoomList union mTempInRoomList).subtract(mTempInRoomList.toSet())
        val notInRoom = (mNotInRoomList union mTempNotInRoomList).subtract(mTempNotInRoomList.toSet())
        if (inRoom.isEmpty() && notInRoom.isEmpty()) {
            super.onBackPressed()
        } else {
            DialogUtil.showCommonBottomDialog(this, mBackPromptEntity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still open through DialogUtil once the activity is destroyed.
        DialogUtil.dismissDialog()
    }
}
