/*
 * Shows the message-centre menu. It has system, family and device rows, each with an unread dot
 * driven by the view model's LiveData. Tapping a row opens MessageListActivity with that row's
 * type, and the title bar's second right text opens the message settings. The unread state is
 * refreshed on every resume.
 */
package com.velrivik.messagecenter.ui

import android.content.Intent
import android.view.View
import com.velrivik.base.BaseActivity
import com.velrivik.messagecenter.vm.MessageCenterActivityVM
import com.velrivik.bridedex.messagecenter.R

/**
 * 消息中心: system, family and device (alarm) messages, each row with its unread dot, and the
 * message settings in the title bar.
 */
class MessageCenterActivity : BaseActivity<MessageCenterActivityVM>() {

    override fun getCenterLayoutId() = R.layout.message_center_activity

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.message_center_title))
        mTitleBar.setRight2Text(getString(R.string.message_center_setting))
        // tv_right2 is nullable; when it is absent, no listener is set and the settings screen
        // cannot be reached.
        mTitleBar.tv_right2?.setOnClickListener(this)
        findViewById<View>(R.id.cl_system_message).setOnClickListener(this)
        findViewById<View>(R.id.cl_family_message).setOnClickListener(this)
        findViewById<View>(R.id.cl_device_message).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // A list opened from here marks its messages read, so the dots are asked for again.
        vm.init()
    }

    override fun initLiveData() {
        vm.isSystemMessageUnReadLiveData.observe(this) {
            // A null value hides the dot as false does; only true shows it.
            findViewById<View>(R.id.image_system_message_dot).visibility = if (it == true) View.VISIBLE else View.GONE
        }
        vm.isFamilyMessageUnReadLiveData.observe(this) {
            findViewById<View>(R.id.image_family_message_dot).visibility = if (it == true) View.VISIBLE else View.GONE
        }
        vm.isDeviceMessageUnReadLiveData.observe(this) {
            findViewById<View>(R.id.image_device_message_dot).visibility = if (it == true) View.VISIBLE else View.GONE
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The list screen reads the type from the "message_type" extra: 1000 system, 1001
            // family, 1002 device.
            R.id.cl_system_message -> openList(1000)
            R.id.cl_family_message -> openList(1001)
            R.id.cl_device_message -> openList(1002)
            else -> if (v == mTitleBar.tv_right2) startActivity(Intent(this, MessageSettingActivity::class.java))
        }
    }

    private fun openList(messageType: Int) {
        // The activity is started without waiting for a result, so the dots are refreshed by
        // onResume on return.
        startActivity(Intent(this, MessageListActivity::class.java).putExtra("message_type", messageType))
    }
}
