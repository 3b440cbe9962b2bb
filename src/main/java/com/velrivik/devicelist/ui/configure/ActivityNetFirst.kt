/*
 * Collects Wi-Fi credentials for adding the product named by the productId extra. initData exits
 * when that ID is empty, and otherwise prefills from the first saved 2.4 GHz entry for the current
 * SSID. The text watchers copy edits into mApWifiInfo and ask the view model whether the next
 * button may be enabled, and its LiveData applies the answer. The change-wifi link opens
 * ActivityScanWifi with the current info. Its result replaces that info, with the password taken
 * from saved entries. The first permission callback may start a network scan, which onDestroy
 * stops.
 */
package com.velrivik.devicelist.ui.configure

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.utils.ApWifiInfoUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.view.CommonTextWatcher
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.devicelist.vm.add.NetFirstVM
import com.velrivik.bridedex.devicelist.R
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.tcp.tcp.entity.ApWifiInfo

class ActivityNetFirst : BaseBluetoothActivity<NetFirstVM>() {
    companion object {
        /**
         * Request code used to launch ActivityScanWifi and to recognise its result in
         * onActivityResult.
         */
        const val REQUEST_LOCATION_CODE: Int = 100
    }

    private var mMac: String? = null
    /**
     * Assigned only after the productId check passes; on an empty ID the activity finishes before
     * this is set.
     */
    private lateinit var mProductId: String
    private lateinit var passwordEmptyEntity: DialogCommonEntity
    private var mLineType: Int =
        LineTypeEnum.WIFI.value

    /**
     * Working copy of the network being configured, edited by both watchers and replaced by a
     * saved entry, a scan result or a returned selection.
     */
    private var mApWifiInfo = ApWifiInfo()

    /**
     * Keeps the automatic scan to the first permission callback; the callback sets it to false
     * whatever the result.
     */
    private var isFirstRequestLocation: Boolean = true

    override fun getCenterLayoutId(): Int = R.layout.net_activity_first

    override fun initData() {
        // A missing extra becomes "" and leads to finish() just below.
        var productId: String = intent.getStringExtra("productId") ?: ""
        mLineType = intent.getIntExtra("lineType", LineTypeEnum.WIFI.value)
        mMac = intent.getStringExtra("mac")
        if (TextUtils.isEmpty(productId)) {
            finish()
            return
        }
        mProductId = productId

        val ssid = NetWorkUtil.getSSID(applicationContext)
        // Saved entries for the current network. Only the first 2.4 GHz one is used; if none is
        // 2.4 GHz, the fields stay empty.
        val apWifiInfoBySsid: List<ApWifiInfo> = ApWifiInfoUtils.getApWifiInfoBySsid(ssid)

        if (apWifiInfoBySsid.isNotEmpty()) {
            for (apWifiInfo in apWifiInfoBySsid) {
                if (apWifiInfo.is24GHz) {
                    mApWifiInfo = apWifiInfo
                    vm!!.checkConnectBtnClickable(mApWifiInfo)
                    updateInputLayout()
                    break
                }
            }
        }
        isFirstRequestLocation = true
    }

    private fun updateInputLayout() {
        // Setting these texts fires the text watchers if initLiveData has already added them, and
        // they write the values back into mApWifiInfo.
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(mApWifiInfo.ssid)
        findViewById<InputLayoutView>(R.id.input_layout_password).setText(mApWifiInfo.pwd)
        // The link text switches between change-network and start-scan, depending on whether an
        // SSID is filled in.
        if (!TextUtils.isEmpty(findViewById<InputLayoutView>(R.id.input_layout_account).getText())) {
            findViewById<TextView>(R.id.tv_change_wifi).text = getString(R.string.net_change_wifi)
        } else {
            findViewById<TextView>(R.id.tv_change_wifi).text =
                getString(R.string.net_start_scan_wifi)
        }
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.net_et_select_wifi))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
        // Dialog shown when the next button is tapped with an empty password; both of its buttons
        // only dismiss it.
        passwordEmptyEntity = DialogCommonEntity()
        passwordEmptyEntity.msg = getString(R.string.net_wifi_password_empty)
        passwordEmptyEntity.msgGravity = Gravity.CENTER
        passwordEmptyEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        passwordEmptyEntity.leftBtnText = getString(R.string.common_string_cancel)
        passwordEmptyEntity.leftTextColorRes = R.color.color_text_hint
        passwordEmptyEntity.rightBtnText = getString(R.string.common_continue)
        passwordEmptyEntity.rightTextColorRes = R.color.theme_color
        passwordEmptyEntity.leftClick = View.OnClickListener { view: View? ->
            DialogUtil.dismissDialog()
        }
        passwordEmptyEntity.rightClick = View.OnClickListener { view: View? ->
            DialogUtil.dismissDialog()
        }
        val string = getString(R.string.net_connect_tips)
        val string1 = getString(R.string.net_wifi_configure_issue)
        val flag: SpannableString = SpannableString(string)
        // The clickable part is the issue text at the end of the tips
        val clickableOpen = object : NoUnderLineSpan(
            string1,
            true
        ) {
            override fun onClick(widget: View) {
                checkBluetoothPermissions()
            }
        }
        // The span covers the trailing issue text. Example: tips of 40 chars ending with a 12-char
        // issue string give a span of 28 to 40. A negative start makes setSpan throw
        // IndexOutOfBoundsException.
        val start: Int = string.length - string1.length
        val end: Int = string.length
        flag.setSpan(clickableOpen, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        flag.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.theme_color
                )
            ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_net_connect_tips).text = flag
        // Without LinkMovementMethod, the clickable span would not receive taps.
        findViewById<TextView>(R.id.tv_net_connect_tips).movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_change_wifi).setOnClickListener(this)
        findViewById<TextView>(R.id.text_next).setOnClickListener(this)

        findViewById<InputLayoutView>(R.id.input_layout_account).input
            .addTextChangedListener(object : CommonTextWatcher() {
                // The SSID just before each edit, used to detect a real change.
                var ssid: String? = null

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    super.beforeTextChanged(s, start, count, after)
                    ssid = mApWifiInfo.ssid
                }

                override fun afterTextChanged(editable: Editable?) {
                    super.afterTextChanged(editable)
                    mApWifiInfo.setSsid(editable.toString())
                    // Auth is cleared only when the SSID text actually differs. For example,
                    // "Home" to "Home2" clears it, so auth from the old network is not kept.
                    if (ssid != mApWifiInfo.ssid) {
                        mApWifiInfo.setAuth("")
                    }
                    vm!!.checkConnectBtnClickable(mApWifiInfo)
                }
            })

        findViewById<InputLayoutView>(R.id.input_layout_password).input
            .addTextChangedListener(object : CommonTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    super.afterTextChanged(editable)
                    mApWifiInfo.setPwd(editable.toString())
                    vm!!.checkConnectBtnClickable(mApWifiInfo)
                }
            })


        vm!!.isConnectBtnClickable.observe(this) {
            val view = findViewById<TextView>(R.id.text_next)
            view.isEnabled = it
        }

        // A non-null network from the view model replaces the current info and refreshes both
        // fields.
        vm!!.currentWifiLiveData.observe(this) {
            if (it != null) {
                mApWifiInfo = it
                updateInputLayout()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_change_wifi -> {
                val intent = Intent(
                    this@ActivityNetFirst,
                    ActivityScanWifi::class.java
                )
                // Sent as a Parcelable, and read back under the same "WIFI_INFO" key in
                // onActivityResult.
                intent.putExtra("WIFI_INFO", mApWifiInfo as Parcelable)
                startActivityForResult(intent, REQUEST_LOCATION_CODE)
            }
            R.id.text_next -> {
                // The dialog appears only when the entry is flagged isEmptyPassword and no
                // password has been typed.
                if (mApWifiInfo.isEmptyPassword && TextUtils.isEmpty(mApWifiInfo.pwd)) {
                    DialogUtil.showCommonTipDialog(this, passwordEmptyEntity)
                }
            }
        }
    }

    override fun onBluetoothPermissions(isLocationPermission: Boolean, isBluetooth: Boolean) {
        // Proceeds if the callback reports location permission or fine location is already
        // granted.
        if (isLocationPermission || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Scans only once, and only when neither an SSID nor a BSSID is known, so a prefilled
            // or selected network is not overwritten.
            if (isFirstRequestLocation && TextUtils.isEmpty(mApWifiInfo.ssid) && TextUtils.isEmpty(
                    mApWifiInfo.bssid
                )
            ) {
                vm!!.startScanWifiList(NetWorkUtil.getApWifiInfo(applicationContext))
            }
            findViewById<TextView>(R.id.tv_change_wifi).visibility = View.VISIBLE
            isFirstRequestLocation = false
        } else {
            // Without location permission, the option to change network is hidden.
            findViewById<TextView>(R.id.tv_change_wifi).visibility = View.GONE
            isFirstRequestLocation = false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_LOCATION_CODE) {
            if (requestCode == REQUEST_LOCATION_CODE && data != null) {
                // A missing extra leaves the current info unchanged.
                val apWifi = data.getParcelableExtra<ApWifiInfo>("WIFI_INFO")
                if (apWifi != null) {
                    mApWifiInfo = apWifi
                    val ssid = mApWifiInfo.getSsid()
                    // The password comes from the saved entry for the chosen network. A null SSID
                    // sets it to null, replacing any password carried in the result.
                    var pwd: String? =
                        null
                    if (ssid != null) {
                        pwd = ApWifiInfoUtils.getWifiInfoPwd(ssid)
                    }
                    mApWifiInfo.setPwd(pwd)
                    updateInputLayout()
                }
            }
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any scan started through startScanWifiList.
        vm!!.stopScanWifi()
    }


    /**
     * 是否强制权限
     */
    override var isForcePermission: Boolean
        get() = false
        set(isNeedPermission) {}

    /**
     * 需要蓝牙的权限
     */
    override var isNeedBluetooth: Boolean
        get() = false
        set(isNeedBluetooth) {}
}
