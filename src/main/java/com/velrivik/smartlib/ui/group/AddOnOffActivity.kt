/*
 * Group action screen that stores an on/off choice as attribute 1 in the group bean's command
 * JSON. initGroupAction seeds action type 0 and a command of attribute 1 set to true, the
 * rg_switch listener rewrites the command on every change, and initData checks rb_on or rb_off
 * from a saved attribute 1.
 */
package com.velrivik.smartlib.ui.group

import android.view.View
import android.widget.RadioGroup

import com.google.gson.Gson
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.group.GroupDetailsVM
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.bridedex.core.entity.TSAttribute

class AddOnOffActivity : BaseAddGroupActivity<GroupDetailsVM>() {

    override fun getContentView(): Int {
        return R.layout.activity_add_on_off
    }

    override fun initGroupAction() {
        groupDetailsBean?.actionType = 0
        groupDetailsBean?.command =
            Gson().toJson(mutableListOf(TSAttribute.newBoolAttribute(1, true)))
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setTitleText(getString(R.string.device_list_all_on_off))

        // Any checked id other than rb_on, including -1 from a cleared group, is saved as false.
        findViewById<RadioGroup>(R.id.rg_switch).setOnCheckedChangeListener { group, checkId ->
            groupDetailsBean?.command = Gson().toJson(
                mutableListOf(
                    TSAttribute.newBoolAttribute(1, checkId == R.id.rb_on)
                )
            )
        }
    }

    override fun initData() {
        super.initData()
        // Only attribute 1 is read; other ids in the saved list are ignored.
        groupDetailsBean?.attributeList?.forEach {
            when (it.i) {
                1 -> {
                    findViewById<RadioGroup>(R.id.rg_switch).check(if (it.asBool) R.id.rb_on else R.id.rb_off)
                }
            }
        }
    }

    override fun initLiveData() {
        super.initLiveData()
    }

    override fun onClick(v: View) {
        super.onClick(v)
    }

    override fun colourTempBack(color: Int) {

    }

    override fun colourSelectBack(color: Int) {

    }

    override fun packageCommandData() {

    }
}
