/*
 * Shows the user's groups as a list or a two-column grid, and opens a group's detail screen once
 * that group's component data has loaded. A row tap stores the tapped GroupBean in tempGroupBean
 * and asks the view model for its component. The deviceComponentLV observer then reads
 * tempGroupBean to launch the detail screen, so these two steps share that field. The layout comes
 * from SPHelper.getGridLayout and is applied again, along with the adapter's isGrid flag, when a
 * layout-change event arrives. The fragment registers with EventBus in initUi, unregisters in
 * onDestroy, and reloads the list on family and group-list events.
 */
package com.velrivik.devicelist.ui.group

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.xrecycler.XRecyclerView
import com.velrivik.devicelist.adapter.SameTypeGroupAdapter
import com.velrivik.devicelist.vm.group.SameTypeGroupVM
import com.velrivik.bridedex.devicelist.R
import com.velrivik.tsmartlightlib.entity.GroupBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentSameTypeGroup : BaseListFragment<SameTypeGroupVM, GroupBean>() {

    /**
     * Group picked by the last row tap; it stays null until a tap, and the observer in initData
     * skips navigation while it is null.
     */
    private var tempGroupBean: GroupBean? = null

    override fun initData() {
        // Navigates only when both the emitted value and tempGroupBean are non-null; the emitted
        // value is not passed on, only the group's abstractId, name and id.
        vm.deviceComponentLV.observe(this) {
            if (it != null && tempGroupBean != null) {
                RouterRuler.getInstance().startGroupRGBCWDetailActivity(context,
                        tempGroupBean?.abstractId,
                        tempGroupBean?.groupName,
                        tempGroupBean?.id)
            }
        }
    }

    override fun getListAdapter(): BaseRvAdapter<GroupBean> {
        // The grid flag is read once here; later layout changes reach the adapter through isGrid
        // in onEvent.
        return SameTypeGroupAdapter(requireContext(), listData, SPHelper.getGridLayout())
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        xrvListContentContainer.setBackgroundColor(Color.parseColor("#f5f5f5"))
        setLayoutManager(xrvListContentContainer)

        // The empty view shows an add-group button, whose click opens GroupableDevicesActivity
        // through onClick.
        addEmptyView(R.layout.device_list_device_empty_view)
        requireView().findViewById<TextView>(R.id.text_add_device).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.text_empty_data).text =
                getString(R.string.device_list_no_group)
        requireView().findViewById<TextView>(R.id.text_add_device).text =
                getString(R.string.device_list_add_group)
    }

    private val mItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect,
                                    view: View,
                                    parent: RecyclerView,
                                    state: RecyclerView.State) {
            // Parity is taken on the position counted with headers so that the same grid column
            // gets the left inset; e.g. with one header, adapter position 1 gives 2, which is
            // even, so that item gets dp8 on the left. Every item gets dp8 on the right and
            // bottom.
            if ((parent.getChildAdapterPosition(view) + xrvListContentContainer.headerCount) % 2 == 0) {
                outRect.left =
                        resources.getDimensionPixelOffset(R.dimen.dp8)
            }
            outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp8)
            outRect.right = resources.getDimensionPixelOffset(R.dimen.dp8)
        }
    }

    private fun setLayoutManager(view: XRecyclerView) {
        if (SPHelper.getGridLayout()) {
            view.layoutManager = GridLayoutManager(context,2)
            // The spacing decoration applies only in grid mode and is removed when switching to a
            // linear list.
            view.addItemDecoration(mItemDecoration)
        }else {
            view.layoutManager = LinearLayoutManager(context)
            view.removeItemDecoration(mItemDecoration)
        }
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.text_add_device).setOnClickListener(this)
        listAdapter.setOnRvItemClickListener { _, position ->
            // View types 1 and 3 lead to the list of groupable devices instead of a group
            if ((listAdapter as SameTypeGroupAdapter).getItemViewType(position) != 1 &&
                    (listAdapter as SameTypeGroupAdapter).getItemViewType(position) != 3
            ) {
                // Saved before the request so the deviceComponentLV observer knows which group to
                // open; an empty abstractId is sent if the group has none.
                tempGroupBean = listAdapter.getItem(position) as GroupBean
                vm.getDeviceComponent(tempGroupBean?.abstractId ?: "")
            }else {
                startActivity(Intent(requireContext(),GroupableDevicesActivity::class.java))
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view?.id) {
            R.id.text_add_device -> {
                startActivity(Intent(requireContext(),GroupableDevicesActivity::class.java))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @Suppress("UNUSED_PARAMETER")
    fun onFamilyChange(familyEvent: FamilyEvent) {
        // The old family's rows are cleared and the adapter is told before refreshList reloads, so
        // they are not shown during the reload.
        listData.clear()
        listAdapter.notifyDataSetChanged()
        refreshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: XgEvent) {
        when (message.action) {
            "com.velrivik.bridedex.base.TAG_FOR_GROUP_LIST_CHANGE" -> refreshList()
            "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_LAYOUT_CHANGE" -> {
                // Reapplies the layout manager and decoration, then notifies the adapter so every
                // row is rebound for the new mode.
                setLayoutManager(xrvListContentContainer)
                (listAdapter as? SameTypeGroupAdapter)?.apply {
                    isGrid = SPHelper.getGridLayout()
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
        // Pairs with the registration in initUi so the bus drops its reference to this fragment
        // once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
