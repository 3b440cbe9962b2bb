/*
 * Shows the control screen for one lighting device passed in the intent as a TSDevice, and keeps
 * it in step with the view model. Attribute updates from RGBICDeviceDetailsVM go through
 * handlerDeviceAttribute into the power switch, brightness bar, selected mode tab, pager page and
 * connection labels. User actions on tabs, the switch and the seek bar go the other way, as
 * view-model commands. The modeOfIndex map, filled by initTabFragments, must exist before a
 * work_mode value can be turned into a pager page. Music mode also starts microphone recording,
 * gated by a BLE connection, the RECORD_AUDIO permission and two time-based throttles.
 */
package com.velrivik.devicelib.ui.spliceLamp

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.velrivik.base.BaseNeedLocationActivity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.NewModeAdapter
import com.velrivik.devicelib.event.UpdateRecordConfig
import com.velrivik.devicelib.ui.DeviceSettingActivity
import com.velrivik.devicelib.ui.rgbiccw.fragment.ICMusicModeFragment
import com.velrivik.devicelib.ui.spliceLamp.fragment.ICSceneModeFragment
import com.velrivik.devicelib.ui.spliceLamp.fragment.ICWarmModeFragment
import com.velrivik.devicelib.ui.spliceLamp.fragment.SpliceColorModeFragment
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * Screen state lives mostly in vm (online, btConnected, mtsDevice and its pointDataMap). The
 * activity reads that state, renders it, and sends commands back through vm.
 */
class SpliceLampActivity : BaseNeedLocationActivity<RGBICDeviceDetailsVM>() {

    /**
     * Starts the settings screen opened from onClick. When that screen returns RESULT_OK, this
     * activity finishes as well; any other result leaves it open.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                finish()
            }
        }

    /**
     * Maps a device work_mode value (WORK_MODE_*) to a pager position and is filled once in
     * initTabFragments. In the three-page layout music (1) maps to 2; in the four-page layout it
     * maps to 3. If the work_mode component was null the map stays empty, and every lookup falls
     * back to its default page.
     */
    private val modeOfIndex = mutableMapOf<Int, Int>()
    

    override fun getCenterLayoutId(): Int {
        return R.layout.device_activity_splice_lamp
    }

    override fun initUi() {
        hintViewTop()
    }

    /**
     * Listeners are wired before any device data is applied. Without a "device" extra the screen
     * finishes at once. A null pointDataMap is replaced with an empty map, so vm.init and the
     * later direct lookups get a map rather than null.
     */
    override fun initData() {
        initListener()
        val device =
            intent.getParcelableExtra<TSDevice>("device")
        device?.let {
            findViewById<TextView>(R.id.tv_name).text = it.deviceName
            if (it.pointDataMap == null) {
                it.pointDataMap = HashMap()
            }
            vm.init(this, it)
            initTabFragments()
            // The switch is enabled only when deviceFields.online equals 1; showDeviceStateUI
            // later sets it again from vm.online and vm.btConnected.
            findViewById<SwitchCompat>(R.id.sw_power).isEnabled = (it.deviceFields?.online == 1)
        } ?: run {
            finish()
        }
    }

    /**
     * The page set depends on the size of the work_mode component. A size of exactly 4 gives
     * color, warm, scene and music pages. Any other size gives three pages and hides the warm tab.
     * With no component there are no pages, and modeOfIndex stays empty.
     */
    private fun initTabFragments() {
        val fragments = arrayListOf<Fragment>()
        val workModeComponent =
            vm.getComponentByIndex(LightAttributeName.work_mode.typeCmd)
        if (workModeComponent != null) {
            if (workModeComponent.size == 4) {
                modeOfIndex[WORK_MODE_COLOR] = 0
                fragments.add(SpliceColorModeFragment())
                modeOfIndex[WORK_MODE_WHITE_LIGHT] = 1
                fragments.add(ICWarmModeFragment())
                modeOfIndex[WORK_MODE_SCENE] = 2
                fragments.add(ICSceneModeFragment())
                modeOfIndex[WORK_MODE_MUSIC] = 3
                fragments.add(ICMusicModeFragment())
            } else {
                modeOfIndex[WORK_MODE_COLOR] = 0
                fragments.add(SpliceColorModeFragment())
                modeOfIndex[WORK_MODE_SCENE] = 1
                fragments.add(ICSceneModeFragment())
                modeOfIndex[WORK_MODE_MUSIC] = 2
                fragments.add(ICMusicModeFragment())
                findViewById<TextView>(R.id.rb_warm_mode).visibility = View.GONE
            }
        }
        val adapter = NewModeAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp_mode).adapter = adapter
        // ViewPager2 rejects a limit below 1, so an empty page list still gets 1. A limit equal to
        // the page count keeps every page created, not only its neighbours.
        findViewById<ViewPager2>(R.id.vp_mode).offscreenPageLimit = fragments.size.coerceAtLeast(1)
        // Swiping is off, so the page changes only through setCurrentItem calls from tab clicks
        // and work_mode updates.
        findViewById<ViewPager2>(R.id.vp_mode).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.vp_mode).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // The pager height is refitted only when the newly selected fragment already has a
            // view. recalculateViewPageHeight measures the page at currentItem.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (adapter.fragments.size > position) {
                    val fragment = adapter.fragments[position]
                    if (fragment.view != null) {
                        recalculateViewPageHeight()
                    }
                }
            }
        })

        // The color tab is highlighted by default until a work_mode attribute selects the device's
        // real mode.
        updateCheckMode(COLOR)
    }

    override fun initLiveData() {
        //获取设备返回的数据
        vm.responseDeviceLiveData.observe(this) {
            it?.let {
                findViewById<TextView>(R.id.tv_name).text = it.deviceName
            }
        }

        //属性变化
        vm.updatedAttributeMap.observe(this) { data ->
            handlerDeviceAttribute(data)
        }
        vm.recalculateViewPageHeightLiveData.observe(this) {
            recalculateViewPageHeight()
        }
        vm.bleConnectLiveData.observe(this) {
            checkLocationPermission()
        }
        vm.stopRecordLiveData.observe(this) {
            vm.stopRecord(this)
        }
        vm.deviceDetailLiveData.observe(this) {
            showDeviceStateUI()
        }

        // Status 1 means BLE connected, 2 means bluetooth disabled and 3 means enabled but not
        // connected, matching what onResume posts. On connect, recording is requested only in
        // music mode with pickup_equipment 1.
        vm.btConnectStatus.observe(this) { status ->
            vm.btConnected =
                BleDeviceManager.instance
                    .isConnectingDevice(vm.mtsDevice?.extAddr)
            // btConnected is re-read from BleDeviceManager on every status change instead of being
            // derived from the posted number, so the icon shows the live connection.
            findViewById<ImageView>(R.id.iv_bt_connected).isSelected = vm.btConnected
            showDeviceStateUI()
            if (status != null) {
                if (status == 1) {
                    vm.mtsDevice?.pointDataMap?.get("work_mode")?.asSignedInt?.let { workMode ->
                        vm.mtsDevice?.pointDataMap?.get("pickup_equipment")?.asSignedInt?.let { pickup ->
                            if (workMode == WORK_MODE_MUSIC && pickup == 1) {
                                vm.requestRecordPermission()
                            }
                        }
                    }

                } else if (status == 2) {
                    // When Bluetooth is disabled and the device is also not online, the header is
                    // drawn in the powered-off state.
                    if (!vm.online) {
                        setTopBackground(
                            multipleColor = false,
                            powerOn = false,
                        )
                    }
                }
            }
        }
        vm.requestRecordPermission.observe(this) {
            checkRecordPermission()
        }
        vm.updateTopBackgroundLiveData.observe(this) {
            it?.let {
                vm.mtsDevice?.pointDataMap?.let { data ->
                    val powerOn = if (vm.online || vm.btConnected==true)
                        data[LightAttributeName.power_onoff.typeTag]?.asBool == true
                    else
                        false
                    setTopBackground(
                        multipleColor = false,
                        powerOn = powerOn,
                        backgroundColor = it,
                    )
                }
            }
        }
    }

    /**
     * Reads the device's stored pointDataMap, because the inner attributes name shadows the
     * parameter. Each call therefore re-renders the full stored state, not only the changed keys.
     */
    private fun handlerDeviceAttribute(attributes: Map<String, TSAttribute>) {
        vm.mtsDevice?.let { device ->
            device.pointDataMap?.let { attributes ->
                var backgroundColor = 0
                // The header colour comes from color_data when present; otherwise it falls back to
                // the grey default.
                attributes[LightAttributeName.color_data.typeTag]?.let {
                    backgroundColor = it.asSignedInt
                } ?: run {
                    backgroundColor = Color.parseColor("#A2A2A2")
                }
                attributes[LightAttributeName.app_music_color.typeTag]?.let {
                    // Stored as lowercase hex padded to six digits, e.g. 0xFF8800 gives "ff8800"
                    // and 0x00FF00 gives "00ff00". Values above 0xFFFFFF, or negative ones,
                    // produce more than six digits.
                    vm.musicModeColor =
                        String.format(
                            Locale.getDefault(),
                            "%06x",
                            it.asSignedInt
                        )
                } ?: run {
                    Color.parseColor("#A2A2A2").toString()
                }
                //色温
                attributes[LightAttributeName.temp_value.typeTag]?.let {
                    var temp = it.asSignedInt
                }
                //拾音
                val pickup: Short =
                    attributes[LightAttributeName.pickup_equipment.typeTag]?.asSignedShort ?: 0
                var powerOn = false
                //开关更新
                attributes[LightAttributeName.power_onoff.typeTag]?.let {
                    // With power on, music mode and pickup 1, a permission check runs, which can
                    // start recording. Every other combination, including power off, stops
                    // recording. The switch is set in code here, so its listener ignores the
                    // change (isPressed is false).
                    powerOn = it.asBool
                    if (powerOn) {
                        if (attributes[LightAttributeName.work_mode.typeTag]?.asSignedInt == WORK_MODE_MUSIC && pickup.toInt() == 1) {
                            checkRecordPermission()
                        } else {
                            vm.stopRecord(this@SpliceLampActivity)
                        }
                    } else {
                        vm.stopRecord(this@SpliceLampActivity)
                    }
                    findViewById<SwitchCompat>(R.id.sw_power).isChecked = it.asBool
                }
                //模式更新
                attributes[LightAttributeName.work_mode.typeTag]?.let {
                    val mode = it.asSignedInt
                    Log.i("SpliceLampActivity", "work_mode=$mode")
                    // Scene and white light draw a multicolour header; color draws the stored
                    // colour. Every other value, music included, takes the else branch and selects
                    // the music tab.
                    when (mode) {
                        WORK_MODE_COLOR -> {
                            setTopBackground(
                                multipleColor = false,
                                powerOn=(vm.online|| vm.btConnected==true) && powerOn,
                                backgroundColor = backgroundColor,
                            )
                            updateCheckMode(COLOR)
                        }
                        WORK_MODE_SCENE -> {
                            setTopBackground(
                                multipleColor = true,
                                powerOn=(vm.online|| vm.btConnected==true) && powerOn,
                            )
                            updateCheckMode(SCENE)
                        }
                        WORK_MODE_WHITE_LIGHT -> {
                            setTopBackground(
                                multipleColor = true,
                                powerOn=(vm.online|| vm.btConnected==true) && powerOn,
                            )
                            updateCheckMode(WHITE)
                        }
                        else -> {
                            setTopBackground(
                                multipleColor = false,
                                powerOn=(vm.online|| vm.btConnected==true) && powerOn,
                                backgroundColor = backgroundColor
                            )
                            updateCheckMode(MUSIC)
                        }
                    }
                    // Jumps without animation; a mode missing from modeOfIndex lands on page 0.
                    findViewById<ViewPager2>(R.id.vp_mode).setCurrentItem(
                        modeOfIndex[mode] ?: 0,
                        false
                    )
                    val pickupState = attributes[LightAttributeName.pickup_equipment.typeTag]?.asSignedInt
                    // Starting the microphone here also needs bluetooth enabled, power on, an
                    // active BLE connection and pickup 1.
                    if (mode.toInt() == WORK_MODE_MUSIC) {
                        if (vm.bluetoothEnable(this)) {
                            if (powerOn && vm.isBleConnecting() && pickupState == 1) {
                                checkRecordPermission()
                            } else {
                                Log.w("MusicLog", "设备关闭或未连接")
                            }
                        } else {
                            vm.musicBleIsEnable(false)
                        }
                    }
                }
                //亮度更新
                attributes[LightAttributeName.brightness.typeTag]?.let {
                    var progress = it.asSignedInt
                    // Device brightness runs 1..100 and the seek bar 0..99. A device value of 50
                    // gives bar 49 and "50%". A value of 0 or anything of 100 and above is shown
                    // as 100, so the bar reads 99. A negative value becomes 1, so the bar reads 0.
                    progress = correctBrightness(progress)
                    vm.brightness = progress
                    findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress = progress - 1
                    findViewById<TextView>(R.id.tv_brightness_percent).text =
                        String.format("%d%%", progress)
                    // The new brightness is also posted to the recording config.
                    if (vm.deviceWorkMode == WORK_MODE_MUSIC) {
                        EventBus.getDefault()
                            .post(UpdateRecordConfig(null, null, null, progress, null))
                    }
                }
                //麦克风灵敏度
                attributes[LightAttributeName.microphone_sensitivity.typeTag]?.let {
                    val progress = it.asSignedInt
                    vm.sensitivity = progress
                }
                //音乐模式
                attributes[LightAttributeName.music_state.typeTag]?.let {
                    val mode = it.asSignedInt
                    vm.musicMode = mode
                }
                attributes[LightAttributeName.auto_color_switch.typeTag]?.let {
                    // Only the value 1 turns auto colour on; any other value, 0 included, turns it
                    // off.
                    vm.isAutoColor = it.asSignedInt == 1
                }
                // Runs last so that power-dependent visibility matches the stored values just
                // applied.
                showDeviceStateUI()
            }
        }
    }

    /**
     * Replays the stored attributes first, then posts a connection status. postValue delivers on
     * the main thread after this method returns, so the btConnectStatus observer sees the state
     * set here. When Bluetooth is on but not connected, the location permission check starts the
     * chain that ends in vm.bleConnect.
     */
    override fun onResume() {
        super.onResume()
        vm.mtsDevice?.let { device ->
            handlerDeviceAttribute(device.pointDataMap)
            if (BleDeviceManager.instance
                    .isConnectingDevice(device.extAddr)
            ) {
                vm.btConnectStatus.postValue(1)
                BleDeviceManager.instance.getDeviceAttribute()
            } else if (!vm.bluetoothEnable(this)) {
                vm.btConnectStatus.postValue(2)
            } else {
                vm.btConnectStatus.postValue(3)
                Log.i("LightLog", "获取定位权限")
                checkLocationPermission()
            }
            recalculateViewPageHeight()
        }
    }

    override fun onClick(v: View) {
        // Each branch looks the view up again and compares it by reference with the clicked view.
        if (v == findViewById<ImageView>(R.id.btn_back)) {
            onBackPressed()
        } else if (v == findViewById<TextView>(R.id.rb_color_mode)) {
            // Leaving music mode stops any running recording before the new mode is sent. The
            // music branch does not stop it.
            if (vm.isRecording) {
                vm.stopRecord(this)
            }
            // The command goes to the device first. The page and tab then change locally, without
            // waiting for the device to echo work_mode.
            vm.setWorkMode(WORK_MODE_COLOR.toInt())
            findViewById<ViewPager2>(R.id.vp_mode).setCurrentItem(
                modeOfIndex[WORK_MODE_COLOR] ?: 0,
                true
            )
            updateCheckMode(COLOR)
        } else if (v == findViewById<TextView>(R.id.rb_warm_mode)) {
            if (vm.isRecording) {
                vm.stopRecord(this)
            }
            vm.setWorkMode(WORK_MODE_WHITE_LIGHT.toInt())
            findViewById<ViewPager2>(R.id.vp_mode).setCurrentItem(
                modeOfIndex[WORK_MODE_WHITE_LIGHT] ?: 1,
                true
            )
            updateCheckMode(WHITE)
        } else if (v == findViewById<TextView>(R.id.rb_scene_mode)) {
            if (vm.isRecording) {
                vm.stopRecord(this)
            }
            vm.setWorkMode(WORK_MODE_SCENE.toInt())
            findViewById<ViewPager2>(R.id.vp_mode).setCurrentItem(
                modeOfIndex[WORK_MODE_SCENE] ?: 0,
                true
            )
            updateCheckMode(SCENE)
        } else if (v == findViewById<TextView>(R.id.rb_music_mode)) {
            vm.setWorkMode(WORK_MODE_MUSIC.toInt())
            findViewById<ViewPager2>(R.id.vp_mode).setCurrentItem(
                modeOfIndex[WORK_MODE_MUSIC] ?: 0,
                true
            )
            updateCheckMode(MUSIC)
        } else if (v == findViewById<ImageView>(R.id.btn_setting)) {
            val intent = Intent(this, DeviceSettingActivity::class.java)
            // Forwards the device id and this screen's own "shared" flag (false when absent). The
            // result comes back to launcher.
            intent.putExtra("deviceId", vm.mtsDevice?.id)
            intent.putExtra(
                "shared",
                this.intent.getBooleanExtra(
                    "shared",
                    false
                )
            )
            launcher.launch(intent)
        }
    }

    /**
     * 根据设备在线与开关状态刷新界面
     */
    private fun showDeviceStateUI() {
        findViewById<ImageView>(R.id.iv_wifi_connected).isSelected = vm.online
        findViewById<TextView>(R.id.tv_connected).isSelected = vm.btConnected
        if (vm.online || vm.btConnected) {

            findViewById<TextView>(R.id.tv_connected).text =
                getString(R.string.device_text_for_status_on_line)
            findViewById<SwitchCompat>(R.id.sw_power).isEnabled = true
            val powerOn =
                vm.mtsDevice?.pointDataMap?.get(LightAttributeName.power_onoff.typeTag)?.asBool == true
            if (powerOn) {
                findViewById<AppCompatSeekBar>(R.id.sb_brightness).isEnabled = true
                findViewById<TextView>(R.id.tv_not_open).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.mode_layout).visibility = View.VISIBLE
                findViewById<ViewPager2>(R.id.vp_mode).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatSeekBar>(R.id.sb_brightness).isEnabled = false
                findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress = 0
                vm.brightness = 0
                // Shows the bar's raw progress, which was just set to 0, so the label reads "0%".
                findViewById<TextView>(R.id.tv_brightness_percent).text = String.format(
                    "%d%%",
                    findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress
                )
                findViewById<TextView>(R.id.tv_not_open).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_not_open).text =
                    getString(R.string.device_shut_off)
                findViewById<ConstraintLayout>(R.id.mode_layout).visibility = View.GONE
                findViewById<ViewPager2>(R.id.vp_mode).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_not_open_tips).visibility = View.GONE
            findViewById<SwitchCompat>(R.id.sw_power).isChecked = powerOn == true
        } else {

            findViewById<TextView>(R.id.tv_connected).text =
                getString(R.string.device_text_for_status_off_line)
            findViewById<SwitchCompat>(R.id.sw_power).isEnabled = false
            findViewById<SwitchCompat>(R.id.sw_power).isChecked = false
            findViewById<AppCompatSeekBar>(R.id.sb_brightness).isEnabled = false
            findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress = 0
            vm.brightness = 0
            findViewById<TextView>(R.id.tv_brightness_percent).text = String.format(
                "%d%%",
                findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress
            )
            findViewById<TextView>(R.id.tv_not_open).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_not_open).text =
                getString(R.string.device_off_line)
            findViewById<TextView>(R.id.tv_not_open_tips).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mode_layout).visibility = View.GONE
            findViewById<ViewPager2>(R.id.vp_mode).visibility = View.GONE
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.rb_color_mode).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_warm_mode).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_scene_mode).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_music_mode).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_setting).setOnClickListener(this)
        // isPressed filters out the isChecked changes made in code by the attribute and state
        // renderers, so only a real user toggle sends a command.
        findViewById<SwitchCompat>(R.id.sw_power).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (vm.deviceWorkMode == WORK_MODE_MUSIC) {
                    if (isChecked) {
                        vm.powerSwitch(isChecked)
                    } else {
                        // In music mode, recording stops before the power-off command is sent.
                        vm.stopRecord(this)
                        vm.powerSwitch(isChecked)
                    }
                } else {
                    vm.powerSwitch(isChecked)
                }
                // Re-renders power state from stored data 2000 ms after the last toggle. Removing
                // the pending message first means rapid toggles produce one refresh, timed from
                // the last one.
                refreshStaHandler.removeMessages(1)
                refreshStaHandler.sendEmptyMessageDelayed(1,2000)
            }
        }

        findViewById<AppCompatSeekBar>(R.id.sb_brightness).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Only the label follows the drag, shown one above the 0-based progress (49 shows
            // "50%"). The command is sent once, when tracking stops.
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                findViewById<TextView>(R.id.tv_brightness_percent).text = String.format(
                    "%d%%",
                    p1 + 1
                )
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                p0?.let {
                    // Converts the 0-based progress into device brightness, e.g. progress 0 sends
                    // 1 and 99 sends 100.
                    setBrightness(if (it.progress + 1 == 0) 1 else it.progress + 1)
                }
            }
        })
    }

    /**
     * Runs on the main looper for message what=1. It does nothing unless a stored power_onoff
     * exists, and then passes through handlerDeviceAttribute.
     */
    private val refreshStaHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            vm.mtsDevice?.let {
                it.pointDataMap[LightAttributeName.power_onoff.typeTag]?.let { attribute ->
                    val attributes = java.util.HashMap<String, TSAttribute>()
                    attributes[LightAttributeName.power_onoff.typeTag] = attribute
                    handlerDeviceAttribute(attributes)
                }
            }
        }
    }

    /**
     * The value is saved under the shared key whenever a device exists. It is sent only when the
     * stored work_mode is one of the four known modes; a missing or unknown mode sends nothing.
     */
    fun setBrightness(progress: Int) {
        vm.mtsDevice?.let { device ->
            //记录亮度
            vm.deviceSPHelper.put("com.velrivik.bridedex.app.SP_KET_FOR_MUSIC_BRIGHTNESS", progress)
            device.pointDataMap[LightAttributeName.work_mode.typeTag]?.let { attribute ->
                when (attribute.asSignedInt) {
                    WORK_MODE_MUSIC -> {
                        vm.setBrightnessOnly(progress)
                        // In music mode the recording config also receives the new brightness.
                        EventBus.getDefault().post(UpdateRecordConfig(null, null, null, progress, null))
                    }
                    WORK_MODE_WHITE_LIGHT, WORK_MODE_SCENE, WORK_MODE_COLOR -> {
                        vm.setBrightnessOnly(progress)
                    }
                }
            }
        }
    }

    /**
     * Measures the current page at its own exact width with an unspecified height, which gives its
     * natural content height. The pager's layout height is changed only when it differs from that
     * height. The cast assumes initTabFragments has already installed a NewModeAdapter.
     */
    internal fun recalculateViewPageHeight() {
        val adapter: NewModeAdapter = findViewById<ViewPager2>(R.id.vp_mode).adapter as NewModeAdapter
        if (adapter.fragments.size > findViewById<ViewPager2>(R.id.vp_mode).currentItem) {
            val view = adapter.fragments[findViewById<ViewPager2>(R.id.vp_mode).currentItem].view
            if (view != null) {
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                Log.i(
                    "ViewPageLog", "recalculateViewPageHeight vp_mode.layoutParams.height" +
                            findViewById<ViewPager2>(R.id.vp_mode).layoutParams.height + "view.measuredHeight " + view.measuredHeight
                )
                if (findViewById<ViewPager2>(R.id.vp_mode).layoutParams.height != view.measuredHeight)
                {
                    Log.i("ViewPageLog", "recalculateViewPageHeight view.measuredHeight " + view.measuredHeight)
                    findViewById<ViewPager2>(R.id.vp_mode).layoutParams = findViewById<ViewPager2>(R.id.vp_mode).layoutParams?.apply {
                        height = view.measuredHeight
                    }
                }
                else {
                    Log.i("ViewPageLog", "高度一样不刷新")
                }
            }
        }
    }

    /**
     * Time of the last recording attempt that passed the 100 ms guard, in milliseconds.
     */
    private var lastStartRecord: Long = 0
    
    /**
     * Calls made within 100 ms of the previous accepted one are dropped. The timestamp is updated
     * before the BLE check, so a rejected attempt still blocks the next 100 ms. Without a BLE
     * connection the view model is told Bluetooth is unavailable and recording does not start.
     */
    private fun startRecorde() {
        Log.i("MusicLog", "startRecorde")
        val time = System.currentTimeMillis()
        if (time - lastStartRecord <= 100) {
            return
        }
        lastStartRecord = System.currentTimeMillis()
        if (!BleDeviceManager.instance
                .isConnectingDevice(vm.mtsDevice?.extAddr)
        ) {
            Log.i("brightnessLog", "没有连接蓝牙")
            vm.musicBleIsEnable(false)
            return
        }
        vm.startRecord(this)
    }

    /**
     * Request code that routes the RECORD_AUDIO result in getPermissionSuccess and
     * getPermissionFailure.
     */
    private val PERMISSION_REQUEST_CODE_RECORD = 0x16

    override fun getPermissionSuccess(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_BLUTOOTH) {
            vm.bleConnect()
        } else if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
            // From Android 12 (API 31) on, a granted location permission leads to a Bluetooth
            // permission request, and connection waits for that grant. Earlier versions connect
            // right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkBluetoothPermission()
            } else {
                vm.bleConnect()
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_RECORD) {
            // The view model hears of the grant before recording starts, and the cached flag is
            // set for the 10 s path in checkRecordPermission.
            vm.musicRecordPermissionChange(true)
            startRecorde()
            vm.hasRecordPermission = true
        }
    }

    override fun getPermissionFailure(requestCode: Int) {
        super.getPermissionFailure(requestCode)
        // Only the record result is handled here beyond the base class, by clearing the cached
        // flag and reporting the denial.
        if (requestCode == PERMISSION_REQUEST_CODE_RECORD) {
            vm.hasRecordPermission = false
            vm.musicRecordPermissionChange(false)
        }
    }

    /**
     * Time of the last real RECORD_AUDIO request, used for the 10 s window.
     */
    private var lastCheckRecordPermissionTime: Long = 0;
    /**
     * 检查录音权限
     */
    private fun checkRecordPermission() {
        if (!vm.isBleConnecting()){
            return
        }
        val time = System.currentTimeMillis()
        if (time - lastCheckRecordPermissionTime < 10000) {
            vm.musicRecordPermissionChange(vm.hasRecordPermission)
            if (vm.hasRecordPermission) {
                startRecorde()
            } else {
                Log.i("RecordPermissionLog", "10秒内连续获取，不处理")
            }
            return
        }
        lastCheckRecordPermissionTime = System.currentTimeMillis()
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_RECORD,
            getRequestPermissionCallBack(),
            Manifest.permission.RECORD_AUDIO
        );
    }

    /**
     * Selects exactly one tab when mode is COLOR, WHITE, SCENE or MUSIC; any other value clears
     * all four.
     */
    private fun updateCheckMode(mode: Int) {
        findViewById<TextView>(R.id.rb_color_mode).isSelected = (mode == COLOR)
        findViewById<TextView>(R.id.rb_warm_mode).isSelected = (mode == WHITE)
        findViewById<TextView>(R.id.rb_scene_mode).isSelected = (mode == SCENE)
        findViewById<TextView>(R.id.rb_music_mode).isSelected = (mode == MUSIC)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A BLE connection that is still being set up or is active is dropped when the screen
        // closes.
        if (BleManager.instance().isConnecting) {
            BleManager.instance().disconnect()
        }
        EventBus.getDefault().unregister(this)
        // Drops a pending power refresh so the handler does not render into a destroyed activity.
        refreshStaHandler.removeMessages(1)
        vm.stopRecord(this)
        vm.release(this)
    }

    /**
     * 纠正不正确的亮度值
     */
    private fun correctBrightness(progress: Int): Int {
        return when {
            progress < 0 -> 1
            progress == 0 || progress >= 100 -> 100
            else -> progress
        }
    }

    private fun setTopBackground(
        multipleColor: Boolean,
        powerOn: Boolean, backgroundColor: Int = Color.parseColor("#A2A2A2")
    ) {
    }


    /**
     * work_mode values as compared with pointDataMap and sent through vm.setWorkMode: music 1,
     * color 2, scene 3, white light 4.
     */
    companion object{
        private const val WORK_MODE_COLOR : Int = 2
        private const val WORK_MODE_SCENE : Int = 3
        private const val WORK_MODE_MUSIC : Int=  1
        private const val WORK_MODE_WHITE_LIGHT : Int= 4
    }
    /**
     * Tab ids used only by updateCheckMode. They are numbered apart from the work modes, e.g.
     * music is work mode 1 but tab 4, so the two must not be mixed.
     */
    private val COLOR = 1
    private val WHITE = 2
    private val SCENE = 3
    private val MUSIC = 4

}
