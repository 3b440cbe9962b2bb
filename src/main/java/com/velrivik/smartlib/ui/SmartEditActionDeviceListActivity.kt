/*
 * Lets the user pick a device from room tabs, opens a settings screen chosen by the device's
 * product ID and by type, and hands that screen's result back to its own caller. initData reads
 * the already-chosen devices and the "type" extra, builds the product-ID filter and requests
 * rooms. The room observer in initLiveData then fills the fragments list that the pager adapter
 * was built on. A tap on any room page reaches toSetAction through onDeviceSelected, and
 * requestDevice closes this screen once the editor returns a command bean.
 */
package com.velrivik.smartlib.ui

import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.base.constant.Constant
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.MyFragmentActionPagerAdapter
import com.velrivik.smartlib.ui.action.CenterControlActionActivity
import com.velrivik.smartlib.ui.action.CurtainActionActivity
import com.velrivik.smartlib.ui.action.LightSelectActionActivity
import com.velrivik.smartlib.ui.action.LightSelectConditionActivity
import com.velrivik.smartlib.ui.action.SensorConditionActivity
import com.velrivik.smartlib.vm.group.SmartSelectDeviceVM
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamilyRoom

import androidx.activity.result.contract.ActivityResultContracts

class SmartEditActionDeviceListActivity :
    BaseActivity<SmartSelectDeviceVM>(),
    FragmentActionRoomDevice.DeviceSelectedListener {
    private var index = 0
    /**
     * Taken from the "type" extra and defaults to 0. A value of 0 adds a second filtered product
     * ID and sends unmatched devices to LightSelectActionActivity; any other value sends them to
     * LightSelectConditionActivity.
     */
    private var type = 0
    /**
     * Cleared and refilled in place, because the pager adapter was built with this same list
     * object in initUi.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val selectDeviceList = ArrayList<TSDevice>()
    private val filterProductId = ArrayList<String>()
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_action_select_device
    }

    override fun initData() {
        val list = intent.getParcelableArrayListExtra<TSDevice>("deviceList")
        if (list != null) {
            selectDeviceList.addAll(list)
        }
        type = intent.getIntExtra("type", 0)
        // The first ID is always added. The second is added only when type is 0, and it is the
        // same ID that toSetAction routes to SensorConditionActivity.
        filterProductId.add("c905fbb995a04ffe9055c2471b7932be")
        if (type == 0) {
            filterProductId.add("2d4838b03aa34127a4c1da810bc8b341")
        }
        vm.getRoomList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_selector_device))
        findViewById<ViewPager>(R.id.vp_content).adapter =
            MyFragmentActionPagerAdapter(supportFragmentManager, fragments)
        // fragments is normally still empty at this point, so the room observer sets this limit
        // again once the pages exist.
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
            // The all-devices entry goes first, so three rooms give four pages with the rooms at
            // tabs 1 to 3. A null room list leaves only this tab.
            roomList.add(0, aTSFamilyRoom)
            fragments.clear()
            for (room in roomList) {
                val fragment =
                    FragmentActionRoomDevice.newInstance(room, selectDeviceList, filterProductId)
                fragment.deviceSelectedListener = this@SmartEditActionDeviceListActivity
                fragments.add(fragment)
            }
            findViewById<ViewPager>(R.id.vp_content).adapter?.notifyDataSetChanged()
            // Setting the limit to the page count keeps every room fragment alive once it has been
            // created, so switching tabs does not rebuild them.
            findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
            // setupWithViewPager recreates the tabs from the adapter, so the custom tab views are
            // applied only after this call; any set before it would be discarded.
            findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.vp_content))
            for (i in roomList.indices) {
                findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)?.let { tabAt ->
                    tabAt.setCustomView(R.layout.device_tab_item)
                    tabAt.customView?.findViewById<TextView?>(R.id.tv_tab_room_name)?.text =
                        roomList[i].getRoomName()
                }
            }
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

    private fun toSetAction(tsDevice: TSDevice) {
        // Routes by product ID. For example, with type 1, a device whose ID matches none of the
        // three cases opens LightSelectConditionActivity. Each editor gets the device under the
        // "device" extra and is launched through requestDevice so that its result comes back here.
        when (tsDevice.getProductId()) {
            Constant.SMART_MINI_PAD_PRODUCT_ID -> {
                val intent = Intent(this, CenterControlActionActivity::class.java)
                intent.putExtra("device", tsDevice)
                requestDevice.launch(intent)
            }
            "126bdbe1e5d743ca9bc6f76e64f53603" -> {
                val intent = Intent(this, CurtainActionActivity::class.java)
                intent.putExtra("device", tsDevice)
                requestDevice.launch(intent)
            }
            "2d4838b03aa34127a4c1da810bc8b341" -> {
                val intent = Intent(this, SensorConditionActivity::class.java)
                intent.putExtra("device", tsDevice)
                requestDevice.launch(intent)
            }
            else -> {
                if (type == 0) {
                    val intent = Intent(this, LightSelectActionActivity::class.java)
                    intent.putExtra("device", tsDevice)
                    requestDevice.launch(intent)
                } else {
                    val intent = Intent(this, LightSelectConditionActivity::class.java)
                    intent.putExtra("device", tsDevice)
                    requestDevice.launch(intent)
                }
            }
        }
    }

    /**
     * 设备动作设置完成后返回结果
     */
    private val requestDevice = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only an OK result whose data holds a "cmdBean" DeviceCmdBean ends this screen, and the
        // editor's intent is then forwarded unchanged. A cancel, or a result without that extra,
        // leaves the device list open for another choice.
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

    /**
     * Called by each room fragment, which is given this activity as its deviceSelectedListener
     * when it is created.
     */
    override fun onDeviceSelected(device: TSDevice) {
        toSetAction(device)
    }

}
