/*
 * Shows a detail screen for a light group: a header with the group name, a power switch, a
 * brightness slider and a ViewPager2 whose pages (color and warm) come from the work-mode items
 * the view model reports. initData sets up the listeners and fills the name from the intent. Only
 * when an "id" extra exists does it initialize the view model and build the pages. Mode buttons
 * turn a mode value into a page index through modeOfIndex, which is filled while the pages are
 * built, and the view model can ask for the pager height to be refit to the current page. The
 * settings button opens GroupSettingActivity through a result launcher that can rename the header
 * or close this screen, and onDestroy disconnects a connecting BLE session and releases the view
 * model.
 */
package com.velrivik.devicelib.ui.group

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.velrivik.base.BaseNeedLocationActivity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.NewModeAdapter
import com.velrivik.devicelib.ui.group.fragment.GroupColorModeFragment
import com.velrivik.devicelib.ui.group.fragment.GroupWarmModeFragment
import com.velrivik.devicelib.vm.GroupDetailVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.soldaren.blelib.base.BleManager
import kotlinx.android.synthetic.main.device_activity_device_detail.*
import org.greenrobot.eventbus.EventBus

class GroupRGBCWDetailActivity : BaseNeedLocationActivity<GroupDetailVM>() {
    /**
     * Maps a work-mode value (2 or 4) to its page index, in the order pages are added: with both
     * modes 2→0 and 4→1, with only warm 4→0.
     */
    private val modeOfIndex = mutableMapOf<Int, Int>()
    /**
     * Registered as a field because activity-result launchers must be registered before the
     * activity is started. "deviceName" is checked first, so a result carrying both extras only
     * renames the header.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.let {
                when {
                    it.hasExtra("deviceName") -> {
                        tv_name.text = it.getStringExtra("deviceName")
                    }
                    it.hasExtra("deleteAction") -> {
                        finish()
                    }
                    else -> {}
                }
            }
        }
    }

    override fun getCenterLayoutId() =R.layout.device_activity_device_detail

    override fun getPermissionSuccess(requestCode: Int) {

    }

    override fun initData() {
        initListener()
        intent.getStringExtra("groupName")?.let {
            tv_name.text = it
        }
        // Without an "id" the view model is not initialized and no adapter is set on the pager.
        intent.getStringExtra("id")?.let {
            vm.init(this, it,intent.getStringExtra("abstractId"))
            initTabFragments()
        }
    }

    override fun initUi() {
        hintViewTop()
        // With isRgbw true, setTopBackground ignores powerOn and always applies the drawable
        // background with the dark icon style.
        setTopBackground(isRgbw = true, powerOn = true)
        iv_bt_connected.visibility = View.GONE
        iv_wifi_connected.visibility = View.GONE
        rb_scene_mode.visibility = View.GONE
        rb_music_mode.visibility = View.GONE
        tv_not_open.visibility = View.GONE
        tv_not_open_tips.visibility = View.GONE
    }

    private fun initTabFragments() {
        val fragments = arrayListOf<Fragment>()
        var index = 0
        // Only items with value 2 (color) or 4 (warm) produce pages; a null list leaves fragments
        // empty.
        vm.getComponentByIndex(LightAttributeName.work_mode.typeCmd)?.let { itemList ->
            itemList.firstOrNull { it.value == 2 }?.let {
                modeOfIndex[2] = index
                fragments.add(GroupColorModeFragment())
                rb_color_mode.visibility = View.VISIBLE
                index++
            }
            itemList.firstOrNull { it.value == 4 }?.let {
                modeOfIndex[4] = index
                fragments.add(GroupWarmModeFragment())
                rb_warm_mode.visibility = View.VISIBLE
                index++
            }

            // With a single page there is nothing to switch between, so both mode buttons are
            // hidden again.
            if (fragments.size == 1) {
                rb_warm_mode.visibility = View.GONE
                rb_color_mode.visibility = View.GONE
            }
        }
        val adapter = NewModeAdapter(this@GroupRGBCWDetailActivity, fragments)
        vp_mode.adapter = adapter
        // Keeps every page alive so its view exists for height measuring; two pages give a limit
        // of 2, and the empty case uses 2.
        vp_mode.offscreenPageLimit = if (fragments.size > 0) fragments.size else 2
        // Swiping is off; pages change only through the mode buttons in onClick.
        vp_mode.isUserInputEnabled = false
        vp_mode.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The fragment's view may not be created yet, and measuring needs it.
                if (adapter.fragments.size > position && adapter.fragments[position].view != null) {
                    recalculateViewPageHeight()
                }
            }
        })
        // The color button starts out selected while the pager shows page 0.
        updateCheckMode(2)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun initLiveData() {
        // The view model emits here when a page's content changes size, so the pager is refit to
        // it.
        vm.recalculateViewPageHeightLiveData.observe(this) {
            recalculateViewPageHeight()
        }
    }

    override fun onClick(view: View) {
        when (view) {
            btn_back -> onBackPressed()
            rb_color_mode -> {
                // A missing key falls back to page 0.
                vp_mode.setCurrentItem(modeOfIndex[2] ?: 0, true)
                updateCheckMode(2)
            }
            rb_warm_mode -> {
                vp_mode.setCurrentItem(modeOfIndex[4] ?: 0, true)
                updateCheckMode(4)
            }
            btn_setting -> {
                val intent = Intent(this, GroupSettingActivity::class.java)
                intent.putExtra("groupBean",vm.groupBean)
                launcher.launch(intent)
            }
        }
    }

    private fun initListener() {
        rb_color_mode.setOnClickListener(this)
        rb_warm_mode.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        btn_setting.setOnClickListener(this)
        // Checking isPressed limits the command to user touches, since setting the checked state
        // in code also fires this listener.
        sw_power.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed){
                vm.setLightSwitch(isChecked)
                powerSwitch(isChecked)
            }
        }
        sb_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // The label shows progress plus one, so progress 0 reads "1%" and 49 reads "50%".
                tv_brightness_percent.text = String.format("%d%%",p1+1)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            // Brightness is sent only when the drag ends, not on every progress step.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                p0?.let {
                    // Sends progress plus one, so progress 0 sends 1 and the lowest value sent is
                    // 1.
                    val i = it.progress + 1
                    vm.setBrightnessOnly( if (i == 0)1 else i)
                }
            }


        })
    }

    /**
     * Updates only local views; the command itself is sent by vm.setLightSwitch before this call.
     * Passing through setTopBackground refreshes the switch track, because usingWhiteOrBlackStyle
     * picks it from sw_power.isChecked.
     */
    private fun powerSwitch(isChecked: Boolean) {
        setTopBackground(true, isChecked)
        tv_not_open_tips.visibility = View.GONE
        if (isChecked) {
            sb_brightness.isEnabled = true
            //todo 此处设置亮度为50
            sb_brightness.progress = 50
            tv_brightness_percent.text = String.format("%d%%", sb_brightness.progress)
            tv_not_open.visibility = View.GONE
            tv_not_open.text = getString(R.string.device_shut_off)
            mode_layout.visibility = View.VISIBLE
            vp_mode.visibility = View.VISIBLE
        } else {
            sb_brightness.isEnabled = false
            // Off leaves the slider disabled at zero and hides the mode buttons and pager.
            sb_brightness.progress = 0
            tv_brightness_percent.text = String.format("%d%%", sb_brightness.progress)
            tv_not_open.visibility = View.VISIBLE
            tv_not_open.text = getString(R.string.device_shut_off)
            mode_layout.visibility = View.GONE
            vp_mode.visibility = View.GONE
        }
    }

    /**
     * Sizes the pager to the current page's content height, because the pager does not wrap each
     * page's content on its own.
     */
    private fun recalculateViewPageHeight() {
        val currentFragmentAdapter = vp_mode.adapter as NewModeAdapter
        // Guards the empty case, where currentItem 0 has no fragment.
        if (currentFragmentAdapter.fragments.size > vp_mode.currentItem) {
            currentFragmentAdapter.fragments[vp_mode.currentItem].view?.let { it ->
                // Measure the current page at its width with unbounded height
                it.measure(
                    View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                )
                // Reassigning layoutParams requests a new layout, so it is done only when the
                // height actually differs.
                if (vp_mode.layoutParams.height != it.measuredHeight) {
                    Log.i("ViewPageLog", "recalculateViewPageHeight view.measuredHeight ${it.measuredHeight}")
                    vp_mode.layoutParams = vp_mode.layoutParams.also { params ->
                        params.height = it.measuredHeight
                    }
                } else {
                    Log.i("ViewPageLog", "高度一样不刷新")
                }
            }
        }
    }

    /**
     * Chooses the header background and, through usingWhiteOrBlackStyle, whether icons and text
     * are dark or white.
     */
    private fun setTopBackground(
        isRgbw: Boolean,
        powerOn: Boolean,
        defaultColor: Int = Color.parseColor("#A2A2A2")
    ) {
        if (isRgbw) {
            top_bg.setBackgroundResource(R.drawable.device_color_bg03)
            usingWhiteOrBlackStyle(true)
            return
        }
        // For non-RGBW use: on gives the drawable with white style, off gives a grey fill with
        // dark style.
        if (powerOn) {
            top_bg.setBackgroundResource(R.drawable.device_color_bg03)
            usingWhiteOrBlackStyle(false)
        } else {
            top_bg.setBackgroundColor(ContextCompat.getColor(this,R.color.color_a2a2a2))
            usingWhiteOrBlackStyle(true)
        }
    }

    /**
     * True means dark icons and text for a light background. The switch track follows the current
     * checked state, so call this after the switch changes.
     */
    private fun usingWhiteOrBlackStyle(isUsingBlack: Boolean) {
        if (isUsingBlack) {
            btn_back.setImageResource(R.drawable.selector_back_press_btn)
            btn_setting.setImageResource(R.drawable.lampbelt_setting_dark)
            iv_bt_connected.setImageResource(R.drawable.selector_for_card_device_bt_dark)
            iv_wifi_connected.setImageResource(R.drawable.selector_for_card_device_wifi_dark)
            image.setImageResource(R.drawable.bulb_brightness_icon_dark)
            if (sw_power.isChecked) {
                sw_power.setTrackResource(R.drawable.shape_for_light_switch_track_checked_dark)
            } else {
                sw_power.setTrackResource(R.drawable.shape_for_light_switch_track_normal)
            }
            tv_name.setTextColor(Color.parseColor("#000000"))
            tv_logo.setTextColor(Color.parseColor("#000000"))
            tv_connected.setTextColor(Color.parseColor("#80333333"))
            tv_brightness_percent.setTextColor(Color.parseColor("#80333333"))
            sb_brightness.progressDrawable = ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_style_black)
            sb_brightness.thumb = ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_thumb_black)
        } else {
            btn_back.setImageResource(R.drawable.selector_back_press_btn_white)
            btn_setting.setImageResource(R.drawable.lampbelt_setting_white)
            iv_bt_connected.setImageResource(R.drawable.selector_for_card_device_bt_white)
            iv_wifi_connected.setImageResource(R.drawable.selector_for_card_device_wifi_white)
            image.setImageResource(R.drawable.bulb_brightness_icon_white)
            if (sw_power.isChecked) {
                sw_power.setTrackResource(R.drawable.shape_for_light_switch_track_checked_white)
            } else {
                sw_power.setTrackResource(R.drawable.shape_for_light_switch_track_normal)
            }
            tv_name.setTextColor(Color.parseColor("#ffffff"))
            tv_logo.setTextColor(Color.parseColor("#ffffff"))
            tv_connected.setTextColor(Color.parseColor("#80ffffff"))
            tv_brightness_percent.setTextColor(Color.parseColor("#80ffffff"))
            sb_brightness.progressDrawable = ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_style_white)
            sb_brightness.thumb = ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_thumb_white)
        }
    }

    /**
     * Mode values: 2 color, 4 warm, 3 scene, 1 music. At most one button is selected, and any
     * other value clears all four.
     */
    private fun updateCheckMode(mode: Int) {
        rb_color_mode.isSelected = mode == 2
        rb_warm_mode.isSelected = mode == 4
        rb_scene_mode.isSelected = mode == 3
        rb_music_mode.isSelected = mode == 1
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a connection still in progress is dropped here.
        if (BleManager.instance().isConnecting) {
            BleManager.instance().disconnect()
        }
        EventBus.getDefault().unregister(this)
        vm.release(this)
    }

    /**
     * Clamps a brightness value: negative becomes 1, 0 or anything at or above 100 becomes 100,
     * and others pass through, so -5→1, 0→100, 150→100 and 42→42.
     */
    private fun correctBrightness(top: Int): Int {
        var i = top
        if (i < 0) i = 1
        else if (i == 0 || i >= 100) i = 100
        return i
    }
}
