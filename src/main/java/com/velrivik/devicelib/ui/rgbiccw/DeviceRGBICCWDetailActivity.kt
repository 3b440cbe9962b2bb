/*
 * Shows the control screen for one light, driven by the device attribute map that the view model
 * holds. initData reads the device from the intent, initializes the view model and builds three or
 * four mode pages. LiveData observers and onResume feed that attribute map into
 * handlerDeviceAttribute, which updates the power switch, the selected mode tab, the visible page,
 * the top background, the brightness and the recording state. Mode buttons, the power switch and
 * the brightness slider send commands through the view model. Permissions are chained: location
 * first, then Bluetooth on API 31 and above, then vm.bleConnect(). Recording starts only after the
 * record-audio check, which is throttled.
 */
package com.velrivik.devicelib.ui.rgbiccw

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.velrivik.base.BaseNeedLocationActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.NewModeAdapter
import com.velrivik.devicelib.event.UpdateRecordConfig
import com.velrivik.devicelib.ui.DeviceSettingActivity
import com.velrivik.devicelib.ui.rgbiccw.fragment.ICColorModeFragment
import com.velrivik.devicelib.ui.rgbiccw.fragment.ICMusicModeFragment
import com.velrivik.devicelib.ui.rgbiccw.fragment.ICSceneModeFragment
import com.velrivik.devicelib.ui.rgbiccw.fragment.ICWarmModeFragment
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import kotlinx.android.synthetic.main.device_rgbic_activity_device_detail.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap
import java.util.Locale

/**
 * RGBICCW灯设备详情页
 */
class DeviceRGBICCWDetailActivity : BaseNeedLocationActivity<RGBICDeviceDetailsVM>() {
    /**
     * The request code passed with RECORD_AUDIO, so getPermissionSuccess and getPermissionFailure
     * can tell audio results apart from the location and Bluetooth codes they also handle.
     */
    companion object {
        /**
         * 录音权限
         */
        private const val PERMISSION_REQUEST_CODE_RECORD = 22
    }

    /**
     * Maps a device work-mode number (1 music, 2 color, 3 scene, 4 white) to a ViewPager page
     * index. It is filled only by initTabFragments, so when the component list is null it stays
     * empty and callers fall back through their ?: defaults. Example: with four components, white
     * mode 4 maps to page 1; with three components, key 4 is absent.
     */
    private val modeOfIndex = mutableMapOf<Int, Int>()

    /**
     * Registered as a field initializer, so it exists before the activity starts. Any RESULT_OK
     * returned by the settings screen also finishes this detail screen.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.device_rgbic_activity_device_detail
    }

    override fun initUi() {
        hintViewTop()
        // Starts the header in the same gray that setTopBackground uses for the unpowered state,
        // before any attribute has arrived.
        findViewById<View>(R.id.top_bg).setBackgroundColor(Color.parseColor("#A2A2A2"))
        // permissionEntity is lateinit and is first assigned here. getPermissionFailure shows it,
        // so that call would throw if it ran before this one.
        initDialog()
    }

    override fun initData() {
        initListener()
        val device = intent.getParcelableExtra<TSDevice>("device")
        if (device != null) {
            tv_name.text = device.deviceName
            // Replaces a null map with an empty one, so that later direct lookups such as
            // device.pointDataMap[...] in setBrightness have a map to read.
            if (device.pointDataMap == null) {
                device.pointDataMap = HashMap()
            }
            // vm.init must run before initTabFragments, because the page layout comes from the
            // view model's component list.
            vm.init(this, device)
            initTabFragments()
            // The switch is enabled only when deviceFields.online equals 1, so a null deviceFields
            // leaves it disabled. showDeviceStateUI later sets it again from vm.online and the
            // Bluetooth state.
            sw_power.isEnabled = device.deviceFields?.online == 1
        }
        // finish() only schedules the close, so the code below still runs; its block is guarded by
        // vm.mtsDevice being non-null.
        if (device == null) {
            //找不到设备
            finish()
        }
        /**
         * 如果是户外灯，修改彩光模式的文字
         */
        vm.mtsDevice?.let {
            // productId is compared with two string resources, and a match on either gives the
            // color-mode button its alternate label.
            if (it.productId == getString(R.string.permanent_outdoor_lights) || it.productId == getString(
                    R.string.smart_floor_lamp2
                )
            ) {
                rb_color_mode.text = getString(R.string.device_mode_color_2)
            } else {
                rb_color_mode.text = getString(R.string.device_mode_color)
            }
        }
    }

    /**
     * 初始化Tabs切换的fragments
     */
    private fun initTabFragments() {
        val fragments = mutableListOf<Fragment>()
        // The number of work_mode components picks the layout. Exactly 4 gives four pages
        // including white light; any other count gives three pages and hides the white button;
        // null gives no pages and an empty adapter.
        val componentSize = vm.getComponentByIndex(LightAttributeName.work_mode.typeCmd)
        if (componentSize != null) {
            val size = componentSize.size
            // Worked example for size 4: modeOfIndex becomes {2→0, 4→1, 3→2, 1→3}. A device
            // reporting work_mode 3 then lands on page 2, the scene fragment.
            if (size == 4) {
                //页面顺序(色彩 白光 情景 音乐)
                modeOfIndex[2/*色彩模式*/] = 0
                fragments.add(ICColorModeFragment())//色彩模式
                modeOfIndex[4/*白光模式*/] = 1
                fragments.add(ICWarmModeFragment())//白光模式
                modeOfIndex[3/*情景模式*/] = 2
                fragments.add(ICSceneModeFragment())//情景模式
                modeOfIndex[1/*音乐模式*/] = 3
                fragments.add(ICMusicModeFragment())//音乐模式
            } else {
                //页面顺序(色彩 情景 音乐)
                modeOfIndex[2/*色彩模式*/] = 0
                fragments.add(ICColorModeFragment())//色彩模式
                modeOfIndex[3/*情景模式*/] = 1
                fragments.add(ICSceneModeFragment())//情景模式
                modeOfIndex[1/*音乐模式*/] = 2
                fragments.add(ICMusicModeFragment())//音乐模式
                //没有白光模式
                rb_warm_mode.visibility = View.GONE
            }
        }
        val adapter = NewModeAdapter(this, fragments)
        vp_mode.adapter = adapter

        // Keeping every page alive lets recalculateViewPageHeight find the current fragment's
        // view. An empty list falls back to 1, because ViewPager2 rejects limits below 1 other
        // than its default value.
        vp_mode.offscreenPageLimit = if (fragments.size > 0) fragments.size else 1
        //禁止vp_mode滑动
        vp_mode.isUserInputEnabled = false
        // After each page switch the pager height is recomputed, but only once that page's
        // fragment view exists. Otherwise there would be nothing to measure.
        vp_mode.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (adapter.fragments.size > position && adapter.fragments[position].view != null) {
                    recalculateViewPageHeight()
                }
            }
        })
        //默认选中彩光模式
        updateCheckMode(1)
    }

    /**
     * Time of the last real RECORD_AUDIO request; checkRecordPermission uses it for a 10-second
     * throttle.
     */
    private var lastCheckRecordPermissionTime: Long = 0
    /**
     * Time of the last accepted start in startRecorde; it gives a 100 ms debounce.
     */
    private var lastStartRecord: Long = 0
    /**
     * Builds the content of the dialog shown when audio permission is refused. The right button
     * dismisses it and opens this app's system details page so the user can grant the permission
     * there.
     */
    fun initDialog() {
        permissionEntity = DialogCommonEntity()
        permissionEntity.title = getString(R.string.device_audio_permission_title)
        permissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        permissionEntity.msg = getString(R.string.device_audio_permission_msg)
        permissionEntity.msgGravity = Gravity.CENTER
        permissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        permissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        permissionEntity.leftTextColorRes = R.color.color_text_hint
        permissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionEntity.rightTextColorRes = R.color.theme_color
        permissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        permissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            starAppSetting(this)
        }
    }

    override fun initLiveData() {
        vm.responseDeviceLiveData.observe(this) {
            if (it != null) {
                tv_name.text = it.deviceName
            }
        }
        // Every attribute update re-runs handlerDeviceAttribute, which reads its values from
        // vm.mtsDevice.pointDataMap.
        vm.updatedAttributeMap.observe(this) {
            handlerDeviceAttribute(it)
        }
        vm.recalculateViewPageHeightLiveData.observe(this) {
            recalculateViewPageHeight()
        }

        //ble连接成功的回调
        vm.bleConnectLiveData.observe(this) {
            // Each BLE connection callback re-enters the location-permission path; once granted,
            // getPermissionSuccess calls vm.bleConnect().
            checkLocationPermission()
        }

        vm.stopRecordLiveData.observe(this) {
            vm.stopRecord(this)
        }
        vm.deviceDetailLiveData.observe(this) {
            showDeviceStateUI()
        }
        vm.deviceOnlineLiveData.observe(this) {
            if (it != null) {
                // Stores the online flag before redrawing, because showDeviceStateUI reads
                // vm.online.
                vm.online = it
                showDeviceStateUI()
            }
        }
        vm.btConnectStatus.observe(this) {
            // 蓝牙连接状态 1:已连接 2:蓝牙未打开 3:蓝牙已打开但未连接
            vm.btConnected = (BleDeviceManager.instance
                .isConnectingDevice(vm.mtsDevice?.extAddr))
            iv_bt_connected.isSelected = vm.btConnected
            showDeviceStateUI()
            when (it) {
                // Status 1 (connected): when the stored work_mode is 1 (music) and
                // pickup_equipment is 1, the view model is asked for record permission. That
                // request returns through requestRecordPermission to checkRecordPermission.
                1 -> {
                    if (vm.mtsDevice != null) {
                        val workMode =
                            vm.mtsDevice?.pointDataMap?.get("work_mode")?.asSignedInt
                        val pickupState =
                            vm.mtsDevice?.pointDataMap?.get("pickup_equipment")?.asSignedInt
                        if (workMode != null && pickupState != null &&
                            Integer.parseInt("$workMode") == 1 && pickupState == 1
                        ) {
                            vm.requestRecordPermission()
                        }
                    }
                }
                2 -> {
                    // Bluetooth off and not online either: the header turns gray with the light
                    // styling.
                    if (!vm.online) {
                        setTopBackground(false, false)
                    }
                }
            }
        }

        //申请录音权限
        vm.requestRecordPermission.observe(this) {
            checkRecordPermission()
        }

        vm.updateTopBackgroundLiveData.observe(this) {
            if (it != null) {
                val color = it
                if (vm.mtsDevice != null) {
                    vm.mtsDevice?.pointDataMap?.let { map ->
                        val powerSwitchOn = if (vm.online || vm.btConnected) {
                            map[LightAttributeName.power_onoff.typeTag]?.asBool ?: false
                        } else false
                        setTopBackground(false, powerSwitchOn, color)
                    }
                }
            }
        }
    }

    /**
     * Reads everything from vm.mtsDevice.pointDataMap and pushes it into the UI and view model.
     * Order matters: the power and recording state is handled first, then the mode and background,
     * then brightness and music values, and showDeviceStateUI runs last so its enable and
     * visibility rules win.
     */
    private fun handlerDeviceAttribute(attributes: Map<String, TSAttribute>?) {
        if (vm.mtsDevice != null) {
            vm.mtsDevice?.pointDataMap?.let {
                //当前背景颜色
                val color = it[LightAttributeName.color_data.typeTag]?.asSignedInt ?: Color.parseColor("#A2A2A2")
                //更新音乐模式颜色
                val musicModeColor = it[LightAttributeName.app_music_color.typeTag]?.asSignedInt
                if (musicModeColor != null) {
                    // "%06x" gives lower-case hex padded to six digits. For example, 0xFF8800
                    // becomes "ff8800", while a negative int prints all eight digits (-1 becomes
                    // "ffffffff").
                    vm.musicModeColor = String.format(Locale.getDefault(), "%06x", musicModeColor)
                } else {
                    Color.parseColor("#A2A2A2")
                }
                //麦克风模式 0：关 1：开
                val micState = it[LightAttributeName.pickup_equipment.typeTag]?.asSignedShort ?: 0
                //当前电源开关状态
                val powerSwitchOn = it[LightAttributeName.power_onoff.typeTag]?.asBool ?: false
                // Runs only when a power attribute is present. Off stops recording; on records
                // only in music mode (work_mode 1) with the microphone on (1), and otherwise stops
                // recording.
                if (it[LightAttributeName.power_onoff.typeTag]?.asBool != null) {
                    if (!powerSwitchOn) {
                        //如果是关闭状态，停止录音
                        vm.stopRecord(this)
                    } else {
                        val workMode = it["work_mode"]?.asSignedInt
                        if (workMode == 1 && micState == 1.toShort()) {
                            //音乐模式已打开，去录音权限检查
                            checkRecordPermission()
                        } else {
                            //关闭录音
                            vm.stopRecord(this)
                        }
                    }
                    sw_power.isChecked = powerSwitchOn
                }
                //当前工作模式 1 音乐 2 彩光 3情景 4 白光
                val workMode = it[LightAttributeName.work_mode.typeTag]?.asSignedInt
                if (workMode != null) {
                    Log.i("DeviceRGBICCWDetailActivity", "work_mode=$workMode")
                    //更新背景
                    when (workMode) {
                        2 -> {
                            // Color mode passes the stored color to setTopBackground. The power
                            // argument is on only when a link exists and the power attribute is
                            // on.
                            setTopBackground(false, (vm.online || vm.btConnected) && powerSwitchOn, color)
                            updateCheckMode(1)
                        }

                        3 -> {
                            setTopBackground(true, (vm.online || vm.btConnected) && powerSwitchOn)
                            updateCheckMode(3)
                        }

                        4 -> {
                            setTopBackground(true, (vm.online || vm.btConnected) && powerSwitchOn)
                            updateCheckMode(2)
                        }

                        else -> {//1
                            setTopBackground(false, (vm.online || vm.btConnected) && powerSwitchOn, color)
                            updateCheckMode(4)
                        }
                    }
                    /**
                     * 切换 vp_mode 到当前工作模式对应的页面
                     */
                    vp_mode.setCurrentItem(modeOfIndex[workMode] ?: 0, false)
                    // The page jump above uses animation off, so remote mode changes switch pages
                    // instantly. A work mode missing from modeOfIndex goes to page 0.
                    val voiceMode = it[LightAttributeName.pickup_equipment.typeTag]?.asSignedInt
                    if (workMode == 1) {//音乐模式
                        // In music mode with the Bluetooth adapter enabled, recording permission
                        // is checked only when the light is on, BLE is connected and the
                        // microphone flag is 1. With the adapter disabled, the view model is told
                        // that Bluetooth is unavailable.
                        if (vm.bluetoothEnable(this)) {
                            if (powerSwitchOn && vm.isBleConnecting() && voiceMode == 1) {//语音模式
                                //申请权限
                                checkRecordPermission()
                            } else {
                                Log.w("MusicLog", "设备关闭或未连接")
                            }
                        } else {
                            vm.musicBleIsEnable(false)
                        }
                    }
                }
                it[LightAttributeName.brightness.typeTag]?.apply {
                    //亮度
                    val brightness = correctBrightness(this.getAsSignedInt())
                    vm.brightness = brightness
                    sb_brightness.progress = brightness - 1
                    tv_brightness_percent.text = String.format("%d%%", brightness)
                    //语音模式下同步录音配置的亮度
                    if (vm.deviceWorkMode == 1) {
                        // Only the brightness field is filled; the other UpdateRecordConfig fields
                        // are null, so the recording side receives just the new brightness.
                        EventBus.getDefault().post(UpdateRecordConfig(null, null, null, brightness, null))
                    }
                }
                it[LightAttributeName.microphone_sensitivity.typeTag]?.apply {
                    //灵敏度
                    val sensitivity = this.getAsSignedInt()
                    vm.sensitivity = sensitivity
                }
                it[LightAttributeName.music_state.typeTag]?.apply {
                    //音乐状态
                    val musicMode = this.getAsSignedInt()
                    vm.musicMode = musicMode
                }
                it[LightAttributeName.auto_color_switch.typeTag]?.apply {
                    //自动变色
                    val autoColor = this.getAsSignedInt()
                    // Only the value 1 turns auto color on; any other value, including a missing
                    // decode default, turns it off.
                    vm.isAutoColor = if (autoColor == 1) true else false
                }
                // Re-applies the online and power rules, which can override values set above. For
                // example, with no link it zeroes the slider and vm.brightness.
                showDeviceStateUI()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        this.vm.mtsDevice?.apply {

            // Replays the stored attributes first, so the screen reflects the cached state before
            // any new Bluetooth result arrives.
            handlerDeviceAttribute(this.pointDataMap)
            if (BleDeviceManager.instance.isConnectingDevice(this.extAddr)) {
                /**
                 * 已经连接上
                 */
                vm.btConnectStatus.postValue(1)
                // Asks the connected device for a fresh attribute read.
                BleDeviceManager.instance.getDeviceAttribute()
            } else {
                /**
                 * 未打开蓝牙
                 */
                if (!vm.bluetoothEnable(this@DeviceRGBICCWDetailActivity)) {
                    vm.btConnectStatus.postValue(2)
                } else {
                    /**
                     * 已打开蓝牙但未连接
                     */
                    vm.btConnectStatus.postValue(3)
                    Log.i("LightLog", "获取定位权限")
                    // With the adapter on but no connection, the location-permission chain starts,
                    // and it ends in vm.bleConnect().
                    checkLocationPermission()
                }
            }
            recalculateViewPageHeight()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            btn_back -> onBackPressed()
            // The color, white and scene buttons stop any active recording before changing mode;
            // the music button leaves recording alone. Each button sets the work mode, moves the
            // page with animation and marks its tab.
            rb_color_mode -> {
                if (vm.isRecording) {
                    vm.stopRecord(this)
                }
                vm.setWorkMode(2)
                vp_mode.setCurrentItem(modeOfIndex[2] ?: 0, true)
                updateCheckMode(1)
            }
            rb_warm_mode -> {
                if (vm.isRecording) {
                    vm.stopRecord(this)
                }
                vm.setWorkMode(4)
                // The white button falls back to page 1 when key 4 is missing, while the other
                // buttons fall back to page 0.
                vp_mode.setCurrentItem(modeOfIndex[4] ?: 1, true)
                updateCheckMode(2)
            }
            rb_scene_mode -> {
                if (vm.isRecording) {
                    vm.stopRecord(this)
                }
                vm.setWorkMode(3)
                vp_mode.setCurrentItem(modeOfIndex[3] ?: 0, true)
                updateCheckMode(3)
            }
            rb_music_mode -> {
                vm.setWorkMode(1)
                vp_mode.setCurrentItem(modeOfIndex[1] ?: 0, true)
                updateCheckMode(4)
            }
            btn_setting -> {
                //设置
                val intent = Intent(this, DeviceSettingActivity::class.java)
                intent.putExtra("deviceId", vm.mtsDevice?.id)
                // Forwards this screen's own "shared" extra, defaulting to false, to the settings
                // screen.
                intent.putExtra("shared", this@DeviceRGBICCWDetailActivity.intent.getBooleanExtra("shared", false))
                launcher.launch(intent)
            }
        }
    }



    /**
     * Chooses between three states: no link at all (offline), a link with power on, and a link
     * with power off. Only the powered state shows the mode tabs and pages and enables the
     * brightness slider.
     */
    private fun showDeviceStateUI() {
        iv_wifi_connected.isSelected = vm.online
        tv_connected.isSelected = vm.btConnected
        // Offline also zeroes vm.brightness and the slider, so the label reads "0%".
        if (!vm.online && !vm.btConnected) {//设备离线
            sw_power.isEnabled = false
            sw_power.isChecked = false
            sb_brightness.isEnabled = false
            sb_brightness.progress = 0
            vm.brightness = 0
            tv_brightness_percent.text = String.format("%d%%", sb_brightness.progress)
            tv_not_open.visibility = View.VISIBLE
            TextViewUtils.setTextViewDrawable(this, tv_not_open, -1, R.drawable.add_nodevice_image, -1, -1)
            tv_connected.text = getString(R.string.device_text_for_status_off_line)
            tv_not_open.text = getString(R.string.device_off_line)
            tv_not_open_tips.visibility = View.VISIBLE
            mode_layout.visibility = View.GONE
            vp_mode.visibility = View.GONE
        } else {//设备在线
            tv_connected.text = getString(R.string.device_text_for_status_on_line)
            sw_power.isEnabled = true
            // A missing power attribute counts as off here.
            val powerSwitchOn = vm.mtsDevice?.pointDataMap?.get(LightAttributeName.power_onoff.typeTag)?.asBool

            /**
             * 只要是开的状况就可以正常用
             */
            if (powerSwitchOn == true) {//灯开了
                //设置UI可用状态
                sb_brightness.isEnabled = true
                tv_not_open.visibility = View.GONE
                mode_layout.visibility = View.VISIBLE
                vp_mode.visibility = View.VISIBLE
            } else {//灯关了
                //设置UI可用状态
                sb_brightness.isEnabled = false
                sb_brightness.progress = 0
                vm.brightness = 0
                tv_brightness_percent.text = String.format("%d%%", sb_brightness.progress)
                tv_not_open.visibility = View.VISIBLE
                tv_not_open.text = getString(R.string.device_shut_off)
                TextViewUtils.setTextViewDrawable(this, tv_not_open, -1, R.drawable.add_nodevice_image_off, -1, -1)
                mode_layout.visibility = View.GONE
                vp_mode.visibility = View.GONE
            }
            tv_not_open_tips.visibility = View.GONE
            sw_power.isChecked = powerSwitchOn == true
        }
    }

    private fun initListener() {
        rb_color_mode.setOnClickListener(this)
        rb_warm_mode.setOnClickListener(this)
        rb_scene_mode.setOnClickListener(this)
        rb_music_mode.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        btn_setting.setOnClickListener(this)
        // isPressed filters out programmatic changes, such as the isChecked writes in this class,
        // so only real taps send power commands.
        sw_power.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (vm.deviceWorkMode == 1) {//当前是语音模式需手动关闭录音
                    if (isChecked) {
                        vm.powerSwitch(isChecked)
                    } else {
                        // Turning power off in music mode stops recording before the off command
                        // is sent.
                        vm.stopRecord(this)
                        vm.powerSwitch(isChecked)
                    }
                } else {
                    vm.powerSwitch(isChecked)
                }
                // Clearing the queue first leaves at most one pending refresh. Two seconds after
                // the last tap, the stored power attribute is re-applied to the UI.
                refreshStaHandler.removeMessages(1)
                refreshStaHandler.sendEmptyMessageDelayed(1, 2000)
            }
        }
        sb_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label adds 1 to progress, the same offset used when the command is sent, so
                // the label and the command agree.
                tv_brightness_percent.text = String.format("%d%%", progress + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The brightness command is sent only when the finger lifts, not on every progress
            // step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    // 进度0-99对应亮度1-100
                    var brightness = this.progress + 1
                    if (brightness == 0) {
                        brightness = 1
                    }
                    setBrightness(brightness)
                }
            }
        })
    }

    //设置亮度 1-100
    fun setBrightness(brightness: Int) {
        // Without a device nothing is saved or sent.
        val device = vm.mtsDevice
        if (device != null) {
            //保存亮度
            vm.deviceSPHelper.put("com.velrivik.bridedex.app.SP_KET_FOR_MUSIC_BRIGHTNESS", brightness)
            val workMode = device.pointDataMap[LightAttributeName.work_mode.typeTag]?.asSignedInt
            // Work mode 1 also pushes the brightness to the recording configuration. Modes 2–4
            // send only the brightness command, and a null or other mode sends nothing.
            when (workMode) {
                1 -> {//音乐模式
                    vm.setBrightnessOnly(brightness)
                    EventBus.getDefault().post(UpdateRecordConfig(null, null, null, brightness, null))
                }

                2, 3, 4 -> {
                    vm.setBrightnessOnly(brightness)
                }
            }
        }
    }

    /**
     * 按当前页面内容重新计算vp_mode的高度
     */
    internal fun recalculateViewPageHeight() {
        (vp_mode.adapter as NewModeAdapter).apply {
            // The adapter cast assumes initTabFragments has already set a NewModeAdapter. The
            // current index is bounds-checked against the fragment list.
            if (fragments.size > vp_mode.currentItem) {
                val view = fragments[vp_mode.currentItem].view
                if (view != null) {
                    // Measures at the view's current width exactly and with unlimited height, so
                    // the measured height is the content's natural height.
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            view.width, View.MeasureSpec.EXACTLY
                        ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    Log.i(
                        "ViewPageLog", "recalculateViewPageHeight vp_mode.layoutParams.height" + vp_mode.layoutParams.height + "view.measuredHeight ${view.measuredHeight}"
                    )
                    // Layout params are reassigned only when the height differs, which avoids a
                    // relayout when nothing changed.
                    if (vp_mode.layoutParams.height != view.measuredHeight) {
                        Log.i(
                            "ViewPageLog", "recalculateViewPageHeight view.measuredHeight ${view.measuredHeight}"
                        )
                        vp_mode.layoutParams = vp_mode.layoutParams.apply {
                            height = view.measuredHeight
                        }
                    } else {
                        Log.i("ViewPageLog", "高度一样不刷新")
                    }
                }
            }
        }
    }

    private fun startRecorde() {
        Log.i("MusicLog", "startRecorde")
        // Calls arriving within 100 ms of the last accepted one are ignored.
        if (System.currentTimeMillis() - lastStartRecord > 100) {
            lastStartRecord = System.currentTimeMillis()
            // Without a BLE connection, recording is not started and the view model is told that
            // Bluetooth is unavailable.
            if (!BleDeviceManager.instance.isConnectingDevice(vm.mtsDevice?.extAddr)) {
                Log.i("brightnessLog", "没有连接蓝牙")
                vm.musicBleIsEnable(false)
                return
            }
            vm.startRecord(this)
        }
    }

    /**
     * 权限已允许
     */
    override fun getPermissionSuccess(requestCode: Int) {
        when (requestCode) {
            // Bluetooth permission is the last link in the chain and connects the device.
            PERMISSION_REQUEST_CODE_BLUTOOTH -> {
                //已允许蓝牙权限，连接设备
                vm.bleConnect()
            }
            // Location granted: on API 31 and above the Bluetooth permission is checked next;
            // below that the device connects directly.
            PERMISSION_REQUEST_CODE_LOCALTION -> {
                //已允许定位
                if (Build.VERSION.SDK_INT >= 31) {
                    //Android 12及以上还需检查蓝牙权限
                    checkBluetoothPermission()
                } else {
                    //其他情况，直接连接设备
                    vm.bleConnect()
                }
            }
            PERMISSION_REQUEST_CODE_RECORD -> {
                //已允许，开始录音
                vm.musicRecordPermissionChange(true)
                startRecorde()
                vm.hasRecordPermission = true
            }
        }
    }

    /**
     * 权限取消
     */
    override fun getPermissionFailure(requestCode: Int) {
        super.getPermissionFailure(requestCode)
        when (requestCode) {
            // A refusal caches false, notifies the view model and shows the dialog that leads to
            // app settings.
            PERMISSION_REQUEST_CODE_RECORD -> {
                vm.hasRecordPermission = false
                vm.musicRecordPermissionChange(false)
                DialogUtil.showCommonTipDialog(this, permissionEntity)
            }
        }
    }

    //跳转到系统应用设置界面
    fun starAppSetting(activity: Activity) {
        // Opens the system details page for this app's package so permissions can be changed
        // there.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    private fun checkRecordPermission() {
        // Without a BLE connection there is nothing to record to, so nothing happens.
        if (!vm.isBleConnecting()) {
            return
        }
        // Within 10 s of the last request, the cached result is reused. Example: a request at t=0
        // and another call at t=4 s starts recording only if permission was granted; a call at
        // t=12 s asks the system again.
        if (System.currentTimeMillis() - lastCheckRecordPermissionTime < 10000) {
            vm.musicRecordPermissionChange(vm.hasRecordPermission)
            if (vm.hasRecordPermission) {
                startRecorde()
            } else {
                Log.i("RecordPermissionLog", "10秒内连续获取，不处理")
            }
            return
        }
        // The timestamp is stored before the request, so repeated calls during the system prompt
        // fall into the throttle branch.
        lastCheckRecordPermissionTime = System.currentTimeMillis()
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_RECORD, getRequestPermissionCallBack(), Manifest.permission.RECORD_AUDIO
        )
    }

    private fun setTopBackground(
        multipleColor: Boolean, powerOn: Boolean, backgroundColor: Int = Color.parseColor("#A2A2A2")
    ) {
        // Power on uses the drawable header with dark icons and text; power off uses the gray
        // header with white ones.
        if (powerOn) {
            findViewById<View>(R.id.top_bg).setBackgroundResource(R.drawable.device_color_bg03)
            usingWhiteOrBlackStyle(true)
        } else {
            findViewById<View>(R.id.top_bg).setBackgroundColor(Color.parseColor("#A2A2A2"))
            usingWhiteOrBlackStyle(false)
        }
    }

    /**
     * 根据背景切换图标和文字的深浅样式
     */
    private fun usingWhiteOrBlackStyle(usingBlack: Boolean) {
        if (usingBlack) {
            btn_back.setImageResource(R.drawable.selector_back_press_btn)
            btn_setting.setImageResource(R.drawable.lampbelt_setting_dark)
            iv_bt_connected.setImageResource(R.drawable.selector_for_card_device_bt_dark)
            iv_wifi_connected.setImageResource(R.drawable.selector_for_card_device_wifi_dark)
            image.setImageResource(R.drawable.bulb_brightness_icon_dark)
            // The track drawable depends on sw_power.isChecked at call time, so the switch state
            // should be set before this runs, as it is in handlerDeviceAttribute.
            if (sw_power.isChecked) {
                sw_power.setTrackResource(R.drawable.shape_for_light_switch_track_checked_dark)
            } else {
                sw_power.setTrackResource(R.drawable.shape_for_light_switch_track_normal)
            }
            tv_name.setTextColor(Color.parseColor("#000000"))
            tv_logo.setTextColor(Color.parseColor("#000000"))
            tv_connected.setTextColor(Color.parseColor("#80333333"))
            tv_brightness_percent.setTextColor(Color.parseColor("#80333333"))
            sb_brightness.progressDrawable =
                ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_style_black)
            sb_brightness.thumb = ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_thumb_black)
            //dark mode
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
            sb_brightness.progressDrawable =
                ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_style_white)
            sb_brightness.thumb = ContextCompat.getDrawable(this, com.velrivik.base.R.drawable.device_list_seekbar_thumb_white)
            //white mode
        }
    }

    /**
     * Tab numbers are 1 color, 2 white, 3 scene, 4 music, and exactly one button is selected. A
     * value outside 1–4 clears all four.
     */
    private fun updateCheckMode(mode: Int) {
        rb_color_mode.isSelected = mode == 1
        rb_warm_mode.isSelected = mode == 2
        rb_scene_mode.isSelected = mode == 3
        rb_music_mode.isSelected = mode == 4
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any BLE connection still in progress.
        if (BleManager.instance().isConnecting) {
            BleManager.instance().disconnect()
        }
        EventBus.getDefault().unregister(this)
        // Removes the pending power refresh so the handler does not touch views after destroy.
        refreshStaHandler.removeMessages(1)
        vm.stopRecord(this)
        vm.release(this)
    }


    /**
     * 更新状态
     */
    private val refreshStaHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Builds a one-entry map with the stored power attribute and runs it through
            // handlerDeviceAttribute. That re-applies the switch, recording and background from
            // the stored state.
            vm.mtsDevice?.apply {
                this.pointDataMap[LightAttributeName.power_onoff.typeTag]?.let {
                    val map = HashMap<String, TSAttribute>()
                    map[LightAttributeName.power_onoff.typeTag] = it
                    handlerDeviceAttribute(map)
                }
            }
        }
    }

    /**
     * 亮度不是0-100，而是1-100
     * 1-100超出正常还得修正
     */
    private fun correctBrightness(brightness: Int): Int {
        // Valid brightness is 1–100. Examples: -5 becomes 1, 0 becomes 100, 150 becomes 100, and
        // 42 stays 42.
        if (brightness < 0) {
            return 1
        } else if (brightness == 0 || brightness >= 100) {
            return 100
        } else {
            return brightness
        }
    }

    /**
     * Dialog content for the audio-permission refusal. It is created in initDialog and shown by
     * getPermissionFailure.
     */
    private lateinit var permissionEntity: DialogCommonEntity

}
