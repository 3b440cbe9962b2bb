/*
 * Collects a Wi-Fi name and password for one Bluetooth-linked device and hands them to
 * WifiSettingVM to send, showing a connecting dialog until the view model reports the device
 * online. Setup runs as a chain. initData registers the view model listener, the input handlers
 * and a Bluetooth state receiver, then starts the location check. A granted permission reaches
 * getPermissionSuccess, which fills the SSID and calls bleConnect. LiveData observers and the
 * broadcast receiver switch between a Bluetooth-off panel, a waiting panel and the Wi-Fi form. On
 * success the credentials are saved locally, and the screen either opens the device home in the
 * add flow or simply closes.
 */
package com.velrivik.devicelist.ui.configure

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseNeedLocationActivity
import com.velrivik.base.bean.DialogConnectingProgressData
import com.velrivik.base.utils.ApWifiInfoUtils
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.ConnectingProgressDialog
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.devicelist.vm.add.WifiSettingVM
import com.velrivik.bridedex.devicelist.R
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice
import com.bridedex.tcp.tcp.entity.ApWifiInfo

/**
 * Acts as the TextWatcher for both inputs and as the click handler for the change-Wi-Fi link, the
 * Next button and the skip text. The title bar, handler, loading view and permission checks are
 * used here but not defined in this class.
 */
class WifiSettingActivity :
    BaseNeedLocationActivity<WifiSettingVM>(), TextWatcher {

    override fun getCenterLayoutId() = R.layout.net_activity_first

    private var deviceId = ""

    /**
     * Looked up by deviceId. When it is null, initData returns before any listener, receiver or
     * click handler is set up, so the screen does nothing.
     */
    private var device: TSDevice? = null

    /**
     * True when this screen is part of adding a device. In that case the title bar shows a skip
     * action, back asks before leaving, and success opens the device home instead of just
     * finishing.
     */
    private var isAdd = false
    private var completed = false

    /**
     * Created anew on each Next tap; nothing reads it before then.
     */
    private lateinit var progressDialogData: DialogConnectingProgressData

    /**
     * Stays null until the first Next tap. If the device comes online before that, the success
     * observer's safe call does nothing.
     */
    private var dialog: ConnectingProgressDialog? = null

    /**
     * Working copy of the chosen network. Autofill or the scan screen's result fills it, it is
     * passed to the scan screen, and on success it is overwritten from the inputs and saved.
     */
    private var mApWifiInfo = ApWifiInfo()

    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        isAdd = intent.getBooleanExtra("isAdd", false)
        device = BrideDexDevice.getInstance().getDeviceByDeviceId(deviceId)
        // With no known device, nothing below runs: no autofill, no listeners and no receiver, so
        // isReceiverRegistered stays false.
        if (null == device) {
            return
        }
        // Ties the view model to this device. Both the online observer and onDestroy call
        // unRegisterListener to undo it.
        vm.registerListener(device!!)

        // 自动填充wifi名称
        ApWifiInfoUtils.getApWifiInfoBySsid(
            NetWorkUtil.getSSID(applicationContext)
        ).firstOrNull { it.is24GHz() }?.let {
            // Only the first saved entry for this network that is on 2.4 GHz is used. If there is
            // none, the inputs stay as they are.
            mApWifiInfo = it
            vm.checkConnectBtnClickable(mApWifiInfo)
            updateInputLayout()
        }

        // Always true at this point, since the null case returned above.
        if (device != null) {
            if (isAdd) {
                mTitleBar.setRight2Text(R.string.user_ad_skip)
                TextViewUtils.setTextViewDrawable(this@WifiSettingActivity, titleBar?.tv_right2, 0, 0, 0, 0)
                titleBar?.tv_right2?.setPadding(0, 0, DensityUtil.dip2px(this@WifiSettingActivity, 16f), 0)
                val themeColor = ContextCompat.getColor(this@WifiSettingActivity, R.color.theme_color)
                mTitleBar.setRight2TextColor(themeColor)
            }
            // 设置提示文字
            val tips: String = getString(R.string.net_connect_tips)
            val issue: String = getString(R.string.net_wifi_configure_issue)
            // Tapping the highlighted text opens the user guide with a null argument.
            val clickableOpen = object : NoUnderLineSpan(issue, true) {
                override fun onClick(widget: View) {
                    RouterRuler.getInstance().startUserGuideActivity(this@WifiSettingActivity, null)
                }
            }
            // The tips string must end with the issue string, because the span covers its last
            // issue.length characters. For a 40-character tip ending in a 12-character issue, the
            // span runs from 28 to 40. If issue were longer than tips, start would be negative and
            // setSpan would throw.
            val spannableStr = SpannableString(tips)
            // the link covers the issue text at the end of the tips
            val start = tips.length - issue.length
            val end = tips.length
            spannableStr.setSpan(clickableOpen, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStr.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@WifiSettingActivity, R.color.theme_color
                    )
                ),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_net_connect_tips).text = spannableStr
            // Without LinkMovementMethod the span's onClick never fires on tap, and the text only
            // looks like a link.
            findViewById<TextView>(R.id.tv_net_connect_tips).movementMethod = LinkMovementMethod.getInstance()
            // Both inputs report to onTextChanged, which decides whether Next is enabled.
            findViewById<InputLayoutView>(R.id.input_layout_account).input.addTextChangedListener(this)
            findViewById<InputLayoutView>(R.id.input_layout_password).input.addTextChangedListener(this)
            findViewById<TextView>(R.id.tv_change_wifi).setOnClickListener(this)
            findViewById<TextView>(R.id.text_next).setOnClickListener(this)
            mTitleBar.tv_right2?.setOnClickListener(this)

            // Starts the permission chain that ends in getPermissionSuccess and bleConnect.
            checkLocationPermission()

            //注册蓝牙监听广播
            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            // Registered only on this path, so the flag tells onDestroy whether there is a
            // receiver to remove. Unregistering a receiver that was never registered throws
            // IllegalArgumentException.
            registerReceiver(bleListenerReceiver, filter)
            isReceiverRegistered = true
        }
    }

    /**
     * Pushes the name and password from mApWifiInfo into the two inputs and relabels the
     * change-Wi-Fi link.
     */
    private fun updateInputLayout() {
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(mApWifiInfo.ssid)
        findViewById<InputLayoutView>(R.id.input_layout_password).setText(mApWifiInfo.pwd)
        findViewById<TextView>(R.id.tv_change_wifi).text = getString(R.string.net_change_wifi)
    }


    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.login_back_icon_press)
        mTitleBar.setTitleText(getString(R.string.device_list_wifi_setting))
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_change_wifi -> {
                val intent = Intent(this, ActivityScanWifi::class.java)
                intent.putExtra("WIFI_INFO", mApWifiInfo)
                // The scan screen receives the current entry and answers through onActivityResult
                // under REQUEST_WIFI_CODE.
                startActivityForResult(intent, REQUEST_WIFI_CODE)
            }

            R.id.text_next -> {
                progressDialogData = DialogConnectingProgressData()
                //加载网络dialog
                progressDialogData.title = getString(R.string.device_list_connect_wifi)
                progressDialogData.countDownTime = 120
                // The dialog reports numeric status codes here. Only 5, 4 and 2 have a branch, and
                // any other code is just logged.
                progressDialogData.statusListener = DialogConnectingProgressData.ConnectStatusListener {
                    Log.i("ConnectStatus", "Status == $it")
                    when (it) {
                        // The send is marked not done. If the Bluetooth status is null or not
                        // connected, the form is swapped for the waiting panel.
                        5 -> {
                            completed = false
                            val value = vm.btConnectStatus.value
                            val state = vm.STATE_CONNECTED
                            if (value == null || value?.toInt() != state) {
                                findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.cons_wifi).visibility =
                                    View.GONE
                            }
                        }

                        // Resends whatever the inputs hold now, so any edits made since the first
                        // send are included.
                        4 -> {
                            vm.sendWifiMessage(
                                findViewById<InputLayoutView>(R.id.input_layout_account).text.toString(),
                                findViewById<InputLayoutView>(R.id.input_layout_password).text.toString()
                            )
                            completed = true
                        }

                        // Uploads the Wi-Fi name, then after 2000 ms closes the dialog and opens
                        // the device home in the add flow or finishes otherwise. onDestroy removes
                        // this post if the screen is destroyed first.
                        2 -> {
                            vm.uploadWifiName(findViewById<InputLayoutView>(R.id.input_layout_account).text.toString())
                            mHandler.postDelayed({
                                DialogUtil.dismissDialog()
                                if (isAdd) {
                                    goToDeviceHome()
                                } else {
                                    finish()
                                }
                            }, 2000)
                        }
                    }
                }

                // The cast throws if DialogUtil returns some other dialog type. The reference is
                // kept so the online observer can call connectSuccess.
                this.dialog = (DialogUtil.showConnectingProgressDialog(
                    this, progressDialogData
                ) as ConnectingProgressDialog)

                // The first send happens right after the dialog appears, using the inputs as they
                // are at this moment.
                vm.sendWifiMessage(
                    findViewById<InputLayoutView>(R.id.input_layout_account).text.toString(),
                    findViewById<InputLayoutView>(R.id.input_layout_password).text.toString()
                )
                completed = true
            }

            R.id.tv_right2 -> {
                // The skip text shares back's handling, so in the add flow it asks before opening
                // the device home.
                onBackPressed()
            }
        }
    }

    override fun initLiveData() {

        // Only a true value acts. The typed name and password are saved with insertOrReplace, the
        // view model stops listening, and the dialog is told the connection succeeded.
        vm.onlineStatus.observe(this) {
            if (it) {
                mApWifiInfo.pwd = findViewById<InputLayoutView>(R.id.input_layout_password).text.toString()
                mApWifiInfo.ssid = findViewById<InputLayoutView>(R.id.input_layout_account).text.toString()
                mApWifiInfo.bssid = findViewById<InputLayoutView>(R.id.input_layout_account).text.toString()
                ApWifiInfoUtils.insertOrReplace(mApWifiInfo)
                vm.unRegisterListener()
                dialog?.connectSuccess()
            }
        }

        vm.btConnectStatus.observe(this) { status ->
            Log.i("WifiLog", "btConnectStatus == $status")
            val state = vm.STATE_CONNECTED
            if (status != null && status.toInt() == state) {
                //连接成功
                mHandler.postDelayed({ vm.sendWifiMessageToDevice() }, 500)
                dismissLoading()
                findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cons_wifi).visibility = View.VISIBLE
            } else {
                // A closed status shows the Bluetooth-off panel through bleStatus(0). Any other
                // status, including null, shows the waiting panel and hides the form.
                val state1 = vm.STATE_CLOSE
                if (status != null && status.toInt() == state1) {
                    bleStatus(0)
                } else {
                    findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                        View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.layout_bletooth_off).visibility =
                        View.GONE
                    findViewById<ConstraintLayout>(R.id.cons_wifi).visibility = View.GONE
                }
            }
        }

        vm.bleConnectLiveData.observe(this) {
            // Each emission restarts the permission check, which calls bleConnect again once
            // permission is granted.
            checkLocationPermission()
        }

        vm.scanFinishAndNoResult.observe(this) {
            // Hides the loading view on every emission, whatever its value.
            dismissLoading()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WIFI_CODE) {
            when (requestCode) {
                REQUEST_WIFI_CODE -> {
                    // resultCode is not checked, so any return that carries WIFI_INFO replaces
                    // mApWifiInfo. Its password is then replaced by the one saved for that SSID,
                    // or null when the SSID is null.
                    data?.getParcelableExtra<ApWifiInfo>("WIFI_INFO")?.let { wifiInfo ->
                        mApWifiInfo = wifiInfo
                        wifiInfo.pwd = wifiInfo.ssid?.let {
                            ApWifiInfoUtils.getWifiInfoPwd(it)
                        }
                        updateInputLayout()
                    }
                }
            }
        }
    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Next is enabled unless the account field is empty; the password is not checked. If
        // getText returned null, null == 0 is false, so Next would be enabled.
        findViewById<TextView>(R.id.text_next).isEnabled =
            !(findViewById<InputLayoutView>(R.id.input_layout_account).getText()?.length == 0)
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Set only in initData, right after registerReceiver.
     */
    private var isReceiverRegistered = false

    //监听蓝牙状态广播
    private val bleListenerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra defaults to 0, which matches neither branch. Missing extras
                    // and the in-between states while Bluetooth turns on or off are ignored.
                    val blueState =
                        intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) ?: 0
                    Log.i("ScanLog", "blueState $blueState")
                    when (blueState) {
                        // When Bluetooth comes on, the waiting panel shows and the permission
                        // chain reruns, ending in bleConnect.
                        BluetoothAdapter.STATE_ON -> {
                            findViewById<ConstraintLayout>(R.id.layout_bletooth_off).visibility =
                                View.GONE
                            findViewById<ConstraintLayout>(R.id.cons_wifi).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                                View.VISIBLE
                            checkLocationPermission()
                        }

                        // When Bluetooth goes off, only the Bluetooth-off panel stays visible, the
                        // same layout as bleStatus(0).
                        BluetoothAdapter.STATE_OFF -> {
                            findViewById<ConstraintLayout>(R.id.layout_bletooth_off).visibility =
                                View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                                View.GONE
                            findViewById<ConstraintLayout>(R.id.cons_wifi).visibility = View.GONE
                        }
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Request code for the scan screen; onActivityResult acts on no other value.
         */
        const val REQUEST_WIFI_CODE = 100
    }

    /**
     * Opens the home screen, returns RESULT_OK to the caller and closes this screen. It is reached
     * from the 2000 ms success post and from the skip dialog's confirm button.
     */
    private fun goToDeviceHome() {
        intent.getStringExtra("productId")
        val bundle = Bundle()
        bundle.putString("deviceId", vm.tbDevice?.id)
        bundle.putString("deviceName", vm.tbDevice?.deviceName)
        bundle.putBoolean("isFirstTime", true)
        RouterRuler.getInstance().startHomeActivity(this)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Shows one of the three panels: 0 for Bluetooth off, 1 for waiting for the connection, 2 for
     * the Wi-Fi form. Any other value changes nothing.
     */
    fun bleStatus(status: Int) {
        when (status) {
            0 -> {
                findViewById<ConstraintLayout>(R.id.layout_bletooth_off).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cons_wifi).visibility = View.GONE
            }

            1 -> {
                findViewById<ConstraintLayout>(R.id.layout_bletooth_off).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cons_wifi).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                    View.VISIBLE
            }

            2 -> {
                findViewById<ConstraintLayout>(R.id.layout_bletooth_off).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cons_wifi).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Two paths lead to bleConnect. From Android 12 (S) on, a granted location permission goes on
     * to checkBluetoothPermission, whose grant comes back here with the Bluetooth code. Below S,
     * the location grant is enough on its own. Either way, any SSID the view model returns goes
     * into the account field, and Next is re-evaluated as in onTextChanged before connecting.
     */
    override fun getPermissionSuccess(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_BLUTOOTH) {
            val ssidStr = vm.getSSID(this)
            ssidStr?.let {
                findViewById<InputLayoutView>(R.id.input_layout_account).setText(it)
                findViewById<TextView>(R.id.text_next).isEnabled =
                    !(findViewById<InputLayoutView>(R.id.input_layout_account).getText()?.length == 0)
            }
            vm.bleConnect()
        } else if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkBluetoothPermission()
            } else {
                val ssidStr = vm.getSSID(this)
                ssidStr?.let {
                    findViewById<InputLayoutView>(R.id.input_layout_account).setText(it)
                    findViewById<TextView>(R.id.text_next).isEnabled =
                        !(findViewById<InputLayoutView>(R.id.input_layout_account).getText()?.length == 0)
                }
                vm.bleConnect()
            }
        }
    }

    /**
     * After a refusal the loading view is hidden, so it does not stay on screen.
     */
    override fun getPermissionFailure(requestCode: Int) {
        super.getPermissionFailure(requestCode)
        dismissLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending callback, including the 500 ms send and the 2000 ms finish, so
        // they never run against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null)
        // Also needed when the device never came online, because only the online observer removes
        // the listener otherwise.
        vm.unRegisterListener()
        if (isReceiverRegistered) {
            unregisterReceiver(bleListenerReceiver)
        }
    }

    /**
     * In the add flow, back never leaves directly. A dialog asks first, and only its confirm
     * button opens the device home; the cancel button has no action set here. Outside the add
     * flow, back behaves normally.
     */
    override fun onBackPressed() {
        if (isAdd) {
            DialogUtil.showCommonTipDialog(this, DialogCommonEntity().run {
                title = getString(R.string.device_list_skip_wifi_title)
                msg = getString(R.string.device_list_skip_wifi_tips)
                rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    goToDeviceHome()
                }
                rightBtnText = getString(R.string.common_text_confirm)
                leftBtnText = getString(R.string.common_string_cancel)
                this
            })
        } else {
            super.onBackPressed()
        }
    }
}
