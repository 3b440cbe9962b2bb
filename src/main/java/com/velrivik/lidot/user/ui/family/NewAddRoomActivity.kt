/*
 * Lets the user pick rooms to add to a family. The view model's list fills mRoomList and the
 * adapter shows it. The adapter's add action opens an input dialog, and a confirmed name is
 * appended already ticked. Save asks the view model for room names from the list and calls addRoom
 * with the family id read from the intent. When addRoomLiveData delivers a non-null result, a
 * room-list change event carrying the family id is posted on EventBus, RESULT_OK is set and the
 * screen closes.
 */
package com.velrivik.lidot.user.ui.family

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.NewFamilyRoomAdapter
import com.velrivik.lidot.user.entity.LocalRoomEntity
import com.velrivik.lidot.user.vm.family.NewAddRoomActivityVM
import com.bridedex.home.entity.TSFamily
import org.greenrobot.eventbus.EventBus

/**
 * 新增房间: the preset rooms to tick, custom rooms added through the list footer; Save adds the
 * ticked ones to the family passed under "family".
 */
class NewAddRoomActivity : BaseActivity<NewAddRoomActivityVM>(), NewFamilyRoomAdapter.OnClickAddRoomListener {

    private var tsFamily: TSFamily? = null

    private val mRoomList = mutableListOf<LocalRoomEntity>()

    private val mAdapter by lazy { NewFamilyRoomAdapter(this, mRoomList, true) }

    /**
     * 自定义房间弹窗
     */
    private val mCustomRoomEntity: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.user_custom_room_name)
            inputHint = getString(R.string.user_custom_room_name_hint)
            inputColor = ContextCompat.getColor(this@NewAddRoomActivity, R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@NewAddRoomActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any?) {
                    // A blank name keeps the dialog open; a custom room comes in ticked.
                    val roomName = obj.toString().trim()
                    if (roomName.isNotEmpty()) {
                        mRoomList.add(LocalRoomEntity(roomName, true))
                        mAdapter.notifyDataSetChanged()
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }
    }

    override fun getCenterLayoutId(): Int = R.layout.user_activity_new_add_room

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_add_room))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.setOnClickListener(this)
        mAdapter.setOnClickAddRoomListener(this)
        findViewById<RecyclerView>(R.id.rv_room).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_room).adapter = mAdapter
    }

    override fun initData() {
        // Without a family there is nothing to add rooms to.
        tsFamily = intent.getParcelableExtra("family")
        if (tsFamily == null) {
            finish()
            return
        }
        vm.loadListData(this)
    }

    override fun initLiveData() {
        vm.listData.observe(this) {
            // The loaded list replaces everything shown, including custom rooms added before it
            // arrived.
            mRoomList.clear()
            mRoomList.addAll(it)
            mAdapter.notifyDataSetChanged()
        }

        vm.addRoomLiveData.observe(this) {
            if (it != null) {
                val xgEvent = XgEvent()
                // EventBus subscribers recognise the change by this action, and strArg tells them
                // which family's rooms it concerns.
                xgEvent.action = "com.velrivik.bridedex.base.TAG_FOR_ROOM_LIST_CHANGE"
                xgEvent.strArg = tsFamily?.id
                EventBus.getDefault().post(xgEvent)
                // RESULT_OK tells the screen that started this one that rooms were added.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // tv_right2 is the Save text set up in initUi. The comparison is null-safe, so if that
        // view is missing no click matches.
        if (v.id == mTitleBar.tv_right2?.id) {
            // Nothing ticked sends nothing.
            val roomNames = vm.getRoomNames(mRoomList)
            if (roomNames.isNotEmpty()) {
                // let only guards the nullable type; initData has already finished the screen when
                // no family came in.
                tsFamily?.let { vm.addRoom(it.id, roomNames) }
            }
        }
    }

    override fun onAddRoom() {
        mCustomRoomEntity.input = ""
        DialogUtil.showCommonInputDialog(this, mCustomRoomEntity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still open is dismissed so it does not outlive the activity.
        DialogUtil.dismissDialog()
    }
}
