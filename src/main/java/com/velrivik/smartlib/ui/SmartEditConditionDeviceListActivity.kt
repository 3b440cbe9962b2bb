/*
 * Lets the user pick a device from room tabs and opens LightSelectActionActivity for it whatever
 * its product, then passes that screen's result back to the caller. initData copies the
 * already-chosen devices and requests rooms. initLiveData rebuilds one page per room when they
 * arrive, and each page reports a tap through onDeviceSelected to toSetAction. No product filter
 * and no type extra are used here.
 */
package com.velrivik.smartlib.ui

import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.MyFragmentActionPagerAdapter
import com.velrivik.smartlib.ui.action.LightSelectActionActivity
import com.velrivik.smartlib.vm.group.SmartSelectDeviceVM
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamilyRoom

import androidx.activity.result.contract.ActivityResultContracts

class SmartEditConditionDeviceListActivity :
    BaseActivity<SmartSelectDeviceVM>(),
    FragmentActionRoomDevice.DeviceSelectedListener {
    private var index = 0
    /**
     * Shared with the pager adapter created in initUi, so the room observer refills this list in
     * place and then notifies the adapter.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val selectDeviceList = ArrayList<TSDevice>()
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_action_select_device
    }

    override fun initData() {
        val list = intent.getParcelableArrayListExtra<TSDevice>("deviceList")
        if (list != null) {
            selectDeviceList.addAll(list)
        }
        vm.getRoomList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_selector_device))
        findViewById<ViewPager>(R.id.vp_content).adapter =
            MyFragmentActionPagerAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
    }

    override fun initLiveData() {
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(
            TabLayout.ViewPagerOnTabSelectedListener(
                findViewById<View>(
                    R.id.vp_content
                ) as ViewPager
            )
        )
        vm.getRoomListLiveData.observe(this) { rooms ->
            val roomList = rooms?.toMutableList() ?: ArrayList()
            val aTSFamilyRoom = TSFamilyRoom()
            aTSFamilyRoom.setRoomName(getString(R.string.device_list_all_device))
            // An all-devices entry is prepended, so N rooms give N+1 pages, with the rooms from
            // tab 1 on. A null room list leaves just this tab.
            roomList.add(0, aTSFamilyRoom)
            fragments.clear()
            for (room in roomList) {
                val fragment =
                    FragmentActionRoomDevice.newInstance(room, selectDeviceList, ArrayList())
                fragment.deviceSelectedListener = this@SmartEditConditionDeviceListActivity
                fragments.add(fragment)
            }
            findViewById<ViewPager>(R.id.vp_content).adapter?.notifyDataSetChanged()
            findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
            // No custom tab views are set afterwards, so the tabs show whatever page titles the
            // adapter supplies.
            findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.vp_content))
        }
        findViewById<ViewPager>(R.id.vp_content).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                index = position
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    /**
     * 设备动作设置完成后返回结果
     */
    private val requestDevice = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The screen closes only when an OK result carries a "cmdBean" DeviceCmdBean. The editor's
        // intent is then forwarded unchanged as this activity's result; otherwise the list stays
        // open.
        if (it.resultCode == RESULT_OK) {
            val data = it.data
            if (data != null) {
                val listData = data.getParcelableArrayListExtra<Parcelable>("effectList")
                Log.i("TAG", "DEVICE NAME=$listData")
                val effectList = data.getParcelableExtra<DeviceCmdBean>("cmdBean")
                if (effectList != null) {
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    override fun onDeviceSelected(device: TSDevice) {
        toSetAction(device)
    }

    /**
     * Every device, whatever its product ID, goes to the same editor under the "device" extra. It
     * is launched through requestDevice so that the result returns here.
     */
    fun toSetAction(tsDevice: TSDevice) {
        val intent = Intent(this, LightSelectActionActivity::class.java)
        intent.putExtra("device", tsDevice)
        requestDevice.launch(intent)
    }
}
