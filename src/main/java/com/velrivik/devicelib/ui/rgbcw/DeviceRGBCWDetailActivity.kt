/*
 * Shows one lighting device, received as the "device" extra, and keeps its controls in step with
 * DeviceDetailsVM. initData binds the device to the VM and then builds one ViewPager2 page per
 * work_mode value the device reports. modeOfIndex records which page belongs to which mode, so
 * attribute updates and tab clicks can find the right page. handlerDeviceAttribute reads
 * vm.mtsDevice.pointDataMap to set the power switch, brightness bar, top background, selected mode
 * and the microphone recording flow, and showDeviceStateUI then locks controls from vm.online and
 * vm.btConnected. Permissions run as a chain: location, then bluetooth on Android S and later,
 * then vm.bleConnect; RECORD_AUDIO is throttled before recording starts.
 */
package com.velrivik.devicelib.ui.rgbcw

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.velrivik.base.BaseNeedLocationActivity
import com.velrivik.base.utils.ColorUtil
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.NewModeAdapter
import com.velrivik.devicelib.event.UpdateRecordConfig
import com.velrivik.devicelib.ui.DeviceSettingActivity
import com.velrivik.devicelib.ui.rgbcw.fragment.ColorModeFragment
import com.velrivik.devicelib.ui.rgbcw.fragment.MusicModeFragment
import com.velrivik.devicelib.ui.rgbcw.fragment.SceneModeFragment
import com.velrivik.devicelib.ui.rgbcw.fragment.WarmModeFragment
import com.velrivik.devicelib.vm.DeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import kotlinx.android.synthetic.main.device_activity_device_detail.*
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * RGBCW 设备详情界面
 */
class DeviceRGBCWDetailActivity : BaseNeedLocationActivity<DeviceDetailsVM>() {

    /**
     * Request code that getPermissionSuccess and getPermissionFailure use to tell the RECORD_AUDIO
     * result apart from the location and bluetooth requests.
     */
    companion object {
        private const val PERMISSION_REQUEST_CODE_RECORD = 22
    }

    /**
     * Maps a work_mode value to its page index in vp_mode, filled only by initTabFragments. For
     * example, a device offering modes 4 and 1 gets {4→0, 1→1}. Lookups for a missing mode fall
     * back to page 0.
     */
    private var modeOfIndex = mutableMapOf<Int, Int>()
    /**
     * Time of the last RECORD_AUDIO request; checkRecordPermission opens no new system dialog
     * within 10000 ms of it.
     */
    private var lastCheckRecordPermissionTime = 0L
    /**
     * Time of the last accepted startRecorde call; calls within 100 ms of it return without doing
     * anything.
     */
    private var lastStartRecord = 0L
    /**
     * When the settings screen returns RESULT_OK this screen closes as well; any other result code
     * leaves it open.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    finish()
                }
            }
        }

    override fun getCenterLayoutId() = R.layout.device_activity_device_detail

    /**
     * Listeners are attached first, then the device is bound. vm.init must run before
     * initTabFragments, because the tabs are built from the VM's components. Without a device
     * extra the screen closes at once.
     */
    override fun initData() {
        initListener()
        val device = intent.getParcelableExtra<TSDevice>("device")
        if (device != null) {
            tv_name.text = device.deviceName
            // An empty map replaces null so that later direct reads such as it.pointDataMap[...]
            // in setBrightness have a map to read.
            if (device.pointDataMap == null) {
                device.pointDataMap = HashMap()
            }
            // The bluetooth icon is hidden for BLE_SIG_MESH devices and shown for every other line
            // type.
            iv_bt_connected.visibility =
                if (device.lineType == LineTypeEnum.BLE_SIG_MESH.value) View.GONE else View.VISIBLE
            vm.init(this, device)
            initTabFragments()
            //用设备在线状态来控制开关是否可以使用
            sw_power.isEnabled = device.deviceFields?.online == 1
        } else {
            finish()
        }

    }

    override fun initUi() {
        hintViewTop()
        top_bg.setBackgroundColor(Color.parseColor("#A2A2A2"))
    }

    /**
     * Pages are added in a fixed order: color (2), warm (4), scene (3), music (1). This order
     * holds whatever order the component list has, and each page's index is the list size at the
     * moment it is added. When the component is null, no pages or tabs are created.
     */
    private fun initTabFragments() {
        // 绑定 ViewPager 和 底部Tab
        val list = arrayListOf<Fragment>()
        vm.getComponentByIndex(LightAttributeName.work_mode.typeCmd)
            ?.let {
                if (it.any { it.value == 2 }) {
                    modeOfIndex[2] = list.size
                    list.add(ColorModeFragment())
                    rb_color_mode.visibility = View.VISIBLE
                }
                if (it.any { it.value == 4 }) {
                    modeOfIndex[4] = list.size
                    list.add(WarmModeFragment())
                    rb_warm_mode.visibility = View.VISIBLE
                }
                if (it.any { it.value == 3 }) {
                    modeOfIndex[3] = list.size
                    list.add(SceneModeFragment())
                    rb_scene_mode.visibility = View.VISIBLE
                }
                if (it.any { it.value == 1 }) {
                    modeOfIndex[1] = list.size
                    list.add(MusicModeFragment())
                    rb_music_mode.visibility = View.VISIBLE
                }
                // A single supported mode needs no tab bar, so all four tabs are hidden again.
                if (list.size == 1) {
                    rb_color_mode.visibility = View.GONE
                    rb_warm_mode.visibility = View.GONE
                    rb_scene_mode.visibility = View.GONE
                    rb_music_mode.visibility = View.GONE
                }
            }

        val adapter = NewModeAdapter(this, list)
        vp_mode.adapter = adapter
        // Keeps every page alive so that each fragment's view exists for height measuring. 3 is
        // used for an empty list because ViewPager2 rejects 0.
        vp_mode.offscreenPageLimit = if (list.size > 0) list.size else 3
        // Swiping is off; pages change only through setCurrentItem from tab clicks and attribute
        // updates.
        vp_mode.isUserInputEnabled = false
        vp_mode.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Pages whose fragment view is not created yet are skipped; a later
                // recalculateViewPageHeight call covers them.
                if (adapter.fragments.size > position) {
                    if (adapter.fragments[position].view != null) {
                        recalculateViewPageHeight()
                    }
                }
            }
        })
        // The color tab is highlighted first; handlerDeviceAttribute later moves the highlight to
        // the device's real work_mode.
        updateCheckMode(2)
    }

    /**
     * Redraws from the cached attributes, then sets the connection status. 1 means this device's
     * BLE link is up, and fresh attributes are requested. 2 means bluetooth is off. 3 means
     * bluetooth is on but not linked, which starts the location-permission chain that ends in
     * vm.bleConnect.
     */
    override fun onResume() {
        super.onResume()
        vm.mtsDevice?.let { it ->
            handlerDeviceAttribute(it.pointDataMap)
            if (BleDeviceManager.instance.isConnectingDevice(it.extAddr)) {//连接了指定的蓝牙
                vm.btConnectStatus.postValue(1)
                BleDeviceManager.instance.getDeviceAttribute()
            } else {
                if (!vm.bluetoothEnable(this)) {
                    vm.btConnectStatus.postValue(2)
                } else {
                    vm.btConnectStatus.postValue(3)
                    Log.i("LightLog", "获取定位权限")
                    checkLocationPermission()
                }
            }
            // Runs after the attributes may have switched pages, so the height matches the page
            // now current.
            recalculateViewPageHeight()
        }
    }
    //初始化livedata
    override fun initLiveData() {
        //刷新Device
        vm.responseDeviceLiveData.observe(this){
            if(it!=null){
                tv_name.text =it.deviceName
            }
        }
        // 设备属性修改 页面UI更新
        vm.updatedAttributeMap.observe(this) {
            handlerDeviceAttribute(it)
        }
        //重新刷新ViewPager布局
        vm.recalculateViewPageHeightLiveData.observe(this) {
            recalculateViewPageHeight()
        }
        //蓝牙连接
        vm.bleConnectLiveData.observe(this) {
            checkLocationPermission()
        }
        vm.stopRecordLiveData.observe(this) {
            vm.stopRecord(this)
        }
        vm.deviceDetailLiveData.observe(this) {
            showDeviceStateUI()
        }
        // btConnected is re-read from BleDeviceManager rather than taken from the posted status
        // value.
        vm.btConnectStatus.observe(this) {
            vm.btConnected = BleDeviceManager.instance
                .isConnectingDevice(vm.mtsDevice?.extAddr)
            iv_bt_connected.isSelected = vm.btConnected
            showDeviceStateUI()
            when (it) {
                1 -> {//已连接
                    //判断当前是否开启了音乐模式
                    vm.mtsDevice?.pointDataMap?.get(LightAttributeName.work_mode.typeTag)?.let {
                        val workmode = it.asSignedInt
                        // Music mode (work_mode 1) together with musicModeType 1 asks for the
                        // microphone as soon as the link is up.
                        if (workmode == 1 && vm.musicModeType == 1) {
                            vm.requestRecordPermission()
                        }
                    }
                }
                // With bluetooth off and the device not online, the top falls back to the
                // powered-off look.
                2 -> {//未开启蓝牙
                    if (!vm.online) {
                        setTopBackground(false, false)
                    }
                }
            }

        }
        vm.requestRecordPermission.observe(this) {
            checkRecordPermission()
        }
        vm.updateTopBackgroundLiveData.observe(this) {
            // The posted value is used as the background colour. The powered look needs the device
            // reachable over network or BLE and power_onoff true.
            if (it != null) {
                vm.mtsDevice?.pointDataMap?.let { pointDataMap ->
                    val powerStatus =
                        ((vm.online || vm.btConnected) && pointDataMap[LightAttributeName.power_onoff.typeTag]?.asBool == true)
                    setTopBackground(false, powerStatus, it)
                }
            }
        }


    }

    /**
     * 更新属性设置
     */
    private fun handlerDeviceAttribute(map: Map<String, TSAttribute>?) {
        // Takes its values from vm.mtsDevice.pointDataMap; nothing happens when there is no device
        // or map. Each block runs only when its key is present.
        vm.mtsDevice?.pointDataMap?.run {
            var colorData = Color.parseColor("#A2A2A2")
            this[LightAttributeName.color_data.typeTag]?.let {
                colorData = it.asSignedInt
                // Formats the colour as lower-case hex padded to 6 digits, e.g. 16746496 →
                // "ff8800" and 255 → "0000ff".
                vm.musicModeColor = String.format(
                    Locale.getDefault(),
                    "%06x",
                    this[LightAttributeName.color_data.typeTag]!!.asSignedInt
                )
            }
            // Runs after the color_data block, so app_music_color wins when both keys are present.
            this[LightAttributeName.app_music_color.typeTag]?.let {
                vm.musicModeColor = String.format(
                    Locale.getDefault(),
                    "%06x",
                    this[LightAttributeName.app_music_color.typeTag]!!.asSignedInt
                )
            }

            // Colour temperature defaults to 50 and is scaled to 0..1 for ColorUtil.getWarmColor,
            // e.g. 50 → 0.5f.
            val ct = this[LightAttributeName.temp_value.typeTag]?.asSignedInt ?: 50
            var microphone = 0.toShort()
            this[LightAttributeName.pickup_equipment.typeTag]?.let {
                microphone = it.asSignedShort
            }
            // 更新开关组件
            var powerOn = false
            // Power off always stops recording. Power on keeps or starts recording only in music
            // mode with microphone value 1; in every other case it stops.
            this[LightAttributeName.power_onoff.typeTag]?.let {
                powerOn = it.asBool
                if (!powerOn) {
                    vm.stopRecord(this@DeviceRGBCWDetailActivity)
                } else {
                    if (vm.deviceWorkMode == 1 && microphone == 1.toShort()) {
                        checkRecordPermission()
                    } else {
                        vm.stopRecord(this@DeviceRGBCWDetailActivity)
                    }
                }
                // Set before the work-mode block, because usingWhiteOrBlackStyle picks the switch
                // track from sw_power.isChecked.
                sw_power.isChecked = powerOn
            }
            // 更新工作模式
            this[LightAttributeName.work_mode.typeTag]?.let {
                val workMode = it.asSignedInt
                when (workMode) {
                    2 -> {
                        // For mesh devices, color mode leaves the top background unchanged.
                        if (!vm.isMeshDevice())
                            setTopBackground(false, (vm.online || vm.btConnected) && powerOn, colorData)
                    }
                    3 -> {
                        setTopBackground(true, (vm.online || vm.btConnected) && powerOn)
                    }
                    4 -> {
                        setTopBackground(
                            false,
                            (vm.online || vm.btConnected) && powerOn,
                            ColorUtil.getWarmColor(ct / 100.0f)
                        )
                    }
                    else -> {
                        setTopBackground(false, (vm.online || vm.btConnected) && powerOn, colorData)
                    }
                }
                // Jumps without animation so that remote updates do not play a page transition.
                vp_mode.setCurrentItem(modeOfIndex[workMode] ?: 0, false)
                updateCheckMode(workMode)
                // Music mode with the microphone enabled records only if bluetooth is on, the
                // device is powered and BLE is linked. With bluetooth off, the VM is told to turn
                // the microphone switch off.
                if (workMode == 1 && microphone == 1.toShort()) {
                    if (vm.bluetoothEnable(this@DeviceRGBCWDetailActivity)) {
                        if (powerOn && vm.isBleConnecting()) {
                            checkRecordPermission()
                        } else {
                            Log.w("MusicLog", "设备关闭或未连接")
                        }
                    } else {
                        //蓝牙未开启 需要重置麦克风开关
                        vm.musicBleIsEnable(false)
                    }
                }
            }
            // 更新亮度
            this[LightAttributeName.brightness.typeTag]?.let {
                // The bar shows progress + 1, so the device value is shifted down by one. For
                // example, a raw 0 becomes 100 and then progress 99.
                val brightness = correctBrightness(it.asSignedInt)
                vm.brightness = brightness
                sb_brightness.progress = brightness - 1
                tv_brightness_percent.text = String.format("%d%%", brightness)
                // In music mode the new brightness is also posted to the recording-config
                // listeners; the other fields stay null.
                if (vm.deviceWorkMode == 1) {
                    //更新麦克风选择弹窗页面亮度
                    EventBus.getDefault().post(
                        UpdateRecordConfig(
                            null,
                            null, null,
                            brightness, null
                        )
                    )
                }
            }
            //麦克风的灵敏度
            this[LightAttributeName.microphone_sensitivity.typeTag]?.let {
                vm.sensitivity = it.asSignedInt
            }
            //更新麦克风动效
            this[LightAttributeName.music_state.typeTag]?.let {
                vm.musicMode = it.asSignedInt
            }
            this[LightAttributeName.auto_color_switch.typeTag]?.let {
                vm.isAutoColor = it.asSignedInt == 1
            }
            // Runs last, so the offline or powered-off state overrides the switch and brightness
            // values set above.
            showDeviceStateUI()
        }
    }


    /**
     * 显示设备状态UI
     */
    private fun showDeviceStateUI() {
        // Offline on both network and BLE disables every control and zeroes brightness in the view
        // and in vm.brightness. Online enables the switch, and the mode area shows only when
        // power_onoff is true; a missing power attribute counts as off.
        iv_wifi_connected.isSelected = vm.online
        tv_connected.isSelected = vm.btConnected
        if (!(vm.online || vm.btConnected)) {
            sw_power.isEnabled = false
            sw_power.isChecked = false
            sb_brightness.isEnabled = false
            sb_brightness.progress = 0
            vm.brightness = 0
            // Setting progress fires onProgressChanged, which writes progress + 1 ("1%"); this
            // line runs after it and replaces the text with "0%".
            tv_brightness_percent.text = String.format("%d%%", sb_brightness.progress)
            tv_not_open.visibility = View.VISIBLE
            tv_connected.text = getString(R.string.device_text_for_status_off_line)
            tv_not_open.text = getString(R.string.device_off_line)
            tv_not_open_tips.visibility = View.VISIBLE
            mode_layout.visibility = View.GONE
            vp_mode.visibility = View.GONE
        } else {
            tv_connected.text = getString(R.string.device_text_for_status_on_line)
            sw_power.isEnabled = true
            val powerOn = vm.mtsDevice?.pointDataMap?.get(LightAttributeName.power_onoff.typeTag)?.asBool
            if (powerOn == true) {
                sb_brightness.isEnabled = true
                tv_not_open.visibility = View.GONE
                mode_layout.visibility = View.VISIBLE
                vp_mode.visibility = View.VISIBLE
            } else {
                sb_brightness.isEnabled = false
                sb_brightness.progress = 0
                vm.brightness = 0
                tv_brightness_percent.text = String.format("%d%%", sb_brightness.progress)
                tv_not_open.visibility = View.VISIBLE
                tv_not_open.text = getString(R.string.device_shut_off)
                mode_layout.visibility = View.GONE
                vp_mode.visibility = View.GONE
            }
            tv_not_open_tips.visibility = View.GONE
            sw_power.isChecked = powerOn == true
        }
    }

    /**
     * Color, warm and scene stop any running recording before the mode changes. The music tab only
     * switches the mode and page and starts no recording here.
     */
    override fun onClick(v: View) {
        when (v) {
            btn_back -> onBackPressed()
            rb_color_mode -> {
                if(vm.isRecording){
                    vm.stopRecord(this)
                }
                vm.setWorkMode(2)
                vp_mode.setCurrentItem(modeOfIndex[2] ?: 0, true)
                updateCheckMode(2)
            }
            rb_warm_mode -> {
                if(vm.isRecording){
                    vm.stopRecord(this)
                }
                vm.setWorkMode(4)
                vp_mode.setCurrentItem(modeOfIndex[4] ?: 0, true)
                updateCheckMode(4)
            }
            rb_scene_mode -> {
                if(vm.isRecording){
                    vm.stopRecord(this)
                }
                vm.setWorkMode(3)
                vp_mode.setCurrentItem(modeOfIndex[3] ?: 0, true)
                updateCheckMode(3)
            }
            rb_music_mode -> {
                vm.setWorkMode(1)
                vp_mode.setCurrentItem(modeOfIndex[1] ?: 0, true)
                updateCheckMode(1)
            }
            // The settings screen gets the device id and the "shared" flag copied from this
            // screen's intent, and its result comes back through launcher.
            btn_setting -> {
                val intent = Intent(this, DeviceSettingActivity::class.java)
                intent.putExtra("deviceId", vm.mtsDevice?.id)
                intent.putExtra("shared", getIntent().getBooleanExtra("shared", false))
                launcher.launch(intent)
            }
        }
    }

    /**
     * 初始化设备相关事件监听
     */
    private fun initListener() {
        rb_color_mode.setOnClickListener(this)
        rb_warm_mode.setOnClickListener(this)
        rb_scene_mode.setOnClickListener(this)
        rb_music_mode.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        btn_setting.setOnClickListener(this)

        // isPressed filters out isChecked changes made in code by handlerDeviceAttribute and
        // showDeviceStateUI, so only real taps send power commands.
        sw_power.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (vm.deviceWorkMode == 1) {
                    if (isChecked) {
                        vm.powerSwitch(isChecked)
                    } else {
                        // In music mode, recording is stopped before the power-off command is
                        // sent.
                        vm.stopRecord(this)
                        vm.powerSwitch(isChecked)
                    }
                } else {
                    vm.powerSwitch(isChecked)
                }
                //开关指令发出2秒后按开关属性刷新界面
                refreshStaHandler.removeMessages(1)
                refreshStaHandler.sendEmptyMessageDelayed(1, 2 * 1000)
            }
        }

        sb_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only the label follows the drag; the command goes out once, when the thumb is
            // released.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_brightness_percent.text = String.format("%d%%", (progress + 1))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    val brightness = it.progress + 1
                    setBrightness(if (brightness == 0) 1 else brightness)
                }
            }
        })
    }


    //设置亮度
    fun setBrightness(brightness: Int) {
        vm.mtsDevice?.let {
            vm.deviceSPHelper.put("com.velrivik.bridedex.app.SP_KET_FOR_MUSIC_BRIGHTNESS", brightness)
            vm.setBrightnessOnly(brightness)
            //更新麦克风选择弹窗页面亮度
            if (it.pointDataMap[LightAttributeName.work_mode.typeTag]?.asSignedInt == 1) {
                EventBus.getDefault().post(
                    UpdateRecordConfig(
                        null,
                        null, null,
                        brightness, null
                    )
                )
            }
        }
    }

    /**
     * The cast requires vp_mode to hold a NewModeAdapter, so this must run after initTabFragments.
     * The current page's view is measured at its exact width with unlimited height to get its
     * natural height.
     */
    internal fun recalculateViewPageHeight() {
        val adapter = vp_mode.adapter as NewModeAdapter
        if (adapter.fragments.size > vp_mode.currentItem) {
            adapter.fragments[vp_mode.currentItem].view?.let { view ->
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        view.width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                )
                if (vp_mode.layoutParams.height != view.measuredHeight) {
                    Log.i("ViewPageLog", "recalculateViewPageHeight view.measuredHeight ${view.measuredHeight}")
                    // Reassigning layoutParams asks for a new layout; changing the height field
                    // alone would not. The reassignment happens only when the height differs, so
                    // equal heights cause no relayout.
                    vp_mode.layoutParams = vp_mode.layoutParams.also { lp ->
                        lp.height = view.measuredHeight
                    }
                } else {
                    Log.i("ViewPageLog", "高度一样不刷新")
                }
            }
        }
    }


    /**
     * Runs on the main thread. Message 1 re-applies handlerDeviceAttribute from the cached
     * power_onoff attribute, and nothing happens if that attribute is missing.
     */
    private val refreshStaHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val newAttribute = vm.mtsDevice?.pointDataMap?.get(LightAttributeName.power_onoff.typeTag)
            if (newAttribute != null) {
                val map = hashMapOf<String, TSAttribute>()
                map[LightAttributeName.power_onoff.typeTag] = newAttribute
                handlerDeviceAttribute(map)
            }
        }
    }

    /**
     * Drops calls within 100 ms of the last accepted one. Without this device's BLE link, it turns
     * the microphone switch off instead of recording.
     */
    private fun startRecorde() {
        Log.i("MusicLog", "startRecorde")
        if (System.currentTimeMillis() - lastStartRecord <= 100) return else lastStartRecord =
            System.currentTimeMillis()
        if (!BleDeviceManager.instance.isConnectingDevice(vm.mtsDevice?.extAddr)) {
            Log.i("brightnessLog", "没有连接蓝牙")
            vm.musicBleIsEnable(false)//异常 需要关闭麦克风开关
            return
        }
        vm.startRecord(this)
    }


    /**
     * 权限获取成功的回调
     *
     * @param requestCode 权限标识
     */
    override fun getPermissionSuccess(requestCode: Int) {
        // Location granted leads to a bluetooth-permission check on Android S and later, or
        // straight to vm.bleConnect on older versions; bluetooth granted also leads to
        // vm.bleConnect.
        if (requestCode == PERMISSION_REQUEST_CODE_BLUTOOTH) {//蓝牙权限
            vm.bleConnect()
        } else if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {//定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //判断蓝牙权限
                checkBluetoothPermission()
            } else {
                vm.bleConnect()
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_RECORD) {
            vm.musicRecordPermissionChange(true)
            startRecorde()
            // Stored so that calls to checkRecordPermission within the next 10 s reuse this result
            // without a dialog.
            vm.hasRecordPermission = true
        }
    }

    /**
     * 权限获取失败的回调
     *
     * @param requestCode 权限标识
     */
    override fun getPermissionFailure(requestCode: Int) {
        super.getPermissionFailure(requestCode)
        if (requestCode == PERMISSION_REQUEST_CODE_RECORD) {
            vm.hasRecordPermission = false
            vm.musicRecordPermissionChange(false)
        }
    }

    /**
     * Does nothing without a BLE link. Within 10 s of the last request, the stored result is
     * reused. For example, a request at 0 s is denied, a call at 4 s only reports false, and a
     * call at 12 s opens the dialog again.
     */
    private fun checkRecordPermission() {
        if (!vm.isBleConnecting()) return
        //如果10秒内来了N次都不发起请求了，避免弹出多个系统弹窗(授权获取成功一次就存起来再处理)
        if (System.currentTimeMillis() - lastCheckRecordPermissionTime < 10000) {
            vm.musicRecordPermissionChange(vm.hasRecordPermission)
            if (vm.hasRecordPermission) {
                startRecorde()
            } else {
                Log.i("RecordPermissionLog", "10秒内连续获取，不处理")
            }
            return
        }
        lastCheckRecordPermissionTime = System.currentTimeMillis()
        // The answer arrives in getPermissionSuccess or getPermissionFailure with
        // PERMISSION_REQUEST_CODE_RECORD.
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_RECORD,
            getRequestPermissionCallBack(),
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * 根据开灯状态设置顶部背景和样式
     *
     * @param powerOn 是否开灯了
     */
    private fun setTopBackground(
        multipleColor: Boolean,
        powerOn: Boolean,
        backgroundColor: Int = Color.parseColor("#A2A2A2")
    ) {
        // Powered gets the drawable background with dark icons and text; unpowered gets the fixed
        // grey colour with white ones.
        if (powerOn) {
            top_bg.setBackgroundResource(R.drawable.device_color_bg03)
            usingWhiteOrBlackStyle(true)
        } else {
            top_bg.setBackgroundColor(Color.parseColor("#A2A2A2"))
            usingWhiteOrBlackStyle(false)
        }

    }

    /**
     * 使用白色或者黑色样式
     */
    private fun usingWhiteOrBlackStyle(usingBlack: Boolean) {
        // Each branch swaps all icons, text colours and seek-bar drawables. The switch track
        // follows the switch's current checked state, so callers set isChecked first.
        if (usingBlack) {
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

            sb_brightness.progressDrawable = ContextCompat.getDrawable(
                this,
                com.velrivik.base.R.drawable.device_list_seekbar_style_black
            )
            sb_brightness.thumb = ContextCompat.getDrawable(
                this,
                com.velrivik.base.R.drawable.device_list_seekbar_thumb_black
            )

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
            //设置拖动条
            sb_brightness.progressDrawable = ContextCompat.getDrawable(
                this,
                com.velrivik.base.R.drawable.device_list_seekbar_style_white
            )
            sb_brightness.thumb = ContextCompat.getDrawable(
                this,
                com.velrivik.base.R.drawable.device_list_seekbar_thumb_white
            )
        }

    }


    /**
     * 更新底部菜单
     */
    private fun updateCheckMode(mode: Int) {
        // Values 1 to 4 select exactly one tab; any other value clears all four.
        rb_color_mode.isSelected = mode == 2
        rb_warm_mode.isSelected = mode == 4
        rb_scene_mode.isSelected = mode == 3
        rb_music_mode.isSelected = mode == 1
    }

    /**
     * Ends a BLE connection if one is in progress and drops any pending power refresh so it cannot
     * touch destroyed views. Recording is stopped before the VM is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (BleManager.instance().isConnecting) {
            BleManager.instance().disconnect()
        }
        EventBus.getDefault().unregister(this)
        refreshStaHandler.removeMessages(1)
        vm.stopRecord(this)
        vm.release(this)
    }

    /**
     * Keeps brightness in 1..100, with 0 meaning full: -5 → 1, 0 → 100, 150 → 100, 37 → 37.
     */
    private fun correctBrightness(brightness: Int): Int =
        if (brightness < 0) 1 else if (brightness == 0 || brightness >= 100) 100 else brightness

}
