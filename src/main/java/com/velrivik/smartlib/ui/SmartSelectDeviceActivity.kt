/*
 * Lets the user pick devices room by room and returns the picked list to the caller. The view
 * model's room list gets an "all devices" entry in front, and one FragmentRoomDevice page is built
 * for each entry, with tabs kept in step with the pager. The title bar's second right button
 * toggles select-all on the visible page. Each page's flag lives in isSelectAll, keyed by page
 * position and written both by that button and by the page's own callback. index follows the
 * visible page, and saving sends that page's selected devices back through setResult.
 */
package com.velrivik.smartlib.ui

import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.MyFragmentPagerAdapter
import com.velrivik.smartlib.vm.group.SmartSelectDeviceVM
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamilyRoom

class SmartSelectDeviceActivity : BaseActivity<SmartSelectDeviceVM>() {

    /**
     * Position of the page now shown; set in onPageSelected and read by the select-all button and
     * by save.
     */
    private var index = 0
    private val fragments = ArrayList<Fragment>()
    /**
     * Select-all flag per page position; if a position has no entry, the title button does nothing
     * on that page.
     */
    private val isSelectAll = HashMap<Int, Boolean>()
    private val selectDeviceList = ArrayList<TSDevice>()
    private val filterProductId = ArrayList<String>()

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_smart_select_device
    }

    override fun initData() {
        // Devices the caller had already chosen; the same list is handed to every page when it is
        // built.
        intent.getParcelableArrayListExtra<TSDevice>("deviceList")?.let {
            selectDeviceList.addAll(it)
        }
        filterProductId.add(getString(R.string.gateway_mesh))
        filterProductId.add(getString(R.string.lifebeing_detection_sensor))
        filterProductId.add(getString(R.string.curtain_mesh))
        filterProductId.add(getString(R.string.smart_mini_pad_1))
        // The room list arrives later through getRoomListLiveData, which initLiveData observes.
        vm.getRoomList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_selector_device))
        mTitleBar.setRight2Text(getString(R.string.device_text_for_select_all))
        findViewById<ViewPager>(R.id.vp_content).adapter =
            MyFragmentPagerAdapter(supportFragmentManager, fragments)
        // fragments is still empty at this point, so the room-list observer sets this limit again
        // once the pages exist.
        findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
        mTitleBar.tv_right2?.setPadding(
            0, 0, DensityUtil.dip2px(this, 16f), 0
        )
        mTitleBar.tv_right2?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.theme_color
            )
        )
        mTitleBar.tv_right2?.setOnClickListener {
            if (isSelectAll.containsKey(index)) {
                // A page with no items is left as it is, so neither its flag nor the label
                // changes.
                if ((fragments[index] as FragmentRoomDevice).getListData().isEmpty()) {
                    return@setOnClickListener
                }
                isSelectAll[index]?.let {
                    isSelectAll[index] = !it
                    (fragments[index] as FragmentRoomDevice).selectAll(isSelectAll[index]!!)
                    if (isSelectAll[index]!!) {
                        mTitleBar.setRight2Text(getString(R.string.device_text_for_unselect_all))
                    } else {
                        mTitleBar.setRight2Text(getString(R.string.device_text_for_select_all))
                    }
                }
            }
        }
        // Only the visible page's selection is returned, read from fragments[index].
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val intent = Intent()
            intent.putParcelableArrayListExtra(
                "deviceList",
                (fragments[index] as FragmentRoomDevice).getSelectDevice()
            )
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun initLiveData() {
        // Tapping a tab moves the pager to the matching page.
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(
            object : TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.vp_content)) {}
        )
        vm.getRoomListLiveData.observe(this) {
            val roomList = it?.toMutableList() ?: mutableListOf()
            val roomName = TSFamilyRoom().apply {
                this.roomName = getString(R.string.device_list_all_device)
            }
            // A made-up room sits at position 0, so real room i becomes page i + 1; two rooms from
            // the server give three pages.
            roomList.add(0, roomName)
            fragments.clear()
            // The lambda's index shadows the field, so each callback writes the flag for its own
            // page position rather than for the page now shown.
            roomList.forEachIndexed { index, room ->
                isSelectAll[index] = false
                fragments.add(FragmentRoomDevice.newInstance(room, selectDeviceList, filterProductId).apply {
                    onMapCallback = (object : FragmentRoomDevice.selectMapCallback {
                        override fun mapBack(isAllSelect: Boolean) {
                            isSelectAll[index] = isAllSelect
                            if (isAllSelect) {
                                mTitleBar.setRight2Text(getString(R.string.device_text_for_unselect_all))
                            } else {
                                mTitleBar.setRight2Text(getString(R.string.device_text_for_select_all))
                            }
                        }
                    })
                })
            }
            findViewById<ViewPager>(R.id.vp_content).adapter?.notifyDataSetChanged()
            // Keeps every page attached instead of recreating pages as the user swipes.
            findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must
            // be set after it runs.
            findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.vp_content))
            for (i in 0 until roomList.size) {
                val tab: TabLayout.Tab? = findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)
                if (tab != null) {
                    tab.setCustomView(R.layout.device_tab_item)
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_room_name)?.text =
                        roomList[i].roomName
                }
            }
        }
        findViewById<ViewPager>(R.id.vp_content).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                index = position
                // Brings back the button label that was stored for the page just selected.
                if (!isSelectAll.containsKey(index)) {
                    return
                }
                isSelectAll[index]?.let {
                    if (it) {
                        mTitleBar.setRight2Text(getString(R.string.device_text_for_unselect_all))
                    } else {
                        mTitleBar.setRight2Text(getString(R.string.device_text_for_select_all))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }
}
