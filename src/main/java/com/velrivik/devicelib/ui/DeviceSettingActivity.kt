/*
 * Shows and edits the settings of one light device, found through the "deviceId" extra, and hands
 * every device command to SettingVM. initData looks up the device, passes it to vm.init and fills
 * the screen from its pointDataMap. The LiveData observers set up in initLiveData then redraw the
 * screen on attribute, connection, rename, unbind and firmware-version changes. Three local maps
 * hold the last known wake-up, sleep-aid and power-on reaction values; updateAttributeUI refreshes
 * them, and switch handlers and sub-screens send or edit them. The "shared" extra hides owner-only
 * rows and turns deleting into removing the share.
 */
package com.velrivik.devicelib.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelib.R
import com.velrivik.devicelib.dialog.LampBeadSettingDialog
import com.velrivik.devicelib.vm.SettingVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.soldaren.blelib.BleDeviceManager
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

/**
 * Switch changes arrive in onCheckedChanged through the listener declared here. Row clicks arrive
 * in onClick, which works with setOnClickListener(this) only because BaseActivity itself is a
 * View.OnClickListener.
 */
class DeviceSettingActivity :BaseActivity<SettingVM>(),CompoundButton.OnCheckedChangeListener{
    /**
     * The rename dialog settings are built once, on first use, and reused. onClick fills in the
     * current name before each showing, and the input is limited to 50 characters.
     */
    private val mNameDialogEntity by lazy { DialogCommonEntity().apply {
        title = getString(R.string.more_device_name)
        leftBtnText = getString(R.string.common_string_cancel)
        rightBtnText = getString(R.string.common_text_confirm)
        inputHint =  getString(R.string.more_device_name_input_hint)
        inputMaxLength = 50
        inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(input: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(input: Any?) {
                // Blank or whitespace-only input keeps the dialog open and sends nothing. Other
                // input is trimmed first, so "  Desk lamp " is sent as "Desk lamp".
                if (input.toString().trim().isNotEmpty()) {
                    vm.deviceModifyName(input.toString().trim())
                    DialogUtil.dismissDialog()
                }
            }
        }
    } }

    /**
     * This field keeps the bottom dialog that is showing so that its buttons and onDestroy can
     * cancel it. Each tap on the delete row replaces it.
     */
    private var mDialogDeviceDelete:Dialog? = null
    /**
     * Inflates a new view on every call. Confirm passes isShared to vm.unbindDevice, and the
     * outcome comes back through unbindDeviceLiveData, not here.
     */
    private fun getMDialogDeviceDeleteView(): View {
        val view = LayoutInflater.from(this@DeviceSettingActivity)
            .inflate(R.layout.device_dialog_device_delete, null)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            vm.unbindDevice(isShared)
            mDialogDeviceDelete?.cancel()
        }
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            mDialogDeviceDelete?.cancel()
        }
        return view
    }
    /**
     * Confirm sends the IC number and the segment together in one vm.control call, with the
     * segment narrowed to Short. updateAttributeUI pushes the device's current values into this
     * dialog, so it may be created before the user ever opens it.
     */
    private val mLampBeadSettingDialog by lazy { LampBeadSettingDialog(this).apply {
        setOnClickConfirmLister {icNum, segmentNum ->
            vm.control(mutableListOf(
                LightAttributeName.newIcNumber(icNum),
                LightAttributeName.newIcSegment(segmentNum.toShort())))
        }
    } }

    /**
     * Default wake-up struct. The first argument of each attribute is its field index, matching
     * the attribute.i cases in updateAttributeUI (1 timer_switch through 5 duration_time). The
     * second argument is the default value. linkedMapOf keeps this insertion order and yields a
     * LinkedHashMap, which is Serializable, so the map can go into an Intent extra.
     */
    private val mWakeupMap:MutableMap<String,TSAttribute> = linkedMapOf(Pair("timer_switch", TSAttribute.newBoolIntAttribute(1,0)),
        Pair("repeat", TSAttribute.newByteAttribute(2,128)),
        Pair("final_brightness", TSAttribute.newByteAttribute(3,100)),
        Pair("start_time", TSAttribute.newShortAttribute(4,0)),
        Pair("duration_time",TSAttribute.newByteAttribute(5,10)))
    /**
     * Set to true when the device reports no usable wake-up struct. It is passed to
     * LightSettingActivity as the "first" extra.
     */
    private var wakeupFirst = false

    /**
     * The sleep-aid struct has no final_brightness, so start_time is index 3 here but index 4 in
     * the wake-up struct. Both updateAttributeUI and the defaults rely on this layout.
     */
    private val mSleepingMap:MutableMap<String,TSAttribute> = linkedMapOf(Pair("timer_switch", TSAttribute.newBoolIntAttribute(1,0)),
        Pair("repeat", TSAttribute.newByteAttribute(2,128)),
        Pair("start_time", TSAttribute.newShortAttribute(3,0)),
        Pair("duration_time",TSAttribute.newByteAttribute(4,10)))
    /**
     * Same role as wakeupFirst, for the sleep-aid struct.
     */
    private var sleepingFirst = false

    /**
     * Power-on reaction values. They are sent to ElectricityReactionActivity and overwritten from
     * its result or from device data.
     */
    private val mEnergizationReactionMap:MutableMap<String,TSAttribute> = linkedMapOf(Pair("type", TSAttribute.newByteAttribute(1,0)),
        Pair("brightness", TSAttribute.newByteAttribute(2,0)),
        Pair("color_data", TSAttribute.newIntAttribute(3,0)))

    /**
     * Created as a field initializer so the launcher is registered before the activity starts,
     * which the Activity Result API requires.
     */
    private val erLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) {
        if(it?.resultCode== Activity.RESULT_OK){
            it.data?.let { it1 ->
                val attributes = ArrayList<TSAttribute>()

                // A missing extra counts as type 0. Only type 2 carries brightness and colour, so
                // other types send field 1 alone and keep the previous brightness and colour in
                // the map.
                val type = it1.getIntExtra("type",0)
                mEnergizationReactionMap["type"]?.v = type
                attributes.add(TSAttribute.newByteAttribute(1,type.toShort()))
                if(type==2){
                    mEnergizationReactionMap["brightness"]?.v = it1.getIntExtra("brightness",0)
                    attributes.add(TSAttribute.newByteAttribute(2,it1.getIntExtra("brightness",0).toShort()))

                    // The colour is turned into hex by ColorUtils, prefixed with "00" and parsed
                    // as a base-16 Long. For a helper result of "FF8000" the stored value is
                    // 0x00FF8000 = 16744448. The local map is updated before the command is sent,
                    // so reopening the screen shows the new choice at once.
                    mEnergizationReactionMap["color_data"]?.v = "00${ColorUtils.intColorToHexRGB(it1.getIntExtra("color_data",0))}".toLong(16)
                    attributes.add(TSAttribute.newIntAttribute(3,"00${ColorUtils.intColorToHexRGB(it1.getIntExtra("color_data",0))}".toLong(16)))
                }
                // The success toast appears when the result arrives, before and independent of
                // whatever vm.electricityReaction later reports.
                playToast(getString(R.string.common_save_success))
                vm.electricityReaction(attributes)

            }
        }
    }

    /**
     * Read on first use, with false when the extra is missing.
     */
    private val isShared by lazy { intent.getBooleanExtra("shared",false) }
    override fun getCenterLayoutId() = R.layout.device_activity_device_setting

    override fun initData() {
        // A missing id is looked up as an empty string. If no device matches, the screen closes
        // through onBackPressed. vm.init receives the device before the calls below that read
        // vm.mtsDevice.
        BrideDexDevice.getInstance().getDeviceByDeviceId(intent.getStringExtra("deviceId") ?: "")?.let {
            findViewById<TextView>(R.id.text_device_name_value).text = it.deviceName
            vm.init(this,it)
            // A live BLE connection to the device's extAddr counts as online. Otherwise
            // updateOnlineUI falls back to the cloud online field.
            updateOnlineUI(BleDeviceManager.instance.isConnectingDevice(it.extAddr))
            updateAttributeUI()
            icUIInit(it)
        }?:onBackPressed()
    }

    /**
     * Switches rows between the shared and owner variants. icUIInit can hide rows that this method
     * shows again.
     */
    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_setting))
        //分享
        if(isShared){
            findViewById<View>(R.id.view_device_name).isEnabled = false
            // For a shared device the name row is disabled. Its arrow drawable is removed and a
            // dp4 right padding keeps the text off the edge.
            findViewById<TextView>(R.id.text_device_name_value).setPadding(0,0,resources.getDimensionPixelOffset(R.dimen.dp4),0)
            TextViewUtils.setTextViewDrawable(this,findViewById<TextView>(R.id.text_device_name_value),0,0,0,0)
            findViewById<TextView>(R.id.text_share_device).visibility = View.GONE
            findViewById<Group>(R.id.group_wifi).visibility = View.GONE
            findViewById<TextView>(R.id.text_delete_device).text = getString(R.string.device_share_remove)
            findViewById<Group>(R.id.group_safe).visibility = View.GONE
        }else{
            findViewById<View>(R.id.view_device_name).isEnabled = true
            findViewById<TextView>(R.id.text_device_name_value).setPadding(0,0,0,0)
            TextViewUtils.setTextViewDrawable(this,findViewById<TextView>(R.id.text_device_name_value),0,0,R.drawable.personal_right_icon,0)
            findViewById<TextView>(R.id.text_share_device).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_wifi).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_delete_device).text = getString(R.string.device_delete_device)
            // The delete row stays hidden when the current family's userType is 1.
            findViewById<TextView>(R.id.text_delete_device).visibility = if(BrideDexHome.getInstance().currFamily().userType!=1)View.VISIBLE else View.GONE
        }
    }

    /**
     * Product id decides whether the power-on row and the lamp-bead row appear, and both stay
     * hidden for shared devices. The line-type checks run last, so they override the product
     * checks. The lamp-bead row is only ever made visible here by the product check; in all other
     * cases its layout visibility stands.
     */
    private fun icUIInit(it:TSDevice){
        //彩色灯泡、灯带
        if(it.productId==getString(R.string.bulb_color_pro) || it.productId==getString(R.string.light_strip)){
            if(isShared){
                findViewById<Group>(R.id.group_poweron_setting).visibility = View.GONE
            }else{
                findViewById<Group>(R.id.group_poweron_setting).visibility = View.VISIBLE
            }
        }else{
            findViewById<Group>(R.id.group_poweron_setting).visibility = View.GONE
        }
        //幻彩户外灯
        if(it.productId == getString(R.string.permanent_outdoor_lights) && !isShared){
            findViewById<TextView>(R.id.text_lamp_bead_amount).visibility = View.VISIBLE
        }
        //WiFi + SIG MESH产品
        if(it.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value){
            findViewById<TextView>(R.id.text_lamp_bead_amount).visibility = View.GONE
            findViewById<TextView>(R.id.text_share_device).visibility = View.GONE
            findViewById<Group>(R.id.group_safe).visibility = View.GONE

            findViewById<Group>(R.id.group_wakeup).visibility = View.GONE
            findViewById<Group>(R.id.group_sleeping).visibility = View.GONE
            findViewById<View>(R.id.view_divider_line).visibility = View.GONE
        }
        //SIG MESH产品
        else if(it.lineType == LineTypeEnum.BLE_SIG_MESH.value){
            findViewById<TextView>(R.id.text_lamp_bead_amount).visibility = View.GONE
            findViewById<TextView>(R.id.text_share_device).visibility = View.GONE
            findViewById<Group>(R.id.group_wifi).visibility = View.GONE
            findViewById<Group>(R.id.group_safe).visibility = View.GONE

            findViewById<Group>(R.id.group_wakeup).visibility = View.GONE
            findViewById<Group>(R.id.group_sleeping).visibility = View.GONE
            findViewById<View>(R.id.view_divider_line).visibility = View.GONE
        }
    }

    /**
     * All row clicks go to onClick and all three switches go to onCheckedChanged, so both handlers
     * tell sources apart by view id.
     */
    override fun initLiveData() {
        findViewById<View>(R.id.view_device_name).setOnClickListener(this)
        findViewById<TextView>(R.id.text_device_info).setOnClickListener(this)

        findViewById<View>(R.id.v_wake_up).setOnClickListener(this)
        findViewById<View>(R.id.v_sleeping).setOnClickListener(this)
        findViewById<View>(R.id.v_poweron_setting).setOnClickListener(this)

        findViewById<TextView>(R.id.text_wifi_setting).setOnClickListener(this)
        findViewById<TextView>(R.id.text_wifi_firmware).setOnClickListener(this)
        findViewById<TextView>(R.id.text_delete_device).setOnClickListener(this)
        findViewById<TextView>(R.id.text_share_device).setOnClickListener(this)

        findViewById<SwitchCompat>(R.id.sw_wake_up).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.sw_sleeping).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.sw_device_safe).setOnCheckedChangeListener(this)

        findViewById<TextView>(R.id.text_lamp_bead_amount).setOnClickListener(this)

        //修改名称
        vm.deviceModifyNameLiveData.observe(this){
            // A successful rename tells the device list to refresh. The name shown here is updated
            // separately by responseDeviceLiveData.
            if(it!=null){
                deviceListChangeEvent()
                playToast(getString(R.string.common_save_success))
            }
        }
        // Keeps the displayed name in step with the device object the vm reports.
        vm.responseDeviceLiveData.observe(this){
            if(it!=null){
                findViewById<TextView>(R.id.text_device_name_value).text = it.deviceName
            }
        }
        //删除设备
        vm.unbindDeviceLiveData.observe(this){
            // After an unbind, this notifies the device list and shows a toast worded for the
            // removal mode. It then drops the BLE link, returns RESULT_OK to the caller and closes
            // the screen 1000 ms later.
            if(it!=null){
                deviceListChangeEvent()
                if(isShared){
                    playToast(getString(R.string.common_remove_success))
                }else{
                    playToast(getString(R.string.common_delete_success))
                }
                BleDeviceManager.instance.disconnect()
                setResult(Activity.RESULT_OK)
                mHandler.postDelayed({
                    onBackPressed()
                },1000)
            }
        }

        // The emitted value is ignored. Any change re-reads the whole pointDataMap.
        vm.updatedAttributeMap.observe(this){
            updateAttributeUI()
        }

        // Status 1 marks the device online and 2 marks it offline. Any other value leaves the rows
        // as they are.
        vm.btConnectStatus.observe(this){
            when(it){
                1->{
                    updateOnlineUI(true)
                }
                2->{
                    updateOnlineUI(false)
                }
            }
        }
        // A null or false status still enables the rows when the device's online field is 1,
        // because updateOnlineUI falls back to it.
        vm.mqttDeviceOnlineStatusLiveData.observe(this){
            updateOnlineUI(it==true)
        }

        // For shared devices the firmware row is never touched.
        vm.hasNewVersion.observe(this){
            if(!isShared){
                if(it==true){
                    findViewById<TextView>(R.id.text_wifi_firmware_value).text = getString(R.string.device_list_more_new_version_found)
                    findViewById<View>(R.id.view_new_dot).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.text_wifi_firmware_value).text = ""
                    findViewById<View>(R.id.view_new_dot).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Posts the action on the default EventBus, where any list screens subscribed to it can
     * reload.
     */
    private fun deviceListChangeEvent(){
        EventBus.getDefault().post(XgEvent().apply {
            action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE"
        })
    }

    /**
     * Enabled means either a BLE connection or an online field equal to 1. With no device, the
     * result is false. Only the wake-up, sleep-aid, safe-mode and power-on controls depend on
     * this.
     */
    private fun updateOnlineUI(ble:Boolean){
        val enable:Boolean = if(ble){
            true
        }else{
            vm.mtsDevice?.deviceFields?.online==1
        }
        findViewById<View>(R.id.v_wake_up).isEnabled = enable
        findViewById<TextView>(R.id.text_wake_up).isEnabled = enable
        findViewById<SwitchCompat>(R.id.sw_wake_up).isEnabled = enable

        findViewById<View>(R.id.v_sleeping).isEnabled = enable
        findViewById<TextView>(R.id.text_sleeping).isEnabled = enable
        findViewById<SwitchCompat>(R.id.sw_sleeping).isEnabled = enable

        findViewById<SwitchCompat>(R.id.sw_device_safe).isEnabled = enable

        findViewById<View>(R.id.v_poweron_setting).isEnabled = enable
        findViewById<TextView>(R.id.text_poweron_setting).isEnabled = enable
    }

    /**
     * Only presses by the user act here. isChecked assignments made from device data in
     * updateAttributeUI leave isPressed false, so they do not echo commands back to the device.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if(buttonView?.isPressed==true){
            when(buttonView.id){
                //启动唤醒
                R.id.sw_wake_up->{
                    // The switch state goes into the stored map, the tip is rebuilt from that map,
                    // and then the whole map is sent. With no pointDataMap the tip is left
                    // unchanged, but the command is still sent.
                    mWakeupMap["timer_switch"]?.v = isChecked
                    vm.mtsDevice?.pointDataMap?.let {
                        if(it.containsKey("wakeup")){
                            val repeat = if(mWakeupMap.contains("repeat")){mWakeupMap["repeat"]}else{null}
                            val startTime = if(mWakeupMap.contains("start_time")){mWakeupMap["start_time"]}else{null}
                            val durationTime = if(mWakeupMap.contains("duration_time")){mWakeupMap["duration_time"]}else{null}
                            // A missing or zero duration shows the generic tip. Otherwise the tip
                            // is filled with the repeat text, the converted start time and the
                            // duration, for example 10.
                            if(durationTime!=null && durationTime.asSignedInt!=0){
                                findViewById<TextView>(R.id.text_wake_up_tips).text = getString(R.string.
                                device_wake_up_tips, TimeUtils.getRepeatString(this@DeviceSettingActivity,repeat?.asSignedInt?:0),
                                    vm.convertStartTime(startTime?.asSignedInt?:0),durationTime.asSignedInt)
                            }else{
                                findViewById<TextView>(R.id.text_wake_up_tips).text = getString(R.string.device_wake_up_tips2)
                            }
                        }else{
                            findViewById<TextView>(R.id.text_wake_up_tips).text = getString(R.string.device_wake_up_tips2)
                        }
                    }
                    // Sends all wake-up fields, not just the switch, so the device gets the
                    // complete struct.
                    vm.lightWakeUp(mWakeupMap)
                }
                //助眠
                R.id.sw_sleeping->{
                    // Same flow as the wake-up switch, using the sleep-aid map and tip.
                    mSleepingMap["timer_switch"]?.v = isChecked
                    vm.mtsDevice?.pointDataMap?.let {
                        if(it.containsKey("sleeping")){
                            val repeat = if(mSleepingMap.contains("repeat")){mSleepingMap["repeat"]}else{null}
                            val startTime = if(mSleepingMap.contains("start_time")){mSleepingMap["start_time"]}else{null}
                            val durationTime = if(mSleepingMap.contains("duration_time")){mSleepingMap["duration_time"]}else{null}
                            if(durationTime!=null && durationTime.asSignedInt!=0){
                                findViewById<TextView>(R.id.text_sleeping_tips).text = getString(R.string.
                                device_sleeping_tips,TimeUtils.getRepeatString(this@DeviceSettingActivity,repeat?.asSignedInt?:0),
                                    vm.convertStartTime(startTime?.asSignedInt?:0),durationTime.asSignedInt)
                            }else{
                                findViewById<TextView>(R.id.text_sleeping_tips).text = getString(R.string.device_sleeping_tips2)
                            }
                        }else{
                            findViewById<TextView>(R.id.text_sleeping_tips).text = getString(R.string.device_sleeping_tips2)
                        }
                    }
                    vm.sleeping(mSleepingMap)
                }
                //安全模式
                R.id.sw_device_safe->{
                    // Safe mode sends only the new boolean. The switch is corrected later from the
                    // safe_switch attribute.
                    vm.safeMode(isChecked)
                }
            }
        }
    }

    /**
     * super.onClick runs first so that BaseActivity's own click handling still applies.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.view_device_name->{
                // The dialog is filled with the current name every time it opens, so earlier edits
                // that were cancelled do not carry over.
                mNameDialogEntity.input = vm.mtsDevice?.deviceName
                DialogUtil.showCommonInputDialog(this@DeviceSettingActivity,mNameDialogEntity)
            }
            R.id.text_device_info->{
                val intent = Intent(this@DeviceSettingActivity,DeviceInfoActivity::class.java)
                intent.putExtra("deviceId",vm.mtsDevice?.id)
                startActivity(intent)
            }
            R.id.v_wake_up->{
                val intent = Intent(this@DeviceSettingActivity,LightSettingActivity::class.java)
                // Type 0 opens the wake-up editor and type 1 the sleep-aid editor. The map travels
                // as an extra, and within this class it changes only when vm.updatedAttributeMap
                // triggers updateAttributeUI.
                intent.putExtra("type",0)
                intent.putExtra("first",wakeupFirst)
                intent.putExtra("device",vm.mtsDevice as Parcelable?)
                intent.putExtra("attributes",mWakeupMap as? Serializable)
                startActivity(intent)
            }
            R.id.v_sleeping->{
                val intent = Intent(this@DeviceSettingActivity,LightSettingActivity::class.java)
                intent.putExtra("type",1)
                intent.putExtra("first",sleepingFirst)
                intent.putExtra("device",vm.mtsDevice as Parcelable?)
                intent.putExtra("attributes",mSleepingMap as? Serializable)
                startActivity(intent)
            }
            R.id.v_poweron_setting->{
                setElectricityReaction()
            }
            R.id.text_wifi_setting->{
                // Nothing happens when the device has no id.
                vm.mtsDevice?.id?.let {
                    RouterRuler.getInstance().startNetFirstActivity(this@DeviceSettingActivity,it,false)
                }
            }
            R.id.text_wifi_firmware->{
                val intent = Intent(this@DeviceSettingActivity,FirmwareUpdateActivity::class.java)
                intent.putExtra("deviceId",vm.mtsDevice?.id)
                startActivity(intent)
            }
            R.id.text_delete_device->{
                // A new view is built on each tap. Shared mode changes the title, hides the body
                // text and relabels the confirm button.
                val view = getMDialogDeviceDeleteView()
                if(isShared){
                    view.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.device_share_remove_tips)
                    view.findViewById<TextView>(R.id.tv_dialog_content).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_dialog_confirm).text = getString(R.string.device_share_remove_confirm)
                }else{
                    view.findViewById<TextView>(R.id.tv_dialog_content).text = getString(R.string.device_remove)
                    view.findViewById<TextView>(R.id.tv_dialog_confirm).text = getString(R.string.device_confirm_delete)
                }
                // Kept so that the dialog's buttons and onDestroy can cancel it.
                mDialogDeviceDelete = DialogUtil.showBottomDialog(this, view, true)
            }
            R.id.text_share_device->{
                val intent = Intent(this@DeviceSettingActivity,ShareDeviceListActivity::class.java)
                intent.putExtra("deviceId",vm.mtsDevice?.id)
                startActivity(intent)
            }
            R.id.text_lamp_bead_amount->{
                // May show a dialog that updateAttributeUI has already created and filled with the
                // device's IC number and segment.
                mLampBeadSettingDialog.show()
            }
        }
    }

    /**
     * Reads the wake-up, sleep-aid and power-on structs in either form: a list keyed by field
     * index i, or a map keyed by field name. If a struct is present but neither form is available,
     * its "first" flag is set and its UI is reset. After that, the IC number, IC segment and
     * safe-mode values are applied.
     */
    private fun updateAttributeUI(){
        vm.mtsDevice?.pointDataMap?.let {
            // 启动唤醒
            var timerSwitch: TSAttribute? = null
            var repeat: TSAttribute? = null
            var finalBrightness: TSAttribute? = null
            var startTime: TSAttribute? = null
            var durationTime: TSAttribute? = null
            // Reset on every pass so the flag clears once the device reports wake-up data again.
            wakeupFirst = false
            val wakeup = it["wakeup"]
            if (wakeup != null) {
                val list = wakeup.asStructList
                if (list != null) {
                    // Each entry is placed by its index, so an entry with i = 4 becomes startTime.
                    // Unknown indices are ignored.
                    list.forEach { attribute->
                        when (attribute.i) {
                            1 -> timerSwitch = attribute
                            2 -> repeat = attribute
                            3 -> finalBrightness = attribute
                            4 -> startTime = attribute
                            5 -> durationTime = attribute
                        }
                    }
                    updateLightWakeUpUI(timerSwitch, repeat, finalBrightness, startTime, durationTime)
                } else {
                    val sl = wakeup.asStructMap
                    if (sl != null) {
                        timerSwitch = sl["timer_switch"]
                        repeat = sl["repeat"]
                        finalBrightness = sl["final_brightness"]
                        startTime = sl["start_time"]
                        durationTime = sl["duration_time"]
                        updateLightWakeUpUI(timerSwitch, repeat, finalBrightness, startTime, durationTime)
                    } else {
                        wakeupFirst = true
                        // A call with no arguments keeps the map and the switch as they are and
                        // only shows the generic tip.
                        updateLightWakeUpUI()
                    }
                }
            } else {
                // With no "wakeup" key at all, the flag is set but the tip and the switch are left
                // untouched.
                wakeupFirst = true
            }
            // 助眠
            var timerSwitch2: TSAttribute? = null
            var repeat2: TSAttribute? = null
            var startTime2: TSAttribute? = null
            var durationTime2: TSAttribute? = null
            sleepingFirst = false
            val sleeping = it["sleeping"]
            if (sleeping != null) {
                val list = sleeping.asStructList
                if (list != null) {
                    list.forEach { attribute ->
                        when (attribute.i) {
                            // Uses the sleep-aid numbering, in which start time is 3 and duration
                            // is 4.
                            1 -> timerSwitch2 = attribute
                            2 -> repeat2 = attribute
                            3 -> startTime2 = attribute
                            4 -> durationTime2 = attribute
                        }
                    }
                    updateSleepingMapUI(timerSwitch2, repeat2, startTime2, durationTime2)
                } else {
                    val sl = sleeping.asStructMap
                    if (sl != null) {
                        timerSwitch2 = sl["timer_switch"]
                        repeat2 = sl["repeat"]
                        startTime2 = sl["start_time"]
                        durationTime2 = sl["duration_time"]
                        updateSleepingMapUI(timerSwitch2, repeat2, startTime2, durationTime2)
                    } else {
                        sleepingFirst = true
                        updateSleepingMapUI()
                    }
                }
            } else {
                sleepingFirst = true
            }
            // 上电反应
            var type: TSAttribute? = null
            var brightness: TSAttribute? = null
            var colorData: TSAttribute? = null
            // Power-on data has no "first" flag. If the key is absent, the row text stays as it
            // is.
            val poweronSetting = it["poweron_setting"]
            if (poweronSetting != null) {
                val list = poweronSetting.asStructList
                if (list != null) {
                    list.forEach { attribute ->
                        when (attribute.i) {
                            1 -> type = attribute
                            2 -> brightness = attribute
                            3 -> colorData = attribute
                        }
                    }
                    updateEnergizationReactionUI(type, brightness, colorData)
                } else {
                    val sl = poweronSetting.asStructMap
                    if (sl != null) {
                        type = sl["type"]
                        brightness = sl["brightness"]
                        colorData = sl["color_data"]
                        updateEnergizationReactionUI(type, brightness, colorData)
                    } else {
                        // With all arguments null, updateEnergizationReactionUI changes nothing.
                        updateEnergizationReactionUI()
                    }
                }
            }
            //IC灯库
            if(it.containsKey(LightAttributeName.ic_number.typeTag)){
                val attribute = it[LightAttributeName.ic_number.typeTag]
                attribute?.let {
                    val icNum = it.asSignedInt
                    mLampBeadSettingDialog.setIcNums(icNum)
                }
            }
            if(it.containsKey(LightAttributeName.ic_segment.typeTag)){
                val attribute = it[LightAttributeName.ic_segment.typeTag]
                attribute?.let {
                    val segment = it.asSignedInt
                    mLampBeadSettingDialog.setSegment(segment)
                }
            }
            //安全模式
            if(it.containsKey(LightAttributeName.safe_switch.typeTag)){
                val attribute = it[LightAttributeName.safe_switch.typeTag]
                attribute?.let {
                    val safeSwitch = it.asBool
                    // Setting the switch from code does not send a command, because
                    // onCheckedChanged requires isPressed.
                    findViewById<SwitchCompat>(R.id.sw_device_safe).isChecked = safeSwitch
                }
            }
        }
    }

    /**
     * Merges only the non-null arguments into mWakeupMap, so missing fields keep their previous or
     * default values. The tip, however, is built from the arguments alone: a null duration shows
     * the generic tip even when the map still holds 10.
     */
    private fun updateLightWakeUpUI(timerSwitch: TSAttribute?=null, repeat: TSAttribute?=null, finalBrightness: TSAttribute?=null, startTime: TSAttribute?=null, durationTime: TSAttribute?=null){
        if(timerSwitch!=null) mWakeupMap["timer_switch"] = timerSwitch
        if(repeat!=null) mWakeupMap["repeat"] = repeat
        if(finalBrightness!=null) mWakeupMap["final_brightness"] = finalBrightness
        if(startTime!=null) mWakeupMap["start_time"] = startTime
        if(durationTime!=null) mWakeupMap["duration_time"] = durationTime
        if(timerSwitch!=null){
            findViewById<SwitchCompat>(R.id.sw_wake_up).isChecked = timerSwitch.asBool
        }
        if(durationTime!=null && durationTime.asSignedInt!=0){
            findViewById<TextView>(R.id.text_wake_up_tips).text = getString(R.string.
            device_wake_up_tips,TimeUtils.getRepeatString(this,repeat?.asSignedInt?:0),
                vm.convertStartTime(startTime?.asSignedInt?:0),durationTime.asSignedInt)
        }else{
            findViewById<TextView>(R.id.text_wake_up_tips).text = getString(R.string.device_wake_up_tips2)
        }
    }

    /**
     * Same merge-then-render rule as updateLightWakeUpUI, for the four sleep-aid fields.
     */
    private fun updateSleepingMapUI(timerSwitch: TSAttribute?=null, repeat: TSAttribute?=null, startTime: TSAttribute?=null, durationTime: TSAttribute?=null){
        if(timerSwitch!=null) mSleepingMap["timer_switch"] = timerSwitch
        if(repeat!=null) mSleepingMap["repeat"] = repeat
        if(startTime!=null) mSleepingMap["start_time"] = startTime
        if(durationTime!=null) mSleepingMap["duration_time"] = durationTime
        if(timerSwitch!=null){
            findViewById<SwitchCompat>(R.id.sw_sleeping).isChecked = timerSwitch.asBool
        }
        if(durationTime!=null && durationTime.asSignedInt!=0){
            findViewById<TextView>(R.id.text_sleeping_tips).text = getString(R.string.
            device_sleeping_tips, TimeUtils.getRepeatString(this,repeat?.asSignedInt?:0),
                vm.convertStartTime(startTime?.asSignedInt?:0),durationTime.asSignedInt)
        }else{
            findViewById<TextView>(R.id.text_sleeping_tips).text = getString(R.string.device_sleeping_tips2)
        }
    }

    /**
     * Merges the non-null values into the map. Type 0 shows title1, type 2 shows title3 and type 3
     * shows title4; any other value, such as 1, shows title2.
     */
    private fun updateEnergizationReactionUI(type: TSAttribute?=null, brightness: TSAttribute?=null, colorData: TSAttribute?=null) {
        if(type!=null) mEnergizationReactionMap["type"] = type
        if(brightness!=null) mEnergizationReactionMap["brightness"] = brightness
        if(colorData!=null) mEnergizationReactionMap["color_data"] = colorData

        if(type!=null){
            findViewById<TextView>(R.id.text_poweron_setting_value).text = when(type.asSignedInt){
                0->getString(R.string.device_reaction_title1)
                2-> getString(R.string.device_reaction_title3)
                3->getString(R.string.device_reaction_title4)
                else->getString(R.string.device_reaction_title2)
            }
        }
    }

    /**
     * Starts the power-on editor with the stored values. Its answer comes back through erLauncher,
     * which updates the map and sends the command.
     */
    private fun setElectricityReaction(){
        val intent = Intent(this@DeviceSettingActivity,ElectricityReactionActivity::class.java)
        intent.putExtra("type",mEnergizationReactionMap["type"]?.asSignedInt)
        intent.putExtra("brightness",mEnergizationReactionMap["brightness"]?.asSignedInt)
        intent.putExtra("color_data",mEnergizationReactionMap["color_data"]?.asSignedInt)
        erLauncher.launch(intent)
    }

    override fun onResume() {
        super.onResume()
        // Checks for firmware each time the screen comes back to the front, including after
        // FirmwareUpdateActivity closes.
        vm.checkNewVersion(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still showing so it does not outlive the activity, then lets the vm
        // release what it holds for this screen.
        mDialogDeviceDelete?.cancel()
        DialogUtil.dismissDialog()
        vm.release(this)
    }

}
