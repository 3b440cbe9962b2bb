/*
 * Lists the current family's rooms, which FragmentFamilyRoomVM loads page by page into listData
 * for RoomListAdapter. Pull-to-refresh is turned off. Instead, reloads come over EventBus: a
 * device or room list change, or a family switch, resets to page 1 and asks the VM to load again.
 * The add-room text and the list footer both open the add-room screen for vm.getFamily(), and
 * tapping a room icon opens that room's device list.
 */
package com.velrivik.devicelist.ui.device

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.adapter.RoomListAdapter
import com.velrivik.devicelist.vm.device.FragmentFamilyRoomVM
import com.velrivik.bridedex.devicelist.R
import com.bridedex.home.entity.TSFamilyRoom

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentFamilyRoom : BaseListFragment<FragmentFamilyRoomVM, TSFamilyRoom>() {

    override fun getListAdapter(): BaseRvAdapter<*> {
        return RoomListAdapter(context as Context, listData)
    }

    override fun initUi() {
        super.initUi()
        // EventBus throws if the same subscriber registers twice, so registration is checked first
        // in case initUi runs again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        showTitleBar(false)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        setCanRefresh(false)
        // Every item gets the dp16 dimension as its left, right and bottom offset, with no top
        // offset. Spacing between rows therefore comes only from the bottom offset.
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp16)
            }
        })
        addEmptyView(R.layout.device_list_room_empty_view)
    }

    override fun initListener() {
        super.initListener()
        // view!! requires the fragment's view to exist when initListener runs.
        view!!.findViewById<TextView>(R.id.text_add_room).apply {
            setOnClickListener(this@FragmentFamilyRoom)
        }
        // Only clicks on the two ids listed at the end are delivered. position indexes listData,
        // which is shared with the adapter.
        listAdapter.setOnRvViewInItemClickListener({ v, position ->
            when (v.id) {
                R.id.layout_footer_add_room -> {
                    RouterRuler.getInstance().startNewAddRoomActivity(activity, vm.getFamily())
                }
                R.id.image_icon -> {
                    RouterRuler.getInstance().startRoomDeviceListActivity(context, listData[position])
                }
            }
        }, R.id.layout_footer_add_room, R.id.image_icon)
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v?.id == R.id.text_add_room) {
            RouterRuler.getInstance().startNewAddRoomActivity(activity, vm.getFamily())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        val action = event.action
        // Either of these actions reloads from page 1; all other actions are ignored.
        if (action == "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE" || action == "com.velrivik.bridedex.base.TAG_FOR_ROOM_LIST_CHANGE") {
            pageIndex = 1
            vm.loadListData(pageIndex)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        listData.clear()
        listAdapter.notifyDataSetChanged()
        pageIndex = 1
        vm.loadListData(pageIndex)
        // Adding rooms is offered only for userType 0 or 3. For example, userType 1 hides the
        // text.
        view!!.findViewById<TextView>(R.id.text_add_room).visibility =
            if (vm.getFamily().userType == 0 || vm.getFamily().userType == 3) View.VISIBLE
            else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registered, matching the check in initUi.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
