/*
 * Lets the user rename a device: the screen reads the device's name and ID from the launching
 * intent, shows the name in an input field, and sends the typed text with the ID to the view model
 * when confirm is tapped. A text watcher keeps the confirm button enabled only while the field
 * holds text. When the view model's edit result reports true, or when the title bar's right button
 * is tapped, the router opens the next device screen with the same ID. Back leads to the home
 * screen instead.
 */
package com.velrivik.devicelist.ui.configure

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.InputLayoutView
import com.velrivik.devicelist.vm.add.EditDeviceNameVM
import com.velrivik.bridedex.devicelist.R
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class EditDeviceActivity : BaseActivity<EditDeviceNameVM>() {

    private var isAdd = false
    private var isCamera: Boolean = false
    private var deviceName: String = ""
    private var deviceID: String = ""
    private var mac: String = ""
    private var productId: String = ""

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_edit_device
    }

    override fun initData() {
        deviceName = intent.getStringExtra("name") ?: ""
        deviceID = intent.getStringExtra("deviceID") ?: ""
        mac = intent.getStringExtra("mac") ?: ""
        productId = intent.getStringExtra("productId") ?: ""
        // A device counts as a camera exactly when a non-empty mac extra was supplied; a missing
        // extra becomes an empty string above and so yields false.
        isCamera = mac.isNotEmpty()
        // Defaults to false when the launching intent carries no isAdd extra.
        isAdd = intent.getBooleanExtra("isAdd", false)
        // The current name is not prefilled when the app language is Russian
        findViewById<InputLayoutView>(R.id.input_device_name).setText(
            if (BrideDexLanguage.getInstance()
                    .getLanguage() != Languages.RUSSIAN
            ) deviceName else ""
        )
    }

    override fun initUi() {
        titleBar?.setTitleText(getString(R.string.more_device_name))
        TextViewUtils.setTextViewDrawable(this, titleBar?.tv_right2, 0, 0, 0, 0)
        mTitleBar.tv_right2?.setPadding(0, 0, DensityUtil.dip2px(this, 16f), 0)
        mTitleBar.tv_right2?.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
        findViewById<InputLayoutView>(R.id.input_device_name).getInput().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, so deleting the last character disables confirm and the
            // button cannot send a blank name.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    findViewById<TextView>(R.id.btn_confirm).isEnabled = it.isNotEmpty()
                }
            }
        })

        // The name is read from the field at click time, not from deviceName, so it is whatever
        // the user has typed.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            vm.editDeviceName(
                deviceID,
                findViewById<InputLayoutView>(R.id.input_device_name).getInput().text.toString()
            )
        }

        mTitleBar.tv_right2?.setOnClickListener {
            RouterRuler.getInstance()
                .startNetFirstActivity(this, deviceID, true)
        }
    }

    override fun initLiveData() {
        // Only a non-null true result moves on; false or null leaves this screen open.
        vm.editResult.observe(this, Observer {
            it?.let {
                if (it) {
                    RouterRuler.getInstance()
                        .startNetFirstActivity(this, deviceID, true)
                }
            }
        })
    }

    /**
     * Back does not return to the previous screen: it starts the home screen, then reports
     * RESULT_OK to the caller and closes this one.
     */
    override fun onBackPressed() {
        RouterRuler.getInstance().startHomeActivity(this)
        this.setResult(RESULT_OK)
        this.finish()
    }
}
