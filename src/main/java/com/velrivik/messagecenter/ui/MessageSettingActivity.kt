/*
 * Shows three message-receiving switches: all, system and family. It loads their saved state
 * through the view model and sends each user toggle back to it. The first status arrives as one
 * map in which a numeric 0 means on. Each toggle's result comes back on that switch's own
 * LiveData. A null result puts the switch back. A master result copies the master switch onto both
 * sub-switches. A sub-switch result sets the master to the OR of the two sub-switches. The master
 * switch's state always decides whether the `cl_sys_home` group is shown.
 */
package com.velrivik.messagecenter.ui

import android.view.View
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.messagecenter.vm.MessageSettingActivityVM
import com.velrivik.bridedex.messagecenter.R

class MessageSettingActivity : BaseActivity<MessageSettingActivityVM>() {


    override fun initData() {
        vm.getMessageSwitchStatus()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.message_center_setting_activity
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.message_center_setting))
    }

    override fun initLiveData() {
        // Setting `isChecked` from code also fires these listeners, so the `isPressed` check lets
        // only real touches reach the view model. Without it, the observers below would send new
        // requests each time they sync a switch.
        findViewById<Switch>(R.id.switch_message_all)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    vm.allSwitch(isChecked)
                }

            }

        findViewById<Switch>(R.id.switch_message_system)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    vm.sysSwitch(isChecked)
                }
            }
        //是否接受家庭消息
        findViewById<Switch>(R.id.switch_message_family)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    vm.familySwitch(isChecked)
                }
            }

        // Each value must be a Number, or the cast throws; 0 means checked and any other number
        // means unchecked. For example, `mainSwitch` = 0 turns the master switch on and shows the
        // group, while 1 turns it off and hides the group. Keys other than the three listed are
        // ignored.
        vm.getMessageSwitchStatusLiveData.observe(this, Observer<Map<out String, Any>> {
            it?.let {
                for (entry in it.entries) {
                    when (entry.key) {
                        "mainSwitch" -> {
                            // 消息接收
                            findViewById<Switch>(R.id.switch_message_all).isChecked = (entry.value as Number).toInt() == 0
                            findViewById<ConstraintLayout>(R.id.cl_sys_home).visibility =
                                if (findViewById<Switch>(R.id.switch_message_all).isChecked) View.VISIBLE else View.GONE
                        }
                        "sysSwitch" ->
                            //系统消息接收
                            findViewById<Switch>(R.id.switch_message_system).isChecked = (entry.value as Number).toInt() == 0
                        "homeSwitch" ->
                            // 家庭消息
                            findViewById<Switch>(R.id.switch_message_family).isChecked = (entry.value as Number).toInt() == 0
                    }
                }
            }

        })

        vm.allSwitchLiveData.observe(this) {
            // When the press happened the switch had already flipped, so a null result flips it
            // back to its previous state.
            if (it == null) findViewById<Switch>(R.id.switch_message_all).isChecked = !findViewById<Switch>(R.id.switch_message_all).isChecked
            // 系统消息接收
            findViewById<ConstraintLayout>(R.id.cl_sys_home).visibility =
                if (findViewById<Switch>(R.id.switch_message_all).isChecked) View.VISIBLE else View.GONE
            // On a non-null result both sub-switches follow the master switch, so turning it off
            // also clears system and family.
            if (it != null) findViewById<Switch>(R.id.switch_message_system).isChecked = findViewById<Switch>(R.id.switch_message_all).isChecked
            // 家庭消息
            if (it != null) findViewById<Switch>(R.id.switch_message_family).isChecked = findViewById<Switch>(R.id.switch_message_all).isChecked
        }

        vm.sysSwitchLiveData.observe(this) {
            if (it == null) findViewById<Switch>(R.id.switch_message_system).isChecked = !findViewById<Switch>(R.id.switch_message_system).isChecked
            // The master switch is on while either sub-switch is on. For example, system off and
            // family on leaves the master on and the group visible.
            findViewById<Switch>(R.id.switch_message_all).isChecked =
                findViewById<Switch>(R.id.switch_message_system).isChecked || findViewById<Switch>(R.id.switch_message_family).isChecked
            findViewById<ConstraintLayout>(R.id.cl_sys_home).visibility =
                if (findViewById<Switch>(R.id.switch_message_all).isChecked) View.VISIBLE else View.GONE
        }
        vm.familySwitchLiveData.observe(this) {
            // This follows the same revert-then-recompute steps as the system switch observer
            // above.
            if (it == null) findViewById<Switch>(R.id.switch_message_family).isChecked = !findViewById<Switch>(R.id.switch_message_family).isChecked
            findViewById<Switch>(R.id.switch_message_all).isChecked =
                findViewById<Switch>(R.id.switch_message_system).isChecked || findViewById<Switch>(R.id.switch_message_family).isChecked
            findViewById<ConstraintLayout>(R.id.cl_sys_home).visibility =
                if (findViewById<Switch>(R.id.switch_message_all).isChecked) View.VISIBLE else View.GONE
        }

    }
}
