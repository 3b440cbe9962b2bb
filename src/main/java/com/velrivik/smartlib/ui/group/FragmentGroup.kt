/*
 * Shows the current family's light groups in a pull-to-refresh list with an empty-state view, and
 * opens a per-type detail activity to create, edit or run a group. GroupVM.listData feeds every
 * refresh: the observer refills groupList, hides or shows the empty view and notifies
 * groupAdapter. Reloads come from vm.getGroupList, which is called in initData, on
 * pull-to-refresh, on a group-edit XgEvent and on a FamilyEvent. EventBus registration in initData
 * is paired with unregistration in onDestroy. initUi must run before initListener, because
 * initListener reads the lateinit tvAddGroup and the adapter that initUi creates.
 */
package com.velrivik.smartlib.ui.group

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velrivik.base.BaseFragment
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.GroupAdapter
import com.velrivik.smartlib.bean.GroupDesBean
import com.velrivik.smartlib.dialog.GroupSelectActionDialog
import com.velrivik.smartlib.vm.group.GroupVM
import com.velrivik.tsmartlightlib.entity.GroupControlBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 灯组界面
 */
class FragmentGroup : BaseFragment<GroupVM>() {

    /**
     * Null until initUi builds it, so handlers that can run earlier, such as a sticky FamilyEvent,
     * reach it through ?. calls.
     */
    private var groupAdapter: GroupAdapter? = null

    companion object {
        fun newInstance(): FragmentGroup {
            return FragmentGroup()
        }
    }

    private lateinit var tvAddGroup: TextView
    /**
     * One list instance for the fragment's lifetime, handed to the adapter. Only its contents are
     * cleared and refilled, never the reference.
     */
    private val groupList:MutableList<GroupControlBean> = mutableListOf()

    /**
     * 添加方式选择框
     */
    private var groupDialogUtil:GroupSelectActionDialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun getLayoutId(): Int = R.layout.fragment_group

    override fun initData() {
        // The guard stops a second register call from throwing if initData runs again while the
        // fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        vm.getGroupList()
    }

    override fun initUi() {
        requireView().findViewById<ConstraintLayout>(R.id.title_bar)?.top = statusBarHeight
        requireView().findViewById<TextView>(R.id.text_title).text = getString(R.string.home_tab_group)
        (requireView().findViewById<ConstraintLayout>(R.id.title_bar)?.layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight
        requireView().findViewById<RecyclerView>(R.id.group_recyclerview).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.group_recyclerview).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Gives every item, including the first, a top gap of the dp8 dimension. If the
                // fragment has no context, the offset is left as the superclass set it.
                context?.resources?.let { resources ->
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp8)
                }
            }
        })
        // The adapter receives groupList itself, and the observer in initLiveData changes that
        // list's contents before calling notifyDataSetChanged.
        groupAdapter = GroupAdapter(context as Context,groupList)
        requireView().findViewById<RecyclerView>(R.id.group_recyclerview).adapter = groupAdapter

        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container).setOnRefreshListener {
            vm.getGroupList()
        }
        //空view
        val emptyView = LayoutInflater.from(context).inflate(R.layout.device_list_device_empty_view,null)
        requireView().findViewById<FrameLayout>(R.id.frame_empty_view).addView(emptyView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        emptyView.findViewById<TextView>(R.id.text_empty_data).text = getString(R.string.device_list_group_data_empty)
        tvAddGroup = emptyView.findViewById<TextView>(R.id.text_add_device)
        tvAddGroup.text = getString(R.string.device_list_create_action)
        // Creating groups is offered only when the family's userType is 0 or 3. For any other
        // value the empty view has no create button.
        tvAddGroup.visibility = if(vm.getFamily().userType==0||vm.getFamily().userType==3)View.VISIBLE else View.GONE
        //弹出添加的dialog
        groupDialogUtil = GroupSelectActionDialog(context as Context,vm.getAddGroupAction(context as Context))
        // A choice confirmed in the dialog opens the activity for that action type with no group
        // details, so the screen starts in create mode.
        groupDialogUtil?.setOnClickConfirmLister(object :GroupSelectActionDialog.onClickConfirmLister{
            override fun onConfirm(bean: GroupDesBean) {
                toGroupDetailActivity(bean.type,null)
            }
        })
    }

    override fun initListener() {
        tvAddGroup.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_add).setOnClickListener(this)
        // A tap on a row opens that row's group for editing, routed by its stored actionType.
        groupAdapter?.let { adapter ->
            adapter.setOnRvItemClickListener { view, i ->
                toGroupDetailActivity(adapter.getItem(i).actionType,adapter.getItem(i))
            }
        }
        //一键执行
        groupAdapter?.setOnRvViewInItemClickListener({ view, i ->
                vm.executeGroup(groupList[i].id!!)
        },R.id.tv_execute)
    }

    override fun initLiveData() {
        (vm as GroupVM).listData.observe(this, Observer {
            // A null emission is ignored, so the refresh spinner keeps running until a non-null
            // list arrives.
            it?.let {
                // Stops the pull-to-refresh animation for any non-null result, empty or not.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container).finishRefresh()
                // The old entries are cleared before the empty check, so an empty result leaves
                // the list blank behind the empty view.
                groupList.clear()
                if(it.isEmpty()){
                    requireView().findViewById<FrameLayout>(R.id.frame_empty_view).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<FrameLayout>(R.id.frame_empty_view).visibility = View.GONE
                    groupList.addAll(it)
                }
                groupAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // The title-bar add icon and the empty view's create button both open the same action
        // dialog.
        if (view == requireView().findViewById<ImageView>(R.id.image_add) || view == tvAddGroup) {
            groupDialogUtil?.show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Only the group-edit action reloads the list. Other XgEvent actions are ignored here.
        if (event.action == Constant.EVENT_ACTION_FOR_GROUP_EIDT) {
           vm.getGroupList()
        }
    }
    /**
     *切换家庭后，重新更新灯组列表
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        groupList.clear()
        groupAdapter?.notifyDataSetChanged()
        vm.getGroupList()
    }


    /**
     * Types 2 and 4 share GroupSceneControlActivity. Type 0 and any unknown type go to
     * AddOnOffActivity. For example, a row whose actionType is 5 opens DeviceLinkageActivity. A
     * null groupDetails means create, and a non-null value is passed under the "groupDetails"
     * extra for editing.
     */
    private fun toGroupDetailActivity(type:Int, groupDetails: GroupControlBean?) {
        val intent = Intent()
        when (type) {
            0 -> {
                intent.setClass(context as Context, AddOnOffActivity::class.java)
            }
            1 -> {
                intent.setClass(context as Context, GroupAddColorActivity::class.java)
            }
            2 -> {
                intent.setClass(context as Context, GroupSceneControlActivity::class.java)
            }
            3 -> {
                intent.setClass(context as Context, GroupOneExecuteActivity::class.java)
            }
            4->{
                intent.setClass(context as Context, GroupSceneControlActivity::class.java)
            }
            5->{
                intent.setClass(context as Context, DeviceLinkageActivity::class.java)
            }
            else -> {
                intent.setClass(context as Context, AddOnOffActivity::class.java)
            }
        }
        if (groupDetails != null) {
            intent.putExtra("groupDetails", groupDetails)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checks registration first, so unregister is called only when a subscription exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
