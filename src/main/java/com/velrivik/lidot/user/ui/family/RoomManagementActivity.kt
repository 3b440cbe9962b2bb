package com.velrivik.lidot.user.ui.family

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.RecommendRoomAdapter
import com.velrivik.lidot.user.adapter.RoomManagementAdapter
import com.velrivik.lidot.user.vm.family.RoomManagementActivityVM
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

class RoomManagementActivity : BaseListActivity<RoomManagementActivityVM, TSFamilyRoom>() {

    private val mEmptyView: View by lazy {
        layoutInflater.inflate(R.layout.user_room_list_empty_view,null)
    }

    private val textAddRoom:TextView by lazy {
        mEmptyView.findViewById(R.id.text_add_room)
    }

    override fun initData() {
        val family = intent.getParcelableExtra<TSFamily>("family")
        family?.let {
            vm.tsFamily = it
            // Only userType 0 or 3 may add rooms; every other userType has both the title-bar add
            // icon and the empty-view add button hidden.
            if (it.userType == 0 || it.userType == 3) {
                val visibility = View.VISIBLE
                tvRight2.visibility = visibility
                textAddRoom.visibility = visibility
            } else {
                val visibility = View.GONE
                tvRight2.visibility = visibility
                textAddRoom.visibility = visibility
            }
        }
        // Without a family there is nothing to list rooms for, so the screen closes.
        if (family == null){
            finish()
        }

        refreshList()
    }

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.user_room_management))
        setRight2Image(R.drawable.home_add_icon_normal)
        val r = resources
        tvRight2.setPadding(0,0, r.getDimensionPixelOffset(R.dimen.dp12), 0)
        addEmptyView(mEmptyView)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return RoomManagementAdapter(this, listData)

    }

    override fun initListener() {
        super.initListener()
        tvRight2.setOnClickListener(this)
        textAddRoom.setOnClickListener(this)
        listAdapter.setOnRvViewInItemClickListener({ v, position ->
            when (v.id) {
                R.id.cl_tiem -> {
                    val intent = Intent(this, NewRoomSettingActivity::class.java)
                    intent.putExtra("family",vm.tsFamily)
                    intent.putExtra("room",listData[position])
                    launcher.launch(intent)
                }
            }
        }, R.id.cl_tiem)

        // Reloads the list once addRoom reports back, so the new room shows up.
        vm.addRoomLiveData.observe(this) {
            refreshList()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v?.id){
            // The title-bar icon and the empty-list button open the same add-room dialog.
            tvRight2.id,R.id.text_add_room -> {
                showAddRoomDialog()
            }
        }
    }

    /**
     * 添加房间弹框
     */
    private fun showAddRoomDialog(): Dialog {
        val view = layoutInflater.inflate(R.layout.user_room_add_view, null)
        val rvRecommend:RecyclerView = view.findViewById(R.id.rv_recommend)
        val inputLayoutView:InputLayoutView  = view.findViewById(R.id.input_content)
        val cancel:TextView  = view.findViewById(R.id.text_cancel)
        val confirm:TextView  = view.findViewById(R.id.text_confirm)
        val rooms = resources.getStringArray(R.array.rooms)

        val mAdapter = RecommendRoomAdapter(this, rooms.toMutableList())
        // Tapping a suggested name fills the input, and the user can still edit it before
        // confirming.
        mAdapter.setOnRvItemClickListener({ v, position ->
            inputLayoutView.text = mAdapter.getItem(position)
        })
        rvRecommend.adapter  = mAdapter
        rvRecommend.layoutManager = GridLayoutManager(this, 3)
        cancel.setOnClickListener {
            DialogUtil.dismissDialog()
        }
        confirm.setOnClickListener {
            // A blank name is ignored and the dialog stays open.
            if (TextUtils.isEmpty( inputLayoutView.text)) return@setOnClickListener
            DialogUtil.dismissDialog()
            val areaName = inputLayoutView.text
            vm.addRoom(areaName)
        }
        return DialogUtil.showDialog2(this, view, true, null)
    }

    /**
     * Registered as a property so the launcher exists before the activity reaches STARTED, which
     * registerForActivityResult requires.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                refreshList()
            }
        }

    /**
     * Always returns RESULT_OK with ROOM_NUM set to the number of rooms loaded, even when nothing
     * changed.
     */
    override fun onBackPressed() {
        //构建一个Intent对象，用于携带返回数据
        val intent = Intent()
        //调用Intent的putExtra方法,传递到第一个页面
        intent.putExtra("ROOM_NUM", listData.size)
        //调用setResult()方法表示将这个Intent对象返回给启动它的Activity
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any add-room dialog still showing so it does not outlive this activity.
        DialogUtil.dismissDialog()
    }
}
